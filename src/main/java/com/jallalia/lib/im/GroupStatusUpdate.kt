package com.jallalia.lib.im

/**
 * Stores a group status read from the server: t 3 is the group's status (all members muted or
 * not), t 2 its protect mode; any other t changes neither, and a null value stores nothing.
 */
internal fun updateGroupStatus(t: Int, manager: IMGroupManager, groupId: Long, value: Int?) {
    manager.updateGroupInfo(
        groupId = groupId, status = if (t == 3) value else null, protect = if (t == 2) value else null
    )
}
