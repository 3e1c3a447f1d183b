/*
 * Gson-mapped, Serializable group that pairs a class id and name with an optional BeanHorn list,
 * plus rank and more values.
 */
package com.jallalia.module.wallet.pay.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class BeanLiangGroup(
    @SerializedName("class_id") val classId: Int,
    @SerializedName("class_name") val className: String,
    @SerializedName("number_list") val numberList: List<BeanHorn>? = null,
    @SerializedName("rank") val rank: Int,
    @SerializedName("more") val more: Int
): Serializable
