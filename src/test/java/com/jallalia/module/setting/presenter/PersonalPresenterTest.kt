package com.jallalia.module.setting.presenter

import android.content.Context
import android.net.ConnectivityManager
import android.os.Looper
import com.jallalia.testing.TestApp
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/**
 * The lock screen's immediate account deletion (user/cancel_account_now) is asked for again after a failure, but not at
 * once: with the network down the main looper runs dry between attempts.
 */
@RunWith(RobolectricTestRunner::class)
class PersonalPresenterTest {

    @Test
    fun failedImmediateDeletionIsAskedAgainAfterAPause() {
        TestApp.server()
        val cm = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, ShadowNetworkCapabilities.newInstance()) // no INTERNET: offline
        val main = shadowOf(Looper.getMainLooper())
        main.idle()
        PersonalPresenter().logoutAccountNow { }
        // the failure comes back on the main looper; a request sent from it at once would post the next failure there
        var tasks = 0
        while (!main.isIdle && tasks < 100) {
            main.runOneTask()
            tasks++
        }
        assertTrue(main.isIdle)
    }
}
