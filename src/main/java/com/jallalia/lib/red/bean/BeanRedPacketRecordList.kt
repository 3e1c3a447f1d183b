/*
 * Carries a Gson-mapped page of records with its count and amount totals, and can be
 * Java-serialized whole.
 */
package com.jallalia.lib.red.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class BeanRedPacketRecordList(
    @SerializedName("total_count")
    val totalCount: Int = 0,
    @SerializedName("total_amount")
    val totalAmount: Long = 0,
    @SerializedName("record_list")
    val recordList: List<BeanRedPacketRecord>? = null
) : Serializable
