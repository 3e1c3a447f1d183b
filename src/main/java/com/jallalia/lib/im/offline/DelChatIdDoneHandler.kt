package com.jallalia.lib.im.offline

/**
 * Completion callback for deleting a chat id; the nullable code and the message are ignored.
 */
private val delChatIdDoneHandler: (code: Int?, msg: String) -> Unit = { _, _ ->

}
