/*
 * Holds one bill record whose fields map to JSON keys through Gson SerializedName annotations, and
 * implements Serializable. The fields id, amount, status, walletType, requestId, amountTotal and
 * viewType are var, so they can change after construction; the rest are read-only.
 */
package com.jallalia.lib.red.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The first fifteen parameters have no default and must be supplied; amountTotal and viewType
 * carry no SerializedName, so Gson matches them by their Kotlin names.
 */
data class BeanBill(
    @SerializedName("id")
    var id: Long,
    @SerializedName("amount")
    var amount: Int,
    @SerializedName("order_no")
    val orderNo: String,
    @SerializedName("transfer_id")
    val transferId: String,
    @SerializedName("packet_id")
    val packetId: Long,
    @SerializedName("record_t")
    val recordT: Int,
    @SerializedName("status")
    var status: String,
    @SerializedName("time")
    val time: Long,//时间
    @SerializedName("title")
    val title: String,//订单名称
    @SerializedName("status_t")
    val statusT: Int,//状态标识
    @SerializedName("bank_name")
    val bankName: String,//银行名称
    @SerializedName("card_num")
    val cardNum: String,//银行卡号
    @SerializedName("channel_charge")
    val channelCharge: Int,//渠道手续费
    @SerializedName("service_recharge")
    val serviceRecharge: Int,//服务费
    @SerializedName("in_time")
    val inTime: Long,//创建时间
    //--------------------------------------------
    //收支类型
    @SerializedName("wallet_type")
    var walletType: Int = 0,
    //请求编号
    @SerializedName("request_id")
    var requestId: String = "",
    //--------------------------------------------
    //交易总金额
    var amountTotal: Int = 0,
    //列表项类型
    var viewType: Int = 1
) : Serializable
