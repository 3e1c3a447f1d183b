/*
 * Runs a wallet recharge screen where the user picks a preset amount or types one, the entry is
 * checked against a minimum and maximum, and a paid order is then created and confirmed. Preset
 * chips in `mData` and the amount field keep each other in sync: tapping a chip writes its amount
 * into the field, and each edit to the field checks the matching chip or clears them all. Paying
 * first creates an order through `RedSocketApi`, then hands its token to `WalletClient`, then
 * queries the order by `requestId` and shows a success, failure or still-processing dialog.
 */
package com.jallalia.lib.red.ui.wallet.recharge

import android.annotation.SuppressLint
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fenretix.sdk.wepay.interfaces.AuthType
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.extend.setOnItemClickListener
import com.jallalia.lib.extend.visible
import com.jallalia.lib.framework.widget.adapter.CommonAdapter
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.red.R
import com.jallalia.lib.red.WalletClient
import com.jallalia.lib.red.bean.BeanBankCard
import com.jallalia.lib.red.http.RedSocketApi
import com.jallalia.lib.red.utils.RedUtils
import com.jallalia.lib.red.utils.WalletInfoUtils
import com.jallalia.lib.red.widget.PriceInputTextWatcher
import com.jallalia.lib.widget.dialog.ConfirmCancelDialog
import com.jallalia.lib.widget.dialog.ConfirmDialog
import com.jallalia.lib.widget.dialog.ProgressDialog
import com.jallalia.utlis.KeyBoardUtils
import kotlinx.android.synthetic.main.activity_recharge.*

class RechargeActivity : BaseActivity(), TextWatcher {

    private var START_LIVEDETECT = 0; //活体检测

    companion object {
        /**
         * Also equals the `-1` "no preset matched" position from `afterTextChanged`, so a typed
         * amount that matches no preset clears every chip.
         */
        const val OTHER_MONEY = -1 //输入其他金额
    }

    private var mBeanBankCard: BeanBankCard? = null

    private val mData = ArrayList<Memony>()

    override fun initEventAndData() {
        val sxWalletData = WalletInfoUtils.getInstance().sXWalletData
        // The limits are in hundredths of the typed unit, because `afterTextChanged` multiplies
        // the input by 100 before comparing. When wallet data or a field is null, the defaults
        // stay, so typed amounts must lie between 10 and 500.
        mMinAmount = sxWalletData?.rechargeLow ?: mMinAmount
        mMaxAmount = sxWalletData?.rechargeHeight ?: mMaxAmount
        tv_amount.text = getString(R.string.red_recharge_now_amount_1, RedUtils.getRealAmountByTwo(sxWalletData?.balance))

        mData.add(Memony(10, false))
        mData.add(Memony(50, false))
        mData.add(Memony(100, false))
        mData.add(Memony(200, true))
        mData.add(Memony(300, false))
        mData.add(Memony(500, false))

        // This runs before the text listeners are added below, so this first value of 200 does not
        // pass through `afterTextChanged` validation.
        setSelectAmount(200)

        recyclerView.layoutManager = LinearLayoutManager(mActivity, RecyclerView.HORIZONTAL, false)
        val adapter = object : CommonAdapter<Memony>(mActivity, R.layout.item_recharge, mData) {
            override fun convert(holder: ViewHolder?, t: Memony?, position: Int) {
                val view = holder?.getView<TextView>(R.id.tv_type)
                view?.text = getString(R.string.red_rmb_unit_1, t?.amount.toString())

                // The item's selected state follows the model's `isCheck` flag, which
                // `setSelectNor` rewrites before each refresh.
                view?.isSelected = t?.isCheck ?: false
            }
        }
        adapter.setOnItemClickListener { view, holder, position -> setSelectNor(position) }
        recyclerView.adapter = adapter

        et_amount.addTextChangedListener(PriceInputTextWatcher(et_amount))
        et_amount.addTextChangedListener(this)

    }

