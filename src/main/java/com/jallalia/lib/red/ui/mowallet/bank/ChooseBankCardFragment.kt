/*
 * Shows a bottom-sheet dialog that lists a fixed set of bank names and hands the chosen name back
 * through a view model shared with the host activity. The style is set in onCreate, the layout is
 * inflated in onCreateView, and onViewCreated then fills the list, attaches the adapter and wires
 * the back and item clicks. Each time the dialog starts, onStart makes the sheet full width and
 * 65% of the screen tall. Picking a row posts that bank's name and closes the dialog, and the back
 * button closes it without posting anything.
 */
package com.jallalia.lib.red.ui.mowallet.bank

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ScreenUtils
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.jallalia.lib.extend.setOnDebouncedClickListener
import com.jallalia.lib.extend.setOnItemClickListener
import com.jallalia.lib.red.R
import com.jallalia.lib.red.bean.BeanMoBankCard
import com.jallalia.lib.red.ui.mowallet.bank.adapter.ChooseBankCardAdapter

class ChooseBankCardFragment : BottomSheetDialogFragment() {

    /**
     * The dialog window and the sheet container both exist by the time onStart runs, so sizing
     * happens here. On a 1080x2000 screen the window becomes 1080 wide and (2000 * 0.65).toInt() =
     * 1300 tall.
     */
    override fun onStart() {
        super.onStart()
        val window = dialog?.window;
        if (window != null) {
            window.setDimAmount(0.6f);
            window.setGravity(Gravity.BOTTOM)
            window.setWindowAnimations(R.style.Common_PopupAnimation);
            val layoutParams = window.attributes
            // 让Dialog 宽度充满整个屏幕
            layoutParams.width = ScreenUtils.getScreenWidth();
            layoutParams.height = (ScreenUtils.getScreenHeight() * 0.65f).toInt();
            window.setLayout(layoutParams.width, layoutParams.height);
        }
        // The fragment's view sits inside the bottom-sheet container. Setting the peek height
        // equal to the window height makes the sheet open at its full 65% height instead of partly
        // collapsed.
        view?.let {
            val bottomSheetInternal = it.parent as View
            val behavior = BottomSheetBehavior.from(bottomSheetInternal)
            behavior.peekHeight = (ScreenUtils.getScreenHeight() * 0.65f).toInt()
        }
    }

    /**
     * Holds the rows shown by the adapter. The click handler reads it by adapter position, so its
     * order must match the displayed order.
     */
    private val mData = mutableListOf<BeanMoBankCard>()

    private lateinit var mAdapter : ChooseBankCardAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle has to run before the dialog is created, which is why it is called in onCreate
        // rather than in a later callback.
        setStyle(STYLE_NORMAL, R.style.Common_Theme_BottomSheetDialogTheme)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_bank_card_choose, container, false)
    }

    /**
     * activityViewModels returns the instance scoped to the host activity, so any other screen in
     * that activity that observes it receives the posted bank name.
     */
    private val mViewModel: BankShareViewModel by activityViewModels()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mData.add(BeanMoBankCard(bank = "工商银行"))
        mData.add(BeanMoBankCard(bank = "农业银行"))
        mData.add(BeanMoBankCard(bank = "中国银行"))
        mData.add(BeanMoBankCard(bank = "建设银行"))
        mData.add(BeanMoBankCard(bank = "邮政储蓄银行"))
        mData.add(BeanMoBankCard(bank = "平安银行"))
        mData.add(BeanMoBankCard(bank = "光大银行"))
        mData.add(BeanMoBankCard(bank = "广发银行"))
        mData.add(BeanMoBankCard(bank = "中信银行"))
        mData.add(BeanMoBankCard(bank = "兴业银行"))
        mData.add(BeanMoBankCard(bank = "华夏银行"))
        mData.add(BeanMoBankCard(bank = "招商银行"))
        mData.add(BeanMoBankCard(bank = "浦发银行"))
        mData.add(BeanMoBankCard(bank = "交通银行"))
        mData.add(BeanMoBankCard(bank = "上海银行"))
        mData.add(BeanMoBankCard(bank = "民生银行"))
        mData.add(BeanMoBankCard(bank = "北京银行"))
        mAdapter = ChooseBankCardAdapter(requireContext(),mData)
        requireView().findViewById<RecyclerView>(R.id.rv_bank_cards).adapter = mAdapter
        requireView().findViewById<RecyclerView>(R.id.rv_bank_cards).layoutManager =
            LinearLayoutManager(requireContext(),RecyclerView.VERTICAL,false)
        //返回
        requireView().findViewById<ImageView>(R.id.iv_back).setOnDebouncedClickListener {
            dismissAllowingStateLoss()
        }
        // The position indexes straight into mData, so the name posted is the bank in the row that
        // was tapped. The dialog is then dismissed without waiting for the state to be saved.
        mAdapter.setOnItemClickListener { view, holder, position ->
            mViewModel.postBankName(mData[position].bank)
            dismissAllowingStateLoss()
        }
    }


}
