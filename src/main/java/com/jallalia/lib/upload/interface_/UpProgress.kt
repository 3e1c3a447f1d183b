package com.jallalia.lib.upload.interface_

/**
 * Reports progress for the upload or download identified by key.
 */
interface UpProgress {
    /**
     * 上传监听 下载监听
     * 上传百分比
     */
    fun progress(key: String, percent: Double)
}
