package com.jallalia.lib.im.websocket

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonParser
import com.jallalia.im.basic.bean.BeanOfflineRes
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.bean.MsgReplyFromGroup
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.im.basic.enums.chat.IMSystemType
import com.jallalia.lib.framework.queue.TaskQueue
import com.jallalia.lib.im.IMManager
import com.jallalia.lib.im.IMDataCallBack
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.im.http.ImOfflineApi
import com.jallalia.lib.im.offline.IMOfflineManager
import com.jallalia.lib.im.utils.MessageTextManager
import com.jallalia.lib.im.utils.ReplyFromGroupMsgCallback
import com.jallalia.lib.im.utils.SystemMsgUtils
import com.jallalia.lib.im.websocket.reconnect.ReConnectManager
import com.jallalia.lib.oldsocket.IMWebSocket
import com.jallalia.lib.oldsocket.enums.WSConnect
import com.jallalia.module.im.R
import com.jallalia.module.im.dapter.ChatAdapter
import com.jallalia.module.im.ui.chat.ConversationFragment
import com.jallalia.utlis.TimeUtils
import com.jallalia.testing.TestApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import stubserver.StubClient
import stubserver.StubCodec.obj
import java.time.Duration
import java.util.concurrent.CountDownLatch

/**
 * Messages a friend sent while the app was away come in by the offline sync when it signs in to IM and count
 * once as unread; a message pushed while signed in (op 5) updates its row in the conversation list, a Special one doesn't.
 */
@RunWith(RobolectricTestRunner::class)
class MessageSyncTest {

    private val server = TestApp.server()

    /** The conversation list's row of the named chat: its last message and unread badge (the list shows once it has rows). */
    private fun row(screen: AppCompatActivity, name: String): Pair<String, String>? {
        val list = screen.findViewById<RecyclerView>(R.id.xRecyclerView) ?: return null
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        for (i in 0 until list.childCount) {
            val r = list.getChildAt(i)
            if (r.findViewById<TextView>(R.id.tv_name)?.text?.toString() != name) continue
            val unread = r.findViewById<TextView>(R.id.tv_unread)
            return r.findViewById<TextView>(R.id.tv_msg).text.toString() to (if (unread.visibility == View.VISIBLE) unread.text.toString() else "")
        }
        return null
    }

    /** A screen that shows the conversation list (ConversationFragment), as the Chats tab does. */
    private fun chatsList(): AppCompatActivity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get().also {
        it.supportFragmentManager.beginTransaction().add(android.R.id.content, ConversationFragment()).commitNow()
    }

    @Test
    fun offlineMessagesCountOnceAndALiveOneUpdatesItsRow() {
        val bob = StubClient(server, "13800000051").signIn("Bob")
        val me = TestApp.signIn(server, "13800000050", "Reader")
        server.state.makeFriends(me.userId, bob.userId)
        bob.send(me.userId, "first")
        bob.send(me.userId, "second")
        TestApp.connectLs()
        TestApp.signInIm(me)

        val screen = chatsList()
        TestApp.await(20) { row(screen, "Bob") == ("second" to "2") }

        // a Special message (a moment's notice: IMProvider.sendMomentMsg) is handed on, not stored: no row, not unread
        bob.send(me.userId, "", contentType = 10000, content = obj("spType" to 10001, "spContent" to "").toString())
        val status = bob.send(me.userId, "third")
        assertEquals(status.toString(), 200, status.get("code").asInt)
        TestApp.await(20) { row(screen, "Bob") == ("third" to "3") }
        bob.close()
    }

