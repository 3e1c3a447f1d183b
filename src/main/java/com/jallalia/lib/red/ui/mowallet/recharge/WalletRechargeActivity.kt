/*
 * Runs a wallet top-up screen: the user picks a preset amount chip or types an amount, chooses a
 * bank card, and pays through a verification-code dialog. The amount field and the chip list drive
 * each other. afterTextChanged checks the typed value against the limits and selects a matching
 * chip, while a chip tap writes its amount back into the field. Paying calls the view model's
 * preOrder, shows a bottom dialog for the code, calls createOrder once the code is complete, then
 * calls verifyOrderNo and maps its status to a result dialog. The card comes from the wallet
 * config at start, or from BankCardSelectorActivity through request code 99.
 */
package com.jallalia.lib.red.ui.mowallet.recharge

import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.activity.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.KeyboardUtils
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.setOnDebouncedClickListener
import com.jallalia.lib.extend.setOnItemClickListener
import com.jallalia.lib.extend.visible
import com.jallalia.lib.framework.widget.adapter.CommonAdapter
import com.jallalia.lib.red.R
import com.jallalia.lib.red.WalletClient
import com.jallalia.lib.red.bean.BeanMoBankCard
import com.jallalia.lib.red.ui.mowallet.selector.BankCardSelectorActivity
import com.jallalia.lib.red.utils.JrWalletInfoUtils
import com.jallalia.lib.red.utils.RedUtils
import com.jallalia.lib.red.utils.bankIcon
import com.jallalia.lib.red.widget.PriceInputTextWatcher
import com.jallalia.lib.utlis.ProhibitionUtils
import com.jallalia.lib.widget.dialog.BaseNiceDialog
import com.jallalia.lib.widget.dialog.ConfirmDialog
import com.jallalia.lib.widget.dialog.NiceDialog
import com.jallalia.lib.widget.dialog.ProgressDialog
import com.jallalia.lib.widget.dialog.ViewConvertListener
import com.jallalia.lib.widget.dialog.ViewHolder
import com.jallalia.lib.widget.splitedittext.OnInputListener
import com.jallalia.lib.widget.splitedittext.SplitEditTextView
import com.jallalia.module.setting.widget.VerifyCodeBtn2
import com.jallalia.utlis.KeyBoardUtils
import com.tencent.mars.xlog.Mloger
import kotlinx.android.synthetic.main.activity_wallet_recharge.*
import org.jetbrains.anko.internals.AnkoInternals

class WalletRechargeActivity : BaseActivity(), TextWatcher {

    /**
     * One preset chip. amount is in whole currency units, is compared directly with the typed
     * value and is shown with the currency unit string. isCheck marks the selected chip.
     */
    class Memony(var amount: Int, var isCheck: Boolean)

    private val mViewModel: WalletRechargeViewModel by viewModels()
    private val mData = ArrayList<Memony>()
    /**
     * Limits are in hundredths, because afterTextChanged multiplies the typed value by 100 before
     * comparing: 1000 allows typing 10, and 500000 allows typing 5000.
     */
    private var mMaxAmount: Long = 500000L
    private var mMinAmount: Long = 1000L
    /**
     * Set only by refreshBank, from the first configured bank or a picked one; while it is unset
     * the pay handler only asks for a card, so the resend handler never reads it unset.
     */
    lateinit var mSelectedBank: BeanMoBankCard

    override fun getContentViewId(): Int {
        return R.layout.activity_wallet_recharge
    }

    override fun initUI() {
        super.initUI()
        // If no config is cached, the tip keeps its layout visibility and no card is preselected,
        // so pay asks for a card until one is picked.
        JrWalletInfoUtils.getInstance().getWalletRechargeConfig()?.let {
            if (it.tip.isNotEmpty()) {
                tv_tip_title.visible()
                tv_tip.visible()
                tv_tip.text = it.tip
            } else {
                tv_tip_title.gone()
                tv_tip.gone()
            }
            if (it.bankList.isNullOrEmpty().not()) {
                it.bankList?.let { list ->
                    refreshBank(list.first())
                }
            }
        }
    }

