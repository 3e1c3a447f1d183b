package com.jallalia.im.basic.bean

import com.jallalia.im.basic.enums.chat.IMConversationType

/**
 * 位置共享
 */
data class BeanLocationChat (
    var chatId: Long = 0,
    var type: IMConversationType = IMConversationType.Single,
    var createTime: Long = 0,
    var dbId: Long = 0
)
