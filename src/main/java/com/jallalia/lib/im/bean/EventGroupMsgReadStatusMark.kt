/*
 * Carries a conversation's id and type along with its group message read counts.
 */
package com.jallalia.lib.im.bean

import com.jallalia.im.basic.enums.chat.IMConversationType

data class EventGroupMsgReadStatusMark(
    val chatId: Long,
    val type: IMConversationType,
    val countInfos: List<BeanGroupMsgReadCount>
)
