/*
 * Runs ITaskQ tasks one at a time, first in first out: a task starts only when none is current,
 * and its end callback clears it and starts the next.
 */
package com.jallalia.lib.framework.queue

import java.util.LinkedList

/**
 * <p>
 * 任务队列
 */
class TaskQ {

    private val queueFun = LinkedList<ITaskQ>()
    private var currentFun: ITaskQ? = null // 当前执行的方法

    /**
     * 添加方法
     */
    fun addFunc(function: ITaskQ) {
        doFunc(function)
    }

    /**
     * 某个方法执行结束后会调用次方法操作
     */
    fun finishFunc() {
        doFunc(null)
    }

    @Synchronized
    private fun doFunc(func: ITaskQ?) {

        if (func != null) {
            queueFun.offer(func)
        } else {
            currentFun = null
        }

        // If end runs synchronously inside runTask, the next task starts recursively on this
        // thread, because both locks are reentrant.
        if (null == currentFun) {
            synchronized(queueFun) {
                if (queueFun.size != 0) {
                    currentFun = queueFun.poll()
                    currentFun?.runTask {
                        finishFunc()
                    }
                }
            }
        }
    }

    fun size(): Int {
        return queueFun.size
    }

}
