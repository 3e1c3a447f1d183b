/*
 * Groups one chat's id, conversation type, a nullable clear flag and a screen flag.
 */
package com.jallalia.im.basic.event

import com.jallalia.im.basic.enums.chat.IMConversationType

data class EventScreenShotState(
    val chatId: Long, val type: IMConversationType, val clear: Boolean?,
    val screen: Boolean
)
