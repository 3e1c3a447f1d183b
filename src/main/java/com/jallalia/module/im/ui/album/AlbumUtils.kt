/*
 * Offers two actions on a list of BeanImg pictures: forwarding them through
 * ChatForwardOrMergeUtil, and saving them to the device. Saving starts one Glide download per
 * image URL into a cached File. When a download finishes, saveBitmap copies that file into a
 * Download folder under external storage, names it by millisecond timestamp, records it in
 * MediaStore and broadcasts a media-scan intent. The toast in save is shown once all downloads
 * have been started, not when the copies finish.
 */
package com.jallalia.module.im.ui.album

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.StringUtils
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.jallalia.im.basic.bean.BeanImg
import com.jallalia.lib.extend.showSendSucceseShort
import com.jallalia.lib.imageload.GlideApp
import com.jallalia.module.im.R
import com.jallalia.module.im.ui.chat.utils.ChatForwardOrMergeUtil
import com.jallalia.utlis.ToastUtil
import java.io.File

object AlbumUtils {
    fun showForwarDialog(
        context: Context,
        list: List<BeanImg>
    ) {
        // The share flag is set before forwardAlbum runs, and the callback shows the success toast
        // only when status is 1; any other status shows nothing.
        ChatForwardOrMergeUtil.getInstant()
            .setForwardShareMessage(true)
            .forwardAlbum(
                context,
                replyMsgToImageOrVideoMessage(list)
            ) { status ->
                if (status == 1) {
                    ToastUtil.showSendSucceseShort()
                }
            }
    }

    private fun replyMsgToImageOrVideoMessage(
        messages: List<BeanImg>
    ): List<BeanImg>{
        // Copies the input into a new ArrayList in the same order, so the forward call receives
        // its own list rather than the caller's.
        var msgs: MutableList<BeanImg> = arrayListOf()
        messages.map {
            msgs.add(it)
        }
        return msgs
    }

    fun save(context: Context, picks: List<BeanImg>) {
        //获取所有选中图片
        for (media in picks) {
            saveImage(context, media.image)
        }
        ToastUtil.showShort(StringUtils.getString(R.string.im_save_to_album))

    }

    /**
     * 下载图片并保存到相册
     */
    private fun saveImage(context: Context, url: String) {
        GlideApp.with(context)
            .downloadOnly()
            .load(url)
            .into(object : CustomTarget<File>() {

                override fun onResourceReady(resource: File, transition: Transition<in File>?) {
                    // GIF is decided only by the URL suffix, and the check is case-sensitive:
                    // "a.gif" is saved as .gif, while "a.GIF" is saved as .jpg.
                    saveBitmap(context, resource, url.endsWith("gif"))
                }

                override fun onLoadCleared(placeholder: Drawable?) {

                }
            })
    }


    /**
     * 复制文件到 Download 目录并通知媒体库
     */
    internal fun saveBitmap( context: Context, bmp: File, isGif: Boolean) {
        //生成路径
        val root = Environment.getExternalStorageDirectory().toString()
        val dirName = "Download"
        val file = File(root, dirName)
        if (!file.exists()) {
            file.mkdir()
        }
        var stamp = System.currentTimeMillis()
        // Both extensions are checked, so a GIF and a JPEG never share a stem; for example, if
        // 1000.jpg exists, stamp moves on to 1001.
        while (File(file, "$stamp.gif").exists() || File(file, "$stamp.jpg").exists()) stamp++
        val fileName: String
        if (isGif) {
            // File names are the current time in milliseconds, moved past any name already taken,
            // plus the extension.
            fileName = stamp.toString() + ".gif"
        } else {
            fileName = stamp.toString() + ".jpg"
        }
        // name and newFile point at the same path; the copy goes to newFile and name supplies the
        // absolute path for MediaStore.
        val name = File(file, fileName)
        val newFile = File(file, fileName)
        FileUtils.copy(bmp, newFile)
        val localUrl = name.absolutePath
        //保存图片后发送广播通知更新数据库
        val values = ContentValues()
        // The MediaStore row is given the absolute file path and a MIME type chosen by the same
        // isGif flag as the extension.
        values.put(MediaStore.Images.Media.DATA, localUrl)
        values.put(MediaStore.Images.Media.MIME_TYPE, if (isGif) "image/gif" else "image/jpeg")
        context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
        context.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + newFile.path)))
    }
}
