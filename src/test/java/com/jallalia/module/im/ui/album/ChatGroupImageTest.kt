package com.jallalia.module.im.ui.album

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import com.google.gson.JsonObject
import com.jallalia.im.basic.bean.BeanLimitUser
import com.jallalia.lib.extend.setExtraId
import com.jallalia.lib.im.IMDataCallBack
import com.jallalia.lib.im.IMGroupManager
import com.jallalia.lib.im.http.GroupAlumSocketApi
import com.jallalia.lib.im.http.GroupSocketApi
import com.jallalia.lib.widget.CusActionBar
import com.jallalia.module.im.R
import com.jallalia.testing.TestApp
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import org.junit.Assert.assertArrayEquals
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubserver.StubClient
import stubserver.StubCodec.obj
import java.io.File
import java.util.Base64

/**
 * A photo picked on the group album screen goes up through the app's upload path (startUpload, the object
 * store under albumgroup/, finishUpload, the GroupAlbum message) and every member sees it listed, and in select mode
 * the menu's Save, Share and Delete take a touch; then the rules:
 * non-members are refused, members delete only their own uploads, limited members can't upload.
 */
@RunWith(RobolectricTestRunner::class)
class ChatGroupImageTest {

    private val server = TestApp.server()

    /** A 1x1 PNG. */
    private val png = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==")

    private fun group(vararg members: StubClient): Long {
        TestApp.connectLs()
        val created = TestApp.reply(GroupSocketApi.createGroup(members.map { it.userId }, "Album"))
        assertTrue(created.msg, created.ok)
        return created.data!!.groupId
    }

