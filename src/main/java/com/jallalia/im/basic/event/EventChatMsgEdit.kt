/*
 * Holds a nullable IMBeanMessage and a Long delay that defaults to zero.
 */
package com.jallalia.im.basic.event

import com.jallalia.im.basic.bean.IMBeanMessage

data class EventChatMsgEdit(val msg: IMBeanMessage?, val delay: Long = 0)
