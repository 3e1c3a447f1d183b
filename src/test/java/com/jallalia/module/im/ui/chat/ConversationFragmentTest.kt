package com.jallalia.module.im.ui.chat

import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonParser
import com.jallalia.entry.ui.MainActivity
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.lib.app.AppManager
import com.jallalia.lib.extend.getExtraId
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.module.im.R
import com.jallalia.module.im.dapter.ChatAdapter
import com.jallalia.testing.TestApp
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import stubserver.StubClient
import stubserver.StubCodec.obj

/** A message from a friend shows as a row of the main screen's conversation list; tapping the row opens that chat. */
@RunWith(RobolectricTestRunner::class)
class ConversationFragmentTest {

    private val server = TestApp.server()

    @Test
    fun tappingAConversationOpensItsChat() {
        val bob = StubClient(server, "13800170012").signIn("Bob")
        val me = TestApp.signInWithBothSockets(server, "13800170011", "Lister", bob)
        TestApp.routeFromThisApp()
        bob.send(me.userId, "hello from Bob")
        bob.close()

        // the conversation list is the main screen's first tab
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        var row: View? = null
        TestApp.await(20) {
            val list = main.requireViewById<RecyclerView>(R.id.xRecyclerView)
            list.measure(0, 0); list.layout(0, 0, 1080, 1920)
            row = (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { texts(it).contains("hello from Bob") }
            row != null
        }
        row!!.performClick()
        val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(ChatActivity::class.java.name, next?.component?.className)
        assertEquals(bob.userId, next!!.getExtraId())
    }

    /** One member's "@<the user>" and another's "@everyone", received on the Chats tab, count on the group's row with its mark; the chat opened shows the @-me tip with both, and a touch moves to one. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    fun mentionsOfTheUserAndOfEveryoneShowTheAtMeTip() {
        val (me, bob, carol, groupId, main) = teamOnTheChatsTab("13800170013", "13800170014", "13800170015")
        for ((who, memberId) in listOf(bob to me.userId.toString(), carol to "")) {
            who.send(groupId, "", group = true, contentType = IMElemType.At.type, content = obj("content" to "@ meeting now", "memberId" to memberId).toString())
        }
        var row: View? = null
        TestApp.await(20) {
            row = TestApp.views(main.window.decorView, R.id.cl_item).firstOrNull { texts(it).contains("Team") }
            row != null && TestApp.views(row!!, R.id.tv_at_me).isNotEmpty() && TestApp.views(row!!, R.id.tv_unread).any { (it as TextView).text == "2" }
        }
        TestApp.touch(row!!)
        val chat = Robolectric.buildActivity(ChatActivity::class.java, shadowOf(main).nextStartedActivity).setup().visible().get()
        val tip = chat.requireViewById<TextView>(R.id.tv_at_me_tip)
        TestApp.await(20) { tip.isShown && tip.text == chat.getString(R.string.im_at_me_tip, 2) }
        TestApp.touch(tip)
        assertEquals(chat.getString(R.string.im_at_me_tip, 1), tip.text)
        listOf(chat, main).forEach { AppManager.getInstance().finishActivity(it) }
        bob.close(); carol.close()
    }

    /** A mention of the user that arrives while the Chats tab is open draws the tab's @ mark (fl_at_me); the chat opened and read, the mark is gone on the way back. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    fun aMentionThatArrivesDrawsTheChatsTabsAtMarkAndReadingClearsIt() {
        val bob = StubClient(server, "13800053311").signIn("Bob")
        val me = TestApp.signInWithBothSockets(server, "13800053312", "Lister")
        TestApp.routeFromThisApp()
        val groupId = bob.rpc("/group/create", obj("user_ids" to listOf(me.userId), "group_name" to "Crew")).getAsJsonObject("data").get("group_id").asLong
        TestApp.loadGroup(groupId)
        val screen = Robolectric.buildActivity(MainActivity::class.java).setup().visible()
        val main = screen.get()
        val mark = main.requireViewById<View>(R.id.fl_at_me)
        bob.send(groupId, "", group = true, contentType = IMElemType.At.type, content = obj("content" to "@Lister look", "memberId" to me.userId.toString()).toString())
        var row: View? = null
        TestApp.await(20) {
            row = TestApp.views(main.window.decorView, R.id.cl_item).firstOrNull { texts(it).contains("Crew") }
            row != null && drawn(mark).isNotEmpty()
        }
        readTheMention(screen, row!!)
        TestApp.await(20) { drawn(mark).isEmpty() }
        AppManager.getInstance().finishActivity(main)
        bob.close()
    }

    /** With the Chats tab open, Bob's rename after Carol's text leaves the group's row reading the rename row, as it reads after a restart. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    fun aRenameOfTheGroupShowsOnItsRow() {
        val (_, bob, carol, groupId, main) = teamOnTheChatsTab("13800056211", "13800056212", "13800056213")
        fun row() = TestApp.views(main.window.decorView, R.id.cl_item).map { texts(it) }.firstOrNull { it.contains("Team;") || it.contains("Crew;") }
        carol.send(groupId, "hello team", group = true)
        TestApp.await(20) { row()?.contains("hello team") == true }
        bob.changeGroup(groupId, 77, "Crew")
        val renamed = main.getString(R.string.im_someone_change_group_name, "Bob", "Crew")
        // A live rename is drawn on its row within a second, not at the tab's 15 s check
        TestApp.await(1) { row()?.run { contains("Crew;") && contains(renamed) } == true }
        // His notice after it, with no message after the notice, reads on the row at once, counted (Carol's
        // text and the notice) and with "[@ you]"; the tab's next check is 15 s away. Its one line draws
        // "@All Meet at nine" whole (the notice is stored as "@All", a newline, then the notice)
        assertEquals(200, bob.changeGroup(groupId, 99, "Meet at nine").get("code").asInt)
        val notice = "@${main.getString(R.string.im_all_people)} Meet at nine"
        fun item() = TestApp.views(main.window.decorView, R.id.cl_item).firstOrNull { texts(it).contains("Crew;") }
        TestApp.await {
            item()?.let { texts(it).contains("$notice;") && TestApp.views(it, R.id.tv_unread).any { u -> (u as TextView).text == "2" } &&
                TestApp.views(it, R.id.tv_at_me).isNotEmpty() } == true
        }
        val line = (TestApp.views(item()!!, R.id.tv_msg).single() as TextView).layout
        assertEquals(1 to 0, line.lineCount to line.getEllipsisCount(0))
        AppManager.getInstance().finishActivity(main)
        bob.close(); carol.close()
    }

    /** With the Chats tab open, Dave's join by the group's QR code is drawn on its row within a second, as a live rename is. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    fun aLiveJoinShowsOnItsGroupsRow() {
        val (_, bob, carol, groupId, main) = teamOnTheChatsTab("13885020002", "13885020003", "13885020001")
        val dave = StubClient(server, "13885020004").signIn("Dave")
        fun row() = TestApp.views(main.window.decorView, R.id.cl_item).map { texts(it) }.firstOrNull { it.contains("Team;") }
        TestApp.await(20) { row() != null }
        dave.joinGroup(groupId)
        TestApp.await(1) { row()?.contains(main.getString(R.string.im_someone_join_group_by_scan, "Dave")) == true }
        AppManager.getInstance().finishActivity(main)
        bob.close(); carol.close(); dave.close()
    }

    /** Bob's "@<the user>" and a text after it, written while the user is signed out, mark the group's row once the sign-in's pull brings them, with the pull's unread count. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    fun aMentionWrittenWhileSignedOutMarksTheGroupsRowAfterSignIn() {
        val bob = StubClient(server, "13866000102").signIn("Bob")
        val me = TestApp.signIn(server, "13866000101", "Lister")
        TestApp.routeFromThisApp()
        val groupId = bob.rpc("/group/create", obj("user_ids" to listOf(me.userId), "group_name" to "Crew")).getAsJsonObject("data").get("group_id").asLong
        bob.send(groupId, "", group = true, contentType = IMElemType.At.type, content = obj("content" to "@Lister look", "memberId" to me.userId.toString()).toString())
        bob.send(groupId, "and bring cake", group = true)
        TestApp.connectLs()
        TestApp.signInIm(me)
        val screen = Robolectric.buildActivity(MainActivity::class.java).setup().visible()
        val main = screen.get()
        fun row() = TestApp.views(main.window.decorView, R.id.cl_item).firstOrNull { texts(it).contains("and bring cake") }
        TestApp.await(20) { row()?.let { TestApp.views(it, R.id.tv_at_me).isNotEmpty() && TestApp.views(it, R.id.tv_unread).any { u -> (u as TextView).text == "2" } } == true }
        // read, the chat clears the mark as it does live
        readTheMention(screen, row()!!)
        TestApp.await(20) { row()?.let { TestApp.views(it, R.id.tv_at_me).isEmpty() } == true }
        AppManager.getInstance().finishActivity(main)
        bob.close()
    }

    /** The sign-in's pull brings eight groups' texts and then Bob's mention of the user in Crew; once it ends, the Chats list's @ mark shows. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    fun afterASignInPullOfSeveralGroupsTheChatsListsAtMarkShows() {
        val bob = StubClient(server, "13866000202").signIn("Bob")
        val me = TestApp.signIn(server, "13866000201", "Lister")
        TestApp.routeFromThisApp()
        fun group(name: String) = bob.rpc("/group/create", obj("user_ids" to listOf(me.userId), "group_name" to name)).getAsJsonObject("data").get("group_id").asLong
        (1..8).forEach { bob.send(group("Team $it"), "hello", group = true) }
        bob.send(group("Crew"), "", group = true, contentType = IMElemType.At.type, content = obj("content" to "@Lister look", "memberId" to me.userId.toString()).toString())
        TestApp.connectLs()
        var main: MainActivity? = null
        // the tabs open as the IM sign-in succeeds: their own recount (onResume) comes before the pull stores anything
        TestApp.signInIm(me) { main = Robolectric.buildActivity(MainActivity::class.java).setup().visible().get() }
        val mark = main!!.requireViewById<View>(R.id.fl_at_me)
        TestApp.await(30) { drawn(mark).isNotEmpty() }
        AppManager.getInstance().finishActivity(main)
        bob.close()
    }

    /**
     * Bob's notice, posted after his text while the user is signed out, comes by the IM sign-in's pull: the
     * group's row on the Chats tab reads it, the two counted once each, and the chat opened from the row shows it after the text.
     * His rename between them counts nothing, and the notice marks the row as a mention of the user.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    fun aNoticePostedWhileSignedOutShowsInTheGroupChat() {
        val bob = StubClient(server, "13866300002").signIn("Bob")
        val me = TestApp.signIn(server, "13866300001", "Hiker")
        // a chat shows the group's notice rows that it loads to privileged users only (ChatDataController.isNormalUser)
        server.state.users[me.userId]!!.privileged = true
        var refreshed: Boolean? = null
        UserInfoUtils.getInstance().refreshHttpUserInfo { refreshed = it }
        TestApp.await { refreshed != null }
        TestApp.routeFromThisApp()
        val groupId = bob.rpc("/group/create", obj("user_ids" to listOf(me.userId), "group_name" to "Hikers")).getAsJsonObject("data").get("group_id").asLong
        bob.send(groupId, "trail at dawn", group = true)
        bob.changeGroup(groupId, 77, "Hikers Club")
        assertEquals(200, bob.changeGroup(groupId, 99, "Bring water").get("code").asInt)
        TestApp.connectLs()
        // the tabs open as the sign-in opens them, while the IM sign-in's pull is under way
        lateinit var main: MainActivity
        TestApp.signInIm(me) { main = Robolectric.buildActivity(MainActivity::class.java).setup().visible().get() }
        val notice = "@${main.getString(R.string.im_all_people)}\nBring water"
        var row: View? = null
        TestApp.await(20) {
            row = TestApp.views(main.window.decorView, R.id.cl_item).firstOrNull { texts(it).contains("Hikers Club;") }
            row != null && texts(row!!).contains("${notice.replace('\n', ' ')};") && TestApp.views(row!!, R.id.tv_unread).any { (it as TextView).text == "2" } &&
                TestApp.views(row!!, R.id.tv_at_me).isNotEmpty()
        }
        TestApp.touch(row!!)
        val chat = Robolectric.buildActivity(ChatActivity::class.java, shadowOf(main).nextStartedActivity).setup().visible().get()
        fun rows() = (chat.requireViewById<RecyclerView>(R.id.xRecyclerView).adapter as? ChatAdapter)?.datas.orEmpty().mapNotNull { it.message }
            .filter { it.contentType == IMElemType.TextNew || it.contentType == IMElemType.At }.map { JsonParser.parseString(it.msg).asJsonObject.get("content")?.asString }
        TestApp.await(20) { rows().size == 2 }
        assertEquals(listOf("trail at dawn", notice), rows())
        listOf(chat, main).forEach { AppManager.getInstance().finishActivity(it) }
        bob.close()
    }

    /** Bob makes Fire with the user and Carol while the Chats tab is open (pushed to the members as msgType 17) and writes in it: the row reads "Fire". */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    fun aGroupMadeWithTheUserShowsOnItsRowByName() {
        val bob = StubClient(server, "13879000702").signIn("Bob")
        val carol = StubClient(server, "13879000703").signIn("Carol")
        val me = TestApp.signInWithBothSockets(server, "13879000701", "Lister")
        TestApp.routeFromThisApp()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().visible().get()
        val groupId = bob.rpc("/group/create", obj("user_ids" to listOf(me.userId, carol.userId), "group_name" to "Fire")).getAsJsonObject("data").get("group_id").asLong
        bob.send(groupId, "hi fire", group = true)
        TestApp.await(20) { TestApp.views(main.window.decorView, R.id.cl_item).any { texts(it).contains("Fire;") && texts(it).contains("hi fire;") } }
        AppManager.getInstance().finishActivity(main)
        bob.close(); carol.close()
    }

    /** Bob's group "Team" with Carol and the user (Lister, signed in with both sockets), and the user's Chats tab open. */
    private fun teamOnTheChatsTab(bobPhone: String, carolPhone: String, myPhone: String): Team {
        val bob = StubClient(server, bobPhone).signIn("Bob")
        val carol = StubClient(server, carolPhone).signIn("Carol")
        val me = TestApp.signInWithBothSockets(server, myPhone, "Lister")
        TestApp.routeFromThisApp()
        val groupId = bob.rpc("/group/create", obj("user_ids" to listOf(me.userId, carol.userId), "group_name" to "Team")).getAsJsonObject("data").get("group_id").asLong
        TestApp.loadGroup(groupId)
        return Team(me, bob, carol, groupId, Robolectric.buildActivity(MainActivity::class.java).setup().visible().get())
    }

    private data class Team(val me: StubClient, val bob: StubClient, val carol: StubClient, val groupId: Long, val main: MainActivity)

    /** What the view draws, as Robolectric's canvas describes it ("" when nothing): the @ mark is its badge's picture. */
    /** Touches the Chats tab's row, sees the @ tip in the chat it opens, and comes back to the tab. */
    private fun readTheMention(screen: ActivityController<MainActivity>, row: View) {
        TestApp.touch(row)
        screen.pause().stop()
        val chat = Robolectric.buildActivity(ChatActivity::class.java, shadowOf(screen.get()).nextStartedActivity).setup().visible().get()
        TestApp.await(20) { chat.requireViewById<TextView>(R.id.tv_at_me_tip).isShown }
        AppManager.getInstance().finishActivity(chat)
        screen.restart().resume()
    }

    private fun drawn(v: View): String = Canvas().also { v.draw(it) }.let { shadowOf(it).description }

    private fun texts(v: View): String = when (v) {
        is TextView -> v.text.toString() + ";"
        is ViewGroup -> (0 until v.childCount).joinToString("") { texts(v.getChildAt(it)) }
        else -> ""
    }
}
