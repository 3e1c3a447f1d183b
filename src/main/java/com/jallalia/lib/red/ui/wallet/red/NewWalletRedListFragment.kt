/*
 * Shows a paged list of red-packet records in a recycler view and reports the list's total count
 * and amount to the host activity. onAttach reads the list type and wallet type from the
 * arguments. initUI sets the page size, adapter, footer callbacks and load-more listener.
 * initEventAndData then requests the first page. Each successful getHttpRedList response appends
 * rows to mDatas, advances iPage and caches the totals in mCount and mTotal. setUserVisibleHint
 * re-sends those cached totals whenever this tab becomes visible.
 */
package com.jallalia.lib.red.ui.wallet.red

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.jcodecraeer.xrecyclerview.CustomFooterViewCallBack
import com.jcodecraeer.xrecyclerview.XRecyclerView
import com.jallalia.lib.base.BaseMVPFragment
import com.jallalia.lib.base.IListBase
import com.jallalia.lib.framework.presenter.factory.RequiresPresenter
import com.jallalia.lib.framework.widget.adapter.CommonAdapter
import com.jallalia.lib.framework.widget.adapter.MultiItemTypeAdapter
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.red.R
import com.jallalia.lib.red.WalletClientV2
import com.jallalia.lib.red.bean.BeanMoRedRecode
import com.jallalia.lib.red.bean.BeanRedPacketRecord
import com.jallalia.lib.red.bean.BeanRedPacketRecordList
import com.jallalia.lib.red.bean.BeanSxBill
import com.jallalia.lib.red.http.RedSocketApi
import com.jallalia.lib.red.presenter.NewBillContract
import com.jallalia.lib.red.presenter.NewBillPresenter
import com.jallalia.lib.red.utils.RedUtils
import com.jallalia.lib.utlis.LoadViewHelper
import com.jallalia.utlis.ToastUtil
import com.blankj.utilcode.util.TimeUtils
import kotlinx.android.synthetic.main.framgent_recycler.*

@RequiresPresenter(NewBillPresenter::class)
class NewWalletRedListFragment : BaseMVPFragment<NewBillPresenter>(), NewBillContract.View, IListBase<BeanRedPacketRecord> {
    // 0 renders rows as received (sender name, "+" amount) and 1 as sent (type title, "-" amount,
    // status). The request sends type + 1, so 0 becomes 1 and 1 becomes 2.
    var type = 0
    private var mWalletType = 0
    // mCount and mTotal hold the totals from the last successful response and stay 0 until one
    // arrives.
    private var mCount: Int = 0
    private var mTotal: Long = 0
    private lateinit var mAdapter: CommonAdapter<BeanRedPacketRecord>
    private val mDatas = mutableListOf<BeanRedPacketRecord>()
    private var mLoadViewHelper: LoadViewHelper? = null
    override fun onAttach(context: Context) {
        super.onAttach(context)
        type = arguments?.getInt("extraId") ?: 0
        mWalletType = arguments?.getInt("extraType") ?: 0
    }

