/*
 * Holds one red packet record that Gson reads from JSON, using the listed keys, and keeps its
 * receivers as a nested list. The fields title and isMoRed have no annotation, so Gson matches
 * them by their own names. The status is not stored: each read passes orderStatus to
 * RedUtils.getRedStatus, and because it has no backing field it is not serialized.
 */
package com.jallalia.lib.red.bean

import com.google.gson.annotations.SerializedName
import com.jallalia.lib.red.utils.RedUtils

/**
 * 深信红包  类
 */
data class BeanSxRedInfo(
    @SerializedName("amount")
    val amount: Int = 0,
    @SerializedName("create_date_time")
    val createDateTime: String = "",
    @SerializedName("debit_date_time")
    val debitDateTime: String = "",
    @SerializedName("order_status")
    val orderStatus: String = "", //订单状态
    @SerializedName("packet_count")
    val packetCount: Int = 0,
    @SerializedName("packet_type")
    val packetType: String = "",
    @SerializedName("payment_type")
    val paymentType: String = "",
    @SerializedName("request_id")
    val requestId: Long = 0,
    @SerializedName("receivers")
    var receivers: List<Receiver> = emptyList(),
    @SerializedName("sender_id")
    val senderId: Long = 0,
    val title: String = "", //红包标题
    val isMoRed: Boolean = false //是否为 Mo 类型红包
) {
    /**
     * Holds one receiver's share of the packet. The amount, time, avatar, name and isMax fields
     * are var, so they can change after parsing, and isMax is matched by its own name.
     */
    data class Receiver(
        @SerializedName("amount")
        var amount: Int = 0,
        @SerializedName("complete_date_time")
        var completeDateTime: String = "",
        @SerializedName("serial_number")
        val serialNumber: String = "",
        @SerializedName("wallet_id")
        val walletId: String = "",
        @SerializedName("avatar")
        var receiveIcon: String = "", //领取者头像
        @SerializedName("user_id")
        val userId: Long = 0,
        @SerializedName("username")
        var userName: String = "", //领取者昵称
        var isMax: Boolean = false, //是否为最大金额
    )

    //由订单状态得出红包状态
    val status: Int
        get() = RedUtils.getRedStatus(orderStatus)
}
