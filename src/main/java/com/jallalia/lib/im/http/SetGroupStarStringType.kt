/*
 * Gson type token for Any, used by SetGroupStarCallback to parse decoded text for cmdOP 252.
 */
package com.jallalia.lib.im.http

import com.google.gson.reflect.TypeToken

class SetGroupStarStringType : TypeToken<Any>()
