/*
 * Shows a dialog that counts down five seconds and then logs the user out. When the view is bound
 * it cancels the screen password, then a coroutine on the dialog's lifecycle scope rewrites the
 * prompt every second with the remaining seconds in red, and on the final step it dismisses the
 * dialog and logs out.
 */
package com.jallalia.module.setting.ui.safe.autologout

import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.ColorUtils
import com.jallalia.lib.arouter.AroProviderUtils
import com.jallalia.lib.arouter.AroUtils
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.lib.widget.dialog.BaseNiceDialog
import com.jallalia.lib.widget.dialog.ViewHolder
import com.jallalia.module.setting.R
import com.jallalia.module.setting.utils.screenpwd.ScreenPwdUtils
import com.jallalia.utlis.SpanUtils
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class AutoLogoutTipDialog : BaseNiceDialog() {

    override fun intLayoutId(): Int {
        return R.layout.fragment_auto_logout_tip
    }

    override fun convertView(holder: ViewHolder?, dialog: BaseNiceDialog) {
        val tvPrompt = holder?.getView<TextView>(R.id.tv_tip)

        ScreenPwdUtils.cancelScreenPwd()

        // Count down five seconds once per second, then log the user out
        lifecycleScope.launch {
            // Six steps: i = 0..4 shows 5s down to 1s, and i = 5 gives 0, which takes the logout
            // branch.
            for (i in 0 until 6) {
                // Skips the step once the scope is no longer active.
                if (!isActive) continue

                val seconds = (5 - i)
                if (seconds > 0) {
                    SpanUtils.with(tvPrompt)
                        .append("${getString(R.string.setting_password_consecutive_error)}\n")
                        .append("${seconds}s").setForegroundColor(ColorUtils.string2Int("#FF5454"))
                        .append(" ${getString(R.string.setting_will_auto_logout)}")
                        .create()
                } else {
                    dismissAllowingStateLoss()
                    UserInfoUtils.getInstance().outLogin()
                    AroUtils.goLoginActivity()
                    // Other activities are finished only when this provider is non-null.
                    AroProviderUtils.getInstance().iMOutLogin?.run {
                        finishOtherActivity()
                    }
                }
                delay(1000L)
            }

        }

    }


}
