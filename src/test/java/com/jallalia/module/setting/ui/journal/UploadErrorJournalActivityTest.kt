package com.jallalia.module.setting.ui.journal

import android.widget.TextView
import com.jallalia.lib.upload.UpLoadManager
import com.jallalia.lib.utlis.LogUtil
import com.jallalia.module.setting.R
import com.jallalia.testing.TestApp
import com.tencent.mars.xlog.Mloger
import org.junit.Assert.assertArrayEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Today's log file, as the app wrote it up to the tap, goes to object storage (errorlog) whole while the app
 * keeps logging, and its address is reported to the SaaS service (app/error/report).
 */
@RunWith(RobolectricTestRunner::class)
class UploadErrorJournalActivityTest {

    private val server = TestApp.server()

    @Test
    fun todaysLogIsUploadedAndReported() {
        val me = TestApp.signIn(server, "13800000038", "Log")
        UpLoadManager.instance.init() // as IMLifecycle does after sign-in
        // init only starts the job that fetches the storage config and makes the upload SDK, without which an upload
        // fails at once; a user opens this screen well after sign-in, so the tap waits for it
        val sdk = UpLoadManager::class.java.getDeclaredField("mOssSDkLogic").apply { isAccessible = true }
        TestApp.await(20) { sdk.get(UpLoadManager.instance) != null }
        val day = SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(Date())
        val log = File(LogUtil.getLogPathByDay(day))
        val activity = Robolectric.buildActivity(UploadErrorJournalActivity::class.java).setup().get()
        activity.requireViewById<TextView>(R.id.btn_start).performClick()
        val flushed = log.readBytes() // the tap flushed the log before the upload took it
        repeat(200) { Mloger.d("still working $it " + "x".repeat(100)) } // the app goes on logging meanwhile
        val key = "/Android/$day/${me.userId}.xlog"
        TestApp.await(40) { synchronized(server.state) { server.state.files.keys.any { it.endsWith(key) } } }
        val stored = synchronized(server.state) { server.state.files.entries.first { it.key.endsWith(key) }.value.second }
        assertArrayEquals(flushed, stored)
        TestApp.await { synchronized(server.state) { server.state.feedback.any { it.toString().contains(key) } } }
    }
}
