package com.jallalia.module.im.ui.chat

/**
 * @Description 是否开启截屏消息
 */
data class ChatScreenshot(val type: Boolean)
