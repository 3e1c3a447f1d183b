/*
 * Screen for viewing and editing the credit-card payout details: branch, bank and card number. On
 * start it binds the views and enables saving only while both the card number and the branch are
 * non-empty. It then blocks full-width input in all three fields and loads the saved config. The
 * saved set count, compared with maxResetTimes, decides whether editing stays open. Saving sends
 * the three texts and closes the screen whether the request succeeds or fails.
 */
package com.jallalia.lib.red.ui.wallet.setting.paypwd

import android.text.InputFilter
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.extend.setOnDebouncedClickListener
import com.jallalia.lib.extend.textChangeFlow
import com.jallalia.lib.red.R
import com.jallalia.lib.red.http.RedSocketApi
import com.jallalia.lib.red.utils.WalletInfoUtilsV2
import com.jallalia.utlis.ToastUtil
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach

class SetCreditCardDataActivity : BaseActivity() {


    var et_branch: EditText? = null
    var et_bank: EditText? = null
    var et_card_number: EditText? = null
    var btn_save: Button? = null
    var tv_editHint: TextView? = null
    /**
     * Read once, when the activity is constructed, from the live data's current value. It falls
     * back to 0 when no config is loaded, which sends every non-negative totalSetCount to the
     * locked branch.
     */
    val maxResetTimes: Int =
        WalletInfoUtilsV2.instance.walletConfigV2LiveData.value?.paymentConfig?.maxResetTimes?:0

    override fun getContentViewId(): Int {
       return R.layout.activity_set_credit_card_info
    }

    override fun initEventAndData() {

        et_branch = findViewById(R.id.et_branch)
        et_bank = findViewById(R.id.et_bank)
        et_card_number = findViewById(R.id.et_card_number)
        btn_save = findViewById(R.id.btn_save)
        tv_editHint = findViewById(R.id.tv_editHint)

        val cardNumberNotEmptyFlow = et_card_number?.textChangeFlow()?.map {
            it.isNotEmpty()
        }
        val branchNotEmptyFlow = et_branch?.textChangeFlow()?.map {
            it.isNotEmpty()
        }

        tv_editHint?.text = getString(R.string.pay_info_edit_limit,maxResetTimes.toString())

        if (cardNumberNotEmptyFlow != null && branchNotEmptyFlow != null) {
            // The combined value is the AND of the two non-empty checks; the bank field takes no
            // part in enabling the save button.
            cardNumberNotEmptyFlow.combine(branchNotEmptyFlow) { t1: Boolean, t2: Boolean ->
                t1 && t2
            }.onEach {
                btn_save?.isEnabled = it
            }.launchIn(lifecycleScope)
        }

        // 拒绝全角数字、全角字母和全角空格
        val filter:InputFilter = InputFilter { source, start, end, dest, dstart, dend ->
            (start until end).forEach {
                // Covers full-width digits, full-width upper and lower letters, and code 12288
                // (U+3000 ideographic space). Returning "" drops the whole insertion, so pasting
                // "12３" adds nothing; null keeps the source as typed.
                val c = source[it]
                if (c.code in '０'.code..'９'.code || c.code in 'Ａ'.code..'Ｚ'.code || c.code in 'ａ'.code..'ｚ'.code || c.code==12288){
                    return@InputFilter ""
                }
            }
            null
        }

        // Filters are appended rather than replaced, so any filters already set on the field still
        // apply.
        et_branch?.filters = (et_branch?.filters ?: arrayOf()).plus(filter)
        et_bank?.filters = (et_bank?.filters ?: arrayOf()).plus(filter)
        et_card_number?.filters = (et_card_number?.filters ?: arrayOf()).plus(filter)


        btn_save?.setOnDebouncedClickListener {

            // Disabled before the request to block repeat submits. It is not re-enabled because
            // both callbacks finish the activity.
            btn_save?.isEnabled = false

            RedSocketApi.setPayConfigCredit(et_branch?.text.toString(),et_bank?.text.toString(),
                et_card_number?.text.toString())
                .setOnSuss { data, msg ->

                    if (!isFinishing) {
                        ToastUtil.showShort(R.string.red_success)
                    }
                    finish()
                }.setOnFail { code, msg, data ->
                    if (!isFinishing) {
                        ToastUtil.showShort(getString(R.string.txt_net_error))
                    }
                    finish()
                }
        }

        getPayConfigData()
    }

    fun getPayConfigData() {
        RedSocketApi.getPayConfig("creditcard")
            .setOnSuss { data, msg ->
                et_branch?.setText(data?.config?.branch)
                et_bank?.setText(data?.config?.bank)
                et_card_number?.setText(data?.config?.cardNumber)

//                根据已修改次数禁用或启用编辑
                data?.run {
                    // Example: with maxResetTimes 3 and totalSetCount 1, saving is enabled and the
                    // hint shows 2. With totalSetCount 3, all fields and the button are locked.
                    if (data.totalSetCount < maxResetTimes) {
                        btn_save?.isEnabled = true
                        tv_editHint?.text = getString(R.string.pay_info_edit_limit,(maxResetTimes-data.totalSetCount).toString())
                    }else{
                        et_branch?.isEnabled = false
                        et_bank?.isEnabled = false
                        et_card_number?.isEnabled = false
                        btn_save?.isEnabled = false
                        tv_editHint?.text = getString(R.string.pay_info_edit_over_limit)
                    }
                }

            }.setOnFail { code, msg, data ->
                et_card_number?.setText("")
                et_branch?.setText("")
                ToastUtil.showShort(getString(R.string.txt_net_error))
                btn_save?.isEnabled = false

            }
    }

}
