/*
 * Base for per-feature API classes: a subclass names its service interface and may override the
 * address, timeout and custom interceptor, and the three provide methods pass those to the shared
 * AppClient. It also builds a failover interceptor for requests that throw or return a non-2xx
 * status. That interceptor replays the request against each host in BHttpCons.HTTP_SHORT_SERVICES,
 * keeping the path but swapping the base. A host that succeeds is recorded through
 * HttpCons.updateShortAdd, and hosts that fail through SassCons.saveShortIp, both posted to the
 * main thread.
 */
package com.jallalia.lib.http

import com.blankj.utilcode.util.ThreadUtils
import com.jallalia.lib.cons.HttpCons
import com.jallalia.lib.cons.SassCons
import com.tencent.mars.xlog.Mloger
import cons.BHttpCons
import java.io.IOException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor

/**
 * T is the service interface; getService must return its Class, because AppClient keys its caches
 * by it.
 */
abstract class BaseApi<T> {

    val PAGENO = "page"
    val PAGESIZE = "count"

    protected open fun getHttpAddr(): String = HttpCons.getHttpAddr()

    protected abstract fun getService(): Class<T>

    /**
     * Each call asks AppClient again, which returns its cached service unless the address from
     * getHttpAddr has changed since that service was built.
     */
    fun provideAppService(): T {
        return AppClient.instance.provideXFromService(getHttpAddr(), getService(), getOutTime(), getInterceptor())
    }

    // 带认证的JSON请求，有token时加上认证头
    fun provideAppJsonService(): T {
        return AppClient.instance.provideJsonService(getHttpAddr(), getService(), getOutTime(), getInterceptor())
    }

    // SASS服务的JSON请求专用方法
    fun provideSassJsonService(): T {
        return AppClient.instance.provideSassJsonService(getHttpAddr(), getService(), getOutTime(), getInterceptor())
    }

    /**
     * 获取自定义拦截器。
     */
    protected open fun getInterceptor(): Interceptor? {
        return null
    }

    /**
     * 获取设定的请求超时时间。
     */
    protected open fun getOutTime(): Long {
        return 10000L
    }

