/*
 * Builds signed calls to the entrance service and sends them through an OkHttp interceptor that
 * falls back across other base URLs. Each public call formats the server time as a date string,
 * may encrypt a JSON body with AESHelper, signs the body with that date, and passes both to the
 * EntranceService proxy from provideSassJsonService, composed with RxUtils.compose. The
 * interceptor, returned by getInterceptor, first tries the original request, then each entrance
 * service that is not the original base, then a local server. The first successful base is stored
 * through HttpCons.updateEntranceAdd on the UI thread. Failures are collected into a masked
 * message that is thrown once all attempts fail.
 */
package com.jallalia.lib.http

import android.text.TextUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.ThreadUtils
import com.jallalia.lib.bean.BeanResponse
import com.jallalia.lib.bean.BeanSassEntrance
import com.jallalia.lib.bean.BeanServerInfo
import com.jallalia.lib.cons.HttpCons
import com.jallalia.lib.cons.SassCons
import com.jallalia.lib.framework.rxjava.RxUtils
import com.jallalia.utlis.AESHelper
import com.jallalia.utlis.TimeUtils
import com.tencent.mars.xlog.Mloger
import cons.BHttpCons
import io.reactivex.Observable
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor

/**
 * sass服务
 */
class SassCheckServerIdHttpApi : BaseApi<EntranceService>() {
    /**
     * Lazy singleton: getInstance and instance return the same object, created on first access;
     * Kotlin's default lazy synchronizes that creation.
     */
    companion object {
        @JvmStatic fun getInstance() = instance
        @get:JvmName("instance")
        val instance: SassCheckServerIdHttpApi by lazy { SassCheckServerIdHttpApi() }
    }

    override fun getHttpAddr(): String {
        return BHttpCons.HTTP_GET_ENTRANCE_ADD
    }

    /**
     * 3 * 1000 = 3000, the value BaseApi receives as the call timeout.
     */
    override fun getOutTime(): Long {
        return 3 * 1000L
    }

    /**
     * 验证是否是合法的serverId
     */
    fun checkServerId(id: String, retry: Boolean = false): Observable<BeanResponse<BeanServerInfo>> {
        // The same formatted server-time string is sent as a parameter and fed to AESHelper.sign,
        // so the date and signature describe one moment.
        val makeDate = TimeUtils.getServerMillis().let {
            com.blankj.utilcode.util.TimeUtils.millis2String(it, "yyyy-MM-dd HH:mm:ss")
        }
        val params = HashMap<String, Any>()
        params["appId"] = id
        params["ip"] = SassCons.getShortIp()
        // The flag key is present only for retries; a first attempt sends just appId and ip.
        if (retry) {
            params["flag"] = -1
        }
        Mloger.d("checkServerId:$params")
        // If encryption yields null, an empty string is both sent and signed.
        var body = AESHelper.encryptV2(GsonUtils.toJson(params)) ?: ""
        val sign = AESHelper.sign(body, makeDate)
        return provideSassJsonService().checkServerId(makeDate, sign, body).compose(RxUtils.compose())
    }

    fun getSassEntrance(): Observable<BeanResponse<BeanSassEntrance>> {
        val makeDate = TimeUtils.getServerMillis().let {
            com.blankj.utilcode.util.TimeUtils.millis2String(it, "yyyy-MM-dd HH:mm:ss")
        }
        // There is no request body here, so the signature covers only the date.
        val sign = AESHelper.sign(null, makeDate)
        return provideSassJsonService().getSassEntrance(makeDate, sign).compose(RxUtils.compose())
    }

    /**
     * Being a getter, each read builds a new timestamp, signature and Observable.
     */
    val testPing: Observable<BeanResponse<String>> get() {
        val makeDate = TimeUtils.getServerMillis().let {
            com.blankj.utilcode.util.TimeUtils.millis2String(it, "yyyy-MM-dd HH:mm:ss")
        }
        val sign = AESHelper.sign(null, makeDate)
        return provideSassJsonService().testPingRx(makeDate, sign).compose(RxUtils.compose())
    }

    fun getTestConfig(serviceId: String): Observable<BeanResponse<String>> {
        val makeDate = TimeUtils.getServerMillis().let {
            com.blankj.utilcode.util.TimeUtils.millis2String(it, "yyyy-MM-dd HH:mm:ss")
        }
        val params = mutableMapOf<String, Any>()
        params["service_id"] = serviceId
        val body = AESHelper.encryptV2(GsonUtils.toJson(params)) ?: ""
        Mloger.d("[getTestConfig][body]" + body)
        val sign = AESHelper.sign(body, makeDate)
        return provideSassJsonService().getTestConfig(makeDate, sign, body).compose(RxUtils.compose())
    }

