/*
 * Shows one paged list of wallet bill records, chosen by two fragment arguments: the record kind
 * and the wallet type. The fragment asks NewBillPresenter for detail and delete actions and
 * receives the results through its render callbacks, which update mDatas and the shared adapter.
 * Tapping a row loads its detail behind a progress dialog and then opens NewBillDetailActivity.
 * Long-pressing a row shows a delete popup whose presenter call depends on the wallet type and the
 * record kind. iPage and iPageSize hold the paging state, and each response is checked against
 * them to decide whether more pages exist.
 */
package com.jallalia.lib.red.ui.wallet.bill

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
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
import com.jallalia.lib.red.bean.BeanSxBill
import com.jallalia.lib.red.presenter.NewBillContract
import com.jallalia.lib.red.presenter.NewBillPresenter
import com.jallalia.lib.red.utils.RedUtils
import com.jallalia.lib.utlis.LoadViewHelper
import com.jallalia.lib.widget.dialog.ProgressDialog
import com.jallalia.lib.widget.popup.EasyPopup
import com.jallalia.utlis.ToastUtil
import com.jallalia.utlis.extend.string
import com.tencent.mars.xlog.Mloger

@RequiresPresenter(NewBillPresenter::class)
class NewBillChildFragment : BaseMVPFragment<NewBillPresenter>(), NewBillContract.View, IListBase<BeanSxBill> {

    private val mDatas = mutableListOf<BeanSxBill>()
    /**
     * Set in initUI to the "extraType" argument plus one, so argument 0 becomes 1; only 1 gets a
     * "+" sign on amounts, and 3 routes deletions to the withdrawal call.
     */
    private var mType = 0 //1收入 2支出 3提现
    /**
     * Set from the "extraData" argument; it picks the page size, the title source, whether the
     * balance line shows and which delete call is used.
     */
    private var mWalletType: Int = 0 //0收藏集钱包账户 1可提现积分 默认为0
    private var mLoadViewHelper: LoadViewHelper? = null
    private var pickerTime:Long = 0
    /**
     * Built lazily by initPopup and reused for every long press; onDestroy releases it.
     */
    private var mDeletePopup: EasyPopup? = null

    /**
     * Looked up from the fragment's root view on every access, so reading it before the view
     * exists or after it is destroyed throws.
     */
    override val xRecyclerView: XRecyclerView
        get() = view!!.findViewById(R.id.xRecyclerView)

    /**
     * Page 1 counts as a fresh load that replaces the list; onLoadMore raises this before each
     * further load.
     */
    override var iPage = 1  //页数
    override var iPageSize = 20  //页面条数

    /**
     * Returns the same list the adapter is built on, so changes through it show up once the
     * adapter is notified.
     */
    override val list: MutableList<BeanSxBill> get() {
        return mDatas
    }

    override val adapter: MultiItemTypeAdapter<BeanSxBill> get() {
        return mAdapter
    }

    override fun getContentViewId(): Int = R.layout.framgent_recycler


    private lateinit var mAdapter: MultiItemTypeAdapter<BeanSxBill>

