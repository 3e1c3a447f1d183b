/*
 * Pairs a chat id with a date value, both zero by default.
 */
package com.jallalia.im.basic.bean

data class BeanOfflineTag(
    var chatId: Long = 0,
    var date: Long = 0,
)
