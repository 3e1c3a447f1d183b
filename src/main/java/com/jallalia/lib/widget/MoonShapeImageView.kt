/*
 * An image view that hides the part of its image lying inside a circle, leaving a crescent-like
 * outline. The circle's center and radius come from moon_shape attributes in pixels. onDraw clips
 * that circle out of the canvas before the image is drawn.
 */
package com.jallalia.lib.widget

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import com.jallalia.utlis.DensityUtil

class MoonShapeImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defaultStyle: Int = 0) :
    AppCompatImageView(context, attrs, defaultStyle) {
    var circleX: Float
    var circleY: Float
    var radius: Float
    private val mPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Declared before the init block, so it is already obtained when init reads it. init recycles
     * it, so nothing later may use it.
     */
    private var typedArray: TypedArray = context.obtainStyledAttributes(
        attrs,
        R.styleable.moon_shape
    )

    init {
        // The default center is 5dp left of the view's left edge and 17dp down, with a 17dp
        // radius, so by default the cut bites into the left side.
        circleX = typedArray.getDimensionPixelSize(
            R.styleable.moon_shape_circle_x,
            -DensityUtil.dp2px(context, 5)
        ).toFloat()
        circleY = typedArray.getDimensionPixelSize(
            R.styleable.moon_shape_circle_y,
            DensityUtil.dp2px(context, 17)
        ).toFloat()
        radius = typedArray.getDimensionPixelSize(
            R.styleable.moon_shape_circle_radius,
            DensityUtil.dp2px(context, 17)
        ).toFloat()
        typedArray.recycle()
    }

    override fun onDraw(canvas: Canvas) {
        mPaint.color = ContextCompat.getColor(context, R.color.transparent)
        mPaint.style = Paint.Style.FILL
        val circle = Path()
        circle.addCircle(circleX, circleY, radius, Path.Direction.CW)
        // The clip must come before super.onDraw so that none of the image is painted inside the
        // circle. circleX, circleY and radius are read again on every draw.
        canvas.clipOutPath(circle)
        super.onDraw(canvas)
    }

}
