// Stand-in for pre-lollipop-activity-transition's com.kogitune.activity_transition.ActivityTransitionLauncher (not
// served): puts the source view's place on screen into the intent and starts the activity with no window
// animation, so that ActivityTransition on the other side can grow the target from there.
package com.kogitune.activity_transition

import android.app.Activity
import android.content.Intent
import android.view.View

class ActivityTransitionLauncher private constructor(private val activity: Activity) {

    private var fromView: View? = null

    fun from(view: View): ActivityTransitionLauncher {
        fromView = view
        return this
    }

    fun launch(intent: Intent) {
        fromView?.let { v ->
            val loc = IntArray(2)
            v.getLocationOnScreen(loc)
            intent.putExtra(EXTRA_LEFT, loc[0])
            intent.putExtra(EXTRA_TOP, loc[1])
            intent.putExtra(EXTRA_WIDTH, v.width)
            intent.putExtra(EXTRA_HEIGHT, v.height)
        }
        activity.startActivity(intent)
        activity.overridePendingTransition(0, 0)
    }

    companion object {
        internal const val EXTRA_LEFT = "activity_transition.left"
        internal const val EXTRA_TOP = "activity_transition.top"
        internal const val EXTRA_WIDTH = "activity_transition.width"
        internal const val EXTRA_HEIGHT = "activity_transition.height"

        @JvmStatic
        fun with(activity: Activity?): ActivityTransitionLauncher =
            ActivityTransitionLauncher(activity ?: throw IllegalArgumentException("activity is null"))
    }
}
