/*
 * Lets the user withdraw wallet balance to a bank card. initUI reads the cached wallet snapshot
 * and withdraw config, shows the balance and tip, and preselects the first configured card. Each
 * edit of the amount field runs afterTextChanged and then checkAmount, which validates the amount,
 * shows the fee and enables the button. A click recomputes the fee and asks the view model for
 * permission, then opens a password dialog whose input creates an order; a success code leads to
 * queryResult, and password errors open a retry dialog. A different card comes back from the
 * selector screen through onActivityResult, which uses request and result code 99.
 */
package com.jallalia.lib.red.ui.mowallet.withdraw

import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.KeyboardUtils
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.setEmptyWithEnabled
import com.jallalia.lib.extend.setOnDebouncedClickListener
import com.jallalia.lib.extend.setTextWithFocusableToLast
import com.jallalia.lib.extend.visible
import com.jallalia.lib.red.R
import com.jallalia.lib.red.bean.BeanMoBankCard
import com.jallalia.lib.red.bean.BeanWalletConfig
import com.jallalia.lib.red.bean.BeanWalletInfo
import com.jallalia.lib.red.ui.mowallet.selector.BankCardSelectorActivity
import com.jallalia.lib.red.ui.wallet.setting.findpwd.FindPwdActivity
import com.jallalia.lib.red.utils.JrWalletInfoUtils
import com.jallalia.lib.red.utils.RedUtils
import com.jallalia.lib.red.utils.bankIcon
import com.jallalia.lib.red.widget.PriceInputTextWatcher
import com.jallalia.lib.widget.dialog.BaseNiceDialog
import com.jallalia.lib.widget.dialog.ConfirmCancelDialog
import com.jallalia.lib.widget.dialog.ConfirmDialog
import com.jallalia.lib.widget.dialog.NiceDialog
import com.jallalia.lib.widget.dialog.ProgressDialog
import com.jallalia.lib.widget.dialog.ViewConvertListener
import com.jallalia.lib.widget.dialog.ViewHolder
import com.jallalia.lib.widget.splitedittext.OnInputListener
import com.jallalia.lib.widget.splitedittext.SplitEditTextView
import com.jallalia.utlis.BigDecimalUtils
import com.jallalia.utlis.KeyBoardUtils
import com.jallalia.utlis.ToastUtil
import com.tencent.mars.xlog.Mloger
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

/**
 * The activity is its own TextWatcher on the amount field; only afterTextChanged does work, and
 * the other two callbacks are empty.
 */
class WalletWithdrawActivity : BaseActivity(), TextWatcher {

    /**
     * Set once in initUI from the cached wallet data; if the cache is empty it stays null and the
     * click handler returns early.
     */
    private var mWalletInfo: BeanWalletInfo? = null
    /**
     * Holds the fee rate, fixed charge, maximum amount, tip and bank list; if it is null,
     * checkAmount stops before any fee check and the click handler does nothing.
     */
    private var mWithdrawConfig: BeanWalletConfig.WithDrawConfig? = null

    /**
     * Set only through refreshBank, so it stays uninitialized while the config has no banks and
     * the user has not picked one; the click handler checks isInitialized before reading it.
     */
    lateinit var mSelectedBank: BeanMoBankCard

    val mViewModel: WalletWithdrawViewModel by viewModels()

    override fun getContentViewId() = R.layout.activity_wallet_withdraw

    override fun initUI() {
        super.initUI()

        (JrWalletInfoUtils.getInstance().getWalletData())?.also { wallet ->
            mWalletInfo = wallet
            findViewById<TextView>(R.id.tv_can_withdraw).text =
                "可提现金额￥" + RedUtils.getRealAmountByTwo(wallet.totalMoney)
        }

        (JrWalletInfoUtils.getInstance().getWalletWithdrawConfig())?.also { withdrawConfig ->
            mWithdrawConfig = withdrawConfig

            if (!TextUtils.isEmpty(withdrawConfig.tip)) {
                findViewById<TextView>(R.id.tv_tag_2).visible()
                findViewById<TextView>(R.id.tv_tip).visible()

                // The tip holds literal backslash-n pairs, which are turned into real line breaks
                // here.
                findViewById<TextView>(R.id.tv_tip).text = withdrawConfig.tip.replace("\\n", "\n")
            } else {
                findViewById<TextView>(R.id.tv_tag_2).gone()
                findViewById<TextView>(R.id.tv_tip).gone()
            }

            // Only the first bank is preselected; a null or empty list leaves mSelectedBank unset.
            withdrawConfig.bankList?.also { banks ->
                if (banks.isNotEmpty()) {
                    val bank = banks.first()
                    refreshBank(bank)
                }
            }
            // This binding runs only when a withdraw config is cached.
            findViewById<Button>(R.id.bt_withdraw)
                .setEmptyWithEnabled(findViewById(R.id.et_amount))
        }

        // TextView calls watchers in the order they were added, so the price watcher sees each
        // edit before this activity's afterTextChanged.
        findViewById<EditText>(R.id.et_amount).addTextChangedListener(
            PriceInputTextWatcher(
                findViewById(R.id.et_amount)
            )
        )
        findViewById<EditText>(R.id.et_amount).addTextChangedListener(this)
    }

