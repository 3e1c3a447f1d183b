package com.jallalia.encryptalbum.bean

import com.google.gson.annotations.SerializedName

/**
 * ======================================================================================================================
 * Description: 分类信息
 * ----------------------------------------------------------------------------------------------------------------------
 *  包含“全部”“私密”“公开”三个分类
 * ======================================================================================================================
 */

data class AlbumCate(
    @SerializedName("all") var all: AlbumInfo? = null,
    @SerializedName("private") var private_i: AlbumInfo? = null,
    @SerializedName("public") var public_i: AlbumInfo? = null
)
