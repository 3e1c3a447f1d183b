package com.jallalia.module.im.ui.group

import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.lib.app.AppManager
import com.jallalia.lib.im.IMGroupManager
import com.jallalia.lib.im.IMManager
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.im.http.GroupSocketApi
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.lib.widget.CusActionBar
import com.jallalia.lib.widget.face.QDQQFaceView
import com.jallalia.module.im.R
import com.jallalia.module.im.ui.chat.ChatActivity
import com.jallalia.module.im.ui.group.member.DeleteMemberActivity
import com.jallalia.module.im.ui.group.member.GroupMemberAllActivity
import com.jallalia.module.im.ui.album.ChatGroupImageActivity
import com.jallalia.module.setting.ui.PrivacySetActivity
import com.jallalia.testing.TestApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import stubserver.StubClient
import stubserver.StubCodec.obj

/**
 * A group made by /group/create holds its owner and the invited friend; the owner's dismiss in group info ends it.
 * The owner sets the group's notice and renames it from the group screens (IM msgType 17): the server keeps both and
 * the members get them, and the open group chat's title follows the new name. Remove members tags only the managers.
 * A member who leaves (IM msgType 88) is out of the group, the owner is told and the screens close. Another member's
 * rename (pushed to the members as contentType 77) reaches the app's member: its open group chat shows the new name in
 * its title and, once the owner turns on the group's function notices for members (ChatDataController shows them to plain
 * members only then; pushed to the open chat as a contentType 1000 notice), the rename notice; group info shows the new name.
 * The owner's invite-notice switch reaches the member's open chat the same way (sysType 907). A member's group info shows
 * the member count, which the group shows until its owner hides it.
 */
@RunWith(RobolectricTestRunner::class)
class GroupDismissTest {

    private val server = TestApp.server()

    @Test
    fun ownerCreatesAndDismissesGroupThenNoticeCloses() {
        val bob = StubClient(server, "13800000011").signIn("Bob")
        val me = TestApp.signInWithBothSockets(server, "13800000010", "Owner")
        val created = TestApp.reply(GroupSocketApi.createGroup(listOf(bob.userId), "Team"))
        assertTrue(created.msg, created.ok)
        val groupId = created.data!!.groupId
        assertEquals(setOf(me.userId, bob.userId), created.data!!.joinIds!!.toSet())
        TestApp.loadGroup(groupId)

        // group info's dismiss button, confirmed, ends the group
        val info = Robolectric.buildActivity(GroupInfoActivity::class.java, Intent().putExtra("extraId", groupId).putExtra("extraStatus", 500)).setup().get()
        TestApp.await(20) { info.requireViewById<View>(R.id.bt_dissolution).visibility == View.VISIBLE }
        TestApp.tap(info.requireViewById(R.id.bt_dissolution))
        TestApp.await { ShadowDialog.getLatestDialog()?.isShowing == true }
        ShadowDialog.getLatestDialog().window!!.decorView.findViewById<View>(R.id.tv_confirm).performClick()
        TestApp.await(20) { info.isFinishing }
        assertEquals(1, server.state.groups[groupId]!!.status)

        val notice = Robolectric.buildActivity(GroupDismissActivity::class.java).setup().get()
        notice.requireViewById<TextView>(R.id.tv_know).performClick()
        assertTrue(notice.isFinishing)
        bob.close()
    }

    /** Bob's group "Team", with the app's user (signed in with both sockets) a plain member, loaded by the app. */
    private fun bobsGroup(bobPhone: String, myPhone: String): Triple<StubClient, StubClient, Long> {
        val bob = StubClient(server, bobPhone).signIn("Bob")
        val me = TestApp.signInWithBothSockets(server, myPhone, "Member")
        val groupId = bob.rpc("/group/create", obj("user_ids" to listOf(me.userId), "group_name" to "Team")).getAsJsonObject("data").get("group_id").asLong
        TestApp.loadGroup(groupId)
        return Triple(bob, me, groupId)
    }

    /** Opens the group chat, then group info from its title bar, once it shows the group "Team". */
    private fun openInfo(groupId: Long): Pair<ChatActivity, GroupInfoActivity> {
        val chat = openChat(groupId)
        chat.requireViewById<CusActionBar>(R.id.cusActionBar).more.performClick()
        val info = Robolectric.buildActivity(GroupInfoActivity::class.java, shadowOf(chat).nextStartedActivity).setup().get()
        TestApp.await(20) { info.requireViewById<TextView>(R.id.tv_group_name).text == "Team" }
        return chat to info
    }

