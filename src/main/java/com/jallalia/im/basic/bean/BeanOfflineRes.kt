package com.jallalia.im.basic.bean

/**
 * Holds a sort direction, nullable start and end times and a status flag.
 */
data class BeanOfflineRes(
    var isAsc: Boolean = false,
    var startTime: Long? = 0,
    var endTime: Long? = 0,
    var status: Boolean = true
)
