package com.jallalia.module.im.ui.chat

import android.Manifest
import android.app.Activity
import android.graphics.Bitmap
import android.media.CamcorderProfile
import android.media.MediaMetadataRetriever
import android.os.Looper
import android.os.SystemClock
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonParser
import android.util.TypedValue
import android.view.MotionEvent
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.jallalia.entry.ui.MainActivity
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.im.basic.enums.chat.IMSystemType
import com.jallalia.lib.app.AppManager
import com.jallalia.lib.extend.getExtraId
import com.jallalia.lib.file.ui.SelectFileActivity
import com.jallalia.lib.im.IMFriendsManager
import com.jallalia.lib.im.IMGroupManager
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.im.http.CollectSocketApi
import com.jallalia.lib.im.utils.SystemMsgUtils
import com.jallalia.lib.red.WalletClientV2
import com.jallalia.lib.red.ui.wallet.red.CreateSingleCoinsRedActivity
import com.jallalia.lib.red.ui.wallet.red.RedCoinOpenDialogActivity
import com.jallalia.lib.red.utils.WalletInfoUtilsV2
import com.jallalia.lib.upload.utils.file.FileUpLoadUtils
import com.jallalia.lib.utlis.SingleChatWarnKeywordManager
import com.jallalia.utlis.GzipUtil
import com.jallalia.utlis.FileUtils
import com.jallalia.utlis.TimeUtils
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.lib.utlis.cache.SDCacheHelper
import com.jallalia.lib.widget.CusActionBar
import com.jallalia.lib.widget.face.QDQQFaceView
import com.jallalia.module.im.R
import com.jallalia.module.im.send.MessageClient
import com.jallalia.module.im.ui.chat.bang.BigBangFragment
import com.jallalia.module.im.ui.contact.SelectSendActivity
import com.jallalia.module.im.ui.favorite.FavoriteActivity
import com.jallalia.module.im.ui.group.member.GroupAtMemberActivity
import com.jallalia.module.im.widget.chat.chatinput.fragment.PressVoiceRecFragment
import com.jallalia.module.im.widget.chat.chatinput.fragment.VoicePanel
import com.jallalia.module.setting.ui.SizeActivity
import com.jallalia.testing.TestApp
import com.mellarix.mediautilsdemo.MediaUtils
import com.mellarix.mediautilsdemo.widget.SendView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowCamcorderProfile
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import stubserver.StubClient
import stubserver.StubCodec.obj
import java.io.File
import java.net.URL
import java.time.Duration

/** The chat's "+" panel hands a red packet for this friend to the wallet's screen (the panel lists no transfer entry); a red packet's bubble opens it. */
@RunWith(RobolectricTestRunner::class)
class ChatActivityTest {

    private val server = TestApp.server()

    private fun cell(v: View, text: String): View? {
        if (v is TextView && v.text.toString() == text) {
            var c: View? = v
            while (c != null && !c.hasOnClickListeners()) c = c.parent as? View
            return c
        }
        if (v is ViewGroup) for (i in 0 until v.childCount) cell(v.getChildAt(i), text)?.let { return it }
        return null
    }

    @Test
    fun plusPanelOpensTheRedPacketScreen() {
        val bob = StubClient(server, "13800000745").signIn("Bob")
        val me = TestApp.signIn(server, "13800000744", "Payer")
        server.state.makeFriends(me.userId, bob.userId)
        StubClient(server, "13800000744").signIn("Payer").apply { openWallet("123456"); close() }
        TestApp.connectLs()
        TestApp.signInIm(me)
        WalletClientV2.getInstance().initWallet()
        TestApp.await { WalletInfoUtilsV2.getInstance().hasSetPayPwd() }

        val screen = TestApp.openChat(bob.userId, IMConversationType.Single)
        val chat = screen.get()
        try {
            chat.requireViewById<View>(R.id.iv_more).performClick()
            var red: View? = null
            TestApp.await { red = cell(chat.window.decorView, chat.getString(R.string.red)); red != null }
            red!!.performClick()
            val started = shadowOf(chat).nextStartedActivity
            assertEquals(CreateSingleCoinsRedActivity::class.java.name, started.component!!.className)
            assertEquals(bob.userId, started.getExtraId())
        } finally {
            // the user leaves the chat, which is then no longer the open one (app-wide state)
            runCatching { screen.pause().stop().destroy() }
        }
        bob.close()
    }

