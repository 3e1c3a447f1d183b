/*
 * Uploads files or byte arrays to Tencent COS through the COS XML SDK, wrapping the SDK's
 * callback-based upload task in a cancellable coroutine. init stores the bucket and domain config
 * and pushes session credentials into one shared StaticCredentialProvider, which the lazily built
 * default service and any retry service all read. The suspend upload checks network and config,
 * builds the object key, starts a transfer task and resumes with the resulting URL. After a host
 * lookup failure or socket timeout, it calls itself once more through a service bound to the
 * custom domain. The BaseSDKLogic overrides run that call on the IO dispatcher and report
 * progress, success and failure on Main through the UpLoadBuilder callbacks, and init must run
 * first or every upload fails with CONFIG_ERROR.
 */
package com.jallalia.lib.upload.utils.oss.tencent

import android.net.Uri
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.Utils
import com.jallalia.lib.framework.extend.mLaunchJob
import com.jallalia.lib.upload.R
import com.jallalia.lib.upload.bean.BeanDoMain
import com.jallalia.lib.upload.bean.BeanUploadRes
import com.jallalia.lib.upload.bean.OssConfig
import com.jallalia.lib.upload.bean.OssToken
import com.jallalia.lib.upload.config.UpLoadBuilder
import com.jallalia.lib.upload.utils.BaseSDKLogic
import com.jallalia.utlis.NetworkUtil
import com.jallalia.utlis.TimeUtils
import com.tencent.cos.xml.CIService
import com.tencent.cos.xml.CosXmlService
import com.tencent.cos.xml.CosXmlServiceConfig
import com.tencent.cos.xml.exception.CosXmlClientException
import com.tencent.cos.xml.exception.CosXmlServiceException
import com.tencent.cos.xml.listener.CosXmlResultListener
import com.tencent.cos.xml.model.CosXmlRequest
import com.tencent.cos.xml.model.CosXmlResult
import com.tencent.cos.xml.transfer.COSXMLUploadTask
import com.tencent.cos.xml.transfer.TransferConfig
import com.tencent.cos.xml.transfer.TransferManager
import com.tencent.mars.xlog.Mloger
import com.tencent.qcloud.core.auth.SessionQCloudCredentials
import com.tencent.qcloud.core.auth.StaticCredentialProvider
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

class TencentOssLogic : BaseSDKLogic {

    companion object {
        const val TAG = "TencentOss"

        /**
         * Passed to setRegion in both the default config and the retry config.
         */
        val REGION = "accelerate"

        const val FILE_ERROR = "文件错误"
        const val CONFIG_ERROR = "oss配置错误"
        const val COMMON_ERROR = "上传失败"

        const val SOCKET_TIMEOUT = 10000
        const val CONNECT_TIMEOUT = 10000
    }

    /**
     * Built once per instance; the retry path rebuilds the same settings with only setHostFormat
     * added, so changes here must be copied there.
     */
    private val config : CosXmlServiceConfig = CosXmlServiceConfig.Builder()
            .setRegion(REGION)
            .isHttps(true)
            .setConnectionTimeout(CONNECT_TIMEOUT)
            .setSocketTimeout(SOCKET_TIMEOUT)
            .setDebuggable(AppUtils.isAppDebug())
            .builder()
    /**
     * Shared by ossObj, ciService and every retry service, so an update in init reaches all of
     * them without rebuilding any service.
     */
    val mCredentialProvider = StaticCredentialProvider()
    private var mCredentials = TencentOssCredentials.getDefault()

    /**
     * Null until init and again after clear; upload rejects with CONFIG_ERROR while it is null.
     */
    var mOssInfo : OssConfig? = null

