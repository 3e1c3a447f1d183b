/*
 * Wraps the IM server's endpoints: each public method packs its arguments into a string-keyed map,
 * passes it to one IMService method obtained from provideAppService() or provideAppJsonService(),
 * and returns the result. The snake_case-keyed calls, such as the 2130 variants, the invitation
 * approvals and the group read marker, go through provideAppJsonService(); the camelCase ones
 * mostly go through provideAppService(). Most methods return an Observable passed through
 * RxUtils.compose(). The exceptions are getGroupList, which uses RxUtils.composeThread();
 * getContactCall, which hands back an unexecuted Call; and offlineMsgGroup, which blocks the
 * calling thread. Optional arguments are added to the map only when non-null, so the request
 * leaves that key out rather than sending a null value.
 */
package com.jallalia.lib.im.http

import com.google.gson.JsonElement
import com.jallalia.im.basic.bean.BeanGroupLimit
import com.jallalia.im.basic.bean.BeanNewSysNotice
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
import com.jallalia.lib.framework.rxjava.RxUtils
import com.jallalia.lib.http.BaseApi
import io.reactivex.Observable
import okhttp3.Interceptor
import retrofit2.Call
import java.io.IOException

class IMApi : BaseApi<IMService>() {
    companion object {
        /**
         * The JvmName makes Java see the getter as instance(), and getInstance() below adds a
         * static accessor. The default lazy mode is synchronized, so every thread gets the same
         * single IMApi.
         */
        @get:JvmName("instance")
        val instance by lazy { IMApi() }
        @JvmStatic fun getInstance() = instance
    }

    override fun getInterceptor(): Interceptor {
        // Every request from this API uses the short interceptor supplied by BaseApi rather than a
        // different one.
        return getShortInterceptor()
    }

    override fun getService(): Class<IMService> {
        return IMService::class.java
    }

    override fun getOutTime(): Long {
        // The timeout is in whatever unit BaseApi applies to getOutTime().
        return 3000
    }

    fun loginNotification(): Observable<BeanBase> =
        provideAppJsonService().loginNotification().compose(RxUtils.compose())

    /**
     * Sends new=1 and os=2 through the plain app service and parses the reply as a list of
     * BeanSysNotice.
     */
    fun getAnns(): Observable<BeanResponse<MutableList<BeanSysNotice>>> {
        val map = HashMap<String, Any>().apply {
            put("new", 1)
            put("os", 2)
        }
        return provideAppService().getAnns(map).compose(RxUtils.compose())
    }

    /**
     * Sends the same new=1 and os=2 parameters as getAnns but through the JSON service, and parses
     * a list of BeanNewSysNotice instead.
     */
    fun getNewAnns(): Observable<BeanResponse<MutableList<BeanNewSysNotice>>> {
        val map = HashMap<String, Any>().apply {
            put("new", 1)
            put("os", 2)
        }
        return provideAppJsonService().getNewAnns(map).compose(RxUtils.compose())
    }

    /**
     * Passes lastTime through unchanged; the caller chooses the value the server compares against.
     */
    fun getCustomerMsgByOffline(lastTime: Long): Observable<BeanResponse<MutableList<JsonElement>>> {
        val map = HashMap<String, Any>().apply {
            put("lastTime", lastTime)
        }
        return provideAppService().getCustomerMsgByOffline(map).compose(RxUtils.compose())
    }

    /**
     * userIds is sent as one string exactly as the caller built it. When groupName is null the key
     * is left out entirely.
     */
    fun groupCreate(
        userIds: String,
        groupName: String? = null
    ): Observable<BeanResponse<BeanGroupLimit>> {
        val map = HashMap<String, Any>().apply {
            groupName?.let {
                put("groupName", groupName)
            }
            put("userIds", userIds)
        }
        return provideAppService().groupCreate(map).compose(RxUtils.compose())
    }

