/*
 * Reports whether the device has fingerprint hardware and enrolled fingerprints, and runs a
 * fingerprint prompt. It uses the fingerprintcompat FingerManager library and AndroidX
 * BiometricManager. Each support query asks FingerManager first and asks BiometricManager only
 * when FingerManager's answer leaves the question open. auth builds a FingerManager prompt and
 * passes its success, failure and fingerprint-data-change events to the caller's AuthCallback.
 */
package com.jallalia.module.setting.utils

import android.app.Activity
import android.content.Intent
import android.util.Log
import androidx.biometric.BiometricManager
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.Utils
import com.codersun.fingerprintcompat.AonFingerChangeCallback
import com.codersun.fingerprintcompat.FingerManager
import com.codersun.fingerprintcompat.SimpleFingerCheckCallback
import com.jallalia.utlis.ToastUtil
import com.tencent.mars.xlog.Mloger

object LocalAuthHelper {

    private const val TAG = "LocalAuthHelper"

    /**
     * Receives the results of auth; each method is called from the matching FingerManager
     * callback.
     */
    interface AuthCallback {
        fun onSuccess()
        fun onFailed()
        fun onFingerDataChange()
    }

    private fun showGoToSettingsDialog() {
        // Opens the system security settings screen through an implicit intent action, using
        // ActivityUtils to start it.
        ActivityUtils.startActivity(Intent("android.settings.SECURITY_SETTINGS"))
    }

    /**
     * 检测设备支持指纹情况
     */
    private fun checkSupport(): FingerManager.SupportResult {
        // Always queries with the application context, so the result does not depend on which
        // screen is showing.
        val supportResult = FingerManager.checkSupport(Utils.getApp())
        Mloger.d("checkSupport: $supportResult")
        return supportResult
    }

    //是否支持指纹（硬件支持）
    fun deviceSupportFingerprint(): Boolean {
        // Only a DEVICE_UNSUPPORTED answer from FingerManager triggers the BiometricManager
        // fallback; any other FingerManager answer counts as hardware present.
        val result = checkSupport() != FingerManager.SupportResult.DEVICE_UNSUPPORTED
        if (!result) {
            return androidx.biometric.BiometricManager.from(Utils.getApp()).run {
                val canAuthenticateWeak = canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK)
                val canAuthenticateStrong = canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG)
                Mloger.d("deviceSupportFingerprint canAuthenticateWeak: $canAuthenticateWeak canAuthenticateStrong: $canAuthenticateStrong no hardware: ${BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE}")
                // Hardware counts as missing only if both weak and strong report NO_HARDWARE; if
                // weak reports NO_HARDWARE but strong reports NONE_ENROLLED, the result is true.
                !(canAuthenticateWeak == BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE && canAuthenticateStrong == BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE)
            }
        }
        return result
    }

    fun noFingerprints(): Boolean {
        // Because of short-circuiting, BiometricManager is queried only when FingerManager does
        // not report SUPPORT_WITHOUT_DATA; a NONE_ENROLLED answer from either authenticator is
        // then enough.
        return checkSupport() == FingerManager.SupportResult.SUPPORT_WITHOUT_DATA ||
                androidx.biometric.BiometricManager.from(Utils.getApp()).run {
                    val canAuthenticateWeak = canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK)
                    val canAuthenticateStrong = canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG)
                    Mloger.d("noFingerprints canAuthenticateWeak: $canAuthenticateWeak canAuthenticateStrong: $canAuthenticateStrong no enrolled: ${BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED}")
                    canAuthenticateWeak == BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED || canAuthenticateStrong == BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED
                }
    }

    /**
     * needCheckFingerChange defaults to true; passing false first calls
     * FingerManager.updateFingerData with the activity.
     */
    fun auth(activity: Activity, callback: AuthCallback,needCheckFingerChange:Boolean = true) {
        val application = Utils.getApp()
        if (!needCheckFingerChange) {
            FingerManager.updateFingerData(activity)
        }
        // The builder gets the application context, but the prompt is started on the given
        // activity.
        FingerManager.build()
            .setApplication(application)
            .setTitle("验证指纹")
            .setNegativeText("取消")
            .setFingerCheckCallback(object : SimpleFingerCheckCallback() {
                override fun onSucceed() {
                    Log.d(TAG, "onSucceed() called")
                    callback.onSuccess()
                }

                override fun onFailed() {
                    super.onFailed()
                    Log.d(TAG, "onFailed() called")
                    callback.onFailed()
                }

                // On an error the user sees a toast, but the caller's AuthCallback is not
                // notified.
                override fun onError(error: String) {
                    Log.d(TAG, "onError() called with: error = $error")
                    ToastUtil.showShort(error)
                }

                override fun onHelp(help: String?) {
                    super.onHelp(help)
                    Log.d(TAG, "onHelp() called with: help = $help")
                }

                // A cancel is only logged, so the caller gets no callback for it.
                override fun onCancel() {
                    Log.d(TAG, "onCancel() called")
                }
            })
            .setFingerChangeCallback(object : AonFingerChangeCallback() {
                override fun onFingerDataChange() {
                    Log.d(TAG, "onFingerDataChange() called")
                    callback.onFingerDataChange()
                }
            })
            .create()
            .startListener(activity)
    }
}
