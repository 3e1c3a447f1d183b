/*
 * Converts dp to pixels with rounding (10 dp at density 2.75 gives 28) and reads the screen width.
 */
package com.mellarix.mediautilsdemo

import android.content.Context

object Utils {
    @JvmStatic
    fun dp2px(context: Context, dp: Int): Int =
        (dp * context.resources.displayMetrics.density + 0.5f).toInt()

    @JvmStatic
    fun getWidthPixels(context: Context): Int = context.resources.displayMetrics.widthPixels
}
