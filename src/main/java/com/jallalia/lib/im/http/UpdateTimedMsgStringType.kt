/*
 * Gson type token for Any; parsing with it yields generic maps, lists and primitives.
 */
package com.jallalia.lib.im.http

import com.google.gson.reflect.TypeToken

class UpdateTimedMsgStringType : TypeToken<Any>()
