/*
 * Shows the paged withdrawal history in a pull-to-refresh list. The first load and every pull-down
 * call refresh on the view model, and pull-up calls loadMore. A single observer of records uses
 * isRefresh to decide whether the posted page replaces the adapter's list or is appended to it.
 * hasMore decides whether the footer is marked as having no more data. The empty view is shown
 * only when a first-page result is null or empty.
 */
package com.jallalia.module.wallet.pay.ui.withdraw

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.extend.observe
import com.jallalia.lib.utlis.LoadViewHelper
import com.jallalia.module.wallet.pay.R
import com.scwang.smart.refresh.layout.SmartRefreshLayout

class WithdrawRecordActivity : BaseActivity() {
    private val mViewModel by lazy { ViewModelProvider(this, ViewModelProvider.NewInstanceFactory()).get(WithdrawRecordViewModel::class.java) }
    private lateinit var mEmptyView: LoadViewHelper
    lateinit var mAdapter: WithdrawRecordAdapter
    override fun getContentViewId(): Int {
        return R.layout.activity_withdraw_record
    }

    override fun initUI() {
        super.initUI()
        mEmptyView = LoadViewHelper(findViewById<SmartRefreshLayout>(R.id.refresh))
        mEmptyView.setEmptyMessage(R.drawable.icon_empty_income_record, "暂无提现明细")
        mAdapter = WithdrawRecordAdapter(this)
        findViewById<RecyclerView>(R.id.rv_records).adapter = mAdapter
        findViewById<RecyclerView>(R.id.rv_records).layoutManager = LinearLayoutManager(this)
        findViewById<SmartRefreshLayout>(R.id.refresh).setOnRefreshListener {
            mViewModel.refresh()
        }
        findViewById<SmartRefreshLayout>(R.id.refresh).setOnLoadMoreListener {
            // This lambda runs only when the load-more request fails, and it ends the footer in a
            // failed state. A successful load is closed by the observer instead.
            mViewModel.loadMore { findViewById<SmartRefreshLayout>(R.id.refresh).finishLoadMore(false) }
        }
        findViewById<SmartRefreshLayout>(R.id.refresh).setEnableFooterFollowWhenNoMoreData(true)
        // An empty later page goes to the else branch: it adds nothing, and because its size is
        // not 30, the footer is marked as having no more data.
        observe(mViewModel.records) { records ->
            if (records.isNullOrEmpty() && mViewModel.isRefresh()) {
                findViewById<SmartRefreshLayout>(R.id.refresh).finishRefresh()
                mEmptyView.showEmpty()
            } else {
                mEmptyView.restore()
                if (mViewModel.isRefresh()) {
                    // After a first page of 30 rows the footer can still load more; after a first
                    // page of 12 rows it is marked as finished.
                    findViewById<SmartRefreshLayout>(R.id.refresh).finishRefresh(0, true, !mViewModel.hasMore())
                    mAdapter.datas.clear()
                    mAdapter.datas.addAll(records)
                    mAdapter.notifyDataSetChanged()
                } else {
                    // 非刷新数据
                    findViewById<SmartRefreshLayout>(R.id.refresh).finishLoadMore(0, true, !mViewModel.hasMore())
                    // oldSize has to be read before addAll so that only the new range is notified
                    // and the rows already shown keep their place.
                    val oldSize = mAdapter.datas.size
                    mAdapter.datas.addAll(records)
                    mAdapter.notifyItemRangeInserted(oldSize, records.size)
                }
            }
        }
    }

    override fun initEventAndData() {
        // Because mPage is 1 here, the observer treats this first result as a refresh and replaces
        // the list.
        mViewModel.refresh()
    }

}
