package com.jallalia.module.im.utils.rtc

import android.Manifest
import android.content.Intent
import android.view.View
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.lib.api.rtc.BeanRtcMsg
import com.jallalia.lib.app.AppManager
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.im.websocket.send.ChatMsgSendProxy
import com.jallalia.module.agora.http.AgoraSocketApi
import com.jallalia.module.im.IMLifecycle
import com.jallalia.module.rtcui.R
import com.jallalia.module.rtcui.RtcStarer
import com.jallalia.module.rtcui.constants.RtcMsgCons
import com.jallalia.module.rtcui.service.RtcService
import com.jallalia.module.rtcui.ui.RtcSingleVoiceActivity
import com.jallalia.rtc.core.BeanRoomInfo
import com.jallalia.rtc.core.status.RTCType
import com.jallalia.rtc.core.status.RtcStatus
import com.jallalia.testing.TestApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.android.controller.ServiceController
import stubserver.StubClient
import stubserver.StubGroup
import stubserver.StubMember
import stubserver.StubCodec.obj

/**
 * A 1:1 voice call. The caller gets a room (/index/voice_video_token) and its invitation (Call 1019, IM op 4) reaches
 * the friend; the friend's own room request joins that room, and the friend's decline reaches the caller. A group voice
 * call and a video call later in the same session reach their callees too.
 */
@RunWith(RobolectricTestRunner::class)
class RtcCallManagerTest {

    private val server = TestApp.server()
    private var callService: ServiceController<RtcService>? = null

