/*
 * Gson type token for String?, used when mapping a JsonElement tree directly.
 */
package com.jallalia.lib.im.http

import com.google.gson.reflect.TypeToken

internal class SetFriendBurningAfterReadingJsonType : TypeToken<String?>()
