package com.jallalia.lib.cons

import android.app.Activity
import com.jallalia.testing.TestApp
import cons.BHttpCons
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * J02: the company server id picks the servers (signed, encrypted entrance calls): a wrong id is refused with 602,
 * the code the id page counts towards its lockout; the right one's endpoint/cfg reply fills the app's addresses.
 */
@RunWith(RobolectricTestRunner::class)
class ServerIdCheckTest {

    private val server = TestApp.server()

    private fun check(id: String): Pair<Boolean, Int> {
        var r: Pair<Boolean, Int>? = null
        HttpCons.checkServerId(id) { ok, code, _ -> if (r == null) r = ok to code }
        TestApp.await(30) { r != null }
        return r!!
    }

    @Test
    fun wrongIdIsRefusedRightIdFillsAddresses() {
        TestApp.online()
        Robolectric.buildActivity(Activity::class.java).setup() // the id page's screen
        BHttpCons.HTTP_GET_WEBSOCKET_ADDR = ""
        BHttpCons.HTTP_GET_LONG_SERVICE_ADDR = ""
        assertEquals(false to 602, check(server.state.serverId + "9"))
        assertEquals("", BHttpCons.HTTP_GET_WEBSOCKET_ADDR)
        assertEquals(true to 0, check(server.state.serverId))
        assertEquals(server.imSocketUrl, BHttpCons.HTTP_GET_WEBSOCKET_ADDR)
        assertEquals(server.wsUrl, BHttpCons.HTTP_GET_LONG_SERVICE_ADDR)
        assertEquals(server.url + "/", BHttpCons.HTTP_GET_SHORT_ADDR)
        assertEquals(server.state.serverId, SassCons.getServerId())
    }
}
