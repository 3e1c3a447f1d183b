/*
 * Turns ms into seconds, either rounded to a whole number (1500 gives 2) or as text with a set
 * number of decimals (1500 at 1 decimal gives 1.5s).
 */
package com.jallalia.videocrop.widget

import java.util.Locale

class VideoCropTimeUtil {

    companion object {
        fun getSeconds(ms: Long): Long {
            return Math.round(ms * 1.0f / 1000).toLong()
        }

        fun getSeconds(ms: Long, weight: Int): String {
            return String.format(Locale.getDefault(),"%."+weight+"f", ms * 1.0f / 1000)+"s"
        }
    }

}
