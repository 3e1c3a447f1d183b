/*
 * Holds one voice call recharge bill row parsed from JSON.
 */
package com.jallalia.im.basic.bean

import com.google.gson.annotations.SerializedName

/**
 * The amount is an Int while userId and avLen are Long, and finishedTime stays a plain string.
 */
data class BeanVoicecallBillItem(
// 结束时间
        @SerializedName("finished_time") val finishedTime: String,
// 订单号
        @SerializedName("order_no") val orderNo: String,
// 充值金额
        @SerializedName("recharge_amount") val rechargeAmount: Int,
// 用户ID
        @SerializedName("user_id") val userId: Long,
// 音频时长
        @SerializedName("av_len") val avLen: Long
)