    @Test
    fun ownerSetsTheNoticeAndRenamesTheGroup() {
        val bob = StubClient(server, "13800000013").signIn("Bob")
        val carol = StubClient(server, "13800003312").signIn("Carol")
        TestApp.signInWithBothSockets(server, "13800000012", "Owner")
        val groupId = TestApp.reply(GroupSocketApi.createGroup(listOf(bob.userId, carol.userId), "Team")).data!!.groupId
        server.state.groups[groupId]!!.managers.add(bob.userId)
        TestApp.loadGroup(groupId)

        // group info opens from the group chat's title bar; its members, album and manage rows open their screens
        val (chat, info) = openInfo(groupId)
        val rows = listOf(R.id.llt_member, R.id.iv_group_groupImage, R.id.iv_group_manage).map {
            info.requireViewById<View>(it).performClick()
            shadowOf(info).nextStartedActivity
        }
        assertEquals(listOf(GroupMemberAllActivity::class.java.name, ChatGroupImageActivity::class.java.name, GroupManageActivity::class.java.name), rows.map { it.component!!.className })
        // info's strip shows each member and the + and - cells; the members screen lists the three members below the owner's header
        val strip = info.requireViewById<RecyclerView>(R.id.recyclerView)
        TestApp.await(20) { strip.childCount == 5 }
        assertTrue((0 until 5).all { strip.getChildAt(it).width < strip.width / 4 })
        val all = Robolectric.buildActivity(GroupMemberAllActivity::class.java, rows[0]).setup().get()
        TestApp.await(20) { all.findViewById<RecyclerView>(R.id.xRecyclerView)?.childCount == 4 }
        // Remove members (from the members screen) tags the manager Bob and not Carol, once group info's fetch has named the managers
        // (the creation's push has the app fetch the members too; a fetch answered before Bob was made a manager can land
        // after group info's, so the app's member fetch is asked again while waiting)
        var asked = 0L
        TestApp.await(20) {
            IMGroupManager.getInstance().getGroupInfoById(groupId)?.mangerIds == bob.userId.toString() ||
                false.also { if (System.currentTimeMillis() - asked > 2000) { asked = System.currentTimeMillis(); IMGroupManager.getInstance().getGroupMember(groupId) } }
        }
        TestApp.views(all.window.decorView, R.id.tv_delete).single().performClick()
        val remove = Robolectric.buildActivity(DeleteMemberActivity::class.java, shadowOf(all).nextStartedActivity).setup().get()
        val list = remove.requireViewById<RecyclerView>(R.id.xRecyclerView)
        fun tagged() = (0 until list.childCount).map { list.getChildAt(it) }
            .associate { it.findViewById<QDQQFaceView>(R.id.ktv_name).text.toString() to it.findViewById<View>(R.id.tv_manage_tag).isShown }
        TestApp.await(20) { tagged().size == 2 }
        assertEquals(mapOf("Bob" to true, "Carol" to false), tagged())

        info.requireViewById<View>(R.id.iv_group_notice).performClick()
        val board = Robolectric.buildActivity(GroupNoticeActivity::class.java, shadowOf(info).nextStartedActivity).setup().get()
        board.requireViewById<View>(R.id.iv_edit).performClick()
        board.requireViewById<EditText>(R.id.et_notice).setText("Meet at nine")
        TestApp.tap(board.requireViewById(R.id.tv_post))
        assertEquals("Meet at nine", TestApp.pushed(bob, 99).get("msg").asString)
        assertEquals("Meet at nine", server.state.groups[groupId]!!.notice)

        // the basic info screen (opened from group info) sends the name its name screen returns
        TestApp.tap(info.requireViewById(R.id.layout1))
        val basic = Robolectric.buildActivity(GroupBasicInfoActivity::class.java, shadowOf(info).nextStartedActivity).setup().get()
        TestApp.await(20) { basic.requireViewById<TextView>(R.id.tv_group_name).text == "Team" }
        TestApp.tap(basic.requireViewById(R.id.item_group_name_edit))
        val request = shadowOf(basic).nextStartedActivityForResult
        val name = Robolectric.buildActivity(GroupNameActivity::class.java, request.intent).setup().get()
        name.requireViewById<EditText>(R.id.et_nick).setText("Crew")
        name.requireViewById<CusActionBar>(R.id.cusActionBar).more.performClick()
        shadowOf(basic).receiveResult(request.intent, shadowOf(name).resultCode, shadowOf(name).resultIntent)
        assertEquals("Crew", TestApp.pushed(bob, 77).get("msg").asString)
        assertEquals("Crew", server.state.groups[groupId]!!.name)
        TestApp.await(20) { basic.requireViewById<TextView>(R.id.tv_group_name).text == "Crew" }
        TestApp.await(20) { chat.requireViewById<CusActionBar>(R.id.cusActionBar).titleText == "Crew(3)" }
        bob.close()
        carol.close()
    }

