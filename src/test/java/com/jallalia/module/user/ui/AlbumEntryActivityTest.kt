package com.jallalia.module.user.ui

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.jallalia.lib.widget.CusUserItem
import com.jallalia.module.user.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** J21: the album entry shows the moment-album count and hides the public album while it is empty. */
@RunWith(RobolectricTestRunner::class)
class AlbumEntryActivityTest {

    private fun open(moments: Int, public: Int) = Robolectric.buildActivity(AlbumEntryActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), AlbumEntryActivity::class.java)
            .putExtra("extraId", 42L).putExtra("extraValue", moments).putExtra("extraStatus", public)).setup().get()

    @Test
    fun countsShownAndEmptyPublicAlbumHidden() {
        val empty = open(7, 0)
        val moment = empty.requireViewById<CusUserItem>(R.id.item_moment_album)
        assertEquals("7", moment.findViewById<TextView>(R.id.tv_value)!!.text.toString())
        assertEquals(View.GONE, empty.requireViewById<CusUserItem>(R.id.item_public_album).visibility)

        val shown = open(7, 3)
        val public = shown.requireViewById<CusUserItem>(R.id.item_public_album)
        assertEquals(View.VISIBLE, public.visibility)
        assertEquals("3", public.findViewById<TextView>(R.id.tv_value)!!.text.toString())
    }
}
