package com.jallalia.im.basic.event

import com.jallalia.im.basic.enums.chat.IMSystemType

/**
 * 红包领取事件
 */
data class EventRedReceive(
    var no: String,
    var senderId: Long?,
    var isEnd: Int? = null,
    var fixation: Int? = null,
    var type: IMSystemType = IMSystemType.NewRed
)
