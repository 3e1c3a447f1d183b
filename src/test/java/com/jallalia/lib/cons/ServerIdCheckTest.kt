/*
 * HttpCons.checkServerId is called against the stub server with a wrong id and then the right one,
 * checking the callback's result and the addresses in BHttpCons and SassCons. The second case
 * launches from the splash screen into login and goes from the server-id page to the button list
 * and back again twice.
 */
package com.jallalia.lib.cons

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import com.jallalia.entry.ui.SplashActivity
import com.jallalia.module.login.R
import com.jallalia.module.login.ui.login.LoginActivity
import com.jallalia.module.login.ui.login.LoginButtonListFragment
import com.jallalia.module.login.ui.login.LoginVerifyServerIdFragment
import com.jallalia.testing.TestApp
import cons.BHttpCons
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The company server id picks the servers (signed, encrypted entrance calls): a wrong id is refused with 602,
 * the code the id page counts towards its lockout; the right one's endpoint/cfg reply fills the app's addresses.
 */
@RunWith(RobolectricTestRunner::class)
class ServerIdCheckTest {

    private val server = TestApp.server()

    /**
     * Turns the asynchronous callback into a return value by polling until it fires. Only the
     * first callback is kept, so a later call cannot overwrite the result.
     */
    private fun check(id: String): Pair<Boolean, Int> {
        var r: Pair<Boolean, Int>? = null
        HttpCons.checkServerId(id) { ok, code, _ -> if (r == null) r = ok to code }
        TestApp.await(30) { r != null }
        return r!!
    }

    @Test
    fun wrongIdIsRefusedRightIdFillsAddresses() {
        TestApp.online()
        Robolectric.buildActivity(Activity::class.java).setup() // the id page's screen
        // The addresses are blanked so that the check after the wrong id shows they were left
        // untouched.
        BHttpCons.HTTP_GET_WEBSOCKET_ADDR = ""
        BHttpCons.HTTP_GET_LONG_SERVICE_ADDR = ""
        // Appending "9" makes the id differ from the server's own.
        assertEquals(false to 602, check(server.state.serverId + "9"))
        assertEquals("", BHttpCons.HTTP_GET_WEBSOCKET_ADDR)
        assertEquals(true to 0, check(server.state.serverId))
        assertEquals(server.imSocketUrl, BHttpCons.HTTP_GET_WEBSOCKET_ADDR)
        assertEquals(server.wsUrl, BHttpCons.HTTP_GET_LONG_SERVICE_ADDR)
        // The short address is expected with a trailing slash, unlike server.url.
        assertEquals(server.url + "/", BHttpCons.HTTP_GET_SHORT_ADDR)
        assertEquals(server.state.serverId, SassCons.getServerId())
    }

    /** Continue, back from the button list and Continue again at once (the config handed back from memory) opens the list both times. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    fun continueTwiceOpensTheButtonListBothTimes() {
        TestApp.online()
        TestApp.routeFromThisApp()
        val app = RuntimeEnvironment.getApplication()
        Robolectric.buildActivity(SplashActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup()
        var next: Intent? = null
        TestApp.await(20) { next = shadowOf(app).nextStartedActivity; next != null }
        // visible() attaches the activity's window, which the touches and the isShown checks below
        // need.
        val login = Robolectric.buildActivity(LoginActivity::class.java, next).setup().visible().get()
        repeat(2) {
            // single() fails the round if the id page is missing or present twice when the round
            // starts.
            val page = login.supportFragmentManager.fragments.filterIsInstance<LoginVerifyServerIdFragment>().single().requireView()
            page.findViewById<EditText>(R.id.et_server_id).setText(server.state.serverId)
            TestApp.touch(page.findViewById(R.id.bt_login))
            var back: View? = null
            // singleOrNull keeps the wait going while no button list exists, or more than one
            // does, and until its back arrow is shown.
            TestApp.await { back = login.supportFragmentManager.fragments.filterIsInstance<LoginButtonListFragment>().singleOrNull()?.view?.findViewById<View>(R.id.iv_back)?.takeIf { it.isShown }; back != null }
            // Going back returns to the id page, which the next round looks up again.
            TestApp.touch(back!!)
        }
    }
}
