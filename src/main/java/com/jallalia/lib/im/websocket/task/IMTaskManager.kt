/*
 * Tracks requests sent over IMWebSocket, giving each a numeric id that links its wrapper, its
 * timeout timer and, while the socket's authStatus is not WSConnect.SUSS, a place in a
 * first-in-first-out wait list. sendTask registers the wrapper and timer, then either sends at
 * once or queues the id, and sendTaskWithWait later sends the queued ids in order. A task is taken
 * out of the maps by receiveTaskRes when a response carries its id, by onOutTime when its timer
 * fires, or by cancelTaskAll. Each of the first two calls the wrapper back only if it is still
 * registered.
 */
package com.jallalia.lib.im.websocket.task

import android.util.Log
import com.jallalia.lib.oldsocket.IMWebSocket
import com.jallalia.lib.oldsocket.enums.WSConnect
import com.jallalia.lib.scoket.BeanResponse2
import com.jallalia.lib.scoket.task.ITaskWrapper
import com.jallalia.lib.scoket.task.OutTimer
import com.jallalia.utlis.NetworkUtil
import com.tencent.mars.xlog.Mloger
import java.util.concurrent.ConcurrentHashMap

class IMTaskManager {

    companion object {
        /**
         * Renames the generated getter of the private lazy property so it does not clash on the
         * JVM with the public getInstance() below.
         */
        @get:JvmName("lazyInstance")
        private val instance: IMTaskManager by lazy { IMTaskManager() }

        /**
         * 获取单例实例
         */
        @JvmStatic
        fun getInstance(): IMTaskManager {
            return instance
        }
    }

    /**
     * 自动递增的任务ID
     */
    private var taskId: Long = 0

    /**
     * 存放任务ID和任务封装对象的映射表
     */
    private val TASK_ID_TO_WRAPPER = ConcurrentHashMap<Long, ITaskWrapper>()

    /**
     * Ids waiting for the socket, in send order; it is a plain list, so every access locks on the
     * list itself.
     */
    private val TASK_ID_TO_WAIT = mutableListOf<Long>()

    /**
     * 存放任务ID和任务超时定时器的映射表
     */
    private val TASK_ID_TO_OUTTIME = ConcurrentHashMap<Long, OutTimer>()

    /**
     * 发送任务
     */
    @Synchronized
    fun sendTask(task: ITaskWrapper): Boolean {
        // 网络不可用时回调通知
        if (!NetworkUtil.isNetworkAvailable()) {
            // Without network no id, wrapper or timer is created, so nothing is left to clean up.
            task.onNetNot()
            return false
        }

        // 分配任务ID
        val taskId = getTaskId()

        // 存储任务映射
        TASK_ID_TO_WRAPPER[taskId] = task
        // The timer starts before sending, so it also runs while the task is queued and can time
        // it out before it is ever sent.
        TASK_ID_TO_OUTTIME[taskId] = getOutTimer(taskId, task.outTime)

        Mloger.d("开始任务...." + taskId +"   "+task.cmdOp +"  "+task.requestMethod)
        // The direct path returns sendMsg's result, while the queued path always returns true.
        return if (IMWebSocket.getInstance().authStatus === WSConnect.SUSS) {
            // 执行当前任务任务
            IMWebSocket.getInstance().sendMsg(task.cmdOp.toLong(), task.getParamJson(), taskId)
        } else {
            Mloger.d("任务等等中...." + taskId)
            synchronized(TASK_ID_TO_WAIT) { TASK_ID_TO_WAIT.add(taskId) }
            true
        }
    }

    /**
     * 继续任务
     */
    fun sendTaskWithWait() {
        nextWaitTask()
    }

    private fun nextWaitTask(){
        synchronized(TASK_ID_TO_WAIT){
            try {
                // Takes the oldest id and recurses once per queued id, so the call depth equals
                // the queue length; the monitor is reentrant, so the nested locks succeed.
                val waitingTaskId = TASK_ID_TO_WAIT.firstOrNull()
                Mloger.d("任务继续中---$waitingTaskId")
                if (waitingTaskId != null) {
                    TASK_ID_TO_WAIT.removeAt(0)
                    // The wrapper is gone if the task already timed out or was cancelled, and then
                    // the id is dropped without sending.
                    val task = TASK_ID_TO_WRAPPER[waitingTaskId]
                    task?.let {
                        IMWebSocket.getInstance().sendMsg(
                            task.cmdOp.toLong(), task.getParamJson(), waitingTaskId
                        )
                    }
                    nextWaitTask()
                }else{
                    Mloger.d("结束等待任务---")
                }
            }catch (e: Exception) {
                // The catch sits inside each call, so an exception ends the drain: the failing id
                // was already removed and the later ids stay queued.
                Mloger.d("异常: ${Log.getStackTraceString(e)}")
            }
        }

    }

    /**
     * 得到任务请求的响应
     */
    fun receiveTaskRes(taskId: Long, res: BeanResponse2?) {
        // 取下该任务ID对应的定时器并取消定时器
        val outTimer = TASK_ID_TO_OUTTIME[taskId]
        // Cancelling first keeps onOutTime from firing for a task that already has its answer.
        if (outTimer != null) {
            outTimer.cancel()
            TASK_ID_TO_OUTTIME.remove(taskId)
        }

        // 取下该任务ID对应的任务封装对象
        val taskWrapper = TASK_ID_TO_WRAPPER[taskId]
        if (taskWrapper != null) {
            // 回调响应通知
            taskWrapper.onResp2(res)
            TASK_ID_TO_WRAPPER.remove(taskId)
        }
    }


    /**
     * 移除超时任务
     */
    private fun onOutTime(taskId: Long) {
        TASK_ID_TO_OUTTIME.remove(taskId)

        // 取下该任务ID对应的任务封装对象
        val taskWrapper = TASK_ID_TO_WRAPPER[taskId]
        if (taskWrapper != null) {
            // 回调超时通知
            taskWrapper.onNetTimeOut()
            TASK_ID_TO_WRAPPER.remove(taskId)
        }
    }

    /**
     * 获取任务的ID
     */
    @Synchronized
    fun getTaskId(): Long {
        // Ids run from 1 to 100000: after 100000 is handed out, the counter resets and the next
        // call returns 1.
        if (taskId > 99999) {
            taskId = 0
        }
        return ++taskId
    }

    /**
     * 设置任务定时器
     */
    private fun getOutTimer(taskId: Long, outTime: Long): OutTimer {
        val outTimer = OutTimer()
        outTimer.tag = taskId
        // The callback ignores its arguments and uses the captured taskId.
        outTimer.timer(outTime) { o, tag -> onOutTime(taskId) }
        return outTimer
    }

    /**
     * 销毁任务
     */
    fun cancelTaskAll() {
        // 通知所有任务网络不可用
        for ((_, value) in TASK_ID_TO_WRAPPER) {
            value.onNetNot()
        }
        // The wait list is not cleared, so queued ids later find no wrapper and are skipped.
        TASK_ID_TO_WRAPPER.clear()

        // 取消并清空超时定时器
        for ((_, value) in TASK_ID_TO_OUTTIME) {
            value.cancel()
        }
        TASK_ID_TO_OUTTIME.clear()
    }
}
