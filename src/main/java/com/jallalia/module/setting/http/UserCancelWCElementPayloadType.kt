/*
 * Declares a Gson type token for Any, visible only inside this file.
 */
package com.jallalia.module.setting.http

import com.google.gson.reflect.TypeToken

private class UserCancelWCElementPayloadType : TypeToken<Any>()