    /** With Bob's chat open, Carol's texts that the IM sign-in's offline sync pulls count on her row; Bob's open chat gets none. */
    @Test
    fun withOneChatOpenTheSyncCountsAnotherChatsTexts() {
        val bob = StubClient(server, "13856000002").signIn("Bob")
        val carol = StubClient(server, "13856000003").signIn("Carol")
        val me = TestApp.signIn(server, "13856000001", "Watcher")
        server.state.makeFriends(me.userId, bob.userId)
        server.state.makeFriends(me.userId, carol.userId)
        bob.send(me.userId, "are you there")
        carol.send(me.userId, "one")
        carol.send(me.userId, "two")
        TestApp.connectLs()
        val chat = TestApp.openChat(bob.userId, IMConversationType.Single)
        try {
            val screen = chatsList()
            TestApp.signInIm(me)
            TestApp.await(20) { row(screen, "Carol") == ("two" to "2") && row(screen, "Bob") != null }
            assertEquals("are you there" to "", row(screen, "Bob"))
        } finally {
            runCatching { chat.pause().stop().destroy() }
        }
        bob.close()
        carol.close()
    }

    /**
     * A text that comes live while the IM sign-in's offline sync runs, saved after the sync has set the
     * server's count (which holds it), counts once, in one row.
     */
    @Test
    fun aTextThatComesLiveDuringTheSyncCountsOnceInOneRow() {
        val bob = StubClient(server, "13856000005").signIn("Bob")
        val me = TestApp.signIn(server, "13856000004", "Counter")
        server.state.makeFriends(me.userId, bob.userId)
        bob.send(me.userId, "one")
        TestApp.connectLs()
        val screen = chatsList()
        val saving = CountDownLatch(1)
        try {
            TestApp.signInIm(me) {
                // one save ahead keeps the texts' one save worker busy, as a backlog does: the live "two" waits behind it
                MessageTextManager.getInstance().saveMsg(IMBeanMessage(), callBack = object : IMDataCallBack<Long> { override fun onSuccess(obj: Long) = saving.await() })
                bob.send(me.userId, "two")
            }
            val queue = MessageTextManager::class.java.getDeclaredField("taskQueue").apply { isAccessible = true }.get(MessageTextManager.getInstance()) as TaskQueue
            TestApp.await(20) { queue.size >= 3 } // the live "two", then the sync's "one" and "two"
        } finally {
            saving.countDown()
        }
        TestApp.await(20) { row(screen, "Bob") == ("two" to "2") }
        assertEquals(1, IMManagerExt.getInstance().conversationManager.getConversationList().count { it.contactId == bob.userId })
        bob.close()
    }

    /**
     * The user's own read receipt for Bob's texts (a System 901 that the app sends when the chat shows them),
     * which the offline pull of an IM reconnect brings back, adds no row to Bob's open chat and stores none; the pull ends.
     */
    @Test
    fun theOwnReadReceiptThatAReconnectPullsAddsNoRow() {
        val bob = StubClient(server, "13860000002").signIn("Bob")
        val me = TestApp.signIn(server, "13860000001", "Reader")
        server.state.makeFriends(me.userId, bob.userId)
        bob.send(me.userId, "one")
        bob.send(me.userId, "two")
        TestApp.connectLs()
        val chat = TestApp.openChat(bob.userId, IMConversationType.Single)
        try {
            TestApp.signInIm(me)
            TestApp.await(20) { synchronized(server.state) { server.state.conversation(me.userId, bob.userId, false).any { it.from == me.userId && it.contentType == 1000 } } }
            // the IM socket fails as on a lost network (the app's connection is cut) and the app reconnects; Bob writes meanwhile
            TestApp.cutImSocket()
            bob.send(me.userId, "three")
            // the chat's rows (but the encryption notice at its top) by their text; a stored receipt would read null
            fun texts() = (chat.get().requireViewById<RecyclerView>(R.id.xRecyclerView).adapter as ChatAdapter).datas.mapNotNull { it.message }
                .filter { it.contentType != IMElemType.ENCRYPTION }.map { JsonParser.parseString(it.msg).asJsonObject.get("content")?.asString }
            TestApp.await(30) { "three" in texts() && !IMManager.getInstance().isGetOfflineData }
            assertEquals(listOf("one", "two", "three"), texts())
            assertEquals(0, IMManagerExt.getInstance().messageManager.getMsgByIdAndType(bob.userId, IMConversationType.Single, IMElemType.System).size)
        } finally {
            runCatching { chat.pause().stop().destroy() }
        }
        bob.close()
    }

