package com.jallalia.lib.upload.interface_

import com.jallalia.lib.upload.bean.BeanUploadRes

/**
 * Only onFail must be implemented; every other callback defaults to a no-op, and isCancelled
 * defaults to false.
 */
interface UploadBack {
    /**
     * 上传监听
     * 上传成功
     * name 文件名
     */
    fun onSuss(name: String?, tag: String?) {}

    /**
     * 上传成功 返回上传结果
     */
    fun onSuss2(res: BeanUploadRes) {

    }

    /**
     * 上传失败
     */
    fun onFail(errMsg: String)

    /**
     * 上传进度
     */
    fun onProgress(percent: Double) {}

    /**
     * 上传结束
     */
    fun onEnd() {}

    /**
     * 上传是否取消
     */
    fun isCancelled(): Boolean = false
}
