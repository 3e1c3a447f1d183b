/*
 * Pairs a nullable group id (default 0) with a visibility flag; the type defaults to Group.
 */
package com.jallalia.im.basic.event

import com.jallalia.im.basic.enums.chat.IMConversationType

data class EventGroupMemberCountHide(
    var groupId: Long? = 0, var visibility: Boolean,
    val type: IMConversationType = IMConversationType.Group
)
