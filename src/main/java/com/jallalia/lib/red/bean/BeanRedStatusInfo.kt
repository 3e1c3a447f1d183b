/*
 * Holds a red packet's mutable state: its number, sender, receiver, group, how many are left, and
 * whether one was grabbed.
 */
package com.jallalia.lib.red.bean

import java.io.Serializable

/**
 * packetType defaults to -1, not 0, so an unset value stays distinct from a type code of 0.
 */
data class BeanRedStatusInfo(
    var redNo: String = "",                     // 红包编号
    var senderId: Long = 0L,
    var receiverId: Long = 0L,
    var status: Int = 0,
    var hadGrabRp: Boolean = false,             // 抢到了
    var hasLeft: Int = 0,                       // 剩余红包个数
    var groupId: Long = 0L,                     // 群号
    var type: Int = 0,
    var packetType: Int = -1
) : Serializable
