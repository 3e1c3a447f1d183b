/*
 * Keeps one ProgressBack per upload key in a lazily created shared instance, so callers register a
 * key, fetch its ProgressBack to report progress, then remove it.
 */
package com.jallalia.lib.upload.progress

import java.util.HashMap

class UploadCallbackTask {

    private val sparseIntArray = HashMap<Long, ProgressBack>()

    fun addBack(key: Long?) {

        // Null and zero keys are never stored; an existing entry is kept, so repeated calls reuse
        // one ProgressBack.
        if (key==null||key==0L)return


        if (this.sparseIntArray[key] == null) {
            sparseIntArray[key] = ProgressBack(key)
        }
    }

    fun removerBack(key: Long?) {
      if (key==null)return
      if (sparseIntArray[key] != null) {
            sparseIntArray.remove(key)
        }
    }

    fun getBack(key: Long?): ProgressBack? {
        if (key==null||key==0L)return null
        return sparseIntArray[key]
    }


    companion object {
        @get:JvmName("instance")
        val instance: UploadCallbackTask by lazy { UploadCallbackTask() }
        @JvmStatic
        fun getInstance(): UploadCallbackTask = instance
    }
}
