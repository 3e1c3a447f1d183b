/*
 * Gson type token that captures Any as the deserialization target type.
 */
package com.jallalia.lib.im.http

import com.google.gson.reflect.TypeToken

class StarFriendDirectType : TypeToken<Any>()
