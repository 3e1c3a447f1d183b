package com.jallalia.lib.floatingwindow.rvanim

import android.animation.Animator
import android.animation.ObjectAnimator
import android.view.View

/**
 * Slides the row in from the left edge.
 */
class SlideInLeftAnimation : BaseAnimation {
    override fun getAnimators(view: View): Array<Animator> {
        return arrayOf(ObjectAnimator.ofFloat(view, "translationX", -view.rootView.width.toFloat(), 0f))
    }
}
