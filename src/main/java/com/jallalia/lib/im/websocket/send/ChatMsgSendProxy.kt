/*
 * Queues outgoing chat messages and runs them one at a time. Each send method builds or takes a
 * message, stores it and its conversation, posts it on the event bus, appends a MsgJob and calls
 * runJob. runJob starts the head job only when the queue has been started and no job is already
 * running. next() drops the head after a short delay and runs the job after it, and
 * removeFirstById does that only when the head matches. stop() marks the queue stopped and arms a
 * two-minute timer that fails and removes the jobs queued at that point, while start() cancels
 * that timer and reruns the head job.
 */
package com.jallalia.lib.im.websocket.send

import android.content.Context
import com.alibaba.sdk.android.oss.common.utils.CRC64
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.bean.MsgAliPayRed
import com.jallalia.im.basic.bean.MsgRedPacket
import com.jallalia.im.basic.bean.MsgTransfer
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.im.basic.enums.status.SendStatus
import com.jallalia.im.basic.event.ChatReceiveMsgIng
import com.jallalia.lib.framework.extend.mDefault
import com.jallalia.lib.framework.extend.mDelay
import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.lib.im.IMDataCallBack
import com.jallalia.lib.im.db.MessageRedTask
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.utlis.TimeUtils
import com.tencent.mars.xlog.Mloger
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.Stack
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit

class ChatMsgSendProxy {

    /**
     * Used as a first-in, first-out list, not as a stack: add appends at the end and every reader
     * takes index 0, so the head is the oldest job and the one running.
     */
    internal var job = Stack<MsgJob>()
    /**
     * True once a head job has been started, until next() empties the queue or start()/init()
     * reset it; runJob returns early while it is set.
     */
    private var isRuning = false
    /**
     * Starts true, so until start() is called, runJob and next() only arm the timeout timer and
     * start nothing.
     */
    private var isStop = true
    /**
     * The pending timeout timer; it is null when none is armed, and startOutTimeDown checks this
     * so that only one exists.
     */
    private var disposable: Disposable? = null

    companion object {

        @JvmStatic
        @get:JvmName("instance")
        val instance: ChatMsgSendProxy by lazy { ChatMsgSendProxy() }
        @JvmStatic fun getInstance() = instance
        const val QUEUE_MSG_OUT_TIME = 1000L * 60L * 2L// 120S 自动解除消息队列禁锢
    }

    /**
     * Only clears the running flag; the queue stays stopped until start().
     */
    fun init(context: Context) {
        isRuning = false
    }

    //发送一条云闪付红包单独处理
    fun sendYunRed(chatId: Long, type: IMConversationType, title: String, orderNo: String, amount: Int) {
        //生成当前最新消息
        val imMessage = IMBeanMessage()
        val msgYunRed = MsgAliPayRed(orderNo, title, 0, amount = amount)
        val msgJsonYunRed = JsonUtils.getJsonStr(msgYunRed)
        imMessage.apply {
            this.msg = msgJsonYunRed
            this.contentType = IMElemType.YunRed
            this.contactId = UserInfoUtils.getInstance().getUserId() ?: 0
            this.isSelf = true
            this.createTime = TimeUtils.getServerMillis()
            this.chatId = chatId
            this.type = type
            this.destroy = IMManagerExt.getInstance().getChatDestroy(chatId, type)
            this.sendStatus = SendStatus.sendIng
        }
        //插入数据
        MessageRedTask.getInstance().saveAlipayRedMsg(imMessage, outTradeNo = orderNo, callBack = object : IMDataCallBack<Long> {
            override fun onSuccess(obj: Long) {
                // The job id is a CRC64 of the order number rather than the message's serverId, so
                // the same order number always gives the same id.
                val crc = CRC64()
                crc.update(orderNo.toByteArray(), orderNo.length)
                imMessage.dbId = obj
                EventBusUtils.post(ChatReceiveMsgIng(imMessage))
                IMManagerExt.getInstance().conversationManager.saveConversion(chatId, type)
                IMManagerExt.getInstance().conversationManager.saveConversionRecord(chatId, type, imMessage.createTime)
                job.add(MsgJob(chatId, type, imMessage, crc.value))
                runJob()
            }

            // On a failed save nothing is posted or queued.
            override fun onError(errCode: Int, errMsg: String) {
            }

        }, action = "发送消息")

    }

