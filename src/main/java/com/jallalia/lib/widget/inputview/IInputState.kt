/*
 * Defines the hooks a keyboard-aware input view calls when a mode is installed and when the soft
 * keyboard appears or disappears. Both default keyboard hooks set the activity's first content
 * child to the height of the bottom of the visible window frame, so the layout follows the
 * keyboard.
 */
package com.jallalia.lib.widget.inputview

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import com.tencent.mars.xlog.Mloger

interface IInputState<T> {
    fun showState(chatInput: T) {}

    /**
     * 在键盘显示后工作,默认为键盘弹出跟随
     */
    fun afterKeyboardShow(context: Context, chatInput: T) {
        // The context must be an Activity, or this cast throws.
        val content = (context as Activity).findViewById<View>(
            android.R.id.content
        )
        (content as? ViewGroup)?.let {
            val rootView = it.getChildAt(0)
            rootView?.let { firstView ->
                val r = Rect()
                val params = firstView.layoutParams
                firstView.getWindowVisibleDisplayFrame(r)
                // For example, if the keyboard leaves the visible frame ending at 1200px, the root
                // view becomes 1200px tall. When the keyboard hides, the frame bottom grows back
                // and the view grows with it.
                params.height = r.bottom
                firstView.layoutParams = params
            }
        }
    }

    /**
     * 在键盘隐藏后工作,默认为键盘隐藏跟随
     */
    fun afterKeyboardHide(context: Context, chatInput: T) {
        val content = (context as Activity).findViewById<View>(
            android.R.id.content
        )
        (content as? ViewGroup)?.let {
            val rootView = it.getChildAt(0)
            rootView?.let { firstView ->
                val r = Rect()
                val params = firstView.layoutParams
                firstView.getWindowVisibleDisplayFrame(r)
                Mloger.d("${r.bottom}")
                params.height = r.bottom
                firstView.layoutParams = params
            }
        }

    }
}
