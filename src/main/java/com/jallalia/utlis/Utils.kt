package com.jallalia.utlis

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.ContextWrapper
import android.view.View

/**
 * Holds the Application that BaseApp hands over at start, for code that has no Context of its own.
 */
object Utils {

    private var sApp: Application? = null

    @JvmStatic
    fun init(app: Application) {
        sApp = app
        // The Blankj utilities the app also calls (ActivityUtils, StringUtils ...) read their own
        // Application.
        com.blankj.utilcode.util.Utils.init(app)
    }

    @JvmStatic
    fun getApp(): Application? = sApp

    /**
     * The Application context. Throws when init has not run yet.
     */
    @JvmStatic
    fun getContext(): Context = sApp ?: throw NullPointerException("u should init first")

    @get:JvmName("context")
    val context: Context
        get() = getContext()

    /**
     * The Activity a view was inflated in, unwrapping ContextWrappers; null when there is none.
     */
    @JvmStatic
    fun getActivityFromView(view: View?): Activity? {
        var context: Context? = view?.context
        while (context is ContextWrapper) {
            if (context is Activity) return context
            context = context.baseContext
        }
        return null
    }
}
