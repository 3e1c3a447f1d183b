package com.jallalia.lib.red.ui.mail

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jallalia.lib.red.R
import com.jallalia.testing.TestApp
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The wallet's mail list shows the announcements the server holds (/index/money_ann), newest first. */
@RunWith(RobolectricTestRunner::class)
class MailListActivityTest {

    private val server = TestApp.server()

    @Test
    fun postedAnnouncementsAreListedNewestFirst() {
        TestApp.signIn(server, "13800000017", "Mail")
        TestApp.connectLs()
        TestApp.routeFromThisApp()
        synchronized(server.state) {
            server.state.postMoneyAnn("Fees change", "<p>New fees</p>")
            Thread.sleep(5)
            server.state.postMoneyAnn("New bank", "<p>One more bank</p>")
        }
        val activity = Robolectric.buildActivity(MailListActivity::class.java).setup().get()
        // the list is out of the screen while its loading view shows
        TestApp.await { activity.findViewById<RecyclerView>(R.id.xRecyclerView)?.adapter?.itemCount == 2 }
        val list = activity.requireViewById<RecyclerView>(R.id.xRecyclerView)
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        // the list's first row is XRecyclerView's refresh header, as its callers count rows
        val titles = (0 until 2).map { list.findViewHolderForAdapterPosition(it + 1)!!.itemView.requireViewById<TextView>(R.id.tv_title).text.toString() }
        assertEquals(listOf("New bank", "Fees change"), titles)
    }
}
