/*
 * Defines what an upload backend implements (init with OSS config and token, callback-driven or
 * suspending upload, clear) and supplies shared helpers: checkBuilder validates an UpLoadBuilder,
 * and backFail and backSuss pass outcomes to the builder's optional callbacks, each ending with
 * endBack.
 */
package com.jallalia.lib.upload.utils

import android.text.TextUtils
import com.blankj.utilcode.util.StringUtils
import com.jallalia.lib.upload.R
import com.jallalia.lib.upload.bean.BeanDoMain
import com.jallalia.lib.upload.bean.BeanUploadRes
import com.jallalia.lib.upload.bean.OssConfig
import com.jallalia.lib.upload.bean.OssToken
import com.jallalia.lib.upload.config.UpLoadBuilder
import com.jallalia.utlis.FileUtils
import com.tencent.mars.xlog.Mloger

interface BaseSDKLogic {
    fun init(ossConfig: OssConfig, ossToken: OssToken)

    /**
     * 异步上传
     */
    fun upload(build: UpLoadBuilder,domain: BeanDoMain)

    /**
     * 同步上传
     */
    suspend fun syncUpload(build: UpLoadBuilder,domain: BeanDoMain): BeanUploadRes

    fun clear()


    /**
     * 返回参数检查
     */
    fun checkBuilder(build: UpLoadBuilder, isAsync: Boolean = true): Boolean {

        // Checks run in order and only the first failing one sets the message: no path and no
        // bytes, a path to a missing file, a null type, then an empty name; bytes alone pass the
        // file check.
        var errMsg: String? = null

        if (build.path == null && build.fileByte == null) {
            errMsg = StringUtils.getString(R.string.upload_file_path_not_exist)
        } else if (build.path != null && !FileUtils.isFileExists(build.path)) {
            errMsg = StringUtils.getString(R.string.upload_file_path_not_exist)
        } else if (build.type == null) {
            errMsg = StringUtils.getString(R.string.upload_file_unknown_upload_type)
        } else if (TextUtils.isEmpty(build.name)) {
            errMsg = StringUtils.getString(R.string.upload_file_name_is_empty)
        }


        if (errMsg != null) {
            // Only async callers get failBack and endBack here; with isAsync false the caller just
            // receives false.
            if (isAsync)
                backFail(build, errMsg)
            return false

        }

        return true
    }


    /**
     * 上传失败回调
     *
     * @param err 回调错误
     */
     fun backFail(build: UpLoadBuilder, err: String) {
        Mloger.e(err)


        // failBack runs before endBack, so the end callback follows the reported error.
        if (build.failBack != null) build.failBack!!.invoke(err)

        if (build.endBack != null) build.endBack!!.invoke()
    }

    /**
     * 上传成功回调
     */
     fun backSuss(
        build: UpLoadBuilder,
        res:BeanUploadRes
    ) {
        Mloger.d("上传成功 ---($build) " + res.url)
        if (build.sussBack != null) build.sussBack!!.invoke(res)
        Mloger.d("上传成功2 ---(${build.endBack})")
        if (build.endBack != null) build.endBack!!.invoke()
    }

}
