/*
 * Builds signed, encrypted POST calls to the SaaS service and retries failed requests against
 * other hosts. Each public method turns its request into JSON with Gson, encrypts it with
 * AESHelper.encryptV2, and signs the ciphertext together with a formatted timestamp. It then
 * passes the timestamp, signature and body to the SassService proxy from provideSassJsonService
 * and wraps the result with RxUtils.compose. BaseApi reads the service class, base address and
 * interceptor from the overrides here. The interceptor retries a failed call against each address
 * in HttpCons.sassServices and hands the first address that succeeds to HttpCons.updateSassAdd.
 */
package com.jallalia.lib.http

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ThreadUtils
import com.jallalia.lib.bean.BbCheck
import com.jallalia.lib.bean.BeanBase
import com.jallalia.lib.bean.BeanErrorReportReq
import com.jallalia.lib.bean.BeanLogAutoReportList
import com.jallalia.lib.bean.BeanResponse
import com.jallalia.lib.bean.BeanSaasConfig
import com.jallalia.lib.bean.BeanSaasConfigReq
import com.jallalia.lib.bean.BeanVersion
import com.jallalia.lib.bean.BeanVersionReq
import com.jallalia.lib.bean.BeanVersionReviewStatus
import com.jallalia.lib.cons.HttpCons
import com.jallalia.lib.cons.SassCons
import com.jallalia.lib.framework.rxjava.RxUtils
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.utlis.AESHelper
import com.jallalia.utlis.TimeUtils
import com.tencent.mars.xlog.Mloger
import cons.BHttpCons
import io.reactivex.Observable
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor

class SassHttpApi : BaseApi<SassService>() {

    companion object {
        @JvmStatic fun getInstance() = instance
        @get:JvmName("instance")
        val instance: SassHttpApi by lazy { SassHttpApi() }
    }

    override fun getService(): Class<SassService> {
        return SassService::class.java
    }

    override fun getOutTime(): Long = 3000L

    /**
     * The interceptor does not compare request URLs with this value; it matches them against the
     * entries of HttpCons.sassServices.
     */
    override fun getHttpAddr(): String = BHttpCons.HTTP_GET_SASS_ADD
    override fun getInterceptor(): Interceptor {
        return getSassInterceptor()
    }

    /**
     * 获取saas配置
     */
    fun getConfig(): Observable<BeanResponse<BeanSaasConfig>> {
        // One timestamp string, formatted as "yyyy-MM-dd HH:mm:ss", goes both into the Timestamp
        // header and into the signature, so both must come from this single value.
        val timeMs = TimeUtils.getServerMillis()
        val timeSaasSign = com.blankj.utilcode.util.TimeUtils.millis2String(timeMs, "yyyy-MM-dd HH:mm:ss")
        var body = ""
        val req = BeanSaasConfigReq(SassCons.serverId ?: "")
        val reqStr = GsonUtils.toJson(req)
        // 加密后的body
        AESHelper.encryptV2(reqStr)?.let {
            body = it
        }
        // The signature covers the encrypted body plus the timestamp string, not the plain JSON.
        val sign = AESHelper.sign(body, timeSaasSign)

        return provideSassJsonService().getConfig(timeSaasSign, sign, body).compose(RxUtils.compose())
    }

    /**
     * 上报请求错误
     */
    fun errorReport(url: String, date: String, recordId: Long = 0): Observable<BeanBase> {
        val timeMs = TimeUtils.getServerMillis()
        val timeSaasSign = com.blankj.utilcode.util.TimeUtils.millis2String(timeMs, "yyyy-MM-dd HH:mm:ss")
        val userInfo = UserInfoUtils.getInstance().userInfo
        val cellphone = userInfo?.cellphone ?: ""
        val appid = SassCons.serverId ?: ""
        val account = userInfo?.account ?: ""
        // When user info is null, cellphone and account become empty strings; the sixth argument
        // is always 0, and recordId defaults to 0.
        val req = BeanErrorReportReq(url, date, cellphone, appid, account, 0, recordId)
        val reqStr = GsonUtils.toJson(req)
        var body = ""
        // 加密后的body
        AESHelper.encryptV2(reqStr)?.let {
            body = it
        }
        val sign = AESHelper.sign(body, timeSaasSign)

        return provideSassJsonService().errorReport(timeSaasSign, sign, body)
            .compose(RxUtils.compose())
    }

