package com.jallalia.im.basic.event

import com.jallalia.im.basic.bean.BeanOfflineTag
import com.jallalia.im.basic.enums.chat.IMConversationType

/**
 * Carries a list of BeanOfflineTag entries with one conversation type; both fields stay
 * reassignable.
 */
data class EventPushOffline(var chatId: List<BeanOfflineTag>, var type: IMConversationType)
