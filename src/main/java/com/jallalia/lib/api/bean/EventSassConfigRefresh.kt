package com.jallalia.lib.api.bean

/**
 * Sass配置刷新事件类
 *
 * @property time 时间戳 （long）
 */
data class EventSassConfigRefresh(
        val time: Long
)
