/*
 * Tests AlbumEntryActivity and the encrypted album's password page. The entry screen gets its
 * counts as Intent extras, and the encrypted row is tapped after a password is set on the stub
 * server's user. The password page must start nothing after a wrong PIN and must start
 * EncryptedAlbumActivity after the right one.
 */
package com.jallalia.module.user.ui

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.jallalia.encryptalbum.R as AlbumR
import com.jallalia.encryptalbum.ui.album.EncryptedAlbumActivity
import com.jallalia.encryptalbum.ui.pwd.AlbumPwdActivity
import com.jallalia.lib.widget.CusUserItem
import com.jallalia.module.user.R
import com.jallalia.testing.TestApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.StubState

/**
 * The album entry shows the moment-album count and hides the public album while it is empty; the encrypted
 * album opens only through its password page (AlbumInterceptor), which refuses a wrong password.
 */
@RunWith(RobolectricTestRunner::class)
class AlbumEntryActivityTest {

    /**
     * extraValue carries the moment-album count and extraStatus the public-album count; extraId is
     * 42 in every call.
     */
    private fun open(moments: Int, public: Int) = Robolectric.buildActivity(AlbumEntryActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), AlbumEntryActivity::class.java)
            .putExtra("extraId", 42L).putExtra("extraValue", moments).putExtra("extraStatus", public)).setup().get()

    @Test
    fun countsShownAndEmptyPublicAlbumHidden() {
        // A public count of 0 is the case that must hide the public row, while the moment row
        // still shows its 7.
        val empty = open(7, 0)
        val moment = empty.requireViewById<CusUserItem>(R.id.item_moment_album)
        assertEquals("7", moment.findViewById<TextView>(R.id.tv_value)!!.text.toString())
        assertEquals(View.GONE, empty.requireViewById<CusUserItem>(R.id.item_public_album).visibility)

        // The same moment count with a public count of 3 makes the row visible and shows the "3".
        val shown = open(7, 3)
        val public = shown.requireViewById<CusUserItem>(R.id.item_public_album)
        assertEquals(View.VISIBLE, public.visibility)
        assertEquals("3", public.findViewById<TextView>(R.id.tv_value)!!.text.toString())
    }

    @Test
    fun encryptedAlbumAsksForItsPasswordAndRefusesAWrongOne() {
        val server = TestApp.server()
        val me = TestApp.signIn(server, "13800000421", "Album")
        TestApp.connectLs()
        val user = server.state.users[me.userId]!!
        // The password state is changed inside the server.state lock, and is stored as the MD5 of
        // "135790" with state 1.
        synchronized(server.state) { user.albumPwdMd5 = StubState.md5("135790"); user.albumPwdState = 1 } // set on the album's setting page
        TestApp.routeFromThisApp()
        val app = shadowOf(RuntimeEnvironment.getApplication())
        TestApp.tap(open(0, 0).requireViewById<CusUserItem>(R.id.item_encrypted_album))
        // The password page is looked for on the application's shadow, not on the entry
        // activity's.
        TestApp.await { app.peekNextStartedActivity() != null }
        val next = app.nextStartedActivity
        assertEquals(AlbumPwdActivity::class.java.name, next.component!!.className)

        val page = Robolectric.buildActivity(AlbumPwdActivity::class.java, next).setup().get()
        // Each digit picks its key by resource name, so '2' clicks tvNum2.
        fun type(pin: String) = pin.forEach { page.requireViewById<TextView>(page.resources.getIdentifier("tvNum$it", "id", page.packageName)).performClick() }
        type("246802")
        val hint = page.requireViewById<TextView>(AlbumR.id.tvInputHint)
        // After one wrong PIN the hint is expected to be the reinput-count text filled with "4",
        // and the stub records one mistake.
        TestApp.await { hint.text.toString() == page.getString(AlbumR.string.album_pwd_error_reinput_count, "4") }
        assertEquals(1, user.albumPwdMistakes)
        // A wrong PIN must not start any screen from the page.
        assertNull(shadowOf(page).peekNextStartedActivity())
        type("135790")
        TestApp.await { shadowOf(page).peekNextStartedActivity() != null }
        assertEquals(EncryptedAlbumActivity::class.java.name, shadowOf(page).nextStartedActivity.component!!.className)
    }
}