    /**
     * Bob's group text that the user's IM socket missed (cut as on a lost network) shows in the open group
     * chat, once and in order after the text before it: cut cuts the socket and has Bob write "after the cut".
     */
    private fun groupTextAfterACut(bobPhone: String, myPhone: String, cut: (bob: StubClient, groupId: Long) -> Unit) {
        val bob = StubClient(server, bobPhone).signIn("Bob")
        TestApp.signInWithBothSockets(server, myPhone, "Member")
        val groupId = TestApp.createGroup(listOf(bob), "Team")
        val chat = TestApp.openChat(groupId, IMConversationType.Group)
        try {
            fun texts() = (chat.get().requireViewById<RecyclerView>(R.id.xRecyclerView).adapter as ChatAdapter).datas.mapNotNull { it.message }
                .filter { it.contentType == IMElemType.TextNew }.map { JsonParser.parseString(it.msg).asJsonObject.get("content")?.asString }
            bob.send(groupId, "before the cut", group = true)
            TestApp.await(20) { "before the cut" in texts() }
            cut(bob, groupId)
            TestApp.await(20) { "after the cut" in texts() }
            assertEquals(listOf("before the cut", "after the cut"), texts())
        } finally {
            runCatching { chat.pause().stop().destroy() }
        }
        bob.close()
    }

    /** The chat's 3 s poll of the group's last seconds stores the text while the socket is down. */
    @Test
    fun aGroupTextTheSocketMissedShowsInTheOpenChatOnce() = groupTextAfterACut("13863100002", "13863100001") { bob, groupId ->
        TestApp.cutImSocket()
        bob.send(groupId, "after the cut", group = true)
    }

    /**
     * The reconnect's pull, not the poll, stores the text (the app reconnects at once, just after a poll); the poll then
     * finds it stored.
     */
    @Test
    fun aGroupTextThatTheReconnectPullStoresShowsInTheOpenGroupChat() = groupTextAfterACut("13863000002", "13863000001") { bob, groupId ->
        // each answer to the chat's poll (IMOfflineManager.getKeepUpdateMessage) logs this line
        fun polls() = ShadowLog.getLogsForTag("KeepUpdateMessage").size
        val runs = polls()
        TestApp.await { polls() > runs }
        // just after a poll the IM socket fails, Bob writes, and the app connects again at once (ReConnectForeground, back
        // in the foreground), so the reconnect's pull stores the text before the next poll
        TestApp.cutImSocket()
        TestApp.await { IMWebSocket.getInstance().authStatus == WSConnect.FAIL }
        bob.send(groupId, "after the cut", group = true)
        ReConnectManager.getInstance().plumpConnect()
    }

    /**
     * A group chat opened right after a reconnect's pull that brought Bob's two missed texts (less than
     * a page: nothing left to fetch) shows the unread text stored before them too, in order.
     */
    @Test
    fun aGroupChatOpenedAfterAPullShowsTheTextsStoredBeforeIt() {
        val bob = StubClient(server, "13867200002").signIn("Bob")
        TestApp.signInWithBothSockets(server, "13867200001", "Member")
        val groupId = TestApp.createGroup(listOf(bob), "Later")
        fun lastStored() = IMManagerExt.getInstance().messageManager.getLastMessage(groupId, IMConversationType.Group)
            ?.msg?.let { JsonParser.parseString(it).asJsonObject.get("content")?.asString }
        bob.send(groupId, "live hello", group = true)
        TestApp.await(20) { lastStored() == "live hello" }
        TestApp.cutImSocket()
        TestApp.await { IMWebSocket.getInstance().authStatus == WSConnect.FAIL }
        bob.send(groupId, "missed", group = true)
        bob.send(groupId, "missed too", group = true)
        ReConnectManager.getInstance().plumpConnect()
        TestApp.await(30) { lastStored() == "missed too" && !IMManager.getInstance().isGetOfflineData }
        val chat = TestApp.openChat(groupId, IMConversationType.Group)
        try {
            fun texts() = (chat.get().requireViewById<RecyclerView>(R.id.xRecyclerView).adapter as ChatAdapter).datas.mapNotNull { it.message }
                .filter { it.contentType == IMElemType.TextNew }.map { JsonParser.parseString(it.msg).asJsonObject.get("content")?.asString }
            TestApp.await(20) { "missed too" in texts() }
            assertEquals(listOf("live hello", "missed", "missed too"), texts())
        } finally {
            runCatching { chat.pause().stop().destroy() }
        }
        bob.close()
    }

