package com.jallalia.module.im.widget.chat.chatinput

import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.module.im.widget.chat.AitTextSpan

/**
 * 聊天草稿
 */
data class ChatDraft(var content: String, var type: IMElemType, var list: Array<AitTextSpan>? = null)