    /**
     * 获取短域ip重试拦截器
     * 在请求前设置originalRequest,在请求失败后使用shortList重试。
     */
    @get:JvmName("shortInterceptor") val shortInterceptor get() = getShortInterceptor()
    /**
     * Returns a new interceptor on every call, and the property above calls this too, so each read
     * yields a fresh instance.
     */
    fun getShortInterceptor(): Interceptor {
        return Interceptor { chain ->
            val originalRequest = chain.request()
            // 保存原始请求的URL
            val originalUrl = originalRequest.url.toString()
            Mloger.d("shortInterceptor originalRequest: $originalUrl")
            // 最近一次请求异常
            var lastException: Exception? = null
            try {
                // The first attempt sends the request unchanged. A 2xx response is returned at
                // once. A non-2xx response is closed and leaves lastException null, and a thrown
                // error is kept for the final throw.
                val response = chain.proceed(originalRequest)
                // 如果响应成功，直接返回
                if (response.isSuccessful) return@Interceptor response
                // 请求失败，处理备用逻辑
                Mloger.d("shortInterceptor原始请求失败，状态码: ${response.code}")
                response.close() // 确保响应被关闭
            } catch (e: Exception) {
                lastException = e
                Mloger.d("shortInterceptor原始请求异常: $e")
            }

            // 备用URL列表
            val shortList = BHttpCons.HTTP_SHORT_SERVICES
            Mloger.d("开始重试shortList:${shortList.toList()}")

            // 提取原始URL的基础部分和路径
            var baseUrlPart = ""
            var path = ""
            
            for (baseUrl in shortList) {
                if (baseUrl.endsWith("/") && originalUrl.startsWith(baseUrl)) {
                    baseUrlPart = baseUrl
                    path = originalUrl.substring(baseUrl.length)
                    break
                } else if (!baseUrl.endsWith("/") && originalUrl.startsWith("$baseUrl/")) {
                    baseUrlPart = baseUrl
                    path = originalUrl.substring("$baseUrl/".length)
                    break
                }
            }
            
            // 如果没有找到匹配的基础URL，尝试从原始URL中提取路径
            if (baseUrlPart.isEmpty()) {
                // When no listed host matches, path is the encoded path minus a leading short
                // segment: /short/user/info gives user/info, /short gives empty, /api/x gives
                // api/x.
                val url = originalRequest.url
                val pathSegments = url.encodedPath.trimStart('/')
                // 去掉路径开头的 "short/" 部分
                if (pathSegments.startsWith("short/")) {
                    path = pathSegments.substring("short/".length)
                } else if (pathSegments == "short") {
                    path = ""
                } else {
                    path = pathSegments
                }
            }

            // 只遍历shortList里的域名进行重试
            for (backupUrl in shortList) {
                // 跳过与原始域名相同的备用域名
                if (backupUrl == baseUrlPart) {
                    Mloger.d("shortInterceptor尝试备用域名为原始域名: $backupUrl 跳过")
                    continue
                }
                
                // The host and path are joined with exactly one slash, and an empty path retries
                // the bare host. A URL that fails to parse is only logged and skipped, leaving
                // lastException as it was.
                try {
                    // 构建新的请求URL
                    val newUrl = if (path.isNotEmpty()) {
                        // 确保没有双斜杠问题
                        if (backupUrl.endsWith("/")) "$backupUrl$path" else "$backupUrl/$path"
                    } else {
                        backupUrl
                    }
                    
                    // 创建 HttpUrl
                    val httpUrl = newUrl.toHttpUrlOrNull()
                    if (httpUrl != null) {
                        Mloger.d("shortInterceptor 构建新请求URL: $newUrl")
                        
                        // 创建新请求
                        val newRequest = originalRequest.newBuilder().url(httpUrl).build()
                        
                        // 发送请求
                        val response = chain.proceed(newRequest)
                        
                        // The first success returns at once, so later hosts are not tried. The
                        // record is posted to the main thread and may run after the response has
                        // already gone back.
                        if (response.isSuccessful) {
                            // 在主线程中更新IP
                            ThreadUtils.runOnUiThread {
                                HttpCons.updateShortAdd(backupUrl)
                            }
                            Mloger.d("shortInterceptor切换地址：$backupUrl 请求成功")
                            return@Interceptor response
                        } else {
                            // 在主线程中保存IP
                            ThreadUtils.runOnUiThread {
                                SassCons.saveShortIp(backupUrl)
                            }
                            Mloger.d("shortInterceptor切换地址：$backupUrl 请求失败，状态码: ${response.code}")
                            response.close() // 确保响应被关闭
                        }
                    } else {
                        Mloger.d("shortInterceptor无效的备用域名: $backupUrl")
                    }
                } catch (e: Exception) {
                    // Each thrown error replaces lastException, so the final throw reports the
                    // last host that threw, not the first failure.
                    lastException = e
                    // 在主线程中保存IP
                    ThreadUtils.runOnUiThread {
                        SassCons.saveShortIp(backupUrl)
                    }
                    Mloger.d("shortInterceptor切换地址：$backupUrl 发生异常: $e")
                }
            }

            // 所有重试都失败，抛出异常
            if (lastException != null) {
                Mloger.d("retryEndPoint getShortInterceptor请求失败：$lastException")
                // These three network errors only add a log line, and no further attempt follows.
                if (lastException is UnknownHostException || lastException is SocketTimeoutException ||
                    lastException is ConnectException) {
                    Mloger.d("retryEndPoint 请求 endPoint")
                }
            }
            // When every attempt failed by status alone, or the list is empty, an IOException
            // is thrown instead of returning a response.
            throw lastException ?: IOException("shortInterceptor All domain attempts failed")
        }
    }

}
