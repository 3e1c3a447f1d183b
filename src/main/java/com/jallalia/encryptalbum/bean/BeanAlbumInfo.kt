/*
 * Wraps an info object read by Gson, nullable but defaulting to a new BeanAlbumInfoDetail.
 */
package com.jallalia.encryptalbum.bean

import com.google.gson.annotations.SerializedName

data class BeanAlbumInfo(
    @SerializedName("info") val info: BeanAlbumInfoDetail? = BeanAlbumInfoDetail()
)
