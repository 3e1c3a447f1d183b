package com.jallalia.lib.red.bean

import com.google.gson.annotations.SerializedName

/**
 * 群领取列表明细项（JSON 序列化）。
 * @param receiverId 领取人用户 id
 * @param receiver 领取人名称
 * @param receiverHeadImage 领取人头像图片地址
 * @param receiveTime 领取时间
 * @param amount 领取金额
 * @param isLucky 是否为手气最佳
 */
data class GroupReceiveDetail(
    @SerializedName("receiver_id") val receiverId: Long = 0L,
    @SerializedName("receiver") val receiver: String = "",
    @SerializedName("receiver_head_image") val receiverHeadImage: String = "",
    @SerializedName("receive_time") val receiveTime: Long = 0L,
    @SerializedName("amount") val amount: Long = 0L,
    @SerializedName("is_lucky") val isLucky: Boolean = false
)
