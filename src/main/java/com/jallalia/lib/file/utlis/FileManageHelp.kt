/*
 * Keeps the file screens' replaceable strategies in one lazily created singleton: fileTypeListener
 * maps a path to a FileType, jumpListener opens a path for each type, and imageLoad draws
 * thumbnails. openFile is the entry point: it settles the type, using FileTypeManage when none is
 * given, and lets that FileType open the file. Each strategy is a public var, so callers can swap
 * it at any time. The default openers call FileOpenUtil, except XML, which goes to openOther with
 * an explicit MIME type, and unknown types, which go back to FileTypeManage. imageLoad starts out
 * null until it is set.
 */
package com.jallalia.lib.file.utlis

import android.content.Context
import android.view.View
import android.widget.ImageView
import com.jallalia.lib.file.type.ApkType
import com.jallalia.lib.file.type.AudioType
import com.jallalia.lib.file.type.DocType
import com.jallalia.lib.file.type.FileType
import com.jallalia.lib.file.type.FileTypeManage
import com.jallalia.lib.file.type.HtmlType
import com.jallalia.lib.file.type.ImageType
import com.jallalia.lib.file.type.PdfType
import com.jallalia.lib.file.type.PptType
import com.jallalia.lib.file.type.TxtType
import com.jallalia.lib.file.type.VideoType
import com.jallalia.lib.file.type.XlsType
import com.jallalia.lib.file.type.XmlType
import com.jallalia.lib.file.type.ZipType

/**
 * The hooks of the file screens: how a file's type is found (by its extension), how each type is
 * opened (by default through FileOpenUtil, with a chooser) and how thumbnails are loaded.
 */
class FileManageHelp private constructor() : FileManage {

    /** Finds the type of a file; null leaves it to FileTypeManage (OtherType). */
    interface FileTypeListener {
        /**
         * Only the text after the last dot of filePath is looked at, so a bare file name works as
         * well as a full path.
         */
        fun getFileType(filePath: String): FileType?
    }

    /** Opens a file of each type. */
    interface JumpListener {
        fun jumpImage(filePath: String, view: View, context: Context)
        fun jumpVideo(filePath: String, view: View, context: Context)
        fun jumpAudio(filePath: String, view: View, context: Context)
        fun jumpApk(filePath: String, view: View, context: Context)
        fun jumpZip(filePath: String, view: View, context: Context)
        fun jumpTxt(filePath: String, view: View, context: Context)
        fun jumpDoc(filePath: String, view: View, context: Context)
        fun jumpXls(filePath: String, view: View, context: Context)
        fun jumpPpt(filePath: String, view: View, context: Context)
        fun jumpPdf(filePath: String, view: View, context: Context)
        fun jumpHtml(filePath: String, view: View, context: Context)
        fun jumpXml(filePath: String, view: View, context: Context)
        fun jumpOther(filePath: String, view: View, context: Context)
    }

    /** Loads the thumbnail of an image or video file. */
    interface ImageLoadListener {
        fun loadImage(pic: ImageView, filePath: String)
    }

    /**
     * The default matches extensions case-insensitively. "Report.PDF" gives "pdf", which maps to
     * PdfType, and "a.tar.gz" gives "gz", which maps to ZipType. "/sdcard/a.b/README" gives
     * "b/readme", which matches nothing and yields null.
     */
    var fileTypeListener: FileTypeListener? = object : FileTypeListener {
        override fun getFileType(filePath: String): FileType? {
            // The "" default means a name with no dot yields an empty extension, which falls
            // through to null.
            return when (filePath.substringAfterLast('.', "").lowercase()) {
                "jpg", "jpeg", "png", "gif", "bmp", "webp", "heic" -> ImageType()
                "mp4", "3gp", "avi", "mkv", "mov", "wmv", "flv", "rmvb", "m4v" -> VideoType()
                "mp3", "wav", "amr", "aac", "m4a", "ogg", "flac", "wma" -> AudioType()
                "apk" -> ApkType()
                "zip", "rar", "7z", "tar", "gz" -> ZipType()
                "txt", "log" -> TxtType()
                "doc", "docx" -> DocType()
                "xls", "xlsx" -> XlsType()
                "ppt", "pptx" -> PptType()
                "pdf" -> PdfType()
                "htm", "html" -> HtmlType()
                "xml" -> XmlType()
                else -> null
            }
        }
    }

