/*
 * Keeps the bank search's paging state (key, page, hasNext) and publishes each fetched page as a
 * list of bank names. searchDelay resets to page 1 and starts a delayed fetch, cancelling any
 * pending one. getMore advances the page. getBankList remembers the key and page it asked for and
 * ignores replies once either has changed.
 */
package com.jallalia.module.wallet.pay.ui.withdraw

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jallalia.module.wallet.pay.bean.BankInfo
import com.jallalia.module.wallet.pay.http.IncomeSocketApi
import com.jallalia.utlis.ToastUtil
import com.tencent.mars.xlog.Mloger
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SearchBankViewModel : ViewModel() {

    /**
     * Cancelling it stops only a pending delay; once getBankList has run, stale replies are
     * filtered by the key/page check instead.
     */
    private var delayJob: Job? = null

    private val mBankNames = MutableLiveData<List<String>?>(null)
    val bankNames: LiveData<List<String>?> = mBankNames
    private var mPage = INITIAL_PAGE
    private var mKey = ""
    var hasNext = false

    fun searchDelay(key: String = "", delayTime: Long = 200) {
        delayJob?.cancel()
        delayJob = null
        mPage = INITIAL_PAGE
        mKey = key
        // Set optimistically so load-more is not blocked before the first page arrives.
        hasNext = true
        delayJob = viewModelScope.launch {
            delay(delayTime)
            getBankList()
        }
    }

    fun getMore(onFail: () -> Unit) {
        Mloger.d("hasNext - $hasNext")
        if (!hasNext) return
        // Advanced before the request and undone on failure, so a failed page 2 leaves mPage at 1
        // and the next pull asks for page 2 again.
        ++mPage
        getBankList {
            --mPage
            onFail()
        }
    }

    private fun getBankList(onFail: () -> Unit = {}) {
        val key = mKey
        val page = mPage
        IncomeSocketApi.getBankList(key, page, PAGE_SIZE)
            .setOnSuss { data: List<BankInfo>?, _: String ->
                if (data != null && key == mKey && page == mPage) {
                    // A full page of 50 keeps paging on, while 37 ends it. A last page of exactly
                    // 50 costs one more request that returns fewer.
                    hasNext = data.size == PAGE_SIZE
                    val bankNames = data.map { it.bankName }
                    mBankNames.postValue(bankNames.toMutableList())
                }
            }.setOnFail { _, errMsg, _ ->
                if (key == mKey && page == mPage) onFail()
                ToastUtil.showShort(errMsg)
            }
    }

    val isRefresh get() = mPage == INITIAL_PAGE

    companion object {
        const val INITIAL_PAGE = 1
        const val PAGE_SIZE = 50
    }
}
