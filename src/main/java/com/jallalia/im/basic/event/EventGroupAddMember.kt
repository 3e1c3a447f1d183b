/*
 * Data holder with a sequence number and status, plus a nullable group that defaults to zero and a
 * nullable message.
 */
package com.jallalia.im.basic.event

data class EventGroupAddMember(var seq: Long, var group: Long? = 0, var status: Boolean, var msg: String? = "")
