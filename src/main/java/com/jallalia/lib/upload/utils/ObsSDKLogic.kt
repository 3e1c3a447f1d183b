/*
 * Uploads a file path or a byte array to an OBS bucket and hands back the object's public URL
 * through the builder's callbacks or as a suspend result. init must run first: it stores the
 * config and token and builds the shared client, and clear closes that client. upload checks the
 * builder, works out the object key and calls ossUpload on the IO dispatcher, then reports success
 * or failure on Main. ossUpload performs the blocking put and, on a DNS or timeout failure,
 * retries once through a separate client pointed at the custom domain.
 */
package com.jallalia.lib.upload.utils

import com.blankj.utilcode.util.StringUtils
import com.jallalia.lib.framework.extend.mLaunchJob
import com.jallalia.lib.upload.R
import com.jallalia.lib.upload.bean.BeanDoMain
import com.jallalia.lib.upload.bean.BeanUploadRes
import com.jallalia.lib.upload.bean.OssConfig
import com.jallalia.lib.upload.bean.OssToken
import com.jallalia.lib.upload.config.UpLoadBuilder
import com.jallalia.utlis.TimeUtils
import com.obs.services.ObsClient
import com.obs.services.ObsConfiguration
import com.obs.services.exception.ObsException
import com.obs.services.model.ObjectMetadata
import com.obs.services.model.ProgressListener
import com.obs.services.model.ProgressStatus
import com.obs.services.model.PutObjectRequest
import com.tencent.mars.xlog.Mloger
import java.io.ByteArrayInputStream
import java.io.File
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

/**
 * 上传文件SDK
 */
class ObsSDKLogic : BaseSDKLogic {

    /**
     * Null until init sees a non-empty credential; ossUpload returns null while it is null and no
     * retry client is passed.
     */
    private var mObs: ObsClient? = null
    /**
     * Kept so the custom-domain retry can build a second client with the same credentials.
     */
    private var mOssToken: OssToken? = null
    private var ossConfig: OssConfig? = null


    /**
     * Each call rewrites the endpoint on the one lazily built obsConfig, which every client
     * created here shares.
     */
    override fun init(ossConfig: OssConfig,ossToken: OssToken) {
        Mloger.d("更新华为云oss，ossConfig${ossConfig},ossToken:${ossToken}")
        this.ossConfig = ossConfig
        this.mOssToken = ossToken
        obsConfig.endPoint = ossConfig.endpoint
        // A client is created when any one of the three credential fields is non-empty; with all
        // three empty the previous client, if any, stays in mObs.
        if (ossToken.token.isNotEmpty() || ossToken.accessKeyID.isNotEmpty() || ossToken.accessKeySecret.isNotEmpty()){
            mObs = ObsClient(ossToken.accessKeyID, ossToken.accessKeySecret, ossToken.token,obsConfig)
        }
    }

    /**
     * Closes the client before dropping it, so a later upload fails with a null result until init
     * runs again.
     */
    override fun clear() {
        mObs?.close()
        mObs = null
        ossConfig = null
    }

    /**
     * Zero SDK retries means the only retry is the custom-domain attempt in ossUpload.
     */
    private val obsConfig: ObsConfiguration by lazy {
        ObsConfiguration().apply {
            // 增加超时设置
            socketTimeout = SOCKET_TIMEOUT
            connectionTimeout = CONNECT_TIMEOUT
            // 最大重试次数
            maxErrorRetry = 0
        }
    }

    /**
     * Turns the callback-style upload into a suspend call by replacing the builder's sussBack and
     * failBack with closures that resume this coroutine, so any callbacks set earlier on the
     * builder are lost.
     */
    override suspend fun syncUpload(build: UpLoadBuilder, domain: BeanDoMain): BeanUploadRes  {
        return suspendCancellableCoroutine { continuation ->
            val failResult = BeanUploadRes()
            if (checkBuilder(build, false)) {
                build.sussBack = { result ->
                    continuation.resume(result)  // 返回结果
                }
                build.failBack = {
                    continuation.resume(BeanUploadRes(false))  // 返回失败结果
                }
                // upload runs checkBuilder again with its default arguments; if that second check
                // fails it returns without calling either callback, and this coroutine then stays
                // suspended.
                upload(build, domain)
            } else {
                continuation.resume(failResult)  // 校验失败，直接返回失败结果
            }
        }
    }

