package com.jallalia.entry

import android.os.Looper
import com.jallalia.entry.ui.SplashActivity
import com.jallalia.lib.app.BaseApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** J01: the app starts from its own Application and launcher; with nobody signed in, the launcher goes on to sign-in. */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Test
    fun launcherLeadsANewUserToSignIn() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is BaseApp)
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(SplashActivity::class.java.name, launch.component!!.className)

        Robolectric.buildActivity(SplashActivity::class.java, launch).setup()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))

        val next = shadowOf(app).nextStartedActivity
        assertEquals("com.jallalia.module.login.ui.login.LoginActivity", next?.component?.className)
    }
}
