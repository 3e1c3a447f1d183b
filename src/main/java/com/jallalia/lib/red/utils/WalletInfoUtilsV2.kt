/*
 * Keeps the current wallet info and wallet config in one shared object and mirrors their key
 * values into LiveData for observers. recordWalletData, clearWalletData and setSetPayPwd update
 * the pay-password flag and post it, while reset also drops the config and posts null to config
 * observers. queryWalletConfig fetches the config for a numeric type through RedSocketApi. It
 * stores and posts a non-null result along with a (type, switch) pair, then reports back through a
 * callback. The single-chat and group-chat queries call it with types 2 and 3.
 */
package com.jallalia.lib.red.utils

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.jallalia.lib.red.bean.BeanWalletConfigV2
import com.jallalia.lib.red.bean.BeanWalletInfo
import com.jallalia.lib.red.http.RedSocketApi
import com.jallalia.utlis.TimeUtils

class WalletInfoUtilsV2 {

    private var mWalletInfo: BeanWalletInfo? = null

    private var mWalletConfigV2: BeanWalletConfigV2? = null

    private var recordWalletDataTime: Long = 0

    private val _hasSetPayPasswordLiveData = MutableLiveData<Boolean>()
    val hasSetPayPasswordLiveData: LiveData<Boolean> = _hasSetPayPasswordLiveData


    private val _walletConfigV2LiveData = MutableLiveData<BeanWalletConfigV2>()
    val walletConfigV2LiveData: LiveData<BeanWalletConfigV2> = _walletConfigV2LiveData

    private val _redEntryLiveData = MutableLiveData<Pair<Int, Boolean>>()
    val redEntryLiveData: LiveData<Pair<Int, Boolean>> = _redEntryLiveData


    fun recordWalletData(data: BeanWalletInfo) {
        recordWalletDataTime = TimeUtils.getServerMillis()
        mWalletInfo = data
        // postValue lets this run off the main thread. Observers get the value on a later
        // main-thread pass, and several quick posts may collapse into the last one.
        _hasSetPayPasswordLiveData.postValue(data.hasSetPayPassword)
    }

    // invalid money and redSetPassword
    fun clearWalletData() {
        mWalletInfo = null
        // Observers see a cleared wallet as having no pay password.
        _hasSetPayPasswordLiveData.postValue(false)
    }

    fun reset() {
        clearWalletData()
        mWalletConfigV2 = null
        // Posting null reaches observers despite the non-null type argument, so
        // walletConfigV2LiveData observers must handle null.
        _walletConfigV2LiveData.postValue(null)
    }

    val walletData: BeanWalletInfo?
        get() = mWalletInfo

    val walletConfig: BeanWalletConfigV2?
        get() = mWalletConfigV2

    fun hasSetPayPwd(): Boolean {
        return mWalletInfo?.hasSetPayPassword ?: false
    }

    fun setSetPayPwd(bool: Boolean) {
        // With no wallet info the flag is not stored but is still posted, so the LiveData and
        // hasSetPayPwd() can differ until recordWalletData runs.
        mWalletInfo?.apply {
            hasSetPayPassword = bool
        }
        _hasSetPayPasswordLiveData.postValue(bool)
    }

    fun queryWalletConfig(type: Int = 1, block: (data: BeanWalletConfigV2?, code: Int, msg: String) -> Unit = { _, _, _ -> }) {
        RedSocketApi.queryMoWalletConfigV2(type)
            .setOnSuss { data,msg ->
                data?.apply {
                    mWalletConfigV2 = data
                    _walletConfigV2LiveData.postValue(data)
                    // The pair keeps which query type produced the switch value, so a type 3 query
                    // posts Pair(3, switch) and one observer can tell the entries apart.
                    _redEntryLiveData.postValue(Pair(type, data.switch))
                }
                // Code 200 is passed on every success, even when data is null and nothing was
                // stored. On failure block gets the request's own code and message, and stored
                // state is left as it was.
                block.invoke(data, 200, msg)
            }.setOnFail { code, errMsg, _ ->
                block.invoke(null,code,errMsg)
            }
    }

    fun querySingleChatRedConfig(block: (data: BeanWalletConfigV2?, code: Int, msg: String) -> Unit = { _, _, _ -> }) {
        queryWalletConfig(2, block)
    }

    fun queryGroupChatRedConfig(block: (data: BeanWalletConfigV2?, code: Int, msg: String) -> Unit = { _, _, _ -> }) {
        queryWalletConfig(3, block)
    }

    companion object {
        val instance: WalletInfoUtilsV2 by lazy { WalletInfoUtilsV2() }
        // Callers also write getInstance(); the JVM name keeps it apart from the getter of instance.
        @JvmStatic
        @JvmName("obtainInstance")
        fun getInstance(): WalletInfoUtilsV2 = instance
    }
}
