/*
 * Draws eight rounded vertical bars whose heights drift between random targets while recording.
 * start posts a runnable that copies the current targets into rect_old and picks new ones into
 * rect_new. It then sends message 4659 so the handler restarts a 300 ms animator, and reschedules
 * itself. The animator's listener interpolates rect_t from old to new in tenths and invalidates,
 * and onDraw paints rect_t mirrored about the vertical center. stop clears recording so the loop
 * stops rescheduling, then cancels the animator.
 */
package com.jallalia.module.im.widget.chat

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Handler
import android.os.Message
import android.util.AttributeSet
import android.view.View

import java.util.Random

class PlayWaveView(context: Context, attrs: AttributeSet) : View(context, attrs) {
    private var rect_w = 0f
    private var rect_h = 0f
    private var rect_t = intArrayOf(0, 0, 0, 0, 0, 0, 0, 0)
    private var volume = 1
    private var recording = false
    private val intervalDuration: Long = 300

    private fun getRect_w(): Float {
        // Width is split into 16 units; each bar is one unit wide with one unit of gap. With width
        // 160 this gives 10.
        rect_w = (width.toFloat()) / 16
        return rect_w
    }

    private fun getRect_h(): Float {
        // Maximum half-height: one bar width is subtracted so the round caps, half a width at each
        // end, stay inside the view. Height 110 and width unit 10 give 50.
        rect_h = (height - getRect_w()) / 2
        return rect_h
    }

    private var rect_old = intArrayOf(0, 0, 0, 0, 0, 0, 0, 0)

    private var rect_new = intArrayOf(0, 0, 0, 0, 0, 0, 0, 0)

    private var anim: ValueAnimator? = null

    private val random: Random by lazy {
        Random()
    }
    private val handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                4659 -> {
                    animation()
                }
            }
        }
    }

    private val paint: Paint by lazy {
        Paint()
    }


    fun animation() {
        // Cancelling first makes each message restart the interpolation from its first step.
        anim?.cancel()
        anim?.start()
    }

    fun start() {
        recording = true

        anim = ValueAnimator.ofInt(1, 10)
        anim?.duration = intervalDuration
        anim?.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            private var value = 0

            override fun onAnimationUpdate(valueAnimator: ValueAnimator) {
                val entry = valueAnimator.animatedValue as Int
                // Skips repeated animated values so each of the ten steps invalidates only once.
                if (entry != value) {
                    value = entry
                    for ((i, r) in rect_new.withIndex()) {
                        // Example: old 10, new 30, step 5 gives 10 + 20*5/10 = 20.
                        rect_t[i] = (rect_old[i] + (rect_new[i] - rect_old[i]).toFloat() * value / 10).toInt()
                    }
                    postInvalidate()
                }
            }
        })

        post(object : Runnable {
            override fun run() {
                for ((counter, r) in rect_new.withIndex()) {
                    var h = getRect_h().toInt()
                    // Random.nextInt needs a positive bound, so a zero or negative height from an
                    // unmeasured view becomes 1.
                    if (h <= 0) h = 1
                    rect_old[counter] = rect_new[counter]
                    rect_new[counter] = random.nextInt(h)
                }
                // After stop, a run that was already queued still updates the targets once, but it
                // neither restarts the animator nor reschedules.
                if (recording) {
                    handler.sendEmptyMessage(4659)
                    postDelayed(this, intervalDuration)
                }
            }
        })
    }

    fun stop() {
        recording = false
        anim?.cancel()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        paint.color = Color.parseColor("#FF589EFF")
        paint.strokeCap = Paint.Cap.ROUND
        paint.style = Paint.Style.FILL
        paint.isAntiAlias = true
        paint.strokeWidth = getRect_w()

        for ((counter, r) in rect_t.withIndex()) {
            // Bar centers sit at width unit * (4i+1)/2. With unit 10 that gives x = 5, 25, … 145.
            val ftemp_y = getRect_w() * ((counter * 4 + 1).toFloat() / 2)
            canvas.drawLine(ftemp_y, (height / 2 - r).toFloat(), ftemp_y, (height / 2 + r).toFloat(), paint)
        }

    }

    fun setVolume(volume: Int) {
        // Zero is stored as 1; any other value, including negatives, is kept as given.
        if (volume == 0) this.volume = 1 else this.volume = volume
    }
}
