// Stand-in for pre-lollipop-activity-transition's com.kogitune.activity_transition.ActivityTransition (not
// served): on first start, moves and scales the target view from the source view's place (read from the intent
// ActivityTransitionLauncher filled) to its own over the duration, telling the enter listener; returns the
// ExitActivityTransition that plays it back.
package com.kogitune.activity_transition

import android.animation.Animator
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver

class ActivityTransition private constructor(private val intent: Intent) {

    private var toView: View? = null
    private var duration = 300L
    private var enterListener: Animator.AnimatorListener? = null

    fun to(view: View): ActivityTransition {
        toView = view
        return this
    }

    fun duration(millis: Int): ActivityTransition {
        duration = millis.toLong()
        return this
    }

    fun enterListener(listener: Animator.AnimatorListener): ActivityTransition {
        enterListener = listener
        return this
    }

    fun start(savedInstanceState: Bundle? = null): ExitActivityTransition {
        val view = toView ?: throw IllegalStateException("call to(view) before start()")
        val move = MoveData(view, intent, duration)
        if (savedInstanceState == null && move.hasSource) {
            view.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
                override fun onPreDraw(): Boolean {
                    view.viewTreeObserver.removeOnPreDrawListener(this)
                    move.measure()
                    move.applyStart()
                    val anim = view.animate().setDuration(duration)
                        .translationX(0f).translationY(0f).scaleX(1f).scaleY(1f)
                    enterListener?.let { anim.setListener(it) }
                    anim.start()
                    return true
                }
            })
        }
        return ExitActivityTransition(move)
    }

    /** The source view's place and the target's, in screen pixels. */
    internal class MoveData(val view: View, intent: Intent, val duration: Long) {
        val hasSource = intent.hasExtra(ActivityTransitionLauncher.EXTRA_WIDTH)
        private val fromLeft = intent.getIntExtra(ActivityTransitionLauncher.EXTRA_LEFT, 0)
        private val fromTop = intent.getIntExtra(ActivityTransitionLauncher.EXTRA_TOP, 0)
        private val fromWidth = intent.getIntExtra(ActivityTransitionLauncher.EXTRA_WIDTH, 0)
        private val fromHeight = intent.getIntExtra(ActivityTransitionLauncher.EXTRA_HEIGHT, 0)
        var scaleX = 1f
        var scaleY = 1f
        var dx = 0f
        var dy = 0f

        fun measure() {
            val loc = IntArray(2)
            view.getLocationOnScreen(loc)
            if (view.width > 0) scaleX = fromWidth.toFloat() / view.width
            if (view.height > 0) scaleY = fromHeight.toFloat() / view.height
            view.pivotX = 0f
            view.pivotY = 0f
            dx = (fromLeft - loc[0]).toFloat()
            dy = (fromTop - loc[1]).toFloat()
        }

        fun applyStart() {
            view.scaleX = scaleX
            view.scaleY = scaleY
            view.translationX = dx
            view.translationY = dy
        }
    }

    companion object {
        @JvmStatic
        fun with(intent: Intent): ActivityTransition = ActivityTransition(intent)
    }
}
