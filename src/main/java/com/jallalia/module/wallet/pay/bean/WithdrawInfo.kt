/*
 * Holds withdrawal details that Gson parses: card, identity, bank and phone data, plus a ratio, a
 * real-auth flag and rule text.
 */
package com.jallalia.module.wallet.pay.bean

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Implements Serializable so it can go through Java serialization. Each field is a String, Float
 * or Boolean, and all of these are serializable.
 */
data class WithdrawInfo(
    @SerializedName("card_no")
    val cardNo: String = "",
    @SerializedName("id_card")
    val idCard: String = "",
    @SerializedName("name")
    val name: String = "",
    @SerializedName("bank_name")
    val bankName: String = "",
    @SerializedName("ratio")
    val ratio: Float = 0F,
    @SerializedName("real_auth")
    val realAuth: Boolean = false,
    @SerializedName("phone")
    val phone: String = "",
    @SerializedName("rule")
    val rule: String = "",
) : Serializable
