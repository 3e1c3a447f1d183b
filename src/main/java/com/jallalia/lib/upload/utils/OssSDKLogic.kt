/*
 * Uploads files to object storage through the OSS Android SDK, behind the BaseSDKLogic interface.
 * init must run first: it saves the OssConfig and builds the OSSClient once, and later calls only
 * swap the STS credentials. upload checks the builder and client, then normalUpload picks a file
 * path or a byte array, sends the request asynchronously, and reports progress, success or failure
 * through the builder's callbacks and backSuss/backFail. syncUpload does the same put as a
 * blocking call and returns the result directly. resumableUpload runs a checkpointed upload inside
 * a coroutine.
 */
package com.jallalia.lib.upload.utils

import com.alibaba.sdk.android.oss.ClientConfiguration
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider
import com.alibaba.sdk.android.oss.common.utils.DateUtil
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask
import com.alibaba.sdk.android.oss.model.OSSRequest
import com.alibaba.sdk.android.oss.model.ObjectMetadata
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.alibaba.sdk.android.oss.model.ResumableUploadRequest
import com.alibaba.sdk.android.oss.model.ResumableUploadResult
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.PathUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.Utils
import com.jallalia.lib.framework.extend.mDefault
import com.jallalia.lib.framework.extend.mLaunchJob
import com.jallalia.lib.upload.R
import com.jallalia.lib.upload.bean.BeanDoMain
import com.jallalia.lib.upload.bean.BeanUploadRes
import com.jallalia.lib.upload.bean.OssConfig
import com.jallalia.lib.upload.bean.OssToken
import com.jallalia.lib.upload.config.UpLoadBuilder
import com.jallalia.lib.upload.utils.UploadUtils.getUpLoadFileUrl
import com.jallalia.utlis.TimeUtils
import com.tencent.mars.xlog.Mloger

class OssSDKLogic : BaseSDKLogic {

    /**
     * Stays null until the first init; upload treats null as an init failure.
     */
    private var mOss: OSSClient? = null
    /**
     * Saved by init; normalUpload reads bucket and bucketUrl from it, so these come from the most
     * recent init.
     */
    private var ossConfig: OssConfig? = null

    override fun init(ossConfig: OssConfig, ossToken: OssToken) {
        this.ossConfig = ossConfig

        val credentialProvider: OSSCredentialProvider =
            OSSStsTokenCredentialProvider(ossToken.accessKeyID, ossToken.accessKeySecret, ossToken.token)

        // On later inits the existing client keeps its first endpoint and timeouts, and only the
        // credentials change.
        mOss?.let {
            it.updateCredentialProvider(credentialProvider)
        } ?: run {
            val conf = ClientConfiguration()
            // 1000 * 30 = 30,000 ms.
            conf.socketTimeout = 1000 * 30  // socket超时
            conf.connectionTimeout = 1000 * 30  // 连接超时
            // With zero retries, the first failed attempt goes straight to onFailure.
            conf.maxErrorRetry = 0
            mOss = OSSClient(Utils.getApp(), ossConfig.endpoint, credentialProvider, conf)
        }
    }

    override fun upload(build: UpLoadBuilder, domain: BeanDoMain) {

        // Returns without sending a request when checkBuilder returns false.
        if (!checkBuilder(build)) {
            return
        }

        // This local is used only for the null check; normalUpload reads mOss again.
        val oss = mOss
        if (oss == null) {
            backFail(build, StringUtils.getString(R.string.upload_oss_init_failed))
            return
        }

        normalUpload(build, domain)
    }

