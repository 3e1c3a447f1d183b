/*
 * Checks the server for a newer app build and drives the whole update flow from one shared
 * singleton. updateVersion asks SassVersionApi for version data and matches it against the current
 * store channel. It then either opens the update dialog or stores a pending-update flag and posts
 * an EventVersionPoint. The dialog's update button sends Google and Huawei builds to their stores
 * and sends other builds into showDown, which downloads the APK with range requests and hands it
 * to installApk. Download progress lives in mNowLength and isOver on the singleton, so a later
 * dialog resumes or reinstalls instead of starting over.
 */
package com.jallalia.module.setting.utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.StringUtils
import com.jallalia.lib.app.AppManager
import com.jallalia.lib.extend.show
import com.jallalia.lib.extend.subscribeRes
import com.jallalia.lib.extend.toBoolean
import com.jallalia.lib.framework.extend.mDelay
import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.lib.utlis.cache.SDCacheHelper
import com.jallalia.lib.widget.dialog.BaseNiceDialog
import com.jallalia.lib.widget.dialog.NiceDialog
import com.jallalia.lib.widget.dialog.ViewConvertListener
import com.jallalia.lib.widget.dialog.ViewHolder
import com.jallalia.module.setting.R
import com.jallalia.module.setting.bean.Cons
import com.jallalia.module.setting.bean.EventVersionPoint
import com.jallalia.module.setting.http.SassVersionApi
import com.jallalia.module.setting.widget.NumberProgress
import com.jallalia.utlis.AppUtils
import com.jallalia.utlis.BigDecimalUtils
import com.jallalia.utlis.FileUtils
import com.jallalia.utlis.IntentUtils
import com.jallalia.utlis.SPUtils
import com.jallalia.utlis.ToastUtil
import com.jallalia.utlis.Utils
import com.jallalia.utlis.extend.color
import com.jallalia.utlis.extend.string
import com.tencent.mars.xlog.Mloger
import io.reactivex.android.schedulers.AndroidSchedulers
import org.jetbrains.anko.textColor
import rxhttp.RxHttp
import java.math.RoundingMode
import java.net.SocketTimeoutException
import java.text.DecimalFormat

/**
 * The companion exposes one lazily created shared instance, so the fields below persist across
 * checks and dialogs.
 */
class VersionUtils {

    /**
     * Set once a login-triggered check has run. After that, any check with isLogin = true returns
     * at once, so only the first login check reaches the server. Nothing in this class resets it.
     */
    private var isLoginFirst = false

    /**
     * Updated on every successful check, even when the response has no download URL.
     */
    var verifyStatus = false
    /**
     * Counts consecutive download retries after a SocketTimeoutException. It is reset to 0 on any
     * progress, on success and on a final failure.
     */
    private var reCount = 0
    /**
     * Bytes already written to the APK file. showDown sends this value as the Range start so that
     * a new call appends to the file instead of restarting. While it is 0, any old file is deleted
     * first.
     */
    var mNowLength: Long = 0
    /**
     * Set after a complete download. Later showDown calls skip the network and install the
     * existing file.
     */
    var isOver = false
    /**
     * True from dialog show until the dialog's dismiss listener fires.
     */
    var isShown = false


    companion object {
        @get:JvmName("instance")
        val instance: VersionUtils by lazy { VersionUtils() }
        @JvmStatic
        fun getInstance() = instance
    }

    /**
     * Forwards to updateVersion, which defaults versionCode to the app's own version code.
     */
    fun checkVersion(activity: Activity, isShow: Boolean, isMinNotice: Boolean = true, isLogin: Boolean = false, isForceShow: Boolean = false) {
        this.updateVersion(activity, isShow, isMinNotice, isLogin, isForceShow = isForceShow)
    }