    /** On a phone, group info's name row and member strip have a height, the screen scrolls to its last row, and the name row opens the basic info (rename) page. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    fun groupInfoFitsAPhone() {
        val bob = StubClient(server, "13800003617").signIn("Bob")
        TestApp.signInWithBothSockets(server, "13800003616", "Owner")
        val groupId = TestApp.createGroup(listOf(bob), "Team")
        val (chat, info) = openInfo(groupId)

        // the strip shows both members and the + and - cells, each with a height
        val strip = info.requireViewById<RecyclerView>(R.id.recyclerView)
        TestApp.await(20) { strip.childCount == 4 }
        assertTrue((0 until 4).all { strip.getChildAt(it).height in 1..strip.height })
        // the rows run past the screen; scrolled to the end, the last one shows
        val scroll = info.requireViewById<View>(R.id.layout1).parent.parent as NestedScrollView
        val rows = scroll.getChildAt(0) as ViewGroup
        assertTrue(rows.height > scroll.height)
        scroll.scrollTo(0, rows.height)
        assertTrue(rows.getChildAt(rows.childCount - 1).getGlobalVisibleRect(Rect()))
        // the name row holds the group's name and opens the basic info page
        val nameRow = info.requireViewById<View>(R.id.layout1)
        assertTrue(nameRow.height > 0)
        TestApp.tap(nameRow)
        assertEquals(GroupBasicInfoActivity::class.java.name, shadowOf(info).nextStartedActivity.component!!.className)
        listOf(info, chat).forEach { AppManager.getInstance().finishActivity(it) }
        bob.close()
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    fun aMemberSeesTheGroupsMemberCount() {
        val (bob, _, groupId) = bobsGroup("13800003618", "13800003619")
        val (chat, info) = openInfo(groupId)
        TestApp.await(20) { info.requireViewById<TextView>(R.id.tv_member_count).text.toString() == "2" }
        listOf(info, chat).forEach { AppManager.getInstance().finishActivity(it) }
        bob.close()
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    fun theOwnersRenameReachesTheMembersOpenChatAndGroupInfo() {
        val (bob, _, groupId) = bobsGroup("13800003610", "13800003611")
        val (chat, info) = openInfo(groupId)

        // the owner turns the function notices on while the chat is open: the member's app is told (contentType 1000), not refetching
        assertEquals(200, bob.rpc("/group/funcs", obj("group_id" to groupId.toString(), "show_group_func_message" to "1")).get("code").asInt)
        TestApp.await(20) { IMGroupManager.getInstance().getGroupInfoById(groupId)?.showGroupFuncMessage == 1 }
        assertEquals(200, bob.changeGroup(groupId, 77, "Crew").get("code").asInt)
        TestApp.await(20) { info.requireViewById<TextView>(R.id.tv_group_name).text == "Crew" }
        TestApp.await(20) { chat.requireViewById<CusActionBar>(R.id.cusActionBar).titleText == "Crew(2)" }
        val notice = chat.getString(R.string.im_someone_change_group_name, "Bob", "Crew")
        TestApp.await(20) { TestApp.views(chat.window.decorView, R.id.tv_sys).any { (it as TextView).text.toString() == notice } }
        listOf(info, chat).forEach { AppManager.getInstance().finishActivity(it) }
        bob.close()
    }

    /** The owner's invite-notice switch reaches the member's open chat (sysType 907): the group setting by which it hides join and leave rows follows. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    fun theInviteNoticeSwitchReachesAnotherMember() {
        val (bob, _, groupId) = bobsGroup("13800003614", "13800003615")
        val chat = openChat(groupId)
        for (status in listOf(1, 0)) {
            assertEquals(200, bob.rpc("/group/funcs", obj("group_id" to groupId.toString(), "show_invite_message" to status.toString())).get("code").asInt)
            TestApp.await(20) { IMGroupManager.getInstance().getGroupInfoById(groupId)?.showInviteMessage == status }
        }
        AppManager.getInstance().finishActivity(chat)
        bob.close()
    }

    private fun openChat(groupId: Long): ChatActivity {
        val from = Robolectric.buildActivity(Activity::class.java).setup().get()
        ChatActivity.go(from, groupId, IMConversationType.Group)
        return Robolectric.buildActivity(ChatActivity::class.java, shadowOf(from).nextStartedActivity).setup().get()
    }

    /** The owner adds Carol (/group/invite, pushed to the members as msgType 90): the plain member's chat shows who invited whom (DealWithNextAddCallback). */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    fun aMemberAddedByTheOwnerBringsAJoinRow() {
        val (bob, _, groupId) = bobsGroup("13800003620", "13800003621")
        val carol = StubClient(server, "13800003622").signIn("Carol")
        assertEquals(200, bob.rpc("/group/invite", obj("group_id" to groupId, "user_ids" to listOf(carol.userId))).get("code").asInt)
        var msgId = 0L
        TestApp.await(20) { bob.received.poll()?.takeIf { it.get("msgType").asInt == 90 }?.let { msgId = it.getAsJsonObject("data").get("msgId").asLong } != null }
        TestApp.await(20) { IMManagerExt.getInstance().messageManager.getMsgByServer(groupId, IMConversationType.Group, msgId) != null }
        val chat = openChat(groupId)
        val row = chat.getString(R.string.im_a_invite_b_to_join_group, "Bob", "Carol")
        TestApp.await(20) { TestApp.views(chat.window.decorView, R.id.tv_sys).any { (it as TextView).text.toString() == row } }
        AppManager.getInstance().finishActivity(chat)
        bob.close()
        carol.close()
    }

