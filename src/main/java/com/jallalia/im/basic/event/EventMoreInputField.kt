package com.jallalia.im.basic.event

/**
 * 增加额外输入框内容
 */
data class EventMoreInputField(val a: Int)
