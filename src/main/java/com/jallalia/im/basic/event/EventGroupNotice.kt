package com.jallalia.im.basic.event

import com.jallalia.im.basic.bean.GroupNotice

/**
 * 群公告
 */
class EventGroupNotice(
    val groupId: Long,
    val notice: GroupNotice
)
