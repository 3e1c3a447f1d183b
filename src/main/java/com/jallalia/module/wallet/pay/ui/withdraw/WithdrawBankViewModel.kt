/*
 * Backs the bank withdrawal screen. It first loads the account's withdrawal info into a LiveData.
 * Only once that info is present does withdrawByBankNo check the typed yuan amount against the fen
 * limit given to init, and then submit the request. A successful withdrawal is reported through
 * withdrawResult, which starts false and is only ever posted true, while failures only show a
 * toast. If init is not called first, the limit stays 0 and any positive amount is refused.
 */
package com.jallalia.module.wallet.pay.ui.withdraw

import android.text.TextUtils
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.blankj.utilcode.util.StringUtils
import com.google.gson.JsonElement
import com.jallalia.module.wallet.pay.R
import com.jallalia.module.wallet.pay.bean.BindBankCodeResult
import com.jallalia.module.wallet.pay.bean.WithdrawInfo
import com.jallalia.module.wallet.pay.http.IncomeSocketApi
import com.jallalia.utlis.ToastUtil

class WithdrawBankViewModel : ViewModel() {
    private val mWithdrawResult = MutableLiveData(false)
    val withdrawResult: LiveData<Boolean> = mWithdrawResult
    private val mWithdrawAccountInfo = MutableLiveData<WithdrawInfo?>(null)
    val withdrawAccountInfo: LiveData<WithdrawInfo?> = mWithdrawAccountInfo
    private var mAmount: Int = 0

    /**
     * Stores the upper bound, in fen, that withdrawByBankNo compares the entered amount against.
     */
    fun init(amount: Int) {
        mAmount = amount
    }

    fun obtainWithdrawRate(): Float {
        // Until requestWithdrawAccountInfo succeeds there is no info, so callers get a rate of 0.
        return withdrawAccountInfo.value?.ratio ?: 0.0f
    }

    fun requestWithdrawAccountInfo() {
        // The result is posted rather than set, so observers get it later. A successful call with
        // a null payload clears earlier info, and withdrawByBankNo then ignores input again.
        IncomeSocketApi.getWithdrawInfo()
                .setOnSuss { totalCount: WithdrawInfo?, _: String ->
                    mWithdrawAccountInfo.postValue(totalCount)
                }
                .setOnFail { _: Int, errMsg: String, _: JsonElement? ->
                    ToastUtil.showShort(errMsg)
                }
    }

    fun withdrawByBankNo(amountYuan: String) {
        if (TextUtils.isEmpty(amountYuan)) return
        // Without loaded account info the input is dropped silently, with no toast.
        if (withdrawAccountInfo.value == null) return
        // Text that does not parse counts as 0.0. With init(5000) the limit is 50.0 yuan, so "50"
        // passes and "50.01" is refused with the not-enough toast.
        val withdrawAmount = amountYuan.toDoubleOrNull() ?: 0.0
        // mAmount is in fen, so it is turned into yuan before the comparison.
        if (withdrawAmount > mAmount / 100.0) {
            val noEnoughToast = StringUtils.getString(R.string.home_withdraw_money_not_enough)
            ToastUtil.showShort(noEnoughToast)
            return
        }
        // The parsed Double is sent as text, so an input of "50" goes out as "50.0".
        IncomeSocketApi.withdraw(withdrawAmount.toString())
                .setOnSuss { _: BindBankCodeResult?, _: String ->
                    ToastUtil.showShort("提现申请已提交")
                    // Nothing resets this flag, so an observer that attaches later still receives
                    // true at once.
                    mWithdrawResult.postValue(true)
                }
                .setOnFail { _: Int, errMsg: String, _: JsonElement? ->
                    ToastUtil.showShort(errMsg)
                }
    }
}
