/*
 * Stores incoming messages through a queue. saveMsg wraps each message and its callback in a
 * MsgTask and adds it to the singleton's TaskQueue, which is built with argument 1 and started on
 * the first save. Each task looks the message up by chat id, type and server id, then either
 * reports a duplicate or inserts the message.
 */
package com.jallalia.lib.im.db

import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.lib.framework.queue.ITask
import com.jallalia.lib.framework.queue.TaskQueue
import com.jallalia.lib.im.IMDataCallBack
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.tencent.mars.xlog.Mloger

class MessageTask {

    private var taskQueue: TaskQueue? = null

    class MsgTask(
        private val msg: IMBeanMessage,
        private val mCallBack: IMDataCallBack<Long>?
    ) : ITask {
        override fun add() {
        }

        override fun run() {
            val existing = IMManagerExt.instance.messageManager.getMsgByServer(
                msg.chatId,
                msg.type,
                msg.serverId
            )

            if (existing != null) {
                Mloger.e("消息重复,去重" + msg.serverId)
                // A duplicate reaches the caller only as onError with code 0 and empty text.
                mCallBack?.onError(0, "")
                return
            }
            // If createMessage returns null, neither callback method is called.
            IMManagerExt.instance.messageManager.createMessage(msg)?.run {
                mCallBack?.onSuccess(this)
            }
        }
    }

    companion object {

        @get:JvmName("instance")
        val instance: MessageTask by lazy { MessageTask() }
        @JvmStatic fun getInstance() = instance
    }

    fun saveMsg(
        msg: IMBeanMessage,
        callBack: IMDataCallBack<Long>?
    ) {
        if (taskQueue == null) {
            this.taskQueue = TaskQueue(1).apply { start() }
        }
        val task = MsgTask(msg, callBack)
        taskQueue?.add(task)
        Mloger.e("现在的队列数------${taskQueue?.size}")
    }
}
