package com.jallalia.encryptalbum.bean

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * ======================================================================================================================
 * Description: 自定义相册实体类
 * ======================================================================================================================
 */
data class AlbumBean(
    @SerializedName("id") var id: Long = 0L,
    @SerializedName("name") var name: String = "",
    @SerializedName("create_at") var create_at: Long = 0,
    @SerializedName("update_at") var update_at: Long = 0,
    @SerializedName("owner_id") var owner_id: Long = 0,
    @SerializedName("size")var size: Int = 0,
    @SerializedName("local_size") var local_size: Int = 0,
    /**
     * 相册的展示类型
     */
    @SerializedName("type") var type: Int = 0,
) : Serializable
