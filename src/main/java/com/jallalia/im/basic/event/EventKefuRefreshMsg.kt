package com.jallalia.im.basic.event

import com.jallalia.im.basic.bean.IMBeanMessage

/**
 * 客服替换消息
 */
data class EventKefuRefreshMsg(val new: IMBeanMessage)
