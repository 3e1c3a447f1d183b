/*
 * Wraps the login and registration endpoints of LoginService in a single shared BaseApi instance.
 * It tells BaseApi to use a 3000 timeout value and the short interceptor. Each call builds a
 * parameter map, sends it through provideAppService() or provideAppJsonService(), and passes the
 * result through RxUtils.compose(). Most login calls add the same device fields: appVersion, the
 * UMENG_CHANNEL metadata value as source, brand, system "android", phoneModel and the ad_from
 * device JSON. Nullable arguments add their key only when they are non-null.
 */
package com.jallalia.module.login.http

import com.blankj.utilcode.util.EncryptUtils
import com.jallalia.lib.bean.BeanResponse
import com.jallalia.lib.bean.BeanUserInfo
import com.jallalia.lib.bean.InviteCodeOp
import com.jallalia.lib.framework.rxjava.RxUtils
import com.jallalia.lib.http.BaseApi
import com.jallalia.lib.utlis.LogUtil
import com.jallalia.module.login.bean.BeanLogin
import com.jallalia.module.login.utils.EquipUtils
import com.jallalia.utlis.AppUtils

import io.reactivex.Observable

import java.util.Locale

import okhttp3.Interceptor

/**
 * @desc for login api
 */

class LoginApi(): BaseApi<LoginService>(){
    companion object {
        @get:JvmName("instance")
        val instance: LoginApi by lazy { LoginApi() }
        @JvmStatic
        fun getInstance() = instance
    }
    /**
     * Passed to BaseApi, which decides the unit in which 3000 is applied.
     */
    override fun getOutTime(): Long {
       return 3000
    }

    override fun getService(): Class<LoginService> {
        return LoginService::class.java
    }

    /**
     * Uses BaseApi's short interceptor rather than defining one here.
     */
    override fun getInterceptor(): Interceptor? {
        return getShortInterceptor()
    }

    fun userInfo(): Observable<BeanResponse<BeanUserInfo>> {
        return provideAppService().userInfo()
            .compose(RxUtils.compose())
    }

    /**
     * Sends only the phone, the code and the device JSON, with no version, brand or device id.
     */
    fun register(phone: String, code: String): Observable<BeanResponse<String>> {
        val params = hashMapOf<String, Any>()
        params["cellphone"] = phone
        params["vcode"] = code
        params["ad_from"] = EquipUtils.getDeviceJson()
        return provideAppService().register(params)
            .compose(RxUtils.compose())
    }


    /**
     * openId has a default but comes before regionId, so a caller that skips openId must pass
     * regionId by name. When openId or deviceId is null, its key is left out of the map entirely.
     */
    fun login(
        cellphone: String, vcode: String,
        deviceId: String?, brand: String,
        phoneModel: String, openId : String? = null,regionId:String
    ): Observable<BeanResponse<BeanLogin>> {
        // With a null deviceId, the string template prints the text null.
        LogUtil.e("--------------------------deviceId==$deviceId")
        val params = hashMapOf<String, Any>()

        params["cellphone"] = cellphone
        params["vcode"] = vcode

        deviceId?.let {
            params["deviceId"] = it
        }
        params["appVersion"] = AppUtils.getAppVersionCode()
        params["source"] = AppUtils.getMateDataKey("UMENG_CHANNEL")
        params["brand"] = brand
        params["system"] = "android"
        params["phoneModel"] = phoneModel
        params["regionId"] = regionId
        params["ad_from"] = EquipUtils.getDeviceJson()
        openId?.let {
            params["openId"] = it
        }
        return provideAppService().login(params)
            .compose(RxUtils.compose())
    }

