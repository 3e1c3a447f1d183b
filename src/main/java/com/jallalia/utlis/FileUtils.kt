/*
 * Gathers file and folder helpers that take either a path or a File. Several path overloads turn
 * the path into a File with getFileByPath and call the File overload. Copying, moving, renaming,
 * hashing, listing and naming go to Blankj's FileUtils. Deleting single files, reading local and
 * remote lengths, deriving a media type, telling net URLs from local paths and copying from an
 * open stream are done here.
 */
package com.jallalia.utlis

import android.content.Context
import android.content.res.AssetFileDescriptor
import android.webkit.MimeTypeMap
import java.io.File
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import com.blankj.utilcode.util.FileUtils as BFileUtils

/**
 * File helpers of the app; what Blankj's FileUtils does is handed on to it.
 */
object FileUtils {

    @JvmStatic
    fun getFileByPath(filePath: String?) = BFileUtils.getFileByPath(filePath) // File! as in Java: null for a blank path

    @JvmStatic
    fun isFileExists(filePath: String?): Boolean = isFileExists(getFileByPath(filePath))

    @JvmStatic
    fun isFileExists(file: File?): Boolean = file != null && file.exists()

    /** Deletes a file (not a folder); true when it is gone afterwards. */
    @JvmStatic
    fun deleteFile(srcFilePath: String?): Boolean = deleteFile(getFileByPath(srcFilePath))

    /**
     * A null or missing file counts as deleted and gives true; a folder gives false and is left
     * alone; a file gives the result of File.delete.
     */
    @JvmStatic
    fun deleteFile(file: File?): Boolean = file == null || (!file.exists() || (file.isFile && file.delete()))

    /** Deletes a folder with everything in it. */
    @JvmStatic
    fun deleteDir(dirPath: String?): Boolean = deleteDir(getFileByPath(dirPath))

    /**
     * A null folder counts as deleted; any other is handed to Blankj's delete.
     */
    @JvmStatic
    fun deleteDir(dir: File?): Boolean = dir == null || BFileUtils.delete(dir)

    /** Deletes what a folder holds, keeping the folder. */
    @JvmStatic
    fun deleteFilesInDir(dirPath: String?): Boolean = BFileUtils.deleteAllInDir(dirPath)

    @JvmStatic
    fun createOrExistsDir(dirPath: String?): Boolean = BFileUtils.createOrExistsDir(dirPath)

    @JvmStatic
    fun createOrExistsDir(file: File?): Boolean = BFileUtils.createOrExistsDir(file)

    @JvmStatic
    @JvmOverloads
    fun listFilesInDir(dirPath: String?, isRecursive: Boolean = false): List<File> =
        BFileUtils.listFilesInDir(dirPath, isRecursive)

    @JvmStatic
    fun getFileLength(filePath: String?): Long = getFileLength(getFileByPath(filePath))

    /**
     * -1 for null, a missing path or a folder, since isFile is false for all three.
     */
    @JvmStatic
    fun getFileLength(file: File?): Long = if (file != null && file.isFile) file.length() else -1L

    /** Content length of a file on the net, -1 when it can't be read. */
    @JvmStatic
    fun getNetFileLength(url: String?): Long {
        // A null or empty URL gives -1 before any connection is opened.
        if (url.isNullOrEmpty()) return -1
        var conn: HttpURLConnection? = null
        return try {
            conn = URL(url).openConnection() as HttpURLConnection
            // HEAD fetches only the headers, so the length comes from Content-Length without the
            // body; contentLengthLong is -1 when that header is absent.
            conn.requestMethod = "HEAD"
            conn.connectTimeout = 10000
            conn.contentLengthLong
        } catch (e: Exception) {
            -1
        } finally {
            // Runs on success and failure alike; conn is still null when parsing the URL or
            // opening the connection failed, hence the ?. call.
            conn?.disconnect()
        }
    }

    @JvmStatic
    fun getFileMD5ToString(filePath: String?): String = BFileUtils.getFileMD5ToString(filePath)

    @JvmStatic
    fun getFileMD5ToString(file: File?): String = BFileUtils.getFileMD5ToString(file)

    @JvmStatic
    fun getFileName(filePath: String?): String = BFileUtils.getFileName(filePath)

    @JvmStatic
    fun getFileName(file: File?): String = BFileUtils.getFileName(file)

    @JvmStatic
    fun getFileNameNoExtension(filePath: String?): String = BFileUtils.getFileNameNoExtension(filePath)

    @JvmStatic
    fun getFileNameNoExtension(file: File?): String = BFileUtils.getFileNameNoExtension(file)

    @JvmStatic
    fun getFileExtension(filePath: String?): String = BFileUtils.getFileExtension(filePath)

    @JvmStatic
    fun getFileExtension(file: File?): String = BFileUtils.getFileExtension(file)

    /** The top-level media type of a file from its extension ("image", "video", ...), or "file". */
    @JvmStatic
    fun getFileType(filePath: String?): String {
        // Lowercased so that capitals match. For example "clip.MP4" gives "mp4", then "video/mp4",
        // then "video"; an extension with no known type gives "file".
        val mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(getFileExtension(filePath).lowercase())
        return mime?.substringBefore('/') ?: "file"
    }

    @JvmStatic
    fun isNetUrl(path: String?): Boolean =
        path != null && (path.startsWith("http://", true) || path.startsWith("https://", true))

    /** A path on the device rather than on the net. */
    @JvmStatic
    fun isLocal(path: String?): Boolean = !path.isNullOrEmpty() && !isNetUrl(path)

    @JvmStatic
    fun rename(filePath: String?, newName: String): Boolean = BFileUtils.rename(filePath, newName)

    @JvmStatic
    fun rename(file: File?, newName: String): Boolean = BFileUtils.rename(file, newName)

    @JvmStatic
    fun copyFile(srcFilePath: String?, destFilePath: String?): Boolean = BFileUtils.copy(srcFilePath, destFilePath)

    @JvmStatic
    fun copyFile(srcFile: File?, destFile: File?): Boolean = BFileUtils.copy(srcFile, destFile)

    @JvmStatic
    fun copyFile(input: InputStream?, destFile: File?): Boolean {
        if (input == null || destFile == null) return false
        // When the destination can't be created, false comes back before the stream is read or
        // closed.
        if (!BFileUtils.createOrExistsFile(destFile)) return false
        return try {
            // use closes both streams even when copyTo throws, so from here on the input is closed
            // by this method.
            input.use { ins -> destFile.outputStream().use { ins.copyTo(it) } }
            true
        } catch (e: Exception) {
            false
        }
    }

    @JvmStatic
    fun copyOrMoveFile(srcFilePath: String?, destFilePath: String?, isMove: Boolean): Boolean =
        if (isMove) BFileUtils.move(srcFilePath, destFilePath) else BFileUtils.copy(srcFilePath, destFilePath)

    /**
     * AssetManager.openFd works only for assets stored uncompressed; the caller closes the
     * returned descriptor.
     */
    @JvmStatic
    fun getFromAssets(fileName: String): AssetFileDescriptor = Utils.getContext().assets.openFd(fileName)

    @JvmStatic
    fun getFromAssets(context: Context, fileName: String): InputStream = context.assets.open(fileName) // the caller closes it
}