    //发送一条钱包红包单独处理
    fun sendWalletRed(chatId: Long, type: IMConversationType, msgRedPacket: MsgRedPacket) {
        //生成当前最新消息
        val imMessage = IMBeanMessage()
        val msgJsonYunRed = JsonUtils.getJsonStr(msgRedPacket)
        imMessage.apply {
            this.msg = msgJsonYunRed
            this.contentType = IMElemType.CoinsRedNew
            this.contactId = UserInfoUtils.getInstance().getUserId() ?: 0
            this.isSelf = true
            this.createTime = TimeUtils.getServerMillis()
            this.chatId = chatId
            this.type = type
            this.destroy = IMManagerExt.getInstance().getChatDestroy(chatId, type)
            this.sendStatus = SendStatus.sendIng
            // A numeric order number becomes the serverId, e.g. "12345" gives 12345; a non-numeric
            // one such as "A12" falls back to the current server time in millis.
            this.serverId = msgRedPacket.orderNo.toLongOrNull() ?: TimeUtils.getServerMillis()
        }
        //插入数据
        MessageRedTask.getInstance().saveAlipayRedMsg(imMessage, outTradeNo = msgRedPacket.orderNo, callBack = object : IMDataCallBack<Long> {
            override fun onSuccess(obj: Long) {
                imMessage.dbId = obj
                EventBusUtils.post(ChatReceiveMsgIng(imMessage))
                IMManagerExt.getInstance().conversationManager.saveConversion(chatId, type)
                IMManagerExt.getInstance().conversationManager.saveConversionRecord(chatId, type, imMessage.createTime)
                job.add(MsgJob(chatId, type, imMessage, imMessage.serverId))
                runJob()
            }

            override fun onError(errCode: Int, errMsg: String) {
            }

        }, action = "发送消息")

    }

    fun sendTransfer(
        chatId: Long,
        type: IMConversationType,
        orderNo: String,
        status: Int,
        sId: Long,
        rName: String,
        amount: Int,
        isTra: Boolean = true,
        isNew: Boolean = false,
        isMoTransfer: Boolean = false
    ) {
        //生成当前最新消息
        val imMessage = IMBeanMessage()
        val msgTransfer = MsgTransfer(orderNo, status, sId, rName, amount)
        val msgJson = JsonUtils.getJsonStr(msgTransfer)
        imMessage.apply {
            this.msg = msgJson
            // isMoTransfer wins over isNew: both true gives JrWalletTransfer, and both false gives
            // Transfer.
            this.contentType = if (isMoTransfer) IMElemType.JrWalletTransfer else if (isNew) IMElemType.TransferNew else IMElemType.Transfer
            this.contactId = UserInfoUtils.getInstance().getUserId() ?: 0
            this.isSelf = true
            this.createTime = TimeUtils.getServerMillis()
            this.chatId = chatId
            this.type = type
            this.extra = orderNo
            this.destroy = IMManagerExt.getInstance().getChatDestroy(chatId, type)
            this.sendStatus = SendStatus.sendIng
        }
        // An untracked transfer skips saveAlipayRedMsg and goes through send(), which stores it
        // directly and gives it a time-based serverId instead of one taken from the order number.
        if (!isTra) {
            send(chatId = chatId, type = type, msg = imMessage)
            return
        }
        imMessage.serverId = orderNo.toLongOrNull() ?: TimeUtils.getServerMillis()
        //插入数据
        MessageRedTask.getInstance().saveAlipayRedMsg(imMessage, outTradeNo = orderNo, callBack = object : IMDataCallBack<Long> {
            override fun onSuccess(obj: Long) {
                imMessage.dbId = obj
                EventBusUtils.post(ChatReceiveMsgIng(imMessage))
                IMManagerExt.getInstance().conversationManager.saveConversion(chatId, type)
                IMManagerExt.getInstance().conversationManager.saveConversionRecord(chatId, type, imMessage.createTime)
                job.add(MsgJob(chatId, type, imMessage, imMessage.serverId))
                runJob()
            }

            override fun onError(errCode: Int, errMsg: String) {
            }

        }, action = "发送消息")

    }

