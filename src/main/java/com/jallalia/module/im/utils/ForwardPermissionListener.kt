/*
 * A no-argument callback that opens this app's settings on the topmost activity. From Android 11
 * (API 30) it opens the all-files-access page, and before that the app details page.
 */
package com.jallalia.module.im.utils

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.AppUtils

/**
 * 转发确认框“去开启”：打开本应用的“所有文件访问权限”设置页（Android 11 起分享文件需要）。
 */
class ForwardPermissionListener : () -> Unit {

    override fun invoke() {
        // When there is no top activity, nothing happens.
        val activity = ActivityUtils.getTopActivity() ?: return
        val intent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, Uri.parse("package:" + AppUtils.getAppPackageName()))
        } else {
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + AppUtils.getAppPackageName()))
        }
        activity.startActivity(intent)
    }
}
