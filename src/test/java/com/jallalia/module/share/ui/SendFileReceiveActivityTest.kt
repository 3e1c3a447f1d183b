package com.jallalia.module.share.ui

import android.content.Intent
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Environment
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.upload.utils.file.FileUpLoadUtils
import com.jallalia.lib.utlis.cache.SDCacheHelper
import com.jallalia.module.im.IMLifecycle
import com.jallalia.module.im.ui.contact.SelectSendActivity
import com.jallalia.module.im.utils.ForwardingUtils
import com.jallalia.testing.TestApp
import com.jallalia.utlis.FileUtils
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import stubserver.StubClient
import java.io.File
import java.net.URL
import java.util.Base64

/**
 * Text shared in from another app (ACTION_SEND) signs the app in to IM and is held for forwarding, with the picker
 * open; a file, an image, a long text and a video shared in and sent from the picker reach the friend with the address of their upload.
 */
@RunWith(RobolectricTestRunner::class)
class SendFileReceiveActivityTest {

    private val server = TestApp.server()

    @Test
    fun sharedTextIsHeldForForwarding() {
        val me = TestApp.signIn(server, "13800000320", "Sharer")
        TestApp.connectLs()
        val app = RuntimeEnvironment.getApplication()
        IMLifecycle().onCreate(app) // the IM module's start, run by AppLifeCycleManager (by route) when the app starts
        IMLifecycle().onAccountLogin(me.userId)

        val share = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "look at this link")
        Robolectric.buildActivity(SendFileReceiveActivity::class.java, share).setup()
        var next: Intent? = null
        TestApp.await(20) { next = shadowOf(app).nextStartedActivity; next != null }
        assertEquals(SelectSendActivity::class.java.name, next!!.component!!.className)
        val held = ForwardingUtils.getInstance().mDatas.single()
        assertTrue(held.msg, held.msg!!.contains("look at this link"))
    }

    /** Bob, the app's user's friend, with a chat, so that the picker lists him. */
    private fun bobWithAChat(phone: String, bobPhone: String): StubClient {
        val bob = StubClient(server, bobPhone).signIn("Bob")
        val me = TestApp.signInWithBothSockets(server, phone, "Sharer", bob)
        TestApp.routeFromThisApp()
        bob.send(me.userId, "hi")
        TestApp.await { IMManagerExt.getInstance().conversationManager.getConversationByChatId(bob.userId, IMConversationType.Single) != null }
        return bob
    }

    /** What another app shares in, sent to Bob from the picker. */
    private fun shareToBob(share: Intent) {
        val app = RuntimeEnvironment.getApplication()
        Robolectric.buildActivity(SendFileReceiveActivity::class.java, share).setup()
        var next: Intent? = null
        TestApp.await(20) { next = shadowOf(app).nextStartedActivity; next?.component?.className == SelectSendActivity::class.java.name }
        TestApp.forwardTo(next!!, "Bob")
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    fun sharedFileAndImageReachTheFriendWithTheirAddress() {
        val bob = bobWithAChat("13800000325", "13800000326")
        val downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).apply { mkdirs() }
        fun shareToBob(type: String, file: File) = shareToBob(Intent(Intent.ACTION_SEND).setType(type).putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file)))

        shareToBob("application/pdf", File(downloads, "plan.pdf").apply { writeText("the plan") })
        val file = TestApp.pushedMessage(bob, IMElemType.File.type)
        assertEquals("the plan", URL(file.get("path").asString).readText())
        val png = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==")
        shareToBob("image/png", File(downloads, "dot.png").apply { writeBytes(png) })
        val image = TestApp.pushedMessage(bob, IMElemType.ImageNew.type)
        assertArrayEquals(png, URL(image.get("url").asString).readBytes())
        bob.close()
    }

    /** A long text, forwarded from the picker, reaches the friend with the address of its upload (TextBigTextCallback). */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    fun aLongTextReachesTheFriendWithItsAddress() {
        val bob = bobWithAChat("13800000327", "13800000328")
        val long = (1..600).joinToString(" ")
        shareToBob(Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, long))
        val text = TestApp.pushedMessage(bob, IMElemType.TextNew.type)
        assertEquals(long, URL(text.get("bigUrl").asString).readText())
        bob.close()
    }

    /**
     * A video shared in and sent from the picker reaches the friend as its uploaded video and snapshot, not
     * the sender's path (VideoMessageWithLocalUploadCallback sends it once its copy is made).
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    fun aSharedVideoReachesTheFriendUploaded() {
        val bob = bobWithAChat("13800000329", "13800000330")
        val clip = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).apply { mkdirs() }, "clip.mp4").apply { writeText("the clip") }
        // what the phone's decoder reads from the clip and from the app's copy of it (named by its MD5 in the video cache)
        val md5 = FileUtils.getFileMD5ToString(clip.path)
        for (path in listOf(clip.path, SDCacheHelper.getInstance().getVideoPathByFileName(md5) + "/" + md5)) {
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320")
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240")
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0")
            ShadowMediaMetadataRetriever.addFrame(path, FileUpLoadUtils.FIRST_FRAME, Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888))
        }
        shareToBob(Intent(Intent.ACTION_SEND).setType("video/mp4").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(clip)))
        val video = TestApp.pushedMessage(bob, IMElemType.Video.type)
        assertEquals("the clip", URL(video.get("videoPath").asString).readText())
        assertTrue(URL(video.get("snapshot").asString).readBytes().isNotEmpty())
        bob.close()
    }
}
