/*
 * Has the same card fields as BeanMoBankCard, but its recordId comes from JSON id, and it has no
 * bankId and is not Serializable.
 */
package com.jallalia.lib.red.bean

import com.google.gson.annotations.SerializedName

data class BeanMoBindCard(
    @SerializedName("id")
    val recordId: Long = 0,
    @SerializedName("bank_name")
    val bank: String = "",
    @SerializedName("bank_num")
    val card: String? = "",
    @SerializedName("phone")
    val phone: String = ""
)
