/*
 * Gson type token capturing Any as the target type for deserialization.
 */
package com.jallalia.lib.im.http

import com.google.gson.reflect.TypeToken

class StarFriendParsedType : TypeToken<Any>()
