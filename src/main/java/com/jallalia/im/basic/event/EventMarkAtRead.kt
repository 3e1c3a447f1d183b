package com.jallalia.im.basic.event

import com.jallalia.im.basic.bean.IMBeanMessage

/**
 * 已读@我的消息事件
 */
data class EventMarkAtRead(val msg: IMBeanMessage?)
