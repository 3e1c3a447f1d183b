/*
 * Sets up the random-amount group packet form, where the entered figure is a total shared across
 * the packets. Amount changes are debounced by 200 ms and passed to handleAmountChange, while
 * count changes only clear the error tip. Both fields enlarge their text once they are non-empty.
 * Validation first rejects a blank or zero amount and then checks the count. Finally, the
 * per-packet average must pass the same amount validation that the fixed form applies.
 */
package com.jallalia.lib.red.ui.wallet.red

import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope

import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.showSoftInput
import com.jallalia.lib.extend.textChangeFlow
import com.jallalia.lib.framework.presenter.factory.RequiresPresenter
import com.jallalia.lib.red.R
import com.jallalia.lib.red.presenter.CoinsPresenter
import com.jallalia.utlis.BigDecimalUtils
import com.jallalia.utlis.extend.setDrawableStart
import com.tencent.mars.xlog.Mloger

import kotlinx.android.synthetic.main.fragment_create_coins_red_random.*
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

@RequiresPresenter(CoinsPresenter::class)
class GroupCoinsRedFragment : BaseGroupRedFragment() {
    
    override fun getRedPacketType(): Int = 2
    
    override fun setupCustomUI() {
        // The drawable is set only while the fragment has a context, which is null when it is
        // detached.
        context?.let {
            tv_type.setDrawableStart(ContextCompat.getDrawable(it, R.drawable.red_fight_luck))
        }
        tv_type.text = getString(R.string.red_red_amount)
        et_amount.hint = "请填写总金额"
        line2.gone()
        ll_user.gone()
        et_amount.textChangeFlow().onEach {
            if (it.isEmpty()) {
                et_amount.setTextSize(16f)
            } else {
                et_amount.setTextSize(24f)
            }
        }.debounce(200L)
            .onEach {
                handleAmountChange(it.toString())
            }.launchIn(viewLifecycleOwner.lifecycleScope)
        et_number.textChangeFlow().onEach {
            if (it.isEmpty()) {
                et_number.setTextSize(16f)
            } else {
                et_number.setTextSize(24f)
            }
        }.debounce(200L)
            .onEach {
                // Count changes recompute no total here, because the count matters only during
                // validation.
                showErrorTip("")
            }.launchIn(viewLifecycleOwner.lifecycleScope)
        // Posting delays the focus request and the soft keyboard until the queued message runs on
        // the UI thread after setup returns.
        et_amount.post {
            et_amount.requestFocus()
            et_amount.showSoftInput()
        }

    }
    
    override fun performCustomValidation(): Boolean {
        val amount = et_amount.text.toString()
        val packetCountText = et_number.text.toString()

        // This catches only these exact spellings of zero; any other text goes on to the parsed
        // checks below.
        if (amount.isEmpty() || amount == "0" || amount == "0.0" || amount == "0.00") {
            showErrorTip("未填写金额")
            return false
        }
        val countError = validateRedPacketCount(packetCountText)
        if (countError.isNotEmpty()) {
            showErrorTip(countError)
            return false
        }

        val totalAmount = parseSafeAmount(amount)
        if (totalAmount <= 0) {
            showErrorTip("金额格式错误")
            return false
        }

        val packetCount = parseSafeCount(packetCountText)
        if (packetCount <= 0) {
            showErrorTip("红包个数格式错误")
            return false
        }
        // The per-packet average must pass the same limits as a fixed amount
        val singleAmount = BigDecimalUtils.divide(totalAmount, packetCount.toDouble(), 4)
        Mloger.d("拼手气红包验证 totalAmount:$totalAmount, packetCount:$packetCount, singleAmount:$singleAmount")

        // The average comes from divide with 4 decimal places requested, e.g. a total of 10 over 3
        // packets gives about 3.3333, and that string is what validateAmount judges.
        val amountError = validateAmount(singleAmount.toString())
        if (amountError.isNotEmpty()) {
            showErrorTip(amountError)
            return false
        }
        
        return true
    }
    

    
    override fun createRedPacket() {
    }
}
