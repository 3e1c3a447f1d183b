/*
 * Manages file uploads to object storage and the settings they need. Setup fetches storage
 * credentials, picks a provider-specific SDK logic from the returned provider type and initialises
 * it. For MinIO it also probes the listed domains and installs a URL rewrite rule for the first
 * healthy one. A separate per-upload-type bucket config comes from memory, a gzipped local copy or
 * the network. upload and syncUpload refresh expired credentials through checkCredentials,
 * reinitialise the SDK logic with the first config entry and token, then hand the builder and
 * folder to it; mOssInfo, mOssSDkLogic and the bucket map are shared mutable state that clear
 * resets.
 */
package com.jallalia.lib.upload

import android.net.Uri
import android.text.TextUtils
import com.blankj.utilcode.util.StringUtils
import com.google.gson.Gson
import com.jallalia.lib.cons.SassCons
import com.jallalia.lib.extend.subscribeRes
import com.jallalia.lib.framework.extend.mDefault
import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.lib.framework.extend.mLaunchJob
import com.jallalia.lib.imageload.rewrite.DomainRewriteRule
import com.jallalia.lib.imageload.rewrite.DomainRewriter
import com.jallalia.lib.upload.bean.BeanDoMain
import com.jallalia.lib.upload.bean.BeanFileService
import com.jallalia.lib.upload.bean.BeanUploadRes
import com.jallalia.lib.upload.bean.OssInfo
import com.jallalia.lib.upload.bean.OssType
import com.jallalia.lib.upload.config.UpLoadBuilder
import com.jallalia.lib.upload.http.UpLoadApi
import com.jallalia.lib.upload.utils.BaseSDKLogic
import com.jallalia.lib.upload.utils.MinIOSDKLogic
import com.jallalia.lib.upload.utils.ObsSDKLogic
import com.jallalia.lib.upload.utils.OssSDKLogic
import com.jallalia.lib.upload.utils.UploadUtils
import com.jallalia.lib.upload.utils.oss.tencent.TencentOssLogic
import com.jallalia.utlis.AppUtils
import com.jallalia.utlis.GzipUtil
import com.jallalia.utlis.JsonUtils
import com.jallalia.utlis.SPUtils
import com.jallalia.utlis.TimeUtils
import com.tencent.mars.xlog.Mloger
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.resume

/**
 * Reached through the lazily created companion instance, so the fields below are shared by every
 * caller.
 */
class UpLoadManager {
    /**
     * Created in initOssConfig from the provider type and kept until clear sets it back to null;
     * upload fails straight away while it is null.
     */
    private var mOssSDkLogic: BaseSDKLogic? = null

    /**
     * Server time in milliseconds when the bucket config was last fetched or restored; zero makes
     * isOutTime report it expired.
     */
    private var mNowGetServiceTime: Long = 0

    /**
     * Latest credentials, configs and MinIO domain list from getOssConfig; replaced only when a
     * fetch succeeds.
     */
    private var mOssInfo: OssInfo? = null

    /**
     * Counts consecutive failed fetches inside update; reset to zero on success or once the limit
     * is passed.
     */
    private val mRetryTimes = AtomicInteger(0)

    //桶名和域名配置
    private var map = HashMap<String, BeanDoMain>()
    /**
     * Built on first use with the short timeouts of createOkhttpClient and reused by every health
     * check.
     */
    val okhttpClient : OkHttpClient by lazy {
        createOkhttpClient()
    }
    /**
     * The chosen MinIO domain is kept in default SharedPreferences under "ossDomain" so it
     * survives restarts; a missing value reads back as an empty string.
     */
    private fun getLoadDomain(): String {
        val ossDomain = SPUtils.get("ossDomain", "") ?: ""
        Mloger.d("获取 ossDomain：$ossDomain")
        return ossDomain
    }

    private fun setLoadDomain(domain: String) {
        Mloger.d("缓存ossDomain:$domain")
        SPUtils.put("ossDomain", domain)
    }

    /**
     * Fetches new credentials when forced or when isValid reports the token as near expiry;
     * otherwise returns true without any network call.
     */
    private suspend fun checkCredentials(
        forceUpdate: Boolean = false,
        useSecondUrl: Boolean = false
    ): Boolean {
        when {
            forceUpdate -> {
                Mloger.d("强制更新OssInfo")
                return update(useSecondUrl)
            }

            !isValid() -> {
                Mloger.d("密钥已失效")
                return update(useSecondUrl)
            }

            else -> return true
        }
    }

