/*
 * Holds four Long times, all zero by default, and is Serializable.
 */
package com.jallalia.im.basic.bean

import java.io.Serializable

data class BeanOfflineTime(
    var startTime: Long = 0,
    var endTime: Long = 0,
    var realStartTime: Long = 0,
    var realEndTime: Long = 0
) : Serializable
