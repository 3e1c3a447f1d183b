/*
 * Shows the wallet's transaction history for one month as a paged list, 30 records per request.
 * Each request covers a window of up to 15 days that ends on `day`. When a window returns a short
 * page and `day` is above 15, `renderSxBillList` moves `day` back 15 and requests again, so the
 * list fills backwards through the month. `initMonth` resets the month, day, page and first-load
 * flag, and must run before `getBalanceData`. The date picker and the initial load both follow
 * that order.
 */
package com.jallalia.lib.red.ui.wallet.bill

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.jcodecraeer.xrecyclerview.CustomFooterViewCallBack
import com.jallalia.lib.base.BaseMVPActivity
import com.jallalia.lib.extend.setLoadingListener
import com.jallalia.lib.extend.setOnDebouncedClickListener
import com.jallalia.lib.framework.presenter.factory.RequiresPresenter
import com.jallalia.lib.framework.widget.adapter.MultiItemTypeAdapter
import com.jallalia.lib.framework.widget.adapter.base.ItemViewDelegate
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.red.R
import com.jallalia.lib.red.bean.BeanSxBill
import com.jallalia.lib.red.presenter.NewBillContract
import com.jallalia.lib.red.presenter.NewBillPresenter
import com.jallalia.lib.red.utils.RedUtils
import com.jallalia.lib.utlis.LoadViewHelper
import com.jallalia.lib.widget.datepicker.date.DatePickerFragment
import com.jallalia.utlis.TimeUtils
import com.jallalia.utlis.ToastUtil
import com.jallalia.utlis.extend.string
import com.tencent.mars.xlog.Mloger
import kotlinx.android.synthetic.main.activity_balance.*

import java.util.Calendar

/**
 * 红包余额
 */
@RequiresPresenter(NewBillPresenter::class)
class BalanceActivity : BaseMVPActivity<NewBillPresenter>(), NewBillContract.View {
    override fun getContentViewId(): Int = R.layout.activity_balance
    private lateinit var mAdapter: MultiItemTypeAdapter<BeanSxBill>
    private var mLoadViewHelper: LoadViewHelper? = null
    private val mDatas: MutableList<BeanSxBill> = mutableListOf()
    /**
     * Page within the current day window; goes back to 1 whenever the window moves or a month is
     * picked.
     */
    private var iPage = 1
    /**
     * True from `initMonth` until the first response is rendered; it gates the loading overlay and
     * the clearing of the old list.
     */
    private var isFirst: Boolean = false
    /**
     * Last day of the current window; it starts at the value from `TimeUtils.getMonthEndDay`.
     */
    private var day: Int = 0
    /**
     * Month prefix; request dates are built as "$month-DD".
     */
    private var month: String = ""


    override fun initEventAndData() {
        rv_balance.setPullRefreshEnabled(false)
        rv_balance.setLayoutManager(LinearLayoutManager(mActivity))
        mAdapter = MultiItemTypeAdapter<BeanSxBill>(mActivity, mDatas)
        mAdapter.addItemViewDelegate(object : ItemViewDelegate<BeanSxBill> {
            override fun getItemViewLayoutId(): Int = R.layout.item_bill_child

            override fun convert(holder: ViewHolder?, t: BeanSxBill, position: Int) {
                holder?.setText(R.id.tv_time, t.createTime)
                holder?.setText(R.id.tv_title, RedUtils.getSxTitle(t.tradeType, t.tradeSubType, t.paymentObject))
                holder?.setText(R.id.tv_amount, "${if (t.direction == "INCREASE") "+" else "-"}${RedUtils.getRealAmountByTwo(t.amount)}")
                holder?.setText(R.id.tv_status, "${string(R.string.red_bill_balance)}：${RedUtils.getRealAmountByTwo(t.balance)}")
                // Passes 1 for an increase and 0 otherwise, plus the bill itself.
                holder?.itemView?.setOnClickListener { NewBillDetailActivity.go(mActivity, if (t.direction == "INCREASE") 1 else 0, t, 6) }

            }

            override fun isForViewType(item: BeanSxBill?, position: Int): Boolean {
                return true
            }

        })
        rv_balance.setFootView(layoutInflater.inflate(R.layout.view_foot_more, rv_balance, false), object : CustomFooterViewCallBack {
            override fun onLoadMoreComplete(yourFooterView: View?) {
            }

            override fun onSetNoMore(yourFooterView: View, noMore: Boolean) {
                if (noMore) {
                    val tv_more = yourFooterView.findViewById<View>(R.id.tv_more) as TextView
                    tv_more.text = this@BalanceActivity.getString(R.string.red_load_over)

                }
            }

            override fun onLoadingMore(yourFooterView: View?) {
                val tv_more = yourFooterView?.findViewById<TextView>(R.id.tv_more)
                tv_more?.text = this@BalanceActivity.getString(R.string.red_load_more)
            }
        })
        // The load-more callback fetches with the current `iPage` and `day`; the refresh callback
        // is empty because pull refresh is off.
        rv_balance.setLoadingListener({
            getBalanceData()
        }, {
        })
        rv_balance.setAdapter(mAdapter)
        mLoadViewHelper = LoadViewHelper(rv_balance)
        mLoadViewHelper?.setImageEmpty(R.drawable.defaultpage_bill, getString(R.string.red_not_detail))
        mLoadViewHelper?.showLoading()
        initMonth(TimeUtils.getServerMillis())
        getBalanceData()
    }

