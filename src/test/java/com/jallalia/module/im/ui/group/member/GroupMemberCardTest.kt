/*
 * Builds a group with one invited member and one who joins on her own. The UI is then walked from
 * group info to the member list to each member's contact card, and the join line is read there.
 * The owner creates the group through GroupSocketApi with Bob, and Carol joins through her stub
 * client. TestApp.loadGroup brings the group into the app before any screen opens. Each screen is
 * built from the intent the previous one started, read from that activity's shadow.
 */
package com.jallalia.module.im.ui.group.member

import android.content.Intent
import android.graphics.Rect
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jallalia.lib.im.http.GroupSocketApi
import com.jallalia.lib.widget.face.QDQQFaceView
import com.jallalia.module.im.R
import com.jallalia.module.im.ui.contact.NewContactInfoActivity
import com.jallalia.module.im.ui.group.GroupInfoActivity
import com.jallalia.testing.TestApp
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubserver.StubClient

/** A card opened from a group's member list says how the member joined: who invited them, or by the group's QR code. */
@RunWith(RobolectricTestRunner::class)
class GroupMemberCardTest {

    private val server = TestApp.server()

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    fun aMembersCardSaysWhoInvitedThemOrThatTheyJoinedByQrCode() {
        val bob = StubClient(server, "13800002771").signIn("Bob")
        val carol = StubClient(server, "13800002772").signIn("Carol")
        TestApp.signInWithBothSockets(server, "13800002770", "Owner")
        val groupId = TestApp.reply(GroupSocketApi.createGroup(listOf(bob.userId), "Team")).data!!.groupId
        // Asserting the join here makes a failed join fail at its cause, rather than later as a
        // timeout waiting for her row.
        assertEquals(200, carol.joinGroup(groupId).get("code").asInt)
        TestApp.loadGroup(groupId)

        // group info (as the chat opens it) opens the member list, whose rows open the members' cards
        val info = Robolectric.buildActivity(GroupInfoActivity::class.java, Intent().putExtra("extraId", groupId).putExtra("extraStatus", 500)).setup()
        // The name reaching the header shows the group has loaded before its member entry is
        // touched.
        TestApp.await(20) { info.get().requireViewById<TextView>(R.id.tv_group_name).text == "Team" }
        val members = info.get().requireViewById<View>(R.id.llt_member)
        members.requestRectangleOnScreen(Rect(0, 0, members.width, members.height), true) // scrolled to, as a finger does
        TestApp.touch(members)
        val all = Robolectric.buildActivity(GroupMemberAllActivity::class.java, shadowOf(info.get()).nextStartedActivity).setup()
        val list = all.get().requireViewById<RecyclerView>(R.id.xRecyclerView)
        // Looks only at rows attached to the RecyclerView and gives null when none carries the
        // name. The list here holds three members: the owner, Bob and Carol.
        fun row(name: String) = (0 until list.childCount).map { list.getChildAt(it) }
            .firstOrNull { it.findViewById<QDQQFaceView>(R.id.ktv_name)?.text?.toString() == name }
        // Opens the named member's card, waits until the invite item is shown, and returns its
        // text trimmed. The card is destroyed in finally even if the wait fails, so each call
        // reads a fresh nextStartedActivity.
        fun joinLine(name: String): String {
            TestApp.await(20) { row(name) != null }
            TestApp.touch(row(name)!!)
            val card = Robolectric.buildActivity(NewContactInfoActivity::class.java, shadowOf(all.get()).nextStartedActivity).setup()
            try {
                TestApp.await(20) { card.get().requireViewById<View>(R.id.item_group_invite).isShown }
                return card.get().requireViewById<TextView>(R.id.btv_invite).text.toString().trim()
            } finally {
                card.pause().stop().destroy()
            }
        }
        // The owner added Bob at creation, so his line is the owner's name followed by the invite
        // string. Carol joined by herself, so hers is the QR-code string alone.
        assertEquals("Owner " + all.get().getString(R.string.im_join_group_by_invite), joinLine("Bob"))
        assertEquals(all.get().getString(R.string.im_join_group_by_qrcode), joinLine("Carol"))
        // Destroys the member list before group info, the reverse of the order they were opened
        // in.
        listOf(all, info).forEach { it.pause().stop().destroy() }
        bob.close()
        carol.close()
    }
}
