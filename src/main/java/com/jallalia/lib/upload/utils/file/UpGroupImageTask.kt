/*
 * Uploads one image to a group album as a queued task. runTask picks a route by image type and
 * size: it may copy the image to a temp file, re-encode it as JPEG or compress it, then names it
 * by its MD5 under mOssFolder and passes it to upload. GIFs larger than MAX_SIZE go through
 * gifZip, which resizes them asynchronously and calls itself again until the result fits. The
 * queue's endTask is called from upload's end callback, gifZip's failure callback or runTask's
 * catch block, so the next task waits until then. Progress is routed through UploadCallbackTask by
 * key, and that entry is removed when the task finishes.
 */
package com.jallalia.lib.upload.utils.file

import android.content.Context
import android.graphics.Bitmap
import com.blankj.utilcode.util.StringUtils
import com.jallalia.lib.app.BaseApp
import com.jallalia.lib.framework.queue.ITaskQ
import com.jallalia.lib.upload.UpLoadClient
import com.jallalia.lib.upload.progress.UploadCallbackTask
import com.jallalia.lib.upload.utils.gif.GifUtil
import com.jallalia.lib.upload.utils.gif.IResizeGifCallback
import com.jallalia.lib.utlis.cache.SDCacheHelper
import com.jallalia.utlis.FileUtils
import com.jallalia.utlis.ImageUtils
import com.jallalia.utlis.SPUtils
import com.jallalia.utlis.TimeUtils
import com.tencent.mars.xlog.Mloger
import com.jallalia.lib.upload.R
import top.zibin.luban.Luban

/**
 * <pre>
 *      图片上传任务，扔进队列后执行：
 *           1.检测图片大小 超过一定大小压缩质量
 *           2.计算MD5
 *           3.读取oss路径进行上传
 *           4 删除临时文件
 * </pre>
 */
