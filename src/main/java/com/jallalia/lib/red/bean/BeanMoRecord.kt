/*
 * Holds one record decoded by Gson, with amounts, order, bank and party fields; @SerializedName
 * maps snake_case JSON keys such as record_id onto these camelCase properties.
 */
package com.jallalia.lib.red.bean

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin also generates a no-argument constructor that Gson
 * uses, and keys missing from the JSON keep these defaults; typetitle alone is var, so it can be
 * reassigned after parsing.
 */
data class BeanMoRecord(
    @SerializedName("record_id")
    val recordId: Long = 0,
    @SerializedName("status_code")
    val statusCode: Int = 0,
    val amount: Int = 0,
    @SerializedName("left_amount")
    val leftAmount: Int = 0,
    @SerializedName("real_amount")
    val realAmount: Int = 0,
    @SerializedName("cover_amount")
    val coverAmount: Int = 0,
    @SerializedName("order_no")
    val orderNo: String = "",
    @SerializedName("order_type")
    val orderType: String = "",
    @SerializedName("op_time")
    val opTime: String = "",
    @SerializedName("up_time")
    val upTime: String = "",
    val status: String = "",
    @SerializedName("bank_name")
    val bankName: String = "",
    @SerializedName("bank_num")
    val bankNum: String = "",
    @SerializedName("change_type")
    val changeType: Int = 0,
    val remark: String = "",
    val reason: String = "",
    val sender: String = "",
    val receiver: String = "",
    @SerializedName("type_title")
    var typetitle: String = ""
)