    private fun isValid(): Boolean {
        val current = TimeUtils.getServerMillis()
        val expireTime = mOssInfo?.token?.expireTimeIn ?: 0L
        // Tokens count as expired one minute early, e.g. expireTimeIn 1,000,000 ms stays valid
        // only while server time is at most 940,000 ms; a missing or zero expiry is always
        // invalid.
        return expireTime > 0 && current <= expireTime - 60 * 1000L
    }

    private suspend fun update(useSecondUrl: Boolean = false): Boolean {
        val currTime = mRetryTimes.get()
        Mloger.d("[update currTime]${currTime}")
        // Failed fetches recurse: counts 0 to 5 each trigger a fetch, so after six failures the
        // seventh call sees 6 > 5, resets the counter and returns false. The retries pass
        // useSecondUrl false even when the first attempt asked for the second address.
        if (currTime > 5) {
            // 清除重试计数
            mRetryTimes.set(0)
            return false
        }

        val newOssInfo = getOssConfig(useSecondUrl)
        Mloger.d("getOssConfig:${newOssInfo}")
        return if (newOssInfo != null) {
            // 清除重试计数
            mRetryTimes.set(0)
            // 保存凭证到内存
            mOssInfo = newOssInfo
            Mloger.d("更新OssInfo mOssInfo:$mOssInfo")
            true
        } else {
            Mloger.d("[update getOssConfig is null]${currTime}")
            // 重试请求（仅在失败时重试）
            mRetryTimes.incrementAndGet()
            update(false)
        }
    }

    // 网络请求方法
    private suspend fun getOssConfig(useSecondUrl: Boolean = false) =
        suspendCancellableCoroutine<OssInfo?> { cont ->
            subscribeRes(
                UpLoadApi.getInstance().getTencentStsDomain(useSecondUrl),
                { _, _, _ -> cont.resume(null) },
                { cont.resume(it) },
            )
        }

    /**
     * 初始化ossDiy
     */
    @Synchronized
    fun init() {
        // initOssConfig does its work inside mLaunchJob, and getServiceFile gets an empty
        // callback, so init only starts the loading.
        initOssConfig()
        getServiceFile {
        }
    }

    private fun initOssConfig(useSecondUrl: Boolean = false) {
        mLaunchJob {
            if (!checkCredentials(true, useSecondUrl)) {
                Mloger.e("初始化失败: 获取OSS配置信息失败")
                return@mLaunchJob
            }
            // The SDK logic is chosen only while none exists; later runs, such as retryMinIO,
            // reuse it and only re-run its init with the fresh config. Unknown provider types fall
            // back to the Tencent logic.
            if (mOssSDkLogic == null) {
                Mloger.d("初始化OssSDkLogic mOssInfo:$mOssInfo")
                val ossType = mOssInfo?.storageProvider
                mOssSDkLogic = when {
                    ossType == OssType.TENCENT.type -> {
                        Mloger.d("init OssType.TENCENT")
                        TencentOssLogic()
                    }

                    ossType == OssType.HUAWEI.type -> {
                        Mloger.d("init OssType.HUAWEI")
                        ObsSDKLogic()
                    }

                    ossType == OssType.ALI.type -> {
                        Mloger.d("init OssType.ALI")
                        OssSDKLogic()
                    }

                    ossType == OssType.MINIO.type -> {
                        Mloger.d("init OssType.MINIO")
                        MinIOSDKLogic()
                    }

                    else -> TencentOssLogic()
                }
            }
            val configList = mOssInfo?.config ?: run {
                Mloger.e("初始化失败: OSS配置为空")
                return@mLaunchJob
            }
            val config = configList.firstOrNull() ?: run {
                Mloger.e("初始化失败: OSS配置为空")
                return@mLaunchJob
            }
            // Only the first config entry is used; its endpoint is saved in SassCons before the
            // SDK logic is initialised with it.
            SassCons.saveOssEndPoint(config.endpoint)
            mOssInfo?.token ?: run {
                Mloger.e("初始化失败: token为空")
                return@mLaunchJob
            }
            mOssSDkLogic?.init(config, mOssInfo?.token!!)

            // Non-MinIO providers need no domain probing, so the cached domain and any rewrite
            // rule are dropped.
            if(mOssInfo?.storageProvider != OssType.MINIO.type){
                setLoadDomain("")
                DomainRewriter.setRule(null)
                return@mLaunchJob
            }

            // A cached domain the server no longer lists is discarded so getAvailableMinIODomain
            // will not probe it.
            if (getLoadDomain().isNotEmpty()) {
                if (mOssInfo?.domains?.contains(getLoadDomain()) == false) {
                    setLoadDomain("")
                }
            }
            val availableDomain = getAvailableMinIODomain()
            if (availableDomain != null) {
                Mloger.d("使用可用的MinIO域名: $availableDomain")
                domainRewriter(availableDomain)
                // When the healthy domain differs from the configured one, credentials are fetched
                // again with useSecondUrl true and this whole sequence runs again in a new job.
                if (config.domain != availableDomain) {
                    retryMinIO()
                }
            } else {
                Mloger.e("未找到可用的MinIO域名，使用原始配置")
                DomainRewriter.setRule(null)
            }
        }
    }

