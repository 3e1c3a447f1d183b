/*
 * Draws a speaker-style voice indicator: a round dot at a centre point plus concentric arcs spaced
 * outward from it, opening left or right depending on the orientation attribute. The constructor
 * reads attributes and sets up the paint. onMeasure sizes the view from the wave count, stroke and
 * spacing. onSizeChanged places the centre and start angle, and onDraw paints as many rings as
 * mCurrentWaveCount says. startPlay drives mCurrentWaveCount with a repeating ValueAnimator so the
 * rings appear one after another; stopPlay restores the full set.
 */
package com.jallalia.module.im.widget

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

import androidx.core.content.ContextCompat

import com.jallalia.lib.utlis.LogUtil
import com.jallalia.module.im.R

import org.jetbrains.anko.dip

import kotlin.math.sin

class VoiceView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {

    private val TAG = VoiceView::class.java.simpleName

    private val DEFAULT_ANGLE: Float = 90F
    private val DEFAULT_WAVE_COUNT: Int = 3

    private var mCenterX: Float = 0F
    private var mCenterY: Float = 0F

    private val ORIENTATION_RIGHT = 1
    private var ORIENTATION_LEFT = 0

    private var mAnimator: ValueAnimator? = null

    /**
     * 左右
     */
    private var mOrientation: Int = ORIENTATION_LEFT
    /**
     * 角度
     */
    private var mSweepAngle = DEFAULT_ANGLE

    private var mStartAngle: Float = 0F
    /**
     * 几个波纹
     */
    private var mSoundWaveCount = DEFAULT_WAVE_COUNT
    /**
     * 划线
     */
    private var mPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)

    /**
     * 波纹周期
     */
    private var mDuration: Int = 0
    /**
     * 波纹颜色
     */
    private var mColor: Int = 0
    /**
     * 画笔大小
     */
    private var mStrokeWidth: Float = 0F
    /**
     * 画笔间距
     */
    private var mSpacing: Float = 0F

    /**
     * Number of rings onDraw paints; the animator changes it, and at rest it equals
     * mSoundWaveCount.
     */
    private var mCurrentWaveCount: Int = mSoundWaveCount

    init {
        val array = context.obtainStyledAttributes(attrs, R.styleable.VoiceView)
        mSweepAngle = array.getFloat(R.styleable.VoiceView_angle, DEFAULT_ANGLE)
        mSoundWaveCount = array.getInteger(R.styleable.VoiceView_soundWaveCount, DEFAULT_WAVE_COUNT)
        mCurrentWaveCount = mSoundWaveCount
        // Falls back to ORIENTATION_RIGHT, not the field's initial ORIENTATION_LEFT.
        mOrientation = array.getInteger(R.styleable.VoiceView_orientation, ORIENTATION_RIGHT)
        mDuration = array.getInteger(R.styleable.VoiceView_duration, 1500)
        // Read as a colour resource id and resolved through ContextCompat below, so the attribute
        // must reference a colour resource.
        mColor = array.getResourceId(R.styleable.VoiceView_android_color, R.color.colorPrimary)
        mStrokeWidth = array.getFloat(R.styleable.VoiceView_paintStrokeWidth, context.dip(2).toFloat())
        mSpacing = array.getFloat(R.styleable.VoiceView_spacing, context.dip(2).toFloat())
        array.recycle()

        mPaint.strokeWidth = mStrokeWidth
        mPaint.style = Paint.Style.STROKE
        mPaint.color = ContextCompat.getColor(context, mColor)
    }

    /**
     * The centre sits one stroke width inside the padded edge so the dot is not clipped. The arc
     * is centred on the far side, e.g. sweep 90: left gives start 135 (spanning 135..225, facing
     * left), right gives start 315 (spanning 315..405, facing right).
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (mOrientation == ORIENTATION_LEFT) {
            mCenterX = w - paddingRight - mStrokeWidth
            mCenterY = h / 2F
            mStartAngle = 180 - mSweepAngle / 2
        } else {
            mCenterX = paddingLeft + mStrokeWidth
            mCenterY = h / 2F
            mStartAngle = 360 - mSweepAngle / 2
        }
    }

    /**
     * Width is padding plus two stroke widths for the dot, plus stroke+spacing per extra ring.
     * Height is twice sin(sweep/2) times the unpadded width. Example: no padding, stroke 4,
     * spacing 4, 3 rings: width 8+8+8=24; sin 45°·24 ≈ 16.97 → 16, doubled to 32. The measure
     * specs are ignored.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var finalWidth = (paddingLeft + paddingRight) * 1F///宽度
        finalWidth += mStrokeWidth * 2///起始点所占宽度

        if (mSoundWaveCount > 1) {///循环每个波纹包括间隔所占的宽度
            for (index in 2..mSoundWaveCount) {
                finalWidth += mStrokeWidth + mSpacing
            }
        }

        var finalHeight = (sin(Math.toRadians((mSweepAngle / 2).toDouble())) * (finalWidth - paddingRight - paddingLeft)).toInt()
        finalHeight += finalHeight

        setMeasuredDimension(finalWidth.toInt(), finalHeight);
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Running radius: after the dot it is one spacing, and each ring adds a stroke width
        // before drawing and a spacing after.
        var count = 0F
        for (index in 1..mCurrentWaveCount) {
            if (index == 1) {
                mPaint.strokeCap = Paint.Cap.ROUND
                canvas.drawPoint(mCenterX, mCenterY, mPaint)///起始点
                count += mSpacing
            } else {
                mPaint.strokeCap = Paint.Cap.SQUARE
                count += mStrokeWidth///所占画笔宽度
                canvas.drawArc(mCenterX - count, mCenterY - count, mCenterX + count, mCenterY + count, mStartAngle, mSweepAngle, false, mPaint)

                count += mSpacing///间隔
            }
        }
    }

    /**
     * 开始播放动画
     */
    fun startPlay() {
        LogUtil.e("------------------------------------")
        // The animator is created once and reused until detach clears it.
        if (mAnimator == null) {
            // Emits integers from 1 upward each cycle, so the ring count grows step by step, then
            // restarts.
            mAnimator = ValueAnimator.ofInt(1, mSoundWaveCount + 1)
        }
        mAnimator?.addUpdateListener { animation ->
            val animatedValue = animation.animatedValue as Int
            mCurrentWaveCount = animatedValue
            invalidate()///刷新
        }
        mAnimator?.repeatMode = ValueAnimator.RESTART
        mAnimator?.repeatCount = 536870911

        mAnimator?.duration = mDuration.toLong()
        mAnimator?.start()
    }

    /**
     * 停止动画
     */
    fun stopPlay() {
        mAnimator?.cancel()
        mAnimator?.removeAllUpdateListeners()
        // Resets to the full ring set so the stopped view shows every wave.
        mCurrentWaveCount = mSoundWaveCount
        invalidate()
    }

    override fun onDetachedFromWindow() {
        stopPlay()
        super.onDetachedFromWindow()
        // Cleared after stopping so a later startPlay builds a fresh animator.
        mAnimator = null
    }
}
