/*
 * A screen where the user sets the account and name for one payment method, then saves them
 * through RedSocketApi. Setup wires text-change flows so the save button enables only while both
 * fields hold text, and adds a character filter to both fields. It then fetches the stored config,
 * fills the fields, and compares the server's totalSetCount with the configured maximum to show
 * the remaining edits or lock the form. A save closes the screen on success and on failure.
 */
package com.jallalia.lib.red.ui.wallet.setting.paypwd

import android.text.InputFilter
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.google.gson.JsonElement
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.extend.setOnDebouncedClickListener
import com.jallalia.lib.extend.textChangeFlow
import com.jallalia.lib.red.R
import com.jallalia.lib.red.bean.BeanUserPaymentMethodData
import com.jallalia.lib.red.bean.BeanWalletConfigV2
import com.jallalia.lib.red.http.RedSocketApi
import com.jallalia.lib.red.utils.WalletInfoUtilsV2
import com.jallalia.utlis.ToastUtil
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach

class SetPayDataActivity : BaseActivity() {

    var et_account: EditText? = null
    var et_name: EditText? = null
    var btn_save: Button? = null
    var tv_editHint: TextView? = null
    /**
     * The wallet config is re-read on every access, so a config that loads later is seen; it is 0
     * when the config, its payment part or the limit is missing.
     */
    val maxResetTimes: Int get() = WalletInfoUtilsV2.instance.walletConfigV2LiveData.value?.paymentConfig?.maxResetTimes?:0
    override fun getContentViewId(): Int = R.layout.activity_set_pay_info

    override fun initEventAndData() {
        et_account = findViewById(R.id.et_account)
        et_name = findViewById(R.id.et_name)
        btn_save = findViewById(R.id.btn_save)
        tv_editHint = findViewById(R.id.tv_editHint)
        val etAccountFlow = et_account?.textChangeFlow()?.map {
            it.isNotEmpty()
        }
        val etNameFlow = et_name?.textChangeFlow()?.map { it.isNotEmpty() }
        // This local shadows the property and is null until the config loads; when present, the
        // hint first shows the full maximum before any server count is known.
        val maxResetTimes = WalletInfoUtilsV2.instance.walletConfigV2LiveData.value?.paymentConfig?.maxResetTimes
        maxResetTimes?.let {
            tv_editHint?.text = getString(R.string.pay_info_edit_limit, it.toString())
        }
        if (etAccountFlow != null && etNameFlow != null) {
            // combine emits once each flow has emitted and again on every change; lifecycleScope
            // stops collection when the activity is destroyed.
            etAccountFlow.combine(etNameFlow) { a, s ->
                return@combine a && s
            }.onEach { btn_save?.isEnabled = it }.launchIn(lifecycleScope)
        }

        // Rejects full-width digits, full-width letters and the ideographic space
        val sbcFilter = InputFilter { source, start, end, dest, sStart, sEnd ->
            for (i in start until end) {
                var c = source[i]
                if ((c.code in 0XFF10..0xFF19) || (c.code in 0XFF21..0XFF3A) || (c.code in 0XFF41..0XFF5A) || c == '\u3000') {
                    // One matching character drops the whole inserted chunk, so pasting "ab１"
                    // inserts nothing.
                    return@InputFilter ""
                }
            }
            // Returning null keeps the input as typed.
            null
        }
        // The filter is appended, so filters already set on the view stay in effect.
        et_account?.filters = (et_account?.filters ?: arrayOf()).plus(sbcFilter)
        et_name?.filters = (et_name?.filters ?: arrayOf()).plus(sbcFilter)
        btn_save?.setOnDebouncedClickListener {
            // Disabled to block repeat submits, and never re-enabled because both outcomes finish
            // the activity.
            btn_save?.isEnabled = false
            val etName = et_name?.text.toString()
            val etAccount = et_account?.text.toString()
            RedSocketApi.setPayConfigAlipay(etName, etAccount)
                .setOnSuss { _: String?, _ ->
                    ToastUtil.showShort(R.string.red_success)
                    finish()
                }
                .setOnFail { code: Int, _: String, _: JsonElement? ->
                    ToastUtil.showShort(getString(R.string.txt_net_error))
                    finish()
                }
        }
        // The fetch runs after the filters and flows are set up, so the server text passes through
        // both.
        getPayConfigData()
    }

    fun getPayConfigData() {
        RedSocketApi.getPayConfig("alipay").setOnSuss { data: BeanUserPaymentMethodData?, msg ->
            et_account?.setText(data?.config?.account)
            et_name?.setText(data?.config?.name)
            data?.apply {
                // Compares against the class property, read from the config when the response arrives,
                // not the local read in initEventAndData. Without loaded config it is 0, so any count locks editing.
                // With a maximum of 3 and totalSetCount 1, the hint shows 2 remaining.
                if (totalSetCount < maxResetTimes!!) {
                    btn_save?.isEnabled = true
                    tv_editHint?.text = getString(R.string.pay_info_edit_limit, (maxResetTimes - totalSetCount).toString())
                } else {
                    // Disabling both fields stops further typing, so the flows cannot enable the
                    // button again.
                    et_name?.isEnabled = false
                    et_account?.isEnabled = false
                    btn_save?.isEnabled = false
                    tv_editHint?.text = getString(R.string.pay_info_edit_over_limit)
                }
            }
        }.setOnFail { code: Int, msg: String, data: JsonElement? ->
            et_account?.setText("")
            et_name?.setText("")
            ToastUtil.showShort(getString(R.string.txt_net_error))
            btn_save?.isEnabled = false
        }
    }
}