    /**
     * Forces a credential refresh from the second address and redoes the provider and domain
     * setup.
     */
    fun retryMinIO(){
        initOssConfig(true)
    }

    /**
     * An empty domain leaves the current rule in place.
     */
    private fun domainRewriter(domain: String) {
        if (domain.isNotEmpty()) {
            // 将地址的协议和域名替换为可用的MinIO域名
            DomainRewriter.setRule(object : DomainRewriteRule {
                // Keeps path, query and fragment and swaps only scheme and authority, so an image
                // URL on the old host becomes the same path on the healthy MinIO host; a URL
                // without a host, or a domain that does not parse to one, is returned unchanged.
                override fun rewriteIfMatch(url: String): String? {
                    val uri = Uri.parse(url)
                    val target = Uri.parse(domain)
                    if (uri.host.isNullOrEmpty() || target.host.isNullOrEmpty()) {
                        return url
                    }
                    return uri.buildUpon()
                        .scheme(target.scheme)
                        .encodedAuthority(target.encodedAuthority)
                        .build()
                        .toString()
                }
            })
        }
    }

    /** The client of the storage health checks: short timeouts, so a dead host is noticed quickly. */
    private fun createOkhttpClient(): OkHttpClient {
        return OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build()
    }

    /**
     * Sends a HEAD request on the IO dispatcher and treats any 2xx reply as healthy; a malformed
     * URL, a timeout or any other exception counts as unhealthy.
     */
    suspend fun checkMinioHealth(domain: String): Boolean = withContext(Dispatchers.IO) {
        // 请求域名检测MinIO服务是否可用
        try {
            val request = Request.Builder().url(domain).head().build()
            okhttpClient.newCall(request).execute().use { it.isSuccessful }
        } catch (e: Exception) {
            false
        }
    }

    /**
     * 并发检测多个域名，返回第一个检测成功的域名
     */
    private suspend fun findHealthyDomain(domains: List<String>): String? {
        if (domains.isEmpty()) {
            return null
        }

        // 使用协程并发检测，返回第一个成功的结果
        Mloger.d("开始并发竞争检测 ${domains.size} 个域名: $domains")
        // All probes run in parallel; the first success completes the deferred and later
        // completions are ignored, while a watcher completes it with null once every probe has
        // finished without success. The remaining probes are then cancelled, and coroutineScope
        // returns only after its children end.
        return coroutineScope {
            val result = CompletableDeferred<String?>()
            val jobs = domains.map { domain ->
                launch {
                    if (checkMinioHealth(domain)) {
                        result.complete(domain)
                    }
                }
            }
            launch {
                jobs.joinAll()
                result.complete(null)
            }
            val healthyDomain = result.await()
            jobs.forEach { it.cancel() }
            healthyDomain
        }
    }

    /**
     * Tries the cached domain on its own first, then races the full list; a winner from the race
     * becomes the new cached domain.
     */
    private suspend fun getAvailableMinIODomain(): String? {
        val domainList = mOssInfo?.domains ?: emptyList()
        val cachedDomain = getLoadDomain()
        Mloger.d("获取可用MinIO域名 - 缓存域名: $cachedDomain, 配置域名列表: $domainList")

        // 详细日志：检测缓存域名
        if (cachedDomain.isNotEmpty()) {
            Mloger.d("检测缓存域名: $cachedDomain")
            val isHealthy = checkMinioHealth(cachedDomain)
            if (isHealthy) {
                Mloger.d("缓存域名可用: $cachedDomain")
                return cachedDomain
            } else {
                Mloger.d("缓存域名不可用: $cachedDomain")
            }
        }

        // 缓存域名无效且没有配置域名
        if (domainList.isEmpty()) {
            Mloger.d("未找到任何可用的MinIO域名")
            return null
        }

        Mloger.d("缓存域名不可用，开始并发检测域名列表")

        // 并发检测域名列表
        val healthyDomain = findHealthyDomain(domainList)
        return if (healthyDomain != null) {
            Mloger.d("找到可用域名，更新缓存: $healthyDomain")
            setLoadDomain(healthyDomain)
            healthyDomain
        } else {
            Mloger.d("未找到任何可用的MinIO域名")
            null
        }
    }

