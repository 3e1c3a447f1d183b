/*
 * A RelativeLayout that wraps each non-null background in a one-layer LayerDrawable, which tints
 * itself when pressed or disabled while the view is clickable. Construction reads attributes and
 * then calls two subclass hooks, initAttributer and then initUI. Three public flags choose the
 * tint, and they are read on every state change, so a change takes effect at the next press.
 */
package com.jallalia.lib.widget.bubble

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.util.AttributeSet
import android.widget.RelativeLayout

import com.jallalia.lib.widget.R

/**
 * 气泡背景 如可点击 透明 点击事件的状态处理
 */
open class CusRelativeLayout(context: Context, attrs: AttributeSet) : RelativeLayout(context, attrs) {

    var isUserOtherByColor: Boolean = false
    var isUseSelfByColor: Boolean = false
    var isUseTransparent: Boolean = false
    /**
     * JvmName is needed because the property's generated setter already has the JVM name
     * setUseTransparent; Java callers see this function as useTransparent.
     */
    @JvmName("useTransparent") fun setUseTransparent(use: Boolean) { isUseTransparent = use }
    @JvmName("userOtherByColor") fun setUserOtherByColor(use: Boolean) { isUserOtherByColor = use }


    init {
        // The array is recycled right after initAttributer returns, so subclasses must read every
        // attribute inside that hook.
        val ta = context.obtainStyledAttributes(attrs, R.styleable.CusRelativeLayout)
        isUseSelfByColor = ta.getBoolean(R.styleable.CusRelativeLayout_is_self, false)
        initAttributer(ta)
        ta.recycle()
        initUI()
    }

    /**
     * View.setBackground and setBackgroundResource both route through this method, so backgrounds
     * set either way get wrapped; null clears the background without wrapping.
     */
    override fun setBackgroundDrawable(d: Drawable?) {
        if (d != null)
            super.setBackgroundDrawable(SAutoBgButtonBackgroundDrawable(d))
        else
            super.setBackgroundDrawable(null)


    }

    open fun initAttributer(ta: TypedArray) {
    }

    open fun initUI() {

    }

    /// Our custom background drawable
    protected inner class SAutoBgButtonBackgroundDrawable(d: Drawable) :
            LayerDrawable(arrayOf(d)) {
        protected var _disabledAlpha = 100
        protected var _pressedFilter: ColorFilter =
                PorterDuffColorFilter(Color.parseColor("#1A000000"), PorterDuff.Mode.SRC_ATOP)
        /**
         * Built from the same color and mode as _pressedFilter, so choosing the self or the other
         * branch gives the same tint unless one of them is reassigned.
         */
        protected var _pressedFilterSelf: ColorFilter =
                PorterDuffColorFilter(Color.parseColor("#1A000000"), PorterDuff.Mode.SRC_ATOP)
        protected var _transparentFilter: ColorFilter =
                PorterDuffColorFilter(Color.TRANSPARENT, PorterDuff.Mode.SRC_ATOP)


        /**
         * Acts only for clickable views. The pressed-and-enabled state and the disabled state both
         * get a filter chosen in priority order: transparent, then other, then self, else the
         * default pressed filter. Plain enabled clears the filter. mutate keeps the filter from
         * reaching other drawables that share this one's constant state.
         */
        override fun onStateChange(states: IntArray): Boolean {
            if (isClickable) {
                var enabled = false
                var pressed = false

                for (state in states) {
                    if (state == android.R.attr.state_enabled)
                        enabled = true
                    else if (state == android.R.attr.state_pressed)
                        pressed = true
                }

                mutate()
                if (enabled && pressed) {
                    // handle transparent background buttons in pressed state
                    colorFilter = when {
                        isUseTransparent -> _transparentFilter
                        isUserOtherByColor -> _pressedFilter
                        isUseSelfByColor -> _pressedFilterSelf
                        else -> _pressedFilter
                    }
                } else if (!enabled) {
                    colorFilter = when {
                        isUseTransparent -> _transparentFilter
                        isUserOtherByColor -> _pressedFilter
                        isUseSelfByColor -> _pressedFilterSelf
                        else -> _pressedFilter
                    }
                } else
                    colorFilter = null

                invalidateSelf()
            }

            return super.onStateChange(states)
        }

        /**
         * Always stateful, so the framework forwards state changes even when the wrapped drawable
         * is not stateful.
         */
        override fun isStateful(): Boolean = true

    }
}
