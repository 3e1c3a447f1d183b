/*
 * The tests sign a user in, connect the LS socket and point CacheHelper at that user. Then they
 * drive CustomerEmojiUtil, a singleton, and check the stub server's replies through its local
 * sticker cache. The first test adds a sticker, removes it and lists stickers, all through
 * callbacks that it waits on by polling. The second test feeds EmojiEditerActivity two activity
 * results with a recreate between them. It then waits for the cached sticker whose md5 matches the
 * picked file.
 */
package com.jallalia.lib.sticket.utils

import android.app.Activity
import android.content.Intent
import com.jallalia.lib.sticket.ui.EmojiEditerActivity
import com.jallalia.lib.upload.UpLoadManager
import com.jallalia.lib.utlis.cache.CacheHelper
import com.jallalia.testing.TestApp
import com.jallalia.utlis.FileUtils
import com.luck.picture.lib.entity.LocalMedia
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

/** A custom sticker added (/user/emoji/add) is reloaded (/user/emoji/list) into the local sticker cache; removal (/del) empties it. */
@RunWith(RobolectricTestRunner::class)
class CustomerEmojiUtilTest {

    private val server = TestApp.server()

    @Test
    fun addedStickerIsCachedThenRemoved() {
        val me = TestApp.signIn(server, "13800000340", "Sticky")
        TestApp.connectLs()
        CacheHelper.getInstance().init(me.userId) // as IMManager.setUserId does at sign-in
        val app = RuntimeEnvironment.getApplication()
        val emoji = CustomerEmojiUtil.getInstance()
        // The value stays null until the callback runs, so the wait ends on either answer, and
        // assertTrue then reports a refusal.
        var added: Boolean? = null
        emoji.emojiAdd(app, "${server.url}/files/cat.gif", "0cc175b9c0f1b6a831c399e269772661", 120, 90) { added = it }
        TestApp.await { added != null }
        assertTrue(added!!)
        // single() fails on an empty cache and on more than one entry, so a sticker left over from
        // another add also fails here.
        val cached = emoji.getCache(app)!!.single()
        assertEquals("${server.url}/files/cat.gif", cached.url)
        assertEquals(120, cached.width)

        emoji.emojiRem(app, cached.id.toString()) { emptyList() }
        TestApp.await { emoji.getCache(app)!!.isEmpty() }
        var listed: List<*>? = null
        // A null list is turned into a non-empty one, so the wait still ends and the assertion
        // below fails instead.
        emoji.emojiList(app) { list, _ -> listed = list ?: listOf(1) }
        TestApp.await { listed != null }
        assertEquals(emptyList<Any>(), listed)
    }

    /** A sticker picked in the editor is added when the preview says yes after the editor was made again (a rotation). */
    @Test
    fun stickerPreviewedAcrossARecreatedEditorIsAdded() {
        val me = TestApp.signIn(server, "13800009173", "Sticky")
        TestApp.connectLs()
        CacheHelper.getInstance().init(me.userId)
        UpLoadManager.instance.init() // as IMLifecycle does after sign-in; the upload waits for its storage config
        // The private SDK field is read by reflection. The upload can only start once init has
        // filled it.
        val sdk = UpLoadManager::class.java.getDeclaredField("mOssSDkLogic").apply { isAccessible = true }
        TestApp.await(20) { sdk.get(UpLoadManager.instance) != null }
        val app = RuntimeEnvironment.getApplication()
        // The file's bytes feed FileUtils.getFileMD5ToString, whose result the cache entry must
        // match at the end.
        val picked = File(app.cacheDir, "picked.gif").apply { writeBytes("GIF89a".toByteArray() + ByteArray(64) { it.toByte() }) }
        val media = LocalMedia().apply { path = picked.path; mimeType = "image/gif" }
        // onActivityResult is protected, so it is called by reflection, and always with RESULT_OK.
        fun result(activity: Activity, requestCode: Int, data: Intent?) =
            Activity::class.java.getDeclaredMethod("onActivityResult", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Intent::class.java)
                .apply { isAccessible = true }.invoke(activity, requestCode, Activity.RESULT_OK, data)
        val editor = Robolectric.buildActivity(EmojiEditerActivity::class.java).setup()
        // the album's answer (request 188) opens the preview
        result(editor.get(), 188, Intent().putParcelableArrayListExtra("extra_result_media", arrayListOf(media)))
        // After recreate, editor.get() returns a new instance, so the preview result lands on an
        // editor that never saw the album result.
        editor.recreate()
        // the preview's yes (REQUEST_PREVIEW)
        result(editor.get(), 0x37, null)
        TestApp.await(20) { CustomerEmojiUtil.getInstance().getCache(app)?.singleOrNull()?.url_md5 == FileUtils.getFileMD5ToString(picked) }
        editor.pause().stop().destroy()
    }
}
