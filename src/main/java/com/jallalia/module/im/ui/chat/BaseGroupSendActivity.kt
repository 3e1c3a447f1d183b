/*
 * Base chat activity that records whether the finger is lifted and passes every touch to
 * registered listeners before normal dispatch. Its ChatView callbacks, sendText and sendVoice are
 * empty bodies for subclasses to override, and the listener list is changed only through
 * addTouchListener and removeTouchListener.
 */
package com.jallalia.module.im.ui.chat

import android.view.MotionEvent
import android.view.View
import com.jallalia.lib.base.BaseActivity
import com.jallalia.module.im.widget.chat.ChatView

abstract class BaseGroupSendActivity : BaseActivity(), ChatView {

    /**
     * Set false on ACTION_DOWN and true on ACTION_UP or ACTION_CANCEL, before any listener runs.
     */
    var isFingerActionUp = false

    private var touchListeners = mutableListOf<View.OnTouchListener>()

    fun addTouchListener(t: View.OnTouchListener) {
        touchListeners.add(t)
    }

    fun removeTouchListener(t: View.OnTouchListener) {
        touchListeners.remove(t)
    }

    override fun startSelectAit(startWithAt: Boolean) {}

    override fun sendPhoto() {}

    override fun sendStamp() {}

    open fun sendText(str: String) {}

    override fun delOutGroup() {}

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                isFingerActionUp = false
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                isFingerActionUp = true
            }
        }
        // Only the last listener's result decides whether the event is consumed
        var result = false
        touchListeners.forEach {
            // Listeners get a null view, so they must read only the event.
            result = it.onTouch(null, ev)
        }
        return if (result) true else super.dispatchTouchEvent(ev)
    }

    open fun sendVoice(duration: Long, filePath: String, txt: String) {
    }

}
