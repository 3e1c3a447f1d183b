package com.jallalia.encryptalbum.ui.album

import android.view.View
import android.widget.EditText
import com.jallalia.encryptalbum.R
import com.jallalia.encryptalbum.ui.setting.AlbumSpaceActivity
import com.jallalia.lib.widget.CusAppActionLayout
import com.jallalia.testing.TestApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import stubserver.StubAlbum

/** With an album made, the grid's create cell shows, and a second album is made from it; the album route page's cards open their albums. */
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

    /** The album route page at 360x640 dp: a touch on each card opens its album (the encrypted one through AlbumInterceptor), on the bar's icon the album space. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    fun myAlbumCardsOpenTheirAlbums() {
        TestApp.signIn(server, "13800002102", "Album")
        TestApp.connectLs()
        TestApp.routeFromThisApp()
        val screen = Robolectric.buildActivity(MyAlbumActivitiy::class.java).setup()
        val page = screen.get()
        fun opened(): String { TestApp.await { shadowOf(page).peekNextStartedActivity() != null }; return shadowOf(page).nextStartedActivity.component!!.className }
        TestApp.await { page.requireViewById<View>(R.id.item_open_album).isShown }
        TestApp.touch(page.requireViewById(R.id.item_open_album))
        assertEquals(AlbumDetailActivity::class.java.name, opened())
        TestApp.touch(page.requireViewById(R.id.item_encry_album))
        assertEquals(EncryptedAlbumActivity::class.java.name, opened())
        TestApp.touch(page.requireViewById<CusAppActionLayout>(R.id.caal).more)
        assertEquals(AlbumSpaceActivity::class.java.name, opened())
        screen.pause().stop().destroy()
    }
}
