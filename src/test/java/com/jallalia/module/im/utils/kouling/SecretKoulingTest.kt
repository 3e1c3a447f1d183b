package com.jallalia.module.im.utils.kouling

import android.net.ConnectivityManager
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import com.jallalia.lib.widget.dialog.BaseNiceDialog
import com.jallalia.testing.TestApp
import com.jallalia.utlis.ClipboardUtils
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import stubserver.StubClient

/** A secret friend code copied while the device is offline is checked (/privacy/check_code) once it is back online. */
@RunWith(RobolectricTestRunner::class)
class SecretKoulingTest {

    private val server = TestApp.server()

    @Test
    fun aCodeReadOfflineIsCheckedAgainOnline() {
        val bob = StubClient(server, "13800009923").signIn("Bob")
        val code = bob.rpc("/privacy/share_code").getAsJsonObject("data").get("code").asString
        bob.close()
        TestApp.signInWithBothSockets(server, "13800009922", "Quiet")
        val screen = Robolectric.buildActivity(AppCompatActivity::class.java).setup().visible()
        val host = screen.get()
        fun dialogShown() = host.supportFragmentManager.fragments.any { it is BaseNiceDialog }
        ClipboardUtils.copyText("#MO Secret Friend Code#\$$code\$")

        // offline: the check fails with the network error and shows no dialog
        val cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, ShadowNetworkCapabilities.newInstance())
        KoulingChecker.checkKeyword(host)
        screen.windowFocusChanged(true)
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(dialogShown())

        // back online, the same code read again (as the Chats list does on resume) is checked and answered
        TestApp.online()
        KoulingChecker.checkKeyword(host)
        TestApp.await(20) { dialogShown() }
        screen.pause().stop().destroy()
    }
}
