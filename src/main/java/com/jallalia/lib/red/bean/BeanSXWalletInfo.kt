/*
 * Holds wallet account data parsed by Gson, mapping snake_case JSON keys onto camelCase
 * properties. Every property has an empty-string or zero default, so missing keys yield those
 * values. Status fields stay raw strings and flags such as setPassword are plain Ints, leaving
 * interpretation to callers.
 */
package com.jallalia.lib.red.bean

import com.google.gson.annotations.SerializedName

/**
 * All properties are var, so instances can be changed after parsing.
 */
data class BeanSXWalletInfo constructor(
    @SerializedName("auth_times") var authTimes: Int = 0,
    @SerializedName("b_amount") var bAmount: Int = 0,
    @SerializedName("balance") var balance: Int = 0,
    @SerializedName("boundary") var boundary: Int = 0,
    @SerializedName("id_card_no") var idCardNo: String = "",
    @SerializedName("id_card_rz_status") var idCardRzStatus: String = "",
    @SerializedName("lowest") var lowest: Int = 0,
    @SerializedName("nickname") var nickname: String = "",
    @SerializedName("operator_rz_status") var operatorRzStatus: String = "",
    @SerializedName("rate") var rate: String = "",
    @SerializedName("recharge_height") var rechargeHeight: Long = 0L,
    @SerializedName("recharge_low") var rechargeLow: Long = 0L,
    @SerializedName("s_amount") var sAmount: Int = 0,
    @SerializedName("set_password") var setPassword: Int = 0,
    @SerializedName("tallest") var tallest: Int = 0,
    @SerializedName("tip") var tip: String = "",
    @SerializedName("user_name") var userName: String = "",
    @SerializedName("wallet_id") var walletId: String = "",
    @SerializedName("suning") var suning: String = "",
    @SerializedName("ofpay_mall") var ofpayMall: String = "",
    @SerializedName("wallet_status") var walletStatus: String = "",
    @SerializedName("upgrade") var upgrade: Int = 0,
    @SerializedName("has_old_record") var hasOldRecord: Int = 0
)
