/*
 * Records the task's message as an @ entry under the given sequence, then logs that sequence at
 * error level.
 */
package com.jallalia.lib.im.utils

import com.jallalia.lib.im.dbsel.IMManagerExt
import com.tencent.mars.xlog.Mloger

class AddAtMsgSaver(
    private val task: MessageTextManager.MessageTask,
    private val seq: Long,
) {
    suspend fun save() {
        IMManagerExt.getInstance().imAtMessageExt.addAtMsg(task.msg, seq)
        Mloger.e("-------seq==>$seq")
    }
}
