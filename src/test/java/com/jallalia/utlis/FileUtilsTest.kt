package com.jallalia.utlis

import android.app.Application
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.io.File

/** The app's file helpers reading files packed in the app's assets. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FileUtilsTest {

    /** An asset is read from its own start to its own end, not from the start of the package holding it. */
    @Test
    fun assetIsReadFromItsStartToItsEnd() {
        val context = RuntimeEnvironment.getApplication()
        val length = File("src/main/assets/play_completed.mp3").length()

        val bytes = FileUtils.getFromAssets(context, "play_completed.mp3").use { it.readBytes() }

        assertEquals(length, bytes.size.toLong())
        // an MPEG audio frame starts the file
        assertEquals(listOf(0xFF.toByte(), 0xFB.toByte()), bytes.take(2))
    }
}
