/*
 * Shows withdrawal rule text by putting the String extra from the launching intent into
 * tv_content. The `as String` cast throws if that extra is not a String.
 */
package com.jallalia.module.wallet.pay.ui.withdraw

import androidx.appcompat.widget.AppCompatTextView
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.extend.getExtraValue
import com.jallalia.module.wallet.pay.R

class WithdrawRuleActivity : BaseActivity() {

    override fun getContentViewId() = R.layout.activity_withdraw_rule

    override fun initUI() {
        super.initUI()
        val content = intent.getExtraValue() as String
        findViewById<AppCompatTextView>(R.id.tv_content).text = content
    }

    override fun initEventAndData() {
    }
}
