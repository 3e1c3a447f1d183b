/*
 * Wraps Transition and Animator listeners around optional lambdas for start, end and cancel, so
 * callers pass only the events they need; pause, resume and repeat do nothing.
 */
package com.jallalia.lib.extend

import android.animation.Animator
import androidx.transition.Transition

fun Transition.onAnimListener(actionStart : (()->Unit)? = null,actionEnd : (()->Unit)? = null,actionCancel : (()->Unit)? = null){
    // Each call adds a new listener and never removes it, so calling twice on one object runs both
    // sets of lambdas.
    addListener(object : Transition.TransitionListener{
        override fun onTransitionStart(transition: Transition) { actionStart?.invoke() }

        override fun onTransitionEnd(transition: Transition) { actionEnd?.invoke()}

        override fun onTransitionCancel(transition: Transition) { actionCancel?.invoke() }

        override fun onTransitionPause(transition: Transition) {}

        override fun onTransitionResume(transition: Transition) {}

    })
}

fun Animator.onAnimListener(actionStart : (()->Unit)? = null,actionEnd : (()->Unit)? = null,actionCancel : (()->Unit)? = null){
    addListener(object : Animator.AnimatorListener{
        override fun onAnimationStart(animation: Animator) { actionStart?.invoke() }

        // An Animator still reports end after a cancel, so actionEnd also runs after actionCancel.
        override fun onAnimationEnd(animation: Animator) { actionEnd?.invoke() }

        override fun onAnimationCancel(animation: Animator) { actionCancel?.invoke() }

        override fun onAnimationRepeat(animation: Animator) {}

    })
}
