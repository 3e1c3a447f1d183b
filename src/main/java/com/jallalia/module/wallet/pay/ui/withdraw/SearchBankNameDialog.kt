/*
 * Shows a searchable, paged list of bank names and hands the tapped name to the caller's
 * BindBankViewModel through selectBank, then closes. Typing and the keyboard's search action both
 * call SearchBankViewModel.searchDelay, which restarts paging at page 1. Pulling up calls getMore
 * for the next page. One bankNames observer either replaces the list or appends to it, chosen by
 * isRefresh. An unfiltered first load starts in onViewCreated.
 */
package com.jallalia.module.wallet.pay.ui.withdraw

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.KeyboardUtils
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.observe
import com.jallalia.lib.extend.setOnDebouncedClickListener
import com.jallalia.lib.extend.visible
import com.jallalia.lib.widget.dialog.BaseNiceDialog
import com.jallalia.lib.widget.dialog.ViewHolder
import com.jallalia.module.wallet.pay.R
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import kotlin.LazyThreadSafetyMode
import androidx.recyclerview.widget.RecyclerView

class SearchBankNameDialog(val vm: BindBankViewModel) : BaseNiceDialog() {

    /**
     * Scoped to this dialog, so paging and key state live only as long as the dialog does.
     */
    private val mSearchViewModel by lazy {
        ViewModelProvider(this, ViewModelProvider.NewInstanceFactory()).get(SearchBankViewModel::class.java)
    }

    /**
     * NONE skips locking, so this must only be touched from the main thread, as every use here is.
     */
    private val mBankAdapter by lazy(LazyThreadSafetyMode.NONE) {
        BankAdapter(requireContext(), arrayListOf()).apply {
            setOnItemListener {
                vm.selectBank(it)
                dismiss()
            }
        }
    }

    override fun onDestroy() {
        // Drops the item callback, which captures vm and this dialog.
        mBankAdapter.setOnItemListener(null)
        super.onDestroy()
    }

    override fun intLayoutId(): Int {
        return R.layout.activity_dialog_search_bank
    }

    override fun convertView(holder: ViewHolder, dialog: BaseNiceDialog?) {
        val srlBank = holder.getView<SmartRefreshLayout>(R.id.srl_bank)
        val tvCancel = holder.getView<TextView>(R.id.tv_cancel)
        val etSearchBank = holder.getView<EditText>(R.id.et_search_bank)
        val rvBank = holder.getView<RecyclerView>(R.id.rv_bank)
        val tvEmpty = holder.getView<TextView>(R.id.tv_empty)

        srlBank.setOnLoadMoreListener {
            // Only failure is handled here; a successful page ends the spinner in the bankNames
            // observer. getMore has already rolled its page back when this runs.
            mSearchViewModel.getMore { srlBank.finishLoadMore(false) }
        }
        tvCancel.setOnDebouncedClickListener {
            dismiss()
        }
        etSearchBank.setOnEditorActionListener { _, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                KeyboardUtils.hideSoftInput(etSearchBank)
                // The text watcher has usually already scheduled this same key; searchDelay
                // cancels that pending job, so only one request goes out.
                val key = etSearchBank.text?.toString()?.trim() ?: ""
                mSearchViewModel.searchDelay(key)
                true
            } else {
                false
            }
        }
        // Every edit cancels the previous pending search, so a request is sent only once the text
        // has stayed unchanged for the 200 ms default delay.
        etSearchBank.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val key = s?.toString()?.trim() ?: ""
                mSearchViewModel.searchDelay(key)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })

        rvBank.layoutManager = LinearLayoutManager(requireContext())
        rvBank.adapter = mBankAdapter

        // The spinner is stopped and load-more re-enabled from hasNext before anything else, even
        // when the value is the initial null. For example, with 50 rows shown and a second page of
        // 30, rows 50 to 79 are inserted.
        observe(mSearchViewModel.bankNames) {
            srlBank.finishLoadMore()
            srlBank.setEnableLoadMore(mSearchViewModel.hasNext)
            if (it == null) return@observe
            // An empty first page means no match, so the empty label replaces the list; an empty
            // later page just appends nothing.
            if (it.isEmpty() && mSearchViewModel.isRefresh) {
                srlBank.gone()
                tvEmpty.visible()
            } else {
                srlBank.visible()
                tvEmpty.gone()
                if (mSearchViewModel.isRefresh) {
                    mBankAdapter.datas.clear()
                }
                val rangeStart = mBankAdapter.datas.size
                mBankAdapter.datas.addAll(it)
                val rangeInserted = it.size
                if (mSearchViewModel.isRefresh) {
                    mBankAdapter.notifyDataSetChanged()
                } else {
                    mBankAdapter.notifyItemRangeInserted(rangeStart, rangeInserted)
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Loads page 1 with an empty key and no delay.
        mSearchViewModel.searchDelay(delayTime = 0)
    }
}
