/*
 * Gson-mapped group notice; annTime reads from either the annTime or ann_time key.
 */
package com.jallalia.im.basic.bean

import com.google.gson.annotations.SerializedName

data class GroupNotice(
    @SerializedName(value = "annTime", alternate = ["ann_time"])
    val annTime: Long,
    @SerializedName("content")
    val content: String
)
