/*
 * Switches between two children, a more view at index 0 and a send view at index 1. A 150ms linear
 * cross-fade also widens the send view from 25dp to 50dp, or narrows it back. isShowMore records
 * the target state and is set before any animation starts, so the start, update and end callbacks
 * all read the new target. The first call to showMore or showSend jumps straight to the end state
 * without animating. Later calls that ask for the state already targeted return at once. With
 * fewer than two children, every step does nothing.
 */
package com.jallalia.im.widgets

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout

import com.blankj.utilcode.util.SizeUtils
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.visible

import java.util.concurrent.atomic.AtomicBoolean

class InputFrameLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : FrameLayout(context, attrs, defStyle), Animator.AnimatorListener {

    /**
     * True when the more view is the target. Decides how endView and onAnimationStart arrange the
     * two children.
     */
    var isShowMore = AtomicBoolean(true)
    var mAnimatorSet: ValueAnimator? = ValueAnimator.ofFloat()
    /**
     * True until the first showMore or showSend, which applies the state without animating.
     */
    var isFirst = AtomicBoolean(true)

    init {
        mAnimatorSet?.addListener(this)
        mAnimatorSet?.addUpdateListener {
            if (childCount < 2) return@addUpdateListener
            val moreView = getChildAt(0)
            val sendView = getChildAt(1)
            // The value runs from 0, where more is fully shown, to 1, where send is fully shown.
            // At 0.5 both are half transparent and send is 25dp * 1.5 = 37.5dp wide, truncated to
            // whole pixels.
            val fraction = it.animatedValue as Float
            moreView.alpha = 1 - fraction
            sendView.alpha = fraction
            val params = sendView.layoutParams
            params.width = (SizeUtils.dp2px(25f)*(1+fraction)).toInt()
            sendView.layoutParams = params
        }
    }

    fun showMore() {
        // Once past the first call, asking for the current target does nothing, so repeated calls
        // do not restart the animation.
        if(!isFirst.get() && isShowMore.get()) return
        isShowMore.set(true)
        if (isFirst.get()) {
            isFirst.set(false)
            endView()
        } else {
            showMoreAnim()
        }
    }

    fun showSend() {
        if(!isFirst.get() && !isShowMore.get()) return
        isShowMore.set(false)
        if (isFirst.get()) {
            isFirst.set(false)
            endView()
        } else {
            showSendAnim()
        }
    }

    private fun showMoreAnim() {
        if (childCount < 2) return
        // Running from 1 to 0 makes send fade out and shrink while more fades in.
        animation(1f, 0f)
    }

    private fun showSendAnim() {
        if (childCount < 2) return
        animation(0f, 1f)
    }

    fun animation(vararg items: Float) {
        if (null != mAnimatorSet && mAnimatorSet!!.isRunning) {
            // Cancelling fires onAnimationCancel, which snaps the views to the already updated
            // target before the new run starts.
            mAnimatorSet!!.cancel()
        }
        if (mAnimatorSet != null) {
            mAnimatorSet!!.setFloatValues(*items)
            mAnimatorSet!!.interpolator = LinearInterpolator()
            mAnimatorSet!!.duration = 150
            mAnimatorSet!!.start()
        } else {
            // Without an animator, the views jump straight to the target state.
            endView()
        }
    }

    override fun onAnimationStart(animation: Animator) {
        if (childCount < 2) return
        val moreView = getChildAt(0)
        val sendView = getChildAt(1)
        moreView.visible()
        sendView.visible()
        // Both views are disabled here and re-enabled in endView, so neither takes clicks
        // mid-transition.
        moreView.isEnabled = false
        sendView.isEnabled = false
        // Sets up the frame matching the animation's first value. Heading to more, the run starts
        // at 1, so send is opaque at 50dp. Heading to send, it starts at 0 with send transparent
        // at 25dp.
        if(isShowMore.get()){
            moreView.alpha = 0f
            sendView.alpha = 1f
            val params = sendView.layoutParams
            params.width = SizeUtils.dp2px(50f)
            sendView.layoutParams = params
        }else{
            moreView.alpha = 1f
            sendView.alpha = 0f
            val params = sendView.layoutParams
            params.width = SizeUtils.dp2px(25f)
            sendView.layoutParams = params
        }
    }

    override fun onAnimationEnd(animation: Animator) {
        endView()
    }

    override fun onAnimationCancel(animation: Animator) {
        endView()
    }

    /**
     * In the final layout only the target child is visible, and the send view is 25dp wide when
     * hidden and 50dp when shown.
     */
    private fun endView() {
        if (childCount < 2) return
        val moreView = getChildAt(0)
        val sendView = getChildAt(1)
        if(isShowMore.get()){
            moreView.visible()
            sendView.gone()
            val params = sendView.layoutParams
            params.width = SizeUtils.dp2px(25f)
            sendView.layoutParams = params
        }else{
            moreView.gone()
            sendView.visible()
            val params = sendView.layoutParams
            params.width = SizeUtils.dp2px(50f)
            sendView.layoutParams = params
        }
        moreView.isEnabled = true
        sendView.isEnabled = true
    }

    override fun onAnimationRepeat(animation: Animator) {
    }

}