    /**
     * Unlike groupCreate, the ids travel as a List<Long> under snake_case keys through the JSON
     * service. The list object is put into the map as it is.
     */
    fun groupCreate2130(
        userIds: List<Long>,
        groupName: String? = null
    ): Observable<BeanResponse<BeanGroupLimit>> {
        val map = HashMap<String, Any>().apply {
            groupName?.let {
                put("group_name", groupName)
            }
            put("user_ids", userIds)
        }
        return provideAppJsonService().groupCreate2130(map)
            .compose(RxUtils.compose())
    }

    /**
     * groupId and userIds are always sent; senderId and notify appear only when given.
     */
    fun groupInvite(
        groupId: Long,
        userIds: String,
        senderId: String? = null,
        notify: String? = null
    ): Observable<BeanResponse<BeanGroupLimit>> {
        val map = HashMap<String, Any>().apply {
            put("groupId", groupId)
            put("userIds", userIds)
            senderId?.let {
                put("senderId", senderId)
            }
            notify?.let {
                put("notify", notify)
            }
        }
        return provideAppService().groupInvite(map).compose(RxUtils.compose())
    }

    /**
     * group_name and avatar_type are always present, and avatar_type defaults to 1 when the caller
     * passes nothing. avatar is omitted when null.
     */
    fun groupInvite2130(
        userIds: List<Long>,
        groupId: Long,
        groupName: String,
        avatar: String?,
        avatarType: Int = 1,
        notify: String? = null
    ): Observable<BeanResponse<BeanGroupLimit>> {
        val map = HashMap<String, Any>().apply {
            put("group_id", groupId)
            put("user_ids", userIds)
            put("group_name", groupName)
            avatar?.let {
                put("avatar", avatar)
            }
            put("avatar_type", avatarType)
            notify?.let {
                put("notify", notify)
            }
        }
        return provideAppJsonService().groupInvite2130(map).compose(RxUtils.compose())
    }

    /**
     * Only three keys are sent: group_id, inviter_id and, if non-null, notify.
     */
    fun groupInviteByInviteeAgree(
        groupId: Long,
        inviterId: Long,
        notify: String? = null
    ): Observable<BeanBase> {
        val map = HashMap<String, Any>().apply {
            put("group_id", groupId)
            put("inviter_id", inviterId)
            notify?.let {
                put("notify", it)
            }
        }
        return provideAppJsonService().groupInviteByInviteeAgree(map)
            .compose(RxUtils.compose())
    }

    /**
     * notifyId has no default but follows the defaulted notify. A Kotlin caller that skips notify
     * must therefore pass notifyId by name. Every field except notify is sent unconditionally,
     * with type sent under avatar_type.
     */
    fun groupInviteByManagerAgree(
        groupId: Long,
        userIds: List<Long>,
        inviterId: Long,
        joinType: Int,
        groupName: String,
        avatar: String,
        type: Int,
        notify: String? = null,
        notifyId: Long
    ): Observable<BeanResponse<BeanGroupLimit>> {
        val map = HashMap<String, Any>().apply {
            put("group_id", groupId)
            put("user_ids", userIds)
            put("inviter_id", inviterId)
            put("join_type", joinType)
            put("notify_id", notifyId)
            put("group_name", groupName)
            put("avatar", avatar)
            put("avatar_type", type)
            notify?.let {
                put("notify", it)
            }
        }
        return provideAppJsonService().groupInviteByManagerAgree(map)
            .compose(RxUtils.compose())
    }

    /**
     * The response carries a Long payload instead of a plain BeanBase.
     */
    fun groupKill(groupId: Long, userIds: String): Observable<BeanResponse<Long>> {
        val map = HashMap<String, Any>().apply {
            put("groupId", groupId)
            put("userIds", userIds)
        }
        return provideAppService().groupKill(map).compose(RxUtils.compose())
    }

