/*
 * Loads withdrawal records one page at a time, starting at page 1, and posts each page by itself
 * to records. The activity calls isRefresh and hasMore to decide whether to replace or append.
 * refresh resets mPage to 1, and loadMore advances mPage before its request and steps it back if
 * the request fails.
 */
package com.jallalia.module.wallet.pay.ui.withdraw

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.gson.JsonElement
import com.jallalia.module.wallet.pay.bean.WithdrawRecord
import com.jallalia.module.wallet.pay.http.IncomeSocketApi
import com.jallalia.utlis.ToastUtil

class WithdrawRecordViewModel : ViewModel() {
    private val mRecords = MutableLiveData<List<WithdrawRecord>>(mutableListOf())
    val records: LiveData<List<WithdrawRecord>> = mRecords
    var mPage = 1

    fun refresh() {
        mPage = 1
        IncomeSocketApi.getWithdrawRecord(mPage)
            .setOnSuss { list: List<WithdrawRecord>?, _: String ->
                mRecords.postValue(list)
            }
            .setOnFail { _: Int, msg: String, _: JsonElement? ->
                mRecords.postValue(mutableListOf())
                // A failed refresh posts an empty list, so the activity shows the empty view as
                // well as the toast.
                ToastUtil.showShort(msg)
            }
    }

    fun loadMore(onFail: () -> Unit) {
        mPage++
        IncomeSocketApi.getWithdrawRecord(mPage)
            .setOnSuss { list: List<WithdrawRecord>?, _: String ->
                mRecords.postValue(list)
            }
            .setOnFail { _: Int, msg: String, _: JsonElement? ->
                mPage--
                onFail()
                ToastUtil.showShort(msg)
            }
    }

    fun isRefresh(): Boolean {
        return mPage == 1
    }

    fun hasMore(): Boolean {
        // A page counts as full at exactly 30 items. A page of 30 allows another load, while any
        // other size, or a null page, ends paging.
        return mRecords.value?.size == 30
    }
}