    override fun getInterceptor(): Interceptor {
        return getEntranceInterceptor()
    }

    override fun getService(): Class<EntranceService> {
        return EntranceService::class.java
    }

    /**
     * 获取服务拦截器，原始请求失败时依次尝试备用域名
     */
    private fun getEntranceInterceptor(): Interceptor {
        return Interceptor { chain ->
            val msg = StringBuilder()
            var originalRequest = chain.request()
            var originalUrl = originalRequest.url.toString()
            Mloger.d("entranceInterceptor originalRequest: $originalUrl")
            // A successful original response is returned as is; a failed one is closed first so
            // its connection is released before any retry.
            try {
                val response = chain.proceed(originalRequest)
                if (response.isSuccessful) {
                    return@Interceptor response
                }
                msg.append("原始请求失败->url:" + maskUrl(originalRequest.url.toString()) + " code:" + response.code)
                Mloger.d("entranceInterceptor 原始请求失败->url:${originalRequest.url} code:${response.code}")
                response.close()
            } catch (e: Exception) {
                msg.append("原始请求异常->" + maskUrl(originalRequest.url.toString()) + "-" + maskExceptionMessage(e))
                Mloger.d("entranceInterceptor 原始请求异常->${originalRequest.url}-$e")
            }

            //通过entranceServices进行重试
            val extraDomains = HttpCons.getEntranceServices()
            Mloger.d("开始重试entranceServices:" + extraDomains.toList().toString())
            val currentBaseUrl = extraDomains.firstOrNull { url ->
                (url.endsWith("/") && originalUrl.startsWith(url)) || (!url.endsWith("/") && originalUrl.startsWith("$url/"))
            } ?: ""
            val relativePath = if (currentBaseUrl.isNotEmpty()) {
                if (currentBaseUrl.endsWith("/")) {
                    originalUrl.substring(currentBaseUrl.length)
                } else {
                    originalUrl.substring(currentBaseUrl.length + 1)
                }
            } else {
                // Without a matching base, only the encoded path is kept, with a leading "short"
                // segment removed: "/short/check" becomes "check", and "/short" becomes "".
                originalRequest.url.encodedPath.trimStart('/').let {
                    if (it.startsWith("short/")) {
                         it.substring(6)
                    } else if (it == "short") {
                        ""
                    } else {
                        it
                    }
                }
            }
            for (domain in extraDomains) {
                // The base that served the original request was already tried, so it is skipped.
                val newBaseUrl = if(domain == currentBaseUrl) {
                    Mloger.d("entranceInterceptor尝试备用域名为原始域名: $domain 跳过")
                    continue
                } else domain
                try {
                    // Joins base and path with exactly one slash; an empty path sends the bare
                    // base URL.
                    val newUrlString = if (relativePath.isNotEmpty()) {
                        if (newBaseUrl.endsWith("/")) "$newBaseUrl$relativePath" else "$newBaseUrl/$relativePath"
                    } else {
                        newBaseUrl
                    }
                    val newUrl = newUrlString.toHttpUrlOrNull()
                    if (newUrl == null) {
                        Mloger.d("entranceInterceptor切换地址：$newBaseUrl 域名无效")
                        continue
                    }
                    Mloger.d("entranceInterceptor 构建新请求URL: $newUrlString")
                    // newBuilder keeps the method, headers and body of the request and replaces
                    // only its URL.
                    originalRequest = chain.request().newBuilder()
                        .url(newUrl)
                        .build()

                    val newResponse = chain.proceed(originalRequest)

                    // The winning base is saved on the UI thread, so later requests can start from
                    // it, and its response is returned at once.
                    if (newResponse.isSuccessful) {
                        ThreadUtils.runOnUiThread {
                            HttpCons.updateEntranceAdd(newBaseUrl)
                        }
                        Mloger.d("entranceInterceptor切换地址：$newBaseUrl 请求成功")
                        return@Interceptor newResponse
                    } else {
                        // Each failed retry adds its own masked line to msg after the original
                        // failure.
                        msg.append("\n").append("重试请求失败->" + maskUrl(newBaseUrl) + " code:" + newResponse.code)
                        Mloger.d("entranceInterceptor切换地址：$newBaseUrl 请求失败，状态码: ${newResponse.code}")
                        newResponse.close()
                    }
                } catch (e: Exception) {
                    msg.append("\n").append("重试请求异常->" + maskUrl(newBaseUrl) + "-" + maskExceptionMessage(e))
                    Mloger.d("entranceInterceptor切换地址：$newBaseUrl 发生异常: ${e.message}")
                    Exception(e)
                }
            }
            //如果是代理或者国际服务器的话就不走强制直连
            val sassBaseUrl = arrayOf(BHttpCons.localServer() ?: "http://203.0.113.10:8989")
            val sassEntranceUrl = sassBaseUrl
            val isProxy = NetworkUtils.isUsingVPN() || isProxy()
            val isInternational = SassCons.isInternational()
            Mloger.d("entranceInterceptor 所有备用域名尝试失败，用户VPN状态: $isProxy 是否海外服务器:$isInternational")
            // The local server is tried only when no VPN or system proxy is detected and the
            // server is not international.
            if (!isInternational && !isProxy) {
                val domain = sassEntranceUrl[0]
                Mloger.d("entranceInterceptor尝试额外域名: $domain")
                try {
                    val newUrlString = if (relativePath.isNotEmpty()) {
                        if (domain.endsWith("/")) "$domain$relativePath" else "$domain/$relativePath"
                    } else {
                        domain
                    }
                    val newUrl = newUrlString.toHttpUrlOrNull()
                    if (newUrl != null) {
                        Mloger.d("entranceInterceptor 构建额外域名请求URL: $newUrlString")
                        originalRequest = chain.request().newBuilder()
                            .url(newUrl)
                            .build()

                        val newResponse = chain.proceed(originalRequest)

                        if (newResponse.isSuccessful) {
                            ThreadUtils.runOnUiThread {
                                HttpCons.updateEntranceAdd(domain)
                            }
                            Mloger.d("entranceInterceptor额外域名尝试成功: $domain")
                            return@Interceptor newResponse
                        } else {
                            Mloger.d("entranceInterceptor额外域名请求失败: $domain, 状态码: ${newResponse.code}")
                            // A failed local attempt is closed and logged, but unlike the loop it
                            // adds nothing to msg.
                            newResponse.close()
                        }
                    } else {
                        Mloger.d("entranceInterceptor额外域名无效: $domain")
                    }
                } catch (e: Exception) {
                    Mloger.d("entranceInterceptor额外域名请求异常: $domain, 异常: ${e.message}")
                    Exception(e)
                }
            }
            Mloger.d("entranceInterceptor所有域名尝试均失败")
            // The thrown message holds the original failure plus every failed retry, with hosts
            // masked.
            throw Exception(msg.toString())
        }
    }

