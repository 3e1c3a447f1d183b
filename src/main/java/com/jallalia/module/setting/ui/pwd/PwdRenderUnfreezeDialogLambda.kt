package com.jallalia.module.setting.ui.pwd

import com.jallalia.lib.arouter.AroUtils

/**
 * Opens login with openType 6666, passing phone as the login name.
 */
class PwdRenderUnfreezeDialogLambda(private val phone: String) : Function0<Unit> {
    override fun invoke() {
        AroUtils.goLoginActivity(openType = 6666, lgName = phone)
    }
}
