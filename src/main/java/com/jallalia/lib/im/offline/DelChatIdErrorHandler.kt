package com.jallalia.lib.im.offline

import com.google.gson.JsonElement

/**
 * Error callback for deleting a chat id; code, message and payload are ignored.
 */
private val delChatIdErrorHandler: (code: Int, errMsg: String, element: JsonElement?) -> Unit =
    { _, _, _ ->

    }
