/*
 * Marker event; two default-built instances compare unequal, since each holds its own Any.
 */
package com.jallalia.lib.api.bean

data class EventAfterBlockRefreshCircle(val any: Any = Any())
