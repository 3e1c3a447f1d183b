/*
 * Tracks progress per key: addBack registers a ProgressBack with a 0.0 percent, and each
 * ProgressBack's onProgress records the new percent and calls its listener. Percents are written
 * to the shared instance, so callbacks only feed the map of the ProgressTask reached through
 * instance.
 */
package com.jallalia.encryptalbum.task

import android.util.LongSparseArray
import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.lib.framework.extend.mMain

class ProgressTask {

    private val sparseIntArray = LongSparseArray<ProgressBack>()
    private val sparseArray = LongSparseArray<Double>()

    fun addBack(key: Long?) {
        if (key != null) {
            // A duplicate key keeps its existing ProgressBack, listener and percent.
            if (sparseIntArray.get(key) == null) {
                sparseIntArray.put(key, ProgressBack(key))
                sparseArray.put(key, 0.0)
            }
        }
    }

    fun removerBack(key: Long?) {
        if (key != null) {
            if (sparseIntArray.get(key) !== null) {
                sparseIntArray.remove(key)
                sparseArray.remove(key)
            }
        }
    }

    fun getPercent(key: Long): Double {
        // Keys never added, or already removed, read as 0.0.
        return sparseArray.get(key) ?: 0.0
    }

    fun setPercent(key: Long, percent: Double) {
        sparseArray.put(key, percent)
    }

    fun getBack(key: Long?): ProgressBack? {
        if (key == null) return null
        return sparseIntArray.get(key)
    }

    class ProgressBack(val key: Long) {
        var listener: ((key: Long, percent: Double) -> Unit)? = null

        fun onProgress(proKey: Long, percent: Double) {
            // Updates carrying another key are ignored.
            if (proKey == key) {
                mLaunch(mMain) {
                    // Writes to the singleton, not to whichever ProgressTask created this
                    // ProgressBack.
                    instance.setPercent(key, percent)
                    listener?.invoke(key, percent)
                }
            }
        }

        fun setOnProgressListener(list: ((key: Long, percent: Double) -> Unit)) {
            listener = list
        }
    }

    companion object {
        @get:JvmName("instance")
        val instance: ProgressTask by lazy {
            ProgressTask()
        }
        @JvmStatic
        fun getInstance() = instance
    }

}
