/*
 * Shows a paged list of red-packet wallet records: received ones when type is 0, sent ones
 * otherwise, with type read from the "extraType" argument in onAttach. initUI builds the adapter
 * over the shared list, plus the footer, the load-more listener and the loading overlay.
 * initEventAndData then asks the presenter for the current page. The presenter's render callbacks
 * restore the overlay, fill or trim the list and push totals to the host activity. A long press
 * opens a delete popup, and the row is removed only when renderRedRecordDeleted reports back.
 */
package com.jallalia.lib.red.ui.wallet.red

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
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
import com.jallalia.lib.red.WalletClient
import com.jallalia.lib.red.bean.BeanWalletRed
import com.jallalia.lib.red.presenter.WalletRedContract
import com.jallalia.lib.red.presenter.WalletRedPresenter
import com.jallalia.lib.red.utils.RedUtils
import com.jallalia.lib.utlis.LoadViewHelper
import com.jallalia.lib.utlis.ToastUtil
import com.jallalia.lib.widget.popup.EasyPopup

@RequiresPresenter(WalletRedPresenter::class)
class WalletRedListFragment : BaseMVPFragment<WalletRedPresenter>(), WalletRedContract.View, IListBase<BeanWalletRed> {
    /**
     * The adapter is built over this same list, so removals and clears here appear once
     * notifyDataSetChanged runs.
     */
    override val list: MutableList<BeanWalletRed> = mutableListOf()
    private lateinit var mAdapter: CommonAdapter<BeanWalletRed>
    private var mPage = 1
    /**
     * iPage reads and writes mPage, so IListBase sees the same counter that load-more advances and
     * a failure rolls back.
     */
    override var iPage: Int get() = mPage; set(value) { mPage = value }
    override var iPageSize = 10
    /**
     * 0 gives "+" amounts, success text and delete kind 2; any other value gives "-" amounts,
     * status text and delete kind 1.
     */
    private var type = 0
    private var mLoadViewHelper: LoadViewHelper? = null

    /**
     * Totals are cached so setUserVisibleHint can resend them when this tab comes back into view.
     */
    private var mTotal = 0
    private var mCount = 0
    //开始删除之类的意思
    private var mDeletePopup: EasyPopup? = null

