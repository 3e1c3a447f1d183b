package com.jallalia.module.login.http

import com.jallalia.lib.bean.BeanBase
import com.jallalia.lib.bean.BeanResponse
import com.jallalia.lib.bean.BeanUserInfo
import com.jallalia.lib.bean.InviteCodeOp
import com.jallalia.lib.cons.HttpCons
import com.jallalia.module.login.bean.BeanAccess
import com.jallalia.module.login.bean.BeanLogin
import io.reactivex.Observable
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.QueryMap
import retrofit2.http.Url

// Retrofit rejects the wildcard that Kotlin writes for Map<String, Any> parameters
@JvmSuppressWildcards
interface LoginService {
    /**
     * 注册
     * cellphone	是	string	手机号码
     * code	是	string	手机验证码
     * regionId	是	string	国区Id
     * nickName	是	string	昵称
     * password	是	string	密码(MD5)
     * regionId	是	string	国区ID
     * inviteCode	否	string	邀请码
     */
    @FormUrlEncoded
    @POST("user/register")
    fun register(@FieldMap map: Map<String, Any>): Observable<BeanResponse<String>>

    @POST("user/register")
    fun registerByJson(@Body map: Map<String, Any>): Observable<BeanResponse<BeanLogin>>

    /**
     * 验证帐号或者手机号码是否可用
     */
    @GET("user/exist")
    fun checkAccount(@QueryMap params: Map<String, String>): Observable<BeanResponse<Boolean>>

    /**
     * 手机号码登录
     * cellphone	是	string	手机号码
     * code	是	string	手机验证码
     * regionId	否	string	国区Id
     * devToken	否	string	设备的rtoken
     */
    @FormUrlEncoded
    @POST("user/newLoginV1")
    fun login(@FieldMap map: Map<String, Any>): Observable<BeanResponse<BeanLogin>>

    /**
     * 老的手机号码登录
     * cellphone	是	string	手机号码
     * password	是	string	密码(MD5)
     * regionId	是	string	国区ID
     * devToken	否	string	设备的rtoken
     */
    @POST("user/loginByPwd")
    @FormUrlEncoded
    fun loginByPwd(@FieldMap map: Map<String, Any>): Observable<BeanResponse<BeanLogin>>

    /**
     * 微信登录
     * openId	true	string	微信用户的openId
     * devToken	false	数字证书的token
     */
    @FormUrlEncoded
    @POST("user/loginByWC")
    fun loginByWX(@FieldMap map: Map<String, Any>): Observable<BeanResponse<BeanLogin>>

    /**
     * 通过一次性令牌登录，二维码登录通过返回的令牌请求登录 获取cookie
     */
    @POST
    fun getLoginByWebInfo(@Url url: String): Observable<BeanResponse<String>>

    /**
     * web登陆
     */
    @POST
    @FormUrlEncoded
    fun loginByWeb(@FieldMap params: Map<String, Any>, @Url url: String): Observable<BeanResponse<String>>

    /**
     * 登录后验证是否在倾向内，是否显示数字证书按钮
     */
    @POST("sts/access")
    fun access(): Call<BeanResponse<BeanAccess>>

    /**
     * Same endpoint as access(), but as an Observable for Rx chains. access() returns a Call that
     * the caller must execute or enqueue itself.
     */
    @POST("sts/access")
    fun access2(): Observable<BeanResponse<BeanAccess>>

    /**
     * 修改密码
     * oldPassword	true	string	旧密码(MD5)
     * newPassword	true	string	新密码（MD5）
     */
    @FormUrlEncoded
    @POST("user/updatePassword")
    fun updatePassword(@FieldMap map: Map<String, Any>): Observable<BeanBase>

    /**
     * 更换旧手机号
     */
    @FormUrlEncoded
    @POST("user/cpn")
    fun changeOldPhone(@FieldMap params: Map<String, Any>): Observable<BeanBase>

    /**
     * 注册时sdk验证
     */
    @FormUrlEncoded
    @POST
    fun sdkCheckAp(@FieldMap params: Map<String, Any>, @Url url: String = HttpCons.httpOpenAddr + "/isWeile"): Observable<BeanResponse<Int>>

    /**
     * 性能一次性上报接口
     */
    @FormUrlEncoded
    @POST("sdk/click")
    fun sdkClick(@FieldMap params: Map<String, Any>): Observable<BeanBase>

    /**
     * 性能一次性上报接口
     */
    @FormUrlEncoded
    @POST("sdk/dau")
    fun sdkDau(@FieldMap params: Map<String, Any>): Observable<BeanBase>

    /**
     * 性能一次性上报接口
     */
    @FormUrlEncoded
    @POST("sdk/share")
    fun sdkShare(@FieldMap params: Map<String, Any>): Observable<BeanBase>

    /**
     * 查询数字证书key
     */
    @FormUrlEncoded
    @POST("sdk/queryKey")
    fun sdkQueryKey(@FieldMap params: Map<String, Any>): Observable<BeanResponse<String>>

    /**
     * 申诉
     */
    @FormUrlEncoded
    @POST("subscription/qr")
    fun appeal(@FieldMap params: Map<String, Any>): Observable<BeanBase>

    /**
     * 获取当前用户信息
     */
    @POST("user/userinfo")
    fun userInfo(): Observable<BeanResponse<BeanUserInfo>>

    /**
     * 获取邀请码开关信息
     */
    @GET("invite_code/switch/info")
    fun inviteCodeOp(): Observable<BeanResponse<InviteCodeOp>>

    /**
     * Form fields are posted to user/code_token, and the token comes back as the String data of
     * the response.
     */
    @FormUrlEncoded
    @POST("user/code_token")
    fun getCodeToken(@FieldMap map: Map<String, Any>): Observable<BeanResponse<String>>

    /**
     * Unlike login, loginByPwd and loginByWX, the data here is a String, not BeanLogin, so callers
     * cannot reuse their BeanLogin handling.
     */
    @FormUrlEncoded
    @POST("user/loginByToken")
    fun loginByToken(@FieldMap map: Map<String, Any>): Observable<BeanResponse<String>>


}
