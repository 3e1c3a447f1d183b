/*
 * Clips the image to a rectangle whose four corners can each have their own radius, then strokes a
 * thin gray border along the same outline. setRadius stores the radii and invalidates the view.
 * onDraw rebuilds the path from the canvas size on every draw, clips to it, lets the base class
 * draw the image, and finally strokes the path with the shared paint.
 */
package com.jallalia.module.im.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat

import com.jallalia.module.im.R
import com.jallalia.utlis.DensityUtil

class MsgImageView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defaultStyle: Int = 0
) : AppCompatImageView(context, attrs, defaultStyle) {

    /**
     * Corner radii in canvas units, in the order top-left, top-right, bottom-left, bottom-right;
     * all zero draws square corners.
     */
    private val radiusArray: FloatArray = floatArrayOf(0f, 0f, 0f, 0f)

    fun setRadius(lt: Float, rt: Float, lb: Float, rb: Float) {
        radiusArray[0] = lt
        radiusArray[1] = rt
        radiusArray[2] = lb
        radiusArray[3] = rb
        this.invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        // 构建圆角路径
        val path = Path()
        // Each corner is a quadratic curve with its control point on the canvas corner; for
        // example, a top-right radius of 10 runs the top edge to x = width-10 and bends down to
        // (width, 10).
        path.moveTo(radiusArray[0], 0f)
        path.lineTo(canvas.width - radiusArray[1], 0f)
        path.quadTo(canvas.width.toFloat(), 0f, width.toFloat(), radiusArray[1])
        path.lineTo(canvas.width.toFloat(), canvas.height - radiusArray[3])
        path.quadTo(
            canvas.width.toFloat(),
            canvas.height.toFloat(),
            canvas.width - radiusArray[3],
            canvas.height.toFloat()
        )
        path.lineTo(radiusArray[2], canvas.height.toFloat())
        path.quadTo(0f, canvas.height.toFloat(), 0f, canvas.height - radiusArray[2])
        path.lineTo(0f, radiusArray[0])
        path.quadTo(0f, 0f, radiusArray[0], 0f)
        path.close()

        // 绘制裁剪区域
        canvas.clipPath(path)
        // The clip has to come before super.onDraw so image pixels outside the rounded outline are
        // dropped.
        super.onDraw(canvas)

        // 绘制边框
        mPaint.reset()
        mPaint.isAntiAlias = true
        mPaint.color = ContextCompat.getColor(context, R.color.gray_dbdbdd)
        mPaint.style = Paint.Style.STROKE
        // Stroke width comes from DensityUtil.dp2px(context, 0.5f), so the border width follows
        // screen density rather than a fixed pixel count.
        mPaint.strokeWidth = DensityUtil.dp2px(context, 0.5f).toFloat()
        canvas.drawPath(path, mPaint)
    }

    private val mPaint = Paint(Paint.ANTI_ALIAS_FLAG)
}
