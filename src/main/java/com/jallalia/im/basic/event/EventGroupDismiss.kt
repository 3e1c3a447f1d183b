/*
 * Data holder for one group id; unlike the other holders its property is read-only.
 */
package com.jallalia.im.basic.event

data class EventGroupDismiss(
    val groupId: Long
)
