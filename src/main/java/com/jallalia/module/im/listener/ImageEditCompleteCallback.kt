/*
 * When the image editor completes, shows a bottom dialog that offers save, forward, favorite or
 * cancel. The chosen action writes the edited bitmap to a timestamped JPEG on a background
 * AsyncTask, and finish then acts on the operation code. onCompleteClicked must run first, because
 * it sets mSavePath and mContext, which imageCompose, the task and finish all read. Save copies
 * the bitmap to the gallery, forward records an image message built from the written file, and
 * favorite uploads that file and registers the returned URL as a favorite image.
 */
package com.jallalia.module.im.listener

import android.app.Activity
import android.graphics.Bitmap
import android.os.AsyncTask
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.StringUtils
import com.jallalia.lib.arouter.AroProviderUtils
import com.jallalia.lib.extend.show
import com.jallalia.lib.upload.UpLoadClient
import com.jallalia.lib.utlis.LogUtil
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.lib.utlis.cache.SDCacheHelper
import com.jallalia.lib.widget.dialog.BaseNiceDialog
import com.jallalia.lib.widget.dialog.NiceDialog
import com.jallalia.lib.widget.dialog.ViewConvertListener
import com.jallalia.lib.widget.dialog.ViewHolder
import com.jallalia.module.im.R
import com.jallalia.module.im.model.ImageMessageNew
import com.jallalia.module.im.utils.ForwardingUtils
import com.jallalia.utlis.FileUtils
import com.jallalia.utlis.ImageUtils
import com.jallalia.utlis.ToastUtil
import com.jallalia.utlis.Utils
import com.jallalia.utlis.image.ImageInfo
import com.tencent.mars.xlog.Mloger
import me.kareluo.imaging.callback.OnCompleteCallback
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.Serializable

/**
 * 图片编辑保存回调
 */

class ImageEditCompleteCallback : OnCompleteCallback, Serializable {
    /**
     * Only one compose task is held; imageCompose cancels the previous one before starting
     * another.
     */
    private var imageComposeTask: ImageComposeTask? = null
    private var mContext: AppCompatActivity? = null
    // 图片保存地址
    private var mSavePath: String = ""

    override fun onCompleteClicked(context: AppCompatActivity, bitmap: Bitmap) {
        // A fresh millisecond-stamped file name is chosen each time editing completes.
        mSavePath = "${SDCacheHelper.getInstance().saveCacheImagePath}/${System.currentTimeMillis()}.jpg"
        mContext = context
        // The click lambdas capture this value and set it before calling imageCompose: 0 save, 1
        // forward, 2 favorite.
        var operation = 0
        val dialog = NiceDialog.init()
            .setLayoutId(R.layout.dialog_chat_image)
        Mloger.d("onCompleteClicked = $dialog = $operation")
        dialog?.setConvertListener(object : ViewConvertListener() {
                override fun convertView(holder: ViewHolder, dialog: BaseNiceDialog) {
                    holder.setLayoutParentRadius(R.id.qmui_ll, 16)
                    // Hides the edit and scan entries of the dialog layout, leaving forward,
                    // favorite, save and cancel.
                    holder.getView<TextView>(R.id.tv_edit).visibility = View.GONE
                    holder.getView<TextView>(R.id.tv_scan).visibility = View.GONE
                    holder.setOnClickListener(R.id.tv_forward) {
                        operation = 1
                        imageCompose(operation, bitmap)
                        dialog.dismiss()
                    }
                    holder.setOnClickListener(R.id.tv_favorite) {
                        operation = 2
                        imageCompose(operation, bitmap)
                        dialog.dismiss()
                    }
                    holder.setOnClickListener(R.id.tv_save) {
                        operation = 0
                        imageCompose(operation, bitmap)
                        dialog.dismiss()
                    }
                    holder.setOnClickListener(R.id.tv_cancel) {
                        dialog.dismiss()
                    }
                }
            })?.setShowBottom(true)?.show(context)
    }

