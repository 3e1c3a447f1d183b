/*
 * Holds one non-null BaseMessage as an immutable data-class value.
 */
package com.jallalia.module.im.ui.chat

import com.jallalia.module.im.model.BaseMessage

data class EventChatLookHe(val msg : BaseMessage)