    /**
     * With updateTime null the map is empty, so no updatetime key is sent. The key is all
     * lowercase, unlike the camelCase keys elsewhere.
     */
    fun getGroupList(updateTime: Long? = null): Observable<BeanResponse<MutableList<IMBeanGroup>>> {
        val map = HashMap<String, Any>().apply {
            updateTime?.let {
                put("updatetime", it)
            }
        }
        return provideAppService().getGroupList(map).compose(RxUtils.composeThread())
    }

    fun getGroupInfo(id: Long): Observable<BeanResponse<IMBeanGroup>> {
        val map = HashMap<String, Any>().apply {
            put("id", id)
        }
        return provideAppService().getGroupInfo(map).compose(RxUtils.compose())
    }

    fun transferGroup(groupId: Long, userId: Long): Observable<BeanBase> {
        val map = HashMap<String, Any>().apply {
            put("groupId", groupId)
            put("userId", userId)
        }
        return provideAppService().transferGroup(map).compose(RxUtils.compose())
    }

    /**
     * Sends id with paging values under the PAGENO and PAGESIZE constant keys and calls the
     * groupSub endpoint.
     */
    fun getGroupMember(
        id: Long,
        pageNo: Int,
        pageSize: Int
    ): Observable<BeanResponse<MutableList<IMBeanGroupMember>>> {
        val map = mutableMapOf<String, Any>(
            "id" to id,
            PAGENO to pageNo,
            PAGESIZE to pageSize
        )
        return provideAppService().groupSub(map).compose(RxUtils.compose())
    }

    /**
     * The group id is sent under groupId here, while getGroupInfo sends it as id.
     */
    fun getGroupKey(id: Long): Observable<BeanResponse<String>> {
        val map = HashMap<String, Any>().apply {
            put("groupId", id)
        }
        return provideAppService().getGroupKey(map).compose(RxUtils.compose())
    }

    /**
     * The key string is sent under the parameter name cmd.
     */
    fun getGroupInfoByKey(key: String): Observable<BeanResponse<IMBeanGroup>> {
        val map = HashMap<String, Any>().apply {
            put("cmd", key)
        }
        return provideAppService().getGroupInfoByKey(map).compose(RxUtils.compose())
    }

    /**
     * status is passed through as an Int without any checking here.
     */
    fun groupChange(groupId: Long, userId: Long, status: Int): Observable<BeanBase> {
        val map = HashMap<String, Any>().apply {
            put("userId", userId)
            put("groupId", groupId)
            put("status", status)
        }
        return provideAppService().groupChange(map).compose(RxUtils.compose())
    }

    /**
     * Calls removeGroupMember on the service with userId and groupId.
     */
    fun removerGroup(groupId: Long, userId: Long): Observable<BeanBase> {
        val map = HashMap<String, Any>().apply {
            put("userId", userId)
            put("groupId", groupId)
        }
        return provideAppService().removeGroupMember(map).compose(RxUtils.compose())
    }

    /**
     * Only groupId is sent; the service method is quiteGroup.
     */
    fun quiteGroup(groupId: Long): Observable<BeanBase> {
        val map = mutableMapOf<String, Any>("groupId" to groupId)
        return provideAppService().quiteGroup(map).compose(RxUtils.compose())
    }

    /**
     * remark is sent as given, including an empty string.
     */
    fun modifyGroupSelfCard(groupId: Long, remark: String): Observable<BeanBase> {
        val map = mutableMapOf<String, Any>("groupId" to groupId, "remark" to remark)
        return provideAppService().modifyGroupSelfCard(map).compose(RxUtils.compose())
    }

    /**
     * tokenId is sent exactly as the caller supplies it.
     */
    fun confirmFriends(sendId: Long, tokenId: String): Observable<BeanBase> {
        val map = HashMap<String, Any>().apply {
            put("sendId", sendId)
            put("tokenId", tokenId)
        }
        return provideAppService().confirmFriends(map)
            .compose(RxUtils.compose())
    }

