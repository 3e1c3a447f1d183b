/*
 * Wraps the account-security calls of SafeService as Observables: logout, appeal status, account
 * freezing and unfreezing, password changes and resets, ban reasons and the auto-logout count.
 * Each method builds a fresh HashMap of form fields and passes it to the service returned by
 * provideAppService(). The resulting Observable is then passed through RxUtils.compose(). Callers
 * share one lazily built instance, reached through instance or, from Java, getInstance().
 * updatePwd, resetPwd and userSetPwd send lowercase MD5 hex digests instead of the typed
 * passwords.
 */
package com.jallalia.module.setting.http

import com.jallalia.lib.bean.BeanBase
import com.jallalia.lib.bean.BeanResponse
import com.jallalia.lib.extend.toInt
import com.jallalia.lib.framework.rxjava.RxUtils
import com.jallalia.lib.http.BaseApi
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.module.setting.bean.BeanAccountBannedReason
import com.jallalia.module.setting.bean.BeanAppeal
import com.jallalia.utlis.EncryptUtils
import io.reactivex.Observable

class SafeApi : BaseApi<SafeService>() {

    companion object {
        /**
         * Java sees the getter as instance(), and getInstance() adds a static accessor; both
         * return the same lazily created object.
         */
        @get:JvmName("instance")
        val instance by lazy { SafeApi() }
        @JvmStatic
        fun getInstance() = instance
    }

    /**
     * 退出登录
     */
    fun logout(): Observable<BeanBase> {
        return provideAppService()
                .logout()
                .compose(RxUtils.compose())
    }

    /**
     * 查询申诉状态（这里提交申诉信息时复用该接口，需要传除了userId以外的参数）
     * @param userId 用户id
     * @param why 解封/注销的原因 1被骗 2我不是被盗号 3已冻结账号是朋友 4其他原因
     * @param content 备注信息
     * @param pic 图片地址
     * @param re 是否确认要注销 true 是 false 否
     */
    fun getAppealStatus(userId: Long, why: Int? = null, content: String? = null, pic: String? = null,
                        re: Boolean? = null): Observable<BeanResponse<BeanAppeal>> {
        // Only userId is always sent. Each optional argument is added only when non-null, so a
        // status query carries just userId, while an appeal submission adds the other fields.
        val params = HashMap<String, Any>()
        params["userId"] = userId
        why?.let {
            // The reason code goes out under the key t, not why.
            params["t"] = why
        }
        content?.let {
            params["content"] = content
        }
        pic?.let {
            params["pic"] = pic
        }
        re?.let {
            // The Boolean is sent through toInt; the service doc gives 1 for confirm and 0 for
            // not.
            params["re"] = re.toInt()
        }
        return provideAppService()
                .getAppealStatus(params)
                .compose(RxUtils.compose())
    }

    /**
     * 冻结账号
     * @param phone 用户手机号
     * @param sms 短信验证码
     * @param regionId 交互字段
     */
    fun freezeAccount(phone: String, sms: String, regionId: String): Observable<BeanResponse<BeanAppeal>> {
        // phone and sms are sent under the server's names cellphone and vcode.
        val params = HashMap<String, Any>()
        params["cellphone"] = phone
        params["vcode"] = sms
        params["regionId"] = regionId
        return provideAppService()
                .freezeAccount(params)
                .compose(RxUtils.compose())
    }

    /**
     * 解冻账号(自助注销)
     * @param phone 用户手机号
     * @param sms 短信验证码
     * @param regionId
     */
    fun unfreezeAccount(phone: String, sms: String, pwd: String, regionId: String): Observable<BeanBase> {
        // Uses the same cellphone/vcode naming as freezeAccount, plus pwd, which is sent as passed
        // in.
        val params = HashMap<String, Any>()
        params["cellphone"] = phone
        params["vcode"] = sms
        params["pwd"] = pwd
        params["regionId"] = regionId
        return provideAppService()
                .unfreezeAccount(params)
                .compose(RxUtils.compose())
    }

    /**
     * 修改密码
     * @param oldPwd 旧密码
     * @param newPwd 新密码
     */
    fun updatePwd(oldPwd: String, newPwd: String): Observable<BeanBase> {
        val params = HashMap<String, Any>()
        // Both values are hashed with encryptMD5ToString and lowercased, so the fields carry
        // lowercase hex digests, never the typed text.
        params["oldPwd"] = EncryptUtils.encryptMD5ToString(oldPwd).lowercase()
        params["newPwd"] = EncryptUtils.encryptMD5ToString(newPwd).lowercase()
        return provideAppService()
                .updatePwd(params)
                .compose(RxUtils.compose())
    }



    /**
     * 忘记密码，设置新密码
     * @param phone 用户手机号
     * @param newpassword 新密码
     * @param vcode 短信验证码
     */
    fun forgetPassword(phone: String, newpassword: String, vcode: String): Observable<BeanBase> {
        // This endpoint expects the keys phone and newpassword, not the cellphone and password
        // keys used by resetPwd.
        val params = HashMap<String, Any>()
        params["phone"] = phone
        params["newpassword"] = newpassword
        params["vcode"] = vcode
        return provideAppService()
                .forgetPassword(params)
                .compose(RxUtils.compose())
    }

    /**
     * Builds the same four fields as userSetPwd; only the endpoint and the EncryptUtils class that
     * hashes the password differ.
     */
    fun resetPwd(cellphone: String, vcode: String, password: String, regionId: String): Observable<BeanBase> {
        val params = HashMap<String, Any>()
        params["cellphone"] = cellphone
        params["password"] = EncryptUtils.encryptMD5ToString(password).lowercase()
        params["vcode"] = vcode
        params["regionId"] = regionId
        return provideAppService()
                .resetPwd(params)
                .compose(RxUtils.compose())
    }

    /**
     * 查询被封号客户的禁用原因
     * @param user_id 用户id
     */
    fun getBannedReason(user_id: String): Observable<BeanResponse<BeanAccountBannedReason>> {
        // The id is taken as a String and sent under user_id.
        val params = HashMap<String, Any>()
        params["user_id"] = user_id
        return provideAppService()
                .getBannedReason(params)
                .compose(RxUtils.compose())
    }
    fun userSetPwd(cellphone: String, vcode: String, password: String, regionId: String): Observable<BeanBase> {
        val params = HashMap<String, Any>()
        params["cellphone"] = cellphone
        params["password"] = com.blankj.utilcode.util.EncryptUtils.encryptMD5ToString(password).lowercase()
        params["vcode"] = vcode
        params["regionId"] = regionId
        return provideAppService()
                .setPwd(params)
                .compose(RxUtils.compose())
    }
    /**
     * 一定时间内未登录，自动注销账号
     * @param count 失败次数，-1 关闭输入密码错误次数自动注销
     * @param vcode       验证码
     */
    fun updateAutoLogoutCount(count: Int, vcode: String): Observable<BeanBase> {
        val params = HashMap<String, Any>()
        // When no user id is stored, 0L is sent, so the request still goes out.
        params["receiverId"] = UserInfoUtils.getInstance().userId ?: 0L
        params["sms_code"] = vcode
        // count is passed unchanged; per the service doc, -1 turns the automatic logout off.
        params["failed_times"] = count
        return provideAppService()
                .updateAutoLogoutCount(params)
                .compose(RxUtils.compose())
    }

    /**
     * Gives BaseApi SafeService as the interface type for this API.
     */
    override fun getService(): Class<SafeService> {
        return SafeService::class.java
    }
}