    /**
     * 上传核心方法
     */
    private suspend fun ossUpload(
        filepath: String?, byteArray: ByteArray?, cosPath: String,
        progressCallback: ((current: Long, total: Long) -> Unit)? = null,
        attemptRetry: Boolean = true,
        newObs: ObsClient? = null) : String? {
        // A client passed in is used only for the custom-domain retry; normal calls use the shared
        // client.
        var obs = if(newObs==null) mObs else newObs
        if (obs == null || ossConfig == null){
            Mloger.d("初始化异常：mObs 或 ossConfig 为空")
           return null
        }
        // The put blocks inside this block on the caller's thread, which is IO when called from
        // upload.
        return suspendCancellableCoroutine { cont ->
            try {
                val putObjectRequest = PutObjectRequest().apply {
                    bucketName = this@ObsSDKLogic.ossConfig!!.bucket
                    objectKey = cosPath
                    metadata = ObjectMetadata().apply {
                        // The date comes from server time formatted as RFC 1123, so a wrong device
                        // clock does not change it.
                        addUserMetadata("x-obs-date", TimeUtils.formatRfc1123Date(TimeUtils.getServerMillis()))
                    }

                    progressListener = object : ProgressListener {
                        override fun progressChanged(status: ProgressStatus) {
                            // Progress is forwarded only at percentages divisible by 5, and posted
                            // to Main.
                            if (status.transferPercentage % 5 == 0 && progressCallback != null){
                                mLaunchJob(Dispatchers.Main) {
                                    progressCallback.invoke((status.transferredBytes), (status.totalBytes))
                                }
                            }
                            Mloger.d("Upload progress: ${status.transferPercentage}%, Average speed: ${status.averageSpeed} bytes/s")
                        }
                    }
                    // 1048576 bytes is 1 MiB between SDK progress reports.
                    progressInterval = 1048576 // 每1MB回调一次进度
                }

                when {
                    filepath != null -> {
                        val file = File(filepath)
                        //确保文件存在且不为空
                        if (!file.exists() || file.length() <= 0){
                            // Thrown inside the try, so the generic catch below turns it into a
                            // null result.
                            throw Exception("文件不存在或者文件大小为0 路径 $filepath")
                        }
                        putObjectRequest.file = file
                    }

                    // Used only when no path was given; the path branch takes priority.
                    byteArray != null -> putObjectRequest.input = ByteArrayInputStream(byteArray)
                }

                val putObjectResult = obs.putObject(putObjectRequest)
                if (putObjectResult != null) {
                    // With a domain of D and a key of avatar/a.png the URL is D/avatar/a.png.
                    val portraitUrl = "${this@ObsSDKLogic.ossConfig?.domain}/${cosPath}"
                    cont.resume(portraitUrl)
                } else {
                    cont.resume(null)
                }
            } catch (obsExcep: ObsException) {
                Mloger.printErrStackTrace(obsExcep, "OSS上传异常")
                Mloger.e("""上传失败:
            ResponseCode: ${obsExcep.responseCode}
            ErrorCode: ${obsExcep.errorCode}
            ErrorMessage: ${obsExcep.errorMessage}
            RequestId: ${obsExcep.errorRequestId}
            HostId: ${obsExcep.errorHostId}""".trimIndent())

                // 改进的域名切换逻辑
               if (attemptRetry && ossConfig?.customDomain != null && ossConfig?.customDomain!!.isNotEmpty() &&
                    (obsExcep.cause is UnknownHostException || obsExcep.cause is SocketTimeoutException)) {
                    // The retry is limited to DNS failures and socket timeouts, needs a non-empty
                    // custom domain, and runs only when attemptRetry is true.
                    Mloger.d("尝试使用自定义域名重新上传: ${ossConfig?.customDomain}")
                    // 重新构造客户端（避免修改当前对象）
                    val client = ObsClient(
                        mOssToken?.accessKeyID?:"",
                        mOssToken?.accessKeySecret?:"",
                        mOssToken?.token?:"", ObsConfiguration().apply {
                            socketTimeout = SOCKET_TIMEOUT
                            connectionTimeout = CONNECT_TIMEOUT
                            maxErrorRetry = 0
                            endPoint = ossConfig?.customDomain
                            // The endpoint is the custom domain, so the client is marked as using
                            // a CNAME.
                            isCname = true // 标识为自定义域名
                        }
                    )
                    // The retry runs in its own coroutine, so the outer continuation is resumed
                    // from there rather than in this catch block.
                    mLaunchJob(Dispatchers.IO) {
                        try {
                            //尝试用 customDomain 重新上传
                            val retryResult = ossUpload(
                                filepath, byteArray, cosPath,
                                progressCallback, false, client)
                            // isActive guards against resuming a continuation that was cancelled
                            // while the retry ran.
                            if (cont.isActive){
                                cont.resume(retryResult)
                            }
                            // The retry client is closed on both the success and the exception
                            // path, because it is never stored.
                            client.close()
                        } catch (e: Exception) {
                            if (cont.isActive){
                                cont.resume(null)
                            }
                            client.close()
                        }
                    }
                } else {
                    cont.resume(null)
                }
            } catch (exception: Exception) {
                Mloger.e("Upload failed: ${exception.message}")
                cont.resume(null)
            }
        }
    }