    /**
     * Returns the Retrofit Call without running it. The caller must execute() or enqueue() it, and
     * a Retrofit Call can run only once, so retries need clone().
     */
    fun getContactCall(userId: Long): Call<BeanResponse<IMBeanFriend>> {
        val map = HashMap<String, Any>().apply {
            put("userId", userId)
        }
        return provideAppService().getContactCall(map)
    }

    /**
     * Despite the getter-style name, this calls setGroupIs with groupId and t and returns an Int
     * payload.
     */
    fun getGroupInStatus(groupId: Long, t: Int): Observable<BeanResponse<Int>> {
        return provideAppService().setGroupIs(
            mutableMapOf(
                "groupId" to groupId,
                "t" to t
            )
        ).compose(RxUtils.compose())
    }

    /**
     * The group id travels under the key id.
     */
    fun getGroupStatus(groupId: Long): Observable<BeanResponse<IMBeanGroupStatus>> {
        return provideAppService().getGroupStatus(mutableMapOf("id" to groupId))
            .compose(RxUtils.compose())
    }

    fun setGroupShutUp(groupId: Long, status: Int): Observable<BeanBase> {
        return provideAppService().setGroupShutUp(
            mutableMapOf(
                "groupId" to groupId,
                "status" to status
            )
        ).compose(RxUtils.compose())
    }

    /**
     * The status argument is sent under the key auth.
     */
    fun setGroupAuth(groupId: Long, status: Int): Observable<BeanBase> {
        return provideAppService().setGroupAuth(
            mutableMapOf(
                "groupId" to groupId,
                "auth" to status
            )
        ).compose(RxUtils.compose())
    }

    /**
     * Sends only groupId and gets back a BeanGroupLimit payload.
     */
    fun setGroupCopy(groupId: Long): Observable<BeanResponse<BeanGroupLimit>> {
        return provideAppService().setGroupCopy(mutableMapOf("groupId" to groupId))
            .compose(RxUtils.compose())
    }

    fun setGroupStar(groupId: Long, status: Int): Observable<BeanBase> {
        return provideAppService().setGroupStar(
            mutableMapOf(
                "groupId" to groupId,
                "status" to status
            )
        ).compose(RxUtils.compose())
    }

    fun setGroupMute(groupId: Long, status: Int): Observable<BeanBase> {
        return provideAppService().setGroupMute(
            mutableMapOf(
                "groupId" to groupId,
                "status" to status
            )
        ).compose(RxUtils.compose())
    }

    /**
     * The status argument is sent under the key auto.
     */
    fun setGroupAutoRed(groupId: Long, status: Int): Observable<BeanBase> {
        return provideAppService().setGroupAutoRed(
            mutableMapOf(
                "groupId" to groupId,
                "auto" to status
            )
        ).compose(RxUtils.compose())
    }

    /**
     * The group id is sent as id rather than groupId.
     */
    fun setGroupProtect(groupId: Long, protect: Int): Observable<BeanBase> {
        return provideAppService().setGroupProtect(
            mutableMapOf(
                "id" to groupId,
                "protect" to protect
            )
        ).compose(RxUtils.compose())
    }

    /**
     * Runs the request synchronously with execute(), so it blocks the current thread; on Android
     * it must not be called from the main thread. An IOException from the network propagates to
     * the caller. The result is null when the response has no body or the body's data is null.
     */
    @Throws(IOException::class)
    fun offlineMsgGroup(size: Int, idT: String?): OfficeMsg? {
        val map = HashMap<String, Any>().apply {
            put("size", size)
            idT?.let {
                put("idT", idT)
            }
        }
        return provideAppService().offlineMsgGroup(map).execute().body()?.data
    }

    /**
     * The single sendId string is sent under the plural key sendIds and is omitted when null.
     */
    fun getNewOfflineMsgSinge(
        page: Int, size: Int, sendId: String?
    ): Observable<BeanResponse<OfficeMsg>> {
        val map = HashMap<String, Any>().apply {
            put("page", page)
            put("size", size)
            sendId?.let {
                put("sendIds", sendId)
            }
        }
        return provideAppService().getNewOfflineMsgSinge(map).compose(RxUtils.compose())
    }

