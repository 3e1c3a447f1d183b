/*
 * The `mute` helper turns the asynchronous `addMute`/`dismissMute` callbacks into one return
 * value: null on success, or the error message. The test makes Carol a manager and checks that her
 * direct shut-up request is refused. The owner then mutes Bob, Bob's group send is refused, and
 * after the mute is lifted the same send is accepted.
 */
package com.jallalia.lib.im

import com.jallalia.lib.im.http.GroupSocketApi
import com.jallalia.testing.TestApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.StubClient
import stubserver.StubCodec.obj

/** The owner shuts a member up (/group/shutUpMember): their group messages are refused until it is lifted; a manager may not without the owner's leave. */
@RunWith(RobolectricTestRunner::class)
class GroupShutUpTest {

    private val server = TestApp.server()

    private fun mute(groupId: Long, ids: List<Long>, on: Boolean): String? {
        var r: String? = null
        val back = object : IMDataCallBack<String> {
            override fun onSuccess(obj: String) { r = "" }
            override fun onError(errCode: Int, errMsg: String) { r = errMsg }
        }
        if (on) IMGroupManager.getInstance().addMute(groupId, ids, back) else IMGroupManager.getInstance().dismissMute(groupId, ids, back)
        // Blocks until either callback has run.
        TestApp.await { r != null }
        return r!!.ifEmpty { null }
    }

    @Test
    fun shutUpMemberCannotSendUntilLifted() {
        val bob = StubClient(server, "13800000341").signIn("Bob")
        val carol = StubClient(server, "13800000342").signIn("Carol")
        TestApp.signIn(server, "13800000340", "Owner")
        TestApp.connectLs()
        // The signed-in owner creates the group with Bob and Carol over the LS socket.
        val groupId = TestApp.reply(GroupSocketApi.createGroup(listOf(bob.userId, carol.userId), "Team")).data!!.groupId
        assertTrue(TestApp.reply(GroupSocketApi.setGroupManager(groupId, listOf(carol.userId))).ok)
        // Carol, now a manager, sends the request herself and gets code 400.
        assertEquals(400, carol.rpc("/group/shutUpMember", obj("group_id" to groupId, "member_ids" to listOf(bob.userId), "status" to 1)).get("code").asInt)

        assertEquals(null, mute(groupId, listOf(bob.userId), true))
        // After the owner's mute, the group's shut-up list holds exactly Bob's id.
        assertEquals(listOf(bob.userId), TestApp.reply(GroupSocketApi.getShutUpMember(groupId)).data)
        // Bob's message to the group is refused with 400 while he is shut up.
        assertEquals(400, bob.send(groupId, "hello", group = true).get("code").asInt)
        assertEquals(null, mute(groupId, listOf(bob.userId), false))
        // Once the mute is lifted, the same send gets 200.
        assertEquals(200, bob.send(groupId, "hello", group = true).get("code").asInt)
        bob.close()
        carol.close()
    }
}
