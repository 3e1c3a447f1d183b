/*
 * Starts SetPayPwdActivity from the activity given at construction, using Anko's startActivity
 * without extras.
 */
package com.jallalia.lib.red

import androidx.fragment.app.FragmentActivity
import com.jallalia.lib.red.ui.wallet.setting.paypwd.SetPayPwdActivity
import org.jetbrains.anko.startActivity

class OpenSetPayPwdActivity(
    private val activity: FragmentActivity
) : () -> Unit {
    override fun invoke() {
        activity.startActivity<SetPayPwdActivity>()
    }
}