    /**
     * 清除OSS配置
     */
    fun clear() {
        // Runs in a job launched on mDefault, so state is reset after clear returns; it also
        // empties the mw_upsf preferences, so the next getServiceFile has neither a memory nor a
        // stored copy to reuse.
        mLaunch(mDefault) {
            mNowGetServiceTime = 0
            map.clear()
            mOssSDkLogic?.clear()
            mOssSDkLogic = null
            mOssInfo = null
            setLoadDomain("")
            SPUtils.clear(SP_NAME)
        }
    }

    // 上传业务获取桶名地域的配置
    private fun getServiceFile(b: () -> Unit) {
        // Sources in order: the in-memory map if filled within the last 24 hours, then the gzipped
        // JSON in the mw_upsf preferences if its stored time is fresh and it was saved by the same
        // app version code, otherwise a network request; b is called on each path.
        if (map.isNotEmpty() && !isOutTime()) {
            b()
            return
        }
        val localDomain = getLocalDomain()
        // The stored fetch time is loaded before the local copy is judged, so isOutTime measures
        // the age of the saved data.
        mNowGetServiceTime = SPUtils.get(SP_NAME, SP_TIME, 0L)
        if (localDomain != null && !isOutTime() && SPUtils.get(SP_NAME, SP_VERSION, 0) == AppUtils.getAppVersionCode()) {
            analyDomain(localDomain)
            b()
        } else {
            getStsDomain(b)
        }
    }

