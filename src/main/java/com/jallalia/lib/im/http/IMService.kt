package com.jallalia.lib.im.http

import cons.BHttpCons
import com.google.gson.JsonElement
import com.jallalia.im.basic.bean.BeanCustomerSevRsp
import com.jallalia.im.basic.bean.BeanGroupLimit
import com.jallalia.im.basic.bean.BeanGroupQr
import com.jallalia.im.basic.bean.BeanGroupTop
import com.jallalia.im.basic.bean.BeanNewSysNotice
import com.jallalia.im.basic.bean.BeanOfflineChatId
import com.jallalia.im.basic.bean.BeanSysNotice
import com.jallalia.im.basic.bean.BeanTaokouling
import com.jallalia.im.basic.bean.BeanToken
import com.jallalia.im.basic.bean.IMBeanFriend
import com.jallalia.im.basic.bean.IMBeanGroup
import com.jallalia.im.basic.bean.IMBeanGroupMember
import com.jallalia.im.basic.bean.IMBeanGroupStatus
import com.jallalia.im.basic.bean.OfficeMsg
import com.jallalia.lib.bean.BeanBase
import com.jallalia.lib.bean.BeanResponse
import com.jallalia.lib.cons.HttpCons
import io.reactivex.Observable
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

// Retrofit rejects the wildcard that Kotlin writes for Map<String, Any> parameters
@JvmSuppressWildcards
interface IMService {
    /**
     * 自动登录
     */
    @POST("user/loginByToken")
    fun loginByToken(): Observable<BeanResponse<String>>
    /**
     * 一级自动登录
     */
    @POST("user/loginByTokenDc")
    fun loginByTokenDc(): Observable<BeanResponse<BeanToken>>

    /**
     * 登录通知
     */
    @GET("/user/login_notification")
    fun loginNotification(): Observable<BeanBase>

    /**
     * 好友确认
     * @param map 请求参数
     */
    @POST("subscription/confirm")
    @FormUrlEncoded
    fun confirmFriends(@FieldMap map: Map<String, Any>): Observable<BeanBase>

    /**
     * 群详情
     * @param map 请求参数
     */
    @POST("group/groupInfo")
    @FormUrlEncoded
    fun getGroupInfo(@FieldMap map: Map<String, Any>): Observable<BeanResponse<IMBeanGroup>>

    /**
     * This returns the same IMBeanGroup wrapper as getGroupInfo but from group/groupCmdInfo, so
     * the two share parsing and differ only in path and map fields.
     */
    @POST("group/groupCmdInfo")
    @FormUrlEncoded
    fun getGroupInfoByKey(@FieldMap map: Map<String, Any>): Observable<BeanResponse<IMBeanGroup>>

    /**
     * 获取群主和群管理员的KEY
     */
    @POST("group/groupCmd")
    @FormUrlEncoded
    fun getGroupKey(@FieldMap map: Map<String, Any>): Observable<BeanResponse<String>>

    /**
     * 群扫码信息
     * @param map 请求参数
     */
    @POST("group/nGqr")
    @FormUrlEncoded
    fun getGroupQrScan(@FieldMap map: Map<String, Any>): Observable<BeanResponse<BeanGroupQr>>

    /**
     * 好友扫码信息
     * @param path 请求路径
     */
    @POST
    fun qrScan(
        @Url path: String
    ): Observable<BeanResponse<IMBeanFriend>>

    /**
     * 群邀请信息
     * @param path 请求路径
     */
    @POST
    fun groupScan(
        @Url path: String
    ): Observable<BeanResponse<IMBeanGroup>>

    /**
     * 群列表信息
     * @param map 请求参数
     */
    @POST("group/pullGroup")
    @FormUrlEncoded
    fun getGroupList(@FieldMap map: Map<String, Any>): Observable<BeanResponse<MutableList<IMBeanGroup>>>

    /**
     * 群是否存在
     * @param map 请求参数
     */
    @POST("group/is")
    @FormUrlEncoded
    fun setGroupIs(@FieldMap map: Map<String, Any>): Observable<BeanResponse<Int>>

    /**
     * 退群
     * @param map 请求参数
     */
    @POST("group/quite")
    @FormUrlEncoded
    fun quiteGroup(@FieldMap map: Map<String, Any>): Observable<BeanBase>

    /**
     * 群成员列表信息
     * @param map 请求参数
     */
    @POST("group/groupSub")
    @FormUrlEncoded
    fun groupSub(@FieldMap map: Map<String, Any>): Observable<BeanResponse<MutableList<IMBeanGroupMember>>>

    /**
     * 群成员假活跃检测
     * @param map 请求参数
     */
    @POST("group/fallow")
    @FormUrlEncoded
    fun getGroupNoActiveMember(@FieldMap map: Map<String, Any>): Observable<BeanResponse<MutableList<IMBeanGroupMember>>>

