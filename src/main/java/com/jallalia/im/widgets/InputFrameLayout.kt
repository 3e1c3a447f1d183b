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

/**
 * Swaps two children: child 0 shows in the "more" state, child 1 in the "send" state. Child 1 is
 * 25 dp wide when hidden and 50 dp when shown. Fewer than two children makes every step a no-op.
 */
class InputFrameLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : FrameLayout(context, attrs, defStyle), Animator.AnimatorListener {

    var isShowMore = AtomicBoolean(true)
    var mAnimatorSet: ValueAnimator? = ValueAnimator.ofFloat()
    var isFirst = AtomicBoolean(true)

    init {
        mAnimatorSet?.addListener(this)
        // Value 0 shows child 0 fully at 25 dp; value 1 shows child 1 fully at 50 dp; 0.5 gives
        // both alpha 0.5 and a width of 37.5 dp, truncated to whole pixels.
        mAnimatorSet?.addUpdateListener {
            if (childCount < 2) return@addUpdateListener
            val childAt = getChildAt(0)
            val childAt1 = getChildAt(1)
            val it1 = it.animatedValue as Float
            childAt.alpha = 1 - it1
            childAt1.alpha = it1
            val it2 = childAt1.layoutParams
            it2.width = (SizeUtils.dp2px(25f)*(1+it1)).toInt()
            childAt1.layoutParams = it2
        }
    }

    fun showMore() {
        // A repeat call in the current state does nothing. The first call of either kind snaps to
        // its state without animating.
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
        animation(1f, 0f)
    }

    private fun showSendAnim() {
        if (childCount < 2) return
        animation(0f, 1f)
    }

    fun animation(vararg items: Float) {
        // Cancelling runs endView, which snaps to the new state because isShowMore was set before
        // this call; the new run then starts.
        if (null != mAnimatorSet && mAnimatorSet!!.isRunning) {
            mAnimatorSet!!.cancel()
        }
        if (mAnimatorSet != null) {
            mAnimatorSet!!.setFloatValues(*items)
            mAnimatorSet!!.interpolator = LinearInterpolator()
            mAnimatorSet!!.duration = 150
            mAnimatorSet!!.start()
        } else {
            endView()
        }
    }

    /**
     * Both children stay visible but disabled, so taps are ignored mid-transition. They start at
     * the opposite state's frame.
     */
    override fun onAnimationStart(animation: Animator) {
        if (childCount < 2) return
        val childAt = getChildAt(0)
        val childAt1 = getChildAt(1)
        childAt.visible()
        childAt1.visible()
        childAt.isEnabled = false
        childAt1.isEnabled = false
        if(isShowMore.get()){
            childAt.alpha = 0f
            childAt1.alpha = 1f
            val it2 = childAt1.layoutParams
            it2.width = SizeUtils.dp2px(50f)
            childAt1.layoutParams = it2
        }else{
            childAt.alpha = 1f
            childAt1.alpha = 0f
            val it2 = childAt1.layoutParams
            it2.width = SizeUtils.dp2px(25f)
            childAt1.layoutParams = it2
        }
    }

    override fun onAnimationEnd(animation: Animator) {
        endView()
    }

    override fun onAnimationCancel(animation: Animator) {
        endView()
    }

    /**
     * Final state: only one child visible, width reset, both enabled again.
     */
    private fun endView() {
        if (childCount < 2) return
        val childAt = getChildAt(0)
        val childAt1 = getChildAt(1)
        if(isShowMore.get()){
            childAt.visible()
            childAt1.gone()
            val it2 = childAt1.layoutParams
            it2.width = SizeUtils.dp2px(25f)
            childAt1.layoutParams = it2
        }else{
            childAt.gone()
            childAt1.visible()
            val it2 = childAt1.layoutParams
            it2.width = SizeUtils.dp2px(50f)
            childAt1.layoutParams = it2
        }
        childAt.isEnabled = true
        childAt1.isEnabled = true
    }

    override fun onAnimationRepeat(animation: Animator) {
    }

}
