/*
 * Drives a bank card binding screen: getCodeByPhone requests a verification code, keeps the
 * returned reference and runs a 60-second countdown exposed through downTime and mIsCountDown.
 * bindBankCard checks the inputs locally, then sends them with that reference. The reference stays
 * empty until a code request succeeds, so the expected order is getCodeByPhone, then bindBankCard.
 * quick cancels the countdown.
 */
package com.jallalia.module.wallet.pay.ui.withdraw

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.StringUtils
import com.jallalia.lib.http.SocketDataBack
import com.jallalia.module.wallet.pay.R
import com.jallalia.module.wallet.pay.bean.WithdrawRule
import com.jallalia.module.wallet.pay.http.IncomeSocketApi
import com.jallalia.utlis.ToastUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class BindBankViewModel:ViewModel() {

    /**
     * Set to false after the first successful code request.
     */
    var isFirst=true
    private val mDownTime=MutableLiveData<Int>(60)
    val downTime:LiveData<Int> =mDownTime

    private val isDownTime=MutableLiveData<Boolean>(false)

    val mIsCountDown:LiveData<Boolean> =isDownTime

    //银行名字
    private val mBankName=MutableLiveData<String>("")
    val bankName:LiveData<String> =mBankName

    //绑定结果
    private val mBindResult=MutableLiveData<Boolean>(false)
    val bindResult:LiveData<Boolean> =mBindResult

    private var downJob:Job?=null

    /**
     * Reference from the code response, sent with bindBankCard; a missing ref is stored as empty.
     */
    private var mRef=""

    fun getCodeByPhone(bank:String,cardNo:String,phone:String){
        IncomeSocketApi.getBankCardCode(bank, cardNo, phone)
            .setOnSuss_2 {
                t,tag->
                mRef=t?.ref?:""
                isFirst=false
                // Runs on Main so LiveData values can be set directly: 60 is shown first, then 59
                // down to 0 one second apart, about 60 seconds in all, after which the countdown
                // flag is cleared.
                downJob = viewModelScope.launch(Dispatchers.Main) {
                    mDownTime.value=60
                    isDownTime.value=true
                    for(i:Int in 59 downTo 0) {
                        delay(1000)
                        mDownTime.value=i
                    }
                    isDownTime.value=false
                }

            }.setOnFail_2 {
                t,msg,tag->
                ToastUtil.showShort(msg)
            }
    }

    fun selectBank(name:String){
        mBankName.postValue(name)
    }

    /**
     * An empty bank name or an account shorter than 12 characters returns without a toast. A phone
     * shorter than 11 or a code shorter than 4 characters shows a toast. No request is sent in any
     * of these cases.
     */
    fun bindBankCard(bankName:String,bankAccount:String,phone:String,code:String){
        if(bankName.isEmpty()){
            return
        }
        if(bankAccount.length<12){
            return
        }
        if(phone.length<11){
            ToastUtil.showShort(StringUtils.getString(R.string.home_input_correct_phone_number))
            return
        }
        if(code.length<4){
            ToastUtil.showShort(StringUtils.getString(R.string.home_verification_code_error))
            return
        }

        IncomeSocketApi.bindBankCard(phone, bankAccount, bankName, mRef, code)
            .setOnSuss_2 {
                t,tag->
                mBindResult.postValue(true)
                ToastUtil.showShort(StringUtils.getString(R.string.home_bind_success))
            }.setOnFail_2 {
                t,msg,tag->
                ToastUtil.showShort(msg)
            }
    }

    /**
     * Does nothing if no countdown has been started.
     */
    fun quick(){
        downJob?.cancel()
    }

    /**
     * Hands back the request so the caller attaches its own success and failure callbacks.
     */
    fun getProtocol():SocketDataBack<WithdrawRule>{
        return IncomeSocketApi.getBindCardProtocol()
    }
}
