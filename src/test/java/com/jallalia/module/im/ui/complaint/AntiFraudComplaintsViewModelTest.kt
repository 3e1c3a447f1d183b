/*
 * Signs in a reporter and a reported user against the stub server, then drives
 * AntiFraudComplaintsViewModel on a worker thread: it reads the report types, parses the first
 * type's t as its id, submits a report and checks that the server's last feedback entry holds both
 * the text and the reported user's id.
 */
package com.jallalia.module.im.ui.complaint

import com.jallalia.testing.TestApp
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.StubClient

/** The anti-fraud report reads its types (SaaS app/anti_fraud/type) and files a report (app/anti_fraud/complaints). */
@RunWith(RobolectricTestRunner::class)
class AntiFraudComplaintsViewModelTest {

    private val server = TestApp.server()

    /**
     * Runs the suspend block with runBlocking on a new thread and polls until its Result is set,
     * so getOrThrow rethrows a failure here instead of leaving it on the worker.
     */
    private fun <T> onWorker(block: suspend () -> T): T {
        var result: Result<T>? = null
        Thread { result = runCatching { runBlocking { block() } } }.start()
        TestApp.await(20) { result != null }
        return result!!.getOrThrow()
    }

    @Test
    fun reportIsFiledWithItsType() {
        val scammer = StubClient(server, "13800000301").signIn("Scammer")
        scammer.close()
        TestApp.signIn(server, "13800000300", "Victim")
        val vm = AntiFraudComplaintsViewModel()
        val type = onWorker { vm.getAntiFraudTypes() }.first()
        assertTrue(type.toString(), type.content.isNotEmpty())
        val typeId = Integer.parseInt(type.t) // as the screen's commit does
        assertTrue(onWorker { vm.submit(typeId, scammer.userId.toString(), "asked me for money", "13800000300", emptyList()) })
        val filed = synchronized(server.state) { server.state.feedback.last().toString() }
        assertTrue(filed, filed.contains("asked me for money") && filed.contains(scammer.userId.toString()))
    }
}
