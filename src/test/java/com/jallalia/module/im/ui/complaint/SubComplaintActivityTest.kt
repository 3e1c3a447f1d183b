package com.jallalia.module.im.ui.complaint

import android.content.Intent
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.lib.extend.extraId
import com.jallalia.lib.extend.extraType
import com.jallalia.lib.im.http.SingleSocketApi
import com.jallalia.module.im.R
import com.jallalia.testing.TestApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.StubClient

/** J30: a user is reported from the complaint screens (reason list, then SubComplaintActivity: LS 252 /index/user/complaint). */
@RunWith(RobolectricTestRunner::class)
class SubComplaintActivityTest {

    private val server = TestApp.server()

    private fun filed(text: String) = synchronized(server.state) { server.state.feedback.lastOrNull { it.toString().contains(text) } }

    @Test
    fun complaintAboutAUserIsFiledWithItsReason() {
        val spammer = StubClient(server, "13800000311").signIn("Spammer")
        spammer.close()
        val me = TestApp.signIn(server, "13800000310", "Reporter")
        TestApp.connectLs()

        val start = Intent(RuntimeEnvironment.getApplication(), ComplaintListActivity::class.java)
        start.extraId = spammer.userId
        start.extraType = IMConversationType.Single
        val reasons = Robolectric.buildActivity(ComplaintListActivity::class.java, start).setup().get()
        val list = reasons.requireViewById<RecyclerView>(R.id.recyclerView)
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick() // the second reason
        val next = shadowOf(reasons).nextStartedActivity
        assertEquals(SubComplaintActivity::class.java.name, next.component!!.className)

        val screen = Robolectric.buildActivity(SubComplaintActivity::class.java, next).setup().get()
        screen.requireViewById<EditText>(R.id.et_content).setText("sends links to a fake shop")
        screen.requireViewById<android.view.View>(R.id.bt_submit).performClick()
        TestApp.await(20) { filed("sends links to a fake shop") != null }
        val c = filed("sends links to a fake shop")!!
        assertEquals(spammer.userId, c.get("user_id").asLong)
        assertEquals(2, c.get("t").asInt)
        assertEquals(me.userId, c.get("reporter").asLong)
    }

    @Test
    fun momentReportsAreFiledAndUnknownUsersRefused() {
        val poster = StubClient(server, "13800000313").signIn("Poster")
        poster.close()
        TestApp.signIn(server, "13800000312", "Reader")
        TestApp.connectLs()
        val moment = TestApp.reply(SingleSocketApi.friendCircleComplaint(poster.userId, "fake prize", "", "2", "m-77"))
        assertTrue(moment.msg, moment.ok)
        val c = filed("fake prize")!!
        assertEquals("m-77", c.get("moment_id").asString)
        assertEquals(2, c.get("complaint_type").asInt)

        val nobody = TestApp.reply(SingleSocketApi.friendComplaint(999999999L, "who?", "", "1"))
        assertFalse(nobody.ok)
        assertEquals(400, nobody.code)
    }
}
