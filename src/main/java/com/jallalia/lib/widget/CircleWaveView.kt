/*
 * Draws a green ring whose radius pulses around 18 dp, driven by an endlessly repeating animator
 * that updates mCurRadius and invalidates the view. The animation starts after XML inflation and
 * is cancelled on detach.
 */
package com.jallalia.lib.widget

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.view.animation.CycleInterpolator
import androidx.core.content.ContextCompat
import com.jallalia.lib.R
import com.jallalia.utlis.DensityUtil

class CircleWaveView : View {

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defaultStyle: Int) : super(context, attrs, defaultStyle)


    private val mPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    lateinit var valueAnim: ValueAnimator
    val radius = DensityUtil.dp2px(context, 18)
    val mWaveWidth = DensityUtil.dp2px(context, 1)
    var mCurRadius = radius.toFloat()

    override fun onDraw(canvas: Canvas) {
        mPaint.color = ContextCompat.getColor(context,R.color.green_00d394)
        mPaint.style = Paint.Style.STROKE
        // The stroke is twice the wave width and is centred on a circle one wave width inside
        // mCurRadius, so its outer edge sits at mCurRadius.
        mPaint.strokeWidth = mWaveWidth.toFloat() * 2f
        canvas.drawCircle(
            canvas.width / 2f,
            canvas.height / 2f,
            mCurRadius - mWaveWidth.toFloat(),
            mPaint
        )
        super.onDraw(canvas)
    }


    override fun onFinishInflate() {
        super.onFinishInflate()
        start()
    }

    fun start() {

        //水波纹的动画  使用属性动画
        if (::valueAnim.isInitialized) valueAnim.cancel()
        // CycleInterpolator(-1f) maps each 1.5 s run to -sin(2πt), so the value swings from 0 down
        // to -1 dp, up to +1 dp and back; mCurRadius thus moves between 17 and 19 dp.
        valueAnim = ValueAnimator.ofFloat(0f, mWaveWidth.toFloat())
        valueAnim.duration = 1500
        valueAnim.addUpdateListener {
            val currentValue = it.animatedValue as Float
            mCurRadius = radius + currentValue
            postInvalidate()
        }
        valueAnim.repeatCount = ValueAnimator.INFINITE
        valueAnim.interpolator = CycleInterpolator(-1f)
        valueAnim.start()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (::valueAnim.isInitialized) valueAnim.cancel()
    }


}
