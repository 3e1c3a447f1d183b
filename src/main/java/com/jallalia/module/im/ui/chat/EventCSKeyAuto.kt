package com.jallalia.module.im.ui.chat

/**
 * 客服自动回复：用户点了某个关键词按钮，key 作为文字发给客服。
 */
data class EventCSKeyAuto(val key: String)