    /**
     * Both initUI and onActivityResult route a card through here, so the label, the icon and
     * mSelectedBank stay in step.
     */
    private fun refreshBank(bank: BeanMoBankCard) {
        findViewById<TextView>(R.id.tv_bank_info).text = bank.bank
        findViewById<AppCompatImageView>(R.id.iv_bank).bankIcon(bank.bank)
        mSelectedBank = bank
    }

    override fun initEventAndData() {

    }

    override fun initViewClick() {
        findViewById<LinearLayout>(R.id.ll_bank_card).setOnDebouncedClickListener {
            // Request code 99 must match the check in onActivityResult.
            startActivityForResult<BankCardSelectorActivity>(99, "extraStatus" to false)
        }

        findViewById<Button>(R.id.bt_withdraw).setOnClickListener {
            // Empty or non-numeric text gives null, which is reported as an empty amount.
            val money =
                findViewById<EditText>(R.id.et_amount).text.toString().toDoubleOrNull()

            if (money == null) {
                setErrorTag(getString(R.string.red_withdraw_money_cant_empty))
                return@setOnClickListener
            }

            mWalletInfo ?: return@setOnClickListener

            val config = mWithdrawConfig ?: return@setOnClickListener

            // The fee is amount times rate, plus the fixed charge only when withdrawCoverCharge is
            // above zero, and it is not rounded. With money 100, rate 0.006 and no fixed charge,
            // fees is 0.6. Any exception counts as a zero fee.
            val fees = try {
                val rate = config.withdrawServiceCharge
                val coverCharge = RedUtils.getRealAmount(config.withdrawCoverCharge)
                if (config.withdrawCoverCharge > 0) {
                    (money.times(rate)).plus(coverCharge)
                } else {
                    (money.times(rate))
                }
            } catch (e: Exception) {
                e.printStackTrace()
                0.0
            }
            // An amount equal to the fee passes, since 2 minus 2 is not below zero.
            if ((money - fees) < 0) {
                setErrorTag(getString(R.string.red_will_nothing_to_wallet))
                return@setOnClickListener
            }

            // The view model returns an Int as data, and that value, not this local one, is the
            // amount the password dialog shows and sends.
            val amount = RedUtils.toRealAmount(money)
            // Without a selected card the click returns silently.
            if (!::mSelectedBank.isInitialized) return@setOnClickListener
            mViewModel.checkWithdrawPermission(
                mSelectedBank.recordId, amount
            ) { _, data ->
                showInputPwdDialog(data, fees)
            }
        }

        // Clears the message and fills the field with the full balance from a fresh cache read;
        // the watcher then runs checkAmount on that text.
        findViewById<TextView>(R.id.tv_withdraw_all).setOnClickListener {
            setErrorTag("")
            findViewById<EditText>(R.id.et_amount).setTextWithFocusableToLast(
                RedUtils.getRealAmountByTwo(
                    (JrWalletInfoUtils.getInstance().getWalletData())?.totalMoney
                )
            )
        }
    }

