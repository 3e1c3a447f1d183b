/*
 * Gathers the data for one push notice: chat and sender ids, conversation and element types,
 * message text, summary and a self flag.
 */
package com.jallalia.im.basic.bean

import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.enums.chat.IMElemType

/**
 * Only isNotice has a default (true), so callers must pass every other field.
 */
data class BeanPushNotice(
    var chatId: Long,
    var senderId: Long,
    var type: IMConversationType,
    var contentType: IMElemType,
    var msg: String,
    var isSelf: Boolean,
    var summary: String,
    var isNotice: Boolean = true,
)
