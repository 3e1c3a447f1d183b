package com.jallalia.module.im.ui.group

import android.widget.TextView
import com.jallalia.lib.im.http.GroupSocketApi
import com.jallalia.module.im.R
import com.jallalia.testing.TestApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stubserver.StubClient

/** J10: a group made by /group/create holds its owner and the invited friend; the owner's /group/dismiss ends it. */
@RunWith(RobolectricTestRunner::class)
class GroupDismissTest {

    private val server = TestApp.server()

    @Test
    fun ownerCreatesAndDismissesGroupThenNoticeCloses() {
        val bob = StubClient(server, "13800000011").signIn("Bob")
        val me = TestApp.signIn(server, "13800000010", "Owner")
        TestApp.connectLs()
        val created = TestApp.reply(GroupSocketApi.createGroup(listOf(bob.userId), "Team"))
        assertTrue(created.msg, created.ok)
        val groupId = created.data!!.groupId
        assertEquals(setOf(me.userId, bob.userId), created.data!!.joinIds!!.toSet())
        assertTrue(TestApp.reply(GroupSocketApi.getGroupDismiss(groupId)).ok)
        assertEquals(1, server.state.groups[groupId]!!.status)

        val notice = Robolectric.buildActivity(GroupDismissActivity::class.java).setup().get()
        notice.requireViewById<TextView>(R.id.tv_know).performClick()
        assertTrue(notice.isFinishing)
        bob.close()
    }
}
