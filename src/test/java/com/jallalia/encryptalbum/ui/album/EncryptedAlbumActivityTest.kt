package com.jallalia.encryptalbum.ui.album

import android.view.View
import android.widget.EditText
import com.jallalia.encryptalbum.R
import com.jallalia.testing.TestApp
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import stubserver.StubAlbum

/** J21: with an album made, the grid's create cell shows, and a second album is made from it. */
@RunWith(RobolectricTestRunner::class)
class EncryptedAlbumActivityTest {

    private val server = TestApp.server()

    @Test
    fun secondAlbumMadeFromTheGridsCreateCell() {
        val me = TestApp.signIn(server, "13800002101", "Album")
        TestApp.connectLs()
        fun mine() = synchronized(server.state) { server.state.albums.values.filter { it.owner == me.userId && it.isPublic == 0 } }
        synchronized(server.state) { StubAlbum(server.state.nextId(), me.userId, "Trips", 0).let { server.state.albums[it.id] = it } }
        val screen = Robolectric.buildActivity(EncryptedAlbumActivity::class.java).setup()
        val activity = screen.get()
        assertNull(activity.findViewById<View>(R.id.et_name)) // the create dialog's views are not on the album screen
        val grid = activity.requireViewById<View>(R.id.xRecyclerView)
        TestApp.await { TestApp.views(grid, R.id.cl_parent).size == 2 } // the album, then the create cell
        val create = TestApp.views(grid, R.id.cl_parent).last()
        assertTrue(create.height > 0)
        create.performClick()
        TestApp.await { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.et_name) != null }
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.et_name).setText("Family")
        dialog.findViewById<View>(R.id.tv_confirm).performClick()
        TestApp.await { mine().map { it.name } == listOf("Trips", "Family") }
        screen.pause().stop().destroy() // leaves the app's activity list, which later tests' album password page reads
    }
}
