package com.jallalia.lib.scoket.task;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * A one-shot timeout of a socket task: after the given time the callback gets this timer and its
 * tag (the task's id), on the timers' own thread, unless cancel() came first.
 */
public class OutTimer {
    private static final ScheduledExecutorService EXECUTOR = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "socket-out-timer");
        thread.setDaemon(true);
        return thread;
    });

    private Object tag;
    private ScheduledFuture<?> future;

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    /** Starts (or restarts) the timeout of outTime ms. */
    public synchronized void timer(long outTime, OnOutTimeListener listener) {
        cancel();
        future = EXECUTOR.schedule(() -> listener.onOutTime(OutTimer.this, tag), outTime, TimeUnit.MILLISECONDS);
    }

    public synchronized void cancel() {
        if (future != null) {
            future.cancel(false);
            future = null;
        }
    }

    public interface OnOutTimeListener {
        void onOutTime(OutTimer timer, Object tag);
    }
}
