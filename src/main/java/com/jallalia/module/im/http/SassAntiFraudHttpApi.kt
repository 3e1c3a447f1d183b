/*
 * Builds signed requests to the anti-fraud endpoints of SassAntiFraudService, using the BHttpCons
 * base address and SassHttpApi's short interceptor. For a complaint, the caller's form fields and
 * the stored user profile are packed into AntiFraudRequest, turned into JSON, passed through
 * AESHelper.encryptV2 and signed together with a server-time timestamp. The type list sends no
 * body and signs only the timestamp. Both calls send the timestamp and signature as headers.
 */
package com.jallalia.module.im.http

import com.blankj.utilcode.util.GsonUtils
import com.jallalia.lib.bean.BeanBase
import com.jallalia.lib.bean.BeanResponse
import com.jallalia.lib.cons.SassCons
import com.jallalia.lib.framework.rxjava.RxUtils
import com.jallalia.lib.http.BaseApi
import com.jallalia.lib.http.SassHttpApi
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.module.im.ui.complaint.AntiFraudType
import com.jallalia.utlis.AESHelper
import com.jallalia.utlis.TimeUtils

import cons.BHttpCons

import io.reactivex.Observable

import okhttp3.Interceptor

class SassAntiFraudHttpApi : BaseApi<SassAntiFraudService>() {
    companion object {
        /**
         * Lazy singleton; Kotlin's default lazy is synchronized, so concurrent first access still
         * builds only one instance.
         */
        val instance by lazy { SassAntiFraudHttpApi() }
    }

    override fun getHttpAddr(): String {
        return BHttpCons.HTTP_GET_SASS_ADD
    }

    override fun getInterceptor(): Interceptor {
        return SassHttpApi.instance.shortInterceptor
    }

    override fun getService(): Class<SassAntiFraudService> {
        return SassAntiFraudService::class.java
    }

    /**
     * 反诈骗投诉
     */
    fun antiFraudComplaint(
        typeId: Int,
        targetUser: String,
        reason: String,
        urls: String,
        contact: String
    ): Observable<BeanBase> {
        val timesStamp = com.blankj.utilcode.util.TimeUtils.millis2String(TimeUtils.getServerMillis(), "yyyy-MM-dd HH:mm:ss")
        val userInfo = UserInfoUtils.instance.userInfo

        // Without stored user info the request is still sent, with userId 0 and empty phone,
        // account and name.
        val request = AntiFraudRequest(
            typeId = typeId,
            targetUser = targetUser,
            reason = reason,
            urls = urls,
            contact = contact,
            userId = userInfo?.id ?: 0L,
            phone = userInfo?.cellphone.orEmpty(),
            account = userInfo?.account.orEmpty(),
            name = userInfo?.nickname.orEmpty(),
            appId = SassCons.getServerId().orEmpty()
        )
        // 将 request 转换成 JSON
        val json = GsonUtils.toJson(request)
        // A null result from encryptV2 becomes an empty string, and the signature is computed over
        // exactly the text sent as the body.
        val encryptedText = AESHelper.encryptV2(json).orEmpty()
        val sign = AESHelper.sign(encryptedText, timesStamp)


        return provideSassJsonService().antiFraudComplaint(timesStamp, sign, encryptedText).compose(RxUtils.compose())
    }

    fun antiFraudType(): Observable<BeanResponse<List<AntiFraudType>>> {
        val timesStamp = com.blankj.utilcode.util.TimeUtils.millis2String(TimeUtils.getServerMillis(), "yyyy-MM-dd HH:mm:ss")
        // No body is sent here, so only the timestamp is signed.
        val sign = AESHelper.sign(null, timesStamp)


        return provideSassJsonService().antiFraudType(timesStamp, sign).compose(RxUtils.compose())
    }


    override fun getOutTime(): Long {
        return 3000
    }
}
