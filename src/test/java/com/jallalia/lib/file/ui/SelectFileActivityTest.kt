package com.jallalia.lib.file.ui

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jallalia.lib.file.R
import com.jallalia.lib.file.bean.FileBean
import com.jallalia.lib.file.utlis.FileManageUtil
import com.jallalia.lib.utlis.cache.SDCacheHelper
import com.jallalia.testing.TestApp
import com.jallalia.utlis.FileUtils
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The file picker lists a folder (sub-folders with their item count, files with name and size and a tick box);
 * a ticked file counts on the send button, which is off until one is ticked. A received file that no viewer in the app
 * opens offers another app. On a phone, the type switch opens and closes its three choices.
 */
@RunWith(RobolectricTestRunner::class)
class SelectFileActivityTest {

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    fun listsTicksAndOpensFiles() {
        val dir = File(SDCacheHelper.getInstance().saveFilePath).apply { mkdirs() }
        val file = File(dir, "report.bin").apply { writeText("quarterly numbers") }
        File(dir, "docs").apply { mkdirs(); File(this, "a.txt").writeText("a") }
        val pick = Robolectric.buildActivity(SelectFileActivity::class.java,
            Intent().putExtra("extraId", 7L).putExtra("extraType", 1)).setup().visible().get()
        // the type switch opens its three choices; choosing one closes them
        val choices = listOf(R.id.mobile_storage, R.id.mw_file, R.id.wx_file).map { pick.requireViewById<TextView>(it) }
        assertFalse(choices.any { it.isShown })
        TestApp.touch(pick.requireViewById(R.id.rl_file_type))
        assertTrue(choices.all { it.isShown })
        TestApp.touch(choices[1])
        TestApp.await { choices.none { it.isShown } }
        // the list stands in for an empty page until the folder is read
        TestApp.await { pick.findViewById<RecyclerView>(R.id.recyclerView)?.childCount == 2 }
        val list = pick.requireViewById<RecyclerView>(R.id.recyclerView)
        assertEquals("docs", list.getChildAt(0).findViewById<TextView>(R.id.item_file_Jname).text.toString())
        val row = list.getChildAt(1)
        assertEquals("report.bin", row.findViewById<TextView>(R.id.tv_name).text.toString())
        assertEquals(FileManageUtil.getInstance().getFileSize(file.length()), row.findViewById<TextView>(R.id.tv_size).text.toString())
        assertFalse(pick.requireViewById<TextView>(R.id.btn_send).isEnabled) // nothing ticked yet
        row.findViewById<CheckBox>(R.id.cb_choose).performClick()
        assertEquals(pick.getString(R.string.txt_send_tag, "1", "9"), pick.requireViewById<TextView>(R.id.btn_send).text.toString())
        assertTrue(pick.requireViewById<TextView>(R.id.btn_send).isEnabled)

        // opened as a chat's file message opens it; the local copy matches the MD5 the message names
        DownloadActivity.go(pick, 7L, 0L, FileBean(name = file.name, localPath = file.path, size = file.length(),
            path = FileUtils.getFileMD5ToString(file.path)), System.currentTimeMillis())
        val open = Robolectric.buildActivity(DownloadActivity::class.java, shadowOf(pick).nextStartedActivity).setup().get()
        TestApp.await { open.requireViewById<Button>(R.id.btn_open_other).visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, open.requireViewById<TextView>(R.id.tv_open_other).visibility)
    }
}
