package com.jallalia.module.login.ui.login

import com.alibaba.android.arouter.facade.annotation.Route
import com.jallalia.lib.arouter.AroConstants
import com.jallalia.lib.base.BaseActivity
import com.jallalia.module.login.R
import kotlinx.android.synthetic.main.activity_erro_reason.*

/**
 * 收不到验证码的原因: the reasons a code may not arrive, opened from the "check the reason" dialogs.
 */
@Route(path = AroConstants.ARO_LOGIN_CODE_ERRO)
class ErroReasonActivity : BaseActivity() {

    override fun getContentViewId(): Int = R.layout.activity_erro_reason

    override fun initEventAndData() {
        cusActionBar.setTitleText(getString(R.string.login_no_received_code_reason_title))
        tv_reason.text = getString(R.string.login_no_received_code_reason)
    }
}