    private fun getLocalDomain(): BeanFileService? {
        // Stored data is gzip-compressed JSON; data that decompresses to nothing or fails to parse
        // gives null.
        val data: String = SPUtils.get(SP_NAME, SP_DATA, "") ?: return null
        val domains: String? = GzipUtil.uncompress(data)
        if (TextUtils.isEmpty(domains)) {
            return null
        }
        return try {
            Gson().fromJson(domains, BeanFileService::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Fills eight map entries keyed by UpEnum name; types not listed here get no entry.
     */
    private fun analyDomain(value: BeanFileService) {
        map[UpEnum.ALBUM.name] = value.services.album
        map[UpEnum.GROUP_ALBUM.name] = value.services.groupAlbum
        map[UpEnum.CHATIMG.name] = value.services.img
        map[UpEnum.CHATVIDEO.name] = value.services.video
        map[UpEnum.CHATVOICE.name] = value.services.audio
        map[UpEnum.SDK.name] = value.services.sdkImg
        map[UpEnum.TRANSFILE.name] = value.services.file
        map[UpEnum.MOMENTS.name] = value.services.moments
    }

    /**
     * On failure the stored copy, if any, is loaded and its saved time restored; on success the
     * result is loaded, stamped with server time and saved compressed together with that time and
     * the app version code.
     */
    private fun getStsDomain(b: () -> Unit) {
        // 请求bucket、domain配置，失败时使用已存储的配置
        subscribeRes(UpLoadApi.getInstance().stsDomain,
            { _, _, _ ->
                getLocalDomain()?.let {
                    analyDomain(it)
                }
                mNowGetServiceTime = SPUtils.get(SP_NAME, SP_TIME, 0L)
                b()
            },
            {
                analyDomain(it)
                mNowGetServiceTime = TimeUtils.getServerMillis()
                val serviceString = JsonUtils.toJsonData(it)
                val zipString = GzipUtil.compress(serviceString)
                SPUtils.put(SP_NAME, SP_DATA, zipString)
                SPUtils.put(SP_NAME, SP_TIME, mNowGetServiceTime)
                SPUtils.put(SP_NAME, SP_VERSION, AppUtils.getAppVersionCode())
                b()
            }
        )
    }

    private fun isOutTime(): Boolean {
        // The window is 86,400,000 ms, i.e. 24 hours, measured against server time.
        return TimeUtils.getServerMillis() - mNowGetServiceTime > 24 * 60 * 60 * 1000L
    }

    /**
     * Also starts getServiceFile, whose loading may finish later. The returned value carries only
     * the folder name chosen from type; types not listed, and null, map to "file".
     */
    private fun getBucketAndDomain(type: UpEnum?): BeanDoMain? {
        getServiceFile { }
        val info = type?.let { map[it.name] }
        info?.apply {
            this.type = UploadUtils.isDomainAlipay(this.domain)
        }
        val path = when (type) {
            UpEnum.SDK -> "SDK"
            UpEnum.CHATIMG -> "imgsingle"
            UpEnum.CHATVIDEO -> "videosingle"
            UpEnum.CHATVOICE -> "voicesingle"
            UpEnum.CHAT_FILE -> "file_single"
            UpEnum.GROUP_ALBUM -> "albumgroup"
            UpEnum.REMARK_AVATAR, UpEnum.AVATAR -> "usericon"
            UpEnum.GROUP_CHAT_FILE -> "file_group"
            UpEnum.COLLECTION -> "collection"
            UpEnum.GROUP_AVATAR -> "usericongroup"
            UpEnum.GROUP_CHATIMG -> "imggroup"
            UpEnum.GROUP_CHATVIDEO, UpEnum.GROUP_CHATVOICE -> "voicegroup"
            UpEnum.ERROR_LOG -> "errorlog"
            UpEnum.COMPLAIN -> "complain"
            else -> "file"
        }
        return BeanDoMain(folder = path)
    }

    /**
     * 上传操作
     */
    fun upload(build: UpLoadBuilder) {
        val domain = getBucketAndDomain(build.type)
        Mloger.d("upload [build]($build) [domain]($domain))")

        if (domain == null) {
            build.failBack?.invoke(StringUtils.getString(R.string.upload_domain_request_failed))
            return
        }

        if (mOssSDkLogic == null) {
            build.failBack?.invoke(StringUtils.getString(R.string.upload_domain_request_failed))
            return
        }

        // Credentials are checked inside the job so an expired token is refreshed before
        // uploading; the SDK logic is then reinitialised with the first config and the current
        // token on every upload.
        mLaunchJob {
            if (!checkCredentials()) {
                build.failBack?.invoke(StringUtils.getString(R.string.upload_domain_request_failed))
                return@mLaunchJob
            }
            Mloger.d("upload-----($build)||||($domain))")
            when {
                mOssInfo?.config?.firstOrNull() != null -> {
                    val config = mOssInfo?.config?.firstOrNull()!!
                    if (mOssInfo?.token != null) {
                        mOssSDkLogic?.init(config, mOssInfo?.token!!)
                    } else {
                        build.failBack?.invoke(StringUtils.getString(R.string.upload_domain_request_failed))
                    }
                }

                else -> {
                    // case others
                }
            }
            // With an empty config list the SDK logic keeps the settings from its previous init.
            mOssSDkLogic?.upload(build, domain)
        }
    }

    /**
     * 同步上传
     * @param build UpLoadBuilder
     * @return BeanUploadRes
     */
    suspend fun syncUpload(
        build: UpLoadBuilder,
    ): BeanUploadRes {
        // Same steps as upload, but suspending in the caller's coroutine and returning a result; a
        // missing SDK logic gives a failed BeanUploadRes instead of a callback.
        val domain = getBucketAndDomain(build.type)
        if (domain == null) {
            return BeanUploadRes(false, StringUtils.getString(R.string.upload_request_failed))
        }
        // When expired credentials cannot be refreshed, failure is reported both through failBack
        // and in the returned result.
        if (!checkCredentials()) {
            build.failBack?.invoke(StringUtils.getString(R.string.upload_domain_request_failed))
            return BeanUploadRes(false, StringUtils.getString(R.string.upload_request_failed))
        }

        when {
            mOssInfo?.config?.firstOrNull() != null -> {
                val config = mOssInfo?.config?.firstOrNull()!!
                if (mOssInfo?.token != null) {
                    mOssSDkLogic?.init(config, mOssInfo?.token!!)
                } else {
                    build.failBack?.invoke(StringUtils.getString(R.string.upload_domain_request_failed))
                }
            }

            else -> {
                // case others
            }
        }
        Mloger.d("syncUpload upload-----($build)||||($domain))")
        return mOssSDkLogic?.syncUpload(build, domain)
            ?: BeanUploadRes(false, StringUtils.getString(R.string.upload_request_failed))
    }
    /**
     * The singleton is created on first access and shared; the JvmName makes its getter appear as
     * instance() to Java callers.
     */
    companion object {
        // 单例获取实例
        @get:JvmName("instance")
        val instance: UpLoadManager by lazy { UpLoadManager() }
        @JvmStatic
        fun getInstance(): UpLoadManager = instance

        /**
         * Preferences file holding the bucket config; the three keys below store its compressed
         * data, fetch time and app version code.
         */
        private const val SP_NAME = "mw_upsf"
        private const val SP_DATA = "data"
        private const val SP_TIME = "time"
        private const val SP_VERSION = "version"
    }
}