    /** The owner adds Dan while the member's group chat is open: the join row shows there at once (MakeMsg posts the stored row). */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    fun aJoinRowReachesTheMembersOpenChat() {
        val (bob, _, groupId) = bobsGroup("13800005310", "13800005311")
        val dan = StubClient(server, "13800005312").signIn("Dan")
        // the chat has loaded its history (Bob's stored "hi") before Dan is added
        bob.send(groupId, "hi", group = true)
        TestApp.await(20) { IMManagerExt.getInstance().messageManager.getMessage(groupId, IMConversationType.Group, null).isNotEmpty() }
        val chat = openChat(groupId)
        TestApp.await(20) { TestApp.views(chat.window.decorView, R.id.tv_msg).any { (it as TextView).text.toString() == "hi" } }
        assertEquals(200, bob.rpc("/group/invite", obj("group_id" to groupId, "user_ids" to listOf(dan.userId))).get("code").asInt)
        val row = chat.getString(R.string.im_a_invite_b_to_join_group, "Bob", "Dan")
        TestApp.await(20) { TestApp.views(chat.window.decorView, R.id.tv_sys).any { (it as TextView).text.toString() == row } }
        AppManager.getInstance().finishActivity(chat)
        bob.close()
        dan.close()
    }

    /**
     * Dan (the app's user) turns on "Confirm before I am added to a group" on his Privacy page. Bob's invitation
     * (/group/invite) answers 408 and adds nobody; Dan's chat with Bob shows its card (contentType 1024), which opens the
     * invitation, whose Join (/group/agree) makes him a member.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    fun anInvitationThatWaitsForConsentIsJoinedFromItsCard() {
        val bob = StubClient(server, "13800008510").signIn("Bob")
        val dan = TestApp.signInWithBothSockets(server, "13800008511", "Dan", bob)
        val privacy = Robolectric.buildActivity(PrivacySetActivity::class.java).setup().visible().get()
        val switch = privacy.requireViewById<CompoundButton>(R.id.swGroupInviteVerify)
        TestApp.await { UserInfoUtils.getInstance().privacyPermission.isNotEmpty() }
        TestApp.touch(switch)
        TestApp.await { switch.isEnabled && UserInfoUtils.getInstance().privacyPermission.contains("\"group_auth\":1") }
        AppManager.getInstance().finishActivity(privacy)
        val groupId = bob.rpc("/group/create", obj("user_ids" to emptyList<Long>(), "group_name" to "Team")).getAsJsonObject("data").get("group_id").asLong
        assertEquals(408, bob.rpc("/group/invite", obj("group_id" to groupId, "user_ids" to listOf(dan.userId), "group_name" to "Team")).get("code").asInt)
        assertFalse(dan.userId in server.state.groups[groupId]!!.members)

        val chat = TestApp.openChat(bob.userId, IMConversationType.Single).get()
        var card: View? = null
        TestApp.await(20) { card = TestApp.views(chat.window.decorView, R.id.tvInviteHint).firstOrNull { (it as QDQQFaceView).text.toString() == "Team" }; card != null }
        TestApp.touch(card!!)
        val invitation = Robolectric.buildActivity(GroupInviteDetailActivity::class.java, shadowOf(chat).nextStartedActivity).setup().visible().get()
        TestApp.await(20) { invitation.requireViewById<TextView>(R.id.tv_invite_desc).text.endsWith(invitation.getString(R.string.im_someone_invite_you_join_group)) }
        TestApp.touch(invitation.requireViewById(R.id.tvJoin))
        TestApp.await(20) { dan.userId in server.state.groups[groupId]!!.members }
        TestApp.touch(card!!) // opened again, the accepted invitation shows no Join
        val again = Robolectric.buildActivity(GroupInviteDetailActivity::class.java, shadowOf(chat).nextStartedActivity).setup().visible().get()
        TestApp.await(20) { again.requireViewById<TextView>(R.id.tv_invite_desc).text.toString() == again.getString(R.string.im_you_accept_invite) && again.findViewById<View>(R.id.tvJoin)?.isShown != true }
        listOf(invitation, again, chat).forEach { AppManager.getInstance().finishActivity(it) }
        bob.close()
    }

    /** A member who opens the chat while everyone is shut up reads "Everyone is muted" without the input row; the owner's lift (contentType 112) brings the input back. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    fun aMemberWhoOpensAMutedChatGetsTheInputBackWhenLifted() {
        val (bob, _, groupId) = bobsGroup("13800005313", "13800005314")
        assertEquals(200, bob.rpc("/group/shutup", obj("group_id" to groupId, "status" to 1)).get("code").asInt)
        val chat = openChat(groupId)
        val banner = chat.requireViewById<TextView>(R.id.tv_shut_up_msg)
        TestApp.await(20) { banner.isShown && banner.text == chat.getString(R.string.im_all_member_shut_up) && !chat.requireViewById<View>(R.id.cl_input).isShown }
        assertEquals(200, bob.rpc("/group/shutup", obj("group_id" to groupId, "status" to 0)).get("code").asInt)
        TestApp.await(20) { chat.requireViewById<View>(R.id.cl_input).isShown }
        AppManager.getInstance().finishActivity(chat)
        bob.close()
    }

    /** The owner shuts everyone up (contentType 111): the member's open chat takes its input row away and shows the "Everyone is muted" banner in its place (ShutUpCallback's EventShutUp). */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    fun theOwnersMuteAllLocksTheMembersOpenChat() {
        val (bob, _, groupId) = bobsGroup("13800003623", "13800003624")
        val chat = openChat(groupId)
        assertTrue(chat.requireViewById<View>(R.id.cl_input).isShown)
        assertEquals(200, bob.rpc("/group/shutup", obj("group_id" to groupId, "status" to 1)).get("code").asInt)
        TestApp.await(20) { !chat.requireViewById<View>(R.id.cl_input).isShown }
        TestApp.await { chat.requireViewById<TextView>(R.id.tv_shut_up_msg).let { it.isShown && it.height > 0 && it.text == chat.getString(R.string.im_all_member_shut_up) } }
        AppManager.getInstance().finishActivity(chat)
        bob.close()
    }

