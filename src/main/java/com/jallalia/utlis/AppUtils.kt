package com.jallalia.utlis

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.pm.PackageManager
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.provider.Settings
import com.blankj.utilcode.util.AppUtils as BAppUtils

/**
 * Facts about the app and the device; the app's own facts come from Blankj's AppUtils.
 */
object AppUtils {

    private const val CHANNEL_KEY = "UMENG_CHANNEL"

    @JvmStatic
    fun getAppPackageName(): String = Utils.getContext().packageName

    @JvmStatic
    fun getAppVersionCode(): Int = BAppUtils.getAppVersionCode()

    @JvmStatic
    fun getAppVersionName(): String = BAppUtils.getAppVersionName()

    @JvmStatic
    fun getAppInfo(): BAppUtils.AppInfo = BAppUtils.getAppInfo()!!

    @JvmStatic
    fun isAppDebug(): Boolean = BAppUtils.isAppDebug()

    /** A meta-data value of the application in the manifest, "" when it is not set. */
    @JvmStatic
    fun getMateDataKey(key: String): String {
        val context = Utils.getContext()
        return try {
            val info = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            info.metaData?.get(key)?.toString() ?: ""
        } catch (e: PackageManager.NameNotFoundException) {
            ""
        }
    }

    /** The store channel the build was made for. */
    @JvmStatic
    fun getChannel(): String = getMateDataKey(CHANNEL_KEY)

    @JvmStatic
    fun isGoogleChannel(): Boolean = getChannel().equals("google", true)

    @JvmStatic
    fun isHuaweiChannel(): Boolean = getChannel().equals("huawei", true)

    @JvmStatic
    fun isYybChannel(): Boolean = getChannel().equals("yyb", true)

    @JvmStatic
    fun getSystemModel(): String = Build.MODEL ?: ""

    /** Brand, model and Android version, as the User-Agent carries them. */
    @JvmStatic
    fun getSystemInfo(): String = "${Build.BRAND} ${Build.MODEL}; Android ${Build.VERSION.RELEASE}"

    /** An id made of the device's build facts, the same for the same device model and build. */
    @JvmStatic
    fun getUniquePsuedoID(): String {
        val dev = "35" + Build.BOARD.length % 10 + Build.BRAND.length % 10 + Build.DEVICE.length % 10 +
                Build.MANUFACTURER.length % 10 + Build.MODEL.length % 10 + Build.PRODUCT.length % 10
        val serial = Build.FINGERPRINT ?: "serial"
        return java.util.UUID(dev.hashCode().toLong(), serial.hashCode().toLong()).toString()
    }

    @JvmStatic
    fun isAppInstalled(packageName: String?): Boolean = !packageName.isNullOrEmpty() && BAppUtils.isAppInstalled(packageName)

    @JvmStatic
    fun isInstallApp(packageName: String?): Boolean = isAppInstalled(packageName)

    /** The Activity behind a context, unwrapping ContextWrappers. */
    @JvmStatic
    fun scanForActivity(context: Context?): Activity? {
        var c = context
        while (c is ContextWrapper) {
            if (c is Activity) return c
            c = c.baseContext
        }
        return null
    }

    /** 1 when auto-rotation is on, 0 when off. */
    @JvmStatic
    fun getRotationStatus(context: Context): Int =
        Settings.System.getInt(context.contentResolver, Settings.System.ACCELEROMETER_ROTATION, 0)

    @JvmStatic
    fun vibrate(milliseconds: Long) {
        val vibrator = Utils.getContext().getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator ?: return
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(milliseconds, VibrationEffect.DEFAULT_AMPLITUDE))
        } else {
            @Suppress("DEPRECATION")
            vibrator.vibrate(milliseconds)
        }
    }
}
