package com.jallalia.lib.file.utlis

import android.os.Handler
import android.os.Looper
import com.jallalia.lib.file.bean.FileBean
import com.jallalia.lib.file.bean.SD_ROOT
import java.io.File
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.Executors

/**
 * Lists folders for the file picker and formats file sizes.
 */
class FileManageUtil private constructor() {

    private val executor = Executors.newSingleThreadExecutor()
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Lists the folder at path (the storage root when null) off the main thread and hands the entries
     * to callback on the main thread: visible folders first, then files, each by name. A folder that
     * can't be read gives an empty list.
     */
    fun getList(path: String?, callback: (ArrayList<FileBean>) -> Unit) {
        val dir = File(path ?: SD_ROOT)
        executor.execute {
            val list = ArrayList<FileBean>()
            val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
            val children = dir.listFiles()?.filter { !it.isHidden } ?: emptyList()
            children.sortedWith(compareBy<File>({ it.isFile }, { it.name.lowercase() })).forEach { f ->
                if (f.isDirectory) {
                    val count = f.listFiles()?.count { !it.isHidden } ?: 0
                    list.add(FileBean(name = f.name, isFile = false, localPath = f.absolutePath, subCount = count))
                } else {
                    list.add(
                        FileBean(
                            name = f.name,
                            isFile = true,
                            localPath = f.absolutePath,
                            date = dateFormat.format(Date(f.lastModified())),
                            showSize = getFileSize(f.length()),
                            size = f.length()
                        )
                    )
                }
            }
            mainHandler.post { callback(list) }
        }
    }

    /** The size in bytes as shown: "512 B", "1.5 KB", "2.25 MB", "1.1 GB". */
    fun getFileSize(size: Long): String {
        val df = DecimalFormat("#.##")
        return when {
            size < 1024 -> "$size B"
            size < 1024L * 1024 -> df.format(size / 1024.0) + " KB"
            size < 1024L * 1024 * 1024 -> df.format(size / (1024.0 * 1024)) + " MB"
            else -> df.format(size / (1024.0 * 1024 * 1024)) + " GB"
        }
    }

    companion object {
        private val manager by lazy { FileManageUtil() }

        @JvmStatic
        fun getInstance(): FileManageUtil = manager
    }
}
