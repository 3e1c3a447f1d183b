package com.jallalia.im.basic.bean

/**
 * status 红包状态
 * receiverStatus false 未领取  true 已领取
 *
 */
data class MsgRedPacket(
    val orderNo: String = "",   // 红包订单号
    val amount: Int = 0,// 红包金额
    var status: Int = 0, // 红包状态
    val remark: String = "",    // 备注
    val receiverId: Long = 0,   // 接收人ID
    val receiverName: String = "",  // 接收人名称
    val groupId: Long = 0, // 群聊ID
    val groupPacketType: Int = 0,   // 群红包类型
    var receiverStatus: Boolean = false // 是否领取
)
