/*
 * Holds one shared in-memory copy of the wallet info and answers questions about it.
 * recordSXWalletData stores the info and clearWalletData drops it. The getters parse its JSON
 * string fields into BeanSuning objects on every read. suningData also saves the raw suning string
 * through SPUtils while wallet info is present, so a later read with no info falls back to that
 * saved string. isHavRealNameAuth builds on isAuthCard and, when no ID card number is held, opens
 * a confirm dialog that leads to RealNameAuthActivity.
 */
package com.jallalia.lib.red.utils

import android.app.Activity
import android.text.TextUtils
import com.google.gson.Gson
import com.jallalia.lib.extend.show
import com.jallalia.lib.red.R
import com.jallalia.lib.red.bean.BeanRedSafeTips
import com.jallalia.lib.red.bean.BeanSXWalletInfo
import com.jallalia.lib.red.bean.BeanSuning
import com.jallalia.lib.red.ui.wallet.RealNameAuthActivity
import com.jallalia.lib.widget.dialog.ConfirmCancelDialog
import com.jallalia.utlis.SPUtils
import com.jallalia.utlis.TimeUtils
import com.jallalia.utlis.extend.string

class WalletInfoUtils {

    private var mSXWalletInfo: BeanSXWalletInfo? = null

    val sXWalletData: BeanSXWalletInfo?
        get() = mSXWalletInfo


    fun recordSXWalletData(data: BeanSXWalletInfo) {
        recordWalletDataTime = TimeUtils.getServerMillis()
        mSXWalletInfo = data
    }

    fun clearWalletData() {
        mSXWalletInfo = null
    }
    var walletStatus: Int = 201
    var mSafeTips: BeanRedSafeTips? = null

    var recordWalletDataTime: Long = 0

    // Caches the Suning config in SP and falls back to the cached copy when no wallet data is loaded
    val suningData: BeanSuning?
        get() {
            return if (sXWalletData != null) {
                // The raw string is saved before parsing, so even a string Gson cannot parse is
                // kept and is tried again from SPUtils once the wallet info is cleared.
                SPUtils.put("most_sw", "sun", sXWalletData!!.suning)
                val json = sXWalletData!!.suning
                if (!TextUtils.isEmpty(json)) {
                    // A malformed string makes fromJson throw. The catch logs it and yields null
                    // instead of letting the exception escape the getter.
                    try {
                        Gson().fromJson(json, BeanSuning::class.java)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        null
                    }
                } else {
                    null
                }
            } else {
                val str = SPUtils.get("most_sw", "sun", "")
                // An empty result means no string was ever saved, which ends in null.
                if (str.isNotEmpty()) {
                    try {
                        Gson().fromJson(str, BeanSuning::class.java)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        null
                    }
                } else {
                    null
                }
            }
        }

    val rechargeCentre: BeanSuning?
        get() {
            // Unlike suningData, this has no saved fallback: with no wallet info loaded it is
            // always null.
            return if (sXWalletData != null) {
                val json = sXWalletData!!.ofpayMall
                if (!TextUtils.isEmpty(json)) {
                    try {
                        Gson().fromJson(json, BeanSuning::class.java)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        null
                    }
                } else {
                    null
                }
            } else {
                null
            }
        }

    fun isAuthCard(): Boolean {
        // Elvis binds tighter than >, so a null idCardNo counts as length 0. The result is true
        // only when wallet info is loaded and the number has at least one character.
        return mSXWalletInfo != null && mSXWalletInfo!!.idCardNo?.length ?: 0 > 0
    }

    /**
     * 检查是否需要实名认证
     *    return true 不需要实名认证，false 需要实名认证
     */
    fun isHavRealNameAuth(activity: Activity): Boolean {
        if (isAuthCard()) {
            return true
        }
        // The dialog is shown only on the failing path, and the method returns false at once
        // without waiting for the user, so callers should drop the guarded action rather than wait
        // for the dialog's outcome.
        ConfirmCancelDialog()
            .setTitle(string(R.string.red_go_real_verified))
            .setConfirm(string(R.string.txt_go_add))
            .setConfirmListener {
                RealNameAuthActivity.go(activity)
            }.show(activity)
        return false
    }

    fun saveAuthRealInfo(realName: String, idCard: String) {
        // Without loaded wallet info the name and ID are discarded, so isAuthCard stays false
        // until wallet data is recorded.
        if (mSXWalletInfo != null) {
            mSXWalletInfo?.userName = realName
            mSXWalletInfo?.idCardNo = idCard
        }
    }

    companion object {
        /**
         * Kotlin's default lazy is synchronized, so concurrent first calls still yield a single
         * object.
         */
        val instance: WalletInfoUtils by lazy { WalletInfoUtils() }
        // Callers also write getInstance(); the JVM name keeps it apart from the getter of instance.
        @JvmStatic
        @JvmName("obtainInstance")
        fun getInstance(): WalletInfoUtils = instance
    }


}