    /**
     * A chat marked read up to now (ChatPresenter.setConversationInfo: offline_message/single/remove_badge) and still
     * open when the IM sign-in's offline sync runs shows the friend's waiting message that the sync stores.
     */
    @Test
    fun aChatMarkedReadBeforeTheSyncStillGetsItsMessages() {
        val bob = StubClient(server, "13800000053").signIn("Bob")
        val me = TestApp.signIn(server, "13800000052", "Opener")
        server.state.makeFriends(me.userId, bob.userId)
        bob.send(me.userId, "waiting for you")
        TestApp.connectLs()
        assertTrue(TestApp.reply(ImOfflineApi.getInstance().markSingleMessageRead(bob.userId, 0, TimeUtils.getServerMillis())).ok)

        val chat = TestApp.openChat(bob.userId, IMConversationType.Single)
        try {
            TestApp.signInIm(me)
            TestApp.await(20) { TestApp.views(chat.get().window.decorView, R.id.tv_msg).any { (it as TextView).text.toString() == "waiting for you" } }
        } finally {
            runCatching { chat.pause().stop().destroy() }
        }
        bob.close()
    }

    /**
     * A chat with none of its messages on the device, opened before the IM sign-in (so the
     * friend's later messages stay unread and the idle gap fill leaves the open chat alone), gets the newest page by
     * the sync; dragged down by a finger, it loads the older ones from the server (ChatPresenter.getMessageFromLocal
     * → IMOfflineManager.loadMore) back to the first.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    fun scrollingUpAChatLoadsItsOlderMessagesFromTheServer() {
        val bob = StubClient(server, "13800000055").signIn("Bob")
        val me = TestApp.signIn(server, "13800000054", "Scroller")
        server.state.makeFriends(me.userId, bob.userId)
        TestApp.connectLs()
        val chat = TestApp.openChat(bob.userId, IMConversationType.Single)
        try {
            (1..80).forEach { bob.send(me.userId, "m$it") }
            TestApp.signInIm(me)
            val list = chat.get().requireViewById<RecyclerView>(R.id.xRecyclerView)
            fun shown(text: String) = TestApp.views(list, R.id.tv_msg).any { (it as TextView).text.toString() == text }
            TestApp.await(20) { shown("m80") }
            val looper = shadowOf(Looper.getMainLooper())
            fun dragDown() {
                val at = IntArray(2).also { list.getLocationInWindow(it) }
                val down = SystemClock.uptimeMillis()
                fun send(action: Int, y: Int) =
                    chat.get().window.decorView.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, at[0] + list.width / 2f, at[1] + y.toFloat(), 0))
                send(MotionEvent.ACTION_DOWN, list.height / 5)
                for (step in 1..10) { looper.idleFor(Duration.ofMillis(16)); send(MotionEvent.ACTION_MOVE, list.height / 5 + step * list.height / 20) }
                send(MotionEvent.ACTION_UP, list.height * 7 / 10)
            }
            TestApp.await(60) { shown("m1") || false.also { dragDown() } }
        } finally {
            runCatching { chat.pause().stop().destroy() }
        }
        bob.close()
    }

    /**
     * A group made with the user and Dave's join to it, both while the user is signed out, come with the
     * IM sign-in's pull: the group has its row, and its chat shows their rows once, in order with Bob's texts around them.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    fun aGroupMadeAndJoinedWhileAwayShowsItsRowsAfterSignIn() {
        val bob = StubClient(server, "13885400002").signIn("Bob")
        val dave = StubClient(server, "13885400003").signIn("Dave")
        val me = TestApp.signIn(server, "13885400001", "Member")
        val groupId = bob.rpc("/group/create", obj("user_ids" to listOf(me.userId), "group_name" to "Team")).getAsJsonObject("data").get("group_id").asLong
        bob.send(groupId, "one", group = true)
        dave.joinGroup(groupId)
        bob.send(groupId, "two", group = true)
        TestApp.connectLs()
        val screen = chatsList()
        TestApp.signInIm(me)
        TestApp.await(20) { row(screen, "Team") == ("two" to "2") && !IMManager.getInstance().isGetOfflineData }
        val chat = TestApp.openChat(groupId, IMConversationType.Group)
        try {
            val list = chat.get().requireViewById<RecyclerView>(R.id.xRecyclerView)
            fun rows() = (0 until list.childCount).flatMap { i -> listOf(R.id.tv_sys, R.id.tv_msg).flatMap { TestApp.views(list.getChildAt(i), it) } }
                .filter { it.isShown }.map { (it as TextView).text.toString() }
            val expected = listOf("Member joined the group", "Bob invited Member to join the group", "one", "Dave joined the group by scanning its QR code", "two")
            TestApp.await(20) { rows() == expected }
        } finally {
            runCatching { chat.pause().stop().destroy() }
        }
        bob.close()
        dave.close()
    }

    /** Bob's and Cat's read receipts (System 901) for the user's group text, sent while the user is signed out, leave the group's row with no unread count. */
    @Test
    fun membersReadReceiptsSentWhileAwayLeaveNoUnreadCount() {
        val bob = StubClient(server, "13866400002").signIn("Bob")
        val cat = StubClient(server, "13866400003").signIn("Cat")
        val me = TestApp.signIn(server, "13866400001", "Writer")
        val groupId = bob.rpc("/group/create", obj("user_ids" to listOf(me.userId, cat.userId), "group_name" to "Crew")).getAsJsonObject("data").get("group_id").asLong
        // the user's text, sent from another device
        me.connect()
        val text = me.send(groupId, "who is in", group = true).get("msgId").asLong
        me.close()
        listOf(bob, cat).forEach { it.send(groupId, "", group = true, contentType = IMElemType.System.type, content = SystemMsgUtils.getMsg(text.toString(), IMSystemType.ReadStatusMark)) }
        TestApp.connectLs()
        val screen = chatsList()
        TestApp.signInIm(me)
        TestApp.await(20) { row(screen, "Crew")?.first == "who is in" && !IMManager.getInstance().isGetOfflineData }
        assertEquals("who is in" to "", row(screen, "Crew"))
        bob.close()
        cat.close()
    }

