/*
 * Uploads a local file or an in-memory byte array to an S3-compatible MinIO store through the AWS
 * mobile TransferUtility, reporting progress, success and failure through the callbacks carried by
 * an UpLoadBuilder. init must run before any upload: it stores the config and session credentials
 * and builds the path-style client, and without it ossUpload returns null and the upload is
 * reported as failed. upload runs the transfer on the IO dispatcher, suspends on the
 * listener-driven ossUpload, then delivers the result on the main dispatcher and calls
 * UpLoadManager.instance.retryMinIO() on failure. syncUpload replaces the builder's callbacks so
 * that upload's outcome resumes a suspended caller.
 */
package com.jallalia.lib.upload.utils

import com.amazonaws.ClientConfiguration
import com.amazonaws.auth.BasicSessionCredentials
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility
import com.amazonaws.mobileconnectors.s3.transferutility.UploadOptions
import com.amazonaws.regions.Region
import com.amazonaws.regions.Regions
import com.amazonaws.services.s3.AmazonS3
import com.amazonaws.services.s3.AmazonS3Client
import com.amazonaws.services.s3.S3ClientOptions
import com.amazonaws.services.s3.model.ObjectMetadata
import com.blankj.utilcode.util.StringUtils
import com.jallalia.lib.app.BaseApp
import com.jallalia.lib.framework.extend.mLaunchJob
import com.jallalia.lib.upload.R
import com.jallalia.lib.upload.UpLoadManager
import com.jallalia.lib.upload.bean.BeanDoMain
import com.jallalia.lib.upload.bean.BeanUploadRes
import com.jallalia.lib.upload.bean.OssConfig
import com.jallalia.lib.upload.bean.OssToken
import com.jallalia.lib.upload.config.UpLoadBuilder
import com.jallalia.utlis.TimeUtils
import com.tencent.mars.xlog.Mloger
import java.io.ByteArrayInputStream
import java.io.File
import java.util.Date
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

/**
 * Amazon S3 兼容版SDK
 */

class MinIOSDKLogic : BaseSDKLogic {

    companion object {
        /**
         * ClientConfiguration takes these in milliseconds, so both the connect and the socket
         * timeout are 15 seconds.
         */
        const val CONNECT_TIMEOUT = 15000
        const val SOCKET_TIMEOUT = 15000

    }

    /**
     * Shared state written by init and nulled by clear; ossUpload treats a null client or config
     * as not initialised and returns null.
     */
    private var mAmazonS3: AmazonS3? = null
    private var ossConfig: OssConfig? = null
    private var mOssToken: OssToken? = null

    /**
     * Path-style access puts the bucket in the URL path rather than the host name, the same layout
     * used for the URL built on COMPLETED.
     */
    private val s3ClientOptions by lazy {
        S3ClientOptions.builder()
            .setPathStyleAccess(true)
            .build()

    }
    private val clientConfig by lazy {
        ClientConfiguration().apply {
            socketTimeout = SOCKET_TIMEOUT
            connectionTimeout = CONNECT_TIMEOUT
            // With zero SDK retries a failed request fails the transfer at once, and the failure
            // branch in upload then calls retryMinIO.
            maxErrorRetry = 0
        }
    }

