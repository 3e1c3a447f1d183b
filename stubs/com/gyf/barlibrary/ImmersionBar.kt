// Stand-in for ImmersionBar (com.gyf.barlibrary.ImmersionBar, not served): one per activity; init() lays the
// content under a transparent status bar, sizes the given status bar view to the status bar's height, sets dark
// status bar icons, the navigation bar colour/icons and keyboard resizing on the activity's Window, and reports
// the soft keyboard through a layout listener on the decor view.
package com.gyf.barlibrary

import android.app.Activity
import android.graphics.Color
import android.graphics.Rect
import android.os.Build
import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowManager
import androidx.fragment.app.Fragment
import java.util.WeakHashMap

class ImmersionBar private constructor(private val activity: Activity) {

    private var statusBarView: View? = null
    private var darkFont = false
    private var navigationBarEnable = true
    private var navigationBarColor: Int? = null
    private var navigationBarDarkIcon = false
    private var keyboardEnable = false
    private var keyboardListener: OnKeyboardListener? = null
    private var layoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null
    private var keyboardShown = false

    fun statusBarView(view: View?): ImmersionBar {
        statusBarView = view
        return this
    }

    fun statusBarDarkFont(isDarkFont: Boolean): ImmersionBar {
        darkFont = isDarkFont
        return this
    }

    fun navigationBarEnable(enable: Boolean): ImmersionBar {
        navigationBarEnable = enable
        return this
    }

    fun navigationBarColor(color: Int): ImmersionBar {
        navigationBarColor = color
        return this
    }

    fun navigationBarDarkIcon(dark: Boolean): ImmersionBar {
        navigationBarDarkIcon = dark
        return this
    }

    fun keyboardEnable(enable: Boolean): ImmersionBar {
        keyboardEnable = enable
        return this
    }

    fun setOnKeyboardListener(listener: OnKeyboardListener?): ImmersionBar {
        keyboardListener = listener
        return this
    }

    fun init() {
        val window = activity.window ?: return
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = Color.TRANSPARENT
        var flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        // This stub only sets the standard Android light-status-bar flag. The library also darkens
        // the status bar icons on MIUI and Flyme through those systems' own window calls, which
        // this stub does not do.
        if (darkFont) flags = flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        if (navigationBarEnable) {
            navigationBarColor?.let { window.navigationBarColor = it }
            if (navigationBarDarkIcon && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                flags = flags or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
            }
        }
        window.decorView.systemUiVisibility = flags
        statusBarView?.let { v ->
            val lp = v.layoutParams
            if (lp != null) {
                lp.height = statusBarHeight()
                v.layoutParams = lp
            }
        }
        if (keyboardEnable) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
            watchKeyboard()
        }
    }

    fun destroy() {
        layoutListener?.let { activity.window?.decorView?.viewTreeObserver?.removeOnGlobalLayoutListener(it) }
        layoutListener = null
        synchronized(bars) { bars.remove(activity) }
    }

    private fun watchKeyboard() {
        if (layoutListener != null) return
        val decor = activity.window.decorView
        val listener = ViewTreeObserver.OnGlobalLayoutListener {
            val r = Rect()
            decor.getWindowVisibleDisplayFrame(r)
            val height = decor.rootView.height - r.bottom
            val shown = height > decor.rootView.height / 5
            if (shown != keyboardShown) {
                keyboardShown = shown
                keyboardListener?.onKeyboardChange(shown, if (shown) height else 0)
            }
        }
        decor.viewTreeObserver.addOnGlobalLayoutListener(listener)
        layoutListener = listener
    }

    private fun statusBarHeight(): Int {
        val id = activity.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) activity.resources.getDimensionPixelSize(id) else 0
    }

    companion object {
        private val bars = WeakHashMap<Activity, ImmersionBar>()

        @JvmStatic
        fun with(activity: Activity): ImmersionBar = synchronized(bars) {
            bars.getOrPut(activity) { ImmersionBar(activity) }
        }

        @JvmStatic
        fun with(fragment: Fragment): ImmersionBar = with(fragment.requireActivity())
    }
}
