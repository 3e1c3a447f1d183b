package com.jallalia.entry

import android.content.Intent
import com.jallalia.entry.ui.SplashActivity
import com.jallalia.lib.app.BaseApp
import com.jallalia.module.login.ui.login.LoginActivity
import com.jallalia.testing.TestApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** J01: the app starts from its own Application and launcher; with nobody signed in, the launcher goes on to sign-in. */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Test
    fun launcherLeadsANewUserToSignIn() {
        TestApp.server()
        TestApp.online()
        TestApp.routeFromThisApp()
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is BaseApp)
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(SplashActivity::class.java.name, launch.component!!.className)

        Robolectric.buildActivity(SplashActivity::class.java, launch).setup()
        // the splash waits 500 ms on the main looper, then the cloud IP list comes from the server
        var next: Intent? = null
        TestApp.await(20) { next = shadowOf(app).nextStartedActivity; next != null }
        assertEquals(LoginActivity::class.java.name, next?.component?.className)
    }
}
