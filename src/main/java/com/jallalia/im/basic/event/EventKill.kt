package com.jallalia.im.basic.event

/**
 * 销毁群容器，但断开吻通通道
 */
data class EventKill(var groupId: Long? = 0, var isKiss: Boolean = false)