    fun refreshAmount() {
        val wallet = JrWalletInfoUtils.getInstance().getWalletData()
        // The balance comes from the cached wallet data, so it is only current after that cache is
        // reloaded, as showRechargeSuccessDialog does through initMoWallet.
        tv_amount.text = getString(R.string.red_recharge_now_amount_1,RedUtils.getRealAmountByTwo(wallet?.totalMoney))
    }

    override fun initEventAndData() {
        refreshAmount()
        mData.add(Memony(10, false))
        mData.add(Memony(50, false))
        mData.add(Memony(100, false))
        // 200 starts checked, matching the setSelectAmount(200) call below.
        mData.add(Memony(200, true))
        mData.add(Memony(300, false))
        mData.add(Memony(500, false))
        // This runs before the text watchers are attached at the end of the method, so the initial
        // 200 does not go through afterTextChanged.
        setSelectAmount(200)
        recyclerView.layoutManager = LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false)
        val adapter = object : CommonAdapter<Memony>(mActivity, R.layout.item_recharge, mData) {
            override fun convert(holder: com.jallalia.lib.framework.widget.adapter.base.ViewHolder?, t: Memony?, position: Int) {
                if (holder == null) return
                val contentView = holder.getView<TextView>(R.id.tv_type) ?: return
                contentView.text = getString(R.string.red_rmb_unit_1,t?.amount.toString())
                contentView.setBackgroundResource(R.drawable.select_blue)
                contentView.isSelected = t?.isCheck ?: false
            }
        }
        // Chip taps go through setSelectNor, which writes the amount into the field and so
        // triggers afterTextChanged.
        adapter.setOnItemClickListener { _, _, i ->
            setSelectNor(i)
        }
        recyclerView.adapter = adapter

