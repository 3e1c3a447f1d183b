/*
 * Declares a Gson type token for Any, private to this file.
 */
package com.jallalia.module.setting.http

import com.google.gson.reflect.TypeToken

private class UserCancelWCStringPayloadType : TypeToken<Any>()
