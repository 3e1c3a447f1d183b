/*
 * Mutable group id and status, plus a conversation type that defaults to Group.
 */
package com.jallalia.im.basic.event

import com.jallalia.im.basic.enums.chat.IMConversationType

data class EventAlbumUploadLimit(
    var groupId: String,
    var status: Int,
    val type: IMConversationType = IMConversationType.Group
)