    /**
     * 检查自动上报
     */
    fun checkAutoReport(): Observable<BeanResponse<BeanLogAutoReportList>> {
        val timeMs = TimeUtils.getServerMillis()
        val timeSaasSign = com.blankj.utilcode.util.TimeUtils.millis2String(timeMs, "yyyy-MM-dd HH:mm:ss")
        val userInfo = UserInfoUtils.getInstance().userInfo
        var body = ""
        // A plain map rather than a request bean, so the JSON holds exactly these three keys, with
        // empty strings for missing values.
        val req = hashMapOf(
            "appid" to (SassCons.serverId ?: ""),
            "phone" to (userInfo?.cellphone ?: ""),
            "account" to (userInfo?.account ?: ""),
        )
        val reqStr = GsonUtils.toJson(req)
        // 加密后的body
        AESHelper.encryptV2(reqStr)?.let {
            body = it
        }
        val sign = AESHelper.sign(body, timeSaasSign)
        return provideSassJsonService().checkAutoReport(timeSaasSign, sign, body)
            .compose(RxUtils.compose())
    }

    /**
     * 版本列表
     */
    fun versionList(
        page: Int,
        size: Int,
        inner: Int? = 0
    ): Observable<BeanResponse<List<BeanVersion>>> {
        val timeMs = TimeUtils.getServerMillis()
        val timeSaasSign = com.blankj.utilcode.util.TimeUtils.millis2String(timeMs, "yyyy-MM-dd HH:mm:ss")
        var body = ""
        // A null inner is sent as 0, the same value as the default.
        val req = BeanVersionReq(
            inner ?: 0, page, size,
            UserInfoUtils.getInstance().userPhone ?: "",
            SassCons.serverId ?: ""
        )
        val reqStr = GsonUtils.toJson(req)
        // 加密后的body
        AESHelper.encryptV2(reqStr)?.let {
            body = it
        }
        // Only the ciphertext is logged, never the plain request.
        Mloger.d("[getTestConfig][body]$body")
        val sign = AESHelper.sign(body, timeSaasSign)
        return provideSassJsonService().getVersionList(timeSaasSign, sign, body)
            .compose(RxUtils.compose())
    }

    fun bbCheck(account: String): Observable<BeanResponse<BbCheck>> {
        val timeMs = TimeUtils.getServerMillis()
        val timeSaasSign = com.blankj.utilcode.util.TimeUtils.millis2String(timeMs, "yyyy-MM-dd HH:mm:ss")
        val map = hashMapOf(
            "account" to account,
        )
        val reqStr = GsonUtils.toJson(map)
        // Same result as the let pattern in the other methods: a null from encryptV2 becomes an
        // empty body.
        val body = AESHelper.encryptV2(reqStr) ?: ""
        Mloger.d("[bbCheck][body]$body")
        val sign = AESHelper.sign(body, timeSaasSign)
        return provideSassJsonService().bbCheck(timeSaasSign, sign, body).compose(RxUtils.compose())
    }

    fun getVersionStatus(): Observable<BeanResponse<BeanVersionReviewStatus>> {
        val timeMs = TimeUtils.getServerMillis()
        val timeSaasSign = com.blankj.utilcode.util.TimeUtils.millis2String(timeMs, "yyyy-MM-dd HH:mm:ss")
        // This request has no body, so the signature is computed from a null body and the
        // timestamp, and the service call carries no @Body.
        val sign = AESHelper.sign(null, timeSaasSign)
        return provideSassJsonService().getVersionStatus(timeSaasSign, sign)
            .compose(RxUtils.compose())
    }

