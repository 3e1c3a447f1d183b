/*
 * Holds one bank card record; the fields bank and card read the JSON keys bank_name and bank_num.
 * Only card may be null.
 */
package com.jallalia.lib.red.bean

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class BeanMoBankCard(
        @SerializedName("record_id")
        val recordId: Long = 0,
        @SerializedName("bank_id")
        val bankId: Long = 0,
    @SerializedName("bank_name")
        val bank: String = "",
    @SerializedName("bank_num")
        val card: String? = "",
    @SerializedName("phone")
        val phone: String = ""
) : Serializable