    /**
     * The account key depends on loginType: "phone" gives cellphone, "mail" gives mail,
     * "login_account" gives login_account, and any other value gives account. A null loginType
     * sends no account key at all. Unlike the other login calls, this one posts through the JSON
     * service to registerByJson.
     */
    fun registerNew(
        account: String,
        vCode: String?,
        password: String?,
        deviceId: String?, brand: String,
        phoneModel: String,
        inviteCode: String,
        inviteSwitch: Int,
        areaCode: String,
        loginType: String?
    ): Observable<BeanResponse<BeanLogin>> {
        LogUtil.e("--------------------------deviceId==$deviceId")
        val params = hashMapOf<String, Any>()
        loginType?.let {
            when (it) {
                "phone" -> {
                    params["cellphone"] = account
                }
                "mail" -> {
                    params["mail"] = account
                }
                "login_account" ->
                    params["login_account"] = account

                else ->
                    params["account"] = account
            }
        }
        vCode?.let { params["vcode"] = it }
        // Sends the MD5 hex digest in lower case. Hex digits contain no letter that the default
        // locale changes, so the result is the same on every device.
        password?.let { params["password"] = EncryptUtils.encryptMD5ToString(it).lowercase(Locale.getDefault()) }
        deviceId?.let {
            params["deviceId"] = it
        }
        params["appVersion"] = AppUtils.getAppVersionCode()
        params["source"] = AppUtils.getMateDataKey("UMENG_CHANNEL")
        params["brand"] = brand
        params["system"] = "android"
        params["phoneModel"] = phoneModel
        params["regionId"] = areaCode
        params["ad_from"] = EquipUtils.getDeviceJson()
        params["invite_code"] = inviteCode
        params["invite_switch"] = inviteSwitch
        return provideAppJsonService().registerByJson(params)
            .compose(RxUtils.compose())
    }

    /**
     * Unlike registerNew, "phone" here maps to the account key, not cellphone.
     */
    fun loginByPwd(
        account: String,
        password: String,
        deviceId: String?, brand: String,
        phoneModel: String,
        region: String,
        loginType: String?,
        vCode: String?
    ): Observable<BeanResponse<BeanLogin>> {
        LogUtil.e("--------------------------deviceId==$deviceId")
        val params = hashMapOf<String, Any>()
        loginType?.let {
            when (it) {
                "phone" -> {
                    params["account"] = account
                }
                "mail" -> {
                    params["mail"] = account
                }
                "login_account" ->
                    params["login_account"] = account

                else ->
                    params["account"] = account
            }
        }
        // The code and the password are alternatives. A non-null vCode, even an empty one, sends
        // vcode and drops the password. Only a null vCode sends the hashed password.
        vCode?.let { params["vcode"] = it } ?: run { params["password"] = EncryptUtils.encryptMD5ToString(password).lowercase(Locale.getDefault()) }
        deviceId?.let {
            params["deviceId"] = it
        }
        params["appVersion"] = AppUtils.getAppVersionCode()
        params["source"] = AppUtils.getMateDataKey("UMENG_CHANNEL")
        params["brand"] = brand
        params["system"] = "android"
        params["phoneModel"] = phoneModel
        params["regionId"] = region
        params["ad_from"] = EquipUtils.getDeviceJson()
        return provideAppService().loginByPwd(params)
            .compose(RxUtils.compose())
    }

    /**
     * Builds a one-entry map keyed by type. For example, type "mail" with account "a" becomes
     * {"mail": "a"}.
     */
    fun checkAccount(
        account: String,
        type: String
    ): Observable<BeanResponse<Boolean>> {
        val params = mapOf(Pair(type, account))
        return provideAppService().checkAccount(params)
            .compose(RxUtils.compose())
    }

