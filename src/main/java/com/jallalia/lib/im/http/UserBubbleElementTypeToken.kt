/*
 * Captures Int so Gson can read a number from a JsonElement.
 */
package com.jallalia.lib.im.http

import com.google.gson.reflect.TypeToken

class UserBubbleElementTypeToken : TypeToken<Int>()
