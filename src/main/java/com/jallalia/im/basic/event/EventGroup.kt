/*
 * Data holder with a sequence number, status and content type, plus nullable group, code and
 * message that have defaults.
 */
package com.jallalia.im.basic.event

data class  EventGroup(
    var seq: Long,
    var group: Long? = 0,
    var status: Boolean,
    var code: Int? = null,
    var msg: String? = "",
    var contentType: Int
)
