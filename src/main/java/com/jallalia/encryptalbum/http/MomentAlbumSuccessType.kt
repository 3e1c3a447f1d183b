/*
 * Captures BeanMomentAlbum as a reflect Type, for the 252 branch's parse.
 */
package com.jallalia.encryptalbum.http

import com.google.gson.reflect.TypeToken
import com.jallalia.lib.api.circle.BeanMomentAlbum

internal class MomentAlbumSuccessType : TypeToken<BeanMomentAlbum?>()
