package com.jallalia.lib.im.http

import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.testing.TestApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.StubClient

/** J15: a message kept with /collect/add comes back in the favourites list (/collect/query) and goes with /collect/rem. */
@RunWith(RobolectricTestRunner::class)
class CollectSocketApiTest {

    private val server = TestApp.server()

    @Test
    fun collectedMessageIsListedThenRemoved() {
        val bob = StubClient(server, "13800000151").signIn("Bob")
        bob.close()
        TestApp.signIn(server, "13800000150", "Keeper")
        TestApp.connectLs()
        val added = TestApp.reply(CollectSocketApi.collectAdd(bob.userId, "{\"content\":\"keep me\"}", IMElemType.TextNew, 0L))
        assertTrue(added.msg, added.ok)
        val list = TestApp.reply(CollectSocketApi.collectQuery(0, 10)).data!!
        assertEquals(listOf(added.data!!.id), list.map { it.id })
        assertEquals(bob.userId, list[0].senderId)
        assertTrue(list[0].content.contains("keep me"))
        assertTrue(TestApp.reply(CollectSocketApi.collectRem(list[0].id.toString())).ok)
        assertTrue(TestApp.reply(CollectSocketApi.collectQueryAll()).data.isNullOrEmpty())
    }
}
