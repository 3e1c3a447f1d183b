package com.jallalia.lib.framework.queue;

/**
 * 单个执行任务
 */
public interface ITask {

    /**
     * add for queue
     */
    void add();

    /**
     * run the task
     */
    void run();

}
