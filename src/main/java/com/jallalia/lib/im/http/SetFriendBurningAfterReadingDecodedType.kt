/*
 * Gson type token for String?, used when parsing decoded Base64 or zstd text.
 */
package com.jallalia.lib.im.http

import com.google.gson.reflect.TypeToken

internal class SetFriendBurningAfterReadingDecodedType : TypeToken<String?>()
