package com.jallalia.lib.file.utlis

import android.content.Context
import android.content.Intent
import android.view.View

import androidx.core.content.FileProvider

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.StringUtils
import com.jallalia.lib.file.R
import com.jallalia.lib.utlis.UMengUtils

import java.io.File

/**
 * desc   : 按mimeType打开文件的工具类
 */
object FileOpenUtil {
    // 自定义类型
    private const val CUSTOM = "application/*"

    //------------------文件---------------------------
    // android文件类型mimeType(原txt)
    private const val TXT = "text/plain"

    // android文件类型 ZIP
    private const val ZIP = "application/zip"

    // android文件类型 doc
    private const val DOC = "application/msword"

    // android文件类型 xls
    private const val XLS = "application/vnd.ms-excel"

    // android文件类型 ppt
    private const val PPT = "application/vnd.ms-powerpoint"

    // android文件类型 pdf
    private const val PDF = "application/pdf"

    // android文件类型 html
    private const val HTML = "text/html"

    // android文件类型 apk
    private const val APK = "application/vnd.android.package-archive"

    //---------------------多媒体---------------------
    // android视频
    private const val VIDEO = "video/*"

    // android音频
    private const val AUDIO = "audio/*"

    // android图片
    private const val IMAGE = "image/*"

    /**
     * 自定义
     * @param filePath
     * @param view
     * @param context
     */
    fun openCustom(filePath: String, view: View?, context: Context) {
        open(filePath, context, CUSTOM)
    }

    /**
     * 安卓包
     *
     * @param filePath
     * @param view
     */
    fun openAPK(filePath: String, view: View?, context: Context) {
        open(filePath, context, APK)
    }

    /**
     * 打开txt
     *
     * @param filePath
     * @param view
     */
    fun openTXT(filePath: String, view: View?, context: Context) {
        open(filePath, context, TXT)
    }

    /**
     * 打开zip
     *
     * @param filePath
     * @param view
     */
    fun openZIP(filePath: String, view: View?, context: Context) {
        open(filePath, context, ZIP)
    }

    /**
     * 打开doc
     *
     * @param filePath
     * @param view
     */
    fun openDOC(filePath: String, view: View?, context: Context) {
        open(filePath, context, DOC)
    }

    /**
     * 打开xls
     *
     * @param filePath
     * @param view
     */
    fun openXLS(filePath: String, view: View?, context: Context) {
        open(filePath, context, XLS)
    }

    /**
     * 打开ppt
     *
     * @param filePath
     * @param view
     */
    fun openPPT(filePath: String, view: View?, context: Context) {
        open(filePath, context, PPT)
    }

    /**
     * 打开pdf
     *
     * @param filePath
     * @param view
     */
    fun openPDF(filePath: String, view: View?, context: Context) {
        open(filePath, context, PDF)
    }

    /**
     * 打开html
     *
     * @param filePath
     * @param view
     */
    fun openHTML(filePath: String, view: View?, context: Context) {
        open(filePath, context, HTML)
    }

    /**
     * 打开视频
     *
     * @param filePath
     * @param view
     */
    fun openVideo(filePath: String, view: View?, context: Context) {
        open(filePath, context, VIDEO)
    }

    /**
     * 打开音频文件
     *
     * @param filePath
     * @param view
     */
    fun openAudio(filePath: String, view: View?, context: Context) {
        open(filePath, context, AUDIO)
    }

    /**
     * 打开图片
     *
     * @param filePath
     * @param view
     */
    fun openImage(filePath: String, view: View?, context: Context) {
        open(filePath, context, IMAGE)
    }

    /**
     * 按指定的mimeType打开
     * @param context
     * @param filePath
     * @param type
     * @return 是否成功打开
     */
    fun openOther(context: Context, filePath: String, type: String): Boolean {
        // Only this entry returns whether opening succeeded; the fixed-type methods discard that
        // result.
        return open(filePath, context, type)
    }

    /**
     * Opens the file through a chooser. Returns false after reporting the exception if the URI
     * can't be built or no activity can be started.
     */
    private fun open(filePath: String, context: Context, type: String): Boolean {
        return try {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.addCategory(Intent.CATEGORY_DEFAULT)
            // Required when context is not an Activity, such as an application context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // Lets the chosen app read the content URI without holding storage permission itself.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            // The authority must match the FileProvider declared as "<package>.fileprovider", and
            // the file must lie under its configured paths, or getUriForFile throws.
            intent.setDataAndType(
                FileProvider.getUriForFile(
                    context,
                    AppUtils.getAppPackageName() + ".fileprovider",
                    File(filePath)
                ), type
            )
            // The chooser is shown every time instead of reusing a default app.
            context.startActivity(
                Intent.createChooser(
                    intent,
                    StringUtils.getString(R.string.file_select_app)
                ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
            true
        } catch (e: Exception) {
            // Any failure, including no app for the type, is reported here instead of reaching the
            // caller.
            UMengUtils.reportError("FileOpenUtil--open() ", e)
            false
        }
    }
}
