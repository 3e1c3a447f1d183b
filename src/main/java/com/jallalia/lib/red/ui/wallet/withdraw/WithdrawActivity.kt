/*
 * Runs a wallet withdrawal screen: it validates the typed amount against the cached wallet limits,
 * previews the fee and the net amount, and submits the request. mWalletInfo is read once at start
 * and used by both checkAmount and the click handler. A submitted withdrawal runs as a chain:
 * createWithdraw creates the order, WalletClient.sendEvoke authorizes it with the returned token,
 * and getWithDrawStatus polls the result. That result is mapped to a finishing dialog, a retry
 * dialog or a failure dialog. A shared ProgressDialog singleton covers the whole chain and is
 * dismissed on each exit path and again in onResume.
 */
package com.jallalia.lib.red.ui.wallet.withdraw

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.fenretix.sdk.wepay.interfaces.AuthType
import com.jallalia.lib.arouter.AroUtils
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.setEmptyWithEnabled
import com.jallalia.lib.extend.setTextWithFocusableToLast
import com.jallalia.lib.extend.show
import com.jallalia.lib.extend.visible
import com.jallalia.lib.red.R
import com.jallalia.lib.red.WalletClient
import com.jallalia.lib.red.bean.BeanSXWalletInfo
import com.jallalia.lib.red.http.RedSocketApi
import com.jallalia.lib.red.utils.RedUtils
import com.jallalia.lib.red.utils.WalletInfoUtils
import com.jallalia.lib.red.widget.PriceInputTextWatcher
import com.jallalia.lib.utlis.IntlUtils
import com.jallalia.lib.widget.dialog.ConfirmCancelDialog
import com.jallalia.lib.widget.dialog.ConfirmDialog
import com.jallalia.lib.widget.dialog.ProgressDialog
import com.jallalia.utlis.BigDecimalUtils
import com.jallalia.utlis.ToastUtil

import org.jetbrains.anko.textColor

