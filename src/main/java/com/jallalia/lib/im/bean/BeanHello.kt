/*
 * Maps one greeting entry from JSON. createTime stays a string, so no date parsing happens here.
 */
package com.jallalia.lib.im.bean

import com.google.gson.annotations.SerializedName

data class BeanHello(
    @SerializedName("id")
    val id: Long = 0L,
    @SerializedName("content")
    val content: String = "",
    @SerializedName("rank")
    val rank: Int = 0,
    @SerializedName("create_time")
    val createTime: String = ""
)
