/*
 * Opens MailDetailActivity with a BeanDBMail put in its intent by setExtraData and reads the HTML
 * the screen hands to its WebView. Robolectric's shadow keeps the last loadDataWithBaseURL call,
 * so the body and title are checked there.
 */
package com.jallalia.lib.red.ui.mail

import android.content.Intent
import android.webkit.WebView
import com.jallalia.lib.api.bean.BeanDBMail
import com.jallalia.lib.extend.setExtraData
import com.jallalia.lib.red.R
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A wallet mail opens with its HTML body as sent and its title escaped into the page head; no mail, no screen. */
@RunWith(RobolectricTestRunner::class)
class MailDetailActivityTest {

    /**
     * A null mail builds the intent with no extra at all.
     */
    private fun open(mail: BeanDBMail?) = Robolectric.buildActivity(MailDetailActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), MailDetailActivity::class.java).apply { if (mail != null) setExtraData(mail) }).setup().get()

    @Test
    fun mailBodyShownAndMissingMailCloses() {
        val activity = open(BeanDBMail(7, "Fees & <limits>", "<p>New fee: <b>0.1%</b></p>", sendTime = 1_700_000_000_000L))
        // The layout holds the SDK's WebView wrapper, and its view is cast to an Android WebView
        // so Robolectric's shadow can be read.
        val page = activity.requireViewById<com.tencent.smtt.sdk.WebView>(R.id.tv_content).view as WebView
        val data = shadowOf(page).lastLoadDataWithBaseURL.data
        assertTrue(data, data.contains("<p>New fee: <b>0.1%</b></p>"))
        // The ampersand and angle brackets of the title come out as entities, while the body's
        // tags stay as sent.
        assertTrue(data, data.contains("<title>Fees &amp; &lt;limits&gt;</title>"))
        // With no mail in the intent, the screen finishes during setup.
        assertTrue(open(null).isFinishing)
    }
}
