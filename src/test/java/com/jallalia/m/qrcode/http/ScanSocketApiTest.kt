package com.jallalia.m.qrcode.http

import com.jallalia.lib.extend.subscribeRes
import com.jallalia.lib.im.http.IMApi
import com.jallalia.testing.TestApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** My QR card (/relation/nQr) leads a scan (subscription/hqr) back to me; after a reset (/relation/reQr) the old card no longer works. */
@RunWith(RobolectricTestRunner::class)
class ScanSocketApiTest {

    private val server = TestApp.server()

    /** What scanning the card's link answers: the user found, or the error code. */
    private fun scan(url: String): Pair<Long?, Int> {
        var r: Pair<Long?, Int>? = null
        subscribeRes(IMApi.getInstance().qrScan(url), { code, _, _ -> r = null to code }, { r = it.friendId to 200 })
        TestApp.await { r != null }
        return r!!
    }

    @Test
    fun resetCardNoLongerWorks() {
        val me = TestApp.signIn(server, "13800000330", "Me")
        TestApp.connectLs()
        val first = TestApp.reply(ScanSocketApi.relationNQr()).data!!.qr
        assertEquals(me.userId to 200, scan(first))

        assertEquals(true, TestApp.reply(ScanSocketApi.relationReQr()).ok)
        val second = TestApp.reply(ScanSocketApi.relationNQr()).data!!.qr
        assertNotEquals(first, second)
        assertEquals(400, scan(first).second)
        assertEquals(me.userId to 200, scan(second))
    }
}
