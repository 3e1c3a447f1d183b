/*
 * Asks the server which log reports it wants and uploads the local log file for each requested
 * day. checkAutoReport fetches the list, uploadBugReport turns each entry's date into that day's
 * log path, uploadLog sends the file to object storage, and subServer tells the server the
 * resulting URL. Every step after the storage upload is dispatched to the main dispatcher. The
 * record's recordId and the day's timestamp travel unchanged through all four methods.
 */
package com.jallalia.module.setting.utils

import com.blankj.utilcode.util.TimeUtils
import com.jallalia.lib.bean.BeanLogAutoReport
import com.jallalia.lib.cons.SassCons
import com.jallalia.lib.extend.subscribeBase
import com.jallalia.lib.framework.extend.mLaunchJob
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.http.SassHttpApi
import com.jallalia.lib.upload.UpLoadClient
import com.jallalia.lib.upload.progress.UploadCallbackTask
import com.jallalia.lib.utlis.LogUtil
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.lib.utlis.cache.SDCacheHelper
import com.jallalia.utlis.FileUtils
import com.tencent.mars.xlog.Mloger
import java.text.SimpleDateFormat
import java.util.Locale

object LogAutoReportHelper {


    /**
     * 查看需要上报的log日志
     */
    fun checkAutoReport() {
        // A missing user or server id becomes an empty string, so either one being absent stops
        // the request before any network call.
        val cellphone = UserInfoUtils.getInstance().userInfo?.cellphone ?: ""
        val serverId = SassCons.getServerId() ?: ""
        if (cellphone.isEmpty() || serverId.isEmpty()) {
            Mloger.e("checkAutoReport fail phone:$cellphone serverId:${serverId}")
            return
        }

        subscribeBase(observable = SassHttpApi.getInstance().checkAutoReport(),
            fail = { code, errMsg, errObj ->
                Mloger.e("checkAutoReport fail code:$code errMsg:${errMsg}")
            },
            success = {
                if (it.code == 200 && it.data != null) {
                    Mloger.i("checkAutoReport：success:${it.data}")
                    it.data?.let {
                        // Only a response with code 200 and non-null data gets here, and each
                        // entry in errorReportS starts its own separate upload.
                        it.errorReportS?.forEach {
                            uploadBugReport(it)
                        }
                    }
                } else {
                    Mloger.e("checkAutoReport fail code:${it.code} errMsg:${it.msg}")
                }
            })
    }


    /**
     * 上报日志
     */
    fun uploadBugReport(logAutoReport: BeanLogAutoReport?) {
        // A null entry is logged and skipped without contacting the server.
        logAutoReport ?: let {
            Mloger.e("uploadBugReport fail logAutoReport = null")
            return
        }
        val timeInMillis =
            TimeUtils.string2Millis(logAutoReport.reportDate, "yyyy-MM-dd") //上报时间
        Mloger.i("上报日志时间:${logAutoReport.reportDate}->timeInMillis:$timeInMillis")
        // The log is flushed first so that entries still buffered in memory are written into the
        // file before it is located and uploaded.
        LogUtil.appenderFlush(false) //刷新当前日志
        // The report date arrives as yyyy-MM-dd and is reformatted as yyyyMMdd to select that
        // day's log file.
        val path =
            LogUtil.getLogPathByDay(
                com.jallalia.lib.utlis.TimeUtils.millis2String(
                    timeInMillis,
                    SimpleDateFormat("yyyyMMdd", Locale.getDefault())
                )
            )
        uploadLog(path, timeInMillis, logAutoReport.recordId)
    }


    /**
     * 上报日志给oss
     */
    private fun uploadLog(path: String, timeInMillis: Long, recordId: Long) {
        // A missing file is still reported through subServer, with an empty URL, so the server
        // gets a reply for this recordId.
        if (!FileUtils.isFileExists(path)) {
            //日志不存在
            mLaunchJob(mMain) {
                subServer("", timeInMillis, recordId)
            }
            return
        }

        val logName = com.jallalia.lib.utlis.TimeUtils.millis2String(
            timeInMillis,
            SimpleDateFormat("yyyyMMdd", Locale.getDefault())
        )
        // The storage key groups uploads first by day (yyyyMMdd) and then by user id, so each user
        // has at most one object per day under this prefix.
        val ossName =
            "${SDCacheHelper.OSS_LOG}/Android/${logName}/${UserInfoUtils.getInstance().userId}.xlog"
        UpLoadClient.with()
            .asErrorLog()
            .path(path)
            .name(ossName)
            .fail {
                // A failed upload never reaches subServer, so no report is sent for this recordId.
                mLaunchJob(mMain) {
                    Mloger.e("oss上传失败: path:$path logName:$ossName")
                    // Nothing is removed if userId is null at the time of failure.
                    UserInfoUtils.getInstance().userId?.let { UploadCallbackTask.getInstance().removerBack(it) }
                }
            }
            .progress { progress ->
                mLaunchJob(mMain) {
                }
            }
            .suss {
                Mloger.i("oss上传成功：${it.url}")
                mLaunchJob(mMain) {
                    // If the upload result has no URL, nothing is submitted.
                    it.url?.run {
                        subServer(this, timeInMillis, recordId)
                    }
                }
            }
            .start()
    }

    /**
     * 提交错误日志至服务器
     */
    fun subServer(url: String, timeInMillis: Long, recordId: Long) {
        // The timestamp is formatted back to yyyy-MM-dd, the same pattern that was parsed from
        // reportDate.
        val logTime = com.jallalia.utlis.TimeUtils.millis2String(
            timeInMillis,
            SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        )
        subscribeBase(observable = SassHttpApi.getInstance()
            .errorReport(url, logTime, recordId),
            fail = { code, errMsg, _ ->
                Mloger.e("errorReport 上传失败 code:$code msg:$errMsg")
            },
            success = {
                Mloger.e("errorReport 上传成功 url:$url recordId:$recordId")
            })
    }
}
