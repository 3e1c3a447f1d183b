/*
 * Maps the read count and total count of one group message, keyed by its message id.
 */
package com.jallalia.lib.im.bean

import com.google.gson.annotations.SerializedName

data class BeanGroupMsgReadCount(
    @SerializedName("message_id")
    val messageId: Long = 0L,
    @SerializedName("read")
    val read: Int = 0,
    @SerializedName("total")
    val total: Int = 0
)
