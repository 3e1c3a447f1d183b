/*
 * Captures Any? as a reflect Type, for the 252 branch's parse.
 */
package com.jallalia.encryptalbum.http

import com.google.gson.reflect.TypeToken

internal class AlbumValidateSmsCodeSuccessType : TypeToken<Any?>()