    /**
     * Image synthesis
     *
     * @param bitmap bitmap.
     * @param editStatus operation
     */
    internal fun imageCompose(editStatus: Int, bitmap: Bitmap) {
        LogUtil.d("imageCompose = $bitmap = $editStatus")
        // 创建目录
        File(mSavePath).parentFile?.mkdirs()
        // A cancelled AsyncTask skips onPostExecute, so only the latest operation reaches finish.
        imageComposeTask?.cancel(true)
        imageComposeTask = ImageComposeTask(editStatus)
        // Arguments go in the order doInBackground reads them: params[0] is the path and params[1]
        // is the bitmap.
        imageComposeTask!!.execute(mSavePath, bitmap)
    }

    /**
     * Image compose asynchronous task.
     */
    inner class ImageComposeTask(private val operation: Int) : AsyncTask<Any, Void, Bitmap>() {
        private var mPath: String? = null
        override fun doInBackground(vararg params: Any?): Bitmap? {
            mPath = params[0] as String
            // Any non-Bitmap argument gives null, which is returned as-is, so nothing is written
            // and onPostExecute does nothing.
            val bitmap = if (params[1] is Bitmap) params[1] as Bitmap else null
            if (bitmap != null) {
                var fos: FileOutputStream? = null
                try {
                    fos = FileOutputStream(mPath)
                    // JPEG at quality 80. For a save, a failed write still returns the bitmap,
                    // because the gallery copy uses the bitmap rather than the file.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos)
                } catch (e: FileNotFoundException) {
                    e.printStackTrace()
                    // Forward and favorite read the written file, so they cannot go on without it.
                    if (operation != 0) return null
                } finally {
                    try {
                        fos?.close()
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                }
            }
            // Returns the in-memory bitmap, not one decoded back from the written file.
            return bitmap
        }

        override fun onPostExecute(result: Bitmap?) {
            super.onPostExecute(result)
            // A null result leaves the editing activity open with no feedback.
            result?.let {
                finish(it, operation)
            }
        }
    }

    /**
     * 各种操作
     * @param bitmap
     * @param operation 0：保存；1：转发；2：收藏
     */
    private fun finish(bitmap: Bitmap, operation: Int) {
        when (operation) {
            0 -> {
                // 保存到本地
                mContext?.let {
                    // The gallery copy is made from the bitmap; the cache file at mSavePath is not
                    // used here.
                    ImageUtils.saveImageToGallery(it, bitmap, SDCacheHelper.getInstance().saveImagePath)
                    ToastUtil.showShort(Utils.getContext().getString(R.string.im_save_in_directory, SDCacheHelper.getInstance().saveImagePath))
                    it.finish()
                }
            }
            1 -> {
                // 转发
                if (mContext is Activity) {
                    // The message refers to the file at mSavePath, so it relies on the background
                    // write having succeeded.
                    ForwardingUtils.getInstance().recordMsg(ImageMessageNew(mSavePath).message)
                    // mContext is declared as AppCompatActivity, so the Activity check amounts to
                    // a null check; if it is null, the return also skips the finish below.
                    ForwardingUtils.getInstance().goSelectSendRecentActivity(mContext?:return)
                }
                mContext?.finish()
            }
            2 -> {
                // 收藏
                NetworkUtils.isAvailableAsync {
                    if (it) {
                        val info = ImageInfo(mSavePath)
                        // The remote name comes from the MD5 of the file content, so identical
                        // images get the same name.
                        val name = "img/${FileUtils.getFileMD5ToString(mSavePath)}.jpg"
                        // On success, the favorite is recorded with the uploaded URL and the local
                        // file's size and dimensions; a null user id makes the success handler
                        // return without recording anything.
                        UpLoadClient.with()
                            .asChatImg()
                            .path(mSavePath)
                            .name(name)
                            .suss { bean ->
                                AroProviderUtils.getInstance().iMCache?.addFavoriteImage(
                                    UserInfoUtils.getInstance().userId ?: return@suss,
                                    bean.url,
                                    info.width,
                                    info.height,
                                    info.size,
                                    false
                                )
                            }
                            .fail {
                                Mloger.e(it)
                                ToastUtil.showShort(StringUtils.getString(R.string.im_upload_fail))
                            }.start()

                        // The activity is finished right after the upload starts, without waiting
                        // for its success or failure.
                        mContext?.finish()
                    } else {
                        // With no network, only a toast is shown and the activity stays open.
                        ToastUtil.showShort(StringUtils.getString(R.string.txt_net_error))
                    }
                }
            }
        }
    }
}
