/*
 * Holds a socket string, disc_time and now as Long values, and an optional ip.
 */
package com.jallalia.im.basic.bean

data class BeanToken(
        var socket: String,
        var disc_time: Long,
        var now: Long,
        var ip: String = "",
)
