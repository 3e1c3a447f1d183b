/*
 * Prepares one local image and uploads it as a serial ITaskQ task. runTask copies the source into
 * the temp cache and re-encodes types other than PNG and JPG to JPEG. It compresses with Luban
 * unless original is set and names the upload by the file's MD5 under mOssFolder. Progress goes to
 * the listener stored in UploadCallbackTask under key, and the end hook deletes the intermediate
 * files and releases the queue.
 */
package com.jallalia.lib.upload.utils.file

import android.graphics.Bitmap
import com.blankj.utilcode.util.StringUtils
import com.jallalia.lib.app.BaseApp
import com.jallalia.lib.framework.queue.ITaskQ
import com.jallalia.lib.upload.R
import com.jallalia.lib.upload.UpEnum
import com.jallalia.lib.upload.UpLoadClient
import com.jallalia.lib.upload.progress.UploadCallbackTask
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.lib.utlis.cache.SDCacheHelper
import com.jallalia.utlis.FileUtils
import com.jallalia.utlis.ImageUtils
import com.jallalia.utlis.TimeUtils
import com.tencent.mars.xlog.Mloger
import top.zibin.luban.Luban

/**
 * Describe: 上传图片实现串行
 * @original 为true的时候原图上传  如果为原图上传 图片名称就是原md5值
 */
class UpImageTask(
    private val fileFolderType: UpEnum,
    private val mPath: String,
    private val mOssFolder: String,
    val original: Boolean = false,
    private val mCallBack: FileUpLoadUtils.OnUpCallBack?,
    val key: Long? = 0
) : ITaskQ {

    override fun add() {
        //不需要实现
    }

    override fun runTask(endTask: (() -> Unit)) {
        try {
            var newPath = mPath
            var newCopyPath = ""
            var isPng = false
            var reEncodedPath = ""
            Mloger.d("上传图片原始地址:" + mPath)
            // Later steps work on a timestamp-named copy; if the source is missing or the copy
            // fails, newPath stays mPath.
            if (FileUtils.isFileExists(mPath)) {
                newCopyPath = SDCacheHelper.getInstance().tempCacheImagePath + "/" + TimeUtils.getServerMillis() + "." + FileUtils.getFileExtension(
                    mPath
                )
                if (FileUtils.copyFile(mPath, newCopyPath)) {
                    Mloger.d("图片副本复制成功:" + newCopyPath)
                    newPath = newCopyPath
                }
            }
            Mloger.d("图片新地址 newPath:$newPath")
            val uploadType = ImageUtils.getImageType(newPath)
            Mloger.d("-----getImageType:" + uploadType.toString())

            // Any other detected type is decoded and saved again as JPEG in the save cache;
            // reEncodedPath and isPng make sure cleanup removes that file even in original mode.
            if (uploadType != "PNG" && uploadType != "JPG") {
                //暂时不能支持WebP  转码一次暂时使用jpeg
                val savePath = SDCacheHelper.getInstance().saveCacheImagePath + "/" +
                        TimeUtils.getServerMillis() + UserInfoUtils.getInstance()
                    .userInfo?.id + ".c"
                ImageUtils.save(
                    ImageUtils.getBitmap(newPath),
                    savePath,
                    Bitmap.CompressFormat.JPEG
                )
                newPath = savePath
                reEncodedPath = savePath
                isPng = true
                Mloger.e("---是否压缩--- 保存成功 newPath:$newPath")
            }

            // Luban skips files under 200 KB and writes into the save cache; list[0] is taken as
            // the result, so an empty list throws into the outer catch. Naming by MD5 gives
            // identical content the same remote name.
            val newFileName = if (!original) {
                //采用luban
                val list = Luban.with(BaseApp.instance()).load(newPath).ignoreBy(200)
                    .setTargetDir(SDCacheHelper.getInstance().saveCacheImagePath).get()
                Mloger.d("压缩完成:" + list?.toString())
                newPath = list[0].path
                mOssFolder + "/" + FileUtils.getFileMD5ToString(list[0]) + ".jpg"
            } else {
                //原图不需要生成新文件
                "$mOssFolder/" + FileUtils.getFileMD5ToString(newPath) + ".jpg"
            }

            Mloger.e("---是否压缩-----------------original:" + !original)
            Mloger.e("---是否压缩-----------------newPath:" + newPath)
            Mloger.e("---是否压缩-----------------newFileName:" + newFileName)

            UpLoadClient.with()
                .asUpEnum(fileFolderType)
                .name(newFileName)
                .path(newPath)
                .suss {
                    mCallBack?.onSuss(it.url)
                }
                .fail {
                    mCallBack?.onFail(StringUtils.getString(R.string.upload_upload_failed))
                }
                .progress {
                    //进度单独管理
                    var uc = UploadCallbackTask.getInstance().getBack(key)
                    // The listener is looked up by key on every update, so one registered after
                    // the start still receives progress.
                    uc?.onProgress(key,it)
                }
                .end {
                    try {
                        UploadCallbackTask.getInstance().removerBack(key)
                        // newPath is deleted only when this task produced it in the save cache, by
                        // Luban or by re-encoding, so an untouched copy is left to the next line.
                        if ((!original || isPng) && newPath.contains(
                                SDCacheHelper.getInstance().saveCacheImagePath
                            )
                        ) {
                            FileUtils.deleteFile(newPath)
                        }
                        FileUtils.deleteFile(newCopyPath)
                        FileUtils.deleteFile(reEncodedPath)
                        // endTask comes last, so the next queued upload waits for cleanup and the
                        // pause.
                        Thread.sleep(200)
                        Mloger.d("-----结束上传")
                        endTask()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }


                }
                .start()
        } catch (e: Exception) {
            // Preparation threw, for example on a failed decode; this repeats the end hook's
            // cleanup so the queue still advances.
            mCallBack?.onFail(StringUtils.getString(R.string.upload_upload_failed))
            UploadCallbackTask.getInstance().removerBack(key)
            Thread.sleep(200)
            endTask()
        }

    }
}
