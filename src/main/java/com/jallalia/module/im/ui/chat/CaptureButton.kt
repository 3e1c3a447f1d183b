/*
 * View holding a capture state that starts idle, with distinct constants for press, long-press and
 * recording.
 */
package com.jallalia.module.im.ui.chat

import android.content.Context
import android.view.View

class CaptureButton(context: Context) : View(context) {
    private val STATE_IDLE = 0x001//初始状态
    private val STATE_PRESS = 0x002//按下
    private val STATE_LONG_PRESS = 0x003//长按后
    private val STATE_RECORDERING = 0x004//录像
    private var state = STATE_IDLE
}
