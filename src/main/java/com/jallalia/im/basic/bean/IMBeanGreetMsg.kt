/*
 * Immutable record of a greeting message tied to an apply id and contact.
 */
package com.jallalia.im.basic.bean

import com.jallalia.im.basic.enums.chat.IMElemType

/**
 * With all defaults, type is Text and every id is 0.
 */
data class IMBeanGreetMsg(
    val dbId: Long = 0,
    val applyId: Long = 0,
    val contactId: Long = 0,
    val msg: String = "",
    val type: IMElemType = IMElemType.Text,
    val updatetime: Long = 0,
    val bubbleId: Int = 0
)
