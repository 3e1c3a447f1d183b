/*
 * Downloads a file for a web page through the system DownloadManager after the user confirms, and
 * shows a toast when it succeeds. startDownFile() asks for confirmation, gotoUpdate() enqueues the
 * request and registers the inner receiver, and that receiver matches each completion broadcast
 * against the stored downloadId before querying its status. onDestroy() must be called to
 * unregister the receiver.
 */
package com.jallalia.module.open.utils

import android.app.Activity
import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Environment
import com.blankj.utilcode.util.StringUtils
import com.jallalia.lib.extend.show
import com.jallalia.lib.widget.dialog.ConfirmCancelDialog
import com.jallalia.module.open.R
import com.jallalia.utlis.FileUtils
import com.jallalia.utlis.ToastUtil
import com.tencent.mars.xlog.Mloger

class WebDownUtils constructor(val activity: Activity) {

    //下载通知
    private var mDownReceiver: DownloadCompleteReceiver? = null
    /**
     * Holds only the latest enqueue's id, so the receiver ignores completion of any earlier
     * download.
     */
    private var downloadId: Long? = null

    /**
     * 开始下载文件
     */
    fun startDownFile(url: String) {
        // blob: URLs are dropped without a prompt; DownloadManager.Request accepts only http and
        // https URIs.
        if (Uri.parse(url).scheme == "blob") {
            return
        }
        ConfirmCancelDialog()
            .setTitle(StringUtils.getString(R.string.dev_plat_do_you_want_to_start_download))
            .setConfirmListener { gotoUpdate(url) }
            .show(activity)
    }

    /**
     * 下载文件
     */
    fun gotoUpdate(url: String) {
        // Any exception while building or enqueuing, such as a scheme DownloadManager rejects,
        // ends in the abnormal-download toast.
        try {
            val downloadManager = activity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
            //创建下载任务,downloadUrl就是下载链接
            val request = DownloadManager.Request(Uri.parse(url))
            //指定下载路径和下载文件名
            request.let { its ->
                its.setMimeType("application/vnd.android.package-archive")
                // The file goes into the app's external Downloads directory under the name
                // FileUtils.getFileName(url) returns, always with the APK MIME type whatever the
                // URL points to.
                its.setDestinationInExternalFilesDir(
                    activity,
                    Environment.DIRECTORY_DOWNLOADS,
                    FileUtils.getFileName(url)
                )
                its.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED) //通知栏显示
                its.setVisibleInDownloadsUi(true) //在Downloads UI中可见
            }

            //获取下载对象
            downloadId = downloadManager.enqueue(request)
            //创建广播
            if (mDownReceiver == null) {
                // One receiver instance is reused across downloads.
                mDownReceiver = DownloadCompleteReceiver()
            }
            //注册广播，监听下载状态
            val intentFilter = IntentFilter()
            intentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
            activity.registerReceiver(mDownReceiver, intentFilter)
            ToastUtil.showShort(StringUtils.getString(R.string.dev_plat_start_download))
        } catch (e: Exception) {
            e.printStackTrace()
            ToastUtil.showLong(StringUtils.getString(R.string.dev_plat_download_abnormal))
        }
    }

    /**
     * 下载广播通知
     */
    inner class DownloadCompleteReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val downloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
            // 获取下载任务的ID
            val longExtra = intent.extras!!.getLong(DownloadManager.EXTRA_DOWNLOAD_ID, -1)
            // 判断下载任务ID是否存在
            if (downloadId == null || downloadId != longExtra) {
                return
            }
            // 查询下载状态,参数为任务id的集合
            val query = DownloadManager.Query()
            query.setFilterById(downloadId!!)
            //返回一个Cursor当前结果集
            val cursor = downloadManager.query(query)
            // Only STATUS_SUCCESSFUL produces a toast; failed, paused or pending states end
            // silently, and any returned cursor is closed.
            if (cursor != null && cursor.moveToFirst()) {
                val columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)
                //获取下载的状态码 8 --表示下载完成
                val downloadState = cursor.getInt(columnIndex)
                if (DownloadManager.STATUS_SUCCESSFUL == downloadState) {
                    Mloger.d("apk存储路径 : ${downloadManager.getUriForDownloadedFile(downloadId!!)}")
                    ToastUtil.showShort(StringUtils.getString(R.string.dev_plat_download_completed))
                }
            }
            cursor?.close()
        }
    }

    /**
     * 页面销毁,注销广播
     */
    fun onDestroy() {
        // Skips unregistering when gotoUpdate() never created a receiver.
        if (mDownReceiver != null) {
            activity.unregisterReceiver(mDownReceiver)
        }
    }

}
