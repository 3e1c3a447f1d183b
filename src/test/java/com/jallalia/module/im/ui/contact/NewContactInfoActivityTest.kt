package com.jallalia.module.im.ui.contact

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.jallalia.lib.im.IMFriendsManager
import com.jallalia.lib.widget.face.SelectCopyFaceView
import com.jallalia.lib.widget.face.QDQQFaceView
import com.jallalia.module.im.R
import com.jallalia.module.im.ui.chat.ChatActivity
import com.jallalia.module.im.ui.friends.FriendInfoActivity
import com.jallalia.testing.TestApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import com.jallalia.utlis.ClipboardUtils
import stubserver.StubClient

/**
 * A friend's card (opened from the chat info's avatar) on a phone: its rows have a size, it scrolls to its last row.
 * A stranger's card offers Add friend, without Send message or a call; one's own card offers none of these, nor Block,
 * Secret chat or Remark.
 */
@RunWith(RobolectricTestRunner::class)
class NewContactInfoActivityTest {

    private val server = TestApp.server()

    /** The chat's info screen of this friend (FriendInfoActivity, which opens his card from his avatar), once it names him. */
    private fun chatInfoOf(friend: StubClient, name: String): ActivityController<FriendInfoActivity> {
        val from = Robolectric.buildActivity(Activity::class.java).setup().get()
        FriendInfoActivity.go(from, friend.userId, false, false)
        val info = Robolectric.buildActivity(FriendInfoActivity::class.java, shadowOf(from).nextStartedActivity).setup().visible()
        TestApp.await { info.get().requireViewById<QDQQFaceView>(R.id.tv_friend_name).text.toString() == name }
        return info
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    fun friendsCardScrollsToItsLastRowAndOpensTheChat() {
        val bob = StubClient(server, "13800003601").signIn("Bob")
        TestApp.signInWithBothSockets(server, "13800003600", "Me", bob)
        TestApp.await(20) { IMFriendsManager.getInstance().getContactInfo(bob.userId) != null }

        // the chat's info screen opens the card from the friend's avatar
        val info = chatInfoOf(bob, "Bob")
        assertTrue(info.get().requireViewById<View>(R.id.cl_search_container).height > 0)
        TestApp.tap(info.get().requireViewById(R.id.iv_friend_avatar))
        val opened = shadowOf(info.get()).nextStartedActivity
        assertEquals(NewContactInfoActivity::class.java.name, opened.component!!.className)
        info.pause().stop().destroy()
        val screen = Robolectric.buildActivity(NewContactInfoActivity::class.java, opened).setup().visible()
        val card = screen.get()
        try {
            // the remark row shows once the server has answered that Bob is a friend
            val remark = card.requireViewById<View>(R.id.item_remark)
            TestApp.await(20) { remark.isShown && remark.height > 0 }
            val send = card.requireViewById<View>(R.id.bt_send_msg)
            assertTrue(send.height > 0)

            // the rows stand in a scroll view that ends on the screen and scrolls to the last row shown
            val scroll = generateSequence(remark.parent as View) { it.parent as? View }.first { it is ScrollView } as ScrollView
            val rows = scroll.getChildAt(0) as ViewGroup
            val last = (0 until rows.childCount).map { rows.getChildAt(it) }.last { it.visibility == View.VISIBLE }
            val at = IntArray(2).also { scroll.getLocationInWindow(it) }
            assertTrue(at[1] + scroll.height <= card.window.decorView.height)
            assertTrue(last.bottom > scroll.height)
            scroll.scrollTo(0, rows.height)
            assertTrue(scroll.scrollY > 0 && last.bottom - scroll.scrollY <= scroll.height)

            send.performClick()
            val chat = shadowOf(card).nextStartedActivity
            assertEquals(ChatActivity::class.java.name, chat.component!!.className)
        } finally {
            runCatching { screen.pause().stop().destroy() }
        }
        bob.close()
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    fun strangersCardOffersAddFriendAndOwnCardNoAction() {
        val carol = StubClient(server, "13800002201").signIn("Carol")
        val me = TestApp.signInWithBothSockets(server, "13800002200", "Me")
        val from = Robolectric.buildActivity(Activity::class.java).setup().get()
        fun open(id: Long) = Robolectric.buildActivity(NewContactInfoActivity::class.java,
            NewContactInfoActivity.go(from, NewContactInfoActivity.TYPE_SEARCH, id, null, null, requestType = "fri_search")
                .let { shadowOf(from).nextStartedActivity }).setup().visible()
        fun shown(card: Activity, vararg ids: Int) = ids.filter { card.requireViewById<View>(it).isShown }

        // Carol's card, once the server has answered that she is a stranger: Add friend opens the friend request
        val stranger = open(carol.userId)
        val card = stranger.get()
        val add = card.requireViewById<TextView>(R.id.tv_one)
        TestApp.await(20) { add.isShown && add.text == card.getString(R.string.im_add_friend) }
        assertEquals(listOf<Int>(), shown(card, R.id.bt_send_msg, R.id.bt_send_voicecall))
        TestApp.touch(add)
        assertEquals(GreetAddFriendActivity::class.java.name, shadowOf(card).nextStartedActivityForResult.intent.component!!.className)
        stranger.pause().stop().destroy()

        // one's own card, once the server's answer has named it, offers no action
        val own = open(me.userId)
        TestApp.await(20) { own.get().requireViewById<TextView>(R.id.tv_nick_name).text.toString() == "Me" }
        assertEquals(listOf<Int>(), shown(own.get(), R.id.tv_one, R.id.bt_send_msg, R.id.bt_send_voicecall, R.id.tv_black,
            R.id.tv_two, R.id.tv_private_conversation, R.id.item_remark))
        own.pause().stop().destroy()
        carol.close()
    }

    /**
     * A touch on the account row copies the ID and says so (CopyAccountAction); Unblock on a card opened from
     * the blacklist for someone who is no longer a friend is refused and its loading dialog closes (AddBlackFailProgress).
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    fun accountRowCopiesTheIdAndARefusedUnblockClosesItsDialog() {
        val carol = StubClient(server, "13800002211").signIn("Carol")
        TestApp.signInWithBothSockets(server, "13800002210", "Me")
        val from = Robolectric.buildActivity(Activity::class.java).setup().get()
        NewContactInfoActivity.go(from, NewContactInfoActivity.TYPE_BLACK, carol.userId, null, null)
        val screen = Robolectric.buildActivity(NewContactInfoActivity::class.java, shadowOf(from).nextStartedActivity).setup().visible()
        val card = screen.get()
        val account = server.state.users[carol.userId]!!.account
        val row = card.requireViewById<SelectCopyFaceView>(R.id.scfv_q_account)
        TestApp.await(20) { row.text?.toString() == card.getString(R.string.txt_account, account) }
        TestApp.touch(row)
        assertEquals(account, ClipboardUtils.getText().toString())
        assertEquals(card.getString(R.string.im_id_copied),
            ShadowToast.getLatestToast()?.view?.findViewById<TextView>(android.R.id.message)?.text.toString())

        val unblock = card.requireViewById<TextView>(R.id.tv_one)
        assertEquals(card.getString(R.string.im_remove_black_op), unblock.text)
        TestApp.touch(unblock)
        assertTrue(card.supportFragmentManager.fragments.any { it is DialogFragment })
        TestApp.await { card.supportFragmentManager.fragments.none { it is DialogFragment } }
        screen.pause().stop().destroy()
        carol.close()
    }

    /** A friend's card's "…" opens its menu (ContactOptionsAction), and the menu's star item stars him. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    fun friendsCardMoreMenuStarsTheFriend() {
        val bob = StubClient(server, "13800002221").signIn("Bob")
        val me = TestApp.signInWithBothSockets(server, "13800002220", "Me", bob)
        TestApp.await(20) { IMFriendsManager.getInstance().getContactInfo(bob.userId) != null }
        val info = chatInfoOf(bob, "Bob")
        TestApp.touch(info.get().requireViewById(R.id.iv_friend_avatar))
        val screen = Robolectric.buildActivity(NewContactInfoActivity::class.java, shadowOf(info.get()).nextStartedActivity).setup().visible()
        info.pause().stop().destroy()
        val card = screen.get()
        val more = card.requireViewById<View>(R.id.tv_more)
        TestApp.await(20) { card.requireViewById<View>(R.id.item_remark).isShown && more.isShown }
        TestApp.touch(more)
        val menu = card.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().single().requireDialog().window!!.decorView
        TestApp.touch(TestApp.views(menu, R.id.tv_item).single { (it as TextView).text == card.getString(R.string.im_widgets_star_friend) })
        TestApp.await { server.state.friendship(me.userId, bob.userId)!!.loveStar > 0 }
        screen.pause().stop().destroy()
        bob.close()
    }
}
