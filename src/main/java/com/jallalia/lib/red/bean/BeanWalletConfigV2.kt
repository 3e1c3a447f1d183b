/*
 * Holds a red packet wallet configuration read from JSON by Gson, with each field bound to its
 * snake_case key through @SerializedName. The nesting runs from BeanWalletConfigV2 to
 * PaymentConfig to Config to one PaymentMethodConfig per payment channel. Every constructor
 * parameter has a default, so each class also gets a no-argument constructor.
 */
package com.jallalia.lib.red.bean

import com.google.gson.annotations.SerializedName

/**
 * 红包钱包配置 v2
 */
data class BeanWalletConfigV2(
    @SerializedName("switch")
    val switch: Boolean = true,
    @SerializedName("set_pay_psw")
    val setPayPsw: Boolean = false,
    @SerializedName("account_type")
    val accountType: Int = 0,
    @SerializedName("single_packet_mini_amount")
    val singlePacketMiniAmount: Int = 0,
    @SerializedName("single_packet_max_amount")
    val singlePacketMaxAmount: Int = 0,
    @SerializedName("group_packet_mini_amount")
    val groupPacketMiniAmount: Int = 0,
    @SerializedName("group_packet_max_amount")
    val groupPacketMaxAmount: Int = 0,
    @SerializedName("group_packet_mini_count")
    val groupPacketMiniCount: Int = 0,
    @SerializedName("group_packet_max_count")
    val groupPacketMaxCount: Int = 0,
    @SerializedName("payment_config")
    val paymentConfig: PaymentConfig = PaymentConfig()
) {
    /**
     * Pairs the per-channel settings with a reset limit that defaults to 5.
     */
    data class PaymentConfig(
        @SerializedName("config")
        val config: Config = Config(),
        @SerializedName("max_reset_times")
        val maxResetTimes: Int = 5
    )

    /**
     * Both channels are nullable and null by default, so callers must handle an absent alipay or
     * creditcard entry.
     */
    data class Config(
        @SerializedName("alipay")
        val alipay: PaymentMethodConfig? = null,
        @SerializedName("creditcard")
        val creditcard: PaymentMethodConfig? = null
    )

    /**
     * Settings for a single payment channel, which default to closed with zero resets.
     */
    data class PaymentMethodConfig(
        @SerializedName("is_open")
        val isOpen: Boolean = false,
        @SerializedName("user_reset_times")
        val userResetTimes: Int = 0
    )
}