    fun send(chatId: Long, type: IMConversationType, msg: IMBeanMessage?, serverId: Long? = null) {
        if (msg == null) return
        log("-----------进入发送消息")
        // Only a message without a serverId gets one: the given serverId, or else the millis with
        // a random 1–99 appended as text, e.g. 1234567890123 and 42 give 123456789012342; a value
        // below 10 adds only one digit.
        if (msg.serverId == 0L) {
            //设置消息id
            msg.serverId = serverId ?: (System.currentTimeMillis().toString()
                + (1..99).shuffled().last().toString()).toLong()
        }
        //消息状态
        msg.sendStatus = SendStatus.sendIng
        //设置唯一key
        msg.chatId = chatId
        msg.type = type
        msg.destroy = IMManagerExt.getInstance().getChatDestroy(chatId, type)
        // The message is stored and given its dbId before it is posted and queued.
        msg.dbId = IMManagerExt.getInstance().messageManager.createMessage(msg)
        IMManagerExt.getInstance().conversationManager.saveConversion(chatId, type)
        IMManagerExt.getInstance().conversationManager.saveConversionRecord(chatId, type, msg.createTime)
        EventBusUtils.post(ChatReceiveMsgIng(msg))
        // The job receives the serverId argument, which is null when none was passed, not
        // msg.serverId.
        job.add(MsgJob(chatId, type, msg, serverId))
        runJob()
    }

    /**
     * Stores the message and its conversation like send(), but without setting destroy, posting an
     * event or queuing a job; the caller gets the new dbId.
     */
    fun saveMessageInfo(chatId: Long, type: IMConversationType, msg: IMBeanMessage): Long {
        //消息状态
        msg.sendStatus = SendStatus.sendIng
        //设置唯一key
        msg.chatId = chatId
        msg.type = type
        msg.dbId = IMManagerExt.getInstance().messageManager.createMessage(msg)
        IMManagerExt.getInstance().conversationManager.saveConversion(chatId, type)
        IMManagerExt.getInstance().conversationManager.saveConversionRecord(chatId, type, msg.createTime)
        return msg.dbId
    }

    fun sendPlump(msg: IMBeanMessage?) {
        if (msg == null) return
        // Skips a message whose dbId is already queued, so repeated resend taps do not duplicate
        // it. A direct message is never stored (dbId 0): each one is queued.
        val queued = job.find {
            msg.dbId != 0L && msg.dbId == it.msg.dbId
        }
        if (queued != null) return
        msg.destroy = IMManagerExt.getInstance().getChatDestroy(msg.chatId, msg.type)
        // A resent message that still has no serverId gets the millis plus a random 10–99, always
        // two more digits, and the new id is written back to its stored row so later resends reuse
        // it.
        if (msg.serverId == 0L) {
            msg.serverId = (TimeUtils.getServerMillis().toString()
                + (10..99).shuffled().last().toString()).toLong()
            IMManagerExt.getInstance().messageManager.updateMessageInfo(msg.dbId, serverId = msg.serverId)
        }
        // No job id is passed here, unlike the other entry points.
        job.add(MsgJob(msg.chatId, msg.type, msg))
        runJob()
    }

    @Synchronized
    internal fun runJob() {
        // While stopped, nothing starts; checkConnect also arms the timeout timer so that queued
        // jobs fail if start() never comes.
        if (checkConnect()) return
        log("开始任务--runJob---${job.size}")
        // If a job is already in progress, this call only leaves the new job queued behind it;
        // next() advances to it later.
        if (isRuning) return
        isRuning = true
        log("开始任务可以继续--runJob---${job.size}")
        if (job.size > 0) {
            val mJob = job.firstOrNull()
            log("开始任务可以继续--runJob---${mJob?.runing} ${mJob?.msg?.type} ${mJob?.msg?.contentType} ${mJob?.msg?.msgChildType} ${mJob?.msg?.msg} ${mJob?.msg?.msgSimple} ${mJob?.msg}")
            // A head already marked running is not started again; start() clears that mark so a
            // job interrupted by stop() is rerun.
            if (mJob?.runing == false) mJob.run()
        } else {
            isRuning = false
            log("没有任务--runJob---${job.size}")
        }
    }

