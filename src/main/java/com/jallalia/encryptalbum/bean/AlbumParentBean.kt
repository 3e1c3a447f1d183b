/*
 * Links an album to its cover_src and upload time; album defaults to null when absent.
 */
package com.jallalia.encryptalbum.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class AlbumParentBean(
    @SerializedName("album") var album: AlbumBean? = null,
    @SerializedName("cover_src") var cover_src: String = "",
    @SerializedName("upload_at") var upload_at: Long = 0L
):Serializable
