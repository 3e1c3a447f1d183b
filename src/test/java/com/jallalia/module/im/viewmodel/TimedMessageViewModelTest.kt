package com.jallalia.module.im.viewmodel

import android.content.Intent
import android.view.View
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.lib.extend.extraId
import com.jallalia.lib.framework.widget.magicIndicator.MagicIndicator
import com.jallalia.lib.framework.widget.magicIndicator.buildins.commonnavigator.CommonNavigator
import com.jallalia.lib.widget.face.QDQQFaceView
import com.jallalia.module.im.R
import com.jallalia.module.im.ui.group.timed_msg.TimedMessageActivity
import com.jallalia.testing.TestApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubserver.StubClient

/**
 * A scheduled group message saved as the add screen does (/group/timingMsg/set) is listed as pending (/get), on the
 * scheduled-messages screen too; when it is due and sent, it leaves that list and shows under Sent.
 */
@RunWith(RobolectricTestRunner::class)
class TimedMessageViewModelTest {

    private val server = TestApp.server()

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    fun scheduledMessageIsListedAsPendingUntilSent() {
        val bob = StubClient(server, "13800000111").signIn("Bob")
        bob.close()
        val me = TestApp.signInWithBothSockets(server, "13800000110", "Planner")
        val group = TestApp.createGroup(listOf(bob), "Plans")

        val vm = TimedMessageViewModel()
        val at = System.currentTimeMillis() + 3_600_000
        vm.addTimedMsg(group, "{\"content\":\"meeting at 5\"}", at, IMElemType.TextNew, null, emptyList())
        TestApp.await { vm.mStateLiveData.value?.let { it.isAddSuccess || it.isAddFail } == true }
        assertTrue(vm.mStateLiveData.value!!.addFailMsg, vm.mStateLiveData.value!!.isAddSuccess)

        vm.refresh(group, 0) // page 0, the pending tab
        TestApp.await { vm.mStateLiveData.value?.isTimedListNoMore == true || vm.mStateLiveData.value?.isTimedListEmpty == true }
        val pending = vm.getTimedMessages().single()
        assertEquals(at, pending.send_time)
        assertEquals(me.userId, pending.sender_id)
        assertTrue(pending.message.msg!!.contains("meeting at 5"))
        assertEquals(IMElemType.TextNew.type, pending.message.contentType)

        // the group's scheduled-messages screen shows it on its pending tab
        val screen = Robolectric.buildActivity(TimedMessageActivity::class.java, Intent().apply { extraId = group }).setup().visible().get()
        fun listed() = TestApp.views(screen.window.decorView, R.id.tv_content).any { (it as? QDQQFaceView)?.text?.toString()?.trim() == "meeting at 5" }
        TestApp.await { listed() }

        // its time comes with the screen open: it goes out and leaves the pending tab, and the Sent tab lists it
        synchronized(server.state) { server.state.timedMessages.values.single { it.groupId == group }.sendTime = System.currentTimeMillis() }
        TestApp.await { !listed() }
        val sent = (screen.requireViewById<MagicIndicator>(R.id.magicIndicator).navigator as CommonNavigator).getPagerTitleView(1)
        TestApp.touch(sent as View)
        TestApp.await { listed() }
    }
}
