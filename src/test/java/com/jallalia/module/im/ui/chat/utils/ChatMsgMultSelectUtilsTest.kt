package com.jallalia.module.im.ui.chat.utils

import android.app.Dialog
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.jallalia.encryptalbum.utils.AlbumUtils
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.enums.status.SendStatus
import com.jallalia.module.im.R
import com.jallalia.module.im.model.ImageMessageNew
import com.jallalia.module.im.model.TextMessage
import com.jallalia.testing.TestApp
import com.jallalia.utlis.ToastUtil
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubserver.StubAlbum
import java.io.File
import java.util.Base64

/** The chat's multi-select bar adds the picked pictures to an encrypted album: each add takes the pictures picked for it. */
@RunWith(RobolectricTestRunner::class)
class ChatMsgMultSelectUtilsTest {

    private val server = TestApp.server()

    /** A 1x1 PNG. */
    private val png = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==")

    private fun toast() = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    /** Waits for an album picker other than `before` to list the album (after its create row), and picks the album. */
    private fun pickAlbum(before: Dialog?): Dialog {
        var picker: Dialog? = null
        TestApp.await(20) {
            picker = ShadowDialog.getLatestDialog()?.takeIf { it !== before && it.isShowing && it.findViewById<View>(R.id.xRecyclerView) != null }
            picker?.let { TestApp.views(it.window!!.decorView, R.id.cl_parent).size == 2 } == true
        }
        TestApp.views(picker!!.window!!.decorView, R.id.cl_parent).last().performClick()
        return picker!!
    }

    @Test
    fun secondAddTakesThePicturesPickedForIt() {
        server.rpc.extras.albumSpace = 0L // the album is full
        try {
            val me = TestApp.signIn(server, "13800002971", "Album")
            TestApp.connectLs()
            synchronized(server.state) { StubAlbum(server.state.nextId(), me.userId, "Trips", 0).let { server.state.albums[it.id] = it } }
            AlbumUtils.totalSpace = 0L
            AlbumUtils.usedServerSpace = 0L
            AlbumUtils.usedLocalSpace = 0L
            val chat = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
            val album = TextView(chat.get()).also { chat.get().setContentView(it) }
            val select = ChatMsgMultSelectUtils.getInstance()
            select.setChatMsgData(mutableListOf()) // reset() clears this list: not that of an earlier test's chat
            select.reset()
            select.init(chat.get(), me.userId + 1, IMConversationType.Single)
            select.setBtnView(null, null, album)
            fun picture(dbId: Long, file: File) = ImageMessageNew(file.path).apply {
                message!!.dbId = dbId
                message!!.sendStatus = SendStatus.sendSuss
            }
            // an empty picture file can't be added; a real picture finds the album full
            val empty = picture(1L, File(chat.get().cacheDir, "empty.png").apply { writeBytes(ByteArray(0)) })
            val photo = picture(2L, File(chat.get().cacheDir, "photo.png").apply { writeBytes(png) })

            // first add: the empty picture and a text, which the confirm dialog leaves out
            select.addSelMsg(empty)
            select.addSelMsg(TextMessage("hi").apply { message!!.dbId = 3L })
            album.performClick()
            TestApp.await { ShadowDialog.getLatestDialog()?.run { isShowing && findViewById<View>(R.id.tv_confirm) != null } == true }
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_confirm).performClick()
            val first = pickAlbum(null)
            TestApp.await(20) { toast() == chat.get().getString(R.string.im_add_failed) }

            // second add: the real picture alone, which the album has no room for
            ToastUtil.oneTime = 0L
            select.addSelMsg(photo)
            album.performClick()
            pickAlbum(first)
            TestApp.await(20) { toast() == chat.get().getString(R.string.im_album_no_space) }
            select.reset()
            chat.pause().stop().destroy()
        } finally {
            server.rpc.extras.albumSpace = 1L shl 30
        }
    }
}
