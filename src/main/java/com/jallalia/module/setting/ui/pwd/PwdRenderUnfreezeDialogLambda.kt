package com.jallalia.module.setting.ui.pwd

import com.jallalia.lib.arouter.AroUtils

/**
 * Opens login with status 6666, passing phone as the login name.
 */
class PwdRenderUnfreezeDialogLambda(private val phone: String) : Function0<Unit> {
    override fun invoke() {
        AroUtils.goLoginActivity(status = PwdActivity.UNFREEZE_SUCCESS, phone = phone)
    }
}
