/*
 * Holds one transfer record decoded from snake_case JSON keys through Gson's SerializedName: both
 * parties' names and ids, the transfer id, amount, status, wallet type, and the creation, receive
 * and refund times.
 */
package com.jallalia.lib.red.bean

import com.google.gson.annotations.SerializedName

/**
 * Marked deprecated, so Kotlin callers get a compile warning. Every parameter has a default, so
 * Kotlin also generates a no-argument constructor, and keys missing from the JSON keep these
 * defaults.
 */
@Deprecated("废弃")
data class BeanTransferInfo(
    //发送人昵称
    @SerializedName("sender_nick_name")
    var senderNickName: String = "",
    //发送人真实姓名
    @SerializedName("sender_real_name")
    var senderRealName: String = "",
    //接收人真实姓名
    @SerializedName("receiver_real_name")
    var receiverRealName: String = "",
    //接收人昵称
    @SerializedName("receiver_nick_name")
    var receiverNickName: String = "",
    //转帐时间
    @SerializedName("create_time")
    var createTime: Long = 0,
    //转帐单id
    @SerializedName("transfer_id")
    var transferId: String = "",
    //转帐金额
    @SerializedName("amount")
    var amount: Int = 0,
    //转帐状态
    @SerializedName("status")
    var status: Int = 0,
    //接收时间
    @SerializedName("receive_time")
    var receiveTime: Long = 0,
    //退回时间
    @SerializedName("refund_time")
    var refundTime: Long = 0,
    //转帐人id
    @SerializedName("sender_id")
    var senderId: Long = 0,
    //接收人id
    @SerializedName("receiver_id")
    var receiverId: Long = 0,
    //钱包类型
    @SerializedName("wallet_type")
    var walletType: Int = 0
)
