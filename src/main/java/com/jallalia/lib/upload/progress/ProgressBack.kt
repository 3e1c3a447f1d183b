/*
 * Passes progress to listeners only when the reported key matches this instance's key, running
 * each call inside mMain.mLaunch; byte counts go to listener and percentages to listener2.
 */
package com.jallalia.lib.upload.progress

import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.lib.framework.extend.mMain

class ProgressBack(val key: Long) {

    var listener: ((current: Long, log: Long) -> Unit)? = null
    var listener2: ((current: Double) -> Unit)? = null


    fun onProgress(proKey: Long, currentSize: Long, totalSize: Long) {

        if (proKey == key) {
            mMain.mLaunch {
                listener?.invoke(currentSize, totalSize)
            }
        }

    }

    fun onProgress(proKey: Long?, percent: Double) {
        // A null or zero key is dropped before the comparison, so it never reaches listener2.
        if (proKey==null||proKey==0L) return
        if (proKey == key) {

            mMain.mLaunch {
                listener2?.invoke(percent)
            }
        }

    }

    fun setOnProgressListener(list: (current: Long, log: Long) -> Unit) {
        listener = list
    }

    fun setOnProgressListener(list: (current: Double) -> Unit) {
        listener2 = list
    }

}
