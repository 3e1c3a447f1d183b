/*
 * Pairs a list position with the message it refers to.
 */
package com.jallalia.module.im.ui.chat

import com.jallalia.module.im.model.BaseMessage

data class ChatAitMemeber(val position:Int, val item:BaseMessage)
