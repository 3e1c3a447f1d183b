/*
 * Watches the device image library for a photo added within a given time window and hands it once
 * to a listener. The constructor registers this object with the activity's LoaderManager. Each
 * startLoad restarts a CursorLoader over external images sorted newest first, and onLoadFinished
 * inspects only the first row and then destroys the loader. The last offered path and add time
 * live in the companion and in SPUtils, so they are shared by every instance and kept across
 * launches, which stops the same photo being offered twice. dispose drops the listener and the
 * loader.
 */
package com.jallalia.module.im.widget.chat.newestimage

import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.text.TextUtils

import androidx.fragment.app.FragmentActivity
import androidx.loader.app.LoaderManager
import androidx.loader.content.CursorLoader
import androidx.loader.content.Loader

import com.jallalia.utlis.FileUtils
import com.jallalia.utlis.SPUtils
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.tools.PictureFileUtils
import com.luck.picture.lib.tools.SdkVersionUtils
import com.tencent.mars.xlog.Mloger

class NewestLocalImageLoader(private val mActivity: FragmentActivity, private val mTimeInterval: Long) :
    LoaderManager.LoaderCallbacks<Cursor?> {
    private val mLoaderManager: LoaderManager
    private var mNewestLocalImageLoadedListener: INewestImageLoadedListener? = null
    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor?> {
        // Sorting by DATE_ADDED descending puts the newest image in the first row, which is the
        // only row read.
        val sortOrder = IMAGE_PROJECTION[6] + " DESC"
        return CursorLoader(
            mActivity,
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            IMAGE_PROJECTION,
            null,
            null,
            sortOrder
        )
    }

    override fun onLoadFinished(loader: Loader<Cursor?>, data: Cursor?) {
        // An empty or null cursor skips all checks, but the loader is still stopped below.
        if (data != null && data.moveToFirst()) {
            try {
                val addTime =
                    data.getLong(data.getColumnIndex(IMAGE_PROJECTION[6]))
                val path: String = data.getString(data.getColumnIndex(IMAGE_PROJECTION[1]))
                Mloger.d("newest $addTime = $path")
                Mloger.d("last $mLastNewestImageCreateTime = $mLastNewestImagePath")
                // 判断是否是最新的照片
                val isNewestImg = System.currentTimeMillis() - addTime * 1000 < mTimeInterval
                // 判断照片是否已显示
                val isShowed =
                    TextUtils.equals(mLastNewestImagePath, path) || mLastNewestImageCreateTime > addTime
                Mloger.d("${System.currentTimeMillis()} ============ $mTimeInterval ====alreadyShow====$isShowed====newest===== $isNewestImg")
                if (isNewestImg && !isShowed) {
                    val displayName =
                        data.getString(data.getColumnIndex(IMAGE_PROJECTION[0]))
                    // displayName 为 null 时使用空字符串
                    val displayNameT = if (displayName == null) "" else displayName
                    val size = data.getLong(data.getColumnIndex(IMAGE_PROJECTION[2]))
                    val width = data.getInt(data.getColumnIndex(IMAGE_PROJECTION[3]))
                    val height = data.getInt(data.getColumnIndex(IMAGE_PROJECTION[4]))
                    val mimeType: String =
                        data.getString(data.getColumnIndex(IMAGE_PROJECTION[5]))
                    val mediaItem = LocalMedia()
                    mediaItem.fileName = displayNameT
                    mediaItem.path = path
                    mediaItem.size = size
                    mediaItem.width = width
                    mediaItem.height = height
                    mediaItem.mimeType = mimeType
                    // On Android Q and later, the DATA value is resolved through
                    // PictureFileUtils.getPath. If that gives null, or on older versions, the raw
                    // path is used.
                    val androidQToPath =
                        if (SdkVersionUtils.isQ()) PictureFileUtils.getPath(
                            mActivity,
                            Uri.parse(path)
                        ) else null
                    mediaItem.androidQToPath = androidQToPath ?: path
                    // The image is recorded before the file-exists and GIF checks, so a missing
                    // file or a GIF is also marked as shown and is not offered again.
                    saveShowedNewestImagePath(path, addTime)
                    Mloger.d("imageItem path = ${mediaItem.path}")
                    Mloger.d("imageItem androidQToPath = ${mediaItem.androidQToPath}")
                    // 判断图片路径是否真实存在
                    if (FileUtils.isFileExists(mediaItem.androidQToPath) && !PictureMimeType.isGif(mimeType)) {
                        Mloger.d("文件存在 ================================== ")
                        mNewestLocalImageLoadedListener?.onNewestImageLoadedListener(mediaItem)
                    }
                }
            } catch (e: Exception) {
                Mloger.e("error NewestLocalImageLoader $e")
            }
        }
        // The loader is destroyed after every result, so each startLoad produces exactly one
        // query.
        stopLoad()
    }

    override fun onLoaderReset(loader: Loader<Cursor?>) {}
    fun setListener(listener: INewestImageLoadedListener) {
        mNewestLocalImageLoadedListener = listener
    }

    /**
     * restartLoader is needed because stopLoad destroyed the loader that initLoader had created.
     */
    fun startLoad() {
        // 利用LoaderManager 执行Cursor任务
        mLoaderManager.restartLoader(LOADER_ID_ALL, null, this)
    }

    private fun stopLoad() {
        // stop 此时的Cursor任务
        mLoaderManager.destroyLoader(LOADER_ID_ALL)
    }

    /**
     * The image is saved both in memory and through SPUtils, so the record survives a restart and
     * is shared with any other instance.
     */
    private fun saveShowedNewestImagePath(imagePath: String, imageAddTime: Long) {
        mLastNewestImagePath = imagePath
        mLastNewestImageCreateTime = imageAddTime
        SPUtils.put(KEY_NEWEST_IMAGE, imagePath)
        SPUtils.put(KEY_NEWEST_IMAGE_CREATE_TIME, mLastNewestImageCreateTime)
    }

    fun dispose() {
        mNewestLocalImageLoadedListener = null
        // The listener is cleared first, so a result that is still pending cannot reach it.
        mLoaderManager.destroyLoader(LOADER_ID_ALL)
    }

    companion object {
        // 加载的ID 这个类这里只需要加载全部，所以 设置0
        const val LOADER_ID_ALL = 0
        /**
         * The indexes 0 to 6 are used by position in onLoadFinished, so the order of the entries
         * must stay the same.
         */
        private val IMAGE_PROJECTION = arrayOf(
            MediaStore.Files.FileColumns.DISPLAY_NAME, MediaStore.MediaColumns.DATA,
            MediaStore.Files.FileColumns.SIZE, MediaStore.Images.ImageColumns.WIDTH,
            MediaStore.Images.ImageColumns.HEIGHT, MediaStore.Files.FileColumns.MIME_TYPE,
            MediaStore.Files.FileColumns.DATE_ADDED,
            MediaStore.Images.ImageColumns.ORIENTATION
        )
        const val KEY_NEWEST_IMAGE = "newest_image"
        const val KEY_NEWEST_IMAGE_CREATE_TIME = "newest_image_create_time"
        /**
         * These are companion state, shared by all instances and filled from SPUtils once when the
         * companion is first used.
         */
        private var mLastNewestImagePath: String
        private var mLastNewestImageCreateTime: Long

        init {
            // A null stored path becomes an empty string, and a missing time becomes 0, so any
            // later image passes the time test.
            mLastNewestImagePath = SPUtils.get(KEY_NEWEST_IMAGE, "") ?: ""
            mLastNewestImageCreateTime = SPUtils.get(KEY_NEWEST_IMAGE_CREATE_TIME, 0L)
        }
    }

    init {
        // initLoader registers this object with the activity's loader manager, which may start a
        // query before startLoad is called.
        mLoaderManager = LoaderManager.getInstance(mActivity)
        // 设置Loader 接管这个Activity
        mLoaderManager.initLoader(LOADER_ID_ALL, null, this)
    }
}