    /**
     * 群成员已退出列表
     * @param type 请求路径
     * @param map 请求参数
     */
    @POST("group/{type}")
    @FormUrlEncoded
    fun getGroupExitedMemberRecord(
        @Path("type") type: String,
        @FieldMap map: Map<String, Any>
    ): Observable<BeanResponse<MutableList<IMBeanGroupMember>>>

    /**
     * 群状态信息
     * @param map 请求参数
     */
    @POST("group/groupStatus")
    @FormUrlEncoded
    fun getGroupStatus(@FieldMap map: Map<String, Any>): Observable<BeanResponse<IMBeanGroupStatus>>

    /**
     * 群改动
     * @param map 请求参数
     */
    @POST("group/change")
    @FormUrlEncoded
    fun groupChange(@FieldMap map: Map<String, Any>): Observable<BeanBase>

    /**
     * 群设置管理员
     * @param map 请求参数
     */
    @POST("group/auth")
    @FormUrlEncoded
    fun setGroupAuth(@FieldMap map: Map<String, Any>): Observable<BeanBase>

    /**
     * 是否自动红包
     * @param map 请求参数
     */
    @POST("group/auto")
    @FormUrlEncoded
    fun setGroupAutoRed(@FieldMap map: Map<String, Any>): Observable<BeanBase>

    /**
     * 批量修改免打扰
     * @param map 请求参数
     */
    @POST("group/mute")
    @FormUrlEncoded
    fun setGroupMute(@FieldMap map: Map<String, Any>): Observable<BeanBase>

    /**
     * 设置群保护模式
     * @param map 请求参数
     */
    @POST("group/protect")
    @FormUrlEncoded
    fun setGroupProtect(@FieldMap map: Map<String, Any>): Observable<BeanBase>

    /**
     * 禁言
     * @param map 请求参数
     */
    @POST("group/shutup")
    @FormUrlEncoded
    fun setGroupShutUp(@FieldMap map: Map<String, Any>): Observable<BeanBase>

    /**
     * 群置顶
     * @param map 请求参数
     */
    @POST("group/star")
    @FormUrlEncoded
    fun setGroupStar(@FieldMap map: Map<String, Any>): Observable<BeanBase>

    /**
     * 修改群昵称
     * @param map 请求参数
     */
    @POST("group/mdRemark")
    @FormUrlEncoded
    fun modifyGroupSelfCard(@FieldMap map: Map<String, Any>): Observable<BeanBase>

    /**
     * 群群内复制
     * @param map 请求参数
     */
    @POST("group/nCopy")
    @FormUrlEncoded
    fun setGroupCopy(@FieldMap map: Map<String, Any>): Observable<BeanResponse<BeanGroupLimit>>

    /**
     * 查询淘口令
     * @param url 请求路径
     * @param tkl 请求参数
     */
    @GET
    fun queryTaokouling(
        @Url url: String=HttpCons.HttpSm+"/tkl/query",
        @Query("tkl") tkl: String
    ): Observable<BeanResponse<BeanTaokouling>>

    /**
     * 禁言转交
     * @param map 请求参数
     */
    @POST("group/letyin")
    @FormUrlEncoded
    fun transferGroup(@FieldMap map: Map<String, Any>): Observable<BeanBase>

    /**
     * 群接龙
     * @param map 请求参数
     */
    @POST("group/nInvite")
    @FormUrlEncoded
    fun groupInvite(@FieldMap map: Map<String, Any>): Observable<BeanResponse<BeanGroupLimit>>

    /**
     *导入
     * @param map 请求参数
     */
    @POST("group/latest_invite")
    fun groupInvite2130(@Body map: Map<String, Any>): Observable<BeanResponse<BeanGroupLimit>>

    /**
     *接龙群主管理员同意后
     * @param map 请求参数
     */
    @POST("group/g_agree")
    fun groupInviteByManagerAgree(@Body map: Map<String, Any>): Observable<BeanResponse<BeanGroupLimit>>

    /**
     * 接龙被邀请人确认
     * @param map 请求参数
     */
    @POST("group/agree")
    fun groupInviteByInviteeAgree(@Body map: Map<String, Any>): Observable<BeanBase>

    /**
     * 群新建
     * @param map 请求参数
     */
    @POST("group/nCreate")
    @FormUrlEncoded
    fun groupCreate(@FieldMap map: Map<String, Any>): Observable<BeanResponse<BeanGroupLimit>>

    /**
     * 群新建
     * @param map 请求参数
     */
    @POST("group/latest_create")
    fun groupCreate2130(@Body map: Map<String, Any>): Observable<BeanResponse<BeanGroupLimit>>

    /**
     * 踢人
     * @param map 请求参数
     */
    @POST("group/change")
    @FormUrlEncoded
    fun removeGroupMember(@FieldMap map: Map<String, Any>): Observable<BeanBase>

