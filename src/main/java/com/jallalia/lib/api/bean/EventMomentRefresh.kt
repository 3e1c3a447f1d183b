package com.jallalia.lib.api.bean

/**
 *朋友圈刷新
 *
 */
data class EventMomentRefresh(
        val time: Long
)
