package com.jallalia.module.im.utils.rtc

import com.google.gson.JsonParser
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.lib.api.rtc.BeanRtcMsg
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.im.websocket.send.ChatMsgSendProxy
import com.jallalia.module.agora.http.AgoraSocketApi
import com.jallalia.rtc.core.BeanRoomInfo
import com.jallalia.rtc.core.status.RTCType
import com.jallalia.testing.TestApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.StubClient
import stubserver.StubGroup
import stubserver.StubMember
import stubserver.StubCodec.obj

/**
 * J16: a 1:1 voice call. The caller gets a room (/index/voice_video_token) and its invitation (Call 1019, IM op 4) reaches
 * the friend; the friend's own room request joins that room, and the friend's decline reaches the caller. A group voice
 * call and a video call later in the same session reach their callees too.
 */
@RunWith(RobolectricTestRunner::class)
class RtcCallManagerTest {

    private val server = TestApp.server()

    @Test
    fun invitationReachesTheFriendAndTheDeclineComesBack() {
        val bob = StubClient(server, "13916160002").signIn("Bob")
        val me = TestApp.signIn(server, "13916160001", "Caller")
        server.state.makeFriends(me.userId, bob.userId)
        TestApp.connectLs()
        TestApp.signInIm(me)

        val room = TestApp.reply(AgoraSocketApi.getAgoraToken(bob.userId, 1))
        assertTrue(room.msg, room.ok)
        val channel = room.data!!.channelName
        val calls = RtcCallManager()
        calls.update(bob.userId, channel, channel, room.data!!.token)
        calls.sendRtcInvite(bob.userId, BeanRoomInfo(channel, room.data!!.token), RTCType.VOICE.type)

        val invite = bob.awaitMessage(20)
        assertNotNull("no invitation reached the friend", invite)
        val data = invite!!.getAsJsonObject("data")
        assertEquals(1019, data.get("contentType").asInt)
        val rtc = JsonParser.parseString(data.get("msg").asString).asJsonObject
        assertEquals(channel, rtc.get("room").asString)
        assertEquals(0, rtc.get("type").asInt)

        // the friend answers: its room request names the caller and gets the caller's room
        val joined = bob.rpc("/index/voice_video_token", obj("target_id" to me.userId, "type" to 1))
        assertEquals(joined.toString(), channel, joined.getAsJsonObject("data").get("channel_name").asString)

        // ... or declines (RTC_REFUSE 103, as RtcCallManager.refuseRtc sends it)
        val decline = BeanRtcMsg(room = channel, status = 103, rtcId = channel, selfId = bob.userId)
        val status = bob.send(me.userId, "", contentType = 1019, content = com.google.gson.Gson().toJson(decline))
        assertEquals(status.toString(), 200, status.get("code").asInt)
        val conversations = IMManagerExt.getInstance().conversationManager
        TestApp.await(20) { conversations.getConversationByChatId(bob.userId, IMConversationType.Single)?.lastMsg != null }
        val last = IMManagerExt.getInstance().messageManager.getLastMessageExcludingSelf(bob.userId, IMConversationType.Single)!!
        assertEquals(IMElemType.Call, last.contentType)
        val declined = JsonParser.parseString(last.msg).asJsonObject
        assertEquals(103, declined.get("type").asInt)
        assertEquals(channel, declined.get("room").asString)

        // a stranger gets no room towards the caller
        val carol = StubClient(server, "13916160003").signIn("Carol")
        assertFalse(carol.rpc("/index/voice_video_token", obj("target_id" to me.userId, "type" to 1)).get("code").asInt == 200)

        // later calls of the same session reach their callees too, once the send queue is free again: a group voice
        // call, then a video call
        val queue = ChatMsgSendProxy.getInstance().job
        val group = synchronized(server.state) {
            StubGroup(server.state.nextId(), "Call group", me.userId).also { g ->
                listOf(me.userId, bob.userId).forEach { g.members[it] = StubMember(it) }
                server.state.groups[g.id] = g
            }
        }
        TestApp.await { queue.isEmpty() }
        calls.updateMembers(listOf(bob.userId, me.userId))
        calls.sendRtcInvite(group.id, BeanRoomInfo("group-$channel", ""), RTCType.VOICE_GROUP.type)
        assertTrue(TestApp.pushed(bob, IMElemType.GroupCall.type).get("msg").asString.contains("group-$channel"))
        TestApp.await { queue.isEmpty() }
        calls.reset()
        calls.sendRtcInvite(bob.userId, BeanRoomInfo("video-$channel", ""), RTCType.VIDEO.type)
        assertTrue(TestApp.pushed(bob, IMElemType.CallVideo.type).get("msg").asString.contains("video-$channel"))
        bob.close()
        carol.close()
    }
}
