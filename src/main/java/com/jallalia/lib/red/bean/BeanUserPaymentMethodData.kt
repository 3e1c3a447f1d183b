/*
 * Models a user's saved payment method as parsed by Gson, with the payout details nested in
 * Config. Every constructor parameter has a default, so Kotlin provides a no-arg constructor and
 * keys missing from the JSON keep these defaults.
 */
package com.jallalia.lib.red.bean

import com.google.gson.annotations.SerializedName

data class BeanUserPaymentMethodData(
    @SerializedName("config")
    val config: Config = Config(),
    @SerializedName("created_at")
    val createdAt: String = "",
    @SerializedName("id")
    val id: Long = 0,
    @SerializedName("is_deleted")
    val isDeleted: Int = 0,
    @SerializedName("payment_name")
    val paymentName: String = "",
    @SerializedName("status")
    val status: Int = 0,
    @SerializedName("total_set_count")
    val totalSetCount: Int = 0,
    @SerializedName("updated_at")
    val updatedAt: String = "",
    @SerializedName("user_id")
    val userId: Long = 0
) {
    data class Config(
        @SerializedName("account")
        val account: String = "",
        @SerializedName("name")
        val name: String = "",
        @SerializedName("bank")
        val bank: String = "",
        @SerializedName("branch")
        val branch: String = "",
        @SerializedName("card_number")
        val cardNumber: String = ""
    )
}