    // Selecting a preset writes its amount into the field, which fires `afterTextChanged`, which
    // calls back here with the same position. The early return for an already checked item ends
    // that loop.
    fun setSelectNor(position: Int) {
        if (position == OTHER_MONEY) {//其他
            mData.forEach {
                it.isCheck = false
            }
        } else {
            if (mData[position].isCheck)
                return
            mData.forEach {
                it.isCheck = false
            }

            mData[position].isCheck = true
            if (mData[position].amount == OTHER_MONEY) {
                setOtherAmount()
            } else {
                setSelectAmount(mData[position].amount)
            }
        }
        // The whole list is redrawn because several items' check flags may have changed.
        recyclerView.adapter?.notifyDataSetChanged()
    }

    override fun getContentViewId() = R.layout.activity_recharge

    override fun initViewClick() {
        bt_pay.setOnClickListener(View.OnClickListener {
            val amount = et_amount.text.toString().toDoubleOrNull()
            // Clears the old error text and hides the keyboard before the order request starts.
            renderErrorTag("")
            KeyBoardUtils.hideSoftInput(mActivity)
            toPayCodeNew()

        })


    }

    override fun onResume() {
        super.onResume()
        ProgressDialog.getInstance().dismiss()
    }

    private fun toPayCodeNew() {
        ProgressDialog.getInstance().showPro(mActivity)
        val amount = et_amount.text.toString().toDoubleOrNull()
        amount?.let {
            // The entered value is turned into the server's unit by `RedUtils.toRealAmount`. On a
            // failure, the spinner is dismissed and the server message is shown under the field.
            RedSocketApi.sxCreateReChange(RedUtils.toRealAmount(amount))
                    .setOnFail { code, errM, element ->
                        ProgressDialog.getInstance().dismiss()
                        renderErrorTag(errM)
                    }
                    .setOnSuss { data, msg ->
                        data?.let {
                            // The order token is passed to the wallet client as a RECHARGE action,
                            // and its callback carries the `requestId` forward for the status
                            // query.
                            WalletClient.getInstance().sendEvoke(mActivity, AuthType.RECHARGE, data.token) { success, errMsg ->
                                getRechargeResult(success, data.requestId, errMsg)
                            }
                        }
                    }

        }

    }

    // When the wallet action fails, the failure dialog shows immediately. When it succeeds, the
    // order status decides the dialog. A status outside the four listed values only dismisses the
    // spinner.
    private fun getRechargeResult(success: Boolean, requestId: String, errMsg: String?) {
        if (!success) {
            ProgressDialog.getInstance().dismiss()
            showRechargeFailed(errMsg ?: getString(R.string.red_recharge_fail))
        } else {
            ProgressDialog.getInstance().showPro(mActivity)
            RedSocketApi.sxReChangeQuery(requestId)
                    .setOnFail { code, errM, element ->
                        ProgressDialog.getInstance().dismiss()
                        renderErrorTag(errM)
                    }
                    .setOnSuss { data, msg ->
                        ProgressDialog.getInstance().dismiss()
                        data?.let {
                            when (it.orderStatus) {
                                // SUCCESS（已完成） PROCESS（处理中） FAIL（失败） CANCEL（已取消）
                                "SUCCESS"
                                -> {
                                    showRechargeSuccessDialog()
                                }

                                "PROCESS"
                                -> {
                                    // The same arguments are passed on so the dialog's second
                                    // button can run this query again.
                                    showRechagingDialog(success, requestId, errMsg)
                                }

                                "FAIL", "CANCEL"
                                -> {
                                    showRechargeFailed(getString(R.string.red_recharge_fail))
                                }
                            }
                        }
                    }

        }
    }

    // Initialized at construction, so these defaults are in place before `initEventAndData` may
    // overwrite them.
    private var mMaxAmount = 50000L
    private var mMinAmount = 1000L

    @SuppressLint("SetTextI18n")
    private fun renderErrorTag(tag: String) {
        // The tag is made visible even for an empty string, so passing "" clears the text without
        // hiding the view.
        tv_tag.text = tag
        tv_tag.visible()
    }

    fun showRechargeSuccessDialog() {
        val title = getString(R.string.red_recharge_suss)
        val content = getString(R.string.red_recharge_suss_tag)
        showDialog(title, content)
    }