    /**
     * 更新版本
     * @param isShow 是否主动点击更新
     */
    fun updateVersion(activity: Activity, isShow: Boolean, isMinNotice: Boolean = true, isLogin: Boolean = false, versionCode: Int = AppUtils.getAppVersionCode(), isForceShow: Boolean = false) {
        // Drops repeat login-triggered checks. The flag is set before the request is sent, so a
        // failed request still counts as the first check.
        if (isLoginFirst && isLogin) {
            return
        }

        if (isLogin) isLoginFirst = true

        // subscribeRes calls either the fail lambda with a code and message or the success lambda
        // with the parsed response. Failures stay silent unless the user asked for the check
        // (isShow). Fail code 2333 shows the localized latest-version string instead of the server
        // message.
        subscribeRes(SassVersionApi.instance.checkSassAppVersion(versionCode), fail = { code, msg, any ->

            if (isShow) {
                if (code == 2333) {
                    ToastUtil.showShort(Utils.getContext().resources.getString(R.string.setting_current_latest_version))
                } else {
                    ToastUtil.showShort(msg)
                }
            }


        }, success = {
            verifyStatus = it.featureSwitch.verifyStatus.toBoolean()
            if (!TextUtils.isEmpty(it.versionMeta.downloadUrl)) {

                // forceUpdate == 1 hides the dialog's close icon and makes installApk exit the app
                // 2000 ms after it starts the installer.
                val finish = it.versionMeta.forceUpdate == 1

                // Each build checks androidChannel with contains: Huawei builds look for "1",
                // Google builds for "2", and any other build for "0". For example, a Google build
                // whose response lacks "2" falls to the else branch and only shows the
                // latest-version toast when isShow is true.
                val isCurrentChannel = when {
                    AppUtils.isHuaweiChannel() -> {
                        it.channel.androidChannel.contains("1")
                    }
                    AppUtils.isGoogleChannel() -> {
                        it.channel.androidChannel.contains("2")
                    }
                    else -> {
                        it.channel.androidChannel.contains("0")
                    }
                }


                if (isCurrentChannel) {
                    // The dialog opens when the user asked for the check or the server sets remind
                    // to 1. Otherwise, when remind is 2, the URL is stored together with two flags
                    // and an EventVersionPoint(true) is posted. Comparing against the stored URL
                    // keeps the same release from being flagged again on every check.
                    if (isShow || it.versionMeta.remind == 1) {
                        activity.showUpDateDialog(it.versionMeta.outerVersionCode, it.versionMeta.downloadUrl, it.versionMeta.versionInfo, finish, isForceShow)
                    } else {
                        if (SPUtils.get(Cons.VERSION, Cons.VERSION_URL, "") != it.versionMeta.downloadUrl &&it.versionMeta.remind==2) {
                            SPUtils.put(Cons.VERSION, Cons.VERSION_URL, it.versionMeta.downloadUrl)
                            SPUtils.put(Cons.VERSION, Cons.VERSION_USER, true)
                            SPUtils.put(Cons.VERSION, Cons.VERSION_SETTING, true)
                            it.featureSwitch.verifyStatus
                            EventBusUtils.post(EventVersionPoint(true))
                        }
                    }
                } else {
                    if (isShow) {
                        ToastUtil.showShort(Utils.getContext().resources.getString(R.string.setting_current_latest_version))
                    }
                }


            }
        })

    }

    /**
     * Downloads url into life.apk under the cache directory and updates the dialog's progress
     * views. asAppendDownload plus a Range header starting at mNowLength lets a retry continue
     * where the file ended. Success marks isOver and installs the file. Other errors, or a fourth
     * consecutive timeout, restore the dialog's initial view and show a network-error toast.
     */
    internal fun showDown(mActivity: Activity, dialog: BaseNiceDialog, numProgress: NumberProgress, url: String, bExitApp: Boolean, holder: ViewHolder) {
        val destFileDir = SDCacheHelper.instance.apkDownPath
        val destFileName = "life.apk"
        val path = "$destFileDir/$destFileName"
        // Only a fresh download starts from an empty file. When mNowLength > 0, the partial file
        // is kept so the download can append to it.
        if (mNowLength == 0L)
            FileUtils.deleteFile(path)

        if (isOver) {
            installApk(mActivity, path, dialog, bExitApp)
            return
        }

        try {
               // The 2000 ms connect, read and write timeouts make a stalled connection fail
               // quickly into the timeout-retry path below.
               RxHttp.get(url).setRangeHeader(mNowLength)
                .connectTimeout(2000).readTimeout(2000).writeTimeout(2000)
                .asAppendDownload(path, AndroidSchedulers.mainThread()) {
                // Any progress resets the retry count, so the three-retry limit applies only to
                // consecutive timeouts.
                reCount = 0
                Mloger.d("下载  onProgress  " + it.totalSize + " " + it.currentSize)
                mNowLength = it.currentSize
                val sum: Long = if (it != null) it.currentSize else 0
                val total: Long = if (it != null) it.totalSize else 0
                if (total > 0) {
                    // Example: 5242880 of 10485760 bytes gives a ratio of 0.5, and DecimalFormat
                    // turns 50.0 into "50". Because of FLOOR rounding, a ratio of 0.999 shows "99"
                    // instead of "100" until the download finishes.
                    val currentProgress = BigDecimalUtils.divide(sum * 1.0, total * 1.0)
                    val f = currentProgress.toFloat()
                    val format = DecimalFormat("#0")
                    format.setRoundingMode(RoundingMode.FLOOR)
                    val progressText = format.format((f * 100).toDouble()).toString()

                    holder.convertView.findViewById<TextView>(R.id.tv_progress).text = Utils.getContext().resources.getString(R.string.setting_download_progress_with, byte2FitMemorySize(sum), byte2FitMemorySize(total))
                    numProgress.setCurrentProgress(progressText, f)
                }

            }.doFinally {
                Mloger.d("下载------doFinally")
            }.subscribe({
                reCount = 0
                Mloger.d("下载  onFinish ")
                isOver = true
                // installApk receives the downloaded file path emitted by the download.
                installApk(mActivity, it, dialog, bExitApp)
            }, {

                // A timeout re-enters showDown, which resumes from the current mNowLength. The
                // return skips the error UI below.
                if (it is SocketTimeoutException) {
                    if (reCount < 3) {
                        reCount++
                        Mloger.d("下载  超时了 重试下  重试次数 $reCount")
                        showDown(mActivity, dialog, numProgress, url, bExitApp, holder)
                        return@subscribe
                    }
                }

                reCount = 0
                Mloger.d("下载  onError ")
                it.printStackTrace()
                setProgressShow(holder, false)
                ToastUtil.showShort(string(R.string.setting_net_error_retry))
            })
        } catch (e: Exception) {
            reCount = 0
            Mloger.d("下载  onError ")
            e.printStackTrace()
            setProgressShow(holder, false)
            ToastUtil.showShort(string(R.string.setting_net_error_retry))
        }
    }


