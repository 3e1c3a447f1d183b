/*
 * Carries a group id, a sender id and a nickname, all required and mutable.
 */
package com.jallalia.im.basic.event

data class EventGroupMemberNickRefresh(
    var groupId: Long, var senderId: Long,
    var nickName: String

)