class WithdrawActivity :
        BaseActivity(),
        TextWatcher {

    /**
     * Wallet snapshot taken once in initEventAndData and not refreshed afterwards; only the
     * withdraw-all handler reads the live value from WalletInfoUtils instead.
     */
    private var mWalletInfo: BeanSXWalletInfo? = null

    override fun getContentViewId(): Int
        = R.layout.activity_withdraw

    override fun initEventAndData() {
        mWalletInfo = WalletInfoUtils.getInstance().sXWalletData
        // The tip may contain the two-character sequence backslash-n, which is turned into a real
        // line break before display; with no tip, the tag view is hidden.
        if (!TextUtils.isEmpty(mWalletInfo?.tip)) {
            findViewById<TextView>(R.id.tv_tag_2).visible()
            findViewById<TextView>(R.id.tv_tip).text =
                    mWalletInfo?.tip?.replace("\\n", "\n")
        } else {
            findViewById<TextView>(R.id.tv_tag_2).gone()
        }

        findViewById<TextView>(R.id.tv_can_withdraw).text = getString(
            R.string.red_cant_withdraw_with,
            RedUtils.getRealAmountByTwo(mWalletInfo?.balance)
        )

        findViewById<Button>(R.id.bt_withdraw)
                .setEmptyWithEnabled(findViewById(R.id.et_amount))
        // Two watchers are attached to the same field in this order, so PriceInputTextWatcher sees
        // each edit before this activity's afterTextChanged runs checkAmount.
        findViewById<EditText>(R.id.et_amount).addTextChangedListener(
            PriceInputTextWatcher(
                findViewById(
                    R.id.et_amount
                )
            )
        )

        findViewById<EditText>(R.id.et_amount).addTextChangedListener(this)
    }

    override fun initViewClick() {
        // The problem link is shown only when the UI language is Simplified Chinese, but its click
        // listener is set either way.
        if (IntlUtils.isSimplifiedChinese()) {
            findViewById<TextView>(R.id.tv_problem).visible()
        } else {
            findViewById<TextView>(R.id.tv_problem).gone()
        }
        findViewById<TextView>(R.id.tv_problem).setOnClickListener(
            {
                AroUtils.goProblemActivity(8, getString(R.string.red_lqxgwt))
            }
        )
        findViewById<Button>(R.id.bt_withdraw).setOnClickListener {
            val amount = findViewById<EditText>(R.id.et_amount)
                .text.toString().toDoubleOrNull()
            // Text that does not parse as a Double, including an empty field, shows the
            // empty-amount error and submits nothing.
            if (amount == null) {
                setErrorTag(getString(R.string.red_withdraw_money_cant_empty))
                return@setOnClickListener
            }
            if (mWalletInfo == null) {
                return@setOnClickListener
            }
            // 计算手续费
            var fee = 0.0
            // If rate does not parse, the exception is swallowed and fee stays 0.0, so the check
            // below compares against the bare amount.
            try {
                val rate: Double = (mWalletInfo?.rate ?: "0").toDouble()
                val sAmount: Double = RedUtils.getRealAmount(mWalletInfo?.sAmount ?: 0)
                val bAmount: Double = RedUtils.getRealAmount(mWalletInfo?.bAmount ?: 0)
                // Same boundary rule as checkAmount, but the fee is not rounded here; only the
                // dialog title shows it rounded. Example: amount 1, rate 0.006, sAmount 2 below
                // the boundary gives fee 2.006, so amount - fee is negative and the request is
                // refused.
                fee = if (amount >= RedUtils.getRealAmount(mWalletInfo?.boundary ?: 0)) {
                    amount * rate + bAmount
                } else {
                    amount * rate + sAmount
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // 到账金额 <0 不响应
            if (amount - fee < 0) {
                setErrorTag(getString(R.string.red_will_nothing_to_wallet))
                return@setOnClickListener
            }
            // 弹窗提醒
            ConfirmCancelDialog().apply {
                setTitle(
                    this@WithdrawActivity.getString(
                        R.string.red_this_time_reduce_money,
                        BigDecimalUtils.roundTwo(fee)
                    )
                )
                // createWithdraw runs only after the user confirms, and it receives the amount
                // converted back by RedUtils.toRealAmount.
                setConfirmListener {
                    createWithdraw(RedUtils.toRealAmount(amount))
                }
                show(mActivity)
            }
        }

        // Clears the error line and fills the field with the current balance formatted to two
        // places, read from WalletInfoUtils rather than mWalletInfo.
        findViewById<TextView>(R.id.tv_withdraw_all).setOnClickListener(
            {
                setErrorTag("")
                findViewById<EditText>(R.id.et_amount).setTextWithFocusableToLast(
                    RedUtils.getRealAmountByTwo(WalletInfoUtils.getInstance().sXWalletData?.balance)
                )
            }
        )
    }

    private fun createWithdraw(amount: Int) {
        // The progress dialog stays up across the create, authorize and query steps; each failure
        // branch and each query result dismisses it.
        com.jallalia.lib.widget.dialog.ProgressDialog.getInstance().showPro(mActivity)
        RedSocketApi.sxCreateWithdraw(amount.toLong())
                .setOnFail { _, errMsg, _ ->
                    ToastUtil.showLong(errMsg)
                    // postDelayed on a view runs the dismissal on the UI thread after 500 ms; if
                    // the view is not found, the safe call skips the dismissal.
                    findViewById<TextView>(R.id.tv_can_withdraw)
                            ?.postDelayed({
                                com.jallalia.lib.widget.dialog.ProgressDialog.getInstance()
                                        .dismiss()
                            }, 500)
                }
                .setOnSuss { data, _ ->
                    data?.let {
                        // The token from the created order is passed to the wallet client with the
                        // WITHHOLDING auth type; only a successful callback moves on to the status
                        // query.
                        WalletClient.getInstance().sendEvoke(
                            mActivity,
                            AuthType.WITHHOLDING,
                            data.token
                        ) { success: Boolean, msg: String? ->
                            if (success) {
                                getWithDrawStatus(data.requestId)
                            } else {
                                // Falls back to the generic failure text when the client gives no
                                // message.
                                ToastUtil.showLong(
                                    msg ?: getString(
                                        R.string.red_withdraw_fail
                                    )
                                )
                                findViewById<TextView>(R.id.tv_can_withdraw)
                                        ?.postDelayed({
                                            com.jallalia.lib.widget.dialog.ProgressDialog.getInstance()
                                                    .dismiss()
                                        }, 500)
                            }
                        }
                    }
                }
    }

    private fun getWithDrawStatus(requestId: String) {
        // requestId must parse as a Long, otherwise toLong throws before any request is sent; the
        // retry dialog calls this method again with the same id.
        RedSocketApi.sxWithdrawQuery(requestId.toLong())
                .setOnFail { _, errMsg, _ ->
                    findViewById<TextView>(R.id.tv_can_withdraw)?.postDelayed({
                        com.jallalia.lib.widget.dialog.ProgressDialog.getInstance().dismiss()
                    }, 500)
                    // A query failure shows the server message and keeps the activity open so the
                    // user can try again.
                    ConfirmDialog().apply {
                        setTitle(this@WithdrawActivity.getString(R.string.red_withdraw_fail))
                        setContent(errMsg)
                        setConfirm(this@WithdrawActivity.getString(R.string.red_i_konw))
                    }.show(supportFragmentManager)
                }
                .setOnSuss { bill, _ ->
                    findViewById<TextView>(R.id.tv_can_withdraw)?.postDelayed({
                        com.jallalia.lib.widget.dialog.ProgressDialog.getInstance().dismiss()
                    }, 500)
                    // A null bill or a status outside the four listed values shows no dialog; only
                    // the progress dialog is dismissed.
                    when (bill?.orderStatus) {
                        "SUCCESS" -> {
                            showDialog(getString(R.string.red_withdraw_suss), "")
                        }
                        "PROCESS" -> {
                            // 展示处理中dialog
                            showRechagingDialog(requestId)
                        }
                        "FAIL", "CANCEL" -> {
                            ConfirmDialog().apply {
                                setTitle(this@WithdrawActivity.getString(R.string.red_withdraw_fail))
                                setConfirm(this@WithdrawActivity.getString(R.string.red_i_konw))
                            }.show(supportFragmentManager)
                        }
                    }
                }
    }

    /**
     * The dialog has no close button and cannot be dismissed from outside, so confirm, which
     * finishes the activity, is the only way out; an empty content string leaves the body unset.
     */
    fun showDialog(title: String, content: String) {
        ConfirmDialog().apply {
            setTitle(title)
            if (!TextUtils.isEmpty(content)) {
                setContent(content)
            }
            setConfirm(this@WithdrawActivity.getString(R.string.red_i_konw))
            setCloseVisible(false)
            setConfirmListener {
                finish()
            }
            setOutCancel(false)
        }.show(supportFragmentManager)
    }

    /**
     * The cancel button re-runs the status query for the same request, so the user can poll
     * repeatedly, while confirm leaves the screen without waiting.
     */
    fun showRechagingDialog(requestId: String) {
        ConfirmCancelDialog().apply {
            setTitle(this@WithdrawActivity.getString(R.string.red_withdraw_deal))
            setContent(this@WithdrawActivity.getString(R.string.red_withdraw_system_fast))
            setConfirm(this@WithdrawActivity.getString(R.string.red_i_konw))
            setCancel(this@WithdrawActivity.getString(R.string.red_next_search))
            setCancelListener {
                getWithDrawStatus(requestId)
            }
            setConfirmListener {
                finish()
            }
            setOutCancel(false)
        }.show(supportFragmentManager)
    }

    override fun onResume() {
        super.onResume()
        // Clears any progress dialog still showing when the screen returns to the foreground,
        // including the case where the success callback got null data.
        ProgressDialog.getInstance().dismiss()
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    override fun afterTextChanged(s: Editable?) {
        // Unparseable text becomes null, and checkAmount treats null as an empty field.
        checkAmount(s.toString().toDoubleOrNull())
    }

    /**
     * The button starts disabled and is enabled only in the two fee branches, so any early return
     * or exception leaves it off.
     */
    private fun checkAmount(amount: Double?) {
        // 禁用点击事件
        findViewById<Button>(R.id.bt_withdraw).isEnabled = false

        if (amount == null) {
            setErrorTag("")
            return
        }

        // This balance check runs before the null check, so with no wallet info the amount is
        // compared against 0.
        if (RedUtils.toRealAmount(amount) > (mWalletInfo?.balance ?: 0)) {
            setErrorTag(getString(R.string.red_wallet_no_money))
            return
        }

        // With no wallet info the button stays disabled and the error line keeps whatever the
        // balance check left.
        if (mWalletInfo == null) return

        try {
            val rate: Double = (mWalletInfo?.rate ?: "0").toDouble()
            val sAmount: Double = RedUtils.getRealAmount(mWalletInfo?.sAmount ?: 0)
            val bAmount: Double = RedUtils.getRealAmount(mWalletInfo?.bAmount ?: 0)
            val lowest: Double = RedUtils.getRealAmount(mWalletInfo?.lowest ?: 0)
            val tallest: Double = RedUtils.getRealAmount(mWalletInfo?.tallest ?: 0)
            val boundary: Double = RedUtils.getRealAmount(mWalletInfo?.boundary ?: 0)
            // The checks run in order zero, below lowest, above tallest and then the boundary
            // split, so an amount is tested against the fee rule only after it is within the
            // limits.
            if (amount == 0.0) {
                setErrorTag(getString(R.string.red_withdraw_cant_zero))
            } else if (amount < lowest) {
                setErrorTag(getString(R.string.red_withdraw_cant_small_than, RedUtils.getRealAmountByTwo(mWalletInfo?.lowest ?: 1000)))
            } else if (amount > tallest) {
                setErrorTag(getString(R.string.red_withdraw_cant_more_than, RedUtils.getRealAmountByTwo(mWalletInfo?.tallest ?: 500000)))
            } else if (amount >= boundary) {
                // fee is amount * rate + bAmount, rounded to 2 places, and remain is what is left
                // of the amount. For example, 1000 at rate 0.006 with bAmount 2 gives fee 8.0 and
                // remain 992.0.
                val fee = BigDecimalUtils.round(amount * rate + bAmount, 2)
                val remain = amount - fee
                // The fixed charge is appended to the formula text only when it is nonzero, for
                // example "+2.0" followed by the currency unit.
                val fixedChargeText = if (bAmount != 0.0) "+$bAmount${getString(R.string.red_rmb_unit)}" else ""
                val withdraw = getString(
                    R.string.red_withdraw_calculate_function,
                    BigDecimalUtils.roundTwo(fee),
                    (rate * 100).toString(),
                    fixedChargeText
                )
                // setErrorTag resets the button label, so the net amount label must be set after
                // this call.
                setErrorTag(withdraw)
                // The button is enabled even when remain is not positive; the label then falls
                // back to the plain confirm text, and the click handler refuses only a negative
                // result.
                findViewById<Button>(R.id.bt_withdraw).text = if (remain > 0) getString(R.string.red_confirm_income_money_with, BigDecimalUtils.roundTwo(remain)) else getString(R.string.red_confirm)
                // 启用点击事件
                findViewById<Button>(R.id.bt_withdraw).isEnabled = true
            } else {
                // Below the boundary the small fixed charge applies. Example: amount 50, rate
                // 0.006, sAmount 1 gives fee 1.3 and remain 48.7.
                val fee = BigDecimalUtils.round(amount * rate + sAmount, 2)
                val remain = amount - fee
                val fixedChargeText = if (sAmount != 0.0) "+$sAmount${getString(R.string.red_rmb_unit)}" else ""
                val withdraw = getString(
                    R.string.red_withdraw_calculate_function,
                    BigDecimalUtils.roundTwo(fee),
                    (rate * 100).toString(),
                    fixedChargeText
                )
                setErrorTag(withdraw)
                findViewById<Button>(R.id.bt_withdraw).text = if (remain > 0) getString(R.string.red_confirm_income_money_with, BigDecimalUtils.roundTwo(remain)) else getString(R.string.red_confirm)
                // 启用点击事件
                findViewById<Button>(R.id.bt_withdraw).isEnabled = true
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Every call here uses the default color. Each call also resets the button label to the plain
     * confirm text, which clears any net amount label shown earlier.
     */
    private fun setErrorTag(str: String, res: Int = R.color.red_f76666) {
        findViewById<TextView>(R.id.tv_tag).text = str
        findViewById<TextView>(R.id.tv_tag).textSize = 12f
        findViewById<TextView>(R.id.tv_tag).textColor = ContextCompat.getColor(mActivity, res)
        findViewById<Button>(R.id.bt_withdraw).text = getString(R.string.red_confirm)
    }
}
