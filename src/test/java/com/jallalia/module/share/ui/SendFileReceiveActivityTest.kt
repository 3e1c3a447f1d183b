package com.jallalia.module.share.ui

import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonParser
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.widget.face.QDQQFaceView
import com.jallalia.module.im.IMLifecycle
import com.jallalia.module.im.R
import com.jallalia.module.im.ui.contact.SelectSendActivity
import com.jallalia.module.im.utils.ForwardingUtils
import com.jallalia.testing.TestApp
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubserver.StubClient
import java.io.File
import java.net.URL
import java.util.Base64

/**
 * J32: text shared in from another app (ACTION_SEND) signs the app in to IM and is held for forwarding, with the picker
 * open; a file and an image shared in and sent from the picker reach the friend with the address of their upload.
 */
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

    @Test
    fun sharedFileAndImageReachTheFriendWithTheirAddress() {
        val bob = StubClient(server, "13800000326").signIn("Bob")
        val me = TestApp.signIn(server, "13800000325", "Sharer")
        server.state.makeFriends(me.userId, bob.userId)
        TestApp.connectLs()
        TestApp.signInIm(me)
        TestApp.routeFromThisApp()
        bob.send(me.userId, "hi") // a chat, so that the picker lists Bob
        TestApp.await { IMManagerExt.getInstance().conversationManager.getConversationByChatId(bob.userId, IMConversationType.Single) != null }
        val app = RuntimeEnvironment.getApplication()
        val downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).apply { mkdirs() }
        fun shareToBob(type: String, file: File) {
            Robolectric.buildActivity(SendFileReceiveActivity::class.java,
                Intent(Intent.ACTION_SEND).setType(type).putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file))).setup()
            var next: Intent? = null
            TestApp.await(20) { next = shadowOf(app).nextStartedActivity; next?.component?.className == SelectSendActivity::class.java.name }
            val send = Robolectric.buildActivity(SelectSendActivity::class.java, next).setup().get()
            val list = send.requireViewById<RecyclerView>(R.id.xRecyclerView) // a third of Robolectric's small screen: room for its header only
            var name: View? = null
            TestApp.await { list.measure(0, 0); list.layout(0, 0, 1080, 1920); name = TestApp.views(list, R.id.ktv_name).firstOrNull { (it as QDQQFaceView).text.toString() == "Bob" }; name != null }
            generateSequence(name) { it.parent as? View }.first { it.parent is RecyclerView }.performClick()
            TestApp.await { ShadowDialog.getLatestDialog()?.run { isShowing && findViewById<View>(R.id.tv_send) != null } == true }
            TestApp.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_send))
        }

        shareToBob("application/pdf", File(downloads, "plan.pdf").apply { writeText("the plan") })
        val file = JsonParser.parseString(TestApp.pushed(bob, IMElemType.File.type).get("msg").asString).asJsonObject
        assertEquals("the plan", URL(file.get("path").asString).readText())
        val png = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==")
        shareToBob("image/png", File(downloads, "dot.png").apply { writeBytes(png) })
        val image = JsonParser.parseString(TestApp.pushed(bob, IMElemType.ImageNew.type).get("msg").asString).asJsonObject
        assertArrayEquals(png, URL(image.get("url").asString).readBytes())
        bob.close()
    }
}
