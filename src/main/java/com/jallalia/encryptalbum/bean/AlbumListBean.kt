/*
 * Pairs an album id and meta with an item list of type T; meta and items default to null.
 */
package com.jallalia.encryptalbum.bean

import com.google.gson.annotations.SerializedName
import java.util.ArrayList

data class AlbumListBean<T>(
    @SerializedName("album_id") var album_id: Int = 0,
    @SerializedName("meta") var meta: MetaBean? = null,
    @SerializedName("items") var items: ArrayList<T>? = null
)