    override fun init(ossConfig: OssConfig, ossToken: OssToken) {
        Mloger.d("更新MinIO oss，ossConfig: $ossConfig")
        this.ossConfig = ossConfig
        this.mOssToken = ossToken
        val credentials = BasicSessionCredentials(
            ossToken.accessKeyID,
            ossToken.accessKeySecret,
            ossToken.token
        )
        // The client is built with a fixed region and then pointed at the configured endpoint; the
        // configured region is applied below by reflection.
        mAmazonS3 = AmazonS3Client(credentials, Region.getRegion(Regions.AP_SOUTH_1), clientConfig).apply {
            setEndpoint(ossConfig.endpoint)
            setS3ClientOptions(s3ClientOptions)
        }
        // 反射设置 clientRegion
        try {
            // Writes ossConfig.region into the client's private clientRegion field; if the field
            // is missing or the set fails, the error is only logged and the client keeps the
            // region it was built with.
            val clientRegionField = mAmazonS3!!.javaClass.getDeclaredField("clientRegion")
            clientRegionField.isAccessible = true
            clientRegionField.set(mAmazonS3, ossConfig.region)
            Mloger.d("成功通过反射设置 clientRegion 为: ${ossConfig.region}")
        } catch (e: Exception) {
            Mloger.e("反射设置 clientRegion 失败: ${e.message}", e)
        }
    }

    /**
     * After clearing, uploads fail in ossUpload until init is called again.
     */
    override fun clear() {
        mAmazonS3 = null
        ossConfig = null
        mOssToken = null
    }

    override fun upload(
        build: UpLoadBuilder,
        domain: BeanDoMain
    ) {

        // Builders rejected by checkBuilder return here before any transfer starts.
        if (!checkBuilder(build)) {
            return
        }
        // 处理oss业务
        Dispatchers.IO.mLaunchJob {
            try {
                // 取出文件
                val filepath = build.path
                // 取出bytearray
                val byteArray = if (filepath.isNullOrEmpty()) build.fileByte else null
                // Object key is folder/name, e.g. folder "img" and name "a.png" give "img/a.png".
                var suffix = "${domain.folder}/${build.name}"
                // Percent is a 0..1 fraction, e.g. 512 of 2048 bytes gives 0.25; ossUpload calls
                // this only when total is above zero, so the division never sees zero.
                val callback: (Long, Long) -> Unit = { current: Long, total: Long ->
                    val percent = current.toDouble() / total
                    Mloger.d("progressCallback percent: $percent current: $current total: $total")
                    Dispatchers.Main.mLaunchJob {
                        build.progressBack?.invoke(percent)
                    }
                }

                // 上传
                suspend fun retryUpload(): String? {
                    // Performs a single ossUpload call with the shared client.
                    return ossUpload(filepath, byteArray, suffix, callback, true)
                }

                val result = retryUpload()

                // 回调结果
                withContext(Dispatchers.Main) {
                    // A null or empty URL from ossUpload counts as failure.
                    if (!result.isNullOrEmpty()) {
                        // 成功
                        backSuss(build, BeanUploadRes(true, result))
                    } else {
                        // 文件上传失败
                        var errorMsg = StringUtils.getString(R.string.upload_upload_failed)
                        backFail(build, errorMsg)
                        Mloger.d("miniO上传失败，强制更新 token")
                        UpLoadManager.instance.retryMinIO()
                    }
                }
            } catch (e: Exception) {
                // Exceptions take the same failure path as a null result, with callbacks posted to
                // the main dispatcher.
                Mloger.e("[upload error]", e)
                Dispatchers.Main.mLaunchJob {
                    // 文件上传失败
                    var errorMsg = StringUtils.getString(R.string.upload_upload_failed)
                    backFail(build, errorMsg)
                    Mloger.d("miniO上传失败，强制更新 token")
                    UpLoadManager.instance.retryMinIO()
                }
            }
        }
    }

    override suspend fun syncUpload(
        build: UpLoadBuilder,
        domain: BeanDoMain
    ): BeanUploadRes {
        // Suspends the caller until upload reports through the callbacks installed below.
        return suspendCancellableCoroutine { continuation ->
            val beanRes = BeanUploadRes()
            if(!checkBuilder(build, false)) {
                // A rejected builder resumes at once with a default BeanUploadRes.
                continuation.resume(beanRes)
                return@suspendCancellableCoroutine
            }

            // These replace any sussBack and failBack the caller had set on the builder.
            build.sussBack = { beanUploadRes ->
                continuation.resume(beanUploadRes)
            }
            build.failBack = {
                continuation.resume(BeanUploadRes(false))
            }
            upload(
                build,
                domain
            )
        }
    }

