/*
 * Untyped Gson target for reading the reply tree when cmdOp isn't 252.
 */
package com.jallalia.encryptalbum.http

import com.google.gson.reflect.TypeToken

class AlbumSetPwdDirectType : TypeToken<Any?>()
