/*
 * No-argument callback that makes the selection bar visible in the chat activity; calling it again
 * keeps it shown.
 */
package com.jallalia.module.im.ui.chat

import android.widget.LinearLayout

import com.jallalia.lib.extend.visible
import com.jallalia.module.im.R

/**
 * 显示选择框 lambda1
 *
 */
internal class ShowSelectLayoutAction(
        private val activity: ChatActivity
) : () -> Unit {

    override fun invoke() {
        activity.findViewById<LinearLayout>(R.id.clt_sel).visible()
    }
}
