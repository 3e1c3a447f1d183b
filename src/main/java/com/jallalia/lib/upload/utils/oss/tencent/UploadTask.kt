/*
 * Wraps a transfer task so callers pause, resume and cancel it through one object and read its
 * state as booleans, each comparing the current state with one value.
 */
package com.jallalia.lib.upload.utils.oss.tencent

import com.tencent.cos.xml.transfer.COSXMLUploadTask
import com.tencent.cos.xml.transfer.TransferState

/**
 * As a data class, equality and hashing follow the wrapped task's own equals and hashCode.
 */
data class UploadTask(private val task: COSXMLUploadTask) {

    /**
     * 安全暂停任务
     */
    fun pauseSafely() = task.pauseSafely()

    /**
     * 暂停任务
     */
    fun pause() = task.pause()

    /**
     * 恢复任务
     */
    fun resume() = task.resume()

    /**
     * 取消任务
     */
    fun cancel() = task.cancel()

    /**
     * 判断任务是否已暂停
     */
    fun isPause() = task.taskState == TransferState.PAUSED

    /**
     * 判断任务是否已取消
     */
    fun isCancel() = task.taskState == TransferState.CANCELED

    /**
     * 判断任务是否已完成
     */
    fun isComplete() = task.taskState == TransferState.COMPLETED

    /**
     * 判断任务是否失败
     */
    fun isFailure() = task.taskState == TransferState.FAILED

}
