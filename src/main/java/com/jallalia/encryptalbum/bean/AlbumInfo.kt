/*
 * Holds the album count and total item count, both defaulting to zero.
 */
package com.jallalia.encryptalbum.bean

import com.google.gson.annotations.SerializedName

data class AlbumInfo(
    @SerializedName("album_num") var album_num: Int = 0,
    @SerializedName("total_item_num") var total_item_num: Int = 0
)
