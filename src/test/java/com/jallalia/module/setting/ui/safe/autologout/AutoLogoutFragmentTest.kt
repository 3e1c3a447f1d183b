package com.jallalia.module.setting.ui.safe.autologout

import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The auto-logout notice that the security screen shows before the auto-logout settings. */
@RunWith(RobolectricTestRunner::class)
class AutoLogoutFragmentTest {

    /** A screen made anew (a turn of the phone) with the notice open comes back, and the notice, its next step lost, closes. */
    @Test
    fun screenMadeAnewClosesTheNotice() {
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        AutoLogoutFragment("tip") {}.setShowBottom(true).showNow(host.get().supportFragmentManager, "AutoLogoutFragment")
        host.recreate()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(host.get().supportFragmentManager.findFragmentByTag("AutoLogoutFragment"))
        host.pause().stop().destroy()
    }
}
