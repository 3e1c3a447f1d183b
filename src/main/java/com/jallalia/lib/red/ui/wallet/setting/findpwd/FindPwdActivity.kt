/*
 * Shows the retrieve-password layout and sets up no events or data of its own.
 */
package com.jallalia.lib.red.ui.wallet.setting.findpwd

import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.red.R

class FindPwdActivity : BaseActivity() {
    override fun getContentViewId(): Int = R.layout.activity_find_password

    override fun initEventAndData() {

    }
}
