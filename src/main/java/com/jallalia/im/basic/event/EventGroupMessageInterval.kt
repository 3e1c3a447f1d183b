/*
 * Carries a string group id, an integer interval and a type that defaults to Group.
 */
package com.jallalia.im.basic.event

import com.jallalia.im.basic.enums.chat.IMConversationType

data class EventGroupMessageInterval(
    var groupId: String, var messageInterval: Int,
    val type: IMConversationType = IMConversationType.Group
)
