package com.jallalia.module.login.bean

/**
 * Web page loading state posted through EventBus: type 0 starts loading, 1 ends it.
 */
data class EventWeb(var type: Int)
