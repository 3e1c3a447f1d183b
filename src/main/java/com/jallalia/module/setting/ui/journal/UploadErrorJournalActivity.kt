/*
 * Lets the user pick a day from the last week, upload that day's xlog file, and then report the
 * uploaded file's URL to the server. A click on the start button flushes the log, maps the chosen
 * day to a file path and calls uploadLog. uploadLog either shows a no-file dialog or starts an
 * upload whose fail, progress and success callbacks drive the screen. On success, subServer posts
 * the URL with the day. step switches the button text, the uploadding flag and the dialogs between
 * idle (0), uploading (1), done (2) and missing file (3).
 */
package com.jallalia.module.setting.ui.journal

import android.annotation.SuppressLint
import android.text.TextUtils
import android.widget.TextView
import com.blankj.utilcode.util.StringUtils
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.extend.show
import com.jallalia.lib.extend.subscribeBase
import com.jallalia.lib.framework.extend.MMain
import com.jallalia.lib.framework.extend.mLaunchJob
import com.jallalia.lib.http.SassHttpApi
import com.jallalia.lib.upload.UpLoadClient
import com.jallalia.lib.upload.progress.UploadCallbackTask
import com.jallalia.lib.utlis.LogUtil
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.lib.utlis.cache.SDCacheHelper
import com.jallalia.lib.widget.CusUserItem
import com.jallalia.lib.widget.datepicker.date.DatePickerFragment
import com.jallalia.lib.widget.dialog.BaseNiceDialog
import com.jallalia.lib.widget.dialog.ConfirmDialog
import com.jallalia.module.setting.R
import com.jallalia.utlis.FileUtils
import com.jallalia.utlis.TimeUtils
import com.jallalia.utlis.ToastUtil
import com.tencent.mars.xlog.Mloger
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * 上传错误日志
 */
class UploadErrorJournalActivity:BaseActivity() {

    /**
     * Created on first access in initEventAndData, so it holds the moment the screen opened. The
     * seven-day window in the date listener is measured from this moment, not from the time of the
     * pick.
     */
    val calendar: Calendar by lazy { Calendar.getInstance() }
    /**
     * The chosen day. Both the local log path and the remote object name are derived from it.
     */
    var timeInMillis: Long = 0

    /**
     * Set only by step(1) and cleared by step(0) or step(2). While it is true, the start button
     * refuses a second upload.
     */
    private var uploadding = false;

    /**
     * Time of the last accepted click, used for the one-second debounce.
     */
    private var oldTimeMillis: Long = 0

    private var mUploadTypeHintDialog: BaseNiceDialog? = null




    override fun getContentViewId(): Int {
        return R.layout.activity_upload_erro_journal;
    }

    override fun initUI() {
    }

    override fun initEventAndData() {
        // Starts in the idle state, which is any index other than 1, 2 or 3.
        step(0)
        timeInMillis = calendar.timeInMillis
        findViewById<CusUserItem>(R.id.item_time).setValue(
            TimeUtils.millis2String(
                    timeInMillis,
                TimeUtils.LOCALE_FORMAT_DAY
            )
        )
    }