    /**
     * The panel's Collect sends a kept message into the chat, its File a file picked there; the friend gets both
     * and can fetch the file. Forwarded from the favourites screen after his chat is closed, the kept message reaches him too.
     */
    @Test
    fun plusPanelSendsAFavouriteAndAFile() {
        val bob = StubClient(server, "13800000747").signIn("Bob")
        TestApp.signInWithBothSockets(server, "13800000746", "Sender", bob)
        assertTrue(TestApp.reply(CollectSocketApi.collectAdd(bob.userId, "{\"content\":\"keep me\"}", IMElemType.TextNew, 0L)).ok)
        File(SDCacheHelper.getInstance().saveFilePath, "plan.bin").apply { parentFile!!.mkdirs(); writeText("the plan") }

        val screen = TestApp.openChat(bob.userId, IMConversationType.Single)
        val chat = screen.get()
        fun row(v: View) = generateSequence(v) { it.parent as? View }.first { it.parent is RecyclerView }
        try {
            chat.requireViewById<View>(R.id.iv_more).performClick()
            var collect: View? = null
            TestApp.await { collect = cell(chat.window.decorView, chat.getString(R.string.im_collect)); collect != null }
            collect!!.performClick()
            val favourites = Robolectric.buildActivity(FavoriteActivity::class.java, shadowOf(chat).nextStartedActivity).setup().get()
            var kept: View? = null
            TestApp.await { kept = TestApp.views(favourites.window.decorView, R.id.tv_content).singleOrNull(); kept != null }
            row(kept!!).performClick()
            TestApp.await { ShadowDialog.getLatestDialog()?.isShowing == true }
            TestApp.tap(ShadowDialog.getLatestDialog().window!!.decorView.findViewById<View>(R.id.tv_send))
            assertTrue(TestApp.pushed(bob, IMElemType.TextNew.type).get("msg").asString.contains("keep me"))

            cell(chat.window.decorView, chat.getString(R.string.im_file_item))!!.performClick()
            val opened = shadowOf(chat).nextStartedActivity
            val pick = Robolectric.buildActivity(SelectFileActivity::class.java, opened).setup().get()
            pick.requireViewById<View>(R.id.mw_file).performClick()
            var name: View? = null
            TestApp.await { name = TestApp.views(pick.window.decorView, R.id.tv_name).firstOrNull { (it as TextView).text == "plan.bin" }; name != null }
            row(name!!).findViewById<View>(R.id.cb_choose).performClick()
            pick.requireViewById<View>(R.id.btn_send).performClick()
            TestApp.await { ShadowDialog.getLatestDialog()?.isShowing == true }
            ShadowDialog.getLatestDialog().window!!.decorView.findViewById<View>(R.id.tv_confirm).performClick()
            shadowOf(chat).receiveResult(opened, shadowOf(pick).resultCode, shadowOf(pick).resultIntent)
            val file = TestApp.pushedMessage(bob, IMElemType.File.type)
            assertEquals("plan.bin", file.get("name").asString)
            assertEquals("the plan", URL(file.get("path").asString).readText())

            // Bob's chat closed, the favourite forwarded to him from the favourites screen still reaches him
            screen.pause().stop().destroy()
            val list = Robolectric.buildActivity(FavoriteActivity::class.java).setup().get()
            TestApp.await { kept = TestApp.views(list.window.decorView, R.id.tv_content).singleOrNull(); kept != null }
            row(kept!!).performLongClick()
            TestApp.await { ShadowDialog.getLatestDialog()?.run { isShowing && findViewById<View>(R.id.tv_forward) != null } == true }
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_forward).performClick()
            val send = Robolectric.buildActivity(SelectSendActivity::class.java, shadowOf(list).nextStartedActivity).setup().get()
            var bobRow: View? = null
            TestApp.await { bobRow = TestApp.views(send.window.decorView, R.id.ktv_name).firstOrNull { (it as QDQQFaceView).text.toString() == "Bob" }; bobRow != null }
            row(bobRow!!).performClick()
            TestApp.await { ShadowDialog.getLatestDialog()?.run { isShowing && findViewById<View>(R.id.tv_send) != null } == true }
            TestApp.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_send))
            assertTrue(TestApp.pushed(bob, IMElemType.TextNew.type).get("msg").asString.contains("keep me"))
        } finally {
            runCatching { screen.pause().stop().destroy() }
        }
        bob.close()
    }

    /**
     * A red packet from a friend, opened from its bubble (RedCoinOpenDialogActivity), shows opened in the chat; its
     * message carries the order number as its id, so the stored row (found by it, as PacketRedResBack finds it) shows
     * opened too, and so does the chat opened again.
     */
    @Test
    fun aRedPacketOpenedFromItsBubbleShowsOpened() {
        val bob = StubClient(server, "13800000749").signIn("Bob")
        bob.openWallet("123456")
        server.state.setOrderPaid(bob.recharge(500))
        val me = TestApp.signIn(server, "13800000748", "Taker")
        server.state.makeFriends(me.userId, bob.userId)
        StubClient(server, me.phone).signIn("Taker").apply { openWallet("123456"); close() }
        TestApp.connectLs()
        TestApp.signInIm(me)
        val no = bob.sendRedPacket(me.userId, 188).getAsJsonObject("data").get("order_no").asString

        val screen = TestApp.openChat(bob.userId, IMConversationType.Single)
        val chat = screen.get()
        fun opened(c: ChatActivity) = TestApp.views(c.window.decorView, R.id.tv_status).any { (it as TextView).text == "\u5df2\u9886\u53d6" }
        try {
            var bubble: View? = null
            TestApp.await(20) { bubble = TestApp.views(chat.window.decorView, R.id.tv_type).firstOrNull()?.parent?.parent as View?; bubble != null }
            bubble!!.performClick()
            var next: android.content.Intent? = null
            TestApp.await { next = shadowOf(chat).nextStartedActivity; next != null }
            val open = Robolectric.buildActivity(RedCoinOpenDialogActivity::class.java, next).setup().get()
            open.requireViewById<View>(R.id.tv_open).performClick()
            TestApp.await { shadowOf(open).nextStartedActivity != null }
            assertEquals(188L, server.state.users[me.userId]!!.balanceCents)
            TestApp.await { opened(chat) }
        } finally {
            runCatching { screen.pause().stop().destroy() }
        }
        val row = IMManagerExt.getInstance().messageManager.messageDBManager.getRedCoinMsg(bob.userId, IMConversationType.Single.type, no).single()
        assertEquals(2, JsonParser.parseString(row.msg).asJsonObject.get("status").asInt)
        val again = TestApp.openChat(bob.userId, IMConversationType.Single)
        try {
            TestApp.await(20) { opened(again.get()) }
        } finally {
            runCatching { again.pause().stop().destroy() }
        }
        bob.close()
    }

    /** The font size page's Save keeps the size picked on its slider, and a chat opened afterwards shows a friend's text at it. */
    @Test
    fun theFontSizeSavedOnItsPageReachesTheChat() {
        val bob = StubClient(server, "13800003311").signIn("Bob")
        val me = TestApp.signIn(server, "13800003310", "Reader")
        server.state.makeFriends(me.userId, bob.userId)
        bob.send(me.userId, "in large print")
        TestApp.connectLs()
        TestApp.signInIm(me)

        val page = Robolectric.buildActivity(SizeActivity::class.java).setup().visible().get()
        val bar = page.requireViewById<CusActionBar>(R.id.cusActionBar)
        assertEquals("Font size", bar.titleText)
        val slider = page.requireViewById<View>(R.id.view_text_size)
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, slider.width.toFloat(), 0f, 0))
        assertTrue(bar.more.isShown)
        bar.more.performClick()

        val screen = TestApp.openChat(bob.userId, IMConversationType.Single)
        try {
            var text: TextView? = null
            TestApp.await(20) { text = TestApp.views(screen.get().window.decorView, R.id.tv_msg).firstOrNull { (it as TextView).text.toString() == "in large print" } as TextView?; text != null }
            // the bubble's text is themed with the largest of the four levels, 18 sp (TextSizeLarge); Robolectric's TextView
            // keeps its own default size whatever the theme says, so the size is read from the bubble's theme
            val size = text!!.context.obtainStyledAttributes(intArrayOf(android.R.attr.textSize)).getDimension(0, 0f)
            assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18f, page.resources.displayMetrics), size, 0.01f)
        } finally {
            runCatching { screen.pause().stop().destroy() }
        }
        bob.close()
    }

    /** A group whose timed clearing is set (one second) has its older messages cleared on opening, and its row on the Chats tab says so. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    fun aGroupWithTimedClearingIsClearedOnOpening() {
        val bob = StubClient(server, "13800004900").signIn("Bob")
        val me = TestApp.signInWithBothSockets(server, "13800004901", "Member")
        val groupId = bob.rpc("/group/create", obj("user_ids" to listOf(me.userId), "group_name" to "Team")).getAsJsonObject("data").get("group_id").asLong
        bob.rpc("/group/funcs", obj("group_id" to groupId, "time_clear" to "1", "time_time" to "1"))
        bob.send(groupId, "old news", group = true)
        IMGroupManager.getInstance().updateSessionGroupList()
        val messages = IMManagerExt.getInstance().messageManager
        TestApp.await(20) {
            IMGroupManager.getInstance().getGroupInfoById(groupId)?.timer_clear == 1 &&
                messages.getMessage(groupId, IMConversationType.Group, null).let { all ->
                    all.any { it.msg.contains("old news") } && all.all { TimeUtils.getServerMillis() - (it.createTime ?: 0L) > 1000 }
                }
        }
        val screen = TestApp.openChat(groupId, IMConversationType.Group)
        try {
            TestApp.await { messages.getMessage(groupId, IMConversationType.Group, null).isEmpty() }
            assertTrue(TestApp.views(screen.get().window.decorView, R.id.tv_msg).none { (it as TextView).text.contains("old news") })
            val row = IMManagerExt.getInstance().conversationManager.getConversationByChatId(groupId, IMConversationType.Group)
            assertEquals(IMElemType.GroupMsgAutoClear, row?.lastMsg2?.contentType)
            // the Chats tab's row reads the notice's own text
            val main = Robolectric.buildActivity(MainActivity::class.java).setup().visible().get()
            val cleared = main.getString(R.string.im_group_msg_has_been_cleaned_up)
            TestApp.await(20) { TestApp.views(main.window.decorView, R.id.tv_msg).any { (it as TextView).text.toString() == cleared } }
            AppManager.getInstance().finishActivity(main)
        } finally {
            runCatching { screen.pause().stop().destroy() }
        }
        bob.close()
    }

    /** With screenshot notices on, a screenshot of the open chat (as the platform reports it) reaches the friend as the notice. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    fun aScreenshotReachesTheFriendAsTheNotice() {
        val (bob, screen) = freshChat("13800004902", "13800004903")
        try {
            IMFriendsManager.getInstance().updateFriendStatus(bob.userId, screen = 1)
            // the system's IScreenCaptureObserver of the activity, which the platform calls on a screenshot
            val handler = Activity::class.java.getDeclaredField("mScreenCaptureCallbackHandler").apply { isAccessible = true }.get(screen.get())
            val observer = handler.javaClass.getDeclaredField("mObserver").apply { isAccessible = true }.get(handler)
            observer.javaClass.getMethod("onScreenCaptured").apply { isAccessible = true }.invoke(observer)
            assertTrue(TestApp.pushed(bob, IMElemType.System.type).get("msg").toString().contains("808"))
        } finally {
            runCatching { screen.pause().stop().destroy() }
        }
        bob.close()
    }

    /** A red packet refused with 801 (red packets turned off) takes Red packet off the "+" panel. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    fun aRedPacketRefusedWith801LeavesNoRedPacketInThePanel() {
        StubClient(server, "13800004904").signIn("Plus").apply { openWallet("123456"); close() }
        val (bob, screen) = freshChat("13800004904", "13800004905")
        val chat = screen.get()
        try {
            WalletClientV2.getInstance().initWallet()
            TestApp.await { WalletInfoUtilsV2.getInstance().hasSetPayPwd() }
            plusOpens(chat)
            val red = chat.getString(R.string.red)
            TestApp.await { cell(chat.window.decorView, red)?.isShown == true }
            server.rpc.wallet.redPackets = false
            TestApp.touch(cell(chat.window.decorView, red)!!)
            val create = Robolectric.buildActivity(CreateSingleCoinsRedActivity::class.java, shadowOf(chat).nextStartedActivity).setup().visible().get()
            create.requireViewById<EditText>(R.id.et_amount).setText("1")
            TestApp.await { create.requireViewById<TextView>(R.id.tv_total).text.contains("1.00") }
            TestApp.touch(create.requireViewById(R.id.tv_create))
            TestApp.await { create.isFinishing }
            TestApp.await { cell(chat.window.decorView, red) == null }
        } finally {
            server.rpc.wallet.redPackets = true
            runCatching { screen.pause().stop().destroy() }
        }
        bob.close()
    }

    /** An amount changed and Create tapped within the total's 200 ms wait asks the password for the amount typed. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    fun aRedPacketCreatedRightAfterAnEditAsksForTheAmountTyped() {
        val me = StubClient(server, "13800009171").signIn("Plus").apply { openWallet("123456"); close() }
        server.state.users[me.userId]!!.balanceCents = 10_000
        val (bob, screen) = freshChat("13800009171", "13800009172")
        val chat = screen.get()
        try {
            WalletClientV2.getInstance().initWallet()
            TestApp.await { WalletInfoUtilsV2.getInstance().hasSetPayPwd() }
            plusOpens(chat)
            val red = chat.getString(R.string.red)
            TestApp.await { cell(chat.window.decorView, red)?.isShown == true }
            TestApp.touch(cell(chat.window.decorView, red)!!)
            val create = Robolectric.buildActivity(CreateSingleCoinsRedActivity::class.java, shadowOf(chat).nextStartedActivity).setup().visible().get()
            create.requireViewById<EditText>(R.id.et_amount).setText("1")
            TestApp.await { create.requireViewById<TextView>(R.id.tv_total).text.contains("1.00") }
            create.requireViewById<EditText>(R.id.et_amount).setText("5")
            // tapped at once, with no time passing for the total to follow
            Class.forName("com.jallalia.lib.extend.ActionDebouncer").getDeclaredField("lastActionTime")
                .apply { isAccessible = true }.setLong(null, 0L)
            create.requireViewById<View>(R.id.tv_create).performClick()
            fun yuan() = (create.supportFragmentManager.findFragmentByTag("InputPayPwd")?.view?.findViewById<TextView>(R.id.tv_yuan))?.text?.toString()
            TestApp.await { !yuan().isNullOrEmpty() }
            assertEquals("5.00", yuan())
        } finally {
            runCatching { screen.pause().stop().destroy() }
        }
        bob.close()
    }

    /** The app's own group message that Bob has read shows as read (UpdateGroupMsgReadCountsResult). */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    fun ownGroupMessagesShowTheirReadCounts() {
        val bob = StubClient(server, "13800004802").signIn("Bob")
        // the read marks on group messages are shown to privileged users (BeanUserRole)
        val me = TestApp.signInWithBothSockets(server, "13800004803", "Writer", privileged = true)
        val groupId = bob.rpc("/group/create", obj("user_ids" to listOf(me.userId), "group_name" to "Team")).getAsJsonObject("data").get("group_id").asLong
        TestApp.loadGroup(groupId)
        MessageClient.with(groupId, IMConversationType.Group).asTextNew("read me").send()
        val sent = TestApp.pushed(bob, IMElemType.TextNew.type).get("msgId").asLong
        bob.rpc("/message/group/mark_read", obj("group_id" to groupId, "msg_readtime" to listOf(sent)))

        val screen = TestApp.openChat(groupId, IMConversationType.Group)
        val read = screen.get().getDrawable(R.drawable.icon_message_read_status_pre)!!.constantState
        try {
            TestApp.await(20) { TestApp.views(screen.get().window.decorView, R.id.iv_read_status).any { (it as ImageView).drawable?.constantState == read } }
        } finally {
            runCatching { screen.pause().stop().destroy() }
        }
        bob.close()
    }

    /** After a sign-out within the group receipt's 1 s wait and a new sign-in, Bob's next group text shown in the open chat is marked read on the server. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    fun aGroupTextAfterASignOutWithinTheReceiptsWaitIsReceipted() {
        val bob = StubClient(server, "13800006322").signIn("Bob")
        TestApp.signInWithBothSockets(server, "13800006321", "Reader")
        val groupId = TestApp.createGroup(listOf(bob), "Team")
        val screen = TestApp.openChat(groupId, IMConversationType.Group)
        val chat = screen.get()
        fun shows(text: String) = TestApp.views(chat.window.decorView, R.id.tv_msg).any { (it as TextView).text.toString() == text }
        try {
            bob.send(groupId, "first", group = true)
            TestApp.await(20) { shows("first") }
            // signed out as Log out does within the receipt queue's 1 s wait, which runs on the wall clock and must end signed out
            UserInfoUtils.getInstance().outLogin()
            Thread.sleep(1500)
            val me = TestApp.signInWithBothSockets(server, "13800006321", "Reader")
            val next = bob.send(groupId, "second", group = true).get("msgId").asLong
            TestApp.await(20) { shows("second") }
            TestApp.await(12) { me.userId in server.state.message(next)!!.readBy }
        } finally {
            runCatching { screen.pause().stop().destroy() }
        }
        bob.close()
    }

    /**
     * Bob's group text shows in the open group chat and the IM socket drops (as on a lost network) within
     * the receipt's 1 s wait, which holds its batch; after the app's reconnect the stand-in has the text marked read.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    fun aGroupReceiptHeldByAnImDropGoesOutAfterTheReconnect() {
        val bob = StubClient(server, "13800006701").signIn("Bob")
        val me = TestApp.signInWithBothSockets(server, "13800006702", "Reader")
        val groupId = TestApp.createGroup(listOf(bob), "Team")
        val screen = TestApp.openChat(groupId, IMConversationType.Group)
        try {
            val text = bob.send(groupId, "read me", group = true).get("msgId").asLong
            TestApp.await(20) { TestApp.views(screen.get().window.decorView, R.id.tv_msg).any { (it as TextView).text.toString() == "read me" } }
            TestApp.cutImSocket()
            TestApp.await(30) { synchronized(server.state) { me.userId in server.state.message(text)!!.readBy } }
        } finally {
            runCatching { screen.pause().stop().destroy() }
        }
        bob.close()
    }

    /** Bob's read receipt (System 901, as ChatMsgReadMarkManager sends it) for the user's two texts marks both read and adds no row. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    fun aFriendsReadReceiptMarksBothTextsReadAndAddsNoRow() {
        val bob = StubClient(server, "13800006011").signIn("Bob")
        // the read marks on single-chat messages are shown to privileged users (BeanUserRole)
        val me = TestApp.signInWithBothSockets(server, "13800006012", "Writer", bob, privileged = true)
        val screen = TestApp.openChat(bob.userId, IMConversationType.Single)
        val chat = screen.get()
        try {
            val ids = listOf("one", "two").map {
                chat.requireViewById<EditText>(R.id.et_input).setText(it)
                TestApp.touch(chat.requireViewById(R.id.bt_send))
                TestApp.pushed(bob, IMElemType.TextNew.type).get("msgId").asLong
            }
            bob.send(me.userId, "", contentType = IMElemType.System.type, content = SystemMsgUtils.getMsg(ids.joinToString(","), IMSystemType.ReadStatusMark))
            val read = chat.getDrawable(R.drawable.icon_message_read_status_pre)!!.constantState
            TestApp.await(20) { TestApp.views(chat.window.decorView, R.id.iv_read_status).count { (it as ImageView).drawable?.constantState == read } == 2 }
            // the rows of notices (the read-status tip among them) show no row of the receipt's ids
            val notices = TestApp.views(chat.requireViewById(R.id.xRecyclerView), R.id.tv_sys).map { (it as TextView).text.toString() }
            assertTrue(notices.toString(), notices.none { it.contains(ids[0].toString()) })
        } finally {
            runCatching { screen.pause().stop().destroy() }
        }
        bob.close()
    }

    /** Opens the chat with a new friend, as a phone of 360x640 dp shows it. */
    private fun freshChat(phone: String, friendPhone: String): Pair<StubClient, ActivityController<ChatActivity>> {
        val bob = StubClient(server, friendPhone).signIn("Bob")
        TestApp.signInWithBothSockets(server, phone, "Plus", bob)
        return bob to TestApp.openChat(bob.userId, IMConversationType.Single)
    }

    /** With the operator's single-chat warning words set, a friend's message that holds one is followed by its warning in the chat. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    fun aWarningWordInAFriendsMessageBringsTheWarning() {
        val (bob, screen) = freshChat("13800002310", "13800002311")
        val chat = screen.get()
        try {
            server.rpc.chat.setWarnWords(7, "Never send money to strangers", listOf("transfer money"))
            SingleChatWarnKeywordManager.getInstance().init()
            TestApp.await(20) { SingleChatWarnKeywordManager.getInstance().checkWarnKeyword("transfer money", emptyList()).matched }
            bob.send(UserInfoUtils.getInstance().userId!!, "please transfer money today")
            TestApp.await(20) { TestApp.views(chat.window.decorView, R.id.tv_sys).any { (it as TextView).text.toString() == "Never send money to strangers" } }
        } finally {
            runCatching { screen.pause().stop().destroy() }
        }
        bob.close()
    }

    /** A touch on "+" opens the panel with its cells (the Collect cell among them shows). */
    private fun plusOpens(chat: ChatActivity) {
        TestApp.touch(chat.requireViewById(R.id.iv_more))
        TestApp.await { cell(chat.window.decorView, chat.getString(R.string.im_collect))?.isShown == true }
    }

    /** In a chat just opened, the unseen Send doesn't lie over "+". */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    fun plusOpensInAFreshChat() {
        val (bob, screen) = freshChat("13800002300", "13800002301")
        try {
            plusOpens(screen.get())
        } finally {
            runCatching { screen.pause().stop().destroy() }
        }
        bob.close()
    }

    /** A voice message recorded in the voice panel is sent with Send voice, and "+" opens afterwards. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    fun plusOpensAfterAVoiceMessageSentFromTheVoicePanel() {
        val (bob, screen) = freshChat("13800002302", "13800002303")
        val chat = screen.get()
        try {
            val panel = voicePanel(chat)
            val view = panel.requireView()
            TestApp.touch(view.findViewById(R.id.fl_voice))
            TestApp.await { panel.mRecorder != null }
            // the microphone's audio: Robolectric's MediaRecorder writes no file
            File(SDCacheHelper.getInstance().voicePath, panel.mRecorder!!.getFilePath()!!).writeBytes(ByteArray(64) { 1 })
            TestApp.await { view.findViewById<TextView>(R.id.tv_progress).text == "00:01" }
            TestApp.touch(view.findViewById(R.id.fl_voice))
            val send = view.findViewById<TextView>(R.id.tv_confirm)
            TestApp.await { send.isShown && send.text == chat.getString(R.string.im_send_voice) }
            TestApp.touch(send)
            TestApp.pushed(bob, IMElemType.VoiceNew.type)
            plusOpens(chat)
        } finally {
            runCatching { screen.pause().stop().destroy() }
        }
        bob.close()
    }

    /** A friend's voice message shows in the chat as a bubble whose play control a touch starts. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    fun aVoiceMessageIsPlayedByATouchOnItsBubble() {
        val (bob, screen) = freshChat("13800002904", "13800002905")
        val chat = screen.get()
        try {
            val key = "${server.bucket}/voice/hello.amr"
            // a playable 3 s AMR clip (150 frames of 20 ms): an unplayable file fails in the player, which sets the
            // bubble back to play, on a slow machine before the first look at it
            val clip = "#!AMR\n".toByteArray() + ByteArray(150 * 32) { if (it % 32 == 0) 0x3C else 0 }
            synchronized(server.state) { server.state.files[key] = "audio/amr" to clip }
            bob.send(UserInfoUtils.getInstance().userId!!, "", contentType = IMElemType.VoiceNew.type,
                content = "{\"path\":\"${server.url}/$key\",\"duration\":3,\"txt\":\"\"}")
            var play: View? = null
            TestApp.await { play = TestApp.views(chat.window.decorView, R.id.crlPlay).singleOrNull(); play != null }
            TestApp.touch(play!!)
            val pause = chat.getDrawable(R.drawable.icon_voice_pause)!!.constantState
            TestApp.await { play!!.findViewById<ImageView>(R.id.imgVoiceControl).drawable?.constantState == pause }
        } finally {
            runCatching { screen.pause().stop().destroy() }
        }
        bob.close()
    }

    /** Of two unread voice clips, the first one touched shows play again when it ends, the second starts by itself, and the end tone's asset opens. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    fun aFinishedVoiceClipShowsPlayAgainAndTheNextUnreadOneStarts() {
        val (bob, screen) = freshChat("13800005306", "13800005307")
        val chat = screen.get()
        try {
            // playable AMR clips of 1 s and 3 s (frames of 20 ms), as in the test above
            for ((name, frames) in listOf("first" to 50, "second" to 150)) {
                val key = "${server.bucket}/voice/$name.amr"
                val clip = "#!AMR\n".toByteArray() + ByteArray(frames * 32) { if (it % 32 == 0) 0x3C else 0 }
                synchronized(server.state) { server.state.files[key] = "audio/amr" to clip }
                bob.send(UserInfoUtils.getInstance().userId!!, "", contentType = IMElemType.VoiceNew.type,
                    content = "{\"path\":\"${server.url}/$key\",\"duration\":${frames / 50},\"txt\":\"\"}")
            }
            // the bubbles' play controls, top to bottom
            fun controls() = TestApp.views(chat.window.decorView, R.id.crlPlay).sortedBy { IntArray(2).also(it::getLocationInWindow)[1] }
            TestApp.await { controls().size == 2 }
            TestApp.touch(controls()[0])
            val play = chat.getDrawable(R.drawable.icon_voice_play)!!.constantState
            val pause = chat.getDrawable(R.drawable.icon_voice_pause)!!.constantState
            TestApp.await(20) { controls().map { it.findViewById<ImageView>(R.id.imgVoiceControl).drawable?.constantState } == listOf(play, pause) }
            assertTrue(chat.assets.openFd("play_completed.mp3").length > 0)
        } finally {
            runCatching { screen.pause().stop().destroy() }
        }
        bob.close()
    }

    /** A hold on the record button slid onto the overlay's cancel icon and released sends nothing; released in place, it sends. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    fun aHoldSlidOntoCancelSendsNothing() {
        val (bob, screen) = freshChat("13800004400", "13800004401")
        val chat = screen.get()
        try {
            val panel = voicePanel(chat)
            hold(chat, panel.requireView().findViewById(R.id.fl_voice), R.id.iv_loosen)
            hold(chat, panel.requireView().findViewById(R.id.fl_voice), null)
            TestApp.pushed(bob, IMElemType.VoiceNew.type)
            assertEquals(1, synchronized(server.state) { server.state.messages.count { it.to == bob.userId && it.contentType == IMElemType.VoiceNew.type } })
        } finally {
            runCatching { screen.pause().stop().destroy() }
        }
        bob.close()
    }

    /** The voice panel, opened by a touch on the chat's voice button, with the microphone allowed. */
    private fun voicePanel(chat: ChatActivity): VoicePanel {
        shadowOf(chat.application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        TestApp.touch(chat.requireViewById(R.id.iv_voice))
        var panel: VoicePanel? = null
        TestApp.await { panel = chat.supportFragmentManager.findFragmentByTag(VoicePanel::class.java.name) as VoicePanel?; panel?.isVisible == true }
        return panel!!
    }

    /** A finger held on the record button until the overlay has recorded a second, slid onto the overlay's view `to` (if any), and lifted. */
    private fun hold(chat: ChatActivity, button: View, to: Int?) {
        val looper = shadowOf(Looper.getMainLooper())
        val down = SystemClock.uptimeMillis()
        fun centre(v: View) = IntArray(2).also { v.getLocationInWindow(it) }.let { floatArrayOf(it[0] + v.width / 2f, it[1] + v.height / 2f) }
        fun send(action: Int, at: FloatArray) {
            chat.window.decorView.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, at[0], at[1], 0))
            looper.idle()
        }
        var at = centre(button)
        send(MotionEvent.ACTION_DOWN, at)
        var rec: PressVoiceRecFragment? = null
        TestApp.await { rec = chat.supportFragmentManager.findFragmentByTag(PressVoiceRecFragment::class.java.name) as PressVoiceRecFragment?; rec?.mRecorder != null }
        // the microphone's audio: Robolectric's MediaRecorder writes no file
        File(SDCacheHelper.getInstance().voicePath, rec!!.mRecorder!!.getFilePath()!!).writeBytes(ByteArray(64) { 1 })
        // the overlay's own count of seconds: a clip under one second is dropped as too short
        val seconds = PressVoiceRecFragment::class.java.getDeclaredField("recordedTime").apply { isAccessible = true }
        TestApp.await { seconds.getLong(rec) >= 1 }
        if (to != null) at = centre(rec!!.requireView().findViewById(to))
        send(MotionEvent.ACTION_MOVE, at)
        send(MotionEvent.ACTION_UP, at)
        TestApp.await { rec!!.dialog?.isShowing != true }
    }

    /** "+" → Camera; after a hold too short to keep, a held clip and its Use reach Bob as a video with its duration. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    fun aClipShotAfterATooShortHoldReachesTheFriend() {
        val (bob, screen) = freshChat("13800007901", "13800007902")
        val chat = screen.get()
        try {
            shadowOf(chat.application).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.RECORD_AUDIO)
            plusOpens(chat)
            TestApp.touch(cell(chat.window.decorView, chat.getString(R.string.im_camera_shoot))!!)
            val opened = shadowOf(chat).nextStartedActivity
            // the phone's back camera records at 480p, and its preview surface is made when the screen shows
            ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_480P, ShadowCamcorderProfile.createProfile(0, CamcorderProfile.QUALITY_480P, 2, 2, 2000000, 30, 640, 480, 3, 96000, 44100, 1))
            val rec = Robolectric.buildActivity(VideoRecorderActivity::class.java, opened).setup().visible().get()
            shadowOf(rec.requireViewById<SurfaceView>(R.id.main_surface_view)).fakeSurfaceHolder.run { callbacks.forEach { it.surfaceCreated(this) } }
            val media = VideoRecorderActivity::class.java.getDeclaredField("mediaUtils").apply { isAccessible = true }.get(rec) as MediaUtils
            val looper = shadowOf(Looper.getMainLooper())
            val button = rec.requireViewById<View>(R.id.main_press_control)
            fun press(ms: Long, held: () -> Unit = {}) {
                val at = IntArray(2).also { button.getLocationInWindow(it) }.let { floatArrayOf(it[0] + button.width / 2f, it[1] + button.height / 2f) }
                val down = SystemClock.uptimeMillis()
                fun send(action: Int) = rec.window.decorView.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, at[0], at[1], 0))
                send(MotionEvent.ACTION_DOWN)
                looper.idleFor(Duration.ofMillis(1000))
                held()
                looper.idleFor(Duration.ofMillis(ms - 1000))
                send(MotionEvent.ACTION_UP)
                looper.idle()
            }
            press(1000)
            assertEquals(rec.getString(R.string.im_time_too_short), ShadowToast.getTextOfLatestToast())
            press(2600) {
                // what the camera's encoder writes, and what the phone's decoder and player read from it
                val clip = File(media.getTargetFilePath()!!).apply { writeText("the clip") }
                val md5 = FileUtils.getFileMD5ToString(clip.path)
                for (path in listOf(clip.path, SDCacheHelper.getInstance().getVideoPathByFileName(md5) + "/" + md5)) {
                    mapOf(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH to "640", MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT to "480",
                        MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION to "0", MediaMetadataRetriever.METADATA_KEY_DURATION to "1850")
                        .forEach { (k, v) -> ShadowMediaMetadataRetriever.addMetadata(path, k, v) }
                    ShadowMediaMetadataRetriever.addFrame(path, FileUpLoadUtils.FIRST_FRAME, Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888))
                }
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.path), ShadowMediaPlayer.MediaInfo(1850, 0))
            }
            val use = rec.requireViewById<SendView>(R.id.view_send).selectLayout
            TestApp.await { use.isShown }
            TestApp.touch(use)
            shadowOf(chat).receiveResult(opened, shadowOf(rec).resultCode, shadowOf(rec).resultIntent)
            assertEquals(1850, TestApp.pushedMessage(bob, IMElemType.Video.type).get("duration").asInt)
        } finally {
            runCatching { screen.pause().stop().destroy() }
        }
        bob.close()
    }

    /** A group message's long-press menu shows only its sender's messages, and splits its words. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    fun aGroupMessagesMenuShowsItsSendersMessagesAndSplitsItsWords() {
        val bob = StubClient(server, "13800002306").signIn("Bob")
        TestApp.signInWithBothSockets(server, "13800002305", "Plus")
        val groupId = TestApp.createGroup(listOf(bob), "Team")
        val screen = TestApp.openChat(groupId, IMConversationType.Group)
        val chat = screen.get()
        fun bubble(text: String) = TestApp.views(chat.window.decorView, R.id.tv_msg).firstOrNull { (it as TextView).text.toString() == text }
        fun menu(text: String, item: String) {
            TestApp.touch(bubble(text)!!, longPress = true)
            TestApp.touch(cell(shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow!!.contentView, item)!!)
        }
        try {
            chat.requireViewById<EditText>(R.id.et_input).setText("mine")
            TestApp.touch(chat.requireViewById(R.id.bt_send))
            bob.send(groupId, "hello world", group = true)
            TestApp.await(20) { bubble("mine") != null && bubble("hello world") != null }
            menu("hello world", chat.getString(R.string.im_look_he))
            TestApp.await { chat.requireViewById<View>(R.id.ll_look_he).isShown && bubble("mine") == null && bubble("hello world") != null }

            menu("hello world", chat.getString(R.string.im_big_bang))
            val words = chat.supportFragmentManager.fragments.filterIsInstance<BigBangFragment>().single()
            TestApp.await { words.view?.findViewById<ViewGroup>(R.id.big_bang_layout)?.childCount == 2 }
            val split = words.requireView().findViewById<ViewGroup>(R.id.big_bang_layout)
            assertEquals(listOf("hello", "world"), (0 until 2).map { (split.getChildAt(it) as TextView).text.toString() })
        } finally {
            runCatching { screen.pause().stop().destroy() }
        }
        bob.close()
    }

    /** Bob's reply to the user's words in their group (FromGroupReply) shows with its quote: the group, the quoted sender, the time and words, and the reply; a touch on the quote keeps it whole. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    fun aReplyQuotedFromAGroupShowsItsQuote() {
        val (bob, screen) = freshChat("13800007930", "13800007931")
        val chat = screen.get()
        val me = UserInfoUtils.getInstance().userId!!
        val groupId = bob.rpc("/group/create", obj("user_ids" to listOf(me), "group_name" to "Camp")).getAsJsonObject("data").get("group_id").asLong
        val sent = System.currentTimeMillis()
        fun text(id: Int) = TestApp.views(chat.window.decorView, id).singleOrNull()?.let { (it as? TextView)?.text ?: (it as QDQQFaceView).text }?.toString()
        try {
            bob.send(me, "", contentType = IMElemType.FromGroupReply.type, content = obj("senderId" to me, "sendTime" to sent,
                "sendType" to IMElemType.TextNew.type, "sendContent" to "bring tents\nand cake", "replyContent" to "I will",
                "friendNickname" to "Plus", "groupId" to groupId, "groupName" to "Camp").toString())
            TestApp.await(20) { text(R.id.tv_reply_c) == "I will" }
            assertEquals(listOf("From group: Camp", "Plus", TimeUtils.getNewChatTime(sent, true), "bring tents\nand cake"),
                listOf(R.id.qdfv_group_name, R.id.tv_sender, R.id.tv_this_time, R.id.tv_send_c).map { text(it) })
            TestApp.touch(TestApp.views(chat.window.decorView, R.id.cl_reference).single())
            assertEquals(2, (TestApp.views(chat.window.decorView, R.id.tv_send_c).single() as TextView).lineCount)
        } finally {
            runCatching { screen.pause().stop().destroy() }
        }
        bob.close()
    }

    /** A member's first "@" in a group chat opened straight after sign-in lists the other members, whom the sign-in's group list leaves unstored. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    fun theAtPickerListsTheMembersStraightAfterSignIn() {
        val bob = StubClient(server, "13800053302").signIn("Bob")
        val carol = StubClient(server, "13800053303").signIn("Carol")
        val member = StubClient(server, "13800053301").signIn("Member")
        val groupId = bob.rpc("/group/create", obj("user_ids" to listOf(member.userId, carol.userId), "group_name" to "Team")).getAsJsonObject("data").get("group_id").asLong
        TestApp.signInWithBothSockets(server, "13800053301", "Member")
        TestApp.loadGroup(groupId)
        val screen = TestApp.openChat(groupId, IMConversationType.Group)
        val chat = screen.get()
        try {
            // the member looks at the chat a moment before typing: the members it fetched are stored
            TestApp.await(20) { (IMGroupManager.getInstance().getGroupInfoById(groupId)?.memberUpdateTime ?: 0L) > 0L }
            chat.requireViewById<EditText>(R.id.et_input).append("@")
            val picker = Robolectric.buildActivity(GroupAtMemberActivity::class.java, shadowOf(chat).nextStartedActivity).setup().visible()
            TestApp.await(20) { TestApp.views(picker.get().window.decorView, R.id.ktv_name).map { (it as QDQQFaceView).text.toString() }.toSet() == setOf("Bob", "Carol") }
            picker.pause().stop().destroy()
        } finally {
            runCatching { screen.pause().stop().destroy() }
        }
        bob.close()
        carol.close()
    }

    /** Two of Bob's messages, picked by touch and forwarded merged to Carol, reach her with the link of the record's upload (MergeMessageCallback). */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    fun aMergedRecordReachesTheFriendWithItsLink() {
        val (bob, carol) = listOf("13800004805" to "Bob", "13800004806" to "Carol").map { StubClient(server, it.first).signIn(it.second) }
        val me = TestApp.signIn(server, "13800004804", "Plus")
        listOf(bob, carol).forEach { server.state.makeFriends(me.userId, it.userId) }
        TestApp.connectLs()
        TestApp.signInIm(me)
        carol.send(me.userId, "hi")
        bob.send(me.userId, "first")
        bob.send(me.userId, "second")
        val from = Robolectric.buildActivity(Activity::class.java).setup().get()
        ChatActivity.go(from, bob.userId, IMConversationType.Single)
        val screen = Robolectric.buildActivity(ChatActivity::class.java, shadowOf(from).nextStartedActivity).setup().visible()
        val chat = screen.get()
        fun bubble(text: String) = TestApp.views(chat.window.decorView, R.id.tv_msg).firstOrNull { (it as TextView).text.toString() == text }
        try {
            TestApp.await(20) { bubble("second") != null && IMManagerExt.getInstance().conversationManager.getConversationByChatId(carol.userId, IMConversationType.Single) != null }
            TestApp.touch(bubble("first")!!, longPress = true)
            TestApp.touch(cell(shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow!!.contentView, chat.getString(R.string.im_multi_select))!!)
            TestApp.touch(bubble("second")!!)
            TestApp.touch(chat.requireViewById(R.id.iv_forward))
            TestApp.await { ShadowDialog.getLatestDialog()?.isShowing == true }
            TestApp.touch(cell(ShadowDialog.getLatestDialog().window!!.decorView, chat.getString(R.string.im_forward_merged))!!)
            TestApp.forwardTo(shadowOf(chat).nextStartedActivity, "Carol")
            val merge = TestApp.pushedMessage(carol, IMElemType.Merge.type)
            val record = GzipUtil.uncompress(URL(merge.get("url").asString).readText())
            assertTrue(record, record.contains("first") && record.contains("second"))
        } finally {
            runCatching { screen.pause().stop().destroy() }
        }
        bob.close()
        carol.close()
    }
}
