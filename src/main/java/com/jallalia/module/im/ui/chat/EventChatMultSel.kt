/*
 * Holds one BaseMessage, possibly null, as an immutable data-class value.
 */
package com.jallalia.module.im.ui.chat

import com.jallalia.module.im.model.BaseMessage

data class EventChatMultSel(val msg: BaseMessage?)
