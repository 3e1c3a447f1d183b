/*
 * Holds one record read from JSON by Gson under the SerializedName keys; toRedStatus folds its raw
 * status into the values 1, 2 or 3.
 */
package com.jallalia.lib.red.bean

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin emits a no-argument constructor and keys missing from
 * the JSON keep these defaults.
 */
data class BeanOpenMoRed(
    @SerializedName("id")
    val id: Long=0,
    @SerializedName("orderNo")
    val orderNo: String="",
    @SerializedName("receiver")
    val receiver: String="",
    @SerializedName("sender")
    val sender: String="",
    @SerializedName("record_id")
    val recordId: Int=0,
    @SerializedName("amount")
    val amount: Long=0,
    @SerializedName("status")
    val status: Int=0,
    @SerializedName("op_time")
    val opTime: String="",
    @SerializedName("remark")
    val remark: String="",
    @SerializedName("group_id")
    val groupId: Long=0,
    @SerializedName("packet_type")
    val packetType: Int=0,
    @SerializedName("total_count")
    val totalCount: Int=0,
    @SerializedName("left_count")
    val leftCount: Int=0,
){
    // Statuses 1 and 3 are kept; every other value maps to 2
    fun toRedStatus():Int{
        // For example, status 0 or 5 falls to else and yields 2, the same as an explicit 2.
        return when(status){
            1->{
                1
            }2->{
                2
            }3->{
                3

            }else->{
                2
            }
        }
    }
}
