// Stand-in for AndroidAutoSize's me.jessyan.autosize.AutoSize (not served): sets the density of the given
// resources' DisplayMetrics so that the design size in dp fills the screen's width (or height).
package me.jessyan.autosize

import android.app.Activity
import android.content.res.Resources
import me.jessyan.autosize.internal.CancelAdapt
import me.jessyan.autosize.internal.CustomAdapt

object AutoSize {

    /** Scales the activity to AutoSizeConfig's design width, or its own CustomAdapt size; CancelAdapt is left alone. */
    @JvmStatic
    fun autoConvertDensityOfGlobal(activity: Activity) {
        if (activity is CancelAdapt) return
        if (activity is CustomAdapt) {
            autoConvertDensity(activity.resources, activity.getSizeInDp(), activity.isBaseOnWidth())
        } else {
            autoConvertDensity(activity.resources, AutoSizeConfig.getInstance().designWidthInDp.toFloat(), true)
        }
    }

    @JvmStatic
    fun autoConvertDensity(resources: Resources, sizeInDp: Float, isBaseOnWidth: Boolean) {
        if (sizeInDp <= 0f) return
        val dm = resources.displayMetrics
        val system = Resources.getSystem().displayMetrics
        val screenPx = if (isBaseOnWidth) dm.widthPixels else dm.heightPixels
        val density = screenPx / sizeInDp
        val fontScale = if (system.density > 0f) system.scaledDensity / system.density else 1f
        dm.density = density
        dm.scaledDensity = density * fontScale
        dm.densityDpi = (density * 160).toInt()
    }
}
