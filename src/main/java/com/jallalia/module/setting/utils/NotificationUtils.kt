/*
 * Helpers for the app's notification settings: checking whether notifications are enabled, sending
 * the user to the system notification settings or asking for the Android 13 notification
 * permission, opening the "chat" channel page, and creating channels. Every method works on the
 * Context it is given and keeps no state. The only callback is the optional onGranted lambda, and
 * it runs only when the runtime permission request is granted.
 */
package com.jallalia.module.setting.utils

import android.Manifest
import android.app.Activity
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationManagerCompat
import com.blankj.utilcode.util.PermissionUtils
import com.jallalia.utlis.extend.isHuaWei

object NotificationUtils {

    /**
     * 判断是否开启推送通知权限
     */
    fun isOpenNotification(context: Context): Boolean {
        // NotificationManagerCompat answers for the app's overall notification switch, not for any
        // single channel.
        val notificationManagerCompat = NotificationManagerCompat.from(context)
        return notificationManagerCompat.areNotificationsEnabled()
    }

    /**
     * 打开通知设置页面
     */
    fun startNotificationSetting(context: Context,onGranted :(()->Unit)?=null) {
        // Only the pre-Android-13 branch assigns this. On Android 13 and later each branch starts
        // its own activity and leaves this null.
        var intent: Intent? = null
        // TIRAMISU is API 33, the first level where POST_NOTIFICATIONS is a runtime permission. If
        // that permission is already granted on these versions, the method does nothing at all.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val hasNotificationPermission = ActivityCompat.checkSelfPermission(
                context,
                android.Manifest.permission.POST_NOTIFICATIONS
            ) == PackageManager.PERMISSION_GRANTED
            if (!hasNotificationPermission) {
                // Precondition: on API 33+ with the permission missing, context must be an
                // Activity, or this cast throws ClassCastException.
                val showPermission = ActivityCompat.shouldShowRequestPermissionRationale(
                    context as Activity,
                    android.Manifest.permission.POST_NOTIFICATIONS)
                // When no rationale is due, the code skips the runtime dialog and opens the app's
                // notification settings page directly.
                if(!showPermission){
                    try {
                        //打开应用通知设置页
                        val intent1 = Intent()
                        intent1.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
                        intent1.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName())
                        intent1.putExtra(Settings.EXTRA_CHANNEL_ID, context.applicationInfo.uid)
                        // These extras are set next to the standard Settings extras, so the same
                        // intent also carries the package name and uid under these extra keys.
                        intent1.putExtra("app_package", context.getPackageName())
                        intent1.putExtra("app_uid", context.applicationInfo.uid)
                        context.startActivity(intent1)
                    } catch (e: Exception) {
                        // If the notification settings page cannot be started, the code falls back
                        // to the general app details page. That second startActivity has no catch,
                        // so its failure reaches the caller.
                        e.printStackTrace()
                        //其他
                        val intent1 = Intent()
                        intent1.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                        intent1.data = Uri.fromParts("package", context.getPackageName(), null)
                        context.startActivity(intent1)
                    }
                }else{
                    // When a rationale is due, the code shows the runtime permission dialog
                    // instead. Only a grant reaches onGranted, and a denial is silently dropped.
                    PermissionUtils.permission(Manifest.permission.POST_NOTIFICATIONS)
                        .callback(object : PermissionUtils.SimpleCallback {
                            override fun onGranted( ) {
                                onGranted?.invoke()
                            }
                            override fun onDenied( ) {}
                        })
                        .request()

                }
            }
        }else{
            intent = Intent("android.settings.APP_NOTIFICATION_SETTINGS")
            // NEW_TASK is needed so a non-Activity context, such as the application, can start the
            // settings screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            //这里需要 传进去packName
            intent.putExtra("android.provider.extra.APP_PACKAGE", context.packageName)
        }
        // This is non-null only below API 33, so this line never fires twice for one call.
        intent?.let { context.startActivity(it) }
    }

    /**
     * 打开聊天通知渠道设置页面
     */
    fun startNotificationByPush(context: Context) {
        // It opens the system page for the channel with the fixed id "chat" in this package. There
        // is no fallback, so a failure to start the activity reaches the caller.
        val intent = Intent("android.settings.CHANNEL_NOTIFICATION_SETTINGS")
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.putExtra("android.provider.extra.APP_PACKAGE", context.packageName)
        intent.putExtra("android.provider.extra.CHANNEL_ID", "chat")
        context.startActivity(intent)
    }

    /**
     * 创建channel
     */
    fun createNotificationChannel(
        context: Context,
        channelId: String,
        channelName: String,
        importance: Int
    ) {
        // On devices that isHuaWei reports true for, the caller's importance is ignored and
        // IMPORTANCE_HIGH is always used.
        val importanceNew = if (isHuaWei()) NotificationManager.IMPORTANCE_HIGH else importance
        val channel = NotificationChannel(channelId, channelName, importanceNew)
        channel.setShowBadge(true)
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // If a channel with this id already exists, Android keeps the importance the user or app
        // set before, so a new importance value does not change an existing channel.
        notificationManager.createNotificationChannel(channel)
    }

}