    /**
     * Follows the same key rules as loginByPwd and posts to the same loginByPwd endpoint. The
     * difference is that it sends no regionId and does not log.
     */
    fun loginByAccount(
        account: String,
        password: String,
        deviceId: String?, brand: String,
        phoneModel: String,
        loginType: String?,
        vCode: String?
    ): Observable<BeanResponse<BeanLogin>> {
        val params = hashMapOf<String, Any>()
        loginType?.let {
            when (it) {
                "phone" -> {
                    params["account"] = account
                }
                "mail" -> {
                    params["mail"] = account
                }
                "login_account" ->
                    params["login_account"] = account

                else ->
                    params["account"] = account
            }
        }
        vCode?.let { params["vcode"] = it } ?: run { params["password"] = EncryptUtils.encryptMD5ToString(password).lowercase(Locale.getDefault()) }
        deviceId?.let {
            params["deviceId"] = it
        }
        params["appVersion"] = AppUtils.getAppVersionCode()
        params["source"] = AppUtils.getMateDataKey("UMENG_CHANNEL")
        params["brand"] = brand
        params["system"] = "android"
        params["phoneModel"] = phoneModel
        params["ad_from"] = EquipUtils.getDeviceJson()
        return provideAppService().loginByPwd(params)
            .compose(RxUtils.compose())
    }

    /**
     * Logs in with a phone and code through the form-style login endpoint, adding the invite
     * fields. Unlike login, it takes no openId.
     */
    fun loginByRegister(
        phone: String, vCode: String, deviceId: String?,
        brand: String, phoneModel: String,
        inviteCode: String,
        inviteSwitch: Int,
        areaCode: String
    ): Observable<BeanResponse<BeanLogin>> {
        val params = hashMapOf<String, Any>()
        params["cellphone"] = phone
        params["vcode"] = vCode
        params["regionId"] = areaCode
        params["invite_code"] = inviteCode
        params["invite_switch"] = inviteSwitch
        deviceId?.let {
            params["deviceId"] = it
        }
        params["appVersion"] = AppUtils.getAppVersionCode()
        params["source"] = AppUtils.getMateDataKey("UMENG_CHANNEL")
        params["brand"] = brand
        params["system"] = "android"
        params["phoneModel"] = phoneModel
        params["ad_from"] = EquipUtils.getDeviceJson()
        return provideAppService().login(params)
            .compose(RxUtils.compose())
    }


    /**
     * Builds exactly the same map as loginByRegister. The only difference is that it goes through
     * provideAppJsonService() instead of provideAppService().
     */
    fun loginByRegisterJson(
        phone: String, vCode: String, deviceId: String?,
        brand: String, phoneModel: String,
        inviteCode: String,
        inviteSwitch: Int,
        areaCode: String
    ): Observable<BeanResponse<BeanLogin>> {
        val params = hashMapOf<String, Any>()
        params["cellphone"] = phone
        params["vcode"] = vCode
        params["regionId"] = areaCode
        params["invite_code"] = inviteCode
        params["invite_switch"] = inviteSwitch
        deviceId?.let {
            params["deviceId"] = it
        }
        params["appVersion"] = AppUtils.getAppVersionCode()
        params["source"] = AppUtils.getMateDataKey("UMENG_CHANNEL")
        params["brand"] = brand
        params["system"] = "android"
        params["phoneModel"] = phoneModel
        params["ad_from"] = EquipUtils.getDeviceJson()
        return provideAppJsonService().login(params)
            .compose(RxUtils.compose())
    }

    fun inviteCodeOp(): Observable<BeanResponse<InviteCodeOp>> {
        return provideAppService().inviteCodeOp()
            .compose(RxUtils.compose())
    }

    /**
     * The url is forwarded as is, with no parameters added.
     */
    fun getLoginByWebInfo(
       url: String
    ): Observable<BeanResponse<String>> {
        return provideAppService().getLoginByWebInfo(url)
            .compose(RxUtils.compose())
    }

    /**
     * Sends nonce and confirm to the given base url with "/okweb/confirm" appended. For example,
     * url "x" becomes "x/okweb/confirm". A base that already ends in a slash produces a double
     * slash.
     */
    fun loginByWeb(
        url: String,
        nonce: String,
        confirm:Int
    ): Observable<BeanResponse<String>> {
        val params = hashMapOf<String, Any>()
        params["nonce"] = nonce
        params["confirm"] = confirm
        return provideAppService().loginByWeb(params,"$url/okweb/confirm")
            .compose(RxUtils.compose())
    }
}
