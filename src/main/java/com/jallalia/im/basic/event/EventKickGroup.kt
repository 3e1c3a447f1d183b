package com.jallalia.im.basic.event

/**
 * 踢群操作
 */
data class EventKickGroup(var group: Long? = 0, var ownerId: Long? = 0, var status: Boolean = false,
                          var msg: String? = "")
