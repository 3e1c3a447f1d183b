// Stand-in for pre-lollipop-activity-transition's com.kogitune.activity_transition.ExitActivityTransition (not
// served): moves the target back to the source view's place, tells the exit listener, then finishes the activity
// with no window animation.
package com.kogitune.activity_transition

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity

class ExitActivityTransition internal constructor(private val move: ActivityTransition.MoveData) {

    private var exitListener: Animator.AnimatorListener? = null

    fun exitListener(listener: Animator.AnimatorListener): ExitActivityTransition {
        exitListener = listener
        return this
    }

    fun exit(activity: Activity) {
        if (!move.hasSource) {
            activity.finish()
            activity.overridePendingTransition(0, 0)
            return
        }
        move.measure()
        move.view.animate().setDuration(move.duration)
            .translationX(move.dx).translationY(move.dy).scaleX(move.scaleX).scaleY(move.scaleY)
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    exitListener?.onAnimationStart(animation)
                }

                override fun onAnimationEnd(animation: Animator) {
                    exitListener?.onAnimationEnd(animation)
                    activity.finish()
                    activity.overridePendingTransition(0, 0)
                }
            }).start()
    }
}
