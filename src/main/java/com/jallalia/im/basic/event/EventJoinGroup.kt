/*
 * Holds a group id, a status flag, an optional code and a message, each with a default value.
 */
package com.jallalia.im.basic.event

data class EventJoinGroup(var group: Long? = 0, var status: Boolean = false,
                          var code: Int? = null, var msg: String? = "")
