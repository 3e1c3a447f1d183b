/*
 * Collects device identifiers into a BeanDevice and serializes it to JSON for the login module.
 * getDeviceJson calls each getter in turn. The IMEI, OAID and Android ID getters fall back to an
 * empty string when no value is available.
 */
package com.jallalia.module.login.utils

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import androidx.core.app.ActivityCompat
import com.jallalia.lib.app.BaseApp
import com.jallalia.module.login.bean.BeanDevice
import com.jallalia.utlis.JsonUtils
import com.jallalia.utlis.SPUtils
import com.tencent.mars.xlog.Mloger
import com.tencent.smtt.sdk.WebSettings

object EquipUtils {

    /**
     * 设备信息json
     */
    fun getDeviceJson(): String {
        // The argument order (IMEI, OAID, Android ID, user agent) must match the BeanDevice
        // constructor's parameter order.
        val device = BeanDevice(getIMEI(), getOaid(), getAndroidId(), getUserAgent())

        val json: String = JsonUtils.toJsonData(device)
        Mloger.e("---------json==>$json")

        return json
    }

    fun getOaid(): String {
        // The OAID is only read here, from the "login" preferences under key "oaid". It is empty
        // until something else stores it.
        return SPUtils.get("login", "oaid", "") ?: ""
    }

    fun getIMEI(): String {
        // On Android 10 (API 29) and above, the IMEI is returned as empty without querying the
        // telephony service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            return ""
        var deviceId = ""

        try {
            val telephonyManager = BaseApp.instance()
                .getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
            if (ActivityCompat.checkSelfPermission(
                    BaseApp.instance(),
                    android.Manifest.permission.READ_PHONE_STATE
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                // The IMEI is read only when READ_PHONE_STATE is granted; otherwise deviceId stays
                // empty.
                deviceId = telephonyManager?.imei ?: ""
            }

        } catch (e: Exception) {
            // Any exception thrown while reading, such as a SecurityException, is caught, and the
            // empty string is returned.
            e.printStackTrace()
        }

        return deviceId
    }

    fun getAndroidId(): String {
        // A null Android ID from secure settings is mapped to an empty string.
        return Settings.Secure.getString(
            BaseApp.instance().contentResolver,
            Settings.Secure.ANDROID_ID
        ) ?: ""
    }

    fun getUserAgent(): String {
        // The user agent comes from the Tencent X5 WebSettings, not android.webkit.
        return WebSettings.getDefaultUserAgent(BaseApp.instance())
    }

}
