package com.jallalia.module.user.ui

import android.Manifest
import android.content.Intent
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.jallalia.lib.extend.extraValue
import com.jallalia.lib.im.IMManager
import com.jallalia.m.qrcode.ui.QRCodeScanActivity
import com.jallalia.module.im.ui.ScanReActivity
import com.jallalia.module.im.ui.WebLoginActivity
import com.jallalia.module.im.ui.chat.ConversationFragment
import com.jallalia.module.user.R
import com.jallalia.testing.TestApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.StubClient

/**
 * "log in the web client" opens the QR scanner (/qrcode/qr_scan) once the camera may be used; a scanned PC QR
 * (okweb/link) opens the web sign-in screen, whose confirmation signs that web client in (the code is then refused);
 * the Chats header's banner opens the web logout, which signs it out.
 */
@RunWith(RobolectricTestRunner::class)
class WebClientScanActivityTest {

    @Test
    fun scanButtonOpensScannerWithCameraAllowed() {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        TestApp.routeFromThisApp()
        app.grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES)
        val activity = Robolectric.buildActivity(WebClientScanActivity::class.java).setup().get()
        activity.requireViewById<View>(R.id.bt_scan).performClick()
        TestApp.await { app.peekNextStartedActivity() != null }
        assertEquals(QRCodeScanActivity::class.java.name, app.nextStartedActivity.component!!.className)
    }

    @Test
    fun scannedPcQrSignsTheWebClientInAndWebLogoutSignsItOut() {
        val server = TestApp.server()
        val bob = StubClient(server, "13800000405").signIn("Bob")
        val me = TestApp.signInWithBothSockets(server, "13800000404", "Desk", bob)
        TestApp.routeFromThisApp()
        bob.send(me.userId, "hi") // a chat, so that the Chats list (and its header) shows
        bob.close()
        val app = shadowOf(RuntimeEnvironment.getApplication())
        val qr = server.web.newClient() // the QR code the PC's web page shows

        Robolectric.buildActivity(ScanReActivity::class.java, Intent().apply { extraValue = qr }).setup()
        TestApp.await { app.peekNextStartedActivity() != null }
        val next = app.nextStartedActivity
        assertEquals(WebLoginActivity::class.java.name, next.component!!.className)
        val login = Robolectric.buildActivity(WebLoginActivity::class.java, next).setup().get()
        TestApp.await { login.findViewById<View>(R.id.clt) != null } // the scan is answered: loading gives way to the page
        login.requireViewById<View>(R.id.bt_login).performClick()
        TestApp.await { login.isFinishing && IMManager.getInstance().isWebLogin }
        assertEquals(me.userId, server.web.signedInAs(qr))

        // the used code is refused: its page says so
        val again = Robolectric.buildActivity(WebLoginActivity::class.java, next).setup().get()
        val refusal = ArrayList<View>()
        TestApp.await { again.window.decorView.findViewsWithText(refusal, again.getString(R.string.im_web_login_qr_invalid), View.FIND_VIEWS_WITH_TEXT); refusal.any { it.isShown } }

        // the Chats list's header shows the "signed in on the web" banner, which opens the web logout
        val chats = ConversationFragment()
        Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
            .supportFragmentManager.beginTransaction().add(android.R.id.content, chats).commitNow()
        val banner = chats.headWebLogin!!.requireViewById<View>(R.id.llt_web_login)
        TestApp.await(20) { banner.isShown && banner.height > 0 }
        banner.performClick()
        TestApp.await { app.peekNextStartedActivity() != null }
        val out = Robolectric.buildActivity(WebLoginActivity::class.java, app.nextStartedActivity).setup().get()
        out.requireViewById<View>(R.id.bt_login).performClick()
        TestApp.await { out.isFinishing }
        assertEquals(null, server.web.signedInAs(qr))
        assertFalse(IMManager.getInstance().isWebLogin)
    }
}
