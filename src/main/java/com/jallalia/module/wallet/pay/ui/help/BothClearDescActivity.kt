/*
 * Shows a static description screen from activity_both_clear_desc, setting only the action bar
 * title from a string resource.
 */
package com.jallalia.module.wallet.pay.ui.help

import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.widget.CusAppActionLayout
import com.jallalia.module.wallet.pay.R

class BothClearDescActivity : BaseActivity() {
    override fun getContentViewId(): Int = R.layout.activity_both_clear_desc

    override fun initEventAndData() {
        findViewById<CusAppActionLayout>(R.id.aal_title)
            .setTitleText(getString(R.string.wp_double_recvoke_desc))
    }
}