    /**
     * Totals reach the header only when the host is a WalletRedDetailActivity; the count is sent
     * as text.
     */
    override fun renderMoneyCount(total: Int, count: Int) {
        mTotal = total
        mCount = count
        (activity as? WalletRedDetailActivity)?.setRedCount(type, mTotal, mCount.toString())
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Before any renderMoneyCount arrives, this sends 0 and "0".
        if (isVisibleToUser) {
            (activity as? WalletRedDetailActivity)?.setRedCount(type, mTotal, mCount.toString())
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Missing arguments or a missing key fall back to 0, the income list.
        type = arguments?.getInt("extraType") ?: 0
    }

    override fun renderWalletRedList(msg: List<BeanWalletRed>) {
        // The overlay is restored before the data is handed to IListBase.
        mLoadViewHelper?.restore()
        setListData(msg)
    }


    override fun renderWalletRedFail(msg: String) {
        mLoadViewHelper?.restore()
        // A failed load-more gives the page number back so the same page is asked for again.
        if (mPage > 1) {
            mPage--
            xRecyclerView.loadMoreComplete()
        }
        // With no rows to show, the empty view replaces the list; otherwise rows stay and the
        // message is only toasted. For example, failing on page 3 leaves mPage at 2, so the next
        // load-more asks for 3 again.
        if (list.isEmpty()) {
            mLoadViewHelper?.showEmpty()
        } else {
            ToastUtil.showShort(msg)
        }
    }

    /**
     * The view is looked up on every access, so this works only once the fragment's view exists.
     */
    override val xRecyclerView: XRecyclerView get() {
        return requireView().findViewById(R.id.xRecyclerView)
    }

    /**
     * mAdapter is lateinit; reading this before initUI throws.
     */
    override val adapter: MultiItemTypeAdapter<BeanWalletRed> get() {
        return mAdapter
    }

    override fun getContentViewId(): Int {
        return R.layout.framgent_recycler
    }

    override fun initUI() {
        // Pages are fetched 30 at a time, replacing the field's default.
        iPageSize = 30
        requireView().findViewById<XRecyclerView>(R.id.xRecyclerView).layoutManager =
            LinearLayoutManager(mActivity)
        requireView().findViewById<XRecyclerView>(R.id.xRecyclerView).setPullRefreshEnabled(false)
        requireView().findViewById<XRecyclerView>(R.id.xRecyclerView).setLoadingMoreEnabled(true)
        mAdapter = object : CommonAdapter<BeanWalletRed>(
            mActivity, R.layout.item_wallet_red, list
        ) {
            override fun convert(holder: ViewHolder, red: BeanWalletRed, position: Int) {
                holder.itemView.findViewById<TextView>(R.id.tv_amount)?.let {
                    // The sign follows the list type, not the record, so every income row shows
                    // "+" and every payment row shows "-".
                    it.text = "${if (type == 0) "+" else "-"}${RedUtils.getRealAmountByTwo(red.amount)}"
                    it.setTextColor(ContextCompat.getColor(mActivity, if (type == 0) R.color.yellow_e9b741 else R.color.theme_text_color))
                }

                // packetT: 1 single, 3 lucky, 5 fixed
                holder.setText(
                    R.id.tv_title, when (red.packetT) {
                        1 -> getString(R.string.red_single_red)
                        3 -> getString(R.string.red_lucky_red)
                        5 -> getString(R.string.red_fix_red)
                        else -> ""
                    }
                )

                // Income rows always show the success text; payment rows show getRedStatus.
                if (type == 0) {
                    holder.setText(R.id.tv_count, getString(R.string.red_success))
                } else {
                    holder.setText(R.id.tv_count, getRedStatus(red))
                }
                holder.setText(R.id.tv_time, red.createTime)

                holder.convertView.setOnClickListener {
                    // Single packets open the single detail; every other packetT opens the group
                    // detail, with packetT passed along.
                    if (red.packetT == 1) {
                        WalletClient.getInstance().openSingleRedDetail(mActivity, red.packetId.toString())
                    } else {
                        WalletClient.getInstance().openGroupRedDetail(mActivity, 1, red.packetId.toString(), red.packetT)
                    }
                }

                // Returning true consumes the long press, so the click listener does not also open
                // the detail page.
                holder.convertView.setOnLongClickListener {
                    showDeleteMenu(it, red)
                    true
                }
            }
        }
        requireView().findViewById<XRecyclerView>(R.id.xRecyclerView).setAdapter(mAdapter)
        requireView().findViewById<XRecyclerView>(R.id.xRecyclerView).setLoadingMoreProgressStyle(18)
        requireView().findViewById<XRecyclerView>(R.id.xRecyclerView).setFootView(
            layoutInflater.inflate(R.layout.view_foot_more, requireView().findViewById<XRecyclerView>(R.id.xRecyclerView), false),
            object : CustomFooterViewCallBack {
                override fun onLoadingMore(yourFooterView: View?) {
                    (yourFooterView?.findViewById<View>(R.id.tv_more) as? TextView)?.text = getString(R.string.red_load_more)
                }

                override fun onLoadMoreComplete(yourFooterView: View?) {}
                // Only the "no more" state changes the text: an empty list gets the no-records
                // message, otherwise the all-loaded one.
                override fun onSetNoMore(yourFooterView: View, noMore: Boolean) {
                    if (!noMore) return
                    (yourFooterView.findViewById<View>(R.id.tv_more) as TextView).text =
                        if (list.size == 0) getString(R.string.red_no_red_detail) else getString(R.string.red_all_load_complete)
                }
            }
        )
        requireView().findViewById<XRecyclerView>(R.id.xRecyclerView).setLoadingListener(object : XRecyclerView.LoadingListener {
            override fun onRefresh() {}
            override fun onLoadMore() {
                // The page is advanced before the request; renderWalletRedFail steps it back if
                // the request fails.
                mPage++
                getHttpAliPayRedList(mPage)
            }
        })

        mLoadViewHelper = LoadViewHelper(requireView().findViewById<View>(R.id.xRecyclerView))
        // The loading view stays up until the first list result or failure calls restore.
        mLoadViewHelper?.showLoading()
        mLoadViewHelper?.setImageEmpty(R.drawable.defaultpage_bill, getString(R.string.red_no_red_detail))
    }

    override fun initEventAndData() {
        getHttpAliPayRedList(mPage)
    }

    /**
     * For a single packet, 1 of 1 received gives the received text, status 3 gives expired, and
     * anything else gives " 1/3". For any other packet the received or expired text (or nothing)
     * is always followed by " recv/total", e.g. " 2/5".
     */
    internal fun getRedStatus(red: BeanWalletRed?): String {
        var text = ""
        if (red?.packetT == 1) {
            text = if (red?.packetRecv == red?.packetTotal) getString(R.string.red_been_received)
            else if (red?.status == 3) getString(R.string.red_expired)
            else " ${red?.packetRecv}/${red?.packetTotal}"
        } else {
            text = "${if (red?.packetRecv == red?.packetTotal) getString(R.string.red_been_received)
            else if (red?.status == 3) getString(R.string.red_expired) else ""} ${red?.packetRecv}/${red?.packetTotal}"
        }
        return text
    }

