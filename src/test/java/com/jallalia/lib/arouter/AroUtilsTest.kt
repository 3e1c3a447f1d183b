package com.jallalia.lib.arouter

import com.jallalia.lib.extend.extraStatus
import com.jallalia.lib.extend.extraValue
import com.jallalia.module.setting.ui.appeal.AccountBannedDetailActivity
import com.jallalia.testing.TestApp
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** AroUtils' route helpers open the screen that a route belongs to. */
@RunWith(RobolectricTestRunner::class)
class AroUtilsTest {

    /** A banned account's detail opens the banned detail screen with the account and the flag it reads. */
    @Test
    fun bannedDetailOpensTheBannedDetailScreen() {
        TestApp.routeFromThisApp()
        val app = shadowOf(RuntimeEnvironment.getApplication())
        AroUtils.goAccountBannedDetailActivity(7L)
        TestApp.await { app.peekNextStartedActivity() != null } // ARouter starts it from the main looper
        val started = app.nextStartedActivity
        assertEquals(AccountBannedDetailActivity::class.java.name, started.component?.className)
        assertEquals(7L, started.extraValue)
        assertEquals(true, started.extraStatus)
    }
}