    /**
     * Here amount is the value returned by checkWithdrawPermission, and fees is the unrounded
     * value from the click handler, shown rounded to two places. The dialog is shown at once with
     * showNow under the tag InputPayPwd.
     */
    fun showInputPwdDialog(amount: Int, fees: Double?) {
        NiceDialog().setLayoutId(R.layout.dialog_input_pay_pwd)
            .setConvertListener(object : ViewConvertListener() {

                override fun convertView(holder: ViewHolder, dialog: BaseNiceDialog) {
                    holder.getView<View>(R.id.iv_close)
                        .setOnDebouncedClickListener { dialog.dismissAllowingStateLoss() }

                    holder.getView<TextView>(R.id.tv_yuan).text =
                        RedUtils.getRealAmountByTwo(
                            amount
                        )

                    holder.getView<TextView>(R.id.tv_hint).text =
                        "手续费 ￥${BigDecimalUtils.roundTwo(fees ?: 0.0)}"

                    holder.getView<SplitEditTextView>(R.id.et_password).apply {
                        setOnInputListener(object : OnInputListener {
                            override fun onInputFinished(content: String?) {
                                if (content == null) return

                                // mSelectedBank is read without a guard; this dialog opens only
                                // from the click handler after its isInitialized check, or from
                                // the retry in showPasswordErrorDialog.
                                mViewModel.createOrder(
                                    mSelectedBank.recordId, amount, content
                                ) { orderNo: String, subCode: Int, subMessage: String ->
                                    KeyboardUtils.hideSoftInput(this@apply)
                                    dialog.dismiss()
                                    // Code 200 goes on to query the order, 811 and 812 open the
                                    // password error dialog, and any other code shows subMessage
                                    // as a toast.
                                    when (subCode) {
                                        200 -> {
                                            queryResult(orderNo)
                                        }
                                        811, 812 -> {
                                            showPasswordErrorDialog(subCode, subMessage, amount, fees)
                                        }
                                        else -> {
                                            ToastUtil.showShort(subMessage)
                                        }
                                    }
                                }
                            }
                        })
                    }
                }

                override fun resumeView(view: View, dialog: BaseNiceDialog) {
                    super.resumeView(view, dialog)
                    // resumeView runs on each resume of the dialog, so the keyboard is asked for
                    // again each time, 100 ms later.
                    view.postDelayed({
                        KeyBoardUtils.showSoftInput(view.findViewById<SplitEditTextView>(R.id.et_password))
                    }, 100)
                }
            })
            .setOutCancel(true)
            .setShowBottom(true)
            .setOnDismissListener {
                // However the dialog closes, the activity's keyboard is hidden.
                KeyBoardUtils.hideSoftInput(this@WalletWithdrawActivity)
            }
            .showNow(supportFragmentManager, "InputPayPwd")
    }

    /**
     * A null order number is sent as an empty string. Codes 200, 300 and 400 each show a dialog,
     * and any other code shows nothing.
     */
    fun queryResult(orderNo: String?) {
        mViewModel.verifyOrderNo(orderNo.orEmpty()) { _: Boolean, subCode: Int, subMessage: String ->
            when (subCode) {
                200 -> {
                    showDialog(getString(R.string.red_withdraw_suss), "")
                }
                300 -> {
                    showRechagingDialog()
                }
                400 -> {
                    showDialog(getString(R.string.red_withdraw_fail), subMessage)
                }
            }
        }
    }

    /**
     * Code 811 labels cancel as retry and reopens the password dialog with the same amount and
     * fees; for 812, cancel only closes. Confirm opens the find-password screen for both codes.
     */
    fun showPasswordErrorDialog(code: Int, errMsg: String, amount: Int, fees: Double?) {
        ConfirmCancelDialog()
            .setTitle("支付密码错误")
            .setContent(errMsg)
            .setConfirm("忘记密码")
            .setCancel(if (code == 811) "重试" else "关闭")
            .setCancelListener {
                if (code == 811) showInputPwdDialog(amount, fees)
            }
            .setConfirmListener {
                startActivity<FindPwdActivity>()
            }
            .setOutCancel(false)
            .show(supportFragmentManager)
    }

    /**
     * Confirm finishes the activity, so both the success and the failure result end this screen;
     * empty content is left unset.
     */
    fun showDialog(title: String, content: String) {
        ConfirmDialog()
            .setTitle(title)
            .apply {
                if (!TextUtils.isEmpty(content)) {
                    setContent(content)
                }
            }
            .setConfirm(getString(R.string.red_i_konw))
            .setCloseVisible(false)
            .setConfirmListener {
                finish()
            }
            .setOutCancel(false)
            .show(supportFragmentManager)
    }

    /**
     * No confirm listener is set here, so unlike showDialog the activity stays open while the
     * order is still processing.
     */
    private fun showRechagingDialog() {
        ConfirmDialog()
            .setTitle("订单正在处理中")
            .setContent("订单正在处理中，暂未查询到提现结果，若长时间未到账，请联系客服。")
            .setConfirm(getString(R.string.red_i_konw))
            .setOutCancel(false)
            .show(supportFragmentManager)
    }

