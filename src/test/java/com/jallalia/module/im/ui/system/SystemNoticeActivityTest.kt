/*
 * Opens a system notice through SystemNoticeActivity.go with a title, an HTML body and a time in
 * milliseconds. The activity is built from the intent go started. The test then checks that the
 * HTML reached the page's WebView through loadDataWithBaseURL.
 */
package com.jallalia.module.im.ui.system

import android.webkit.WebView
import com.jallalia.lib.framework.widget.X5WebView
import com.jallalia.module.im.R
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A system notice opened from the conversation list shows its HTML content in the page view. */
@RunWith(RobolectricTestRunner::class)
class SystemNoticeActivityTest {

    @Test
    fun noticeContentIsShown() {
        val app = RuntimeEnvironment.getApplication()
        SystemNoticeActivity.go(app, "Maintenance", "<p>Service pauses at <b>02:00</b></p>", 1_700_000_000_000L)
        val intent = shadowOf(app).nextStartedActivity
        val activity = Robolectric.buildActivity(SystemNoticeActivity::class.java, intent).setup().get()
        // The cast takes the platform WebView behind X5WebView, whose shadow records the last
        // loadDataWithBaseURL call.
        val page = activity.requireViewById<X5WebView>(R.id.webView).view as WebView
        val data = shadowOf(page).lastLoadDataWithBaseURL.data
        // contains rather than equals lets the page wrap the body in further markup. The data
        // itself is the failure message.
        assertTrue(data, data.contains("<p>Service pauses at <b>02:00</b></p>"))
    }
}
