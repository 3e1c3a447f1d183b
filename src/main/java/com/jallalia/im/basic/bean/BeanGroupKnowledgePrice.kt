/*
 * Describes one price option read from JSON, with an extra flag the UI can set.
 */
package com.jallalia.im.basic.bean

import com.google.gson.annotations.SerializedName

data class BeanGroupKnowledgePrice(
    @SerializedName("create_time") val createTime: String,
    @SerializedName("iap_id") val iapId: String,
    @SerializedName("id") val id: Int,
    @SerializedName("name") val name: String,
    @SerializedName("os") val os: String,
    @SerializedName("price") val price: Int,
    @SerializedName("rank") val rank: Int,
    @SerializedName("status") val status: Int,
    var isSelect: Boolean = false
)