    private fun normalUpload(build: UpLoadBuilder, domain: BeanDoMain) {

        // The server time is formatted as an RFC 822 date, which is the form the HTTP Date header
        // takes.
        val metadata = ObjectMetadata()
        // 使用服务器时间作为请求日期
        metadata.setHeader(
            "Date",
            DateUtil.formatRfc822Date(com.blankj.utilcode.util.TimeUtils.millis2Date(TimeUtils.getServerMillis()))
        )

        // For example, folder "img" and name "a.jpg" give the key "img/a.jpg"; the same key is
        // used in the success URL.
        val cosPath = "${domain.folder}/${build.name}"

        var put: PutObjectRequest? = null

        // When both a path and bytes are set, the path wins.
        if (build.path != null) {
            put = PutObjectRequest(ossConfig?.bucket, cosPath, build.path, metadata)
        } else {
            put = PutObjectRequest(ossConfig?.bucket, cosPath, build.fileByte, metadata)
        }

        // CRC64 is enabled so the SDK checks the uploaded data against the server's checksum.
        put.setCRC64(OSSRequest.CRC64Config.YES)
        put.callbackParam = object : HashMap<String, String>() {}
        put.progressCallback =
            OSSProgressCallback<PutObjectRequest> { request, currentSize, totalSize ->
                Mloger.d("PutObject", "currentSize: $currentSize totalSize: $totalSize")
                // Gives a fraction from 0 to 1; for example, 512 of 2048 bytes is 0.25. With
                // totalSize 0 the Double division gives NaN.
                val progress = currentSize * 1.0 / totalSize
                Mloger.d("-------------------------($progress)")
                build.progressBack?.invoke(progress)
            }

        mOss?.asyncPutObject(put, object : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
            override fun onSuccess(request: PutObjectRequest, result: PutObjectResult) {
                Mloger.d("UploadSuccess")
                Mloger.d(result.eTag)
                Mloger.d(result.requestId)
                Mloger.e(
                    "Bucket: ${domain.bucket}" +
                            "\nObject: ${request.objectKey}" +
                            "\nETag: ${result.eTag}" +
                            "\nRequestId: ${result.requestId}" +
                            "\nCallback: ${result.serverCallbackReturnBody}"
                )
                // The URL is bucketUrl + "/" + cosPath, for example "<bucketUrl>/img/a.jpg". It is
                // built from ossConfig, not from domain.domain as the other paths do.
                backSuss(build, BeanUploadRes(true, "${this@OssSDKLogic.ossConfig?.bucketUrl}/$cosPath"))
            }

            // Either exception can be null. Each one present is logged, then the caller gets one
            // generic failure message.
            override fun onFailure(request: PutObjectRequest, clientExcepion: ClientException?, serviceException: ServiceException?) {

                // 请求异常
                clientExcepion?.run {
                    clientExcepion.printStackTrace()
                    Mloger.e("clientException:${clientExcepion.message}")
                }

                if (serviceException != null) {
                    // 服务异常
                    Mloger.e("ErrorCode", serviceException.errorCode)
                    Mloger.e("RequestId", serviceException.requestId)
                    Mloger.e("HostId", serviceException.hostId)
                    Mloger.e("RawMessage", serviceException.rawMessage)
                    Mloger.printErrStackTrace(serviceException, "OSS上传异常")
                }

                backFail(build, StringUtils.getString(R.string.upload_upload_failed))
            }
        })
    }

    /**
     * 断点续传
     *
     * @param build      上传文件构建者
     * @param domain     域名信息
     */
    private fun resumableUpload(build: UpLoadBuilder, domain: BeanDoMain) {
        // Launched on mDefault so the blocking waitUntilFinished at the end does not hold the
        // caller.
        mDefault.mLaunchJob {
            // 续传文件记录保存目录
            val recordDirectory = PathUtils.getExternalAppDataPath() + "/oss_record/"
            FileUtils.createOrExistsDir(recordDirectory)
            var resumableTask: OSSAsyncTask<ResumableUploadResult>? = null

            // Only a file on disk can be resumed, so byte-array builders fail at once.
            if (build.path == null) {
                Mloger.d("断点续传文件地址不存在")
                backFail(build, StringUtils.getString(R.string.upload_upload_failed))
                return@mLaunchJob
            }

            // 创建断点上传请求，参数中给出断点记录文件的保存位置，需是一个文件夹的绝对路径
            val put = ResumableUploadRequest(domain.bucket, build.name, build.path, recordDirectory)

            // 设置断点续传请求进度回调，可以查看当前上传状态
            put.progressCallback = OSSProgressCallback<PutObjectRequest> { request, currentSize, totalSize ->
                val progress = currentSize * 1.0 / totalSize
                Mloger.d("断点续传-------------------------($progress)")
                build.progressBack?.invoke(progress)
            }

            resumableTask = mOss?.asyncResumableUpload(put, object :
                OSSCompletedCallback<ResumableUploadRequest, ResumableUploadResult> {

                override fun onSuccess(request: ResumableUploadRequest, result: ResumableUploadResult) {
                    Mloger.d("UploadSuccess")
                    Mloger.d(result.eTag)
                    Mloger.d(result.requestId)

                    Mloger.e(
                        "Bucket: ${domain.bucket}" +
                                "\nObject: ${request.objectKey}" +
                                "\nETag: ${result.eTag}" +
                                "\nRequestId: ${result.requestId}" +
                                "\nCallback: ${result.serverCallbackReturnBody}"
                    )
                    // getUpLoadFileUrl joins domain.domain and the name; name!! throws if the name
                    // is null.
                    backSuss(build, BeanUploadRes(true, getUpLoadFileUrl(domain.domain, build.name!!)))
                }

                override fun onFailure(request: ResumableUploadRequest, clientException: ClientException,
                                       serviceException: ServiceException) {
                    clientException.printStackTrace()
                    Mloger.e(
                        "ErrorCode:${serviceException.errorCode}" +
                                "\nRequestId: ${serviceException.requestId}" +
                                "\nHostId: ${serviceException.hostId}" +
                                "\nRawMessage: ${serviceException.rawMessage}"
                    )
                    Mloger.e("断点上传失败")
                    backFail(build, StringUtils.getString(R.string.upload_upload_failed))
                }
            })
            // Keeps the coroutine alive until the SDK task completes.
            resumableTask?.waitUntilFinished()
        }
    }

    /**
     * putObject blocks, so this suspend function holds whatever thread it is called on for the
     * whole upload.
     */
    override suspend fun syncUpload(build: UpLoadBuilder, domain: BeanDoMain): BeanUploadRes {
        val result = BeanUploadRes()
        // On rejection the result is a default BeanUploadRes.
        if (!checkBuilder(build, false)) {
            return result
        }

        val put: PutObjectRequest
        if (build.path != null) {
            // Unlike normalUpload, this uses the bare name as the key, the bucket from domain, and
            // no Date header.
            put = PutObjectRequest(domain.bucket, build.name, build.path)
        } else {
            put = PutObjectRequest(domain.bucket, build.name, build.fileByte)
        }

        put.setCRC64(OSSRequest.CRC64Config.YES)
        put.progressCallback = OSSProgressCallback { request, currentSize, totalSize ->
            Mloger.v("PutObject", "currentSize: $currentSize totalSize: $totalSize")
            val progress = currentSize * 1.0 / totalSize
            Mloger.v("非异步上传-------------------------($progress)")
            build.progressBack?.invoke(progress)
        }

        try {
            // A null client gives a failed result without a request. Client and service errors
            // surface as exceptions, caught below.
            mOss?.putObject(put) ?: return BeanUploadRes(false)

            return BeanUploadRes(true, getUpLoadFileUrl(domain.domain, build.name!!))
        } catch (e: ClientException) {
            // 请求异常
            e.printStackTrace()
        } catch (e: ServiceException) {
            // 服务异常
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Every caught exception ends here as a plain false result with no message.
        return BeanUploadRes(false)
    }

    /**
     * The client and config stay as they are, so a later upload still uses them.
     */
    override fun clear() {

    }
}
