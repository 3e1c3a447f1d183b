/*
 * Transfer record whose no and sId must be given; status defaults to zero, rName to empty, amount
 * to null.
 */
package com.jallalia.im.basic.bean

data class MsgTransfer(
    var no: String,
    var status: Int = 0,
    var sId: Long,
    var rName: String = "",
    var amount: Int? = null
)
