/*
 * Gson type token capturing Any, whose type property yields that type.
 */
package com.jallalia.lib.im.http

import com.google.gson.reflect.TypeToken

internal class ModifyGroupRemarkTypeZstd : TypeToken<Any>()