    /**
     * Each type gets its own FileOpenUtil helper that takes the path, view and context in that
     * order.
     */
    var jumpListener: JumpListener? = object : JumpListener {
        override fun jumpImage(filePath: String, view: View, context: Context) = FileOpenUtil.openImage(filePath, view, context)
        override fun jumpVideo(filePath: String, view: View, context: Context) = FileOpenUtil.openVideo(filePath, view, context)
        override fun jumpAudio(filePath: String, view: View, context: Context) = FileOpenUtil.openAudio(filePath, view, context)
        override fun jumpApk(filePath: String, view: View, context: Context) = FileOpenUtil.openAPK(filePath, view, context)
        override fun jumpZip(filePath: String, view: View, context: Context) = FileOpenUtil.openZIP(filePath, view, context)
        override fun jumpTxt(filePath: String, view: View, context: Context) = FileOpenUtil.openTXT(filePath, view, context)
        override fun jumpDoc(filePath: String, view: View, context: Context) = FileOpenUtil.openDOC(filePath, view, context)
        override fun jumpXls(filePath: String, view: View, context: Context) = FileOpenUtil.openXLS(filePath, view, context)
        override fun jumpPpt(filePath: String, view: View, context: Context) = FileOpenUtil.openPPT(filePath, view, context)
        override fun jumpPdf(filePath: String, view: View, context: Context) = FileOpenUtil.openPDF(filePath, view, context)
        override fun jumpHtml(filePath: String, view: View, context: Context) = FileOpenUtil.openHTML(filePath, view, context)
        // No XML helper is used here; the file is opened through openOther with "text/xml" given
        // explicitly, and context comes first in that call.
        override fun jumpXml(filePath: String, view: View, context: Context) {
            FileOpenUtil.openOther(context, filePath, "text/xml")
        }

        // Unknown types are handed back to FileTypeManage, which works out how to open the file
        // from its path.
        override fun jumpOther(filePath: String, view: View, context: Context) {
            FileTypeManage.getInstance().openForType(filePath, context)
        }
    }

    /**
     * There is no default loader; it stays null until setImgeLoad or a direct assignment sets it.
     */
    var imageLoad: ImageLoadListener? = null

    /**
     * Returns this so the call can be chained, as in
     * FileManageHelp.getInstance().setImgeLoad(MyFileImageListener()).
     */
    fun setImgeLoad(imageLoad: ImageLoadListener): FileManageHelp {
        this.imageLoad = imageLoad
        return this
    }

    /** Opens the file by the given type, or by its own type when fileType is null. */
    override fun openFile(fileType: FileType?, filePath: String?, view: View?, context: Context?) {
        // A missing path, view or context makes the call return silently, with no callback and no
        // error.
        if (filePath.isNullOrEmpty() || view == null || context == null) return
        // An explicit type wins over the path, so a caller can force, for example, PdfType on a
        // file that has no extension.
        val type = fileType ?: FileTypeManage.getInstance().getFileType(filePath)
        type.openFile(filePath, view, context)
    }

    companion object {
        /**
         * Renaming the Java getter to instance() keeps it from clashing with the getInstance()
         * function declared below, since both would otherwise compile to getInstance().
         */
        @get:JvmName("instance")
        val instance: FileManageHelp by lazy { FileManageHelp() }

        /**
         * Gives Java callers a static FileManageHelp.getInstance() that returns the same lazily
         * created object.
         */
        @JvmStatic
        fun getInstance(): FileManageHelp = instance
    }
}
