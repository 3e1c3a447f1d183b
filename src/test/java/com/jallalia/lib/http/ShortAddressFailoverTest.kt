package com.jallalia.lib.http

import com.jallalia.lib.cons.HttpCons
import com.jallalia.lib.extend.subscribeBase
import com.jallalia.module.setting.http.VerifyCodeApi
import com.jallalia.testing.TestApp
import cons.BHttpCons
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.ServerSocket

/** The rule behind every short-API call: when the current address is down, the other addresses of the list are tried and the one that answers becomes current. */
@RunWith(RobolectricTestRunner::class)
class ShortAddressFailoverTest {

    private val server = TestApp.server()

    @Test
    fun deadAddressFallsOverToLiveOne() {
        TestApp.pointAt(server)
        val dead = "http://127.0.0.1:" + ServerSocket(0).use { it.localPort } + "/"
        val live = server.url + "/"
        BHttpCons.HTTP_SHORT_SERVICES = arrayOf(dead, live)
        HttpCons.updateShortAdd(dead)
        var code: Int? = null
        VerifyCodeApi.getInstance().newCode("13800000077", 1, "86", null).subscribeBase({ c, _, _ -> code = c }) { code = 200 }
        TestApp.await { code != null }
        assertEquals(200, code)
        assertNotNull(server.state.lastCode("13800000077"))
        TestApp.await { HttpCons.getHttpAddr() == live }
    }
}
