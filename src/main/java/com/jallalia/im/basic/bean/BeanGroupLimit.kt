/*
 * Every parameter has a default, so missing keys keep those defaults.
 */
package com.jallalia.im.basic.bean

import com.google.gson.annotations.SerializedName

data class BeanGroupLimit(
    @SerializedName("join_time") val joinTime: Long = 0,
    @SerializedName("group_id") val groupId: Long = 0,
    @SerializedName(value = "join_ids", alternate = ["user_ids"]) val joinIds: ArrayList<Long>? = arrayListOf(),
    @SerializedName("filter_user_ids") val filterIds: ArrayList<Long>? = arrayListOf()
)