class UpGroupImageTask constructor(
        //用于拼接oss
        private val groupId: Long,
        private val mPath: String,
        private var mSize: Long, private val mOssFolder: String,
        val original: Boolean = false, private val mCallBack: FileUpLoadUtils.OnUpCallBack?, val key: Long? = 0L
) : ITaskQ {

    companion object {
        /**
         * 5 * 1024 * 1024 = 5,242,880 bytes. It is the limit above which GIFs are resized and
         * other images are compressed unless original is set. It is also passed to Luban as 5120
         * through MAX_SIZE / 1024.
         */
        val MAX_SIZE = 5 * 1024 * 1024
    }

    override fun runTask(endTask: () -> Unit) {
        try {
            Mloger.d("size:$mSize")
            var newPath = mPath
            var saveCachePath = ""
            var suffix = ImageUtils.getImageType(newPath)
            Mloger.d("-----$suffix")
            // The type is compared as an uppercase string, and only "GIF" takes the resize branch.
            if (suffix == "GIF") {
                if (mSize > MAX_SIZE) { //压缩gif
                    gifZip(newPath, endTask)
                } else {
                    upload(
                            mOssFolder + "/" + FileUtils.getFileMD5ToString(newPath) + ".gif",
                            newPath,
                            mSize, false, "", endTask)
                }
            } else {
                // The copy is named by server time in the temp cache. saveCachePath is passed to
                // upload even when the copy fails, and it is deleted once the upload ends.
                if (FileUtils.isFileExists(mPath)) {
                    saveCachePath = SDCacheHelper.getInstance().tempCacheImagePath + "/" +
                            TimeUtils.getServerMillis() + "." + FileUtils.getFileExtension(mPath)
                    if (FileUtils.copyFile(mPath, saveCachePath)) {
                        newPath = saveCachePath
                    }
                }
                Mloger.d("上传图片副本地址 $saveCachePath")
                var isWebP = false

                // Any type other than PNG or JPG is decoded and saved again as JPEG under
                // saveCacheImagePath. isWebP marks that file so the end callback deletes it even
                // when original is true.
                if (suffix != "PNG" && suffix != "JPG") {
                    val SaveCachePath = SDCacheHelper.getInstance().saveCacheImagePath
                    val target = SaveCachePath + "/" + TimeUtils.getServerMillis() + ".c"
                    ImageUtils.save(ImageUtils.getBitmap(newPath), target, Bitmap.CompressFormat.JPEG)
                    Mloger.e("---是否压缩--- 保存成功 ")
                    isWebP = true
                    newPath = target
                }

                // Luban runs only when original is false and the size is over MAX_SIZE. mSize is
                // replaced by the compressed length, so onSussAndSize reports the bytes actually
                // uploaded. For example, an 8 MB JPG becomes Luban's output, named as the MD5 of
                // that output plus ".jpg".
                val newFileName = if (!original && mSize > MAX_SIZE) {
                    val file_mp = Luban.with(BaseApp.instance() as Context)
                            .load(newPath)
                            .ignoreBy(MAX_SIZE / 1024)
                            .setTargetDir(SDCacheHelper.getInstance().getSaveCacheImagePath())
                            .get()
                    Mloger.d("压缩后size:${file_mp[0].length()}")
                    mSize = file_mp[0].length()
                    // The re-encoded JPEG is not uploaded once Luban wrote its own output.
                    if (isWebP && file_mp[0].path != newPath) FileUtils.deleteFile(newPath)
                    newPath = file_mp[0].path
                    mOssFolder + "/" + FileUtils.getFileMD5ToString(file_mp[0]) + ".jpg"
                } else {
                    // The ".jpg" extension is used for PNG input as well, because only the GIF
                    // branch names files ".gif".
                    mOssFolder + "/" + FileUtils.getFileMD5ToString(newPath) + ".jpg"
                }
                Mloger.e("---是否压缩-----------------$newPath-------------------$original  ")
                upload(newFileName, newPath, mSize, isWebP, saveCachePath, endTask)
            }
        } catch (e: Exception) {
            mCallBack?.onFail(StringUtils.getString(R.string.upload_upload_failed))
            UploadCallbackTask.getInstance().removerBack(key)
            Thread.sleep(200)
            endTask.invoke()
        }
    }


    /**
     * gif压缩
     */
    private fun gifZip(newPath: String, endTask: () -> Unit) {
        // Each round writes to a new timestamped temp file, so a recursive pass never overwrites
        // its own input.
        val tempFilePath = SDCacheHelper.getInstance().tempCacheImagePath +
                "/" + TimeUtils.getServerMillis() + "." + FileUtils.getFileExtension(newPath)
        GifUtil.resizeGifWithMultiThreadsAsync(newPath, tempFilePath, object : IResizeGifCallback {
            override fun onSuccess(path: String?, size: Long?) {
                // Deletes the previous round's intermediate output but never the caller's original
                // mPath.
                if (newPath != mPath) FileUtils.deleteFile(newPath)
                if (size != null) {
                    // The result is still too large, so that output is resized again in another
                    // round.
                    if (size > MAX_SIZE) {
                        if (path != null) {
                            gifZip(path, endTask)
                        }
                    } else if (path != null) {
                        val filePath = mOssFolder + "/" + FileUtils.getFileMD5ToString(path) + ".gif"
                        // This round's temp path is passed on so upload's end callback deletes it.
                        upload(filePath, path, size, false, tempFilePath, endTask)
                    }
                }
            }

            override fun onFailed(path: String?) {
                if (newPath != mPath) FileUtils.deleteFile(newPath)
                mCallBack?.onFail(StringUtils.getString(R.string.upload_upload_failed))
                UploadCallbackTask.getInstance().removerBack(key)
                endTask.invoke()
            }
        })
    }

    /**
     * 最后调用上传
     */
    private fun upload(newFileName: String, newPath: String, size: Long, isWebP: Boolean, tempFilePath: String, endTask: () -> Unit) {
        val isDebugOpen = SPUtils.get("Debug", "isDebugOpen", false)
        Mloger.e("debug:$isDebugOpen")
        val builder = UpLoadClient.with().asGroupAlbum()
        SPUtils.get("Debug", "isOpen", false)
        // The object name becomes "<groupId>_on/<folder>/<md5>.<ext>". For example, groupId 42
        // with folder "img" gives "42_on/img/<md5>.jpg".
        builder.name("${groupId}_on/$newFileName")
                .path(newPath)
                .suss { mCallBack?.onSussAndSize(size, it.url) }
                .fail { mCallBack?.onFail(StringUtils.getString(R.string.upload_upload_failed)) }
                .progress { currentByte: Double ->
                    UploadCallbackTask.getInstance().getBack(key)?.onProgress(key, currentByte)
                }
                .end {
                    try {
                        UploadCallbackTask.getInstance().removerBack(key)
                        // Only files inside saveCacheImagePath are deleted. This covers Luban and
                        // JPEG re-encode outputs, while files elsewhere, such as the user's
                        // original, are left alone.
                        if (!original || isWebP) {
                            // 检查newPath中是否包含指定的字符串
                            if (newPath.contains(SDCacheHelper.getInstance().saveCacheImagePath)) {
                                FileUtils.deleteFile(newPath)
                            }
                        }
                        // 删除临时文件
                        FileUtils.deleteFile(tempFilePath)
                        // The 200 ms pause before endTask delays the start of the next queued
                        // task.
                        Thread.sleep(200)
                        Mloger.d("-----结束上传")
                        endTask.invoke()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                .start()
    }

    override fun add() {
    }
}
