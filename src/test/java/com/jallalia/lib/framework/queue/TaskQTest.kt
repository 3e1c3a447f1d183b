package com.jallalia.lib.framework.queue

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import kotlin.concurrent.thread

/** The upload queue (FileUpLoadUtils): tasks run one at a time, each ending on the thread of its work. */
class TaskQTest {

    /** Tasks added from several threads while earlier ones end on another all run, never two at once. */
    @Test
    fun tasksAddedWhileOthersEndRunOneAtATime() {
        val queue = TaskQ()
        val worker = Executors.newSingleThreadExecutor()
        val running = AtomicInteger()
        val overlap = AtomicBoolean()
        val done = CountDownLatch(4000)
        val adders = (1..4).map {
            thread {
                repeat(1000) {
                    queue.addFunc(object : ITaskQ {
                        override fun add() {}
                        override fun runTask(end: () -> Unit) {
                            if (running.incrementAndGet() > 1) overlap.set(true)
                            worker.execute { running.decrementAndGet(); done.countDown(); end() }
                        }
                    })
                }
            }
        }
        adders.forEach { it.join() }
        assertTrue("not every task ran", done.await(20, TimeUnit.SECONDS))
        assertFalse("two tasks ran at once", overlap.get())
        worker.shutdown()
    }
}