    /**
     * 是否私聊未读
     * @param map 请求参数
     */
    @POST("group/t")
    @FormUrlEncoded
    fun groupKill(@FieldMap map: Map<String, Any>): Observable<BeanResponse<Long>>

    /**
     * 离线消息 群
     * @param path 请求路径
     * @param map 请求参数
     */
    @POST
    @FormUrlEncoded
    fun offlineMsgGroup(
        @FieldMap map: Map<String, Any>,
        @Url path: String = HttpCons.HttpOfflineAddr+"/offlinemsg/pullgmsg"
    ): Call<BeanResponse<OfficeMsg>>

    /**
     * 离线消息 群
     * @param path 请求路径
     * @param map 请求参数
     */
    @POST
    @FormUrlEncoded
    fun offlineMsgGroup2(
        @FieldMap map: Map<String, Any>,
        @Url path: String = HttpCons.HttpOfflineAddr+"/offlinemsg/pullgmsg"
    ): Observable<BeanResponse<OfficeMsg>>

    /**
     * 群举报
     * @param map 请求参数
     */
    @POST("index/complaint")
    @FormUrlEncoded
    fun groupComplaint(@FieldMap map: Map<String, Any>): Observable<BeanBase>

    /**
     * 离线消息 批量
     * @param path 请求路径
     * @param map 请求参数
     */
    @POST
    @FormUrlEncoded
    fun getAllOfflineMsgWithChatId(
        @FieldMap map: Map<String, Any>,
        @Url path: String = HttpCons.HttpOfflineAddr+"/offlinemsg/offPre"
    ): Observable<BeanResponse<BeanOfflineChatId>>

    /**
     * 离线消息 新接口
     * @param map 请求参数
     * @param path 请求路径
     */
    @POST
    @FormUrlEncoded
    fun getNewOfflineMsgSinge(
        @FieldMap map: Map<String, Any>,
        @Url path: String = HttpCons.HttpOfflineAddr+"/offlinemsg/newPullMsg"
    ): Observable<BeanResponse<OfficeMsg>>

    /**
     * 标记群消息已读
     * @param map 请求参数
     * @param path 请求路径
     */
    @POST
    fun markGroupMsgAllRead(
        @Url path: String = (BHttpCons.localServer() ?: "http://203.0.113.36:8081") + "/test/batch_group_mark_read",
        @Body map: Map<String, Any>
    ): Observable<BeanBase>

    /**
     * 公益消息列表
     * @param map 请求参数
     */
    @POST("index/anns")
    @FormUrlEncoded
    fun getAnns(@FieldMap map: Map<String, Any>): Observable<BeanResponse<MutableList<BeanSysNotice>>>

    /**
     * 公告消息列表
     * @param map 请求参数
     */
    @POST("index/newAnn")
    fun getNewAnns(@Body map: Map<String, Any>): Observable<BeanResponse<MutableList<BeanNewSysNotice>>>

    /**
     * 好友删除
     * @param map 请求参数
     */
    @POST("subscription/clear")
    @FormUrlEncoded
    fun friendClear(@FieldMap map: Map<String, Any>): Observable<BeanBase>


    /**
     * 好友详情 使用同步的接口
     * @param map 请求参数
     */
    @POST("subscription/info")
    @FormUrlEncoded
    fun getContactCall(@FieldMap map: Map<String, Any>): Call<BeanResponse<IMBeanFriend>>


    /**
     * 客服接口，离线消息
     * @param map 请求参数
     */
    @POST
    @FormUrlEncoded
    fun getCustomerMsgByOffline(
        @FieldMap map: Map<String, Any>,
        @Url path: String= HttpCons.HTTP_ADDR_CUSTOMER_SEV+"/customer/msg"
    ): Observable<BeanResponse<MutableList<JsonElement>>>

    /**
     * 发送消息到客服接口
     * @param map 请求参数
     */
    @POST
    @FormUrlEncoded
    fun sendMsgToCustomer(
        @FieldMap map: Map<String, Any>,
        @Url path: String= HttpCons.HTTP_ADDR_CUSTOMER_SEV+"/customer/send"
    ): Observable<BeanResponse<BeanCustomerSevRsp>>


    /**
     * 辅助置顶相关API
     * @param map 请求参数
     */

    @POST("group/qStick")
    @FormUrlEncoded
    fun getGroupStick(@FieldMap map: Map<String, Any>): Observable<BeanResponse<BeanGroupTop>>
    /**
     * This is form-encoded like getGroupStick, but it returns only BeanBase, with no BeanGroupTop,
     * so the new state is not part of the reply.
     */
    @POST("group/stick")
    @FormUrlEncoded
    fun addGroupStick(@FieldMap map: Map<String, Any>): Observable<BeanBase>
    /**
     * Removal mirrors addGroupStick: a form post to group/delStick with only a BeanBase result.
     */
    @POST("group/delStick")
    @FormUrlEncoded
    fun delGroupStick(@FieldMap map: Map<String, Any>): Observable<BeanBase>

}
