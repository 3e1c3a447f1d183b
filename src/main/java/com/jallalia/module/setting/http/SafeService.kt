package com.jallalia.module.setting.http

import com.jallalia.lib.bean.BeanBase
import com.jallalia.lib.bean.BeanResponse
import com.jallalia.module.setting.bean.BeanAccountBannedReason
import com.jallalia.module.setting.bean.BeanAppeal
import io.reactivex.Observable
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

// Retrofit rejects the wildcard that Kotlin writes for Map<String, Any> parameters
@JvmSuppressWildcards
interface SafeService {

    @POST("user/logout")
    fun logout(): Observable<BeanBase>


    /**
     * 冻结账号
     * @param phone 用户手机号
     * @param sms 短信验证码
     * @param regionId 交互字段
     */
    @FormUrlEncoded
    @POST("user/fa")
    fun freezeAccount(@FieldMap params: Map<String, Any>): Observable<BeanResponse<BeanAppeal>>

    /**
     * 解冻账号/自助销户
     * @param phone 用户手机号
     * @param sms 短信验证码
     * @param regionId
     */
    @FormUrlEncoded
    @POST("user/na")
    fun unfreezeAccount(@FieldMap params: Map<String, Any>): Observable<BeanBase>

    /**
     * 获取申诉信息
     * @param userId 用户id
     * @param why 解封/注销的原因 1被骗 2我不是被盗号 3已冻结账号是朋友 4其他原因
     * @param content 备注信息
     * @param pic 图片地址
     * @param re 是否确认要注销 1 是 0 否
     */
    @FormUrlEncoded
    @POST("appeal/appeal")
    fun getAppealStatus(@FieldMap params: Map<String, Any>): Observable<BeanResponse<BeanAppeal>>

    /**
     * 修改密码
     * @param oldPwd 旧密码
     * @param newPwd 新密码
     */
    @FormUrlEncoded
    @POST("user/updatePwd")
    fun updatePwd(@FieldMap params: Map<String, Any>): Observable<BeanBase>


    /**
     * 忘记密码，设置新密码
     * @param phone 用户手机号
     * @param newpassword 新密码
     * @param vcode 短信验证码
     */
    @FormUrlEncoded
    @POST("user/forgetPassword")
    fun forgetPassword(@FieldMap params: Map<String, Any>): Observable<BeanBase>


    /**
     * 重置密码，设置新密码
     * @param cellphone 用户手机号
     * @param password 新密码
     * @param vcode 短信验证码
     * @param regionId
     */
    @FormUrlEncoded
    @POST("user/resetPwd")
    fun resetPwd(@FieldMap params: Map<String, Any>): Observable<BeanBase>

    /**
     * 用户设置新密码
     * @param cellphone 用户手机号
     * @param password 新密码
     * @param vcode 短信验证码
     * @param regionId
     */
    @FormUrlEncoded
    @POST("user/setPwd")
    fun setPwd(@FieldMap params: Map<String, Any>): Observable<BeanBase>

    /**
     * 查询被封号客户的禁用原因
     * @param user_id 用户id
     */
    @FormUrlEncoded
    @POST("user/ban_reason")
    fun getBannedReason(@FieldMap params: Map<String, Any>): Observable<BeanResponse<BeanAccountBannedReason>>

    /**
     * 账号未登录自动注销
     * @param sms_code 验证码
     * @param failed_times 失败次数（-1 代表关闭）
     */
    @FormUrlEncoded
    @POST("user/auto_cancel_account/set")
    fun updateAutoLogoutCount(@FieldMap params: Map<String, Any>): Observable<BeanBase>
}
