package com.jallalia.lib.im.offline

import com.google.gson.JsonElement

/**
 * Failure callback for deleting a chat id; code, message and nullable payload are ignored.
 */
private val delChatIdFailHandler: (code: Int, errMsg: String, element: JsonElement?) -> Unit =
    { _, _, _ ->

    }
