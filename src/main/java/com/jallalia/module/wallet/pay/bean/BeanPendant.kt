/*
 * Gson-mapped pendant entry; every property has a default, and select, the only var, lacks
 * SerializedName, so Gson binds it by its own name.
 */
package com.jallalia.module.wallet.pay.bean

import com.google.gson.annotations.SerializedName

data class BeanPendant(
    @SerializedName("id")
    val id: Int = 0,
    @SerializedName("name")
    val name: String = "",
    @SerializedName("rank")
    val rank: Int = 0,
    @SerializedName("status")
    val status: Int = 0,
    @SerializedName("url")
    val url: String = "",
    var select: Boolean = false
)
