package com.jallalia.lib.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * 功能开关状态
 */
data class FeatureSwitch(
    /**
     * 支付宝支付是否开启
     */
    @SerializedName("alipay_enabled")
    val alipayEnabled: Int = 0,

    /**
     * 群红包是否开启
     */
    @SerializedName("group_red_packet")
    val groupRedPacket: Int = 0,

    /**
     * 音视频通话是否开启
     */
    @SerializedName("av_enabled")
    val avEnabled: Int = 0,

    /**
     * 钱包功能是否开启
     */
    @SerializedName("wallet_enabled")
    val walletEnabled: Int = 0,

    @SerializedName("verify_status")
    val verifyStatus: Int = 0
) : Serializable
