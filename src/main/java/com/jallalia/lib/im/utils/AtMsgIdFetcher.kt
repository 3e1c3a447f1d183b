/*
 * Makes the same addAtMsg call as AddAtMsgSaver, but returns its result, which may be null,
 * instead of logging.
 */
package com.jallalia.lib.im.utils

import com.jallalia.lib.im.dbsel.IMManagerExt

class AtMsgIdFetcher(
    private val task: MessageTextManager.MessageTask,
    private val seq: Long,
) {
    suspend fun fetch(): Long? = IMManagerExt.getInstance().imAtMessageExt.addAtMsg(task.msg, seq)
}
