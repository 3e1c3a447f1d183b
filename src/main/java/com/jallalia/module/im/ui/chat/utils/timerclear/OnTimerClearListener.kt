/*
 * Message-view callbacks; isStartTimerDown controls whether lookTime is stamped and the countdown
 * runs.
 */
package com.jallalia.module.im.ui.chat.utils.timerclear

interface OnTimerClearListener {
    fun isMsgViewDefaultBg(): Boolean
    fun isStartTimerDown(): Boolean
}
