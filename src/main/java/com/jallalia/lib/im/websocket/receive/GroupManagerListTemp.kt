package com.jallalia.lib.im.websocket.receive

import com.google.gson.JsonObject

/**
 * A group management change received and kept until the group's info is fetched again.
 */
data class GroupManagerListTemp(
    var groupId: Long,
    var dbId: Long?,
    var administrator: JsonObject?,
    var displayAuth: JsonObject?,
    var msgMemo: Int?,
    var msgId: Long?
)
