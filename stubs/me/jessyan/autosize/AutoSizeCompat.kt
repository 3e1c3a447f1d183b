// Stand-in for AndroidAutoSize's me.jessyan.autosize.AutoSizeCompat (not served): re-applies a design size to
// the given resources (same work as AutoSize.autoConvertDensity).
package me.jessyan.autosize

import android.content.res.Resources

object AutoSizeCompat {
    @JvmStatic
    fun autoConvertDensity(resources: Resources, sizeInDp: Float, isBaseOnWidth: Boolean) =
        AutoSize.autoConvertDensity(resources, sizeInDp, isBaseOnWidth)
}