    @Test
    fun invitationReachesTheFriendAndTheDeclineComesBack() {
        val bob = StubClient(server, "13916160002").signIn("Bob")
        val me = TestApp.signInWithBothSockets(server, "13916160001", "Caller", bob)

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

    /**
     * The app's user calls Bob (what the chat's voice call does once the first commit's trtcEnable gate lets it:
     * VoicecallPresenter.sendVoiceCall); Bob's accept and joined-room signals connect the call, and his hang-up ends it
     * with one call record in the chat.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    fun aCallTheFriendAcceptsConnectsAndHisHangUpEndsIt() {
        val (me, bob) = chatWithBob("13916160021", "13916160022")
        val room = TestApp.reply(AgoraSocketApi.getAgoraToken(bob.userId, 1)).data!!
        RtcStarer.startRtc(AppManager.getInstance().topActivity()!!, bob.userId, room.channelName, token = room.token)
        val screen = callScreen()
        assertEquals(RtcMsgCons.RTC_CALLER_INVITE, rtcOf(TestApp.pushed(bob, IMElemType.Call.type)).status)

        bob.rtcSignal(me.userId, RtcMsgCons.RTC_CALLEE_ACCEPT, room.channelName)
        bob.rtcSignal(me.userId, RtcMsgCons.RTC_JOINED_ROOM, room.channelName)
        TestApp.await { RtcStarer.curStatus == RtcStatus.RTC_CONNECTED && screen.findViewById<View>(R.id.tvTime).isShown }
        assertTrue(screen.findViewById<View>(R.id.tvMute).isShown && screen.findViewById<View>(R.id.tvSpeakerphone).isShown)
        assertEquals(RtcMsgCons.RTC_JOINED_ROOM, rtcOf(TestApp.pushed(bob, IMElemType.Call.type)).status)

        bob.rtcSignal(me.userId, RtcMsgCons.RTC_END_AFTER_CONNECTED, room.channelName, time = 3)
        awaitEnd(screen)
        val records = IMManagerExt.getInstance().messageManager.getMessageAll()
            .filter { it.chatId == bob.userId && it.contentType == IMElemType.Call }
        assertEquals(listOf(RtcMsgCons.RTC_END_AFTER_CONNECTED), records.map { rtcOf(it.msg).status })
    }

    /** Bob's invite, while the app is open, opens the incoming call screen; his cancel closes it. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    fun anInviteOpensTheIncomingCallScreen() {
        val (me, bob) = chatWithBob("13916160031", "13916160032")
        val room = bob.rpc("/index/voice_video_token", obj("target_id" to me.userId, "type" to 1)).getAsJsonObject("data")
        bob.rtcSignal(me.userId, RtcMsgCons.RTC_CALLER_INVITE, room.get("channel_name").asString, room.get("token").asString)
        val screen = callScreen()
        TestApp.await { screen.findViewById<View>(R.id.tvAccept).isShown && screen.findViewById<View>(R.id.tvHandUp).isShown }

        bob.rtcSignal(me.userId, RtcMsgCons.RTC_CANCEL, room.get("channel_name").asString)
        awaitEnd(screen)
    }

    /**
     * The user's call that Bob declines (his app's decline goes as a signal) reads "Declined by the other side", the
     * record that the app sends Bob; Bob's call that the user declines reads "Declined", Bob's record of the decline
     * that the app sent him. Each once.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    fun aDeclinedCallReadsFromEachSideOnce() {
        val (me, bob) = chatWithBob("13916160041", "13916160042")
        val mine = TestApp.reply(AgoraSocketApi.getAgoraToken(bob.userId, 1)).data!!
        RtcStarer.startRtc(AppManager.getInstance().topActivity()!!, bob.userId, mine.channelName, token = mine.token)
        val calling = callScreen()
        bob.rtcSignal(me.userId, RtcMsgCons.RTC_REFUSE, mine.channelName)
        awaitEnd(calling)
        TestApp.await { rtcOf(TestApp.pushed(bob, IMElemType.Call.type)).status == RtcMsgCons.RTC_REFUSE }

        val room = bob.rpc("/index/voice_video_token", obj("target_id" to me.userId, "type" to 1)).getAsJsonObject("data").get("channel_name").asString
        bob.rtcSignal(me.userId, RtcMsgCons.RTC_CALLER_INVITE, room)
        val ringing = callScreen()
        TestApp.await { ringing.findViewById<View>(R.id.tvHandUp).isShown }
        TestApp.touch(ringing.findViewById(R.id.tvHandUp))
        awaitEnd(ringing)
        TestApp.await { rtcOf(TestApp.pushed(bob, IMElemType.Call.type)).status == RtcMsgCons.RTC_REFUSE }
        bob.rtcSignal(me.userId, RtcMsgCons.RTC_REFUSE, room)
        TestApp.await { ChatMsgSendProxy.getInstance().job.isEmpty() }
        TestApp.await {
            IMManagerExt.getInstance().messageManager.getMessageAll().filter { it.chatId == bob.userId && it.contentType == IMElemType.Call }
                .map { RtcMsgCons.getRtcMsgByStatus(rtcOf(it.msg).status, it.isSelf) } == listOf("Declined by the other side", "Declined")
        }
    }

    /**
     * While the user calls Bob, Carol's call gets the app's busy signal, and her record of it reads "Missed call (busy)";
     * Bob's busy line then leaves the user's record "Busy, please call later", which Bob gets. Each once.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    fun aBusyLineReadsFromEachSideOnce() {
        val (me, bob) = chatWithBob("13916160051", "13916160052")
        val carol = StubClient(server, "13916160053").signIn("Carol").also { server.state.makeFriends(me.userId, it.userId) }
        val mine = TestApp.reply(AgoraSocketApi.getAgoraToken(bob.userId, 1)).data!!
        RtcStarer.startRtc(AppManager.getInstance().topActivity()!!, bob.userId, mine.channelName, token = mine.token)
        val calling = callScreen()
        assertEquals(RtcMsgCons.RTC_CALLER_INVITE, rtcOf(TestApp.pushed(bob, IMElemType.Call.type)).status)

        val carols = carol.rpc("/index/voice_video_token", obj("target_id" to me.userId, "type" to 1)).getAsJsonObject("data").get("channel_name").asString
        carol.rtcSignal(me.userId, RtcMsgCons.RTC_CALLER_INVITE, carols)
        assertEquals(RtcMsgCons.RTC_CALLEE_BUSY, rtcOf(TestApp.pushed(carol, IMElemType.Call.type)).status)
        carol.rtcSignal(me.userId, RtcMsgCons.RTC_CALLEE_BUSY, carols)

        bob.rtcSignal(me.userId, RtcMsgCons.RTC_CALLEE_BUSY, mine.channelName)
        awaitEnd(calling)
        assertEquals(RtcMsgCons.RTC_CALLEE_BUSY, rtcOf(TestApp.pushed(bob, IMElemType.Call.type)).status)
        TestApp.await {
            IMManagerExt.getInstance().messageManager.getMessageAll().filter { it.contentType == IMElemType.Call }
                .groupBy({ it.chatId }, { RtcMsgCons.getRtcMsgByStatus(rtcOf(it.msg).status, it.isSelf) }) ==
                mapOf(carol.userId to listOf("Missed call (busy)"), bob.userId to listOf("Busy, please call later"))
        }
    }

    /** Bob's call that the user answers with a touch on Accept: the app's accept reaches Bob. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    fun theAcceptOfAnAnsweredCallReachesTheCaller() {
        val (me, bob) = chatWithBob("13916160061", "13916160062")
        val room = bob.rpc("/index/voice_video_token", obj("target_id" to me.userId, "type" to 1)).getAsJsonObject("data").get("channel_name").asString
        bob.rtcSignal(me.userId, RtcMsgCons.RTC_CALLER_INVITE, room)
        val ringing = callScreen()
        TestApp.await { ringing.findViewById<View>(R.id.tvAccept).isShown }
        TestApp.touch(ringing.findViewById(R.id.tvAccept))
        TestApp.await { rtcOf(TestApp.pushed(bob, IMElemType.Call.type)).status == RtcMsgCons.RTC_CALLEE_ACCEPT }
        bob.rtcSignal(me.userId, RtcMsgCons.RTC_END_AFTER_CONNECTED, room)
        awaitEnd(ringing)
    }

    /** Bob and the app's user are friends and signed in, calls are set up (IMLifecycle), and the chat with Bob is open. */
    private fun chatWithBob(myPhone: String, bobsPhone: String): Pair<StubClient, StubClient> {
        val bob = StubClient(server, bobsPhone).signIn("Bob")
        val me = TestApp.signInWithBothSockets(server, myPhone, "Me", bob)
        val app = RuntimeEnvironment.getApplication()
        IMLifecycle().onAgreePolicy(app)
        TestApp.await { RtcStarer.rtcMsgListener != null }
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        TestApp.openChat(bob.userId, IMConversationType.Single)
        return me to bob
    }

    /** The call's service and screen, which RtcStarer.goRtcVoiceChat starts, made as Android makes them. */
    private fun callScreen(): RtcSingleVoiceActivity {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        var service: Intent? = null
        TestApp.await { service = app.nextStartedService?.takeIf { it.component?.className == RtcService::class.java.name }; service != null }
        callService = Robolectric.buildService(RtcService::class.java, service).create()
        var screen: Intent? = null
        TestApp.await { screen = app.nextStartedActivity?.takeIf { it.component?.className == RtcSingleVoiceActivity::class.java.name }; screen != null }
        return Robolectric.buildActivity(RtcSingleVoiceActivity::class.java, screen).setup().visible().get()
    }

    /** The call ends: its screen closes and its service stops itself, which Android then destroys. */
    private fun awaitEnd(screen: RtcSingleVoiceActivity) {
        TestApp.await { screen.isFinishing && !RtcStarer.isNowInRtc() && shadowOf(callService!!.get()).isStoppedBySelf }
        callService!!.destroy()
    }

    /** A call signal of this client's, as RtcCallManager sends it (Call 1019, BeanRtcMsg). */
    private fun StubClient.rtcSignal(to: Long, status: Int, room: String, token: String = "", time: Long = 0) =
        send(to, "", contentType = IMElemType.Call.type, content = Gson().toJson(BeanRtcMsg(room, token, status, time, room, selfId = userId)))

    private fun rtcOf(data: com.google.gson.JsonObject) = rtcOf(data.get("msg").asString)

    private fun rtcOf(msg: String): BeanRtcMsg = Gson().fromJson(msg, BeanRtcMsg::class.java)
}
