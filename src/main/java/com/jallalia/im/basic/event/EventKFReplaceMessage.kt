package com.jallalia.im.basic.event

import com.jallalia.im.basic.bean.IMBeanMessage

/**
 * 答案替换消息
 */
data class EventKFReplaceMessage(val o: IMBeanMessage)
