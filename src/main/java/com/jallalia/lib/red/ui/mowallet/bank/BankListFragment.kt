/*
 * Shows the user's bank cards in a list and sends add and delete actions to the bind/unbind
 * screen. initUI requests the list and sets up the empty-state helper. initEventAndData observes
 * the result: on a non-empty list it rebuilds mData from card rows of type 0, plus an optional add
 * row of type 1, and then creates a fresh adapter. A refresh flag in the activity-scoped shared
 * view model triggers a reload when it is true, and initBankList sets it back to false.
 * Long-pressing a card opens a one-entry menu and then a confirm dialog before navigating with
 * type 1. showEmpty and showNormal rely on mLoadViewHelper, which is assigned in initUI.
 */
package com.jallalia.lib.red.ui.mowallet.bank

import android.view.View
import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jallalia.lib.base.BaseFragment
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.observe
import com.jallalia.lib.extend.setOnDebouncedClickListener
import com.jallalia.lib.extend.visible
import com.jallalia.lib.framework.widget.adapter.MultiItemTypeAdapter
import com.jallalia.lib.red.R
import com.jallalia.lib.red.bean.BeanMoBankCard
import com.jallalia.lib.red.ui.mowallet.bank.adapter.BankListAdapter
import com.jallalia.lib.red.ui.mowallet.bank.adapter.IMultiItem
import com.jallalia.lib.red.ui.mowallet.bank.adapter.Item
import com.jallalia.lib.utlis.LoadViewHelper
import com.jallalia.lib.widget.dialog.ConfirmCancelDialog
import com.jallalia.lib.widget.menu.FloatMenu
import com.jallalia.lib.widget.menu.MenuItem
import com.jallalia.utlis.DensityUtil

class BankListFragment : BaseFragment() {

    override fun getContentViewId(): Int {
        return R.layout.fragment_bank_list
    }

    /**
     * Scoped to this fragment; calling bankList() on it is what refreshes the observed bankList
     * data.
     */
    private val mViewModel: BankViewModel by viewModels()

    /**
     * Shared with the hosting activity, so other screens in it can request a reload of this list
     * through refreshBankList.
     */
    private val mBankShareViewModel: BankShareViewModel by activityViewModels()

    /**
     * Adapter rows: type 0 wraps a BeanMoBankCard and type 1 is the add entry. Click handlers
     * index into this same list by adapter position.
     */
    private val mData: MutableList<IMultiItem> = mutableListOf()

    private lateinit var mAdapter: BankListAdapter

    private lateinit var mLoadViewHelper: LoadViewHelper

    override fun initEventAndData() {
        observe(mViewModel.bankList) { bankList ->
            if (bankList.isNullOrEmpty()) {
                showEmpty()
            } else {
                showNormal()
                initBankList(bankList)
            }
        }

        observe(mBankShareViewModel.refreshBankList){
            // Only a true value reloads; initBankList posts false afterwards so the flag does not
            // keep triggering reloads.
            if (it){
                mViewModel.bankList()
            }
        }
    }

    override fun initUI() {
        super.initUI()
        // The cast throws if the fragment is hosted by another activity; the title and the popup
        // position both come from MyBankActivity.
        val activity = (getMActivity() as MyBankActivity)
        activity.setTitle("我的银行卡", R.color.gray_f2)
        mViewModel.bankList()
        mLoadViewHelper = LoadViewHelper(requireView().findViewById<View>(R.id.rv_bank))
        mLoadViewHelper.setImageEmpty(R.drawable.ic_bank_empty, "暂未添加银行卡")
        val addBank = requireView().findViewById<AppCompatButton>(R.id.btn_add_bank)
        addBank.setOnDebouncedClickListener {
            toBankCheck(0)
        }
    }

    /**
     * The title is set again on resume, so it is restored on returning from the bind/unbind
     * screen.
     */
    override fun onResume() {
        super.onResume()
        val activity = (getMActivity() as MyBankActivity)
        activity.setTitle("我的银行卡", R.color.gray_f2)
    }

    /**
     * Type 0 opens the add flow and type 1 the removal flow for bankId; bankId defaults to 0 when
     * adding.
     */
    private fun toBankCheck(type: Int, bankId: Long = 0) {
        findNavController().navigate(
            BankListFragmentDirections.actionBankListFragmentToBindOrUnbindBankFragment(
                bankId,type
            )
        )
    }

    private fun initBankList(bankList: List<BeanMoBankCard>) {
        // Clears the shared refresh flag once the fresh data is being rendered.
        mBankShareViewModel.postRefresh(false)
        mData.clear()
        bankList.forEach {
            mData.add(Item(it, 0))
        }
        // An "add card" entry is shown only while fewer than three cards are listed
        if (mData.size < 3) {
            mData.add(Item("添加银行卡", 1))
        }
        // A new adapter is created on every list update instead of notifying the existing one.
        initAdapter()
    }

    private fun initAdapter() {
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.rv_bank)
        mAdapter = BankListAdapter(getMActivity(), mData)
        recyclerView.adapter = mAdapter
        recyclerView.layoutManager = LinearLayoutManager(getMActivity())
        mAdapter.setOnItemClickListener(object : MultiItemTypeAdapter.OnItemClickListener {
            override fun onItemClick(view: View, holder: RecyclerView.ViewHolder, position: Int) {
                // A short tap only acts on the add row; taps on card rows do nothing.
                if (mData[position].getItemType() == 1) {
                    toBankCheck(0)
                }

            }

            override fun onItemLongClick(
                view: View,
                holder: RecyclerView.ViewHolder,
                position: Int
            ): Boolean {
                if (mData[position].getItemType() == 0) {
                    deleteBank(position)
                }
                // Returns true for every row, so the long press is consumed even on the add row.
                return true
            }
        })
    }

    private fun showEmpty() {
        val addBank = requireView().findViewById<AppCompatButton>(R.id.btn_add_bank)
        addBank.visible()
        mLoadViewHelper.showEmpty()
    }

    private fun showNormal() {
        val addBank = requireView().findViewById<AppCompatButton>(R.id.btn_add_bank)
        // Once cards exist, the list's own add row takes the place of the standalone button.
        addBank.gone()
        mLoadViewHelper.restore()
    }

    private fun deleteBank(position: Int) {
        val floatMenu = FloatMenu(getMActivity())
        val mutableListOf = mutableListOf<MenuItem>()
        val item = MenuItem()
        item.item = getString(R.string.txt_del)
        mutableListOf.add(item)
        // The menu holds a single entry, and the handler matches it by its label text.
        floatMenu.setOnItemClickListener { _, index ->
            if (mutableListOf[index].item == getString(R.string.txt_del)) {
                showDeleteDialog(position)
            }
        }
        floatMenu.items(mutableListOf, DensityUtil.dp2px(getMActivity(), 120))
        // The menu is shown at the point held by MyBankActivity.
        floatMenu.show((getMActivity() as MyBankActivity).point)
    }

    private fun showDeleteDialog(position: Int) {
        // The cast yields null for the add row, and in that case no dialog is shown.
        val item = mData[position] as? Item<BeanMoBankCard>
        item?.let {
            ConfirmCancelDialog().setTitle("提示")
                .setContent("确定删除尾号${it.data.card?.takeLast(4).orEmpty()}的银行卡吗？")
                .setConfirmListener {
                    // The unbinding itself happens on the next screen, which is reached with type
                    // 1 and the card's recordId.
                    toBankCheck(1,item.data.recordId)
                }.show(parentFragmentManager)
        }
    }
}
