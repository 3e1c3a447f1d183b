/*
 * A two-state button that draws a track drawable and a thumb drawable, both read from
 * custom_switch attributes, on top of what CompoundButton itself draws. onMeasure derives the
 * switch size from the thumb's intrinsic size. draw then sets both drawables' bounds from that
 * size and the checked state before drawing starts. drawableStateChanged keeps the drawables'
 * states in step with the button's. Disabled state adds a translucent white overlay, and setAlpha
 * is turned into an enable switch.
 */
package com.jallalia.lib.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.CompoundButton
import com.tencent.mars.xlog.Mloger

class CustomSwitch @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
) : CompoundButton(context, attrs, defStyle) {

    // Switch 背景
    var track: Drawable? = null

    // 圆形按钮
    var thumb: Drawable? = null

    private var mSwitchWidth: Int = 0
    private var mSwitchHeight: Int = 0

    // 开关高度和开关背景比例对应
    private var totle_width = 0F
    private var totle_height = 0F

    init {
        val attributesArray =
            context.obtainStyledAttributes(attrs, R.styleable.custom_switch)
        thumb = attributesArray.getDrawable(R.styleable.custom_switch_thumb)
        track = attributesArray.getDrawable(R.styleable.custom_switch_track)
        totle_width =
            attributesArray.getDimension(R.styleable.custom_switch_totle_width, 0f)
        totle_height =
            attributesArray.getDimension(R.styleable.custom_switch_totle_height, 0f)
        attributesArray.recycle()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val thumbWidth = if (thumb != null) thumb!!.intrinsicWidth else 0
        val thumbHeight = if (thumb != null) thumb!!.intrinsicHeight else 0
        Mloger.e("-----------thumbWidth == $thumbWidth ---- thumbHeight==$thumbHeight")

        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        // E.g. a 60x60 thumb with totle_width 52 and totle_height 32 gives 60*52/32 = 97.5,
        // truncated to 97; without the ratio it gives 120. The height is always the thumb height.
        mSwitchWidth =
            if (totle_width != 0f && totle_height != 0f) {
                (thumbWidth * totle_width / totle_height).toInt()
            } else {
                thumbWidth * 2
            }

        mSwitchHeight = thumbHeight
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        // The computed size replaces super's when super measured shorter than the thumb; a width
        // narrower than the computed one grows to it as far as the width spec allows.
        if (measuredHeight < mSwitchHeight) setMeasuredDimension(mSwitchWidth, mSwitchHeight)
        if (measuredWidth < mSwitchWidth) setMeasuredDimension(resolveSize(mSwitchWidth, widthMeasureSpec), measuredHeight)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Track first, then thumb, so the thumb is painted over the track.
        track?.draw(canvas)
        val count: Int = canvas.save()
        thumb?.draw(canvas)
        canvas.restoreToCount(count)
        // The overlay covers the whole view, including anything super drew.
        if (!isEnabled) {
            val paint = Paint(Paint.ANTI_ALIAS_FLAG)
            paint.color = Color.parseColor("#80ffffff")
            canvas.drawRect(0F, 0F, width.toFloat(), height.toFloat(), paint)
        }
    }

    override fun draw(canvas: Canvas) {
        // Bounds are set here, just before super.draw calls onDraw, so they follow the latest
        // measured size and checked state.
        track?.setBounds(0, 0, mSwitchWidth, mSwitchHeight)
        thumb?.setBounds(getThumbOffset(),
            0,
            getThumbOffset() + mSwitchHeight,
            mSwitchHeight)
        super.draw(canvas)
    }

    private fun getThumbOffset(): Int {
        return if (this.isChecked) {

            // Checked moves the thumb right. With the ratio, mSwitchWidth - mSwitchHeight pins its
            // right edge to the track's end (97 - 60 = 37 in the onMeasure example). Without it,
            // the offset is one thumb height, which for a square thumb is the right half of a
            // width twice the thumb's.
            if (totle_width == 0f || totle_height == 0f) mSwitchHeight else mSwitchWidth - mSwitchHeight

        } else 0
    }

    override fun drawableStateChanged() {
        super.drawableStateChanged()
        val states = drawableState
        var changed = false

        val thumb: Drawable? = thumb
        // Only stateful drawables get the new state, and a redraw is requested only when one of
        // them reports a change.
        if (thumb != null && thumb.isStateful()) {
            val thumbChanged: Boolean = thumb.setState(states)
            if (thumbChanged) {
                changed = true
            }
        }
        val track: Drawable? = track
        if (track != null && track.isStateful()) {
            val trackChanged: Boolean = track.setState(states)
            if (trackChanged) {
                changed = true
            }
        }
        if (changed) {
            invalidate()
        }
    }

    override fun setAlpha(alpha: Float) {
        // Alpha itself is not applied. 1 enables the switch and any other value disables it, which
        // shows the onDraw overlay.
        isEnabled = alpha == 1F
    }

}
