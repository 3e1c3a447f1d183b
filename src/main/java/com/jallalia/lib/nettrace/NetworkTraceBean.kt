package com.jallalia.lib.nettrace

import java.util.concurrent.ConcurrentHashMap

/**
 * The trace of one HTTP call: its id and url, and when each of its events happened
 * (NetWorkUtils' event names to System.currentTimeMillis()).
 */
class NetworkTraceBean(val id: String, val url: String) {
    val networkEventsMap: MutableMap<String, Long> = ConcurrentHashMap()
}
