/*
 * Immutable data class wrapping one IMBeanMessage; its equality follows that message.
 */
package com.jallalia.im.basic.event

import com.jallalia.im.basic.bean.IMBeanMessage

data class ChatReceiveMsgIng(
    val msg: IMBeanMessage
)
