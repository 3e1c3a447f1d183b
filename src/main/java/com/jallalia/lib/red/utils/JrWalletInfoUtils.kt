/*
 * Keeps the app-wide wallet state in a single lazily created instance. It caches the wallet info,
 * two versions of the wallet config, safety tips, Mo transfer limits and a face-check flag.
 * recordWalletData, setSetPayPwd and clearWalletData keep hasSetPayPasswordLiveData in step with
 * the cached info, and they use postValue so they can be called from any thread. The query methods
 * call RedSocketApi, cache the result and then pass it to a callback. reset clears the info and
 * both configs, but it leaves the limits, tips, face flag and walletStatus as they are.
 */
package com.jallalia.lib.red.utils

import android.app.Activity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.jallalia.lib.extend.show
import com.jallalia.lib.red.R
import com.jallalia.lib.red.bean.BeanRedSafeTips
import com.jallalia.lib.red.bean.BeanWalletConfig
import com.jallalia.lib.red.bean.BeanWalletConfigV2
import com.jallalia.lib.red.bean.BeanWalletInfo
import com.jallalia.lib.red.http.RedSocketApi
import com.jallalia.lib.red.ui.wallet.RealNameAuthActivity
import com.jallalia.lib.widget.dialog.ConfirmCancelDialog
import com.jallalia.utlis.ToastUtil
import com.jallalia.utlis.TimeUtils
import com.jallalia.utlis.extend.string

class JrWalletInfoUtils {
    companion object {
        /**
         * Kotlin's default lazy is synchronized, so concurrent first calls still create only one
         * instance.
         */
        val instance: JrWalletInfoUtils by lazy { JrWalletInfoUtils() }
        // Callers also write getInstance(); the JVM name keeps it apart from the getter of instance.
        @JvmStatic
        @JvmName("obtainInstance")
        fun getInstance(): JrWalletInfoUtils = instance
    }

    var walletStatus = 201
    /**
     * Server-clock millis taken at the last recordWalletData call. It stays 0 until that call
     * happens.
     */
    var recordWalletDataTime: Long = 0

    private var mWalletInfo: BeanWalletInfo? = null
    private var mWalletConfig: BeanWalletConfig? = null
    private var mWalletConfigV2: BeanWalletConfigV2? = null

    private val _hasSetPayPasswordLiveData = MutableLiveData<Boolean>()
    /**
     * A read-only view of the private MutableLiveData, so only this class can change the value.
     */
    val hasSetPayPasswordLiveData: LiveData<Boolean> = _hasSetPayPasswordLiveData

    private val _walletConfigV2LiveData = MutableLiveData<BeanWalletConfigV2>()
    val walletConfigV2LiveData: LiveData<BeanWalletConfigV2> = _walletConfigV2LiveData

    var mSafeTips: BeanRedSafeTips? = null

    // Mo transfer limits from the last transfer check: per day, used today, remaining.
    var moDayLimit = 0.0
    var moUsedLimits = 0.0
    var moRenLimits = 0.0

    fun setMoLimits(dayLimit: Double, usedLimits: Double, renLimits: Double) {
        moDayLimit = dayLimit
        moUsedLimits = usedLimits
        moRenLimits = renLimits
    }

    // Whether the face-check info of the Mo wallet was found by the last authFace lookup.
    private var mHasMoFaceInfo = false

    fun setMoFaceInfo(has: Boolean) {
        mHasMoFaceInfo = has
    }

    // 存钱包信息
    fun recordWalletData(data: BeanWalletInfo) {
        recordWalletDataTime = TimeUtils.getServerMillis()
        mWalletInfo = data
        // postValue delivers the value to observers later on the main thread. Several quick posts
        // may collapse into the last one.
        _hasSetPayPasswordLiveData.postValue(data.hasSetPayPassword)
    }

    // 重置钱包信息
    fun clearWalletData() {
        mWalletInfo = null
        _hasSetPayPasswordLiveData.postValue(false)
    }

    // 重置
    fun reset() {
        // This also posts false to the pay-password LiveData.
        clearWalletData()
        mWalletConfig = null
        mWalletConfigV2 = null
    }

    fun getWalletData(): BeanWalletInfo? {
        return mWalletInfo
    }

    fun getWalletConfig(): BeanWalletConfig? {
        return mWalletConfig
    }

    fun getWalletRechargeConfig(): BeanWalletConfig.RechargeConfig? {
        return mWalletConfig?.rechargeConfig
    }

    fun getWalletWithdrawConfig(): BeanWalletConfig.WithDrawConfig? {
        return mWalletConfig?.withDrawConfig
    }

    fun hasSetPayPwd(): Boolean {
        // When no wallet info is cached, the user counts as having no payment password.
        return mWalletInfo?.hasSetPayPassword ?: false
    }

    fun setSetPayPwd(set: Boolean) {
        // If no info is cached, only the LiveData changes. Observers then see the new value while
        // hasSetPayPwd() still returns false.
        mWalletInfo?.hasSetPayPassword = set
        _hasSetPayPasswordLiveData.postValue(set)
    }

    fun setCardFront(url: String) {
    }

    fun setCardBack(url: String) {

    }

    fun setBindBank(bind: Boolean) {
    }

    fun isAuthCard(): Boolean {
        return true
    }

    //是否上传了身份证正反面
    fun hasCardPic(): Boolean {
        return true
    }

    fun isHavRealNameAuth(activity: Activity): Boolean {
        if (isAuthCard()) {
            return true
        } else {
            ConfirmCancelDialog().setTitle(string(R.string.red_go_real_verified))
                    .setConfirm(string(R.string.txt_go_add)).setConfirmListener {
                        RealNameAuthActivity.go(activity)
                    }.show(activity)
        }
        return false
    }

    fun queryMoWalletConfig(type: Int, block: (BeanWalletConfig?, Int, String) -> Unit) {
        // On success the cache is overwritten even with null. The callback runs only for a
        // non-null config, so a null success gives the caller no callback at all. On failure the
        // cache is left unchanged, and the block receives the server code and message.
        RedSocketApi.queryMoWalletConfig(type).setOnSuss_2{config,_->
            mWalletConfig = config
            config?.let { block(it, 200,"") }
        }.setOnFail_2{code,msg,cb->
            block(null,code,msg)
        }
    }

    fun getWalletConfigV2()=mWalletConfigV2

    fun queryMoWalletConfigV2(type: Int, block: (BeanWalletConfigV2?, Int, String) -> Unit = { _, _, _ -> }) {
        // Unlike queryMoWalletConfig, a null success leaves the previous V2 cache and the LiveData
        // unchanged. The default no-op block lets callers refresh the cache and the LiveData
        // without handling a result.
        RedSocketApi.queryMoWalletConfigV2(type).setOnSuss_2{config,_->
            config?.let {
                mWalletConfigV2 = it
                _walletConfigV2LiveData.postValue(it)
                block(it, 200,"") }
        }.setOnFail_2{code,msg,cb->
            block(null,code,msg)
        }

    }

    fun queryMoRedTransferConfig(type: Int, block: (BeanWalletConfig) -> Unit) {
        // Sends the same request as queryMoWalletConfig but does not cache the result. On failure
        // it only shows a toast, and the block is never called.
        RedSocketApi.queryMoWalletConfig(type).setOnSuss_2{config,_->
            config?.let { block(it) }
        }.setOnFail_2{code,msg,cb-> ToastUtil.showShort(msg) }

    }

}
