/*
 * Reads a value from the app's manifest meta-data and returns it as a string. Integer values are
 * turned into decimal text, and any other outcome returns "".
 */
package com.jallalia.lib.utlis

import android.content.Context
import android.content.pm.PackageManager

object ManifestUtils {

    /**
     * 获取AppKey
     */
    fun getAppKey(c: Context, appKey: String?): String {
        try {
            val ai = c.packageManager.getApplicationInfo(c.packageName, PackageManager.GET_META_DATA)
            val value = ai.metaData?.get(appKey)
            // An Int meta-data value such as 12345 becomes "12345"; other types such as Float or
            // Boolean, a missing key, or absent meta-data fall through to "".
            if (value is Int) {
                return java.lang.Long.toString(value.toLong())
            } else if (value is String) {
                return value.toString()
            }

        } catch (e: PackageManager.NameNotFoundException) {
        }

        return ""
    }
}