    /**
     * 上传方式
     *
     * @param build
     * @param domain
     */
    override fun upload(build: UpLoadBuilder, domain: BeanDoMain) {
        // Invalid builders return at once, and neither callback is invoked.
        if (!checkBuilder(build)) {
            return;
        }
        mLaunchJob(Dispatchers.IO){
            try {
                var byte :ByteArray ?= null
                // Bytes are read only when there is no path, which matches the order of checks in
                // ossUpload.
                if (build.path.isNullOrEmpty()) {
                    byte = build.fileByte
                }
                //保存路径 拼接文件名
                val cosPath = "${domain.folder}/${build.name}"
                // An empty path is passed as null so ossUpload takes the byte-array branch.
                val upload = ossUpload(if (build.path.isNullOrEmpty()) null else build.path,byte,cosPath, progressCallback = { currentSize, totalSize ->
                    val percent = currentSize.toDouble()/totalSize
                    Mloger.d("progressCallback percent:${percent} current:${currentSize} total:${totalSize}")
                    mLaunchJob(Dispatchers.Main){
                        // percent is a fraction, for example 5 MiB of 20 MiB gives 0.25; because
                        // it is double division, a total of 0 gives NaN or infinity rather than
                        // throwing.
                        build.progressBack?.invoke(percent)
                    }
                })

                withContext(Dispatchers.Main){
                    // A null or empty URL, which covers every failure path in ossUpload, becomes a
                    // localized failure message.
                    if (upload.isNullOrEmpty()) {
                        val info = StringUtils.getString(R.string.upload_upload_failed)
                        //失败
                        backFail(build,info)
                    } else {
                        backSuss(build, BeanUploadRes( true,upload))
                    }
                }

            } catch (e: Exception) {
                // Errors thrown outside ossUpload's own catches also end in backFail, on Main like
                // the success path.
                Mloger.e("[upload error]", e)
                mLaunchJob(Dispatchers.Main) {
                    backFail(build, StringUtils.getString(R.string.upload_upload_failed))
                }
            }
        }
    }

    companion object {

        /**
         * 10,000 is used by both the shared configuration and the retry client.
         */
        const val CONNECT_TIMEOUT = 10 * 1000

        const val SOCKET_TIMEOUT = 10 * 1000
    }
}
