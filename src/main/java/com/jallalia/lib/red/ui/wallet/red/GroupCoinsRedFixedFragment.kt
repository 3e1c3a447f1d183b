/*
 * Sets up the fixed-amount group packet form, where each packet holds the entered amount. Typing
 * in either the amount or the count field resizes that field's text at once. After 200 ms without
 * further typing, it recomputes the total as amount times count and passes it to setTotal.
 * Validation checks the amount before the count and stops at the first error it shows.
 */
package com.jallalia.lib.red.ui.wallet.red

import androidx.lifecycle.lifecycleScope

import com.jallalia.lib.extend.gone
import com.jallalia.lib.framework.presenter.factory.RequiresPresenter
import com.jallalia.lib.red.R
import com.jallalia.lib.red.presenter.CoinsPresenter
import com.jallalia.lib.extend.textChangeFlow
import com.jallalia.utlis.BigDecimalUtils

import kotlinx.android.synthetic.main.fragment_create_coins_red_random.*
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

@RequiresPresenter(CoinsPresenter::class)
class GroupCoinsRedFixedFragment : BaseGroupRedFragment() {
    /**
     * Returns 1, while the sibling random-amount form returns 2.
     */
    override fun getRedPacketType(): Int = 1
    
    override fun setupCustomUI() {
        tv_type.text = getString(R.string.red_single_amount)
        line2.gone()
        ll_user.gone()
        // Resizing sits before debounce so it follows every keystroke, while the total is
        // recomputed only once typing pauses; collection ends with the view lifecycle scope.
        et_amount.textChangeFlow().onEach {
            if (it.isEmpty()) {
                et_amount.setTextSize(16f)
            } else {
                et_amount.setTextSize(24f)
            }
        }.debounce(200L)
            .onEach {
                // Reads the other field's current text so the total always reflects both inputs,
                // whichever field changed.
                handleAmountChange(it.toString(), et_number.text.toString())
            }.launchIn(viewLifecycleOwner.lifecycleScope)
        et_number.textChangeFlow().onEach {
            if (it.isEmpty()) {
                et_number.setTextSize(16f)
            } else {
                et_number.setTextSize(24f)
            }
        }.debounce(200L)
            .onEach {
                handleAmountChange(et_amount.text.toString(), it.toString())

            }.launchIn(viewLifecycleOwner.lifecycleScope)
    }
    
    override fun performCustomValidation(): Boolean {
        val amount = et_amount.text.toString()
        val packetCountText = et_number.text.toString()


        val amountError = validateAmount(amount)
        if (amountError.isNotEmpty()) {
            showErrorTip(amountError)
            return false
        }
        val countError = validateRedPacketCount(packetCountText)
        if (countError.isNotEmpty()) {
            showErrorTip(countError)
            return false
        }

        return true
    }
    

    
    private fun handleAmountChange(amountText: String, numberText: String) {
        // Clears any earlier error tip because the input has changed since it was shown.
        showErrorTip("")
        val totalAmount = calculateTotalAmount(amountText, numberText)
        setTotal(totalAmount)
    }
    
    /**
     * Returns 0.0 unless both parsed values are positive; e.g. amount "5" with count "3" gives
     * 15.0, while count "0" gives 0.0.
     */
    private fun calculateTotalAmount(amountText: String, numberText: String): Double {
        val amount = parseSafeAmount(amountText)
        if (amount <= 0) return 0.0
        
        val packetCount = parseSafeCount(numberText)
        if (packetCount <= 0) return 0.0
        
        return BigDecimalUtils.multiply(amount, packetCount.toDouble())
    }
    
    override fun createRedPacket() {
    }
}
