/*
 * ConstraintLayout that wraps every background it is given in a stateful layer drawable, which
 * tints itself when pressed or disabled. Two public flags pick which of two lighting filters the
 * wrapper applies. isUseSelfByColor starts from the is_self attribute of the CusRelativeLayout
 * styleable. The wrapper is an inner class and reads the flags on each state change, so a change
 * takes effect at the next state change.
 */
package com.jallalia.module.im.widget

import android.content.Context
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.LightingColorFilter
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import com.jallalia.module.im.R

class CusConstraintLayout(context: Context, attrs: AttributeSet) :
    ConstraintLayout(context, attrs) {
    /**
     * The self filter is used only when isUseSelfByColor is true and isUserOtherByColor is false;
     * every other combination uses the plain pressed filter.
     */
    var isUserOtherByColor: Boolean = false //是否取消使用纯色高亮背景
    var isUseSelfByColor: Boolean = false //是否使用自带高亮效果背景

    override fun setBackgroundDrawable(drawable: Drawable?) {
        // A null background passes through unwrapped.
        super.setBackgroundDrawable(drawable?.let { SAutoBgButtonBackgroundDrawable(it) })
    }

    protected inner class SAutoBgButtonBackgroundDrawable(d: Drawable?) :
        LayerDrawable(arrayOf(d)) {
        // 高亮color
        protected var _pressedFilter: ColorFilter =
            LightingColorFilter(Color.parseColor("#E7E7E7"), 1)

        //默认返回的im背景
        protected var _pressedFilterSelf: ColorFilter =
            LightingColorFilter(Color.parseColor("#CEE6FC"), 1)

        protected var _disabledAlpha: Int = 100

        override fun onStateChange(states: IntArray): Boolean {
            var enabled = false
            var pressed = false
            // Only the enabled and pressed flags matter; any other states in the array are
            // ignored.
            for (state in states) {
                if (state == android.R.attr.state_enabled) enabled = true
                else if (state == android.R.attr.state_pressed) pressed = true
            }
            // mutate keeps the filter from reaching other drawables that share this background's
            // constant state.
            mutate()
            // For example, [state_enabled, state_pressed] gets a filter, [state_enabled] alone
            // clears it, and an array without state_enabled also gets a filter.
            if (enabled && pressed) {
                setColorFilter(
                    if (isUserOtherByColor || !isUseSelfByColor) {
                        _pressedFilter
                    } else {
                        _pressedFilterSelf
                    }
                )
            } else if (!enabled) {
                setColorFilter(
                    if (isUserOtherByColor || !isUseSelfByColor) {
                        _pressedFilter
                    } else {
                        _pressedFilterSelf
                    }
                )
            } else {
                setColorFilter(null)
            }
            invalidateSelf()
            // super passes the new state on to the wrapped layer.
            return super.onStateChange(states)
        }

        override fun isStateful(): Boolean {
            // Returning true makes the view send state changes here at all.
            return true
        }

    }

    init {
        val ta = context.obtainStyledAttributes(attrs, R.styleable.CusRelativeLayout)
        this.isUseSelfByColor = ta.getBoolean(R.styleable.CusRelativeLayout_is_self, false)
        ta.recycle()
    }
}