    private fun list(c: StubClient, groupId: Long): JsonObject = c.rpc("/group/album/list", obj("group_id" to groupId))

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    fun photoPickedOnAlbumScreenIsUploadedAndListedForEveryMember() {
        val bob = StubClient(server, "13800001201").signIn("Bob")
        val me = TestApp.signIn(server, "13800001200", "Ann")
        val groupId = group(bob)
        TestApp.signInIm(me)

        val activity = Robolectric.buildActivity(ChatGroupImageActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), ChatGroupImageActivity::class.java).setExtraId(groupId)).setup().get()
        val nav = activity.supportFragmentManager.findFragmentById(R.id.group_album_nav_host_fragment) as NavHostFragment
        val albumScreen = nav.childFragmentManager.fragments.single() as ChatGroupImageFragment
        // the picker hands back one photo
        val photo = File(RuntimeEnvironment.getApplication().cacheDir, "trip.png").apply { writeBytes(png) }
        val media = LocalMedia().apply { path = photo.path; realPath = photo.path; size = photo.length(); mimeType = "image/png" }
        albumScreen.onActivityResult(273, Activity.RESULT_OK, PictureSelector.putIntentResult(arrayListOf(media)))
        shadowOf(Looper.getMainLooper()).idle()
        val uploadScreen = nav.childFragmentManager.fragments.single() as ChatGroupImgUploadFragment
        uploadScreen.requireView().requireViewById<TextView>(R.id.tv_content).text = "Trip"
        TestApp.tap(uploadScreen.requireView().requireViewById<CusActionBar>(R.id.cusActionBar).more)

        // back on the album screen, the list it reloads holds the upload
        val model = ViewModelProvider(activity)[ChatGroupImageViewModel::class.java]
        TestApp.await(30) { model.photoDatas.value?.isNotEmpty() == true }
        val album = model.photoDatas.value!!.single()
        assertEquals(me.userId, album.userId)
        assertEquals("Trip", album.content)
        val url = album.images.single().image
        val key = url.removePrefix(server.url + "/")
        assertTrue(key, key.startsWith("${server.bucket}/albumgroup/${groupId}_on/"))
        assertArrayEquals(png, synchronized(server.state) { server.state.files[key]!!.second })

        // the other member sees it too, and gets the GroupAlbum message the app sends
        val bobs = list(bob, groupId)
        assertEquals(200, bobs.get("code").asInt)
        val entry = bobs.getAsJsonArray("data").single().asJsonObject
        assertEquals(url, entry.getAsJsonArray("images")[0].asJsonObject.get("image").asString)
        assertEquals("Ann", entry.get("user_name").asString)
        assertTrue(TestApp.pushed(bob, 1030).get("msg").asString.contains(url))

        // Select shows the menu, whose Save, Share and Delete a finger reaches: Save asks for a pick first; Select again
        // picks all, Share checks the picks with the server and Delete, confirmed, deletes them
        val screen = nav.childFragmentManager.fragments.single().requireView()
        val menu = screen.requireViewById<View>(R.id.ll_menu)
        assertFalse(menu.isShown)
        assertEquals("", screen.requireViewById<TextView>(R.id.tv_cancel).text.toString())
        TestApp.touch(screen.requireViewById(R.id.tv_select))
        assertTrue(menu.isShown)
        TestApp.touch(screen.requireViewById(R.id.iv_save))
        assertEquals(activity.getString(R.string.im_please_select_img_first),
            ShadowToast.getLatestToast().view!!.findViewById<TextView>(android.R.id.message).text.toString())
        TestApp.touch(screen.requireViewById(R.id.tv_select))
        TestApp.touch(screen.requireViewById(R.id.iv_share))
        TestApp.await { model.forwardState.value == 200 }
        TestApp.touch(screen.requireViewById(R.id.iv_delete))
        TestApp.await { ShadowDialog.getLatestDialog()?.isShowing == true }
        ShadowDialog.getLatestDialog().window!!.decorView.findViewById<View>(R.id.tv_confirm).performClick()
        TestApp.await(20) { list(bob, groupId).getAsJsonArray("data").size() == 0 }
        bob.close()
    }

    @Test
    fun nonMemberIsRefusedAndMembersDeleteOnlyTheirOwnPhotos() {
        val bob = StubClient(server, "13800001211").signIn("Bob")
        val eve = StubClient(server, "13800001212").signIn("Eve")
        TestApp.signIn(server, "13800001210", "Owner")
        val groupId = group(bob)
        // an upload of the owner's, with its bytes in the store
        val task = TestApp.reply(GroupAlumSocketApi.startUpload(groupId, 1, "mine"))
        assertTrue(task.msg, task.ok)
        val key = "${server.bucket}/albumgroup/${groupId}_on/img/a.jpg"
        synchronized(server.state) { server.state.files[key] = "image/jpeg" to png }
        val done = TestApp.reply(GroupAlumSocketApi.finishUpload(groupId, mutableListOf("${server.url}/$key"), task.data!!.taskId, 1, 1))
        assertTrue(done.msg, done.ok)
        val album = done.data!!

        // not a member: neither the list nor an upload
        assertEquals(402, list(eve, groupId).get("code").asInt)
        assertEquals(402, eve.rpc("/group/album/startUpload", obj("group_id" to groupId, "size" to 1, "content" to "")).get("code").asInt)
        // a plain member can't delete the owner's photo
        val ids = obj("group_id" to groupId, "album_ids" to listOf(album.albumId), "image_ids" to album.images.map { it.id })
        assertEquals(400, bob.rpc("/group/album/delete", ids).get("code").asInt)
        assertEquals(1, list(bob, groupId).getAsJsonArray("data").size())
        // the owner deletes it from the album screen's model: gone from the list and from the store
        val model = ChatGroupImageViewModel()
        model.deleteAlbum(groupId, album.images, setOf(album.albumId), album.images.map { it.id })
        TestApp.await { model.deleteState.value?.isNotEmpty() == true }
        assertEquals(0, list(bob, groupId).getAsJsonArray("data").size())
        assertFalse(synchronized(server.state) { server.state.files.containsKey(key) })
        bob.close(); eve.close()
    }

    @Test
    fun limitedMemberCannotUploadUntilTheLimitIsLifted() {
        val bob = StubClient(server, "13800001221").signIn("Bob")
        TestApp.signIn(server, "13800001220", "Owner")
        val groupId = group(bob)
        val start = obj("group_id" to groupId, "size" to 1, "content" to "")
        assertEquals(200, bob.rpc("/group/album/startUpload", start).get("code").asInt)
        // the owner limits Bob (AddGroupAlumActivity's call) and sees him on the list (GroupMemberAlbumActivity's)
        var added: Boolean? = null
        IMGroupManager.getInstance().addAlbumLimit(groupId, listOf(bob.userId), object : IMDataCallBack<String> {
            override fun onSuccess(obj: String) { added = true }
            override fun onError(errCode: Int, errMsg: String) { added = false }
        })
        TestApp.await { added != null }
        assertTrue(added!!)
        val limited = TestApp.reply(GroupAlumSocketApi.getLimitUserList(groupId))
        assertEquals(listOf(bob.userId), limited.data!!.map(BeanLimitUser::id))
        assertEquals("Bob", limited.data!!.single().nickname)
        assertEquals(407, bob.rpc("/group/album/startUpload", start).get("code").asInt)
        // Bob may not lift it himself; the owner can
        assertEquals(400, bob.rpc("/group/album/rmLimitUser", obj("group_id" to groupId, "member_ids" to listOf(bob.userId))).get("code").asInt)
        assertTrue(TestApp.reply(GroupAlumSocketApi.rmLimitUser(groupId, mutableListOf(bob.userId))).ok)
        assertEquals(200, bob.rpc("/group/album/startUpload", start).get("code").asInt)
        bob.close()
    }
}
