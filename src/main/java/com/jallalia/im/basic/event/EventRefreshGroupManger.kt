/*
 * Bundles a group id, user ids held as one string, and a deletion flag.
 */
package com.jallalia.im.basic.event

data class EventRefreshGroupManger(
    val groupId: Long,
    val userIds: String,
    val isDeleteManager: Boolean
)
