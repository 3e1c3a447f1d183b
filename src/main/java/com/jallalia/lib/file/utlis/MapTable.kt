package com.jallalia.lib.file.utlis

import android.webkit.MimeTypeMap

/**
 * File extensions to MIME types.
 */
object MapTable {
    /** The MIME type of the file by its extension, or "" when it is not known. */
    fun getMIMEType(fileName: String): String {
        val ext = fileName.substringAfterLast('.', "").lowercase()
        if (ext.isEmpty()) return ""
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext) ?: ""
    }
}
