/*
 * Tracks outgoing socket tasks by a rolling numeric id. sendTask registers each task with a
 * timeout timer, then either sends it at once or queues it and asks for a reconnect. makeWaitTask
 * drains that queue in order. A reply through receiveTaskRes or a firing timer finishes a task by
 * removing its map entries and calling onResp or onNetTimeOut. cancelTaskAll reports no network
 * for every registered task.
 */
package com.jallalia.lib.scoket.task

import android.util.Log
import com.jallalia.lib.scoket.BeanResponse
import com.jallalia.lib.scoket.SocketManager
import com.jallalia.lib.scoket.connect.ReConnectManager
import com.jallalia.lib.scoket.utils.SocketUtils
import com.jallalia.utlis.NetworkUtil
import java.util.concurrent.ConcurrentHashMap

//socket任务管理类

class STaskManager {

    private var taskId: Long = 0 //任务Id

    companion object {
        @get:JvmName("instance")
        val instance: STaskManager by lazy { STaskManager() }
        @JvmStatic
        fun getInstance(): STaskManager = instance
    }

    /**
     * An entry lives from sendTask until a reply, a timeout or cancelTaskAll removes it.
     */
    private val TASK_ID_TO_WRAPPER = ConcurrentHashMap<Long, ITaskWrapper>() //任务id对类
    /**
     * Ids parked while not authorised, in send order; guarded by its own lock rather than the
     * instance lock.
     */
    private val TASK_ID_TO_WAIT = mutableListOf<Long>() //任务id等待
    private val TASK_ID_TO_OUTTIME = ConcurrentHashMap<Long, OutTimer>() //任务id超时

    /**
     * 添加发送任务
     */
    @Synchronized
    fun sendTask(task: ITaskWrapper):Boolean {
        // The task gets onNetNot and is never registered, so no id is used and no timer starts.
        if (!NetworkUtil.isNetworkAvailable()) {
            task.onNetNot()
            return false
        } //如果网络异常 直接不给执行
        val taskId = getTaskId()
        TASK_ID_TO_WRAPPER[taskId] = task
        TASK_ID_TO_OUTTIME[taskId] = getOutTimer(taskId, task.outTime)
        SocketUtils.logD("开始任务...." + taskId + "   " + task.cmdOp)
        // Unless auth status is 1 or cmdOp is 7, the task is parked; its timer is already running,
        // so it can time out while still waiting.
        if (SocketManager.instance.getAuthStatus() != 1 && task.cmdOp != 7) {
            ReConnectManager.instance.startReConnect("task") //不是登录状态就重连
            SocketUtils.logD("任务等等中...." + taskId)
            synchronized(TASK_ID_TO_WAIT) { TASK_ID_TO_WAIT.add(taskId) } //添加等待队列
            return true
        }

        return SocketManager.instance.sendMsg(task.cmdOp.toLong(), task.getParamJson(), taskId)
    }


    fun makeWaitTask() {
        nextWaitTask()
    }

    private fun nextWaitTask() {
        synchronized(TASK_ID_TO_WAIT) {
            try {
                val first = TASK_ID_TO_WAIT.firstOrNull()
                SocketUtils.logD("任务继续中---$first")
                if (first != null) {
                    // Sends oldest first; an id whose wrapper is already gone (answered, timed out
                    // or cancelled) is dropped without sending.
                    TASK_ID_TO_WAIT.removeAt(0) //取消第一个
                    val wrapper = TASK_ID_TO_WRAPPER[first]
                    if (wrapper != null) {
                        SocketManager.instance.sendMsg(wrapper.cmdOp.toLong(), wrapper.getParamJson(), first)
                    }
                    nextWaitTask() //递归
                } else {
                    SocketUtils.logD("结束等待任务---")
                }
            } catch (e: Exception) { //避免线程异常
                val stackTraceString = Log.getStackTraceString(e) //返回异常堆栈信息
                SocketUtils.logD("异常: $stackTraceString")
            }
        }
    }

    //内部回调 接收任务回调 超时计时器取消 任务结束
    fun receiveTaskRes(taskId: Long, res: BeanResponse?) {
        // The timer is cancelled and removed before the wrapper is handled; an id with no entries
        // is silently ignored.
        TASK_ID_TO_OUTTIME[taskId]?.also {
            it.cancel()
            TASK_ID_TO_OUTTIME.remove(taskId)
        }
        TASK_ID_TO_WRAPPER[taskId]?.also {
            it.onResp(res)
            TASK_ID_TO_WRAPPER.remove(taskId)
        }
    }

    //接收任务超时
    private fun onOutTime(taskId: Long) {
        TASK_ID_TO_OUTTIME.remove(taskId)
        TASK_ID_TO_WRAPPER[taskId]?.also {
            it.onNetTimeOut()
            TASK_ID_TO_WRAPPER.remove(taskId)
        }
    }

    @Synchronized
    fun getTaskId(): Long {
        // Ids run from 1 to 100000: with the counter at 99999 the next id is 100000, and the call
        // after that resets it and returns 1.
        if (taskId > 99999L) {
            taskId = 0L
        }
        return ++taskId
    }


    //超时时间
    private fun getOutTimer(taskId: Long, outTime: Long): OutTimer {
        val timer = OutTimer()
        timer.setTag(taskId)
        timer.timer(outTime) { _, _ -> onOutTime(taskId) }
        return timer
    }

    //取消所有任务 回调无网络并取消超时计时器
    fun cancelTaskAll() {
        // The wait queue is left as is; makeWaitTask later skips those ids because their wrappers
        // are gone.
        TASK_ID_TO_WRAPPER.onEach {
            it.value.onNetNot()
        }
        TASK_ID_TO_WRAPPER.clear()
        TASK_ID_TO_OUTTIME.onEach {
            it.value.cancel()
        }
        TASK_ID_TO_OUTTIME.clear()
    }
}
