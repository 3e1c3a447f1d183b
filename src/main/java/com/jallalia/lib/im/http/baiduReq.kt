/*
 * Mutable data class grouping eight request fields, with generated equals, hashCode and copy.
 */
package com.jallalia.lib.im.http

data class baiduReq(
    var format: String,
    var rate: Int,
    var dev_pid: Int,
    var channel: Int,
    var cuid: String,
    var token: String,
    var speech: String,
    var len: Int
)