    override fun initViewClick() {
        findViewById<TextView>(R.id.btn_start).setOnClickListener {
            val millis = TimeUtils.getServerMillis()
            // Rejected clicks don't update oldTimeMillis. If a click is accepted at 5000 ms, one
            // at 5600 is dropped and one at 6100 passes, because 6100 - 5000 = 1100.
            if (millis - oldTimeMillis < 1000)
                return@setOnClickListener;

            oldTimeMillis = millis;
            if (uploadding) {
                ToastUtil.showShort(getString(R.string.setting_upload_ing))
                return@setOnClickListener;
            }
            //刷新日志
            LogUtil.appenderFlush(false)

            // Log files are keyed by day as yyyyMMdd, so any time within the chosen day maps to
            // the same file.
            var date = com.jallalia.lib.utlis.TimeUtils.millis2String(timeInMillis, SimpleDateFormat("yyyyMMdd", Locale.getDefault()))
            var path = LogUtil.getLogPathByDay(date)

            uploadLog(path)
        }

        findViewById<CusUserItem>(R.id.item_time).setOnClickListener {
            val datePickFragment = DatePickerFragment();

            val calendar = Calendar.getInstance()
            calendar.time = TimeUtils.millis2Date(timeInMillis)

            // Calendar.MONTH counts from 0, so 1 is added to pass a month numbered 1 to 12.
            datePickFragment.setSelectedDate(
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH)
            )
            datePickFragment.setTitle(getString(R.string.setting_select_time))
            datePickFragment.setConfirm(getString(R.string.setting_confrim))
            datePickFragment.setOnDateChooseListener { dateMillis ->
                // 只允许选择最近 7 天内的日期
                if (dateMillis <= System.currentTimeMillis() && dateMillis >= TimeUtils.getMillis(
                        this@UploadErrorJournalActivity.calendar.timeInMillis,
                        -7,
                        86400000
                    )
                ) {
                    // Only picks inside the range reach this point. Out-of-range picks leave
                    // timeInMillis unchanged and only show a toast.
                    timeInMillis = dateMillis
                    findViewById<CusUserItem>(R.id.item_time).setValue(
                        TimeUtils.millis2String(
                            timeInMillis,
                            TimeUtils.LOCALE_FORMAT_DAY
                        )
                    )
                } else {
                    ToastUtil.showLong(getString(R.string.setting_select_true_time))
                }
            }

            datePickFragment.show(supportFragmentManager, "DatePickerFragment");
        }

    }

    @SuppressLint("StringFormatInvalid")
    private fun uploadLog(path: String) {
        // A missing file never enters step(1), so uploadding stays false and the user can retry
        // after dismissing the dialog.
        if (!FileUtils.isFileExists(path)) {
            step(3)
            val logFilePath = LogUtil.getLogFilePath()
            val fileNames = if (TextUtils.isEmpty(logFilePath)) {
                ""
            } else {
                // The directory listing, one path per line, goes into the remark to show which
                // files exist. It is empty when no log directory path is known.
                FileUtils.listFilesInDir(logFilePath).joinToString(",\n") {
                    it.path
                }
            }

            val remark = getString(R.string.setting_target_file_no_exist, path, fileNames)
            errorUmengUpLoad(remark)
            return
        }

        step(1)
        var date = com.jallalia.lib.utlis.TimeUtils.millis2String(timeInMillis, SimpleDateFormat("yyyyMMdd", Locale.getDefault()))
        // The remote name is OSS_LOG/Android/<yyyyMMdd>/<userId>.xlog, so uploads from different
        // users on the same day get different names.
        val fileName = String.format(
            "%s/Android/%s/%s.xlog",
            SDCacheHelper.OSS_LOG,
            date,
            UserInfoUtils.getInstance().userId
        )

        UpLoadClient.with()
            .asErrorLog()
            .path(path)
            .name(fileName)
            .fail {
                // UI work in each callback is wrapped in mLaunchJob(MMain) before any view is
                // touched.
                mLaunchJob(MMain){
                    ToastUtil.showLong(getString(R.string.setting_upload_fail_retry))
                    step(0)
                    //失败取消进度
                    UserInfoUtils.getInstance().userId?.let { UploadCallbackTask.getInstance().removerBack(it) }

                }
            }
            .progress {
                mLaunchJob(MMain){
                    // The value is scaled and truncated, so 0.456 shows as 45 on the button.
                    val progress = (it * 100).toInt()
                    Mloger.d("[uploadLog]" + progress)
                    findViewById<TextView>(R.id.btn_start).text = StringUtils.getString(R.string.setting_upload_progress, progress)
                }
            }
            .suss {
                mLaunchJob(MMain){
                    it.url?.let {
                        subServer(it)
                    }
                }
            }
            .start()
    }

    /**
     * Second phase after the storage upload: sends the file URL and the day as yyyy-MM-dd. An
     * error returns to idle with a toast, and success moves to step 2.
     */
    public fun subServer(url: String) {
        val millis2String =
            TimeUtils.millis2String(timeInMillis, SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()))
        subscribeBase(SassHttpApi.getInstance().errorReport(url, millis2String), { _, _, _ ->

            ToastUtil.showLong(getString(R.string.setting_upload_fail_retry))
            step(0)

        }, {
            step(2)
        })

    }

    /**
     * Each branch updates the button, the flag and the dialogs together, so callers switch state
     * through this method.
     */
    public fun step(index: Int) {
        when (index) {
            1 -> {
                findViewById<TextView>(R.id.btn_start).text = getString(R.string.setting_upload_progress_zero)
                uploadding = true
            }
            // The success dialog cannot be dismissed by touching outside it, and its button closes
            // the activity.
            2 -> {
                uploadding = false
                ConfirmDialog()
                    .setTitle(getString(R.string.setting_upload_success))
                    .setConfirm(getString(R.string.setting_back))
                    .setConfirmListener() {
                        finish()
                    }
                    .setOutCancel(false).show(mActivity)
            }
            // Leaves uploadding as it was. Confirming the dialog resets the screen to idle.
            3 -> {
                ConfirmDialog()
                    .setTitle(getString(R.string.setting_no_log_file))
                    .setConfirm(getString(R.string.setting_confrim))
                    .setConfirmListener() {
                        step(0)
                    }
                    .setOutCancel(false).show(mActivity)

            }
            else -> {
                findViewById<TextView>(R.id.btn_start).text = getString(R.string.setting_upload_error_report)
                uploadding = false
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismisses the hint dialog if one is held, so it doesn't outlive the activity.
        if (mUploadTypeHintDialog != null) {
            mUploadTypeHintDialog!!.dismiss();
            mUploadTypeHintDialog = null;
        }
    }

    private fun errorUmengUpLoad(remark: String) {
    }

}
