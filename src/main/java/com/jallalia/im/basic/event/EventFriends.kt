/*
 * Data holder bundling a sequence number, content type, nullable message and token, a result code
 * and a status flag.
 */
package com.jallalia.im.basic.event

data class EventFriends(
    var seq: Long,
    var contentType: Int,
    var msg: String?,
    var token: String?,
    var code: Int,
    var status: Boolean
)