    /**
     * OSS上传
     */
    private suspend fun ossUpload(
        filepath: String?,
        byteArray: ByteArray?,
        cosPath: String,
        progressCallback: ((current: Long, total: Long) -> Unit)? = null,
        attemptRetry: Boolean = true,
        customS3Client: AmazonS3? = null
    ): String? {
        // A passed-in client overrides the one built by init.
        val s3Client = customS3Client ?: mAmazonS3
        if (s3Client == null || ossConfig == null) {
            Mloger.d("初始化异常：AmazonS3 或 ossConfig 为空")
            return null
        }
        // Bridges the callback-based transfer into a suspend call: COMPLETED resumes with the URL,
        // while onError and any exception thrown while starting the transfer resume with null.
        return suspendCancellableCoroutine { cont ->
            try {
                // This metadata, stamped with server time, is passed only for the byte-array
                // upload; file uploads get a fresh empty ObjectMetadata.
                val meta = ObjectMetadata().apply { lastModified = Date(TimeUtils.getServerMillis()) }
                val transferUtility = TransferUtility.builder()
                    .context(BaseApp.instance())
                    .s3Client(s3Client)
                    .build()

                // The listener goes in with the upload: one set after it misses the states a quick
                // transfer has already reached, and a missed COMPLETED leaves this call waiting.
                val listener = object : TransferListener {
                    override fun onStateChanged(id: Int, state: TransferState?) {
                        state?.let {
                            Mloger.d("state:$state")
                            when (it) {
                                TransferState.COMPLETED -> {
                                    // 上传成功，拼接完整url
                                    val url = "${ossConfig?.domain}/${ossConfig?.bucket}/${cosPath}"
                                    Mloger.d("COMPLETED url:$url")
                                    cont.resume(url)
                                }

                                TransferState.FAILED, TransferState.CANCELED -> {
                                    // 上传失败或取消
                                    Mloger.e("上传失败或被取消: $state")
                                }
                                else -> { /* 其他状态忽略 */
                                }
                            }
                        }
                    }

                    override fun onProgressChanged(id: Int, bytesCurrent: Long, bytesTotal: Long) {
                        // Progress with an unknown or zero total is dropped before it reaches the
                        // percent callback.
                        if (bytesTotal > 0) {
                            progressCallback?.invoke(bytesCurrent, bytesTotal)
                        }
                    }

                    override fun onError(id: Int, ex: Exception?) {
                        ex?.let { Mloger.e("上传错误: ${it.message}") }
                        // A null result is what upload treats as failure.
                        cont.resume(null)
                    }
                }
                if (filepath != null) {
                    val file = File(filepath)
                    // A missing or zero-length file throws, which the catch below turns into a
                    // null result.
                    if (file.exists() && file.length() > 0) {
                        transferUtility.upload(ossConfig?.bucket, cosPath, file, ObjectMetadata(), null, listener)
                    } else {
                        throw Exception("文件不存在或者文件大小为0 路径 $filepath")
                    }
                } else if (byteArray != null) {
                    // Stream uploads need the length set explicitly, taken here from the array
                    // size.
                    meta.contentLength = byteArray.size.toLong()
                    val options = UploadOptions
                        .builder()
                        .bucket(ossConfig?.bucket)
                        .objectMetadata(meta)
                        .transferListener(listener)
                        .build()
                    transferUtility.upload(
                        cosPath,
                        ByteArrayInputStream(byteArray),
                        options
                    )
                } else {
                    // Reached only when both the path and the bytes are null; the catch resumes
                    // with null.
                    throw Exception("filepath和byteArray不能同时为空")
                }
            } catch (e: Exception) {
                Mloger.e("Upload failed: ${e.message}")
                cont.resume(null)
            }
        }
    }
}