    // Visibility can change without a new request, so this re-pushes the cached totals to let the
    // host header show this tab's figures. It does nothing unless the host is a
    // NewWalletRedDetailActivity.
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            (activity as? NewWalletRedDetailActivity)?.setRedCount(type, mTotal, mCount.toString())
        }
    }

    // iPage is the next page to request. It starts at 1 and goes up only after a successful
    // response.
    override var iPage: Int = 1
    override var iPageSize: Int = 20

    override fun renderMoRedStatistics(data: BeanMoRedRecode) {
        super.renderMoRedStatistics(data)
    }

    // A failure before any rows have loaded shows the empty state. Once rows exist, it only toasts
    // and leaves the list as it is.
    override fun renderBillFail(msg: String) {
        mLoadViewHelper?.restore()
        if (mDatas.isEmpty()) {
            mLoadViewHelper?.showEmpty()
        } else {
            ToastUtil.showShort(msg)
        }
    }

    override fun getContentViewId(): Int = R.layout.framgent_recycler
    override fun initEventAndData() {
        getHttpRedList()
    }
    override fun initViewClick() {
    }
    override fun initUI() {
        // Wallet type 0 gives 20 and 1 gives 100. Any other value keeps the default of 20.
        when(mWalletType){
            0-> iPageSize = 20
            1-> iPageSize = 100
        }
        xRecyclerView.layoutManager = LinearLayoutManager(mActivity)
        // Pull-to-refresh is off, so only load-more triggers fetches and onRefresh stays empty.
        xRecyclerView.setPullRefreshEnabled(false)
        xRecyclerView.setLoadingMoreEnabled(true)
        mAdapter = object : CommonAdapter<BeanRedPacketRecord>(mActivity, R.layout.item_wallet_red, mDatas) {
            override fun convert(holder: ViewHolder, red: BeanRedPacketRecord, position: Int) {
                holder.setText(R.id.tv_title, if(type==0)red.sender else red.typeTitle)
                // The tag is visible only on the received list, for packetType 2 or 3. Other types
                // get resource 0 below.
                holder.setVisible(R.id.iv_tag, type == 0 && (red.packetType == 2 || red.packetType==3))
                holder.setImageResource(R.id.iv_tag, when(red.packetType){
                    1-> 0
                    2-> R.drawable.red_pin_tag
                    3-> R.drawable.red_exclusive_tag
                    else -> 0
                })
                holder.itemView.findViewById<TextView>(R.id.tv_amount)?.text = "${if (type == 0) "+" else "-"}${RedUtils.getRealAmountByTwo(red.amount)}元"
                holder.setText(R.id.tv_time, TimeUtils.millis2String(red.opTime))
                // The status text is visible only on the sent list.
                holder.setVisible(R.id.tv_count, type == 1)

                holder.setText(R.id.tv_count, red.status)

                holder.convertView.setOnClickListener {
                    activity?.let {
                        WalletClientV2.getInstance().openRedCoinDetail(it, red.orderNo, red.packetType, false)
                    }
                }
            }


        }
        xRecyclerView.adapter = mAdapter
        xRecyclerView.setLoadingMoreProgressStyle(18)
        xRecyclerView.setFootView(layoutInflater.inflate(R.layout.view_foot_more, xRecyclerView, false), object : CustomFooterViewCallBack {
            override fun onSetNoMore(yourFooterView: View, noMore: Boolean) {
                // The footer text changes only when noMore is true. It shows the no-detail message
                // if nothing was loaded, otherwise an end-of-data note.
                if (!noMore) return
                val tvMore = yourFooterView.findViewById<TextView>(R.id.tv_more)
                tvMore.text = if (mDatas.size == 0) getString(R.string.red_no_red_detail) else "没有更多数据了"
            }

            override fun onLoadingMore(yourFooterView: View?) {

                yourFooterView?.findViewById<TextView>(R.id.tv_more)?.text = getString(R.string.red_load_more)
            }

            override fun onLoadMoreComplete(yourFooterView: View?) {
                yourFooterView?.findViewById<TextView>(R.id.tv_more)?.text = ""
            }
        })
        xRecyclerView.setLoadingListener(object : XRecyclerView.LoadingListener {
            override fun onRefresh() {

            }

            override fun onLoadMore() {
                getHttpRedList()
            }
        })

        mLoadViewHelper = LoadViewHelper(xRecyclerView)

        // The loading view is shown right away because initEventAndData starts the first request
        // after the UI is built.
        mLoadViewHelper?.showLoading()//先显示加载数据

        mLoadViewHelper?.setImageEmpty(R.drawable.red_bill_empty, if (type == 1) "暂无发出的红包" else "暂无收到的红包")
    }

    // Page 1 shows the loading view. Later pages rely on the footer's load-more state instead.
    fun getHttpRedList() {
        if (iPage == 1) {
            mLoadViewHelper?.showLoading()
        }
        RedSocketApi.redPacketRecord(type + 1,iPage).setOnSuss {record: BeanRedPacketRecordList?, msg: String ->
            record?.apply {
                mCount = totalCount
                mTotal = totalAmount
                (activity as? NewWalletRedDetailActivity)?.setRedCount(type, mTotal, mCount.toString())
                mLoadViewHelper?.restore()
                /**
                 * The response can arrive after the view is destroyed. The xRecyclerView getter
                 * uses view!!, so these calls are guarded by a null check.
                 */
                if (this@NewWalletRedListFragment.view != null) xRecyclerView.loadMoreComplete()
                /**
                 * Clearing only on page 1 lets a request for page 1 replace the rows. Incrementing
                 * afterwards makes the next load-more ask for the following page.
                 */
                if (iPage == 1) mDatas.clear()
                iPage++
                val list = recordList ?: emptyList()
                mDatas.addAll(list)
                mAdapter.notifyDataSetChanged()
                if (mDatas.isEmpty()) {
                    mLoadViewHelper?.showEmpty()
                }
                /**
                 * No-more is set only when a returned page is empty. As a result, the end is
                 * detected one request after the last rows arrive.
                 */
                if (this@NewWalletRedListFragment.view != null) xRecyclerView.setNoMore(list.isEmpty())
            }
        }.setOnFail { _, errMsg, _ ->
            mLoadViewHelper?.restore()
            // iPage is left unchanged here, so the next load-more retries the same page.
            if (view != null) xRecyclerView.loadMoreComplete()
            if (mDatas.isEmpty()) {
                mLoadViewHelper?.showEmpty()
            } else {
                ToastUtil.showShort(errMsg)
            }
        }
    }

    override fun renderSxBillList(msg: List<BeanSxBill>) {
    }

    override fun renderSxBillDel(redId: String) {
    }

    override val list: MutableList<BeanRedPacketRecord> get() = mDatas

    // The view is looked up on every access and throws if the fragment has no view.
    override val xRecyclerView: XRecyclerView get() = view!!.findViewById(R.id.xRecyclerView)

    override val adapter: MultiItemTypeAdapter<BeanRedPacketRecord> get() = mAdapter

}
