/*
 * Shows one tab of a paged bill list. initUI reads the tab from the arguments, builds an
 * XRecyclerView with a single row layout and a custom footer, and shows a loading state.
 * initEventAndData then requests the first page. The presenter answers through renderBillList,
 * which appends rows, advances iPage and marks the end when a page is short or empty, or through
 * renderBillFail. Scrolling to the end requests the page held in iPage, so iPage names the next
 * page to fetch, and mType, fixed in initUI, decides both the query and the amount sign.
 */
package com.jallalia.lib.red.ui.wallet.bill

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.jcodecraeer.xrecyclerview.CustomFooterViewCallBack
import com.jcodecraeer.xrecyclerview.XRecyclerView
import com.jallalia.lib.base.BaseMVPFragment
import com.jallalia.lib.base.IListBase
import com.jallalia.lib.framework.presenter.factory.RequiresPresenter
import com.jallalia.lib.framework.widget.adapter.MultiItemTypeAdapter
import com.jallalia.lib.framework.widget.adapter.base.ItemViewDelegate
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.red.R
import com.jallalia.lib.red.bean.BeanBillV2
import com.jallalia.lib.red.presenter.BillContract
import com.jallalia.lib.red.presenter.BillPresenter
import com.jallalia.lib.red.utils.RedUtils
import com.jallalia.lib.utlis.LoadViewHelper
import com.jallalia.utlis.TimeUtils
import com.jallalia.utlis.ToastUtil
import kotlinx.android.synthetic.main.framgent_recycler.*
import java.text.SimpleDateFormat

/**
 * 账单子页
 */
@RequiresPresenter(BillPresenter::class)
class BillChildFragment : BaseMVPFragment<BillPresenter>(), BillContract.View, IListBase<BeanBillV2> {
    /**
     * Restores the content view and stops the footer spinner before deciding. A page shorter than
     * iPageSize means nothing more is left: for example, 7 rows with a size of 20 move iPage from
     * 1 to 2 and turn off load more.
     */
    override fun renderBillList(msg: MutableList<BeanBillV2>) {
        mLoadViewHelper?.restore()
        xRecyclerView?.loadMoreComplete()
        if (msg.isNotEmpty()) {
            iPage += 1
            mDatas.addAll(msg)
            mAdapter.notifyDataSetChanged()
            if (msg.size < iPageSize) {
                xRecyclerView.setNoMore(true)
            }
        } else {
            // An empty reply with no rows yet shows the empty page; after earlier pages it only
            // stops further loading.
            if (mDatas.isEmpty()) {
                mLoadViewHelper?.showEmpty()
            } else {
                xRecyclerView?.setNoMore(true)
            }
        }
    }

    override fun renderBillFail(msg: String) {
        xRecyclerView?.loadMoreComplete()
        // A failure on a later page only shows a toast, so the rows already shown stay. A
        // first-page failure shows the error view, whose retry asks for page 1 again.
        if (iPage != 1) {
            ToastUtil.showShort(msg)
        } else {
            mLoadViewHelper?.showNetWorkError {
                presenter.getBillList(mType, iPage)
            }
        }
    }

    override fun renderBillDel(billId: Long?, allDel: Boolean) {
    }

    private lateinit var mAdapter: MultiItemTypeAdapter<BeanBillV2>
    private val mDatas = mutableListOf<BeanBillV2>()
    private var mLoadViewHelper: LoadViewHelper? = null
    /**
     * Next page number to request; only renderBillList advances it.
     */
    override var iPage = 1
    override var iPageSize = 10
    //    0--全部 1--收入 2--支付
    private var mType = 0

    override val list: MutableList<BeanBillV2>? get() {
        return mDatas
    }

    override val xRecyclerView: XRecyclerView get() {
        // The view!! throws if this is read before the view exists or after it is destroyed.
        return view!!.findViewById(R.id.xRecyclerView)
    }

    override val adapter: MultiItemTypeAdapter<BeanBillV2> get() {
        return mAdapter
    }

    override fun getContentViewId() = R.layout.framgent_recycler

    /**
     * The zero-based extraType argument is shifted up by one, so tab 0 queries type 1. A missing
     * bundle makes the !! throw. The page size set next is also the threshold renderBillList uses
     * to detect the last page.
     */
    override fun initUI() {
        //        mType传入为 类型  从0开始
        mType = arguments?.getInt("extraType")!! + 1
        iPageSize = 20

        xRecyclerView.layoutManager = LinearLayoutManager(mActivity)

        // Only load-more paging is used, and onRefresh is left empty.
        xRecyclerView.setPullRefreshEnabled(false)
        xRecyclerView.setLoadingMoreEnabled(true)
        mAdapter = MultiItemTypeAdapter<BeanBillV2>(mActivity, mDatas)
        mAdapter.addItemViewDelegate(object : ItemViewDelegate<BeanBillV2> {

            override fun getItemViewLayoutId(): Int {
                return R.layout.item_bill_child
            }

            override fun isForViewType(item: BeanBillV2?, position: Int): Boolean {
                return true
            }

            override fun convert(holder: ViewHolder?, t: BeanBillV2, position: Int) {
                // A formatter is built for each bound row. Amounts get "+" only for type 1 and "-"
                // otherwise, and tv_status is visible only for statusCode 3 on type 2.
                val sdf = SimpleDateFormat("yyyy年MM月dd日 HH:mm")
                holder?.setText(R.id.tv_time, TimeUtils.millis2String(t.opTime, sdf))
                holder?.setText(R.id.tv_title, t.typeTitle)
                holder?.setText(R.id.tv_amount,
                        "${if (mType == 1) "+" else "-"}${RedUtils.getRealAmountByTwo(t.amount)}")
                holder?.setText(R.id.tv_status, t.remark)
                holder?.setVisible(R.id.tv_status, t.statusCode == 3 && mType == 2)
            }
        })

        xRecyclerView.adapter = mAdapter

        xRecyclerView.setLoadingListener(object : XRecyclerView.LoadingListener {
            override fun onRefresh() {}

            override fun onLoadMore() {
                presenter.getBillList(mType, iPage)
            }
        })
        // The footer text switches to the no-more message only when noMore is true; otherwise it
        // keeps its current text.
        xRecyclerView.setFootView(layoutInflater.inflate(R.layout.view_foot_more, xRecyclerView, false), object : CustomFooterViewCallBack {
            override fun onSetNoMore(yourFooterView: View, noMore: Boolean) {
                if (!noMore) {
                    return
                }

                (yourFooterView.findViewById(R.id.tv_more) as? TextView)?.text = "没有更多数据了"
            }

            override fun onLoadingMore(yourFooterView: View?) {
                (yourFooterView?.findViewById(R.id.tv_more) as? TextView)?.text = getString(R.string.red_load_more)
            }

            override fun onLoadMoreComplete(yourFooterView: View?) {
            }
        })

        // The loading view stays until renderBillList restores the content or renderBillFail on
        // page 1 shows the error view.
        mLoadViewHelper = LoadViewHelper(xRecyclerView)
        mLoadViewHelper?.setImageEmpty(R.drawable.defaultpage_bill, getString(R.string.red_not_detail))
        mLoadViewHelper?.showLoading()
    }


    override fun initEventAndData() {
        presenter.getBillList(mType, iPage)
    }

    /**
     * Empties the list and shows the empty view. iPage is not reset, so a later load more
     * continues from the current page.
     */
    fun clearAllData() {
        mDatas.clear()
        mAdapter.notifyDataSetChanged()
        mLoadViewHelper?.showEmpty()
    }
}