    /**
     * lt is sent only when it is non-null and non-zero. For example, lt = 0L or null leaves the
     * key out, while lt = 1500L sends lt=1500. idT is likewise dropped when null.
     */
    fun offlineMsgGroup2(
        size: Int, idT: String?, lt: Long? = null
    ): Observable<BeanResponse<OfficeMsg>> {
        val map = HashMap<String, Any>().apply {
            put("size", size)
            idT?.let {
                put("idT", idT)
            }
            lt?.let {
                if (it != 0L) {
                    put("lt", it)
                }
            }
        }
        return provideAppService().offlineMsgGroup2(map).compose(RxUtils.compose())
    }

    /**
     * The path goes to qrScan unchanged, with no prefixing, unlike getGroupGqr.
     */
    fun qrScan(path: String): Observable<BeanResponse<IMBeanFriend>> {
        return provideAppService().qrScan(path).compose(RxUtils.compose())
    }

    /**
     * Turns the path into a full URL. A value starting with http is used as is. A value starting
     * with / is appended directly to HttpCons.httpAddr. Anything else gets a / inserted first. For
     * example, a/b becomes httpAddr + "/a/b", and /a/b becomes httpAddr + "/a/b". A path like
     * httpx also counts as absolute, because only the prefix http is checked.
     */
    fun getGroupGqr(path: String): Observable<BeanResponse<IMBeanGroup>> {
        val url = if (path.startsWith("http")) {
            path
        } else if (path.startsWith("/")) {
            HttpCons.httpAddr + path
        } else {
            HttpCons.httpAddr + "/" + path
        }
        return provideAppService().groupScan(url).compose(RxUtils.compose())
    }

    /**
     * No parameters are sent; the request is whatever the loginByTokenDc endpoint defines.
     */
    fun loginByTokenDc(): Observable<BeanResponse<BeanToken>> {
        return provideAppService().loginByTokenDc().compose(RxUtils.compose())
    }

    /**
     * All four fields are required and sent verbatim, including pic and t as strings.
     */
    fun groupComplaint(
        groupId: Long,
        content: String,
        pic: String,
        t: String
    ): Observable<BeanBase> {
        val map = HashMap<String, Any>().apply {
            put("groupId", groupId)
            put("content", content)
            put("pic", pic)
            put("t", t)
        }
        return provideAppService().groupComplaint(map).compose(RxUtils.compose())
    }

    /**
     * clearTime is included only when non-null. userId and clearSwitch are always sent.
     */
    fun friendClear(userId: Long, clearSwitch: Int, clearTime: Int?): Observable<BeanBase> {
        val map: HashMap<String, Any> = HashMap<String, Any>().apply {
            put("userId", userId)
            put("clearSwitch", clearSwitch)
            clearTime?.let {
                put("clearTime", it)
            }
        }
        return provideAppService().friendClear(map).compose(RxUtils.compose())
    }

    /**
     * tkl is passed as a named argument to the service method.
     */
    fun queryTaokouling(tkl: String): Observable<BeanResponse<BeanTaokouling>> {
        return provideAppService().queryTaokouling(tkl = tkl).compose(RxUtils.compose())
    }

    /**
     * user_id is always sent as an empty list; only group_id and the msg_id list come from the
     * caller.
     */
    fun markGroupMsgAllRead(groupId: Long, msgIds: List<Long>): Observable<BeanBase> {
        val map = HashMap<String, Any>().apply {
            put("group_id", groupId)
            put("msg_id", msgIds)
            put("user_id", emptyList<Long>())
        }
        return provideAppJsonService().markGroupMsgAllRead(map = map)
            .compose(RxUtils.compose())
    }
}
