/*
 * Runs queued tasks one at a time: addFunc appends an entry and starts it if nothing is running,
 * and each task must end with finishFunc, which clears the running slot and starts the next entry.
 * Without that call the queue stalls.
 */
package com.jallalia.encryptalbum.task

import java.util.LinkedList

/**
 * 一个简易顺序执行fun的工具
 */
object OrderFuncUtils {

    private val queueFun = LinkedList<Function>()

    /**
     * Non-null while a task is running; doFunc starts a new task only when this is null.
     */
    private var currentFun: (() -> Unit)? = null

    fun addFunc(dbId: Long, albumId: Long, function: () -> Unit, cancelFun: () -> Unit) {
        doFunc(Function(dbId = dbId, albumId = albumId, function = function, cancelFun = cancelFun))
    }

    /**
     * 当前任务完成
     */
    fun finishFunc() {
        doFunc(null)
    }

    private fun doFunc(func: Function?) {
        func?.let { queueFun.offer(it) } ?: kotlin.run {
            currentFun = null
        }

        if (currentFun == null) {
            synchronized(queueFun) {
                if (queueFun.size == 0) {
                    return
                }
                val currentFun = queueFun.poll()
                this.currentFun = currentFun.function
                // Runs while holding the queue lock; a task that calls finishFunc synchronously
                // re-enters doFunc on the same thread and starts the next entry before this
                // returns.
                this.currentFun?.invoke()
            }
        }
    }

    /**
     * 半途中取消任务
     */
    fun removeFunByAlbumId(albumId: Long) {
        synchronized(queueFun) {
            queueFun.filter { it.albumId == albumId }.let { tales ->
                tales.forEach {
                    it.cancelFun.invoke()
                }
            }
            // Only queued entries are cancelled; the running task has already been polled off the
            // queue.
            queueFun.removeAll {
                it.albumId == albumId
            }
        }
    }

    fun removeFunByFileDbId(fileDbId: Long) {
        synchronized(queueFun) {
            queueFun.filter { it.dbId == fileDbId }.let { tales ->
                tales.forEach {
                    it.cancelFun.invoke()
                }
            }
            queueFun.removeAll {
                it.dbId == fileDbId
            }
        }
    }

    /**
     * 清空所有排队中的任务
     */
    fun clearUpAll() {
        // Unlike the remove methods, this drops queued entries without running their cancelFun.
        synchronized(queueFun) {
            queueFun.clear()
        }
    }

    data class Function(
        var dbId: Long,
        var albumId: Long,
        var function: () -> Unit = {},
        var cancelFun: () -> Unit = {}
    )
}