    fun getBalanceData() {
        // Later windows of the same month run with `isFirst` false, so they fetch without the
        // overlay.
        if (iPage == 1 && isFirst) {
            mLoadViewHelper?.showLoading()
        }
        // start of the 15-day window, never before the first day of the month
        var startDay = if ((day - 14) < 1) 1 else day - 14
        // With day 31 the window is 17–31, with day 16 it is 02–16, and with day 10 it is 01–10.
        // Page size 30 must match the threshold checked in `renderSxBillList`.
        presenter.getSxWalletHistory("${month}-${String.format("%02d", startDay)}", "${month}-${String.format("%02d", day)}", iPage, 30)
    }

    override fun initViewClick() {


        // Holds the last picked date so the picker reopens on it; at first it holds the device's
        // current time.
        val mCalendar = Calendar.getInstance()
        fl_time.setOnDebouncedClickListener {
            val datePickerFragment = DatePickerFragment()
            datePickerFragment.setSelectedDate(mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH) + 1, mCalendar.get(Calendar.DAY_OF_MONTH))
            datePickerFragment.setTitle(string(R.string.widget_select_date))
            datePickerFragment.setRed(true)
            datePickerFragment.setOnDateChooseListener {
                Mloger.e("-------setOnDateChooseListener==>${it}")
                mCalendar.setTimeInMillis(it)
                // Only the month of the picked date matters, because `initMonth` replaces the day
                // with the month's end day.
                initMonth(it)
                getBalanceData()
            }
            datePickerFragment.show(supportFragmentManager, "DatePickerFragment")
        }
    }

    fun initMonth(it: Long) {
        month = TimeUtils.millis2String(it, TimeUtils.LOCALE_FORMAT_MOUTH)
        tv_time.text = month
        day = TimeUtils.getMonthEndDay(it)
        isFirst = true
        iPage = 1
        tv_time.text = month
    }

    override fun renderSxBillList(msg: List<BeanSxBill>) {
        // Old rows are cleared only on the first response for a newly picked month; responses for
        // later windows append.
        if (iPage == 1 && isFirst) {
            rv_balance.scrollToPosition(0)
            mDatas.clear()
        }
        mDatas.addAll(msg)
        isFirst = false
        // Example for a 31-day month: window 17–31 returns 12 rows, so day becomes 16. Window
        // 02–16 returns 5 rows, so day becomes 1. Window 01–01 returns fewer than 30, and since
        // day is not above 15 the footer is set to no more.
        if (msg.size < 30) {
            if (day > 15) {
                day -= 15
                iPage = 1
                getBalanceData()
                // Returns before notifying the adapter, so rows just added show once a later
                // response calls `notifyDataSetChanged`.
                rv_balance.setNoMore(false)
                return
            }
        }
        // A full page means the same window may hold more, so the next load-more asks for the next
        // page.
        if (msg.size >= 30) {
            mLoadViewHelper?.restore()
            iPage++
            rv_balance.setNoMore(false)
            mAdapter.notifyDataSetChanged()
        } else {
            mLoadViewHelper?.restore()
            rv_balance.setNoMore(true)
            mAdapter.notifyDataSetChanged()
        }
        // Reached only once the last window is done and no rows were gathered.
        if (mDatas.isEmpty()) {
            mLoadViewHelper?.showEmpty()
        }
    }

    override fun renderBillFail(msg: String) {
        // `iPage` is 1 both for a new month and after each window move, so failures at those
        // points show the retry screen. The retry repeats the same request.
        if (iPage != 1)
            ToastUtil.showShort(msg)
        else
            mLoadViewHelper?.showNetWorkError {
                getBalanceData()
            }
    }


}
