/*
 * Converts dp to pixels by multiplying by the display density. The Int overload truncates, so 1 dp
 * at density 1.5 gives 1 px.
 */
package com.jallalia.videocrop.widget

import android.content.Context

class SectionBarUtils {
    companion object {
        fun dip2px(context: Context, dpValue: Int): Int {
            val scale = context.resources.displayMetrics.density
            return (dpValue * scale).toInt()
        }

        fun dip2px(context: Context, dpValue: Float): Float {
            val scale = context.resources.displayMetrics.density
            return dpValue * scale
        }
    }
}
