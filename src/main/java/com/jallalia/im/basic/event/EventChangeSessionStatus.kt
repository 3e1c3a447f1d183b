/*
 * Immutable record of a conversation type, change kind, change info, status and extra string.
 */
package com.jallalia.im.basic.event

import com.jallalia.im.basic.enums.chat.IMConversationType

data class EventChangeSessionStatus(
    // 类型
    val type: IMConversationType,
    //要修改状态标识
    val changeType: Int,
    val changeInfo: String,
    val status: Int,
    val ext: String
)
