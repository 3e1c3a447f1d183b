/*
 * Holds only a nullable group id, which defaults to 0 when omitted.
 */
package com.jallalia.im.basic.event

data class EventGroupNameInput(
    var groupId: Long? = 0
)
