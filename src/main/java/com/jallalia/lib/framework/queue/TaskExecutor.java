package com.jallalia.lib.framework.queue;

import java.util.concurrent.BlockingQueue;

/**
 * 任务执行线程: takes tasks from the shared queue one after another and runs them, waiting while
 * the queue is empty, until quit.
 */
public class TaskExecutor extends Thread {

    private final BlockingQueue<ITask> taskQueue;

    private volatile boolean isRunning = true;

    public TaskExecutor(BlockingQueue<ITask> taskQueue) {
        this.taskQueue = taskQueue;
    }

    /**
     * Stops after the task now running; a thread waiting for a task stops at once.
     */
    public void quit() {
        isRunning = false;
        interrupt();
    }

    @Override
    public void run() {
        while (isRunning) {
            ITask task;
            try {
                task = taskQueue.take();
            } catch (InterruptedException e) {
                if (!isRunning) {
                    interrupt();
                    break;
                }
                continue;
            }
            task.run();
        }
    }
}
