package com.jallalia.lib.im.db

import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.lib.framework.queue.ITask
import com.jallalia.lib.framework.queue.TaskQueue
import com.jallalia.lib.im.IMDataCallBack
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.tencent.mars.xlog.Mloger

/**
 * Saves red packet and transfer messages one at a time, like MessageTask, but a message is a
 * duplicate when its chat already holds one of the same content type for the same order number.
 */
class MessageRedTask {

    private var taskQueue: TaskQueue? = null

    class RedMsgTask(
        private val msg: IMBeanMessage,
        private val outTradeNo: String,
        private val mCallBack: IMDataCallBack<Long>?,
        private val action: String
    ) : ITask {
        override fun add() {
        }

        override fun run() {
            val exist = IMManagerExt.instance.messageManager.isRedDataExist(
                msg.chatId,
                msg.type.type,
                msg.contentType.type,
                outTradeNo
            )
            if (exist) {
                Mloger.e("$action: 红包消息重复,去重$outTradeNo")
                mCallBack?.onError(0, "")
                return
            }
            mCallBack?.onSuccess(IMManagerExt.instance.messageManager.createMessage(msg))
        }
    }

    companion object {

        @get:JvmName("instance")
        val instance: MessageRedTask by lazy { MessageRedTask() }
        @JvmStatic fun getInstance() = instance
    }

    /**
     * action names what the caller is doing (e.g. sending); it labels the log of a duplicate.
     */
    fun saveAlipayRedMsg(
        msg: IMBeanMessage,
        outTradeNo: String,
        callBack: IMDataCallBack<Long>?,
        action: String = ""
    ) {
        if (taskQueue == null) {
            this.taskQueue = TaskQueue(1).apply { start() }
        }
        taskQueue?.add(RedMsgTask(msg, outTradeNo, callBack, action))
    }
}
