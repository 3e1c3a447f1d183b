/*
 * Shows a message dialog whose confirm button unlocks only after a five-second countdown.
 * convertView fills in the text, runs the countdown in the fragment's lifecycleScope and sets the
 * click handler. A tap then closes the dialog and runs onNext.
 */
package com.jallalia.module.setting.ui.safe.autologout

import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.jallalia.lib.widget.dialog.BaseNiceDialog
import com.jallalia.lib.widget.dialog.ViewHolder
import com.jallalia.module.setting.R
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * The defaults give the no-argument constructor that the system uses to make the dialog anew (after a turn of the
 * phone or a restored process); made so, it has lost its next step and closes.
 */
class AutoLogoutFragment(
    val content: String = "",
    private val onNext: (() -> Unit)? = null
) : BaseNiceDialog() {
    override fun intLayoutId(): Int = R.layout.fragment_auto_logout

    override fun convertView(holder: ViewHolder?, dialog: BaseNiceDialog?) {
        // A copy made without onNext has no step to continue to, so it closes at once.
        if (onNext == null) {
            dismissAllowingStateLoss()
            return
        }
        val contentView = holder?.getView<TextView>(R.id.tv_content)
        val confirmView = holder?.getView<TextView>(R.id.tv_confirm)
        contentView?.text = content
        lifecycleScope.launch {
            // Six ticks, one second apart, with it running from 0 to 5, so time goes 5, 4, 3, 2,
            // 1. During those ticks the button is disabled and shows the seconds left. At 0 it is
            // enabled, with the plain label and the theme background.
            repeat(6) {
                // Stops the countdown once the scope has been cancelled along with the lifecycle.
                if (!isActive) return@launch
                val time = 5 - it  // 当前剩余秒数
                confirmView?.let {
                    if (time > 0) {
                        confirmView.isEnabled = false
                        confirmView.text =
                            getString(R.string.setting_i_know_enter_next_step_time, "${time}s")
                        confirmView.setBackgroundResource(R.drawable.rect_dbdbdd_25dp)
                    } else {
                        confirmView.isEnabled = true
                        confirmView.text =
                            getString(R.string.setting_i_know_enter_next_step)
                        confirmView.setBackgroundResource(R.drawable.rect_blue_theme_25dp)
                    }
                }
                delay(1000)
            }
        }
        // Taps do nothing while the countdown keeps the button disabled.
        confirmView?.setOnClickListener {
            dismissAllowingStateLoss()
            onNext?.invoke()
        }
    }
}
