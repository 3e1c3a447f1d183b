package com.jallalia.lib.floatingwindow.rvanim

import android.animation.Animator
import android.animation.ObjectAnimator
import android.view.View

/**
 * Slides the row out past the left edge.
 */
class SlideOutLeftAnimation : BaseAnimation {
    override fun getAnimators(view: View): Array<Animator> {
        return arrayOf(ObjectAnimator.ofFloat(view, "translationX", 0f, -view.rootView.width.toFloat()))
    }
}