    override fun initUI() {
        // Both arguments are read with !!, so the fragment must be created with an arguments
        // bundle.
        mType = arguments!!.getInt("extraType") + 1
        mWalletType = arguments!!.getInt("extraData")
        // Any wallet type other than 0 or 1 keeps the default page size of 20.
        when (mWalletType) {
            0 -> {
                iPageSize = 20
            }
            1 -> {
                iPageSize = 100
            }
        }

        xRecyclerView.layoutManager = LinearLayoutManager(mActivity)
        // Only load-more paging is active; onRefresh below does nothing.
        xRecyclerView.setPullRefreshEnabled(false)
        xRecyclerView.setLoadingMoreEnabled(true)

        mAdapter = MultiItemTypeAdapter<BeanSxBill>(mActivity, mDatas)
        mAdapter.addItemViewDelegate(object : ItemViewDelegate<BeanSxBill> {
            override fun getItemViewLayoutId(): Int {
                return R.layout.item_bill_child
            }

            override fun isForViewType(item: BeanSxBill?, position: Int): Boolean {
                return true
            }

            override fun convert(holder: ViewHolder?, t: BeanSxBill, position: Int) {
                // For wallet type 0 the balance text is still set further down but stays hidden.
                holder?.setVisible(R.id.tv_balance, mWalletType == 1)
                holder?.setText(R.id.tv_time, t.completeTime)
                holder?.setText(R.id.tv_title, when (mWalletType) {
                    0 -> {
                        RedUtils.getSxTitle(t.tradeType, t.tradeSubType, t.paymentObject)
                    }
                    1 -> {
                        t.typetitle
                    }
                    else -> {
                        t.typetitle
                    }
                })
                // The sign depends on mType, not on the record: if the formatted amount is X, an
                // income list shows "+X" and expense or withdrawal lists show "-X".
                holder?.setText(R.id.tv_amount, "${if (mType == 1) "+" else "-"}${RedUtils.getRealAmountByTwo(t.amount)}")
                holder?.setText(R.id.tv_status, RedUtils.getBillStatus(t.orderStatus))
                holder?.setText(R.id.tv_balance, "${string(R.string.red_bill_balance)}：${RedUtils.getRealAmountByTwo(t.balance)}")
                // The progress dialog stays up until renderSxBill or renderSxBillFail dismisses
                // it.
                holder?.itemView?.setOnClickListener {
                    ProgressDialog.getInstance().showPro(mActivity)
                    presenter.getSxRecordDetail(mWalletType, t)
                }
                // Returning true consumes the long press, so the click listener does not also
                // fire.
                holder?.itemView?.setOnLongClickListener {
                    val v = holder.getView<ConstraintLayout>(R.id.clItemBill)
                    showDeleteMenu(v, t)
                    true
                }
            }
        })

        xRecyclerView.adapter = mAdapter
        xRecyclerView.setLoadingListener(object : XRecyclerView.LoadingListener {
            override fun onRefresh() {
            }

            // iPage is raised before getBillData, so the next renderSxBillList call appends to the
            // list instead of replacing it.
            override fun onLoadMore() {
                iPage++
                getBillData();
            }
        })

        xRecyclerView.setFootView(layoutInflater.inflate(R.layout.view_foot_more, xRecyclerView, false), object : CustomFooterViewCallBack {
            override fun onSetNoMore(yourFooterView: View, noMore: Boolean) {
                // This callback also runs with noMore false; the footer text is then left
                // unchanged.
                if (!noMore) return
                val tv: TextView = yourFooterView.findViewById(R.id.tv_more)
                tv.text = getString(R.string.red_load_over)
            }

            override fun onLoadingMore(yourFooterView: View?) {
                val tv: TextView? = yourFooterView?.findViewById(R.id.tv_more)
                tv?.text = getString(R.string.red_load_more)
            }

            override fun onLoadMoreComplete(yourFooterView: View?) {
            }

        })
        // The list starts in the loading state until the first result or failure arrives.
        mLoadViewHelper = LoadViewHelper(xRecyclerView)
        mLoadViewHelper?.setImageEmpty(R.drawable.defaultpage_bill, getString(R.string.red_not_detail))
        mLoadViewHelper?.showLoading()
    }

    private fun initPopup() {
        // The popup is built only once; later calls reuse it until onDestroy clears the field.
        if (mDeletePopup == null) {
            mDeletePopup = EasyPopup(mActivity).setContentView(R.layout.item_delete, FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT).setFocusAndOutsideEnable(true).setBackgroundDimEnable(true).setDimValue(0.1f).createPopup()
        }
    }

