/*
 * Shows a screen for withdrawing a wallet balance to a bound bank card: it reads the available
 * amount from its arguments, loads the account details through WithdrawBankViewModel and submits
 * the typed amount for withdrawal. Updates from the view model's withdrawAccountInfo fill in the
 * masked name and ID, the card number and the fee row. Text watchers on the amount field and the
 * account field re-check whether the submit button is enabled, and the amount watcher also
 * recomputes the fee and net amount on every edit. A true withdrawResult sets a result on the
 * hosting activity and finishes it; each later resume fetches the account again so a newly bound
 * card appears.
 */
package com.jallalia.module.wallet.pay.ui.withdraw

import android.view.View
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.ColorUtils
import com.jallalia.lib.base.BaseFragment
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.observe
import com.jallalia.lib.extend.setOnDebouncedClickListener
import com.jallalia.lib.extend.visible
import com.jallalia.module.wallet.pay.R
import com.jallalia.utlis.KeyBoardUtils
import com.tencent.mars.xlog.Mloger
import java.io.Serializable
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.jetbrains.anko.internals.AnkoInternals

/**
 * 提现到银行卡
 */

class WithdrawToBankFragment: BaseFragment() {

    /**
     * Available balance from the arguments, treated as fen given the changeFen2Yuan conversions; a
     * negative value makes "withdraw all" fill in 0.00.
     */
    private var mAmount: Int = 0
    private val mViewModel: WithdrawBankViewModel by viewModels()
    /**
     * Makes onResume skip its fetch on the first resume, because initEventAndData already requests
     * the account info.
     */
    private var mFirstRequest = true

    override fun getContentViewId(): Int =
        R.layout.fragment_withdraw_bank

