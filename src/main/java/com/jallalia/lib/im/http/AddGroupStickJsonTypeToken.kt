/*
 * Gson target type Any, used for replies parsed directly from a JsonElement.
 */
package com.jallalia.lib.im.http

import com.google.gson.reflect.TypeToken

class AddGroupStickJsonTypeToken : TypeToken<Any>()
