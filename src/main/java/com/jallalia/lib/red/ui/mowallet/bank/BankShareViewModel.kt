/*
 * Holds a bank name string and a refresh flag as observable values. Each is written only through
 * its post method and exposed read-only as LiveData.
 */
package com.jallalia.lib.red.ui.mowallet.bank

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class BankShareViewModel : ViewModel() {

    private val mBankName = MutableLiveData<String>()
    val bankName: LiveData<String> = mBankName

    private val mRefreshBankList = MutableLiveData<Boolean>()
    val refreshBankList: LiveData<Boolean> = mRefreshBankList

    /**
     * Assigns the value directly, so callers must be on the main thread.
     */
    fun postBankName(name: String) {
        mBankName.value = name
    }

    fun postRefresh(refresh: Boolean) {
        mRefreshBankList.value = refresh
    }

}
