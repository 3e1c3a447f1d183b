package com.jallalia.lib.api.bean

/**
 * 配置刷新事件类
 *
 * @property time 时间戳 （long）
 */
data class EventConfigRefresh(
        val time: Long
)
