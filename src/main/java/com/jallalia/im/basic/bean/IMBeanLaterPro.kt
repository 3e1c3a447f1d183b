/*
 * Immutable record pointing at a stored message in one conversation, plus the time it was added.
 */
package com.jallalia.im.basic.bean

import com.jallalia.im.basic.enums.chat.IMConversationType

data class IMBeanLaterPro(
    val dbId: Long = 0,
    val msgDbId: Long = 0,
    val serverId: Long = 0,
    val chatId: Long = 0,
    val type: IMConversationType = IMConversationType.Single,
    //添加时间
    val laterAddTime: Long = 0
)