    /**
     * Divides by 1048576 (1024 × 1024) and formats the result with two decimals, so 1572864 bytes
     * gives "1.50MB". The default locale decides the decimal separator.
     */
    fun byte2FitMemorySize(byteSize: Long): String {
        return String.format("%.2fMB", byteSize.toDouble() / 1048576)
    }

    /**
     * Launches the installer through the FileProvider authority formed from the package name plus
     * ".fileprovider". It dismisses the dialog unless the activity is finishing. For forced
     * updates, it exits the app 2000 ms later in a coroutine started with mLaunch(mMain).
     */
    private fun installApk(mActivity: Activity, apkPath: String, dialog: BaseNiceDialog, bExitApp: Boolean) {
        val intent = IntentUtils.getInstallAppIntent(apkPath, AppUtils.getAppPackageName() + ".fileprovider");
        mActivity.startActivity(intent)
        if (!mActivity.isFinishing) dialog.dismissAllowingStateLoss()
        if (bExitApp) {
            mLaunch(mMain){
                mDelay(2000)
                AppManager.instance.appExit(mActivity)
            }
        }
    }

    /**
     * Unless isForceShow is set or the update is forced, a URL equal to the one the close button
     * saved under reject_update is not shown again. Closing an optional dialog therefore silences
     * that release until the server sends a different URL.
     */
    private fun Activity.showUpDateDialog(version: String, url: String, info: String?, bExitApp: Boolean, isForceShow: Boolean = false) {
        if (!isForceShow && !bExitApp && url == SPUtils.get("reject_update", "")) {
            return
        }
        var dialog: BaseNiceDialog = NiceDialog().setLayoutId(R.layout.dialog_version)
            .setConvertListener(object : ViewConvertListener() {

                override fun convertView(holder: ViewHolder, dialog: BaseNiceDialog) {
                    val tvContent = holder.getView<TextView>(R.id.tv_content)
                    val tvUpdate = holder.getView<TextView>(R.id.tv_update)
                    val numProgress = holder.getView<NumberProgress>(R.id.numProgress)

                    tvContent.movementMethod = android.text.method.ScrollingMovementMethod.getInstance()
                    // split takes a plain string, not a regex, so this splits on the two
                    // characters backslash and n. Joining with real newlines makes escaped line
                    // breaks from the server display as separate lines.
                    tvContent.text = info?.split("\\n")?.joinToString("\n")
                    holder.setText(R.id.tv_version, "V$version")
                    holder.setVisibility(R.id.iv_close, if (bExitApp) View.GONE else View.VISIBLE)
                    holder.setOnClickListener(R.id.iv_close) {
                        if (bExitApp) {
                            AppManager.instance.appExit(this@showUpDateDialog)
                        } else {
                            SPUtils.put("reject_update", url)
                        }
                        dialog.dismiss()
                    }

                    // Store builds open their store listing instead of downloading. Other builds
                    // first switch the dialog into progress mode, which also hides the close icon
                    // while the download runs.
                    holder.setOnClickListener(R.id.tv_update) {
                        if (AppUtils.isGoogleChannel()) {
                            openGooglePlay()
                        } else if (AppUtils.isHuaweiChannel()) {
                            openHuaweiPlay()
                        } else {
                            setProgressShow(holder, true)
                            showDown(this@showUpDateDialog, dialog, numProgress, url, bExitApp, holder)
                        }
                    }
                }
            })
            .setOutCancel(false)
            .setShowBottom(true)
            // Clears isShown however the dialog is dismissed, including after installApk or the
            // close button.
            dialog.setOnDismissListener {
                isShown = false
            }
        dialog.show(this)
        isShown=true
    }

