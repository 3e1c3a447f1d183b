package com.jallalia.lib.down.file

import com.jallalia.testing.TestApp
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.nio.file.Files
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit

/** A video download that several callers wait on, as DownLoadManager shares one task per path. */
@RunWith(RobolectricTestRunner::class)
class DownloadTaskTest {

    /** A caller that asks for the video while its download is running gets the file, and so does the first caller. */
    @Test
    fun everyCallerOfARunningDownloadGetsTheFile() {
        val web = MockWebServer()
        web.enqueue(MockResponse().setBody("video").setHeadersDelay(1, TimeUnit.SECONDS))
        web.start()
        val got = CopyOnWriteArrayList<String>()
        val task = DownloadTask(web.url("/v.mp4").toString(), Files.createTempDirectory("video").toString() + "/", "v")
        task.onListener({ got.add("first " + it.readText()) }, null)
        task.download()
        task.onListener({ got.add("second " + it.readText()) }, null)
        TestApp.await { got.size == 2 }
        assertEquals(listOf("first video", "second video"), got)
        web.shutdown()
    }
}
