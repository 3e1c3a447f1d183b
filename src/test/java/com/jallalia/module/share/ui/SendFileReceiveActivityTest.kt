package com.jallalia.module.share.ui

import android.content.Intent
import com.jallalia.module.im.IMLifecycle
import com.jallalia.module.im.ui.contact.SelectSendActivity
import com.jallalia.module.im.utils.ForwardingUtils
import com.jallalia.testing.TestApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** J32: text shared in from another app (ACTION_SEND) signs the app in to IM and is held for forwarding, with the picker open. */
@RunWith(RobolectricTestRunner::class)
class SendFileReceiveActivityTest {

    private val server = TestApp.server()

    @Test
    fun sharedTextIsHeldForForwarding() {
        val me = TestApp.signIn(server, "13800000320", "Sharer")
        TestApp.connectLs()
        val app = RuntimeEnvironment.getApplication()
        IMLifecycle().onCreate(app) // the IM module's start, run by AppLifeCycleManager (by route) when the app starts
        IMLifecycle().onAccountLogin(me.userId)

        val share = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "look at this link")
        Robolectric.buildActivity(SendFileReceiveActivity::class.java, share).setup()
        var next: Intent? = null
        TestApp.await(20) { next = shadowOf(app).nextStartedActivity; next != null }
        assertEquals(SelectSendActivity::class.java.name, next!!.component!!.className)
        val held = ForwardingUtils.getInstance().mDatas.single()
        assertTrue(held.msg, held.msg!!.contains("look at this link"))
    }
}
