/*
 * Carries a string group id, an integer field and a type that defaults to Group.
 */
package com.jallalia.im.basic.event

import com.jallalia.im.basic.enums.chat.IMConversationType

data class EventGroupMemberShow(
    var groupId: String, var groupMemberShoe: Int,
    val type: IMConversationType = IMConversationType.Group
)