        // PriceInputTextWatcher is added first, so it sees each change before this activity's
        // afterTextChanged does.
        et_amount.addTextChangedListener(PriceInputTextWatcher(et_amount))
        et_amount.addTextChangedListener(this)
    }

    /**
     * Selects the chip at position and mirrors its amount into the field. OTHER_MONEY clears every
     * chip without touching the field, which is used when the typed value matches no preset.
     */
    fun setSelectNor(position: Int) {
        if (position == OTHER_MONEY) {
            mData.forEach { it.isCheck = false }
        } else {
            // This early return ends the loop between chip and field. A tap on index 3 sets the
            // text to 200, afterTextChanged matches index 3 again, and that call returns here
            // because the chip is already checked, instead of setting the text once more.
            if (mData[position].isCheck) return
            mData.forEach { it.isCheck = false }
            mData[position].isCheck = true
            if (mData[position].amount == OTHER_MONEY) {
                setOtherAmount()
            } else {
                setSelectAmount(mData[position].amount)
            }
        }
        recyclerView.adapter?.notifyDataSetChanged()
    }

    override fun initViewClick() {
        ll_bank_card.setOnDebouncedClickListener {
            // Request code 99 is the one onActivityResult checks. extraStatus is passed to the
            // selector as true.
            AnkoInternals.internalStartActivityForResult(this, BankCardSelectorActivity::class.java, 99,
                arrayOf("extraStatus" to true))
        }

        bt_pay.setOnDebouncedClickListener {
            // Non-numeric text, such as a lone dot, makes the click do nothing. The amount limits
            // are not rechecked here; the handler relies on afterTextChanged having enabled the
            // button.
            et_amount.text.toString().toDoubleOrNull()?.also { amountY ->
                renderErrorTag("")
                KeyBoardUtils.hideSoftInput(mActivity)

                if (ProhibitionUtils.isProhibition()){
                    Toast.makeText(this,"账号被部分封禁，无法充值", Toast.LENGTH_SHORT).show()
                    return@setOnDebouncedClickListener
                }

                if (!::mSelectedBank.isInitialized) {
                    Toast.makeText(this, "请先选择银行卡", Toast.LENGTH_SHORT).show()
                    return@setOnDebouncedClickListener
                }

                // The first call passes false for the resend flag, along with the amount converted
                // by RedUtils.toRealAmount. Its callback supplies the order number, the amount to
                // charge and the phone number the code was sent to.
                mViewModel.preOrder(mSelectedBank.recordId, RedUtils.toRealAmount(amountY), false) { orderNo, _, amount, phone ->
                    NiceDialog().setLayoutId(R.layout.dialog_recharge_verify_code)
                            .setConvertListener(object : ViewConvertListener() {
                                override fun convertView(holder: ViewHolder, dialog: BaseNiceDialog) {
                                    holder.getView<View>(R.id.iv_close).setOnDebouncedClickListener { dialog.dismissAllowingStateLoss() }
                                    holder.getView<TextView>(R.id.tv_yuan).text = RedUtils.getRealAmountByTwo(amount)
                                    holder.getView<TextView>(R.id.tv_hint).text = "验证码已发送至 $phone"
                                    val tvGetVerifyCode = holder.getView<VerifyCodeBtn2>(R.id.tv_get_verify_code)
                                    // Starts a 180 countdown on the resend button as soon as the
                                    // dialog opens.
                                    tvGetVerifyCode.countCode(180)
                                    tvGetVerifyCode.mTextSize = 12f
                                    tvGetVerifyCode.mTextSize = 12f
                                    tvGetVerifyCode.setOnClickListener {
                                        // Resend reuses the same card and the amount from the
                                        // first callback, with true for the resend flag and the
                                        // existing order number, then restarts the countdown.
                                        mViewModel.preOrder(mSelectedBank.recordId, amount, true, orderNo.orEmpty()) { _, _, _, _ ->
                                            tvGetVerifyCode.countCode()
                                        }
                                    }
                                    val etVerifyCode = holder.getView<SplitEditTextView>(R.id.et_verify_code)
                                    etVerifyCode.setOnInputListener(object : OnInputListener {
                                        override fun onInputFinished(result: String?) {
                                            result?.also {
                                                // Inside this callback, it is the value that
                                                // createOrder hands back, and it is passed on as the
                                                // order number to query. The entered code is the
                                                // outer it.
                                                mViewModel.createOrder(mSelectedBank.recordId, amount, it, orderNo.orEmpty()) {
                                                    KeyboardUtils.hideSoftInput(etVerifyCode)
                                                    dialog.dismissAllowingStateLoss()
                                                    queryResult(it)
                                                }
                                            }
                                        }
                                    })
                                }

                                override fun resumeView(view: View, dialog: BaseNiceDialog) {
                                    super.resumeView(view, dialog)
                                    // The 100 ms delay gives the dialog's window time to appear
                                    // before the code field asks for the keyboard.
                                    view.postDelayed({
                                        KeyBoardUtils.showSoftInput(view.findViewById(R.id.et_verify_code))
                                    }, 100)
                                }

                            })
                            .setOutCancel(true)
                            .setShowBottom(true)
                            .setOnDismissListener {
                                KeyBoardUtils.hideSoftInput(mActivity)
                            }
                            .showNow(supportFragmentManager, "RechargeCode")
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Clears the shared ProgressDialog instance each time the screen returns to the front.
        ProgressDialog.getInstance().dismiss()
    }

    private fun refreshBank(bank: BeanMoBankCard) {
        tv_bank_info.text = bank.bank
        iv_bank.bankIcon(bank.bank)
        // This assignment is what satisfies the isInitialized check in the pay handler.
        mSelectedBank = bank
    }


    fun queryResult(orderNo: String) {
        // Only statuses 200, 300 and 400 produce a dialog; any other status is ignored.
        mViewModel.verifyOrderNo(orderNo) { _, status, msg ->
            when(status) {
                200 -> { showRechargeSuccessDialog() }
                300 -> { showRechagingDialog() }
                400 -> { showRechargeFailed(msg) }
            }
        }
    }

    /**
     * Keeps the tag visible even for an empty string, so clearing an error leaves an empty but
     * visible view.
     */
    private fun renderErrorTag(tag: String) {
        tv_tag.text = tag
        tv_tag.visible()
    }

    private fun showRechargeSuccessDialog() {
        // Reloads the wallet and refreshes the balance text in its callback, while the success
        // dialog opens right away.
        WalletClient.getInstance().initMoWallet(mActivity) { refreshAmount() }
        showDialog(getString(R.string.red_recharge_suss), "")
    }

    private fun showRechargeFailed(failMsg: String) {
        showDialog(getString(R.string.red_recharge_fail), failMsg)
    }

    private fun showRechagingDialog() {
        // Its confirm listener is empty, so unlike showDialog it does not finish the activity.
        ConfirmDialog().setTitle("订单正在处理中")
                .setContent("订单正在处理中，暂未查询到支付结果，若产生扣款。但长时间未到账，请联系客服")
                .setConfirm(getString(R.string.txt_know)).setConfirmListener {}
                .setOutCancel(false).show(supportFragmentManager)
    }

    /**
     * Confirming finishes the activity, so both success and failure end the screen. The dialog has
     * no close button and ignores taps outside it.
     */
    fun showDialog(title: String, content: String) {
        ConfirmDialog().setTitle(title).setContent(content)
                .setConfirm(getString(R.string.txt_know)).setCloseVisible(false)
                .setConfirmListener { finish() }
                .setOutCancel(false).show(supportFragmentManager)
    }

    fun setSelectAmount(amount: Int) {
        // Setting the text fires the watchers, so afterTextChanged checks the value again and
        // reselects the chip. The caret is then moved to the end.
        et_amount.setText(amount.toString())
        et_amount.setSelection(amount.toString().length)
        KeyBoardUtils.showSoftInput(et_amount)
    }

    fun setOtherAmount() {
        et_amount.setText("")
        et_amount.setSelection(0)
        KeyBoardUtils.showSoftInput(et_amount)
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    override fun afterTextChanged(s: Editable?) {
        // Pay stays disabled unless every check below passes and the last lines enable it again.
        bt_pay.isEnabled = false
        if (s.toString().toDoubleOrNull() == null) {
            // Uses small text for empty or non-numeric input and large text once the field holds a
            // number.
            et_amount.setTextSize(16f)
        } else {
            et_amount.setTextSize(40f)
        }
        //提示信息
        if (TextUtils.isEmpty(s.toString())) {
            renderErrorTag(getString(R.string.red_recharge_amount_empty))
            // Empty input clears every chip and keeps pay disabled.
            setSelectNor(OTHER_MONEY)
            return
        }
        // A lone dot cannot be parsed, so it is left as is, with pay disabled until more digits
        // arrive. The error tag from the previous state stays.
        if (s.toString() == ".") {
            return
        }

        // Converts to hundredths: 12.5 becomes 1250.0.
        val amount = s.toString().toDouble() * 100
        var matchedIndex = -1
        mData.forEachIndexed { i, memony ->
            if (memony.amount.toDouble() == s.toString().toDouble()) {
                matchedIndex = i
                // This only ends the current lambda call, so the scan continues. The presets are
                // distinct, so at most one index matches.
                return@forEachIndexed
            }
        }
        // matchedIndex stays -1 (OTHER_MONEY) when the typed value matches no preset, which
        // unchecks all chips.
        setSelectNor(matchedIndex)
        //1.判断金额
        if (amount == 0.0) {
            val string = getString(R.string.red_recharge_amount_0)
            renderErrorTag(string)
            return
        }
        // Typing 5 gives 500, which is below 1000, so the minimum message appears. Typing 15 gives
        // 1500 and passes. Typing 6000 gives 600000, which is above 500000.
        if (amount < mMinAmount) {
            val string = getString(R.string.red_recharge_amount_less,RedUtils.getRealAmountByTwo(mMinAmount))
            renderErrorTag(string)
            return
        }
        if (amount > mMaxAmount) {
            val string = getString(R.string.red_recharge_amount_many,RedUtils.getRealAmountByTwo(mMaxAmount))
            renderErrorTag(string)
            return
        }
        renderErrorTag("")
        bt_pay.isEnabled = true
    }

    override fun onStop() {
        super.onStop()
        // Hides the keyboard when the screen leaves view, since setSelectAmount and setOtherAmount
        // show it.
        KeyBoardUtils.hideSoftInput(et_amount)
    }

    companion object {
        /**
         * Sentinel index meaning no preset chip.
         */
        const val OTHER_MONEY = -1
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Mloger.d("onActivityResult - $requestCode $resultCode ${data?.getSerializableExtra("Bank")}")
        // Both the request code and the result code must be 99, and the Bank extra must be a
        // BeanMoBankCard. Anything else, such as backing out of the selector, leaves the current
        // card unchanged.
        if (requestCode == 99 && resultCode == 99 && data != null) {
            val bank = data.getSerializableExtra("Bank")
            if (bank is BeanMoBankCard) {
                refreshBank(bank)
            }
        }
    }
}