    private fun showDeleteMenu(view: View, bill: BeanSxBill) {
        initPopup()
        val deleteView: ConstraintLayout? = mDeletePopup?.getView(R.id.clDelete)
        // The listener is replaced on every call, so the shared popup always deletes the bill of
        // the most recently long-pressed row.
        deleteView?.setOnClickListener {
            mDeletePopup?.dismiss()
            // Wallet type 1 separates withdrawals (mType 3) from income and expense, which pass
            // mType along; any other wallet type only dismisses the popup.
            when (mWalletType) {
                0 -> {
                    presenter.delSxBill(bill.tradeRecordId)  //收藏集钱包删除走这里
                }
                1 -> {
                    if (mType == 3) {
                        presenter.deleteWithdrawRecord(bill.tradeRecordId)
                    } else {
                        presenter.deleteIncomeOrExpendRecord(bill.tradeRecordId, mType)
                    }
                }
            }
        }
        // The popup is anchored to the row's clItemBill view.
        mDeletePopup?.showAtAnchorView(view, 1, 0)
    }

    override fun initViewClick() {

    }

    override fun initEventAndData() {
        getBillData()
    }

    /**
     * Finds the first row whose tradeRecordId equals id; an unknown id leaves the list untouched.
     */
    override fun renderSxBillDel(id: String) {
        var pos = -1
        for ((index, bean) in mDatas.withIndex()) {
            if (id == bean.tradeRecordId) {
                pos = index
                break
            }
        }
        if (pos != -1) {
            val type = mDatas[pos].viewType
            // Removing the only remaining row switches the load helper to the empty image.
            if (mDatas.size == 1) {
                mDatas.removeAt(pos)
                mAdapter.notifyItemRemoved(pos)
                mAdapter.notifyDataSetChanged()
                mLoadViewHelper?.setImageEmpty(R.drawable.defaultpage_bill, string(R.string.red_not_detail))
                mLoadViewHelper?.showEmpty()
            } else {
                Mloger.d("else $pos")
                mDatas.removeAt(pos)
            }
            mAdapter.notifyDataSetChanged()
        }
    }

    /**
     * 查询收藏集 收入支出记录
     */
    override fun renderSxBill(data: BeanSxBill) {
        ProgressDialog.getInstance().dismiss()
        NewBillDetailActivity.go(mActivity, mType, data, walletType = mWalletType)
    }

    override fun renderSxBillFail(msg: String) {
        ProgressDialog.getInstance().dismiss()
        ToastUtil.showLong(msg)
    }

    /**
     * Empties the list and shows the empty state without calling the presenter.
     */
    fun clearAllData() {
        mDatas.clear()
        mAdapter.notifyDataSetChanged()
        mLoadViewHelper?.showEmpty()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing the field makes initPopup build a fresh popup if one is needed again.
        mDeletePopup?.dismiss()
        mDeletePopup = null
    }

    override fun renderSxDelFail(msg: String) {
        ToastUtil.showLong(msg)
    }

    /**
     * For example, with iPageSize 20, a first page of 13 items replaces the list and disables
     * loading more, while a page of exactly 20 leaves loading more enabled.
     */
    override fun renderSxBillList(msg: List<BeanSxBill>) {
        mLoadViewHelper?.restore()
        xRecyclerView?.loadMoreComplete()
        // Only the first page clears the existing rows; later pages are appended.
        if (iPage == 1) mDatas.clear()
        mDatas.addAll(msg)
        mAdapter.notifyDataSetChanged()
        if (mDatas.isEmpty()) {
            mLoadViewHelper?.showEmpty()
        }
        if (msg.size < iPageSize) {
            xRecyclerView?.setNoMore(true)
        } else {
            xRecyclerView?.setNoMore(false)
        }
    }

    /**
     * A failure on the first page shows a network-error view whose retry calls getBillData; a
     * failure on a later page only shows a toast and keeps the rows already loaded.
     */
    override fun renderBillFail(msg: String) {
        xRecyclerView?.loadMoreComplete()
        if (iPage != 1) ToastUtil.showShort(msg)
        else mLoadViewHelper?.showNetWorkError(View.OnClickListener { getBillData() })
    }

    /**
     * Only the first page shows the full loading view; later pages rely on the footer's loading
     * text.
     */
    private fun getBillData() {
        if (iPage == 1) {
            mLoadViewHelper?.showLoading()
        }
    }
}