    /**
     * Called once the head job is done: it drops the head and starts the following job, so it must
     * run exactly once per finished job or the queue skips a job or stalls.
     */
    fun next() {
        if (checkConnect()) return
        log("继续任务--next--")
        mLaunch(mDefault) {
            // The removal happens on a background coroutine after 200 ms, so the caller returns
            // before the queue advances.
            mDelay(200)
            // One at a time, and not between runJob's look and its start: two direct signals sent together (a call's
            // ring and accept) wake two of these at once, and the second one's removal must not come before the first
            // one has started the job after its own.
            synchronized(this@ChatMsgSendProxy) {
                if (job.isNotEmpty()) job.removeAt(0)
                if (job.size > 0) {
                    val first = job.first()
                    log("继续任务--next--${first.runing}")
                    if (!first.runing) first.run()
                } else {
                    // With the queue emptied, the next send's runJob may start a job again.
                    isRuning = false
                }
            }
        }
    }

    fun start() {
        isStop = false
        isRuning = false
        log("重新开始任务")
        // Clears the head's running mark so that runJob below reruns the job that was active when
        // the queue stopped.
        job.firstOrNull()?.runing = false
        // Cancelling the pending timeout keeps the jobs queued during the stop from being failed.
        if (disposable != null) {
            log("重新开始任务--关闭计时器")
            disposable?.dispose()
            disposable = null
        }
        runJob()
    }

    fun stop() {
        isStop = true
        // The timer is armed only if jobs are waiting and none is already pending.
        startOutTimeDown()
        log("停止任务")
    }

    private fun checkConnect(): Boolean {
        if (isStop) {
            startOutTimeDown()
        }
        return isStop
    }

    /**
     * Advances only when the head is the message with this dbId; a match elsewhere in the queue,
     * or an empty queue, leaves the queue unchanged.
     */
    fun removeFirstById(dbId: Long) {
        if (job.isEmpty()) return
        val first = job[0]
        if (first.msg.dbId == dbId) {
            next()
        }
    }

    /**
     * 开始消息队列超时倒计时
     */
    @Synchronized
    private fun startOutTimeDown() {
        log("startOutTimeDown--准备开始消息队列计时器")
        // At most one timer runs at a time, and none is armed for an empty queue. Synchronized: a
        // logout's stop() (clearJob) and the failing socket's stop() come at once from two threads;
        // both would pass this check, and the first timer, overwritten, would escape start() and fire
        // later, dropping the jobs queued then with the queue left marked running.
        if (job.isEmpty() || disposable != null)
            return
        log("startOutTimeDown--消息队列有消息,超时计时器")
        // After 120 s, on a new thread, each job still queued fails and is removed.
        disposable = Observable.timer(QUEUE_MSG_OUT_TIME, TimeUnit.MILLISECONDS, Schedulers.newThread()).subscribe {
            log("startOutTimeDown-------倒计时结束,清空所有消息,发送失败")
            // The snapshot fixes which jobs fail; removeAll then drops only those, so a job added
            // while they are failing stays queued.
            val copyJob = CopyOnWriteArrayList(job)
            copyJob.forEach { jb ->
                jb.fail()
            }
            job.removeAll(copyJob)
            // Clearing the field lets a later stop() arm a new timer.
            disposable?.dispose()
            disposable = null
        }

    }

    /**
     * stop() runs first and arms the timer while jobs are still queued, and then the queue is
     * emptied; when the timer fires, it fails only the jobs queued by then.
     */
    fun clearJob() {
        stop()
        job.clear()
        log("清空任务")
    }

    private fun log(v: String) {
        Mloger.d("队列消息----$v")
    }

}
