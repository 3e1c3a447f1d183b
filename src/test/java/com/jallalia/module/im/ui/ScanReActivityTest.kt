/*
 * Bob creates a group over raw RPC and asks /group/qr for its code and home URL, then the app user
 * signs in. The test builds the scanned content as GroupScanActivity would and feeds it to
 * ScanReActivity as its extra. Each following screen is built from the intent the previous one
 * started: ScanRe → JoinGroupActivity → ChatActivity. Joining is checked on the server, and the
 * chat must show exactly the two expected system rows in order.
 */
package com.jallalia.module.im.ui

import android.content.Intent
import android.widget.TextView
import com.jallalia.lib.app.AppManager
import com.jallalia.lib.cons.ShareCons
import com.jallalia.lib.extend.extraValue
import com.jallalia.module.im.R
import com.jallalia.module.im.ui.chat.ChatActivity
import com.jallalia.module.im.ui.group.JoinGroupActivity
import com.jallalia.testing.TestApp
import java.net.URLEncoder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubserver.StubClient
import stubserver.StubCodec.obj

/** A scanned group-invite QR (made by /group/qr) opens the join screen (group/hgqr); joining there puts the user in the group, and the chat it opens welcomes them. */
@RunWith(RobolectricTestRunner::class)
class ScanReActivityTest {

    private val server = TestApp.server()

    /**
     * The 360x640 dp screen gives the chat's rows a real layout to be found in.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    fun scannedGroupQrJoinsTheGroup() {
        val bob = StubClient(server, "13800000321").signIn("Bob")
        // With an empty user list the new group holds only Bob.
        val groupId = bob.rpc("/group/create", obj("user_ids" to listOf<Long>(), "group_name" to "Readers"))
            .getAsJsonObject("data").get("group_id").asLong
        // Both the qr value and the home URL used below come from this reply.
        val qr = bob.rpc("/group/qr", obj("group_id" to groupId)).getAsJsonObject("data")
        val me = TestApp.signInWithBothSockets(server, "13800000320", "Me")

        // the code as GroupScanActivity draws it
        val content = ShareCons.getShareUrl(hashMapOf("st" to 403, "service" to server.state.serverId, "type" to 402,
            "data" to URLEncoder.encode(qr.get("qr").asString, "utf-8")), qr.get("home").asString)
        // The scanned text is handed in as the intent's extra, as the scan screen passes it on.
        val scan = Robolectric.buildActivity(ScanReActivity::class.java, Intent().apply { extraValue = content }).setup().get()
        var next: Intent? = null
        // nextStartedActivity returns each started intent once, so the also block keeps it when it
        // first appears.
        TestApp.await { shadowOf(scan).nextStartedActivity?.also { next = it } != null }
        assertEquals(JoinGroupActivity::class.java.name, next!!.component!!.className)

        val join = Robolectric.buildActivity(JoinGroupActivity::class.java, next).setup().get()
        TestApp.tap(join.requireViewById<TextView>(R.id.tvJoin))
        // The join request is answered asynchronously, so the test waits for the server's member
        // list to include the user.
        TestApp.await { me.userId in server.state.groups[groupId]!!.members }
        assertTrue(bob.userId in server.state.groups[groupId]!!.members)
        // the chat it opens shows the user's welcome and join rows (the join's push, msgType 113 with contentType 3007), once each
        TestApp.await { shadowOf(join).nextStartedActivity?.also { next = it } != null }
        // visible() attaches the window so the message rows are laid out and findable.
        val chat = Robolectric.buildActivity(ChatActivity::class.java, next).setup().visible().get()
        val rows = listOf("Me joined the group", "Me joined the group by scanning its QR code")
        // Comparing to the whole list fails on a missing row, an extra or repeated row, or a
        // different order.
        TestApp.await { TestApp.views(chat.window.decorView, R.id.tv_sys).map { (it as TextView).text.toString() } == rows }
        // The chat is finished through AppManager so the app's record of open screens drops it.
        AppManager.getInstance().finishActivity(chat)
        bob.close()
    }
}