    /** A continued single-chat history page (IMOfflineManager.nextGetOfflineBySingleTimerTo) that comes back empty still answers its caller. */
    @Test
    fun anEmptyContinuedSingleChatPageStillAnswers() {
        val bob = StubClient(server, "13891000002").signIn("Bob")
        val me = TestApp.signIn(server, "13891000001", "Scroller")
        server.state.makeFriends(me.userId, bob.userId)
        bob.send(me.userId, "only one")
        TestApp.connectLs()
        var res: BeanOfflineRes? = null
        // nothing of Bob's is older than 1 ms, so the page asked for is empty
        IMOfflineManager.getInstance().nextGetOfflineBySingleTimerTo(bob.userId, 1L, 1L, false, 50) { res = it }
        TestApp.await(5) { res != null }
        bob.close()
    }

    /** A group reply whose downloaded text is not JSON keeps the text it came with, and is still reported as saved. */
    @Test
    fun aReplyWhoseDownloadedTextIsNotJsonKeepsItsText() {
        var saved: Long? = null
        val msg = IMBeanMessage().apply { chatId = 5; type = IMConversationType.Group; contactId = 9 }
        val task = MessageTextManager.getInstance().MessageTask(msg, true, object : IMDataCallBack<Long> {
            override fun onSuccess(obj: Long) { saved = obj }
            override fun onError(errCode: Int, errMsg: String) {}
        })
        val reply = MsgReplyFromGroup("Bob", 5, "Crew", 9, 1).apply { replyContent = "see you at six" }
        ReplyFromGroupMsgCallback(reply, MessageTextManager.getInstance(), task, 42).invoke("see you at six")
        assertEquals("see you at six", reply.replyContent)
        assertEquals(42L, saved)
    }
}