    //获取列表
    fun getHttpAliPayRedList(page: Int) {
        // The list type picks which presenter request is made for the page.
        if (type == 0) {
            presenter.getWalletRedIncome(page)
        } else {
            presenter.getWalletRedPay(page)
        }
    }

    internal fun showDeleteMenu(v: View, detail: BeanWalletRed) {
        // The popup is created once and reused; its delete listener is replaced on each call, so
        // it acts on the record long-pressed last.
        initPopup()
        mDeletePopup?.getView<ConstraintLayout>(R.id.clDelete)?.setOnClickListener {
            mDeletePopup?.dismiss()
            // The row stays in the list until the presenter confirms through
            // renderRedRecordDeleted.
            presenter.delRedRecord(if (type == 0) 2 else 1, detail.id)
        }
        mDeletePopup?.showAtAnchorView(v, 1, 0)
    }

    private fun initPopup() {
        if (mDeletePopup == null) {
            mDeletePopup = EasyPopup(mActivity)
                .setContentView(R.layout.item_delete, -2, -2)
                .setFocusAndOutsideEnable(true)
                .setBackgroundDimEnable(true)
                .setDimValue(0.1f)
                .createPopup()
        }
    }

    override fun renderRedRecordDeleted(redId: Long?, allDel: Boolean) {
        // A bulk delete or a missing id leaves the list untouched here.
        if (allDel || redId == null) return

        // Only the first record with this id is removed; an unknown id changes nothing.
        val index = list.indexOfFirst { it.id == redId }
        if (index != -1) {
            list.removeAt(index)

            if (list.isEmpty()) {
                mAdapter.notifyDataSetChanged()
                // The empty image and text are set again before the empty view is shown.
                mLoadViewHelper?.setImageEmpty(R.drawable.defaultpage_bill, getString(R.string.red_no_red_detail))
                mLoadViewHelper?.showEmpty()
            } else {
                mAdapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * Clears the shared list and shows the empty view; mPage is left unchanged.
     */
    fun clearAllData() {
        list.clear()
        mAdapter.notifyDataSetChanged()
        mLoadViewHelper?.showEmpty()
    }
}