    /**
     * Switches the dialog between two views. The download view disables and greys the button,
     * shows the progress bar and size text, and hides the close icon, version and release notes.
     * The initial view reverses all of that. showDown calls this with false on failure, so
     * pressing update again resumes from mNowLength.
     */
    fun setProgressShow(holder: ViewHolder, status: Boolean) {
        if (status) {

            holder.convertView.findViewById<TextView>(R.id.tv_update)?.isEnabled = false
            holder.convertView.findViewById<TextView>(R.id.tv_update)?.setBackgroundResource(R.drawable.rect_dfdfe6_6)
            holder.convertView.findViewById<TextView>(R.id.tv_update)?.textColor = color(R.color.theme_sub_text_color)
            holder.convertView.findViewById<TextView>(R.id.tv_update)?.text = Utils.getContext().resources.getString(R.string.setting_update_ing)
            holder.convertView.findViewById<TextView>(R.id.tv_update_tag)?.text = Utils.getContext().resources.getString(R.string.setting_new_version_update_ing)

            holder.setVisibility(R.id.numProgress, View.VISIBLE)
            holder.setVisibility(R.id.tv_progress, View.VISIBLE)
            holder.setVisibility(R.id.iv_close, View.GONE)
            holder.setVisibility(R.id.tv_version, View.GONE)
            holder.setVisibility(R.id.tv_content, View.GONE)
        } else {
            holder.convertView.findViewById<TextView>(R.id.tv_update_tag)?.text = Utils.getContext().resources.getString(R.string.setting_find_new_version)
            holder.convertView.findViewById<TextView>(R.id.tv_update)?.isEnabled = true
            holder.convertView.findViewById<TextView>(R.id.tv_update)?.setBackgroundResource(R.drawable.app_btn_bg)
            holder.convertView.findViewById<TextView>(R.id.tv_update)?.textColor = color(R.color.white)
            holder.convertView.findViewById<TextView>(R.id.tv_update)?.text = Utils.getContext().resources.getString(R.string.setting_immediatly_update)

            holder.setVisibility(R.id.numProgress, View.GONE)
            holder.setVisibility(R.id.tv_progress, View.GONE)
            holder.setVisibility(R.id.iv_close, View.VISIBLE)
            holder.setVisibility(R.id.tv_version, View.VISIBLE)
            holder.setVisibility(R.id.tv_content, View.VISIBLE)

        }
    }
    /**
     * 打开华为商店
     */
    fun openHuaweiPlay() {
        try {
            val packgeName = AppUtils.getAppPackageName()
            Mloger.d("openHuaweiPlay: $packgeName")
            val uri = Uri.parse("market://details?id=$packgeName")
            val launchIntent = Intent(Intent.ACTION_VIEW, uri)
            launchIntent.setPackage("com.huawei.appmarket")
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            if (!ActivityUtils.startActivity(launchIntent)) ToastUtil.showShort("未安装华为应用商店")
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    internal fun openGooglePlay() {

        // Two checks come before the launch: the Play Store package must be installed, and the
        // intent must resolve. Either failure shows the same not-installed toast.
        if (!com.blankj.utilcode.util.AppUtils.isAppInstalled("com.android.vending")) {
            ToastUtil.showShort(StringUtils.getString(R.string.setting_google_play_not_installed))
            return
        }

        val intent = Intent(Intent.ACTION_VIEW)
        val builder = StringBuilder()
        builder.append("https://play.google.com/store/apps/details?id=")
        builder.append(AppUtils.getAppPackageName())

        intent.data = Uri.parse(builder.toString())
        // Pinning the https details link to the Play Store package keeps a browser from handling
        // it.
        intent.setPackage("com.android.vending")
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

        if (!com.blankj.utilcode.util.IntentUtils.isIntentAvailable(intent)) {
            ToastUtil.showShort(StringUtils.getString(R.string.setting_google_play_not_installed))
            return
        }

        // Starts from the current top activity. An ActivityNotFoundException is logged instead of
        // being thrown to the caller.
        try {
            ActivityUtils.getTopActivity().startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Mloger.e("exception:" + e.message)
            e.printStackTrace()
        }
    }

}
