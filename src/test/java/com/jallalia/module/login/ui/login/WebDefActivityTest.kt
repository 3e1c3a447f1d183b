/*
 * Checks that touching the privacy item on the About screen starts WebDefActivity. The page must
 * load a URL under the stub server's /web/proto path and show the item's own title in its action
 * bar. The started intent is captured from the application shadow and replayed into a newly built
 * WebDefActivity.
 */
package com.jallalia.module.login.ui.login

import android.webkit.WebView
import com.jallalia.lib.widget.CusActionBar
import com.jallalia.lib.widget.CusUserItem
import com.jallalia.module.setting.ui.about.AboutActivity
import com.jallalia.testing.TestApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import com.jallalia.module.login.R as LoginR
import com.jallalia.module.setting.R as SettingR

/** About → privacy opens the in-app page (/login/web_def) on the server's {home}/proto with the item's title. */
@RunWith(RobolectricTestRunner::class)
class WebDefActivityTest {

    private val server = TestApp.server()

    @Test
    fun privacyItemOpensHomeProtoPage() {
        TestApp.pointAt(server)
        TestApp.routeFromThisApp()
        val about = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        about.requireViewById<CusUserItem>(SettingR.id.item_privacy).performClick()
        val app = shadowOf(RuntimeEnvironment.getApplication())
        // The touch may start the next screen asynchronously, so the test waits until an intent is
        // queued.
        TestApp.await { app.peekNextStartedActivity() != null }
        // Reading nextStartedActivity removes the intent from the queue; the peek above leaves it
        // in place.
        val intent = app.nextStartedActivity
        assertEquals(WebDefActivity::class.java.name, intent.component!!.className)

        // Built from the captured intent, so the page gets the same extras that AboutActivity put
        // in.
        val page = Robolectric.buildActivity(WebDefActivity::class.java, intent).setup().get()
        val url = shadowOf(page.requireViewById<WebView>(LoginR.id.webView)).lastLoadedUrl
        // The URL is passed as the assertion message, so a failure shows where the page actually
        // went.
        assertTrue(url, url.startsWith(server.url + "/web/proto"))
        assertEquals(about.getString(SettingR.string.setting_app_privacy),
            page.requireViewById<CusActionBar>(LoginR.id.cusActionBar).title.text.toString())
    }
}
