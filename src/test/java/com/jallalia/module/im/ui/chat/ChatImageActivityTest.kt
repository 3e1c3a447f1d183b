/*
 * Checks the single-picture viewer end to end. A plain host activity writes the PNG to its cache
 * directory and calls ChatImageActivity's launcher. Robolectric's shadow then yields the intent
 * that the launcher started, and the viewer is built from that intent. The test counts the pager's
 * pages and tears down both activities, viewer first.
 */
package com.jallalia.module.im.ui.chat

import android.app.Activity
import android.view.View
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.lib.widget.PhotoViewPager
import com.jallalia.module.im.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.Base64

/** The viewer opened for one chat picture (its chat, its message and its address) shows that picture. */
@RunWith(RobolectricTestRunner::class)
class ChatImageActivityTest {

    /** A 1x1 PNG. */
    private val png = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==")

    @Test
    fun singlePictureLauncherShowsThePicture() {
        val chat = Robolectric.buildActivity(Activity::class.java).setup()
        val photo = File(chat.get().cacheDir, "photo.png").apply { writeBytes(png) }
        ChatImageActivity.startActivity(chat.get(), 7L, IMConversationType.Single, 3L, photo.path, View(chat.get()))
        // The viewer's extras come only from the intent that the launcher passed to startActivity.
        val screen = Robolectric.buildActivity(ChatImageActivity::class.java, shadowOf(chat.get()).nextStartedActivity).setup()
        assertFalse(screen.get().isFinishing)
        // One page is expected for the one picture path passed.
        assertEquals(1, screen.get().requireViewById<PhotoViewPager>(R.id.viewpage).adapter!!.count)
        screen.pause().stop().destroy()
        chat.pause().stop().destroy()
    }
}
