/*
 * Declares two parameterless callbacks, onUpSuss and onUpFail, that every implementer must
 * provide.
 */
package com.jallalia.encryptalbum.task.impl

/**
 * 上传队列
 */
interface UpTaskListener {
    fun onUpSuss()
    fun onUpFail()
}
