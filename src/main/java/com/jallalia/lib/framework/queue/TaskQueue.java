/*
 * Keeps one blocking queue of ITask objects shared by a fixed number of TaskExecutor workers, each
 * built around that same queue when start runs. Callers add, put or take tasks, and each of these
 * returns the queue size afterwards.
 */
package com.jallalia.lib.framework.queue;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 任务队列
 */
public class TaskQueue {


    /**
     * 阻塞队列
     */
    private BlockingQueue<ITask> mTaskQueue = new LinkedBlockingQueue<>();
    /**
     * 线程数组
     */
    private TaskExecutor[] mTaskExecutors;


    /**
     * 构造函数
     *
     * @param threadCount 线程数
     */
    public TaskQueue(int threadCount) {
        // Slots stay null until start fills them; a threadCount of zero gives no workers, a
        // negative one throws NegativeArraySizeException.
        mTaskExecutors = new TaskExecutor[threadCount];
    }




    /**
     * 开始
     */
    public void start() {
        synchronized (this) {
            // Earlier workers are told to quit before their slots are overwritten, so start can be
            // called again.
            stop();
            for (int i = 0; i < mTaskExecutors.length; i++) {
                mTaskExecutors[i] = new TaskExecutor(mTaskQueue);
                if (!mTaskExecutors[i].isAlive()) {
                    mTaskExecutors[i].start();
                }
            }
        }
    }


    /**
     * 停止
     */
    public void stop() {

        if (mTaskExecutors != null) {
            for (TaskExecutor task : mTaskExecutors) {
                // Slots are null before the first start.
                if (task != null) {
                    task.quit();
                }
            }
        }

    }


    /**
     * 添加
     *
     * @param task 任务
     * @param <T>  任务
     */
    public <T extends ITask> int add(T task) {

        // Tasks equal to one already queued are skipped, so their add hook does not run twice.
        if (!mTaskQueue.contains(task)) {

            task.add();

            mTaskQueue.add(task);
        }

        return mTaskQueue.size();

    }


    /**
     * 阻塞添加
     *
     * @param task 任务
     * @param <T>  任务
     */
    public <T extends ITask> int put(T task) {

        if (!mTaskQueue.contains(task)) {

            try {
                // LinkedBlockingQueue is unbounded by default, so this waits only if capacity is
                // reached.
                mTaskQueue.put(task);
            } catch (InterruptedException e) {
                // On interrupt the task is not queued, but the size is still returned.
                e.printStackTrace();
            }
        }

        return mTaskQueue.size();

    }


    /**
     * 阻塞删除
     */
    public int take() {

        try {
            // Removes and discards the head, waiting while the queue is empty.
            mTaskQueue.take();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return mTaskQueue.size();

    }

    /**
     * getSize
     *
     * @return int
     */
    public int getSize() {

        return mTaskQueue.size();

    }

}
