/*
 * Loads the income summary and the paged income records from IncomeSocketApi and publishes each
 * result through LiveData. init fetches the summary and resets the records to page 1.
 * loadMoreRecord advances mPage, and isRefresh and hasMore read that counter and the last posted
 * list.
 */
package com.jallalia.module.wallet.pay.ui.income

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.jallalia.module.wallet.pay.bean.IncomeInfo
import com.jallalia.module.wallet.pay.bean.IncomeRecord
import com.jallalia.module.wallet.pay.http.IncomeSocketApi
import com.jallalia.utlis.ToastUtil

class IncomeViewModel : ViewModel() {
    private val mIncomeInfo = MutableLiveData<IncomeInfo>()
    val incomeInfo: LiveData<IncomeInfo> = mIncomeInfo

    private val mIncomeRecord = MutableLiveData<List<IncomeRecord>>(mutableListOf())
    val incomeRecord: MutableLiveData<List<IncomeRecord>> = mIncomeRecord

    private var mPage = 1

    fun init() {
        IncomeSocketApi.getIncomeInfo()
            .setOnSuss { data, msg ->
                mIncomeInfo.postValue(data)
            }
            .setOnFail { code, errMsg, element ->
                ToastUtil.showShort(errMsg)
            }
        refreshRecord()
    }

    fun refreshRecord() {
        mPage = 1
        IncomeSocketApi.getIncomeRecord(mPage)
            .setOnSuss { data, msg ->
                mIncomeRecord.postValue(data)
            }
            .setOnFail { code, errMsg, element ->
                ToastUtil.showShort(errMsg)
            }
    }

    fun loadMoreRecord(onFail: () -> Unit) {
        // The page advances before the request and rolls back on failure, so the next call asks
        // for the same page again; at page 2, a failed call moves it to 3 and back to 2.
        mPage += 1
        IncomeSocketApi.getIncomeRecord(mPage)
            .setOnSuss { data, msg ->
                mIncomeRecord.postValue(data)
            }
            .setOnFail { code, errMsg, element ->
                mPage -= 1
                onFail()
                ToastUtil.showShort(errMsg)
            }
    }

    fun isRefresh(): Boolean {
        return mPage == 1
    }

    fun hasMore(): Boolean {
        // This is true only when the last posted list has exactly 50 entries, treating a full page
        // as a sign that more may follow; an empty or shorter list ends paging.
        return incomeRecord.value?.size == 50
    }
}
