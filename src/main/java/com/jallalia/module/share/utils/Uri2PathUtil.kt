/*
 * Resolves a shared Uri in steps: getFilePathByUri checks the scheme, getDataColumnPath maps
 * document Uris of the external storage, downloads and media providers to a path or a media query,
 * queryData reads the DATA column of a content query, and copyToCache copies the stream as the
 * last resort. Any exception in that chain is logged and gives the empty string.
 */
package com.jallalia.module.share.utils

import android.content.ContentResolver
import android.content.ContentUris
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.provider.OpenableColumns
import com.tencent.mars.xlog.Mloger
import java.io.File
import java.io.FileOutputStream

/**
 * Turns a Uri shared into the app into a readable file path. file: Uris give their path; content:
 * Uris give the media store's data column where it is readable, otherwise their stream is copied
 * into the app's cache under the display name. Returns "" when nothing can be read.
 */
object Uri2PathUtil {

    @JvmStatic
    fun getFilePathByUri(context: Context, uri: Uri): String {
        try {
            if (ContentResolver.SCHEME_FILE.equals(uri.scheme, true)) {
                return uri.path ?: ""
            }
            if (ContentResolver.SCHEME_CONTENT.equals(uri.scheme, true)) {
                val path = getDataColumnPath(context, uri)
                // A data column path is used only if it is non-empty and this process can read the
                // file; otherwise the content is copied.
                if (!path.isNullOrEmpty() && File(path).canRead()) {
                    return path
                }
                return copyToCache(context, uri) ?: ""
            }
        } catch (e: Exception) {
            Mloger.e("getFilePathByUri failed $uri", e)
        }
        // Schemes other than file and content, and any caught exception, end here with the empty
        // string.
        return ""
    }

    private fun getDataColumnPath(context: Context, uri: Uri): String? {
        if (DocumentsContract.isDocumentUri(context, uri)) {
            val docId = DocumentsContract.getDocumentId(uri)
            when (uri.authority) {
                "com.android.externalstorage.documents" -> {
                    val split = docId.split(":")
                    // Only the primary volume is mapped, e.g. document id primary:Download/a.pdf
                    // becomes the external storage root plus /Download/a.pdf; other volumes fall
                    // through to null.
                    if ("primary".equals(split[0], true) && split.size > 1) {
                        @Suppress("DEPRECATION")
                        return Environment.getExternalStorageDirectory().toString() + "/" + split[1]
                    }
                }
                "com.android.providers.downloads.documents" -> {
                    // A raw: id carries the file path itself after the prefix.
                    if (docId.startsWith("raw:")) return docId.removePrefix("raw:")
                    // An id that is not a number gives null, so the caller copies the stream
                    // instead.
                    val id = docId.toLongOrNull() ?: return null
                    val contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), id)
                    return queryData(context, contentUri, null, null)
                }
                "com.android.providers.media.documents" -> {
                    val split = docId.split(":")
                    val contentUri = when (split[0]) {
                        "image" -> MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                        "video" -> MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                        "audio" -> MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                        else -> MediaStore.Files.getContentUri("external")
                    }
                    // The type before the colon picks the table and the part after it is the row
                    // id, e.g. image:42 queries _id 42 in the images table.
                    if (split.size < 2) return null
                    return queryData(context, contentUri, "_id=?", arrayOf(split[1]))
                }
            }
            // Document Uris from any other provider give null here.
            return null
        }
        // A plain content Uri is queried directly for its DATA column.
        return queryData(context, uri, null, null)
    }

    private fun queryData(context: Context, uri: Uri, selection: String?, args: Array<String>?): String? {
        var cursor: Cursor? = null
        try {
            @Suppress("DEPRECATION")
            cursor = context.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), selection, args, null)
            if (cursor != null && cursor.moveToFirst()) {
                val index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA)
                // A missing row or column gives null; the cursor is closed in finally on every
                // path.
                if (index >= 0) return cursor.getString(index)
            }
        } catch (e: Exception) {
            Mloger.e("query data column failed $uri", e)
        } finally {
            cursor?.close()
        }
        return null
    }

    private fun copyToCache(context: Context, uri: Uri): String? {
        var name: String? = null
        context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
            if (it.moveToFirst()) {
                val index = it.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                if (index >= 0) name = it.getString(index)
            }
        }
        // File(...).name keeps only the last path element, so a display name with slashes still
        // lands directly in share_in; without a name the last Uri segment or the current time is
        // used.
        val fileName = File(name ?: uri.lastPathSegment ?: System.currentTimeMillis().toString()).name
        val dir = File(context.cacheDir, "share_in").apply { mkdirs() }
        // A file of the same name from an earlier share is overwritten.
        val target = File(dir, fileName)
        // A null stream gives null, which getFilePathByUri turns into the empty string.
        val input = context.contentResolver.openInputStream(uri) ?: return null
        input.use { ins ->
            FileOutputStream(target).use { out -> ins.copyTo(out) }
        }
        return target.absolutePath
    }
}