    /** Bob dismisses the group; the member opens its group info from the open chat (/group/info fails with 400), and back in the chat Send brings the removed notice instead of sending. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    fun aMemberWhoOpensADismissedGroupsInfoGetsTheDismissedInput() {
        val (bob, _, groupId) = bobsGroup("13800005610", "13800005611")
        val chat = TestApp.openChat(groupId, IMConversationType.Group).get()
        assertEquals(200, bob.rpc("/group/dismiss", obj("group_id" to groupId)).get("code").asInt)
        TestApp.touch(chat.requireViewById<CusActionBar>(R.id.cusActionBar).more)
        val info = Robolectric.buildActivity(GroupInfoActivity::class.java, shadowOf(chat).nextStartedActivity).setup().visible().get()
        TestApp.await(20) { IMGroupManager.getInstance().getGroupInfoById(groupId)?.killStatus == 0 }
        AppManager.getInstance().finishActivity(info)
        chat.requireViewById<EditText>(R.id.et_input).setText("hi")
        TestApp.touch(chat.requireViewById(R.id.bt_send))
        TestApp.await { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.findViewById<TextView>(R.id.tv_title)?.text == chat.getString(R.string.im_removed_from_group_by_onwer_or_manager) }
        AppManager.getInstance().finishActivity(chat)
        bob.close()
    }

    /**
     * The owner posts a notice; entering the chat, the member sees it pop up (ChatDialogUtils).
     * A second notice into the open chat replaces the first's pop-up, counts no unread and no @ and is read, as a text.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    fun aNewNoticePopsUpOnEnteringTheChat() {
        val (bob, _, groupId) = bobsGroup("13800003625", "13800003626")
        assertEquals(200, bob.changeGroup(groupId, 99, "Meet at nine").get("code").asInt)
        // with the chat closed the notice counts one unread and one @
        val conversations = IMManagerExt.getInstance().conversationManager
        fun counts() = conversations.getConversationByChatId(groupId, IMConversationType.Group)?.let { it.unReadCount to it.atCount }
        TestApp.await(20) { counts() == (1 to 1) }
        val chat = openChat(groupId)
        fun popUp() = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.findViewById<TextView>(R.id.tv_content)?.text?.toString()
        TestApp.await(20) { popUp() == "Meet at nine" }
        // entering the chat clears both (ChatPresenter.updateAllReaded, off the main thread)
        TestApp.await(20) { counts() == (0 to 0) }
        // ResolveGroupMsg writes the counts before it posts the pop-up
        assertEquals(200, bob.changeGroup(groupId, 99, "Bring the slides").get("code").asInt)
        TestApp.await(20) { popUp() == "Bring the slides" }
        assertEquals(0 to 0, counts())
        // its "@All" row is read there too, so entering again shows no mention tip
        TestApp.await { IMManagerExt.getInstance().messageManager.getLastMessage(groupId, IMConversationType.Group)?.readStatus == 0 }
        AppManager.getInstance().finishActivity(chat)
        bob.close()
    }

    /**
     * Join approval on, Carol's QR request (IM msgType 113, answered 401) reaches the owner's open chat as its
     * request row (sysType 608). Its "Confirm" opens the approval page, whose button lets her in: the chat shows her join
     * row once and the request reads confirmed. A plain member's invitation's page lists its invitees, and a
     * request made while the owner is signed out comes with the sign-in's pull. Native graphics place the link in the text.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aJoinRequestReachesTheOwnerWhoConfirmsIt() {
        val bob = StubClient(server, "13800008510").signIn("Bob")
        val carol = StubClient(server, "13800008511").signIn("Carol")
        TestApp.signInWithBothSockets(server, "13800008512", "Owner")
        val groupId = TestApp.createGroup(listOf(bob), "Gate")
        server.state.groups[groupId]!!.auth = 1
        val chat = TestApp.openChat(groupId, IMConversationType.Group).get()
        assertEquals(401, carol.joinGroup(groupId).get("code").asInt)
        val asks = chat.getString(R.string.im_join_group_chat_bv_qr_code, "Carol")
        fun rows() = TestApp.views(chat.window.decorView, R.id.tv_sys).map { it as TextView }
        TestApp.await(20) { rows().any { it.text.toString() == asks + " " + chat.getString(R.string.im_to_confirm) } }
        touchLink(rows().single { it.text.startsWith(asks) }, chat.getString(R.string.im_to_confirm))
        val page = Robolectric.buildActivity(GroupInviteActivity::class.java, shadowOf(chat).nextStartedActivity).setup().visible().get()
        TestApp.touch(page.requireViewById(R.id.btnClone))
        TestApp.await(20) { carol.userId in server.state.groups[groupId]!!.members }
        val joined = chat.getString(R.string.im_someone_join_group_by_scan, "Carol")
        val confirmed = asks + " " + chat.getString(R.string.im_confirmed)
        TestApp.await(20) { rows().map { it.text.toString() }.let { it.count { r -> r == joined } == 1 && confirmed in it } }
        // Bob, a plain member, invites Dan and Eve; the approval page (from the request row's Confirm) shows each (/user/user_infos)
        val invited = listOf("Dan", "Eve").mapIndexed { i, n -> StubClient(server, "1380000881$i").signIn(n) }
        assertEquals(401, bob.rpc("/group/invite", obj("group_id" to groupId, "user_ids" to invited.map { it.userId })).get("code").asInt)
        val invites = chat.getString(R.string.im_join_group_chat_by_friend, "Bob", "2")
        TestApp.await(20) { rows().any { it.text.toString() == invites + " " + chat.getString(R.string.im_to_confirm) } }
        touchLink(rows().single { it.text.startsWith(invites) }, chat.getString(R.string.im_to_confirm))
        val approval = Robolectric.buildActivity(GroupInviteActivity::class.java, shadowOf(chat).nextStartedActivity).setup().visible().get()
        val grid = approval.requireViewById<RecyclerView>(R.id.recyclerView)
        fun cells() = (0 until grid.childCount).map { grid.getChildAt(it) }
        TestApp.await(20) { cells().size == 2 }
        assertEquals(listOf("Dan", "Eve"), cells().map { it.findViewById<TextView>(R.id.tv_name).text.toString() })
        assertTrue(cells().all { it.findViewById<ImageView>(R.id.shadowWrapper).let { a -> a.isShown && a.drawable != null } })
        AppManager.getInstance().finishActivity(approval)
        invited.forEach { it.close() }
        // Fay asks while the owner is signed out; the IM sign-in's pull brings her row once, and its Confirm lets her in
        AppManager.getInstance().finishActivity(chat)
        val owner = TestApp.signIn(server, "13800008512", "Owner")
        TestApp.await { !server.isOnline(owner.userId) }
        val fay = StubClient(server, "13888020001").signIn("Fay")
        assertEquals(401, fay.joinGroup(groupId).get("code").asInt)
        TestApp.connectLs()
        TestApp.signInIm(owner)
        val again = TestApp.openChat(groupId, IMConversationType.Group).get()
        val fayAsks = again.getString(R.string.im_join_group_chat_bv_qr_code, "Fay")
        fun fayRows() = TestApp.views(again.window.decorView, R.id.tv_sys).map { it as TextView }.filter { it.text.startsWith(fayAsks) }
        TestApp.await(20) { !IMManager.getInstance().isGetOfflineData && fayRows().size == 1 }
        touchLink(fayRows().single(), again.getString(R.string.im_to_confirm))
        val fayPage = Robolectric.buildActivity(GroupInviteActivity::class.java, shadowOf(again).nextStartedActivity).setup().visible().get()
        TestApp.touch(fayPage.requireViewById(R.id.btnClone))
        TestApp.await(20) { fay.userId in server.state.groups[groupId]!!.members }
        AppManager.getInstance().finishActivity(again)
        fay.close()
        bob.close()
        carol.close()
    }

    /** A finger at the centre of `part` of the text (a link in it), sent to its window as TestApp.touch sends a touch. */
    private fun touchLink(text: TextView, part: String) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
        val mid = text.text.indexOf(part) + part.length / 2
        val line = text.layout.getLineForOffset(mid)
        val at = IntArray(2).also { text.getLocationInWindow(it) }
        val x = at[0] + text.totalPaddingLeft + text.layout.getPrimaryHorizontal(mid)
        val y = at[1] + text.totalPaddingTop + (text.layout.getLineTop(line) + text.layout.getLineBottom(line)) / 2f
        val down = SystemClock.uptimeMillis()
        text.rootView.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        text.rootView.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0))
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun memberLeavesTheGroupAndTheOwnerIsTold() {
        val (bob, me, groupId) = bobsGroup("13800000015", "13800000014")
        val (chat, info) = openInfo(groupId)

        // Leave group, confirmed: group info and the chat close on the app's success, and the server no longer has me
        info.requireViewById<View>(R.id.bt_out).performClick()
        TestApp.await { ShadowDialog.getLatestDialog()?.isShowing == true }
        ShadowDialog.getLatestDialog().window!!.decorView.findViewById<View>(R.id.tv_del).performClick()
        TestApp.await(20) { info.isFinishing && chat.isFinishing }
        assertFalse(me.userId in server.state.groups[groupId]!!.members)
        TestApp.await(20) { bob.received.poll()?.takeIf { it.get("msgType").asInt == 88 }?.getAsJsonObject("data")?.get("senderid")?.asString == me.userId.toString() }
        bob.close()
    }
}
