/*
 * Captures Any?, so Gson builds generic maps, lists and primitives.
 */
package com.jallalia.encryptalbum.http

import com.google.gson.reflect.TypeToken

internal class AlbumValidateSmsCodeRawType : TypeToken<Any?>()
