/*
 * Shows the authentication result layout and sets up no data or event handling of its own.
 */
package com.jallalia.module.user.ui.auth

import com.jallalia.lib.base.BaseActivity
import com.jallalia.module.user.R

class AuthResultActivity : BaseActivity() {
    override fun getContentViewId(): Int {
        return R.layout.activity_auth_result
    }

    override fun initEventAndData() {

    }
}
