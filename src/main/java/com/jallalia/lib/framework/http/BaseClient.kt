/*
 * Builds one OkHttpClient and one Retrofit instance, then creates API service proxies from them.
 * addInterceptor must run before attachBaseUrl, because getInterceptor reads a lateinit field.
 * attachBaseUrl must run before createService. Every request passes through the header
 * interceptor, the custom interceptor, the logging interceptor and, when set, the domain-switching
 * interceptor, in that order. Logging output goes to logHttp and errHttp, which discard it unless
 * a subclass overrides them. Setting an interceptor after attachBaseUrl only takes effect on its
 * next call.
 */
package com.jallalia.lib.framework.http

import com.jallalia.lib.framework.http.impl.HttpLoggingInterceptor
import com.jallalia.lib.framework.http.impl.IRetrofit
import com.jallalia.utlis.AppUtils
import com.jallalia.utlis.TimeUtils
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

open class BaseClient : IRetrofit {
    lateinit var mRetrofit: Retrofit
    private lateinit var interceptor: Interceptor
    private var domainSwitchingInterceptor: Interceptor? = null
    private lateinit var okHttpClient: OkHttpClient

    /**
     * outTime is in milliseconds and applies to the read, connect and write timeouts alike. For
     * example, 15000 gives 15 seconds for each.
     */
    override fun attachBaseUrl(baseUrl: String, debug: Boolean, outTime: Long) {
        val logging = HttpLoggingInterceptor(object : HttpLoggingInterceptor.Logger {
            override fun log(message: String) {
                logHttp(message)
            }

            // An error report is forwarded only when it carries a URL.
            override fun errorHttp(errorUrl: String?, t: Throwable?, code: Int?) {
                errorUrl?.let { errHttp(it, t, code) }
            }
        })
        // BODY level passes full request and response bodies to logHttp.
        logging.setLevel(HttpLoggingInterceptor.Level.BODY)
        // addHeader appends rather than replaces. A header of the same name already on the request
        // is sent alongside these values.
        val headerInterceptor = Interceptor { chain ->
            val original = chain.request()
            val request =
                original.newBuilder()
                    .addHeader("innerVersionCode", AppUtils.getAppVersionCode().toString())
                    .addHeader("type", "1")
                    .addHeader("zwhl", "android")
                    .addHeader("channel", AppUtils.getMateDataKey("UMENG_CHANNEL"))
                    .addHeader("User-Agent", "jx/${AppUtils.getAppVersionName()} (android;${AppUtils.getSystemInfo()})")
                    .addHeader("jx-language", TimeUtils.getLocaleProvider().language)
                    .build()
            chain.proceed(request)
        }
        // Application interceptors run in the order they are added. Logging therefore sees the
        // added headers and the custom interceptor's changes, but runs before the domain-switching
        // interceptor.
        val builder = OkHttpClient.Builder()
            .readTimeout(outTime, TimeUnit.MILLISECONDS)
            .connectTimeout(outTime, TimeUnit.MILLISECONDS)
            .writeTimeout(outTime, TimeUnit.MILLISECONDS)
            .addInterceptor(headerInterceptor)
            .addInterceptor(getInterceptor())
            .addInterceptor(logging)
        if (null != domainSwitchingInterceptor) {
            builder.addInterceptor(domainSwitchingInterceptor!!)
        }
        val sslSocketFactory = SSLSocketClient.getSSLSocketFactory()
        val x509TrustManager = SSLSocketClient.getX509TrustManager()
        builder.sslSocketFactory(sslSocketFactory, x509TrustManager)
        builder.hostnameVerifier(SSLSocketClient.getHostnameVerifier())
        // Each call rebuilds the client and Retrofit, replacing the earlier instances.
        okHttpClient = builder.build()
        // Retrofit rejects a baseUrl whose path does not end in '/'.
        mRetrofit = Retrofit.Builder()
            .baseUrl(baseUrl)
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .client(okHttpClient)
            .build()
    }

    /**
     * 添加域名切换拦截器
     */
    open fun addDomainSwitchingInterceptor(interceptor: Interceptor?) {
        this.domainSwitchingInterceptor = interceptor
    }

    /**
     * 添加拦截器
     */
    open fun addInterceptor(interceptor: Interceptor) {
        // Required before attachBaseUrl, because getInterceptor would otherwise read an
        // uninitialized lateinit field and throw.
        this.interceptor = interceptor
    }

    /**
     * 拦截器
     */
    open fun getInterceptor(): Interceptor {
        return interceptor
    }

    override fun <T> createService(clz: Class<T>): T {
        // Throws if attachBaseUrl has not yet initialized mRetrofit.
        return mRetrofit.create(clz)
    }

    /**
     * 普通日志打印
     */
    override fun logHttp(message: String) {}

    /**
     * 错误日志打印
     */
    override fun errHttp(errorUrl: String, t: Throwable?, code: Int?) {}
}
