/*
 * Holds one wallet bill record that Gson fills from JSON and that Java serialization can write out
 * whole. It has no logic of its own: callers read the values, and they may change the var
 * properties after parsing. Money fields are Ints counted in fen, so a value of 150 means 1.50
 * yuan.
 */
package com.jallalia.lib.red.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Every constructor parameter has a default, so Kotlin also emits a no-argument constructor. Gson
 * calls that constructor, which means a JSON field that is absent keeps its default of 0 or an
 * empty string. For completeTime and createTime, Gson reads either the main key or the alternate
 * key, and when it writes it always uses the main key. viewType, statusCode, changeType, remark,
 * reason, sender and receiver have no SerializedName, so their JSON keys come from the naming
 * policy of the Gson instance in use. As a data class, equals and hashCode compare every field,
 * including the mutable ones, so changing a var changes equality.
 */
data class BeanSxBill constructor(
    /**
     * 根据不同的业务细分金额（值参考：分）：
     */
    @SerializedName("amount") val amount: Int = 0,
    /**
     * 到账金额
     */
    @SerializedName("arrival_amount") val arrivalAmount: Int = 0,
    /**
     * 用户增量补偿额
     */
    @SerializedName("cover_amount") val coverAmount: Int = 0,

    /**
     * 提现银行卡号
     */
    @SerializedName("bank_card_number") val bankCardNumber: String = "",

    /**
     * 提现银行名称
     */
    @SerializedName("bank_name") val bankName: String = "",

    /**
     * 完成时间
     */
    @SerializedName(value = "complete_time",alternate = ["complete_date_time"])var completeTime: String = "",

    /**
     * 创建时间
     */
    @SerializedName(value = "create_time",alternate = ["create_date_time"]) val createTime: String = "",

    /**
     * 收支：.INCOME-收入;.EXPEND-支出;
     */
    @SerializedName("direction") var direction: String = "",

    @SerializedName("order_status") val orderStatus: String = "",

    /**
     * 支持的支付方式类别。依次为微信、零钱、微信_零钱、微信_银行卡、零钱_零钱、银行卡_微信、银行卡_零钱、银行卡。为空，展示金额不显示支付方式
     */
    @SerializedName("payment_type") val paymentType: String = "",

    /**
     * 自己发送的红包个数
     */
    @SerializedName("red_packet_count") val redPacketCount: Int = 0,

    /**
     * 红包领取的总金额
     */
    @SerializedName("red_packet_receive_amount") val redPacketReceiveAmount: Int = 0,

    /**
     * 领取的红包个数
     */
    @SerializedName("red_packet_receive_count") val redPacketReceiveCount: Int = 0,

    /**
     * 1- 原始支付方式，开发忽略
     */
    @SerializedName("refund_type") val refundType: String = "",

    /**
     * 业务场景编码：APPLET- 小语音小程序，WXP- 微信支付，APPLET_YY- 活动小程序转入，COMPENSATE- 流水漏记补偿，WXBC- 年维护费，TRANSFER- 共有号转账，YOUTH- 青少年补贴金转账，ELECTRICITY- 新-话费直充，COMMON_RED_PACKET- 个人普通红包，UTILITIES- 水电业务，EXCLUSIVE_RED_PACKET- 共有号红包。
     */
    @SerializedName("trade_sub_type") val tradeSubType: String = "",

    /**
     * 交易类型：.no_show_pay- 实时返现，.drawing_cash-提现，.balance-钱包内零钱支付，.rechargecredit-转入零钱，.receive- 零钱转账 .electricity- 生活缴费,utilities-新生活缴费
     */
    @SerializedName("trade_type") var tradeType: String = "",

    /**
     * 0：正常资金变动  —  展示为：提现...  充值...
     * 1：资金变动冲正-认为失败 — 展示为：提现退款 充值退款
     * 2：资金变动回退- 认为失败 — 展示为：提现退款 充值退款
     * 3：资金变动转移- — 展示为：提现撤销 充值撤销
     */
    var viewType:Int = 0,

    /**
     * 续充唯一请求号，如果这个支付操作有续充请求会返回次请求号，用于查询记录
     */
    @SerializedName("request_id") var requestId: Long = 0,

    /**
     * 续充唯一请求号字符串类型，当前用于红包退款查询，后续使用此字段替换 request_id
     */
    @SerializedName("new_request_id") var newRequestId: String = "",

    /**
     * 支持的支付方式类别。依次为微信、零钱、微信_零钱、微信_银行卡、零钱_零钱、银行卡_微信、银行卡_零钱、银行卡。为空，展示金额不显示支付方式
     */
    @SerializedName("payment_object")
    var paymentObject: String = "",

    /**
     * 交易流水号
     */
    @SerializedName("serial_number") var serialNumber: String = "",

    /**
     * 交易请求号
     */
    @SerializedName("trade_record_id") var tradeRecordId: String = "",


    /**
     * 交易成功该笔交易后账户的钱包余额(分)
     */
    @SerializedName("balance") var balance: Int = 0,

    /**零：审核中发起   1：审核通过   2：审核未通过   3：已到账   4：退回待作废   5：已退回    6: 已撤回*/
    var statusCode:Int = 0,

    /**变更类型，1：铜币等   2：利息   3：股权*/
    var changeType:Int = 0,
    val remark:String = "",
    val reason:String = "",
    val sender:String = "",
    var receiver:String = "",
    /**
     * 用于更精准的显示业务标题
     */
    @SerializedName("type_title") var typetitle: String = ""
) : Serializable
