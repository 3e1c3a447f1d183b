/*
 * Drives the new user's profile screen through picking an avatar from the album and uploading it
 * with Next. The screen opens a NiceDialog sheet whose album item starts the picker for a result.
 * The test runs that picker, touches its first photo and answers the picker's crop request with a
 * file. It then hands the picker's result back to the profile screen. After Next, it checks that
 * the stub server stored a file for the user's new icon URL.
 */
package com.jallalia.module.login.ui.register

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.jallalia.lib.widget.dialog.NiceDialog
import com.jallalia.module.login.R
import com.jallalia.testing.TestApp
import com.luck.picture.lib.config.PictureConfig
import com.yalantis.ucrop.UCrop
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File
import java.util.Base64

/** The profile page a new user completes after sign-in (/login/register_info). */
@RunWith(RobolectricTestRunner::class)
class RegisterInfoActivityTest {

    private val server = TestApp.server()

    /** The placeholder avatar opens the picker; a photo picked from the album is uploaded by Next as the avatar. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    fun newUserPicksAnAvatarFromTheAlbum() {
        val me = TestApp.signIn(server, "13800004400", "Newbie")
        val app = RuntimeEnvironment.getApplication()
        // Both media permissions are granted before any touch, so the album path does not wait on
        // a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
        val controller = Robolectric.buildActivity(RegisterInfoActivity::class.java).setup()
        val screen = controller.get()
        TestApp.touch(screen.requireViewById(R.id.iv_icon))
        // single() fails the test unless exactly one NiceDialog fragment is attached; its dialog
        // window holds the sheet's items.
        val sheet = screen.supportFragmentManager.fragments.filterIsInstance<NiceDialog>().single().dialog!!.window!!.decorView
        TestApp.touch(sheet.findViewById(R.id.tv_album))

        // the album picker: one photo tapped goes to the crop page, whose output comes back to the picker
        val pick = shadowOf(screen).nextStartedActivityForResult
        assertEquals(PictureConfig.CHOOSE_REQUEST, pick.requestCode)
        val png = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==")
        // The decoded bytes are written to a cache file, which the picker helper lists as the only
        // album entry; it returns the picker's controller and its grid.
        val (album, grid) = TestApp.albumPicker(pick.intent, listOf(File(app.cacheDir, "face.png").apply { writeBytes(png) }))
        val picker = album.get()
        TestApp.touch(grid.getChildAt(0))
        val crop = shadowOf(picker).nextStartedActivityForResult
        assertEquals(UCrop.REQUEST_CROP, crop.requestCode)
        // The crop output is another file with the same bytes, reported back through
        // UCrop.EXTRA_OUTPUT_URI as a successful crop.
        val cut = File(app.cacheDir, "face_cut.png").apply { writeBytes(png) }
        shadowOf(picker).receiveResult(crop.intent, Activity.RESULT_OK, Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, Uri.fromFile(cut)))
        TestApp.await { picker.isFinishing }
        // Robolectric does not pass one activity's result to another, so the picker's result code
        // and intent are handed to the screen here.
        shadowOf(screen).receiveResult(pick.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        album.pause().stop().destroy()

        TestApp.touch(screen.requireViewById(R.id.tv_next))
        // The upload runs asynchronously after Next, so the test polls the user's icon, reading it
        // under the state lock each time.
        TestApp.await(20) { synchronized(server.state) { server.state.users[me.userId]!!.icon.isNotEmpty() } }
        val icon = synchronized(server.state) { server.state.users[me.userId]!!.icon }
        // The icon is a full URL; removing the server URL and the slash leaves the key under which
        // the stub keeps the uploaded file.
        assertNotNull(icon, synchronized(server.state) { server.state.files[icon.removePrefix(server.url + "/")] })
        controller.pause().stop().destroy()
    }
}
