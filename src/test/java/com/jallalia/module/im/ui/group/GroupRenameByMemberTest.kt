package com.jallalia.module.im.ui.group

import android.app.Activity
import android.widget.TextView
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.lib.im.IMGroupManager
import com.jallalia.lib.widget.CusActionBar
import com.jallalia.module.im.R
import com.jallalia.module.im.ui.chat.ChatActivity
import com.jallalia.testing.TestApp
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubserver.StubClient
import stubserver.StubCodec.obj

/**
 * J10: another member's rename (IM msgType 17, contentType 77, pushed to the members as a group message) reaches the
 * app's member: its open group chat shows the new name in its title and, as the owner lets members see the group's
 * function notices (ChatDataController shows them to plain members only then), the rename notice; group info shows the
 * new name.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp")
class GroupRenameByMemberTest {

    private val server = TestApp.server()

    @Test
    fun theOwnersRenameReachesTheMembersOpenChatAndGroupInfo() {
        val bob = StubClient(server, "13800003610").signIn("Bob")
        val me = TestApp.signIn(server, "13800003611", "Member")
        TestApp.connectLs()
        TestApp.signInIm(me)
        val groupId = bob.rpc("/group/create", obj("user_ids" to listOf(me.userId), "group_name" to "Team")).getAsJsonObject("data").get("group_id").asLong
        assertEquals(200, bob.rpc("/group/funcs", obj("group_id" to groupId.toString(), "show_group_func_message" to "1")).get("code").asInt)
        IMGroupManager.getInstance().updateSessionGroupList()
        TestApp.await(20) { IMGroupManager.getInstance().getGroupInfoById(groupId) != null }

        // the group chat is open, and group info from its title bar
        val from = Robolectric.buildActivity(Activity::class.java).setup().get()
        ChatActivity.go(from, groupId, IMConversationType.Group)
        val chat = Robolectric.buildActivity(ChatActivity::class.java, shadowOf(from).nextStartedActivity).setup()
        chat.get().requireViewById<CusActionBar>(R.id.cusActionBar).more.performClick()
        val info = Robolectric.buildActivity(GroupInfoActivity::class.java, shadowOf(chat.get()).nextStartedActivity).setup()
        try {
            TestApp.await(20) { info.get().requireViewById<TextView>(R.id.tv_group_name).text == "Team" }
            assertEquals(200, bob.changeGroup(groupId, 77, "Crew").get("code").asInt)
            TestApp.await(20) { info.get().requireViewById<TextView>(R.id.tv_group_name).text == "Crew" }
            TestApp.await(20) { chat.get().requireViewById<CusActionBar>(R.id.cusActionBar).titleText == "Crew(2)" }
            val notice = chat.get().getString(R.string.im_someone_change_group_name, "Bob", "Crew")
            TestApp.await(20) { TestApp.views(chat.get().window.decorView, R.id.tv_sys).any { (it as TextView).text.toString() == notice } }
        } finally {
            runCatching { info.pause().stop().destroy() }
            runCatching { chat.pause().stop().destroy() }
            bob.close()
        }
    }
}
