/*
 * Carries a mutable count and five Boolean flags, each defaulting to zero or false.
 */
package com.jallalia.im.basic.event

data class EventChatNumChange(
    var number: Int = 0,
    val containAtMessage: Boolean = false,
    val containAtMessageInChat: Boolean = false,
    val isPrivateConversation: Boolean = false,
    val isReFresh: Boolean = false,
    val isNeedVibrator: Boolean = false
)
