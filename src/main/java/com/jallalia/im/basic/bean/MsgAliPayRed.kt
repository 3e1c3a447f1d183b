/*
 * Holds a message's no and title, with status defaulting to 0 and nullable fixation and amount.
 */
package com.jallalia.im.basic.bean

data class MsgAliPayRed(
    var no: String,
    var title: String,
    var status: Int = 0,
    var fixation: Int?=null,
    var amount: Int?=null
)
