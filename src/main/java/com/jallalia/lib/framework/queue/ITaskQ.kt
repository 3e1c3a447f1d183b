package com.jallalia.lib.framework.queue

/**
 *
 * <p>
 * 任务队列
 */
interface ITaskQ
{
    /**
     * 执行任务结束后触发
     */
    fun add()

    /**
     * 具体任务载体
     *
     * @param end
     */
    fun runTask(end: () -> Unit)
}
