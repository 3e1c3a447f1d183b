package com.jallalia.im.basic.event

/**
 * 当前其他地方登录事件
 */
data class EventKickLogin(var name: String, var data: Long)
