package com.jallalia.lib.im.bean

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * 相册
 */
data class BeanAllAlbumList(
    @SerializedName("meta")
    var meta: BeanAlbumMeta? = null,
    @SerializedName("items")
    var items: MutableList<BeanAlbumItem> = mutableListOf()
) : Serializable
