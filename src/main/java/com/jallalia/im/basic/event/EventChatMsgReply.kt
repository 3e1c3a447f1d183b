/*
 * Nullable IMBeanMessage with a Long delay that is 0 when omitted.
 */
package com.jallalia.im.basic.event

import com.jallalia.im.basic.bean.IMBeanMessage

data class EventChatMsgReply(val msg: IMBeanMessage?, val delay: Long = 0)
