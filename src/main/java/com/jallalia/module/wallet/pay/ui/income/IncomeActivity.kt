/*
 * Shows the user's income summary and a paged list of income records backed by IncomeViewModel.
 * initEventAndData asks the view model to load. initObserve turns incomeInfo into the amount texts
 * and incomeRecord pages into adapter updates, replacing or appending according to the view
 * model's refresh flag. Pull-to-refresh is disabled, so new pages come only from load-more, and
 * returning from WithdrawActivity with result code 10 reloads everything.
 */
package com.jallalia.module.wallet.pay.ui.income

import android.content.Intent
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.extend.observe
import com.jallalia.lib.extend.setOnDebouncedClickListener
import com.jallalia.lib.utlis.LoadViewHelper
import com.jallalia.lib.widget.BabushkaText
import com.jallalia.lib.widget.CusActionBar
import com.jallalia.module.wallet.pay.R
import com.jallalia.module.wallet.pay.ui.withdraw.WithdrawActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import android.widget.FrameLayout
import android.widget.TextView
import org.jetbrains.anko.internals.AnkoInternals
import com.alibaba.android.arouter.facade.annotation.Route

@Route(path = "/wp/income")
class IncomeActivity : BaseActivity() {

    /**
     * NewInstanceFactory requires IncomeViewModel to have a public no-argument constructor; the
     * instance is scoped to this activity.
     */
    private val mViewModel by lazy {
        ViewModelProvider(this, ViewModelProvider.NewInstanceFactory()).get(
            IncomeViewModel::class.java
        )
    }

    private lateinit var mEmptyView: LoadViewHelper
    private lateinit var mAdapter: IncomeAdapter
    override fun getContentViewId(): Int {
        return R.layout.activity_income
    }

    override fun initUI() {
        super.initUI()
        mEmptyView = LoadViewHelper(findViewById<FrameLayout>(R.id.fl_incomes_container))
        mEmptyView.setEmptyMessage(R.drawable.icon_empty_income_record, "暂无账单明细")
        mAdapter = IncomeAdapter(this)
        findViewById<RecyclerView>(R.id.rv_incomes).adapter = mAdapter
        findViewById<RecyclerView>(R.id.rv_incomes).layoutManager = LinearLayoutManager(this)
        findViewById<SmartRefreshLayout>(R.id.refresh).setEnableRefresh(false)
        findViewById<SmartRefreshLayout>(R.id.refresh).setOnLoadMoreListener {
            // The lambda ends the load-more animation as unsuccessful; pages that do load are
            // applied by the incomeRecord observer.
            mViewModel.loadMoreRecord { findViewById<SmartRefreshLayout>(R.id.refresh).finishLoadMore(false) }
        }
    }

    override fun initViewClick() {
        super.initViewClick()
        findViewById<CusActionBar>(R.id.cusActionBar).more.setOnDebouncedClickListener {
            val incomeInfo = mViewModel.incomeInfo.value
            // Falls back to an empty explanation when income info hasn't loaded yet, so the dialog
            // can still open.
            val illustrate = incomeInfo?.illustrate ?: ""
            IncomeDescDialog.newInstance("收益说明", illustrate)
                .show(supportFragmentManager, "IncomeDescDialog")
        }
        findViewById<AppCompatTextView>(R.id.tv_withdraw).setOnDebouncedClickListener {
            val withdraw = mViewModel.incomeInfo.value?.withdraw
            // A missing withdraw value becomes zero; for example "12.345" times 100 is 1234.5, and
            // toInt drops the fraction, passing 1234.
            val bigValue = withdraw?.toBigDecimal() ?: 0.toBigDecimal()
            // amount is passed in cents
            AnkoInternals.internalStartActivityForResult(
                this@IncomeActivity,
                WithdrawActivity::class.java,
                999,
                arrayOf("extraValue" to (bigValue * 100.toBigDecimal()).toInt())
            )
        }
    }

    override fun initObserve() {
        super.initObserve()
        observe(mViewModel.incomeInfo) {
            // Reset clears the earlier pieces before the large amount and the smaller 元 suffix are
            // appended, so repeated updates don't stack text.
            findViewById<BabushkaText>(R.id.tv_available_amount).reset()
            findViewById<BabushkaText>(R.id.tv_available_amount).setAutoBabushaText(
                it.withdraw, 32, R.color.white
            )
            findViewById<BabushkaText>(R.id.tv_available_amount).setAutoBabushaText("元", 14, R.color.white)
            findViewById<BabushkaText>(R.id.tv_available_amount).display()
            findViewById<TextView>(R.id.tv_total_amount).text = it.total
            findViewById<TextView>(R.id.tv_enter_amount).text = it.pending
            findViewById<TextView>(R.id.tv_freeze_amount).text = it.freeze
        }
        observe(mViewModel.incomeRecord) {
            // Only an empty first page shows the empty view; an empty later page still takes the
            // append branch and simply finishes loading.
            if (!it.isNullOrEmpty() || !mViewModel.isRefresh()) {
                mEmptyView.restore()
                if (mViewModel.isRefresh()) {
                    mAdapter.datas.clear()
                    mAdapter.datas.addAll(it)
                    mAdapter.notifyDataSetChanged()
                    findViewById<SmartRefreshLayout>(R.id.refresh).setEnableLoadMore(true)
                    // The third argument marks no more data when hasMore is false, so the footer
                    // stops offering further pages.
                    findViewById<SmartRefreshLayout>(R.id.refresh).finishRefresh(0, true, !mViewModel.hasMore())
                } else {
                    // The old size is taken before appending so the inserted range starts at the
                    // first new row; for example 20 rows plus 10 new ones inserts positions 20 to
                    // 29.
                    val size = mAdapter.datas.size
                    mAdapter.datas.addAll(it)
                    mAdapter.notifyItemRangeInserted(size, it.size)
                    findViewById<SmartRefreshLayout>(R.id.refresh).finishLoadMore()
                    if (!mViewModel.hasMore()) {
                        findViewById<SmartRefreshLayout>(R.id.refresh).setEnableLoadMore(false)
                    }
                }
            } else {
                mEmptyView.showEmpty()
            }

        }
    }

    override fun initEventAndData() {
        mViewModel.init()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only result code 10 re-runs init; any other result, including a cancel, keeps the
        // current data.
        if (resultCode == 10) {
            mViewModel.init()
        }
    }
}
