/*
 * Opens the region picker against the test server, waits until the adapter holds as many rows as
 * the expected region list, then taps the first row. It reads the result intent from the
 * activity's shadow and compares it with the first region of the expected list.
 */
package com.jallalia.module.setting.ui

import android.app.Activity
import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import com.jallalia.lib.cons.SassCons
import com.jallalia.lib.extend.getExtraData
import com.jallalia.module.setting.R
import com.jallalia.module.setting.bean.BeanCountry
import com.jallalia.testing.TestApp
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf

/** The sign-in screen's country picker lists the SaaS regions (app/regions, signed) and hands the tapped one back. */
@RunWith(RobolectricTestRunner::class)
class CountryListActivityTest {

    private val server = TestApp.server()

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    fun regionsAreListedAndPickedOneIsReturned() {
        TestApp.pointAt(server)
        val activity = Robolectric.buildActivity(CountryListActivity::class.java).setup().get()
        // The expected list follows the screen's order: sorted by spell, and without region 86
        // when the build is international.
        val shown = server.state.regions.sortedBy { it.spell }.filter { !SassCons.isInternational() || it.regionId != "86" }
        // the loading view stands in the list's place until the regions come
        TestApp.await { activity.findViewById<RecyclerView>(R.id.xRecyclerView)?.adapter?.itemCount == shown.size }
        // Idling lays out the rows, so a view holder exists at adapter position 0 before it is
        // touched.
        shadowOf(Looper.getMainLooper()).idle()
        TestApp.touch(activity.requireViewById<RecyclerView>(R.id.xRecyclerView).findViewHolderForAdapterPosition(0)!!.itemView)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val picked = shadowOf(activity).resultIntent.getExtraData<BeanCountry>()!!
        assertEquals(shown[0].regionId, picked.regionId)
        // The tag is the first letter of spell in upper case. For example, a spell of "albania"
        // gives the tag "A".
        assertEquals(shown[0].spell.first().uppercase(), picked.tag)
    }
}
