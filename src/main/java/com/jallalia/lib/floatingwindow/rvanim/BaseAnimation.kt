package com.jallalia.lib.floatingwindow.rvanim

import android.animation.Animator
import android.view.View

/**
 * The animators that move a list row in or out.
 */
interface BaseAnimation {
    fun getAnimators(view: View): Array<Animator>
}