    private fun getSassInterceptor(): Interceptor {
        return Interceptor { chain ->
            val originalRequest = chain.request()
            val originalUrl = originalRequest.url.toString()
            Mloger.d("sassInterceptor originalRequest: $originalUrl")

            // 初始化异常记录
            var lastException: Exception? = null

            // 第一步：尝试发送原始请求
            try {
                // Any response outside 2xx, and any exception thrown here, falls through to the
                // address failover below.
                val originalResponse = chain.proceed(originalRequest)
                if (originalResponse.isSuccessful) {
                    return@Interceptor originalResponse
                }
                Mloger.d("sassInterceptor原始请求失败，状态码: ${originalResponse.code}")
                // 关闭原始响应，准备进行域名切换
                originalResponse.close()
            } catch (e: Exception) {
                lastException = e
                Mloger.d("sassInterceptor原始请求异常: ${e.message}")
            }

            // 第二步：使用HttpCons中的域名替换请求URL中的原始域名
            val serverAddrArray = HttpCons.sassServices
            Mloger.d("开始重试sassServices:${serverAddrArray.toList()}")

            // 首先，分割出原始域名和API路径
            var baseUrl = ""
            var apiPath = ""

            // 从完整URL中提取域名和API路径
            for (addr in serverAddrArray) {
                // 以/结尾的地址直接匹配，否则加上/后匹配
                if (addr.endsWith("/") && originalUrl.startsWith(addr)) {
                    baseUrl = addr
                    apiPath = originalUrl.substring(addr.length)
                    Mloger.d("sassInterceptor 匹配到带路径基础地址: $baseUrl, 分割出的API路径: $apiPath")
                    break
                }
                if (addr.endsWith("/")) {
                    continue
                }
                val normalizedAddr = "$addr/"
                if (originalUrl.startsWith(normalizedAddr)) {
                    baseUrl = addr
                    apiPath = originalUrl.substring(normalizedAddr.length)
                    Mloger.d("sassInterceptor 匹配到无路径基础地址: $baseUrl, 分割出的API路径: $apiPath")
                    break
                }
            }

            // 如果没有找到匹配的基础地址，使用原有逻辑分割
            if (baseUrl.isEmpty()) {
                Mloger.d("sassInterceptor 未找到匹配的基础地址")
                Mloger.d("sassInterceptor 原始URL: $originalUrl")
                Mloger.d("sassInterceptor 可用基础地址列表: ${serverAddrArray.joinToString()}")

                // 使用HttpUrl的路径分割
                val url = originalRequest.url
                apiPath = url.encodedPath.trimStart('/')

                Mloger.d("sassInterceptor 使用原有逻辑分割的路径: $apiPath")

                // 如果路径以short/开头，去掉short/
                if (apiPath.startsWith("short/")) {
                    // 6 is the length of "short/"; for example, the path "/short/app/info/index"
                    // becomes "app/info/index".
                    apiPath = apiPath.substring(6) // 去掉"short/"
                    Mloger.d("sassInterceptor 检测到路径以short/开头，去除后的路径: $apiPath")
                } else if (apiPath == "short") {
                    Mloger.d("sassInterceptor 检测到路径为short，设置为空路径")
                    apiPath = "" // 如果只有short一个部分
                }
            }

            // 遍历所有可用域名进行重试
            for (server in serverAddrArray) {
                Mloger.d("sassInterceptor尝试备用域名: $server")

                // 跳过已经尝试过的原始域名
                if (server == baseUrl) {
                    Mloger.d("sassInterceptor尝试备用域名为原始域名: $server 跳过")
                    continue
                }

                try {
                    // 构建新的URL
                    val newUrlStr = if (apiPath.isNotEmpty()) {
                        // 确保baseUrl和apiPath之间有正确的斜杠
                        if (server.endsWith("/")) "$server$apiPath" else "$server/$apiPath"
                    } else {
                        server
                    }

                    // 解析并构建新请求
                    val baseHttpUrl = newUrlStr.toHttpUrlOrNull()
                    if (baseHttpUrl != null) {
                        Mloger.d("sassInterceptor 构建新请求URL: $newUrlStr")

                        val newRequest = originalRequest.newBuilder()
                            .url(baseHttpUrl)
                            .build()

                        // 发送新请求
                        val newResponse = chain.proceed(newRequest)

                        if (newResponse.isSuccessful) {
                            // 将HttpCons中的sass地址更新为切换成功的服务器地址
                            ThreadUtils.runOnUiThread {
                                HttpCons.updateSassAdd(server)
                            }
                            Mloger.d("sassInterceptor切换地址：$server 请求成功")
                            return@Interceptor newResponse
                        }
                        Mloger.d("sassInterceptor切换地址：$server 请求失败，状态码: ${newResponse.code}")
                        // 关闭失败的响应，准备尝试下一个域名
                        newResponse.close()
                    } else {
                        Mloger.d("sassInterceptor无效的备用域名: $server")
                    }
                } catch (e: Exception) {
                    Mloger.d("sassInterceptor切换地址：$server 发生异常: ${e.message}")
                    // Only exceptions are recorded here. If every attempt fails with a non-2xx
                    // code and nothing threw, the generic exception below is thrown instead.
                    lastException = Exception(e)
                    continue
                }
            }

            // 如果所有域名都失败，抛出最后一个异常
            throw lastException ?: Exception("sassInterceptor All domain attempts failed")
        }
    }
}
