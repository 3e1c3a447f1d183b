/*
 * Captures Int for parsing decoded reply text with the API's Gson.
 */
package com.jallalia.lib.im.http

import com.google.gson.reflect.TypeToken

class UserBubbleStringTypeToken : TypeToken<Int>()
