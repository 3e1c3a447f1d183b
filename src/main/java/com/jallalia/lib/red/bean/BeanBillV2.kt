/*
 * Models a bill record whose Gson-mapped fields all have defaults, so it can be built with no
 * arguments, and every field is read-only. Two methods turn the same changeType code into a
 * display label, one read as income and one read as expense. The caller chooses which method to
 * call, because codes 1, 4 and 6 give different labels in each.
 */
package com.jallalia.lib.red.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * 账单记录模型
 */
data class BeanBillV2(
    /**
     * 账单 id
     */
    @SerializedName("record_id")
    val recordId: Long = 0,
    /**
     * 账单的变动类型
     */
    @SerializedName("change_type")
    val changeType: Int = 0,
    /**
     * 金额
     */
    @SerializedName("amount")
    val amount: Long = 0,
    /**
     * 余额
     */
    @SerializedName("left_amount")
    val leftAmount: Long = 0,
    /**
     * 账单的类型描述
     */
    @SerializedName("type_title")
    val typeTitle: String = "",
    /**
     * 交易发起时间
     */
    @SerializedName("op_time")
    val opTime: Long = 0L,
    /**
     * 本次账单最新更新时间
     */
    @SerializedName("up_time")
    val upTime: Long = 0L,
    /**
     * 状态文案描述
     */
    @SerializedName("status")
    val status: String = "",
    /**
     * 交易状态码
     */
    @SerializedName("status_code")
    val statusCode: Int = 0,
    /**
     * 账单流水单号
     */
    @SerializedName("order_no")
    val orderNo: String = "",
    /**
     * 备注
     */
    @SerializedName("remark")
    val remark: String = "",
    /**
     * 转账时候，发送方用户 ID
     */
    @SerializedName("sender_id")
    val senderId: Long = 0,
    /**
     * 转账时候，发送方昵称
     */
    @SerializedName("sender")
    val sender: String = "",
    /**
     * 转账时候，发送方头像
     */
    @SerializedName("sender_head_image")
    val senderHeadImage: String = "",
    /**
     * 转账时候，接收方用户 ID
     */
    @SerializedName("receiver_id")
    val receiverId: Long = 0L,
    /**
     * 转账时候，接收方昵称
     */
    @SerializedName("receiver")
    val receiver: String = "",
    /**
     * 转账时候，接收方头像
     */
    @SerializedName("receiver_head_image")
    val receiverHeadImage: String = ""
) : Serializable {
    /**
     * 按变动类型返回收入类型名称（1：充值，2：单聊红包退款，4：发送单聊红包，6：发送群聊红包，7：群聊红包退款）
     */
    fun getIncomeTypeTitle(): String {
        // Only the five listed codes have labels; any other code, including the default 0, falls
        // through to the unknown-income label, so changeType 3 gives 未知收入类型.
        return when (changeType) {
            1 -> "充值"
            2 -> "单聊红包退款"
            4 -> "发送单聊红包"
            6 -> "发送群聊红包"
            7 -> "群聊红包退款"
            else -> "未知收入类型"
        }
    }

    /**
     * 按变动类型返回支出类型名称（1：提现，4：单聊红包，6：群聊红包）
     */
    fun getExpenseTypeTitle(): String {
        // Only codes 1, 4 and 6 have expense labels. Codes 2 and 7, which do have income labels,
        // fall through to 未知支出类型 here, and so does the default 0.
        return when (changeType) {
            1 -> "提现"
            4 -> "单聊红包"
            6 -> "群聊红包"
            else -> "未知支出类型"
        }
    }
}
