/*
 * Reports a user three ways against the stub server. One goes through the reason list and then
 * SubComplaintActivity's text and submit. One sends a moment report and a report on an unknown
 * user straight through SingleSocketApi. One picks two album photos, submits, and matches each
 * filed picture URL to the bytes the server stored. Every check reads the server's feedback list
 * through filed(), which polls under the server-state lock, and most flows wait on it with
 * TestApp.await because the report arrives asynchronously.
 */
package com.jallalia.module.im.ui.complaint

import android.Manifest
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.lib.extend.extraId
import com.jallalia.lib.extend.extraType
import com.jallalia.lib.extend.extraValue
import com.jallalia.lib.im.http.SingleSocketApi
import com.jallalia.module.im.R
import com.jallalia.lib.widget.dialog.CenterListDialog
import com.jallalia.testing.TestApp
import com.luck.picture.lib.config.PictureConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubserver.StubClient
import java.io.File
import java.util.Base64

/** A user is reported from the complaint screens (reason list, then SubComplaintActivity: LS 252 /index/user/complaint). */
@RunWith(RobolectricTestRunner::class)
class SubComplaintActivityTest {

    private val server = TestApp.server()

    /**
     * Returns the newest feedback entry whose text contains the given string, or null while none
     * is filed, so callers poll it until the report lands.
     */
    private fun filed(text: String) = synchronized(server.state) { server.state.feedback.lastOrNull { it.toString().contains(text) } }

    @Test
    fun complaintAboutAUserIsFiledWithItsReason() {
        val spammer = StubClient(server, "13800000311").signIn("Spammer")
        spammer.close()
        val me = TestApp.signIn(server, "13800000310", "Reporter")
        TestApp.connectLs()

        val start = Intent(RuntimeEnvironment.getApplication(), ComplaintListActivity::class.java)
        start.extraId = spammer.userId
        start.extraType = IMConversationType.Single
        val reasons = Robolectric.buildActivity(ComplaintListActivity::class.java, start).setup().get()
        val list = reasons.requireViewById<RecyclerView>(R.id.recyclerView)
        // Measuring with zero specs and laying out at a fixed 1080x1920 gives the list its
        // children, so a view holder exists for position 1.
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick() // the second reason
        val next = shadowOf(reasons).nextStartedActivity
        assertEquals(SubComplaintActivity::class.java.name, next.component!!.className)

        val screen = Robolectric.buildActivity(SubComplaintActivity::class.java, next).setup().get()
        screen.requireViewById<EditText>(R.id.et_content).setText("sends links to a fake shop")
        screen.requireViewById<android.view.View>(R.id.bt_submit).performClick()
        TestApp.await(20) { filed("sends links to a fake shop") != null }
        val c = filed("sends links to a fake shop")!!
        assertEquals(spammer.userId, c.get("user_id").asLong)
        // The second row (adapter position 1) is filed with type 2.
        assertEquals(2, c.get("t").asInt)
        assertEquals(me.userId, c.get("reporter").asLong)
    }

    @Test
    fun momentReportsAreFiledAndUnknownUsersRefused() {
        val poster = StubClient(server, "13800000313").signIn("Poster")
        poster.close()
        TestApp.signIn(server, "13800000312", "Reader")
        TestApp.connectLs()
        // The assertion shows the server's message text if the reply is not ok.
        val moment = TestApp.reply(SingleSocketApi.friendCircleComplaint(poster.userId, "fake prize", "", "2", "m-77"))
        assertTrue(moment.msg, moment.ok)
        val c = filed("fake prize")!!
        assertEquals("m-77", c.get("moment_id").asString)
        assertEquals(2, c.get("complaint_type").asInt)

        // An id no signed-in user holds is refused with code 400.
        val nobody = TestApp.reply(SingleSocketApi.friendComplaint(999999999L, "who?", "", "1"))
        assertFalse(nobody.ok)
        assertEquals(400, nobody.code)
    }

    /** Two photos picked from the album go out with the report; the sent page has no Submit. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    fun reportKeepsTwoAlbumPhotosAndItsSentPageHasNoSubmit() {
        val spammer = StubClient(server, "13800002601").signIn("Faker")
        spammer.close()
        TestApp.signInWithBothSockets(server, "13800002600", "Witness") // as after sign-in: IMLifecycle readies the uploads
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
        val start = Intent(app, SubComplaintActivity::class.java)
        start.extraId = spammer.userId; start.extraValue = "2"; start.extraType = IMConversationType.Single
        val controller = Robolectric.buildActivity(SubComplaintActivity::class.java, start).setup()
        val screen = controller.get()
        screen.requireViewById<EditText>(R.id.et_content).setText("posts stolen photos")
        TestApp.touch(screen.requireViewById<RecyclerView>(R.id.recyclerView).getChildAt(0)) // the add tile
        // The add tile opens exactly one CenterListDialog, and its window holds the choice rows,
        // one labelled with the album string.
        val choices = screen.supportFragmentManager.fragments.filterIsInstance<CenterListDialog>().single().dialog!!.window!!.decorView
        TestApp.touch(TestApp.views(choices, R.id.tv_item).first { (it as TextView).text == screen.getString(R.string.im_select_from_album) })

        // the album picker: two of its photos ticked, then Send
        val pick = shadowOf(screen).nextStartedActivityForResult
        assertEquals(PictureConfig.CHOOSE_REQUEST, pick.requestCode)
        val png = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==")
        // Appending each file's letter after the picture bytes makes the two files differ, so each
        // can be matched to its own stored upload below.
        val photos = listOf("a", "b").map { n -> File(app.cacheDir, "$n.png").apply { writeBytes(png + n.toByteArray()) } }
        val (album, grid) = TestApp.albumPicker(pick.intent, photos)
        val picker = album.get()
        // Ticking each grid cell's check button selects both files before Send.
        for (i in photos.indices) TestApp.touch(grid.getChildAt(i).findViewById(com.luck.picture.lib.R.id.btnCheck))
        TestApp.touch(picker.requireViewById(com.luck.picture.lib.R.id.picture_right))
        TestApp.await { picker.isFinishing }
        // The picker's result is handed to the report screen by hand, using the picker's own
        // result code and intent.
        shadowOf(screen).receiveResult(pick.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        album.pause().stop().destroy()
        // The count label starts with the number of pictures kept, so "2 " means both arrived.
        assertTrue(screen.requireViewById<TextView>(R.id.tv_img_num).text.startsWith("2 "))

        TestApp.touch(screen.requireViewById(R.id.bt_submit))
        TestApp.await(20) { filed("posts stolen photos") != null }
        // pic is a comma-separated list of URLs. Removing the server URL and slash leaves each
        // file's key in the server's files map, whose second value is the stored bytes.
        val pics = filed("posts stolen photos")!!.get("pic").asString.split(",")
        val stored = synchronized(server.state) { pics.map { server.state.files[it.removePrefix(server.url + "/")]!!.second } }
        // Order is not checked: each local file only has to equal some stored upload.
        photos.forEach { f -> assertTrue(f.name, stored.any { it.contentEquals(f.readBytes()) }) }
        // Once bt_know shows, the screen has switched to its sent page, and that page has no
        // bt_submit anywhere in the window.
        TestApp.await { screen.findViewById<View>(R.id.bt_know)?.isShown == true }
        assertTrue(TestApp.views(screen.window.decorView, R.id.bt_submit).isEmpty())
        controller.pause().stop().destroy()
    }
}
