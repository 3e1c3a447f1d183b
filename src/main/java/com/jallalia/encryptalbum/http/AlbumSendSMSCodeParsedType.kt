/*
 * Untyped Gson target for the decoded text when cmdOp equals 252.
 */
package com.jallalia.encryptalbum.http

import com.google.gson.reflect.TypeToken

class AlbumSendSMSCodeParsedType : TypeToken<Any?>()
