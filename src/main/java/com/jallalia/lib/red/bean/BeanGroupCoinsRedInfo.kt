/*
 * Holds a group coins red packet's summary together with its list of receivers, parsed from JSON
 * by Gson.
 */
package com.jallalia.lib.red.bean

import com.google.gson.annotations.SerializedName

/**
 * All properties are vars, so callers can change them after parsing.
 */
data class BeanGroupCoinsRedInfo(
    @SerializedName("sender_id") var senderId: Long = 0,
    @SerializedName("receivers") var receivers: List<Receiver> = emptyList(),
    @SerializedName("title") var title: String = "",
    @SerializedName("create_time") var createTime: String = "",
    @SerializedName("status") var status: Int = 0,
    @SerializedName("count") var count: Int = 0,
    @SerializedName("amount") var amount: Int = 0
) {
    /**
     * The last three properties have no SerializedName, so Gson maps them by field name. Unlike
     * its siblings, the key receiverAccount is camelCase in the JSON itself.
     */
    data class Receiver(
        @SerializedName("amount") var amount: Int = 0,
        @SerializedName("receive_time") var receiveTime: String = "",
        @SerializedName("receiver_id") var receiverId: Long = 0,
        @SerializedName("receiverAccount") var receiverAccount: String = "",
        var isMax: Boolean? = false,
        var receiverName: String = "",
        var receiveIcon: String = ""
    )

}
