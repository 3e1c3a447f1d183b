package com.jallalia.lib.red.bean

import com.google.gson.annotations.SerializedName
import com.jallalia.lib.red.utils.RedUtils

data class BeanMoTransferInfo(
    //转账单号
    @SerializedName("order_no")
    var orderNo: String = "",
    //转账接收方 姓名 手机号
    var receiver: String = "",
    //转账备注
    var remark: String = "",
    //转账金额
    var amount: Int = 0,
    //转账状态
    // 发送中0  领取1    退款中2  退还3  退过款过期4  已结束5  拒绝6     失败7
    var status: Int = 0,
    //转账操作时间
    @SerializedName("op_time")
    var opTime: String = ""
) {
    /**
     * This has no backing field, so Gson never serializes it. It is recomputed from status on
     * every read.
     */
    val moStatus: Int
        get() = RedUtils.getMoTransferStatus(status)
}
