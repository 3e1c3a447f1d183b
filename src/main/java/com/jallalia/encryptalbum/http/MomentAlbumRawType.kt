/*
 * Captures BeanMomentAlbum as a reflect Type, for the direct Gson parse.
 */
package com.jallalia.encryptalbum.http

import com.google.gson.reflect.TypeToken
import com.jallalia.lib.api.circle.BeanMomentAlbum

internal class MomentAlbumRawType : TypeToken<BeanMomentAlbum?>()
