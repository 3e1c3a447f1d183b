package com.jallalia.lib.widget

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.ViewTreeObserver
import android.widget.FrameLayout

/**
 * A FrameLayout that tells when the soft keyboard opens or closes over its window, and how tall
 * it is.
 */
class KeyboardLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    interface KeyboardLayoutListener {
        fun onKeyboardStateChanged(isActive: Boolean, keyboardHeight: Int)
    }

    private var listener: KeyboardLayoutListener? = null
    private var isKeyboardActive = false
    private var keyboardHeight = 0

    private val layoutListener = ViewTreeObserver.OnGlobalLayoutListener {
        val r = Rect()
        rootView.getWindowVisibleDisplayFrame(r)
        val screenHeight = rootView.height
        val height = screenHeight - r.bottom
        // Less than a sixth of the screen is taken as system bars, not a keyboard.
        val active = height > screenHeight / 6
        if (active != isKeyboardActive || (active && height != keyboardHeight)) {
            isKeyboardActive = active
            keyboardHeight = if (active) height else 0
            listener?.onKeyboardStateChanged(active, keyboardHeight)
        }
    }

    fun setKeyboardListener(listener: KeyboardLayoutListener?) {
        this.listener = listener
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
    }

    override fun onDetachedFromWindow() {
        viewTreeObserver.removeOnGlobalLayoutListener(layoutListener)
        super.onDetachedFromWindow()
    }
}
