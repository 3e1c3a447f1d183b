/*
 * Wraps the verification calls of VerifyCodeService: captcha fetch, SMS code check, registration
 * lookups, code requests and the old-phone step. Each method packs its arguments into a map, uses
 * provideAppService for form or query requests or provideAppJsonService for the two body requests,
 * and returns the Observable after RxUtils.compose. The class overrides BaseApi's timeout and
 * interceptor for all of these calls.
 */
package com.jallalia.module.setting.http

import com.jallalia.lib.bean.BeanBase
import com.jallalia.lib.bean.BeanResponse
import com.jallalia.lib.framework.rxjava.RxUtils
import com.jallalia.lib.http.BaseApi
import com.jallalia.module.setting.bean.BeanCaptcha
import com.jallalia.utlis.AppUtils

import io.reactivex.Observable

import java.util.HashMap

import okhttp3.Interceptor

class VerifyCodeApi : BaseApi<VerifyCodeService>() {

    companion object {

        val CODE_SMS_BUSY = 301
        val CODE_SMS_LIMITED = 302

        @get:JvmName("instance")
        val instance: VerifyCodeApi by lazy { VerifyCodeApi() }
        @JvmStatic
        fun getInstance() = instance
    }

    /**
     * Replaces BaseApi's timeout value with 3000 for every request this API makes.
     */
    override fun getOutTime(): Long = 3000

    override fun getService(): Class<VerifyCodeService> = VerifyCodeService::class.java

    /**
     * Uses getShortInterceptor in place of BaseApi's default interceptor.
     */
    override fun getInterceptor(): Interceptor = getShortInterceptor()

    fun captcha(): Observable<BeanResponse<BeanCaptcha>> {
        return provideAppService().captcha().compose(RxUtils.compose())
    }

    //验证短信验证码
    fun verify(token: String, phone: String, type: Int, regionId: String): Observable<BeanResponse<Long>> {
        // The token goes under codeToken and the region under regionId, whereas newCode sends
        // region_id.
        val map = HashMap<String, Any>()
        map["phone"] = phone
        map["codeToken"] = token
        map["type"] = type
        map["regionId"] = regionId
        return provideAppService().verify(map).compose(RxUtils.compose())
    }

    //验证手机是否注册
    fun verifyPhone(cellphone: String): Observable<BeanResponse<Boolean>> {
        val map = HashMap<String, Any>()
        map["phone"] = cellphone
        return provideAppService().verifyPhone(map).compose(RxUtils.compose())
    }
    //验证邮箱是否注册
    fun verifyMail(mail: String): Observable<BeanResponse<Boolean>> {
        val map = HashMap<String, Any>()
        map["mail"] = mail
        return provideAppService().verifyPhone(map).compose(RxUtils.compose())
    }

    fun getMailCode(mail: String,type: Int): Observable<BeanResponse<BeanBase>> {
        val map = HashMap<String, Any>()
        map["mail"] = mail
        map["type"] = type
        // getMailCode and newCode use provideAppJsonService because their service methods take the
        // map as a request body, not form fields.
        return provideAppJsonService().getMailCode(map).compose(RxUtils.compose())
    }

    /**
     * 获取验证码
     */
    fun newCode(phone: String, type: Int?, region_id: String?, validate: String?): Observable<BeanBase> {
        // Only phone and inner_version are always sent, inner_version being the app's version code
        // from AppUtils; type, region_id and validate are added only when not null.
        val map = mutableMapOf<String, Any>().apply {
            put("phone", phone)
            type?.also { put("type", it) }
            region_id?.also { put("region_id", it) }
            put("inner_version", AppUtils.getAppVersionCode())
            validate?.also { put("validate", it) }
        }
        return provideAppJsonService().newCode(map).compose(RxUtils.compose())
    }

    //修改手机号第一步：验证旧手机号和验证码
    fun verifyOldPhone(code: String, regionId:String): Observable<BeanBase> {
        val map = mutableMapOf<String, Any>()
        map["vcode"] = code
        map["regionId"] = regionId
        return provideAppService().verifyOldPhone(map).compose(RxUtils.compose())
    }
}
