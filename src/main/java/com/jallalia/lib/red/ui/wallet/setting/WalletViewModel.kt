/*
 * Holds the results of three pay-password server calls made through RedSocketApi. Each result is
 * exposed read-only and written only with postValue from the request callbacks, so a callback may
 * arrive off the main thread. Setting a password and checking the phone code each report true or
 * false and toast the error message on failure. payPwdCheck reports a code and message pair
 * instead and leaves any toast to its observer.
 */
package com.jallalia.lib.red.ui.wallet.setting

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.jallalia.lib.red.http.RedSocketApi
import com.jallalia.utlis.ToastUtil

/**
 * 红包vm
 *
 */
class WalletViewModel : ViewModel() {

    private val mSetPwdResult: MutableLiveData<Boolean> = MutableLiveData(false)

    val setPwdResult: LiveData<Boolean> = mSetPwdResult

    private val mSetPwdCheck: MutableLiveData<Boolean> = MutableLiveData(false)

    val setPwdCheck: LiveData<Boolean> = mSetPwdCheck

    /**
     * Starts at (-1, "") before any check has run; the failure branch posts the server's code and
     * message as they arrive.
     */
    private val mPwdCheck: MutableLiveData<Pair<Int, String>> = MutableLiveData(Pair(-1,""))

    val pwdCheck: LiveData<Pair<Int, String>> = mPwdCheck

    fun setOrResetPayPwd(pwd: String) {
        RedSocketApi.setOrResetPayPwd(pwd)
            .setOnFail {code, errMsg, _ ->
                ToastUtil.showShort(errMsg)
                mSetPwdResult.postValue(false)
            }.setOnSuss {_, _ ->
                mSetPwdResult.postValue(true)
            }

    }

    fun setOrResetPayPwdCheck(phone: String, code: String) {
        RedSocketApi.setOrResetPayPwdCheck(phone, code)
            .setOnFail {code, errMsg, _ ->
                ToastUtil.showShort(errMsg)
                mSetPwdCheck.postValue(false)
            }.setOnSuss {_, _ ->
                mSetPwdCheck.postValue(true)
            }
    }


    /**
     * checkType defaults to 0 and is passed unchanged to the server call.
     */
    fun payPwdCheck(pwd: String, checkType: Int = 0) {
        RedSocketApi.payPwdCheck(pwd, checkType)
            .setOnFail {code, errMsg, _ ->
                mPwdCheck.postValue(Pair(code,errMsg))
            }.setOnSuss {_, _ ->
                mPwdCheck.postValue(Pair(200,""))
            }
    }


}
