/*
 * Requests bank card data through RedSocketApi, turning each load, bind or unbind result into a
 * LiveData update and showing the message as a toast on failure. Bind results are posted 300 ms
 * late in viewModelScope, so they are dropped if the ViewModel is cleared first.
 */
package com.jallalia.lib.red.ui.mowallet.bank

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jallalia.lib.red.bean.BeanMoBankCard
import com.jallalia.lib.red.bean.BeanMoBindCard
import com.jallalia.lib.red.http.RedSocketApi
import com.jallalia.utlis.ToastUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class BankViewModel : ViewModel() {

    private val mBankList = MutableLiveData<List<BeanMoBankCard>>()
    val bankList: LiveData<List<BeanMoBankCard>> = mBankList

    /**
     * Internal, so code elsewhere in the module can also write it; null marks a failed bind.
     */
    internal val mBindBankCard = MutableLiveData<BeanMoBindCard?>()
    val bindBankCard: LiveData<BeanMoBindCard?> = mBindBankCard

    private val mUnbindBankCard = MutableLiveData<Boolean>()
    val unbindBankCard: LiveData<Boolean> = mUnbindBankCard

    fun bankList() {

        // On failure the list keeps its previous value, and only the toast reports the error.
        RedSocketApi.bankList()
            .setOnFail_2 { _, msg, _ ->
                ToastUtil.showShort(msg)
            }.setOnSuss_2 { it, msg ->
                mBankList.value = it
            }
    }

    fun bindBank(bankName: String, bankNo: String, phone: String, code: String) {
        RedSocketApi.bindBank(bankName, bankNo, phone, code)
            .setOnFail_2 { _, msg, _ ->
                viewModelScope.launch(Dispatchers.Main) {
                    delay(300)
                    // Observers get null before the toast appears.
                    mBindBankCard.value = null
                    ToastUtil.showShort(msg)
                }
            }.setOnSuss_2 { it, msg ->
                viewModelScope.launch(Dispatchers.Main) {
                    delay(300)
                    mBindBankCard.value = it
                }
            }
    }

    fun unbindBank(bankId: Long, password: String) {
        RedSocketApi.unbindBank(bankId, password).setOnFail_2 { _, msg, _ ->
            mUnbindBankCard.value = false
            ToastUtil.showShort(msg)
        }.setOnSuss_2 { b, m ->
            mUnbindBankCard.value = true
        }
    }
}
