package com.jallalia.im.basic.bean

import com.google.gson.annotations.SerializedName

/**
 * 语音音频支付菜单列表项
 */
data class VoicecallMenuItem(
    @SerializedName("apple_product_id")
    val appleProductId: String,
    @SerializedName("av_len")
    val avLen: Long,
    @SerializedName("id")
    val id: Long,
    @SerializedName("price")
    val price: Int,
    @SerializedName("rank")
    val rank: Int
)
