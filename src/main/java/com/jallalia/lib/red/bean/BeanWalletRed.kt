/*
 * Gson-mapped record of one red packet order, holding ids, amount, packet total and received
 * counts, status and a time string.
 */
package com.jallalia.lib.red.bean

import com.google.gson.annotations.SerializedName

/**
 * createTime is filled from a create_time or a recv_time JSON key, so one class reads both kinds
 * of record.
 */
data class BeanWalletRed(
    @SerializedName("id")
    val id: Long,
    @SerializedName("order_no")
    val orderNo: String,
    @SerializedName("packet_id")
    val packetId: Long,
    @SerializedName("packet_t")
    val packetT: Int,
    @SerializedName("user_id")
    val userId: Long,
    @SerializedName("amount")
    val amount: Int = 0,
    @SerializedName("packet_total")
    var packetTotal: Int = 0,
    @SerializedName("packet_recv")
    var packetRecv:Int =0,
    @SerializedName("status")
    var status:Int = 0,
    @SerializedName(value = "create_time",alternate = ["recv_time"])
    var createTime:String = ""
)
