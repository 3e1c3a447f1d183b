/*
 * Hands out cached service objects per interface class, each built through the BaseClient base
 * with a request interceptor picked by the public entry point. Form calls get a query-parameter
 * interceptor, JSON calls a bearer-token interceptor, and SASS JSON calls one that also decrypts
 * response bodies. All three entry points go through provideService. It keeps each service and the
 * base URL it was built for in a pair of maps and rebuilds only when the class is new or the base
 * URL differs.
 */
package com.jallalia.lib.http

import android.net.Uri
import android.text.TextUtils
import com.jallalia.lib.framework.http.BaseClient
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.utlis.AESHelper
import com.tencent.mars.xlog.Mloger
import java.util.concurrent.ConcurrentHashMap
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.ResponseBody.Companion.toResponseBody

/**
 * 请求入口
 */
class AppClient : BaseClient() {

    /**
     * The single shared client is created lazily on the first read of instance or the first call
     * to getInstance(), and both return the same object.
     */
    companion object {
        @JvmStatic fun getInstance() = instance
        @get:JvmName("instance")
        val instance: AppClient by lazy {
            AppClient()
        }
    }

    /**
     * Form cache: a service per interface class, with mUrl holding the base URL each one was built
     * against; provideService writes the two maps together.
     */
    private val mService = ConcurrentHashMap<Class<*>, Any>()
    private val mUrl     = ConcurrentHashMap<Class<*>, String>()

    /**
     * JSON cache shared by provideJsonService and provideSassJsonService; both key by class, so an
     * entry built by one is returned by the other for the same class and base URL without its
     * interceptor being applied again.
     */
    private val mJsonService = ConcurrentHashMap<Class<*>, Any>()
    private val mJsonUrl = ConcurrentHashMap<Class<*>, String>()

    // 这个只用于表单
    @Synchronized
    fun <T> provideXFromService(
        baseUrl: String,
        cls: Class<T>,
        outTime: Long,
        customInterceptor: Interceptor? = null
    ): T {
        return provideService(
            mService,
            mUrl,
            baseUrl,
            cls,
            outTime,
            QueryParameterInterceptor(),
            customInterceptor
        )
    }

    // 纯JSON请求，有token时添加认证头
    @Synchronized
    fun <T> provideJsonService(
        baseUrl: String,
        cls: Class<T>,
        outTime: Long,
        customInterceptor: Interceptor? = null
    ): T {
        // The token is read twice per request; when it is empty, neither Authorization nor
        // Content-Type is added and the request goes out unchanged.
        val interceptor = Interceptor { chain ->
            val mBuild = chain.request().newBuilder()
            if (!TextUtils.isEmpty(UserInfoUtils.instance.getTokenId())) {
                mBuild.addHeader("Authorization", "Bearer ${UserInfoUtils.instance.getTokenId()}")
                mBuild.addHeader("Content-Type", "application/json; charset=utf-8")
            }
            chain.proceed(mBuild.build())
        }

        return provideService(
            mJsonService,
            mJsonUrl,
            baseUrl,
            cls,
            outTime,
            interceptor,
            customInterceptor
        )
    }

    // 这个只用于SASS服务的JSON请求
    @Synchronized
    fun <T> provideSassJsonService(
        baseUrl: String,
        cls: Class<T>,
        outTime: Long,
        customInterceptor: Interceptor? = null
    ): T {
        // Unlike the plain JSON interceptor, Content-Type is added on every request and only
        // Authorization depends on the token.
        val interceptor = Interceptor { chain ->
            val originalRequest = chain.request()
            val mBuild = originalRequest.newBuilder()
            
            if (!TextUtils.isEmpty(UserInfoUtils.instance.getTokenId())) {
                mBuild.addHeader("Authorization", "Bearer ${UserInfoUtils.instance.getTokenId()}")
            }
            
            mBuild.addHeader("Content-Type", "application/json; charset=UTF-8")
            
            Mloger.d("[baseUrl] ${originalRequest.url}")
            val response = chain.proceed(mBuild.build())
            try {
                // string() reads the whole body, which can then not be read again, so both returns
                // below attach a newly built body.
                val encryptedResponse = response.body!!.string()
                Mloger.d("解密前的数据 [encryptedResponse]${encryptedResponse}")
                if (encryptedResponse.isNotEmpty()) {
                    // A null from decryptV2 is treated like an empty result, so the text falls
                    // through to the raw-text rebuild below.
                    val decryptedResponse = AESHelper.decryptV2(encryptedResponse) ?: ""
                    if (decryptedResponse.isNotEmpty()) {
                        Mloger.d("解密后的数据 [decryptedResponse]${decryptedResponse}")
                        return@Interceptor response.newBuilder().body(
                            decryptedResponse.toResponseBody("application/json; charset=UTF-8".toMediaTypeOrNull())
                        ).build()
                    }
                }
                // 响应体已被读取，未解密时用读出的原文重建响应体
                return@Interceptor response.newBuilder().body(
                    encryptedResponse.toResponseBody(response.body?.contentType())
                ).build()
            } catch (e: Exception) {
                e.printStackTrace()
                // 如果解析出现问题，直接返回原始请求数据
            }
            response
        }

        return provideService(
            mJsonService,
            mJsonUrl,
            baseUrl,
            cls,
            outTime,
            interceptor,
            customInterceptor
        )
    }

    @Synchronized
    private fun <T> provideService(
        service: ConcurrentHashMap<Class<*>, Any>,
        url: ConcurrentHashMap<Class<*>, String>,
        baseUrl: String,
        cls: Class<*>,
        outTime: Long,
        interceptor: Interceptor,
        customInterceptor: Interceptor? = null
    ): T {
        // A cached service is reused only when its stored base URL equals baseUrl exactly; a class
        // cached for one host and requested with another gets a new service that replaces the old
        // entry.
        var retrofit = service[cls]
        Mloger.d("初始化Service [service]$cls [baseUrl]$baseUrl [retrofit]${retrofit}")

        if (retrofit == null || url[cls] != baseUrl) {
            addInterceptor(interceptor)

            // 添加自定义的拦截器
            addDomainSwitchingInterceptor(customInterceptor)

            // The timeout comes from the caller (BaseApi defaults to 10000), and the service is
            // created only after the interceptors and base URL have been handed to the base class.
            attachBaseUrl(baseUrl, false, outTime)

            retrofit = createService(cls)
            service[cls] = retrofit!!
            url[cls] = baseUrl
        }

        // Unchecked cast: the stored value came from createService(cls), so it is only as correct
        // as the T the caller pairs with cls.
        return retrofit as T
    }

    override fun logHttp(message: String) {
        Mloger.d(message)
    }

    override fun errHttp(errorUrl: String, t: Throwable?, code: Int?) {
        Mloger.d("请求失败 错误地址 $errorUrl || $code ||  $t ")
    }

    fun getHostWithPort(url: String): String {
        val uri = Uri.parse(url)
        val host = uri.host ?: ""
        val port = uri.port

        return if (port != -1) {
            "$host:$port"
        } else {
            host
        }
    }
}
