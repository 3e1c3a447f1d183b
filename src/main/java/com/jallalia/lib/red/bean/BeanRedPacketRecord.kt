package com.jallalia.lib.red.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class BeanRedPacketRecord(
    @SerializedName("record_id")
    val recordId: Long = 0, // 记录ID
    @SerializedName("change_type")
    val changeType: Int = 0, // 0.全部 1.收入 2.支出 5.红包退回
    val amount: Int = 0, // 发送:钱 领取：领取（瓜分）领取金额
    @SerializedName("left_amount")
    val leftAmount: Int = 0, // 可领剩余金额 （仅针对格子红包）
    @SerializedName("type_title")
    val typeTitle: String = "", // [标题]
    @SerializedName("op_time")
    val opTime: Long = 0, // 操作时间（如：领取时间）
    @SerializedName("up_time")
    val upTime: Long = 0, // 生成时间
    val status: String = "", // 描述状态： 已领完 已过期 可领取
    @SerializedName("status_code")
    val statusCode: Int = 0,
    @SerializedName("order_no")
    val orderNo: String = "", // 红包编号
    val remark: String = "", // 备注
    @SerializedName("sender_id")
    val senderId: Long = 0, // 发送者用户ID
    val sender: String = "", // 发送者
    @SerializedName("sender_head_image")
    val senderHeadImage: String = "", // 发送者头像
    @SerializedName("receiver_id")
    val receiverId: Long = 0, // 接收者用户ID
    val receiver: String = "", // 接收者
    @SerializedName("receiver_head_image")
    val receiverHeadImage: String = "", // 接收者头像
    @SerializedName("packet_type")
    val packetType: Int = 0, // 红包类型在收支时有效（记录类型）1.单聊 2.群聊 3.系统单接受红包指提现 4.提现到第三方
) : Serializable
