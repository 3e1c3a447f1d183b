package com.jallalia.module.setting.presenter

import com.jallalia.testing.TestApp
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J26: the appeal screen's submit (appeal/appeal) reaches the server with the reason and the user's words. */
@RunWith(RobolectricTestRunner::class)
class AppealPresenterTest {

    private val server = TestApp.server()

    @Test
    fun appealIsSubmitted() {
        val me = TestApp.signIn(server, "13800000260", "Appellant")
        var result: String? = null
        val presenter = AppealPresenter()
        presenter.attachView(object : AppealContract.View {
            override fun renderFail(msg: String) { result = "fail $msg" }
            override fun renderComSuss() { result = "ok" }
            override fun renderUploadSuss() {}
        })
        presenter.onCreated()
        presenter.subComplaint(me.userId, 1, "I was cheated, please unban", emptyList(), false)
        TestApp.await { result != null }
        assertEquals("ok", result)
        val sent = synchronized(server.state) { server.state.feedback.last() }
        assertEquals("I was cheated, please unban", sent.get("content").asString)
        assertEquals(me.userId.toString(), sent.get("userId").asString)
        assertEquals("1", sent.get("t").asString) // reason 1: cheated
        assertEquals("0", sent.get("re").asString)
    }
}
