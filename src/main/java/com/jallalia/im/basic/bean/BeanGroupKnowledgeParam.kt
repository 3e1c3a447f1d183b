/*
 * Bundles a list of price options with tips text, a paid flag and a price, each read from JSON.
 */
package com.jallalia.im.basic.bean

import com.google.gson.annotations.SerializedName

data class BeanGroupKnowledgeParam(
    @SerializedName("items") val items: List<BeanGroupKnowledgePrice>,
    @SerializedName("tips") val tips: String,
    @SerializedName("paid") val paid: Boolean,
    @SerializedName("price") val price: Int
)
