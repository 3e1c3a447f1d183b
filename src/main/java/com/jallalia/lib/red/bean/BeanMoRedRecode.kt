/*
 * Gson-mapped totals and a record list; counts and amounts default to zero and the list to null
 * when absent.
 */
package com.jallalia.lib.red.bean

import com.google.gson.annotations.SerializedName

data class BeanMoRedRecode(
    @SerializedName("total_count")
    val totalCount: Long = 0L,
    @SerializedName("total_amount")
    val totalAmount: Long = 0L,
    @SerializedName("record_list")
    val recordList: List<BeanMoRecord>? = null
)
