/*
 * Hosts the withdraw-to-bank screen. It builds WithdrawToBankFragment from the Int passed in
 * extraValue and adds it to fl_container. The action bar's "more" button opens
 * WithdrawRuleActivity with whatever the fragment's rule() returns.
 */
package com.jallalia.module.wallet.pay.ui.withdraw

import com.blankj.utilcode.util.FragmentUtils
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.extend.extraValue
import com.jallalia.lib.extend.setOnDebouncedClickListener
import com.jallalia.lib.widget.CusActionBar
import com.jallalia.module.wallet.pay.R
import org.jetbrains.anko.startActivity

class WithdrawActivity : BaseActivity() {


    override fun getContentViewId(): Int = R.layout.activity_new_withdraw

    override fun initEventAndData() {
    }

    override fun initViewClick() {
        super.initViewClick()

        // The hard cast requires the launching intent's extra to be a non-null Int.
        val value = intent.extraValue as Int

        val fragment = WithdrawToBankFragment.newInstance(value)

        findViewById<CusActionBar>(R.id.cusActionBar).more.setOnDebouncedClickListener {
            // While rule() returns null the tap does nothing.
            val data = fragment.rule() ?: return@setOnDebouncedClickListener
            startActivity<WithdrawRuleActivity>("extraValue" to data)
        }


        FragmentUtils.add(supportFragmentManager, fragment!!, R.id.fl_container)
    }

}