    fun showRechargeFailed(failMsg: String) {
        val title = getString(R.string.red_recharge_fail)
        showDialog(title, failMsg)
    }

    // The confirm button leaves the screen. The cancel button repeats the status query for the
    // same `requestId`.
    fun showRechagingDialog(success: Boolean, requestId: String, errMsg: String?) {

        val title = getString(R.string.red_recharge_processing)
        val content = getString(R.string.red_recharge_wait)
        val confirm = getString(R.string.txt_know)
        val cancel = getString(R.string.red_next_search)
        ConfirmCancelDialog()
                .setTitle(title)
                .setContent(content)
                .setConfirm(confirm)
                .setCancel(cancel)
                .setCancelListener { getRechargeResult(success, requestId, errMsg) }
                .setConfirmListener { finish() }
                .setOutCancel(false)
                .show(supportFragmentManager)

    }

    // Closing the shared result dialog always finishes the activity, and its close control is
    // hidden.
    fun showDialog(title: String, content: String) {
        val confirm = getString(R.string.txt_know)
        ConfirmDialog()
                .setTitle(title)
                .setContent(content)
                .setConfirm(confirm)
                .setCloseVisible(false)
                .setConfirmListener { finish() }
                .setOutCancel(false)
                .show(supportFragmentManager)
    }


    // A preset chip. `amount` is in whole typed units, such as 200, and `isCheck` marks the chip
    // that matches the field.
    class Memony(var amount: Int, var isCheck: Boolean)

    fun setSelectAmount(amount: Int) {
        et_amount.setText(amount.toString())
        /**
         * Puts the cursor after the last digit, for example at offset 3 for "200".
         */
        et_amount.setSelection(amount.toString().length)
        KeyBoardUtils.showSoftInput(et_amount)

    }

    fun setOtherAmount() {
        // Clearing the field sends `afterTextChanged` down its empty branch, which shows the
        // empty-amount message and unchecks every chip.
        et_amount.setText("")
        et_amount.setSelection(0)
        KeyBoardUtils.showSoftInput(et_amount)
    }

    override fun afterTextChanged(s: Editable?) {
        // The button is disabled first, so every early return below leaves it disabled. Only a
        // value that passes all checks turns it back on.
        bt_pay.isEnabled = false
        val text = s.toString()
        if (TextUtils.isEmpty(text)) {
            renderErrorTag(getString(R.string.red_recharge_amount_empty))
            setSelectNor(OTHER_MONEY)
            return
        }

        // A lone "." cannot be parsed as a number, so it is skipped and the button stays disabled.
        if (text == ".")
            return
        val amount = text.toDouble() * 100;
        var position = -1;
        for ((index, m) in mData.withIndex()) {
            // The comparison is numeric, so "50" and "50.0" both check the 50 chip, while "55"
            // matches nothing and leaves position at -1.
            if (m.amount.toDouble() == text.toDouble()) {
                position = index;
                break
            }
        }

        setSelectNor(position)

        if (amount == 0.0) {
            renderErrorTag(getString(R.string.red_recharge_amount_0))
            return
        }
        // Example with the default limits: "5" becomes 500, which is below 1000, so the minimum
        // message appears. "50" becomes 5000, which passes both checks.
        if (amount < mMinAmount) {
            renderErrorTag(getString(R.string.red_recharge_amount_less, RedUtils.getRealAmountByTwo(mMinAmount)))
            return
        }
        if (amount > mMaxAmount) {
            renderErrorTag(getString(R.string.red_recharge_amount_many, RedUtils.getRealAmountByTwo(mMaxAmount)))
            return
        }

        renderErrorTag("")
        bt_pay.isEnabled = true

    }


    override fun onStop() {
        super.onStop()
        // Keeps the keyboard from staying open while the screen is not shown.
        KeyBoardUtils.hideSoftInput(et_amount)
    }


    override fun onDestroy() {
        super.onDestroy()
    }

    // Required by `TextWatcher`. All checking happens in `afterTextChanged`.
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }

}