    /**
     * Reports a proxy only when http.proxyHost is non-empty and http.proxyPort parses to a nonzero
     * integer. A port of "abc" becomes 0 and gives false.
     */
    private fun isProxy(): Boolean {
        val host = System.getProperty("http.proxyHost")
        val portStr = System.getProperty("http.proxyPort")
        val port = if (!portStr.isNullOrEmpty()) {
            portStr.toIntOrNull()?: 0
        } else {
            0
        }
        Mloger.d("代理地址:$host 端口：$port")
        return !TextUtils.isEmpty(host) && port != 0
    }

    /**
     * URL脱敏,只展示前后两个间隔
     */
    private fun maskUrl(url: String): String {
        return try {
            val httpUrl = url.toHttpUrlOrNull()
            // An input that OkHttp cannot parse as an HTTP URL is returned unchanged.
            val host = httpUrl?.host ?: return url

            val ipPattern = """(\d{1,3})\.(\d{1,3})\.(\d{1,3})\.(\d{1,3})""".toRegex()
            val ipMatch = ipPattern.find(host)
            if (ipMatch != null) {
                val (ip1, _, _, ip4) = ipMatch.destructured
                return "$ip1.*.*.$ip4"
            }

            val domainParts = host.split(".")
            if (domainParts.size > 2) {
                val firstPart = domainParts[0]
                val lastPart = domainParts.last()
                return "$firstPart.*.$lastPart"
            }

            return host.replaceRange(1, host.length - 1, "*")
        } catch (e: Exception) {
            return "***"
        }
    }

    /**
     * 对异常信息进行脱敏处理
     */
    private fun maskExceptionMessage(exception: Exception): String {
        return try {
            var message = exception.toString()
            val ipPattern = """\d{1,3}\.\d{1,3}\.\d{1,3}\.\d{1,3}(:\d+)?""".toRegex()
            message = message.replace(ipPattern, "*")
            val domainPattern =
                """[a-zA-Z0-9]([a-zA-Z0-9-]*[a-zA-Z0-9])?(\.[a-zA-Z0-9]([a-zA-Z0-9-]*[a-zA-Z0-9])?)+(\:\d+)?""".toRegex()
            message = message.replace(domainPattern, "*")
            // If masking itself throws, a fixed fallback text is returned instead of the exception
            // string.
            message
        } catch (e: Exception) {
            "网络连接异常"
        }
    }
}