    /**
     * Synchronized lazy, because upload can be entered from several IO threads at once; dispose
     * releases it.
     */
    private val ossObj : CosXmlService by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        CosXmlService(Utils.getApp(), config, mCredentialProvider)
    }

    /**
     * Unlike ossObj, this lazy uses no locking, so its first access should happen on a single
     * thread.
     */
    private val ciService : CIService by lazy(LazyThreadSafetyMode.NONE) {
        CIService(Utils.getApp(), config, mCredentialProvider)
    }

    override fun init(ossConfig: OssConfig, ossToken: OssToken) {
        Mloger.d("更新腾讯云oss，ossConfig$ossConfig")

        mOssInfo = ossConfig
        // Credentials are replaced if any one of the three fields is non-empty; a token with all
        // three empty keeps the previous credentials, while mOssInfo is still updated.
        if (ossToken.token.isNotEmpty() || ossToken.accessKeyID.isNotEmpty() || ossToken.accessKeySecret.isNotEmpty()) {
            // The server clock and expireTimeIn go to TencentOssCredentials, whose startTime and
            // expiredTime then bound the session credential.
            mCredentials = TencentOssCredentials(
                    ossToken.accessKeyID,
                    ossToken.accessKeySecret,
                    ossToken.token,
                    ossToken.expireTimeIn,
                    TimeUtils.getServerMillis())
            // A failed update is only logged, and the provider keeps whatever credentials it held
            // before.
            try {
                mCredentialProvider.update(
                        SessionQCloudCredentials(
                                mCredentials.getSecretId(),
                                mCredentials.getSecretKey(),
                                mCredentials.getToken(),
                                mCredentials.startTime,
                                mCredentials.expiredTime)
                )
            } catch (e : Exception) {
                Mloger.e(e.message?: "")
            }
        }
    }

    /**
     * Resumes with the object URL or throws UploadError. filepath wins over byteArray, and cosPath
     * is the key below the domain's own path. The retry call passes attemptRetry false together
     * with its own service, so a retry can never start another retry.
     */
    @Throws(UploadError::class)
    suspend fun upload(filepath : String? = null, byteArray: ByteArray? = null, cosPath : String,
                       attemptRetry : Boolean = true,
                       newOssObj : CosXmlService? = null,
                       progressCallback: ((Long, Long) -> Unit)? = null): String? = suspendCancellableCoroutine<String?> { ctn ->
        var task : COSXMLUploadTask? = null
        // Cancelling the coroutine cancels the SDK task; task is still null if cancellation comes
        // before the task exists.
        ctn.invokeOnCancellation {
            Mloger.d("cancel upload task:$filepath")
            task?.cancel()
        }

        // Each precondition failure resumes with an exception and returns before any transfer
        // starts.
        if (!NetworkUtil.isNetworkAvailable()) {
            ctn.resumeWithException(UploadError(StringUtils.getString(R.string.txt_net_error)))
            return@suspendCancellableCoroutine
        }

        if (mOssInfo == null) {
            ctn.resumeWithException(UploadError(CONFIG_ERROR))
            return@suspendCancellableCoroutine
        }

        val transferConfig = TransferConfig.Builder()
                .build()

        val ossInstance = newOssObj ?: ossObj
        // A new TransferManager is made on every call, bound to either the default service or the
        // retry service.
        val transferManager = TransferManager(ossInstance, transferConfig)

        val domain = mOssInfo?.domain
        if (domain.isNullOrEmpty()) {
            ctn.resumeWithException(UploadError(CONFIG_ERROR))
            return@suspendCancellableCoroutine
        }
        val bucket = mOssInfo?.bucket
        if (bucket.isNullOrEmpty()) {
            ctn.resumeWithException(UploadError(CONFIG_ERROR))
            return@suspendCancellableCoroutine
        }

        // A parse error is logged and treated like a domain with no path.
        val domainParseUrl = try {
            Uri.parse(domain)
        } catch (e: Exception) {
            e.printStackTrace()
            Mloger.d("解析Domain出错[domain]【$domain】${Unit}")
            null
        }
        val domainPath = domainParseUrl?.path


        // For a domain whose path is /app, cosPath img/a.png becomes /app/img/a.png; a domain with
        // no path leaves img/a.png unchanged.
        val domainWithPath = if (domainParseUrl != null && !domainPath.isNullOrEmpty()) "${domainParseUrl!!.path}/$cosPath" else cosPath

        // Neither a non-empty path nor a byte array leaves the task null, which leads to
        // FILE_ERROR.
        val protoTask : COSXMLUploadTask? = if (!filepath.isNullOrEmpty()) {
            transferManager.upload(bucket, domainWithPath, filepath, null)
        } else if (byteArray != null) {
            transferManager.upload(bucket, domainWithPath, byteArray)
        } else {
            null
        }
        // Set before the listeners are attached, so the cancellation handler can reach the task.
        task = protoTask
        if (protoTask == null) {
            ctn.resumeWithException(UploadError(FILE_ERROR))
            return@suspendCancellableCoroutine
        }

        if (progressCallback != null) {
            protoTask.setCosXmlProgressListener { complete, target ->
                progressCallback(complete, target)
            }
        }

        protoTask.setCosXmlResultListener(object : CosXmlResultListener {
            override fun onSuccess(request: CosXmlRequest?, result: CosXmlResult?) {
                val uploadTaskResult = (result as? COSXMLUploadTask.COSXMLUploadTaskResult)
                // The isActive check keeps a cancelled or already resumed continuation from being
                // resumed again.
                if (ctn.isActive) {
                    // The URL joins the full domain string with cosPath, so for a domain ending in
                    // /app it ends in /app/img/a.png, which matches the key built above.
                    val url = if (domain.isEmpty()) uploadTaskResult?.accessUrl else "${domain}/$cosPath"
                    Mloger.d("[upload onSuccess]${url}" +
                            " domain:${domain}" +
                            " [accessUrl]${uploadTaskResult?.accessUrl}" +
                            " [domainWithPath]${domain}/$cosPath"
                            )
                    ctn.resume(url)
                }
            }

            override fun onFail(cosXmlRequest: CosXmlRequest?, clientException: CosXmlClientException?, serviceException: CosXmlServiceException?) {
                Mloger.e("上传失败requestId：${serviceException?.requestId}" +
                        " [clientError]${clientException?.let { it.printStackTrace() }}" +
                        " [errorCode]${clientException?.errorCode}" +
                        " [message]${clientException?.message}" +
                        " [serviceError]${serviceException}" +
                        " [printStackTrace]${serviceException?.let { it.printStackTrace() }}"
                )
                // Only a task's callback reaches this point, and upload starts a task only after
                // seeing a non-null mOssInfo.
                val ossInfo = mOssInfo!!
                Mloger.d("上传失败requestId onFail attemptRetry:${attemptRetry} customDomain:${ossInfo.customDomain}")
                // Only the exception two causes below clientException is tested; any other failure
                // falls through to COMMON_ERROR.
                val clientRawException = clientException?.cause?.cause
                // On a host lookup failure or timeout, retry once through the custom domain
                if (
                        (clientRawException is UnknownHostException || clientRawException is SocketTimeoutException)
                    ) {
                    if (attemptRetry) {
                        // The retry happens only when a custom domain is configured.
                        if (ossInfo.customDomain?.length ?:0 > 0) {
                            val retryConfig = CosXmlServiceConfig.Builder()
                                    .setRegion(REGION)
                                    .isHttps(true)
                                    .setConnectionTimeout(CONNECT_TIMEOUT)
                                    .setSocketTimeout(SOCKET_TIMEOUT)
                                    .setDebuggable(AppUtils.isAppDebug())
                                    .setHostFormat(ossInfo.customDomain)
                                    .builder()
                            // Uses the shared provider, so the retry signs with the current
                            // credentials.
                            val retryOssObj = CosXmlService(Utils.getApp(), retryConfig, mCredentialProvider)
                            val transferManager = TransferManager(retryOssObj, transferConfig)
                            // The retry runs in its own job, and this callback returns without
                            // resuming; the outer continuation is resumed from the retry's URL or
                            // UploadError.
                            mLaunchJob {
                                try {
                                    val url = upload(filepath, byteArray, cosPath, false, retryOssObj, progressCallback)
                                    if (ctn.isActive) {
                                        ctn.resume(url)
                                    }
                                } catch (e : UploadError) {
                                    if (ctn.isActive) {
                                        ctn.resumeWithException(e)
                                    }
                                } finally {
                                    // The retry service is released whether the retry succeeds or
                                    // fails.
                                    retryOssObj.release()
                                }
                            }
                            // Returning here keeps the COMMON_ERROR below from also resuming the
                            // continuation.
                            return
                        }
                    }
                }
                if (ctn.isActive) {
                    ctn.resumeWithException(UploadError(COMMON_ERROR))
                }
            }
        })
    }


    fun dispose() {
        ossObj.release()
    }

    /**
     * Later uploads fail with CONFIG_ERROR until init runs again; the provider's last credentials
     * are not reset here.
     */
    override fun clear() {
        mCredentials = TencentOssCredentials.getDefault()
        mOssInfo = null
    }

    override fun upload(build: UpLoadBuilder, domain: BeanDoMain) {
        if (!checkBuilder(build)) {
            return
        }

        mLaunchJob(Dispatchers.IO) {
            try {
                val filepath = build.getPath()
                // The byte array is used only when the builder has no path.
                val data = if (!filepath.isNullOrEmpty()) null else build.fileByte
                // The key is folder, a slash, then name: folder avatar and name a.png give
                // avatar/a.png.
                val url = upload(filepath, data, "${domain.folder}/${build.getName()}") { progress, total ->
                    val backProgress = 1.00 * progress / total * 1.00
                    Mloger.d("[uploadLog] upload ${backProgress} $progress $total")

                    // Each progress event posts its own Main job, so progress callbacks run on the
                    // main thread.
                    mLaunchJob(Dispatchers.Main) {
                        build.getProgressBack()?.invoke(backProgress)
                    }
                }

                withContext(Dispatchers.Main) {
                    // A null or empty URL is reported as a failure, not as a success.
                    if (!url.isNullOrEmpty()) {
                        backSuss(build, BeanUploadRes(true, url))
                    } else {
                        backFail(build, StringUtils.getString(R.string.upload_upload_failed))
                    }
                }
            } catch (e : UploadError) {
                Mloger.e("[upload error]", e)
                mLaunchJob(Dispatchers.Main) { backFail(build, StringUtils.getString(R.string.upload_upload_failed)) }
            }
        }
    }

    /**
     * Replaces the builder's sussBack and failBack with callbacks that resume this coroutine, then
     * hands off to the callback-based upload. A builder that fails checkBuilder resumes at once
     * with a default BeanUploadRes and never starts an upload.
     */
    override suspend fun syncUpload(build: UpLoadBuilder, domain: BeanDoMain): BeanUploadRes {
        return suspendCancellableCoroutine {
            val ret = BeanUploadRes()
            if (!checkBuilder(build, false)) {
                it.resume(ret)
                return@suspendCancellableCoroutine
            }

            build.sussBack = { data -> it.resume(data) }
            build.failBack = { _ -> it.resume(BeanUploadRes(false)) }

            upload(build, domain)
        }
    }

    /**
     * Extends Throwable directly, so a handler that catches only Exception will miss it; the
     * callers here catch it by its own type.
     */
    class UploadError(msg : String) : Throwable(msg)

}