    override fun onResume() {
        super.onResume()

        // Dismisses the shared progress dialog each time the screen resumes.
        ProgressDialog.getInstance().dismiss()
    }

    override fun afterTextChanged(s: Editable?) {
        val money = s.toString().toDoubleOrNull()

        if (money == null) {
            // 16 is used for empty or non-numeric text and 40 for a number.
            findViewById<EditText>(R.id.et_amount).textSize = 16f
        } else {
            findViewById<EditText>(R.id.et_amount).textSize = 40f
        }

        checkAmount(money)
    }

    /**
     * The button is disabled first, and only the final valid branch enables it again, so every
     * early return and any exception leave it disabled. Checks run in order: empty, over balance,
     * config present, zero, over maximum, below the fee.
     */
    private fun checkAmount(amount: Double?) {
        findViewById<Button>(R.id.bt_withdraw).isEnabled = false
        if (amount == null) {
            setErrorTag("")
            return
        }

        val rAmount = RedUtils.toRealAmount(amount)
        // With no wallet snapshot the balance defaults to 0, so any positive amount is reported as
        // exceeding it.
        if (rAmount > (mWalletInfo?.totalMoney ?: 0L)) {
            setErrorTag(getString(R.string.red_wallet_no_money))
            return
        }
        mWalletInfo ?: return

        val config = mWithdrawConfig ?: return

        try {
            val rate = config.withdrawServiceCharge
            val coverCharge = RedUtils.getRealAmount(config.withdrawCoverCharge)

            // maxOut is compared directly with the typed amount, so both are in the same display
            // unit.
            val maxOut = RedUtils.getRealAmount(config.withdrawMoney)
            if (amount == 0.0) {
                setErrorTag(getString(R.string.red_withdraw_cant_zero))
                return
            } else if (amount > maxOut) {
                setErrorTag(
                    getString(
                        R.string.red_withdraw_cant_more_than,
                        RedUtils.getRealAmountByTwo(config.withdrawMoney)
                    )
                )
                return
            } else {
                // Here the fee is rounded to two places, while the click handler does not round
                // it. With amount 100, rate 0.006 and fixed 2.0, fee is 2.6 and remain is 97.4.
                val fee = BigDecimalUtils.round(amount.times(rate).plus(coverCharge), 2)

                val remain = amount.minus(fee)

                if (remain < 0) {
                    setErrorTag("提现金额小于手续费")
                    return
                }

                // The fixed charge is added to the formula text only when it is non-zero, for
                // example "+2.0" followed by the currency unit string.
                val coverChargeText = if (coverCharge != 0.0) "+" + coverCharge + getString(R.string.red_rmb_unit) else ""

                val errTag = getString(
                    R.string.red_withdraw_calculate_function,
                    BigDecimalUtils.roundTwo(fee),
                    BigDecimalUtils.roundTwo(rate.times(100)), coverChargeText
                )
                // This must come before the button text is set below, because setErrorTag resets
                // that text to plain confirm.
                setErrorTag(errTag)

                // A remainder of exactly zero shows plain confirm text, with no amount.
                findViewById<Button>(R.id.bt_withdraw).text = if (remain > 0) {
                    getString(R.string.red_confirm_income_money_with, BigDecimalUtils.roundTwo(remain))
                } else getString(R.string.red_confirm)

                findViewById<Button>(R.id.bt_withdraw).isEnabled = true
            }
        } catch (e: Exception) {
            // The exception is only printed, so the button stays disabled.
            e.printStackTrace()
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    /**
     * Besides setting the message and its colour, which defaults to red, this always resets the
     * button text, which clears any receive-amount label that checkAmount set earlier.
     */
    private fun setErrorTag(str: String, res: Int = R.color.red_f76666) {
        findViewById<TextView>(R.id.tv_tag).text = str
        findViewById<TextView>(R.id.tv_tag).textSize = 12f
        findViewById<TextView>(R.id.tv_tag).setTextColor(
            ContextCompat.getColor(
                getMActivity(),
                res
            )
        )
        findViewById<Button>(R.id.bt_withdraw).text = getString(R.string.red_confirm)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        Mloger.d("onActivityResult - $requestCode $resultCode ${data?.getSerializableExtra("Bank")}")
        // Only request and result code 99 with data is handled. A "Bank" extra that is not a
        // BeanMoBankCard is ignored.
        if (requestCode == 99 && resultCode == 99 && data != null) {
            (data.getSerializableExtra("Bank") as? BeanMoBankCard)?.let {
                refreshBank(it)
            }
        }
    }
}