    override fun initUI() {
        super.initUI()
        // A missing argument or a missing Bundle falls back to 0, which is the same as an empty
        // balance.
        mAmount = arguments?.getInt(K_AMOUNT)?:0
        mViewModel.init(mAmount)
        requireView().findViewById<AppCompatEditText>(R.id.et_withdraw_money).filters = arrayOf<InputFilter>(MoneyInputFilter())

        //绑卡
        requireView().findViewById<AppCompatTextView>(R.id.tv_bind_card).setOnDebouncedClickListener {
            KeyBoardUtils.hideSoftInput(requireView().findViewById<View>(R.id.et_withdraw_money))
            //跳转绑定银行卡界面
            val intent = Intent(requireContext(), BindBankCardActivity::class.java)
            startActivity(intent)
        }
        //换卡
        requireView().findViewById<AppCompatTextView>(R.id.btn_ali_bind).setOnDebouncedClickListener {
            // Does nothing until the account info has loaded, so there is always a current record
            // to pass on for editing.
            val realInfo = mViewModel.withdrawAccountInfo.value ?: return@setOnDebouncedClickListener
            //跳转绑定银行卡界面
            val intent = Intent(requireContext(), BindBankCardActivity::class.java)
            intent.putExtra("realInfo", realInfo as Serializable)
            KeyBoardUtils.hideSoftInput(requireView().findViewById<View>(R.id.et_withdraw_money))
            startActivity(intent)
        }

        //立即提现
        requireView().findViewById<Button>(R.id.btn_withdraw_now).setOnDebouncedClickListener {
            val withdrawMoney = requireView().findViewById<AppCompatEditText>(R.id.et_withdraw_money).text?.toString()?.trim() ?: ""
            // Drops a trailing decimal point before submitting, so "12." is sent as "12"; an empty
            // field is sent as an empty string.
            mViewModel.withdrawByBankNo(if (withdrawMoney.endsWith(".")) withdrawMoney.substring(0, withdrawMoney.length - 1) else withdrawMoney)
        }

        // 全部提现
        requireView().findViewById<TextView>(R.id.tv_withdraw_all).setOnDebouncedClickListener {
            val allAmount = if (mAmount < 0) "0.00" else MoneyFormat.changeFen2Yuan(mAmount).toDouble().toString()
            Mloger.d("allAmount - $allAmount $mAmount")

            requireView().findViewById<AppCompatEditText>(R.id.et_withdraw_money).setText(allAmount)
            // Places the cursor after the inserted amount so further typing appends to it.
            requireView().findViewById<AppCompatEditText>(R.id.et_withdraw_money).setSelection(allAmount.length)
        }

        // 输入框是否为空
        requireView().findViewById<AppCompatEditText>(R.id.et_withdraw_money).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {

            }

            override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {

            }

            // Runs after every edit, including the setText from "withdraw all", so the button
            // state and fee row always match the field.
            override fun afterTextChanged(editable: Editable?) {
                refreshSubmitButton()
                editable?.toString()?.let {
                    formatWithdrawRateAndGet(mViewModel.obtainWithdrawRate(), it)
                }
            }
        })
        requireView().findViewById<AppCompatTextView>(R.id.et_withdraw_account).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
            }

            override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {

            }

            // The account view is filled by setBankAccount rather than by the user, so this keeps
            // the button state in step with each account refresh.
            override fun afterTextChanged(editable: Editable?) {
                refreshSubmitButton()
            }
        })
        // 提现记录
        requireView().findViewById<AppCompatTextView>(R.id.tv_withdraw_record).setOnDebouncedClickListener {
            KeyBoardUtils.hideSoftInput(requireView().findViewById<View>(R.id.et_withdraw_money))
            AnkoInternals.internalStartActivity(requireActivity(), WithdrawRecordActivity::class.java, arrayOf<Pair<String, Any?>>())
        }
    }

    override fun initEventAndData() {
        mViewModel.requestWithdrawAccountInfo()
        observe(mViewModel.withdrawAccountInfo) { itemInfo ->
            Mloger.d("initObserve $itemInfo")
            // A null value leaves the previous screen contents unchanged.
            itemInfo?.let { data ->
                requireView().findViewById<AppCompatEditText>(R.id.et_withdraw_money).hint = getString(R.string.home_money_available, MoneyFormat.changeFen2Yuan(mAmount))
                //刷新手续费和实得金额
                formatWithdrawRateAndGet(data.ratio, requireView().findViewById<AppCompatEditText>(R.id.et_withdraw_money).text.toString())
                //姓名、身份证号脱敏显示
                val realName = "*".repeat(data.name.length - 1) + data.name.last()
                // Keeps the first 2 and last 4 characters, so an 18-character ID becomes 2 + 12
                // stars + 4; like the name masking above, it assumes the ID has at least 6
                // characters and the name is non-empty, and shorter values throw.
                val idNo = data.idCard.substring(0, 2) + "*".repeat(data.idCard.length - 6) + data.idCard.substring(data.idCard.length - 4)
                requireView().findViewById<TextView>(R.id.tv_withdraw_name_content).text = realName
                requireView().findViewById<TextView>(R.id.tv_withdraw_id_content).text = idNo
                setBankAccount(data.cardNo)
            }
        }
        observe(mViewModel.withdrawResult) {
            if (it) {
                // Result code 10 tells the launching activity that the withdrawal succeeded.
                mActivity.setResult(10)
                mActivity.finish()
            }
        }
    }

    /**
     * Returns the withdrawal rule text from the last loaded account info, or null before the first
     * load.
     */
    fun rule(): String? {
        return mViewModel.withdrawAccountInfo.value?.rule
    }

    /**
     * Writing the text here triggers the account watcher, which re-evaluates the submit button.
     */
    private fun setBankAccount(account: String?) {
        requireView().findViewById<AppCompatTextView>(R.id.et_withdraw_account).text = account
        //有账号时显示账号和换卡按钮，否则显示绑卡入口
        if (!TextUtils.isEmpty(account)) {
            requireView().findViewById<AppCompatTextView>(R.id.tv_bind_card).gone()
            requireView().findViewById<AppCompatTextView>(R.id.et_withdraw_account).visible()
            requireView().findViewById<AppCompatTextView>(R.id.btn_ali_bind).visible()
        } else {
            requireView().findViewById<AppCompatTextView>(R.id.tv_bind_card).visible()
            requireView().findViewById<AppCompatTextView>(R.id.et_withdraw_account).gone()
            requireView().findViewById<AppCompatTextView>(R.id.btn_ali_bind).gone()
        }
    }

    override fun onResume() {
        super.onResume()
        // Later resumes, such as returning from BindBankCardActivity, fetch again so a newly bound
        // or changed card is shown.
        if (!mFirstRequest) {
            mViewModel.requestWithdrawAccountInfo()
        }
        mFirstRequest = false
        showInputKeyBoard()
    }

    private fun showInputKeyBoard() {
        // The 500 ms delay runs in lifecycleScope, so it is cancelled if the fragment is destroyed
        // before it fires.
        lifecycleScope.launch {
            delay(500)
            KeyBoardUtils.showSoftInput(requireView().findViewById(R.id.et_withdraw_money))
        }
    }

    private fun refreshSubmitButton() {
        val button = requireView().findViewById(R.id.btn_withdraw_now) as Button
        val accountInfo = requireView().findViewById<AppCompatTextView>(R.id.et_withdraw_account).text
        val moneyInfo = requireView().findViewById<AppCompatEditText>(R.id.et_withdraw_money).text
        // The button is enabled only when both an account and some amount text are present; the
        // amount's value is checked later, by the view model.
        button.isEnabled = (accountInfo != null && accountInfo.isNotEmpty() && moneyInfo != null && moneyInfo.isNotEmpty())
    }

    /**
     * Fills the fee and net-amount rows; a proportion of zero or less hides the fee group and
     * leaves both rows unchanged.
     */
    private fun formatWithdrawRateAndGet(proportion: Float, withdrawMoney: String) {
        //费率无效时隐藏手续费栏
        if (proportion <= 0.0f) {
            requireView().findViewById<Group>(R.id.layout_withdraw_rate).gone()
            return
        }
        requireView().findViewById<Group>(R.id.layout_withdraw_rate).visible()

        //根据要提现的金额、费率计算手续费
        var rate: Double = -1.0
        // Empty input keeps rate at -1, which selects the rate-only text and a net amount of
        // 0.00元. Non-numeric text gives a fee of 0.
        if (!TextUtils.isEmpty(withdrawMoney)) {
            // Example: "100" with proportion 0.006 gives a fee of 0.6, shown as "0.60元".
            rate = (withdrawMoney.toFloatOrNull() ?: 0.0f) * proportion.toDouble() //手续费
        }
        val ratePercent = if (rate >= 0.0) "%.2f".format(rate) + "元" else proportion.formatProportion()
        //刷新手续费
        val rateFormat = getString(R.string.home_withdraw_rate, ratePercent)
        val rateSpannable = SpannableStringBuilder(rateFormat)
        // Colours from character index 5 to the end, so the home_withdraw_rate string must keep a
        // 5-character prefix before the value.
        rateSpannable.setSpan(ForegroundColorSpan(ColorUtils.getColor(R.color.green_00d394)), 5, rateFormat.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        requireView().findViewById<TextView>(R.id.tv_withdraw_rate).text = rateSpannable

        //根据要提现的金额和费率计算实得金额
        val realMoney = if (rate >= 0.0) "%.2f".format((withdrawMoney.toDoubleOrNull() ?: 0.0) - rate)
            .plus("元")
        else
            "0.00元"
        //刷新实得金额
        val getFormat = getString(R.string.home_withdraw_get, realMoney)
        val getSpannable = SpannableStringBuilder(getFormat)
        // Same colouring rule as above, but home_withdraw_get needs a 6-character prefix.
        getSpannable.setSpan(ForegroundColorSpan(ColorUtils.getColor(R.color.green_00d394)), 6, getFormat.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        requireView().findViewById<TextView>(R.id.tv_withdraw_real_money).text = getSpannable
    }

    companion object {
        private const val K_AMOUNT = "amount"
        @JvmStatic
        fun newInstance(amount: Int): WithdrawToBankFragment {
            val instance = WithdrawToBankFragment()
            val args = Bundle()
            args.putInt(K_AMOUNT, amount)
            instance.arguments = args
            return instance
        }
    }
}
