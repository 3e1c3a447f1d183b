/*
 * Keeps one shared in-memory list of the user's chat groups and keeps it in step with the local db
 * layer (groupManager) and with the group socket APIs. A full list from the server or the db
 * arrives through onSuccess, which replaces the cache sorted by joinTime. A lookup that finds the
 * cache empty refills it from the db first. Single-field changes go through updateGroupInfo, which
 * writes the db and then patches the cached object. Member lists fetched from the server are saved
 * by updateGroupInfoAndMember on a background job, which then posts EventMember. Other changes are
 * announced through EventBus events and a LiveData counter. datas and isRequestGroups are shared
 * state, and only some of the code that touches datas holds the manager's lock.
 */
package com.jallalia.lib.im

import android.content.Context
import android.text.TextUtils
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import com.jallalia.im.basic.bean.BeanGroupTop
import com.jallalia.im.basic.bean.CacheNoActive
import com.jallalia.im.basic.bean.IMBeanContactName
import com.jallalia.im.basic.bean.IMBeanFriend
import com.jallalia.im.basic.bean.IMBeanGroup
import com.jallalia.im.basic.bean.IMBeanGroupAuthority
import com.jallalia.im.basic.bean.IMBeanGroupMember
import com.jallalia.im.basic.bean.IMBeanGroupStatus
import com.jallalia.im.basic.bean.IMBeanName
import com.jallalia.im.basic.bean.hasAlbumOperationPermission
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.enums.status.EnumGroup
import com.jallalia.im.basic.event.EventConversationRefresh
import com.jallalia.im.basic.event.EventConversationRes
import com.jallalia.im.basic.event.EventGroupDestroy
import com.jallalia.im.basic.event.EventGroupTop
import com.jallalia.im.basic.event.EventMember
import com.jallalia.im.basic.event.EventMoreInputField
import com.jallalia.im.basic.event.EventShutUp
import com.jallalia.lib.bean.BeanBase
import com.jallalia.lib.extend.show
import com.jallalia.lib.extend.subscribeBase
import com.jallalia.lib.extend.toBoolean
import com.jallalia.lib.extend.toInt
import com.jallalia.lib.framework.extend.mAsync
import com.jallalia.lib.framework.extend.mDefault
import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.lib.framework.extend.mLaunchJob
import com.jallalia.lib.im.dbsel.IMGroupMExt
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.im.extend.basic_extend.getFriendName
import com.jallalia.lib.im.http.GroupAlumSocketApi
import com.jallalia.lib.im.http.GroupSocketApi
import com.jallalia.lib.im.http.IMApi
import com.jallalia.lib.im.http.UserSocketApi
import com.jallalia.lib.im.websocket.send.GroupManager
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.lib.utlis.cache.CacheHelper
import com.jallalia.lib.widget.dialog.ConfirmDialog
import com.jallalia.utlis.Base64Utils
import com.jallalia.utlis.JsonUtils
import com.jallalia.utlis.TimeUtils
import com.jallalia.utlis.ToastUtil
import com.jallalia.utlis.Utils
import com.tencent.mars.xlog.Mloger
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.time.measureTimedValue

/*
*  群管理类
* */
class IMGroupManager : IMDataCallBack<List<IMBeanGroup>> {

    /**
     * In-memory group cache shared by all callers. It is filled from db on the first lookup and
     * replaced in full by onSuccess. Only onSuccess and saveGroupCache are synchronized; other
     * changes to it are not.
     */
    private val datas = arrayListOf<IMBeanGroup>()
    /**
     * The db-side group store from the IMManagerExt singleton. Group, member and remark
     * persistence in this class goes through it; quiteGroup declares a local with the same name
     * but a different type.
     */
    val groupManager: IMGroupMExt = IMManagerExt.getInstance().groupManager

    companion object {

        /**
         * The getter is renamed so Java callers see instance(). by lazy in its default mode locks
         * the first creation, so callers racing on first use still get the same object.
         */
        @get:JvmName("instance")
        val instance: IMGroupManager by lazy {
            IMGroupManager()
        }
        /**
         * A static entry point for Java that returns the same lazy instance.
         */
        @JvmStatic fun getInstance() = instance
    }

    /**
     * Empties only the in-memory list; the db is not touched. Because datas is then empty, the
     * next getGroupInfoById call reloads every group from the db.
     */
    fun clearChace() {
        datas.clear()
    }

    /**
     * Returns the backing list itself rather than a copy, so a later onSuccess or removal shows up
     * in any list a caller is holding.
     */
    @get:JvmName("allGroup")
    val allGroup get() = getAllGroup()

    fun getAllGroup(): List<IMBeanGroup> {
        return datas
    }

    //db中保存未加入 放入缓存中
    fun saveGroupByEmpty(group: IMBeanGroup) {
        // Acts only when the id is not already cached. This lookup also fills an empty cache from
        // the db first. It then asks the server: on failure it stores the group it was given, and
        // on success it stores the server copy.
        if (getGroupInfoById(group.id) == null) {
            getGroupInfo(group.id, object : IMDataCallBack<IMBeanGroup> {
                override fun onError(errCode: Int, errMsg: String) {
                    // The db write gets no callback, so the cache is updated separately by the
                    // next line rather than through onSuccess.
                    groupManager.createGroup(group, null)
                    saveGroupCache(group)
                }

                override fun onSuccess(obj: IMBeanGroup) {
                    groupManager.createGroup(obj, null)
                    saveGroupCache(obj)
                    // Only the server copy triggers a member fetch. A group stored after a failed
                    // request keeps whatever memberIds it arrived with.
                    saveGroupMember(obj)
                }
            })
        }
    }

    // 保存群成员
    fun saveGroupMember(group: IMBeanGroup) {
        // The fetch itself stores the members through updateGroupInfoAndMember; the callback tells
        // the screens showing the group's name.
        getGroupMember(group.id, null, null, SaveGroupMemberCallBack(group))
    }

    // 保存群时放入缓存中
    @Synchronized
    fun saveGroupCache(group: IMBeanGroup) {
        // Replaces the entry with the same id in place, or appends. For example, with cache [A(id
        // 1), B(id 2)], saving B' with id 2 gives [A, B'], and saving C with id 3 gives [A, B',
        // C]. The return inside the inline forEachIndexed leaves the whole method, so the add
        // below is skipped. An appended group is not placed by joinTime the way onSuccess orders
        // the list.
        datas.forEachIndexed { index, mGroup ->
            if (group.id == mGroup.id) {
                datas[index] = group
                return
            }
        }
        datas.add(group)
    }

    // 根据缓存获取群信息
    fun getGroupInfoById(groupId: Long?): IMBeanGroup? {
        // Lazy fill from the db when the cache is empty. This runs before the null-id check, so
        // even a null id triggers the load. If the db has no groups, the cache stays empty and
        // every call reads the db again.
        if (datas.size == 0) {
            datas.addAll(groupManager.groupList)
        }
        if (groupId == null) {
            Mloger.e("getGroupInfoById---群id为空")
            return null
        }
        // Searches a snapshot copy of datas, so a concurrent add or clear cannot break the loop
        // partway. The first group whose id matches is returned straight from the method.
        CopyOnWriteArrayList(datas).forEach {
            if (groupId == it.id) {
                return it
            }
        }
        return null
    }

    /**
     * type 0 我创建的  1 我管理的  2 我加入的
     */
    //读取缓存中的群
    fun getGroupList(type: Int? = null): List<IMBeanGroup> {
        // With no type, callers get the live backing list unfiltered, the same object getAllGroup
        // returns.
        if (type == null) {
            return datas
        } else {
            // Filters by role. Type 0 keeps groups owned by the current user, type 1 keeps groups
            // whose isManager flag is set, and type 2 keeps groups that match neither. A group
            // that is owned and also flagged as managed appears in both 0 and 1. Any other type
            // number gives an empty list.
            val buffer = datas.filter {
                when (type) {
                    0 -> {
                        it.owner == IMUserInfo.getInstance().userId
                    }
                    1 -> {
                        it.isManager
                    }
                    2 -> {
                        it.owner != IMUserInfo.getInstance().userId && !(it.isManager)
                    }
                    else -> {
                        false
                    }
                }
            }
            // The filtered result is a new list. The count is logged before it is returned.
            return buffer.apply {
                Mloger.d(
                    "-----------群列表 type:" + type + " " + this.size
                )
            }
        }
    }

    //通过db缓存获取群
    fun getAllGroupCacheList() {
        // Loads the db's group list on the default dispatcher and awaits the inner launch's
        // result. It then hands that list to onSuccess, which re-sorts it and replaces the cache
        // while keeping each cached group's memberUpdateTime.
        mLaunch(mDefault) {
            val dbGroupList = mLaunch(mDefault) {
                groupManager.groupList
            }
            onSuccess(dbGroupList.await())
        }
    }

    /**
     * Gate for getServerGroups. It is cleared after a successful fetch or after a failure with
     * code 2333; other failures leave it set, so the next call tries again. updateSessionGroupList
     * sets it back to force a refetch.
     */
    var isRequestGroups = true

    //通过服务获取群
    fun getServerGroups() {
        // A closed gate makes this a no-op, so repeated calls during one session send at most one
        // successful list request.
        if (!isRequestGroups) return
        GroupSocketApi.getGroupList()
            .setOnFail_2 { errCode: Int, errMsg: String, data: JsonElement? ->
                if (errCode == 2333) {
                    isRequestGroups = false
                    datas.clear()
                    updateServerLiveData()
                    //更新db
                    groupManager.createGroupList(datas, this@IMGroupManager)
                }
            }
            .setOnSuss_2 { data: List<IMBeanGroup>?, msg: String ->
                Mloger.d(" 群列表  " + data?.size)
                // The gate closes before the data is checked, so a null list still ends further
                // automatic fetches.
                isRequestGroups = false
                data?.forEach {
                    // Each group from the server gets killStatus set to true.toInt(), which
                    // checkUserIsGroup later reads back with toBoolean. The group's conversation
                    // also gets the server's top and notice values.
                    it.killStatus = true.toInt()
                    IMManagerExt.getInstance().conversationManager.updateConversionByChatId(it.id, IMConversationType.Group, top = it.top, notice = it.notice)
                }
                // Only the db write is made here. The cache changes only if createGroupList
                // reports back through this manager's onSuccess, which it receives as its
                // callback.
                data?.let {
                    //更新db
                    groupManager.createGroupList(it.toMutableList(), this@IMGroupManager)
                }

                // Observers of obtainServerUpdateLiveData and the conversation list are told to
                // refresh even when the server returned no list.
                updateServerLiveData()
                EventBusUtils.post(EventConversationRefresh(0))
            }
    }

    /**
     * 请求网络会话的群列表
     */
    fun updateSessionGroupList() {
        // Reopens the gate so the following fetch really goes out, even after an earlier success.
        isRequestGroups = true
        getServerGroups()
    }


    //拉取成功后缓存群并排序
    @Synchronized
    override fun onSuccess(obj: List<IMBeanGroup>) {
        // The cache is kept ordered by joinTime, newest first. The db copies lack the in-memory
        // memberUpdateTime, so each keeps its cached group's, or the members are fetched again.
        Mloger.d("-----------------拉取到奥  " + obj.size)
        // For example, if the cache holds group 5 with memberUpdateTime 1000 and the incoming copy
        // of group 5 carries 0, the incoming copy is set to 1000 before the cache is cleared.
        // Groups not already cached keep their own value.
        obj.forEach { g -> datas.firstOrNull { it.id == g.id }?.let { g.memberUpdateTime = it.memberUpdateTime } }
        datas.clear()
        // For example, joinTimes 10, 30 and 20 are stored as 30, 20, 10. The sort is stable, so
        // equal joinTimes keep the incoming order.
        datas.addAll(obj.sortedByDescending { it.joinTime })
    }

    /**
     * Errors from the db or server list callbacks are dropped, and the cache keeps its previous
     * content.
     */
    override fun onError(errCode: Int, errMsg: String) {

    }

    //获取db中群信息
    fun getGroupDB(groupId: Long): IMBeanGroup? {
        // Reads the db directly. The cache is neither consulted nor filled, so a group found here
        // may still be missing from datas.
        return groupManager.getGroupDBById(groupId)
    }

    //缓存中查询群信息
    fun getGroupInfoById(id: Long, callback: IMDataCallBack<IMBeanGroup>) {
        // Answers from the cache when it can. On a miss it asks the server through getGroupInfo,
        // which only hands the result to the callback and does not store it in the cache or the
        // db.
        getGroupInfoById(id)?.let {
            callback.onSuccess(it)
        } ?: run {
            getGroupInfo(id, callback)
        }
    }


    /**
     * A server reply with no body is reported as NET_ERROR_DATA_ERROR. Nothing here writes the
     * result anywhere; callers such as saveGroupByEmpty and checkUserIsGroup do their own saving.
     */
    fun getGroupInfo(id: Long, callBack: IMDataCallBack<IMBeanGroup>) {
        GroupSocketApi.getGroupInfo(id)
            .setOnFail_2 { errCode: Int, errMsg: String, data: JsonElement? ->
                callBack.onError(errCode, errMsg)
            }
            .setOnSuss_2 { data: IMBeanGroup?, msg: String ->
                data?.let {
                    callBack.onSuccess(it)
                } ?: run {
                    callBack.onError(IMErrorCode.NET_ERROR_DATA_ERROR.code, IMErrorCode.NET_ERROR_DATA_ERROR.errMsg)
                }
            }
    }

    //检查群成员是否需要更新
    fun saveGroupMemberByCache(groupId: Long) {
        // The fetch is skipped only when the group is cached, its members were refreshed less than
        // 5 hours ago (60000 * 60 * 5 = 18,000,000 ms of server time), and the memberIds count
        // equals peoplenum. For example, a refresh 3 hours ago with 120 ids and peoplenum 120
        // skips; peoplenum 121 fetches. An uncached group always fetches.
        val group = getGroupInfoById(groupId)
        Mloger.d("[addGroupMemberInfo]getGroupMemberMap----\ngroup.memberUpdateTime:${group?.memberUpdateTime}\nSystem.currentTimeMillis():${System.currentTimeMillis()}\ngroup.memberIds size:${group?.memberIds?.size}\ngroup.peoplenum:${group?.peoplenum}\nchangeUpdateTime:${group?.changeTime}")
        group?.apply {
            if (TimeUtils.getServerMillis() - this.memberUpdateTime < 60000 * 60 * 5 && this.memberIds?.size == peoplenum) {  //更新时间 与时长
                return
            }
        }
        //网络拉取最新群成员
        getGroupMember(groupId)
    }

    //缓存中获取群成员
    suspend fun getGroupMemberByCache(groupId: Long?) = mAsync(mDefault) {
        // Turns the cached memberIds into a comma-joined id string, for example [7, 3, 9] becomes
        // "7,3,9". A missing group or missing ids gives an empty string, and a null groupId is
        // looked up as 0.
        val ids = getGroupInfoById(groupId)?.memberIds?.joinToString(",") ?: ""
        getGroupMemberById(groupId ?: 0L, ids)
    }

    // 从好友中获取备注昵称
    fun getGroupMemberById(groupId: Long, memberIds: kotlin.String): MutableList<IMBeanGroupMember> {
        // Members are built only from ids that resolve to a contact in IMFriendsManager. Ids with
        // no contact entry produce no member, and the result follows the order the contact lookup
        // returns.
        val friends = IMFriendsManager.getInstance().getContactByIdList(memberIds)
        Mloger.d("保存用户信息   $memberIds   $friends")
        //查询群成员昵称
        val memberRemarks = groupManager.getGroupMemberRemarkByContactIds(groupId, memberIds)
        // The manager flag is set by matching each member's id, as a string, against the cached
        // comma list. For example, mangerIds "5,9" flags members 5 and 9. A group missing from the
        // cache flags no one.
        val managerIds = getGroupInfoById(groupId)?.mangerIds?.split(",") ?: emptyList()
        val result = friends.map { friend ->
            val remark = memberRemarks?.find { it.contactId == friend.friendId }
            // The current user's entry takes id, nickname and account from the local profile but
            // the icon from the contact. Its friendRemark is always empty.
            if (friend.friendId == UserInfoUtils.getInstance().userId) {
                // For the current user, id, nickname and account come from the local profile; the
                // other fields come from the contact entry.
                val userInfo = UserInfoUtils.getInstance().userInfo
                IMBeanGroupMember(
                    id = userInfo?.id,
                    nickname = userInfo?.nickname,
                    userIcon = friend.usericon,
                    account = userInfo?.account,
                    remark = remark?.remark ?: "",
                    friendRemark = ""
                )
            } else {
                // For other users, friendRemark is the contact's own remark when it is non-empty,
                // and otherwise an empty string.
                IMBeanGroupMember(
                    id = friend.friendId,
                    nickname = friend.nickname,
                    userIcon = friend.avatar,
                    account = friend.account,
                    remark = remark?.remark ?: "",
                    friendRemark = if (!TextUtils.isEmpty(friend.remark)) friend.remark else ""
                )
            }
        }.onEach { it.isManager = it.id.toString() in managerIds }.toMutableList()
        // Returns a new mutable list that the caller may change freely.
        return result
    }

    //获取群成员
    fun getGroupMember(groupId: Long, pageNo: Int? = null, pageSize: Int? = null, callBack: IMDataCallBack<List<IMBeanGroupMember>>? = null) {
        // Starts the private fetch at page 1 with an empty list of members already collected.
        getGroupMember(groupId, 1, ArrayList(), callBack)
    }

    //获取群成员
    private fun getGroupMember(groupId: Long, pageNo: Int, data: List<IMBeanGroupMember>, callBack: IMDataCallBack<List<IMBeanGroupMember>>? = null) {
        // Answered on the main thread: the callbacks are chained after the request is sent, and a reply
        // handed to a worker thread could come before them and be dropped (the members never saved).
        GroupSocketApi.getGroupMembers(groupId, 1, 10000, isMain = true)
            .setOnFail_2 { errCode: Int, msg: String, _: JsonElement? ->
                callBack?.onError(
                    errCode, msg
                )
            }.setOnSuss_2 { it, msg: String ->
                val members = data.toMutableList()
                // A null dataList is reported as a data error and leaves members empty, so nothing is
                // saved below. Saving happens after the callback has been called.
                it?.apply {
                    // The members collected so far, which are empty from the public entry point,
                    // come first and the server page is appended.
                    members.addAll(this)
                    // The callback runs before the save below is launched, so a listener that
                    // reads the cache straight away still sees the previous memberIds.
                    callBack?.onSuccess(members)
                } ?: callBack?.onError(
                    IMErrorCode.NET_ERROR_DATA_ERROR.code, IMErrorCode.NET_ERROR_DATA_ERROR.errMsg
                )
                //保存群成员数据
                if (members.isNotEmpty()) {
                    // A successful but empty server list reaches the callback yet saves nothing,
                    // so the cached memberIds and peoplenum keep their old values.
                    updateGroupInfoAndMember(groupId, members)
                }
            }
    }


    //分页循环获取群成员
    internal fun getGroupMemberCycle(groupId: Long, pageNo: Int, data: List<IMBeanGroupMember>, callBack: IMDataCallBack<List<IMBeanGroupMember>>? = null) {
        // Fetches pages of 500 starting at pageNo, calling itself with a fresh copy of the
        // collected list until a page comes back empty or null. For example, 1200 members arrive
        // as 500, 500, 200 and then an empty page, after which all 1200 are saved and passed to
        // onSuccess. A failure on any page reports only the error, and the pages already fetched
        // are dropped.
        GroupSocketApi.getGroupMembers(groupId, pageNo, 500)
            .setOnFail_2 { errCode: Int, msg: String, _: JsonElement? ->
                callBack?.onError(
                    errCode, msg
                )
            }.setOnSuss_2 { it, msg: String ->
                it?.takeIf { list -> list.isNotEmpty() }?.apply {
                    // Copies the list collected so far, so each recursive step works on its own
                    // list and the caller's list is never changed.
                    val members = data.toMutableList()
                    members.addAll(this)
                    getGroupMemberCycle(groupId, pageNo + 1, members, callBack)
                } ?: run {
                    //保存群成员数据
                    if (data.isNotEmpty()) {
                        // The save starts on a background job, so onSuccess below can run before
                        // the db and cache hold the new members.
                        updateGroupInfoAndMember(groupId, data)
                    }
                    //拉取群成员信息结束
                    callBack?.onSuccess(data.toMutableList())
                }
            }
    }

    /**
     * Persists a fetched member list and updates the cached group to match. An empty list is
     * ignored, so there is never a save that wipes a group's members.
     */
    fun updateGroupInfoAndMember(groupId: Long, members: List<IMBeanGroupMember>) {
        if (members.isEmpty()) {
            return
        }
        // Runs off the calling thread. Callers return before the db write, the cache update or the
        // EventMember post has happened.
        mLaunchJob(mDefault) {
            // Read once for the owner and old manager list used to order the ids; the cache may
            // change before the later write.
            val group = getGroupInfoById(groupId)
            val time = TimeUtils.getServerMillis()
            val memberIds = arrayListOf<Long>()
            // A member with a null id is stored as id 0.
            memberIds.addAll(members.map { member -> member.id ?: 0L })
            // Owner first, then managers, then everyone else. The sort is stable, so the server
            // order is kept within each rank. For example, ids [7, 3, 9] with owner 9 and managers
            // "3" become [9, 3, 7]. This order decides which first nine ids getGroupNineIconDef
            // uses.
            if (memberIds.size > 1) {
                //排序 群主与管理员在前
                memberIds.sortByDescending { id ->
                    when {
                        id == group?.owner -> 2
                        group?.mangerIds?.split(",")?.contains(id.toString()) == true -> 1
                        else -> 0
                    }
                }
            }

            val duration =
                measureTimedValue { groupManager.addGroupMembers(members, groupId) }
            // The new manager list comes from the isManager flags on the fetched members, not from
            // the cached list used for sorting. If no member is flagged, the result is an empty
            // string, and because it is not null, updateGroupInfo writes it over the stored list.
            val mangerIds = members.filter { member -> member.isManager }.joinToString(",") { member -> member.id.toString() }
            Mloger.e("耗时-----------------------(" + duration.duration + ")")
            val duration2 = measureTimedValue {
                // Writes memberIds and mangerIds to both the db and the cache. peoplenum and
                // memberUpdateTime are set only in the cache below.
                updateGroupInfo(groupId, memberIds = memberIds, mangerIds = mangerIds)
            }
            // Takes the same lock as onSuccess and saveGroupCache, so this update does not
            // interleave with a full replacement of datas. The memberUpdateTime stored here drives
            // the 5-hour check in saveGroupMemberByCache and is kept across reloads by onSuccess.
            synchronized(this@IMGroupManager) {
                for (item in datas) {
                    if (groupId == item.id) {
                        item.memberIds = memberIds
                        item.peoplenum = members.size
                        item.memberUpdateTime = TimeUtils.getServerMillis()
                        break
                    }
                }
            }

            Mloger.e(
                "耗时-----------------------([duration]" + duration2.duration + " " + (TimeUtils.getServerMillis() - time) + ")"
            )
            // Posted last, so listeners see the saved members and the updated cached group.
            EventBusUtils.post(EventMember(groupId, ""))
        }
    }

    //检查群成员
    fun checkMemberIsGroup(groupId: Long, memberId: Long): Boolean {
        // Uses only the cached memberIds. An uncached group or a group with no ids gives false.
        val group: IMBeanGroup? = getGroupInfoById(groupId)
        return group?.memberIds?.contains(memberId) == true
    }

    //修改群成员状态
    fun modifyGroupMember(groupId: Long, userId: Long, status: EnumGroup, callBack: IMDataCallBack<String>) {
        // Only the server is changed; no cached or db field is touched on either outcome.
        IMApi.getInstance().groupChange(groupId, userId, status.status).subscribeBase(
            { errCode, errMsg, _ ->
                callBack.onError(errCode, errMsg)
            }, {
                callBack.onSuccess("")
            })
    }

    //退出群
    fun quiteGroup(groupId: Long, callBack: IMDataCallBack<Long>) {
        // A separate sender object handles the quit request, and its callback is registered after
        // the request is sent.
        val groupManager = GroupManager()
        groupManager.quitGroup(groupId)
        groupManager.setIMDataCallBack(object : IMDataCallBack<Long> {
            override fun onError(errCode: Int, errMsg: String) {
                callBack.onError(errCode, errMsg)
            }

            override fun onSuccess(obj: Long) {
                // status 0 is written before the group is deleted, so the cached object seen by
                // holders of it shows the new status.
                updateGroupInfo(groupId, status = 0)
                // Removes the conversation, messages, db rows, remarks and cache entry for the
                // group, and only then reports success.
                delGroupById(groupId)
                callBack.onSuccess(groupId)
            }
        })
    }

    fun dissolutionGroup(groupId: Long, callBack: IMDataCallBack<Long>) {
        // The server reply body is not used. Success always leads to the same local status write
        // and deletion as quiteGroup.
        GroupSocketApi.getGroupDismiss(groupId)
            .setOnFail_2 { code: Int, errMsg: String, data: JsonElement? ->
                callBack.onError(code, errMsg)
            }.setOnSuss_2 { data: IMBeanGroup?, msg: String ->
                updateGroupInfo(groupId, status = 0)
                // Runs before the callback, so the callback sees the group already gone from the
                // cache.
                delGroupById(groupId)
                callBack.onSuccess(groupId)
            }
    }

    fun delGroupById(groupId: Long) {
        // Clears the persisted and related data first, then drops every cached entry with this id.
        // The removal from datas does not take the manager's lock.
        clearGroupCacheMsgById(groupId)
        datas.removeAll { it.id == groupId }
    }

    fun clearGroupCacheMsgById(groupId: Long) {
        // Each removal uses the group id together with the Group conversation type, so records of
        // other conversation types with the same id stay.
        IMManagerExt.getInstance().conversationManager.delConversionByChatId(groupId, IMConversationType.Group)
        IMManagerExt.getInstance().messageManager.delMsgByContactId(groupId, IMConversationType.Group)
        groupManager.delGroupById(groupId)
        groupManager.delGroupAllMemberRemark(groupId)
        CacheHelper.getInstance().removeByGroupId(groupId)
    }

    // 成员备注/昵称
    fun createOrUpdateGroupMemberRemark(groupId: Long, contactId: Long, remark: String) {
        // Writes the remark to the db only; cached members built by getGroupMemberById pick it up
        // the next time they are built.
        groupManager.createOrUpdateGroupMemberRemark(groupId, contactId, remark)
    }

    //修改群的置顶状态
    fun modifyGroupStar(groupId: Long, top: Int) {
        // Only the success path is handled; a failed request leaves every local value unchanged.
        GroupSocketApi.setGroupStar(groupId, top)
            .setOnSuss_2 { _: Any?, msg: String ->
                updateGroupInfo(groupId, top = top)
                // When pinning, a conversation is saved with the current server time before its
                // top flag is set, so a group with no conversation still shows up pinned.
                if (top == 1) {
                    IMManagerExt.getInstance().conversationManager.saveConversion(groupId, IMConversationType.Group, null, TimeUtils.getServerMillis())
                }
                IMManagerExt.getInstance().conversationManager.updateConversionByChatId(groupId, IMConversationType.Group, top = top)
                EventBusUtils.post(EventConversationRes())
            }
    }

    //修改群的静音状态
    fun modifyGroupMute(groupId: Long, notice: Int) {
        // Like modifyGroupStar, only a success changes the group and its conversation; the
        // conversation is not created here.
        GroupSocketApi.setGroupMute(groupId, notice)
            .setOnSuss_2 { _: Any?, _: String ->
                updateGroupInfo(groupId, notice = notice)
                //修改会话的外侧状态
                IMManagerExt.getInstance().conversationManager.updateConversionByChatId(groupId, IMConversationType.Group, notice = notice)
            }
    }

    fun dismissGroup(groupId: Long) {
        // A local-only flag write to the db and cache, with no server request.
        updateGroupInfo(groupId, dismissStatus = true.toInt())
    }

    //修改拆红包
    fun modifyGroupAutoRed(groupId: Long, auto: Int) {
        // The single-lambda subscribeBase handles success only; the local autoRed value changes
        // only after the server accepts.
        IMApi.getInstance().setGroupAutoRed(groupId, auto).subscribeBase {
            updateGroupInfo(groupId, autoRed = auto)
        }
    }

    //修改入群保护状态
    fun modifyGroupProtect(groupId: Long, protect: Int, callBack: IMDataCallBack<String>) {
        // On success the callback always reports success, but the protect value is stored only
        // when the reply carries a body.
        GroupSocketApi.setGroupProtect(groupId, protect)
            .setOnFail_2 { errCode: Int, errMsg: String, data: JsonElement? ->
                callBack.onError(errCode, errMsg)
            }
            .setOnSuss_2 { data: BeanBase?, msg: String ->
                data?.let { updateGroupInfo(groupId, protect = protect) }
                callBack.onSuccess("")
            }
    }

    //获取并更新群状态
    fun getAndUpGroupStatus(groupId: Long, t: Int, res: Boolean? = null, callBack: IMDataCallBack<Int>) {
        // 更新群显示信息
        fun updateGroupStatus(value: Int?) {
            // t selects the field to write: 3 writes status, 2 writes protect, and any other t
            // writes neither. On failure, a null res writes nothing and otherwise the negation of
            // res is written. On success, a null res writes the server value as it is, and
            // otherwise a server value of 1 writes 0 and anything else writes 1. For example, t =
            // 2, res = true and data = 1 stores protect 0. The callback gets the server value, or
            // 0 when the reply has none.
            updateGroupInfo(
                groupId = groupId, status = if (t == 3) value else null, protect = if (t == 2) value else null
            )
        }
        //获取当前群状态
        GroupSocketApi.getInGroupStatus(groupId, t)
            .setOnFail_2 { errCode: Int, errMsg: String, data: JsonElement? ->
                callBack.onError(errCode, errMsg)
                // value true：保密状态  FALSE：关闭保密   null：代表无操作不需要更新
                updateGroupStatus(if (res == null) null else (res.not()).toInt())
            }
            .setOnSuss_2 { data: Int?, msg: String ->
                callBack.onSuccess(data ?: 0)
                // value true：保密状态  FALSE：关闭保密   null：代表无操作不需要更新
                updateGroupStatus(if (res == null) data else if (data == 1) 0 else 1)
            }
    }


    /**
     * Skipped for uncached groups and when the local switchUpTime is later than upTime; an equal
     * time still fetches. For example, local 150 and upTime 100 skips, while local 100 and upTime
     * 100 fetches.
     */
    fun getGroupStatus(groupId: Long, upTime: Long) {
        val group = getGroupInfoById(groupId) ?: return
        if (group.switchUpTime > upTime) {  //本地switchUpTime时间大于更新时间则不需要更新
            return
        }
        GroupSocketApi.getGroupStatus(groupId)
            .setOnSuss_2 { data: IMBeanGroupStatus?, s: String ->
                data?.apply {
                    // switchUpTime reaches only the cache, because updateGroupInfo does not pass
                    // it to the db. After a cache reload from the db, the time check starts again
                    // from the stored value.
                    updateGroupInfo(
                        groupId = groupId,
                        destroy = this.destory,
                        lastClear = this.timerClear.toLong(),
                        ourPay = this.ourPay,
                        cloudPay = this.cloudPay,
                        switchUpTime = upTime
                    )
                    // Both events are posted after the write, so listeners read the new destroy
                    // and payment flags.
                    EventBusUtils.post(EventGroupDestroy(groupId, IMConversationType.Group, this.destory))
                    // Sent for every status reply that has a body, whatever the flags actually
                    // changed.
                    EventBusUtils.post(EventMoreInputField(1))
                }
            }
    }

    /**
     * Applies a shut-up change only when the group is cached.
     */
    fun updataGroupShutUp(groupId: Long, status: Int, time: Long) {
        val group = getGroupInfoById(groupId)
        group?.let {
            Mloger.e("-------group=$group ----shutUpTime==$time ")
            //接收到的时间戳如果小于本地的 则不需要更新 接收到的时间戳与群的不一致时需要更新
            if (with(group) { shutUpTime > time }) {
                return
            }
            updateGroupInfo(groupId, shutUp = status, shutUpTime = time)
        }

    }


    // 更新群信息
    fun updateGroupInfo(
        groupId: Long,
        top: Int? = null,
        notice: Int? = null,
        groupName: kotlin.String? = null,
        status: Int? = null,
        ownerId: Long? = null,
        killStatus: Int? = null,
        peopenum: Int? = null,
        protect: Int? = null,
        memberIds: ArrayList<Long>? = null,
        groupIcon: String? = null,
        bannedReason: String? = null,
        bannedTime: Long? = null,
        mangerIds: String? = null,
        autoRed: Int? = null,
        destroy: Int? = null,
        screen: Int? = null,
        lastClear: Long? = null,
        timerClear: Int? = null,
        timeTime: Int? = null,
        showRedAmount: Int? = null,
        hasGroupDes: Int? = null,
        hasGroupClr: Int? = null,
        ourPay: Int? = null,
        cloudPay: Int? = null,  //是否支持接收奖励红包
        unRecvPacket: Int? = null,  //未领取红包数量
        switchUpTime: Long? = null,  //信息数据更新时间
        isManager: Int? = null,//是否是群管理
        joinTime: Long? = null,//入群时间
        changeTime: Long? = null,//动态变更时间
        current_am: Int? = null,//国庆节活动剩余人数
        time_am: Long? = null,  //国庆节活动刷新时间
        account: String? = null,
        superTag: Int? = null,
        superExpired: Long? = null,
        dismissStatus: Int? = null,
        managerAuthority: String? = null,
        shutUp: Int? = null, //群成员禁言状态 0否 1是
        shutUpTime: Long? = null,
        punishment: Int? = null,//惩罚是否开启
        knowledge: Int? = null,//禁止邀请加群
        nameUpdate: Int? = null,//管理员权限-管理群名称/简介
        groupMemberCountHide: Int? = null,  //是否隐藏群成员数量
        albumAdminLimit: Int? = null,  //群相册权限
        maxNumber: Int? = null,
        superMaxNumber: Int? = null,
        messageInterval: Int? = null,
        showGroupMember: Int? = null,
        showGroupMemberCount: Int? = null,
        showGroupFuncMessage: Int? = null,
        showInviteMessage: Int? = null,
    ) {
        // Arguments are passed by position. Adding or moving a field means changing this list, the
        // one below and both private signatures at the same position, or values will land in the
        // wrong columns. changeTime, switchUpTime and joinTime have no db parameter and are
        // written to the cache only.
        updateGroupInfoByDb(
            groupId,
            top,
            notice,
            groupName,
            status,
            ownerId,
            killStatus,
            peopenum,
            protect,
            memberIds,
            null,
            groupIcon,
            bannedReason,
            bannedTime,
            mangerIds,
            autoRed,
            destroy,
            screen,
            lastClear,
            timerClear,
            timeTime,
            showRedAmount,
            hasGroupDes,
            hasGroupClr,
            ourPay,
            cloudPay,
            unRecvPacket,
            isManager,
            current_am,
            time_am,
            account,
            superTag,
            superExpired,
            dismissStatus,
            managerAuthority,
            shutUp,
            shutUpTime,
            punishment,
            knowledge,
            nameUpdate, groupMemberCountHide,
            albumAdminLimit,
            maxNumber, superMaxNumber, messageInterval, showGroupMember, showGroupMemberCount, showGroupFuncMessage, showInviteMessage
        )
        // Runs after the db write. groupTop is always passed as null from here, so pinned-message
        // data changes only through updateGroupInfoByCache directly.
        updateGroupInfoByCache(
            groupId,
            top,
            notice,
            groupName,
            status,
            ownerId,
            killStatus,
            peopenum,
            protect,
            memberIds,
            null,
            changeTime,
            groupIcon,
            bannedReason,
            bannedTime,
            mangerIds,
            autoRed,
            destroy,
            screen,
            lastClear,
            timerClear,
            timeTime,
            showRedAmount,
            hasGroupDes,
            hasGroupClr,
            ourPay,
            cloudPay,
            unRecvPacket,
            switchUpTime,
            isManager,
            joinTime,
            current_am,
            time_am,
            account,
            superTag,
            superExpired,
            dismissStatus,
            managerAuthority,
            shutUp,
            shutUpTime,
            punishment,
            knowledge, nameUpdate,
            groupMemberCountHide,
            albumAdminLimit,
            maxNumber, superMaxNumber, messageInterval, showGroupMember, showGroupMemberCount, showGroupFuncMessage, showInviteMessage
        )
    }

    //更新缓存群信息
    internal fun updateGroupInfoByCache(
        groupId: Long,
        top: Int? = null,
        notice: Int? = null,
        groupName: kotlin.String? = null,
        status: Int? = null,
        ownerId: Long? = null,
        killStatus: Int? = null,
        peopenum: Int? = null,
        protect: Int? = null,
        memberIds: ArrayList<Long>? = null,
        groupTop: BeanGroupTop? = null,
        changeTime: Long? = null,
        groupIcon: String? = null,
        bannedReason: String? = null,
        bannedTime: Long? = null,
        mangerIds: String? = null,
        autoRed: Int? = null,
        destroy: Int? = null,
        screen: Int? = null,
        lastClear: Long? = null,
        timerClear: Int? = null,
        timeTime: Int? = null,
        showRedAmount: Int? = null,
        hasGroupDes: Int? = null,
        hasGroupClr: Int? = null,
        ourPay: Int? = null,
        cloudPay: Int? = null,
        unRecvPacket: Int? = null,
        switchUpTime: Long? = null,
        isManager: Int? = null,
        joinTime: Long? = null,
        current_am: Int? = null,
        time_am: Long? = null,
        account: String? = null,
        superTag: Int? = null,
        superExpired: Long? = null,
        dismissStatus: Int? = null,
        managerAuthority: String? = null,
        shutUp: Int? = null,
        shutUpTime: Long? = null,
        punishment: Int? = null,
        knowledge: Int? = null,
        nameUpdate: Int? = null,
        groupMemberCountHide: Int? = null,
        albumAdminLimit: Int? = null,
        maxNumber: Int? = null,
        superMaxNumber: Int? = null,
        messageInterval: Int? = null,
        showGroupMember: Int? = null,
        showGroupMemberCount: Int? = null,
        showGroupFuncMessage: Int? = null,
        showInviteMessage: Int? = null,
    ) {
        // Patches only the first cached group with this id. A null argument leaves its field
        // unchanged, so no field can be set to null through this method. An uncached id makes it a
        // no-op while the db write still happens. It does not take the manager's lock.
        datas.firstOrNull { it.id == groupId }?.apply {
            top?.let {
                this.top = it
            }
            notice?.let {
                this.notice = it
            }
            groupName?.let {
                this.groupname = it
            }
            status?.let {
                this.status = it
            }
            ownerId?.let {
                this.owner = it
            }
            killStatus?.let {
                this.killStatus = it
            }
            memberIds?.let {
                this.memberIds = it
            }
            peopenum?.let {
                this.peoplenum = it
            }
            protect?.let {
                this.protect = it
            }
            groupTop?.let {
                this.groupTop = it
            }
            groupIcon?.let {
                this.groupicon = it
            }
            changeTime?.let {
                this.changeTime = it
            }
            bannedReason?.let {
                this.bannedReason = it
            }
            bannedTime?.let {
                this.bannedTime = it
            }
            mangerIds?.let {
                this.mangerIds = it
            }
            destroy?.let {
                this.destroy = it
            }
            screen?.let {
                this.screen = it
            }
            autoRed?.let {
                // autoRed is stored in the field named auto.
                this.auto = it
            }
            lastClear?.let {
                // lastClear and timerClear are stored in last_clear and timer_clear; timeTime goes
                // to timerTime.
                this.last_clear = it
            }
            timerClear?.let {
                this.timer_clear = it
            }
            timeTime?.let {
                this.timerTime = it
            }
            showRedAmount?.let {
                this.showRedAmount = it
            }
            hasGroupDes?.let {
                this.hasGroupDes = it
            }
            hasGroupClr?.let {
                this.hasGroupClr = it
            }
            ourPay?.let {
                this.ourPay = it
            }
            cloudPay?.let {
                this.cloudPay = it
            }
            unRecvPacket?.let {
                this.unRecvPacket = it
            }
            switchUpTime?.let {
                this.switchUpTime = it
            }
            isManager?.let {
                // The Int flag becomes a Boolean through the project's toBoolean extension.
                this.isManager = it.toBoolean()
            }
            joinTime?.let {
                this.joinTime = it
            }
            current_am?.let {
                this.current_am = it
            }
            time_am?.let {
                this.time_am = it
            }
            account?.let {
                // The account argument fills superAccount.
                this.superAccount = it
            }
            superTag?.let {
                this.superTag = it
            }
            superExpired?.let {
                this.superExpired = it
            }
            dismissStatus?.let {
                this.dismissStatus = it
            }
            managerAuthority?.let {
                // The stored JSON text is parsed into an authority object. An empty string clears
                // it to null, and text that fails to parse also leaves null after printing the
                // stack trace.
                this.managerAuthority = if (!TextUtils.isEmpty(it)) {
                    try {
                        Gson().fromJson<IMBeanGroupAuthority>(it, object : TypeToken<IMBeanGroupAuthority>() {}.type)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        null
                    }
                } else null

            }
            shutUp?.let {
                this.shutUp = it
            }
            shutUpTime?.let {
                this.shutUpTime = it
            }
            knowledge?.let {
                this.knowledge = it
            }

            nameUpdate?.let {
                this.nameUpdate = it
            }
            groupMemberCountHide?.let {
                this.groupMemberCountHide = it
            }
            albumAdminLimit?.let {
                this.albumAdminLimit = it
            }
            punishment?.let {
                // Any non-null punishment value also stamps punishmentTime with the current server
                // time, even when the value has not changed.
                this.punishment = it
                this.punishmentTime = TimeUtils.getServerMillis()  //记录惩罚状态变更时间
            }
            maxNumber?.let {
                this.maxNumber = it
            }
            superMaxNumber?.let {
                this.superMaxNumber = it
            }
            messageInterval?.let {
                this.messageInterval = it
            }
            showGroupMember?.let {
                this.showGroupMember = it
            }
            showGroupMemberCount?.let {
                this.showGroupMemberCount = it
            }
            showGroupFuncMessage?.let {
                this.showGroupFuncMessage = it
            }
            showInviteMessage?.let {
                this.showInviteMessage = it
            }
        }
    }

    // 更新群信息
    private fun updateGroupInfoByDb(
        groupId: Long,
        top: Int? = null,
        notice: Int? = null,
        groupName: kotlin.String? = null,
        status: Int? = null,
        ownerId: Long? = null,
        killStatus: Int? = null,
        peopenum: Int? = null,
        protect: Int? = null,
        memberIds: ArrayList<Long>? = null,
        groupTop: BeanGroupTop? = null,
        groupIcon: String? = null,
        bannedReason: String? = null,
        bannedTime: Long? = null,
        mangerIds: String? = null,
        autoRed: Int? = null,
        destroy: Int? = null,
        screen: Int? = null,
        lastClear: Long? = null,
        timerClear: Int? = null,
        timeTime: Int? = null,
        showRedAmount: Int? = null,
        hasGroupDes: Int? = null,
        hasGroupClr: Int? = null,
        ourPay: Int? = null,
        cloudPay: Int? = null,
        unRecvPacket: Int? = null,
        isManager: Int? = null,
        current_am: Int? = null,
        time_am: Long? = null,
        account: String? = null,
        superTag: Int? = null,
        superExpired: Long? = null,
        dismissStatus: Int? = null,
        managerAuthority: String? = null,
        shutUp: Int? = null,
        shutUpTime: Long? = null,
        punishment: Int? = null,
        knowledge: Int? = null,
        nameUpdate: Int? = null,
        groupMemberCountHide: Int? = null,
        albumAdminLimit: Int? = null,
        maxNumber: Int? = null,
        superMaxNumber: Int? = null,
        messageInterval: Int? = null,
        showGroupMember: Int? = null,
        showGroupMemberCount: Int? = null,
        showGroupFuncMessage: Int? = null,
        showInviteMessage: Int? = null,
    ) {
        // Forwards the arguments by position to the db store's single update call. Its parameter
        // order must match this list exactly.
        groupManager.updateGroupStatus(
            groupId, top, notice, groupName, status, ownerId, killStatus, peopenum, protect, memberIds, groupIcon, bannedReason, bannedTime, mangerIds, autoRed, destroy, screen
            , lastClear, timerClear, timeTime, showRedAmount, hasGroupDes, hasGroupClr, ourPay, cloudPay, unRecvPacket, isManager, current_am, time_am, account, superTag, superExpired,
            dismissStatus, managerAuthority, shutUp, shutUpTime, punishment, knowledge, nameUpdate, groupMemberCountHide, albumAdminLimit, maxNumber, superMaxNumber, messageInterval,
            showGroupMember, showGroupMemberCount, showGroupFuncMessage, showInviteMessage
        )
    }


    //获取群九宫格头像
    fun getGroupNineIcon2(groupId: Long, isRefresh: Boolean = false) = getGroupNineIconDef(groupId, isRefresh).toTypedArray()
    //获取群九宫格头像
    fun getGroupNineIcon3(groupId: Long, isRefresh: Boolean = false) = mLaunch(mDefault) {
        // Same result as getGroupNineIcon2, but built inside a launch on the default dispatcher
        // instead of on the calling thread.
        getGroupNineIconDef(groupId, isRefresh).toTypedArray()
    }

    fun getGroupNineIcon(
        groupId: Long,
        isRefresh: Boolean = false
    ) = mLaunch(mDefault) {
        // Builds the icon list on the default dispatcher; the caller gets the launched job's
        // handle, not the list.
        getGroupNineIconDef(groupId, isRefresh)
    }

    private fun getGroupNineIconDef(groupId: Long, isRefresh: Boolean): ArrayList<String> {
        // Reuses the cached memberIcon list unless it is missing or empty, or a refresh is asked
        // for.
        val group = getGroupInfoById(groupId)
        var nineStrs = group?.memberIcon
        if (nineStrs == null || nineStrs.isEmpty() || isRefresh) {
            nineStrs = arrayListOf()
            var ids = ""
            // Takes the first nine memberIds. The ordering from updateGroupInfoAndMember puts the
            // owner and managers among them.
            group?.memberIds?.take(9)?.forEach {
                ids += "$it,"
            }
            if (ids.length > 0) {
                // Drops the trailing comma, for example "7,3,9," becomes "7,3,9". Without ids the
                // string stays empty.
                ids = ids.substring(0, ids.length - 1) // remove the last comma
            }

            // Ids with no contact entry add no icon, so a group can show fewer than nine. The
            // current user's entry falls back to the profile icon only when its usericon is empty;
            // every other entry uses the contact's avatar.
            IMFriendsManager.getInstance().getContactByIdList(ids).forEach {
                if (it.friendId == IMUserInfo.getInstance().userId && it.usericon.isNullOrEmpty()) {
                    nineStrs.add(UserInfoUtils.getInstance().userInfo?.userIcon ?: "")
                } else {
                    nineStrs.add(it.avatar)
                }
            }
            group?.memberIcon = nineStrs
        }
        // When the group is not cached, a list built from no ids is returned and not stored
        // anywhere.
        return nineStrs
    }

    //群成员名称
    fun getGroupMemberNameWithJoin(
        groupId: Long? = null, senderId: Long? = null, member: List<kotlin.String>? = null, callBack: IMDataCallBack<IMBeanName>
    ) {
        // The sender, when given, is always the first entry, followed by the members in order. For
        // example, sender 5 and members ["8", "9"] give ids "5,8,9".
        val contactNames = arrayListOf<IMBeanContactName>()
        senderId?.let { contactNames.add(IMBeanContactName(it)) }
        member?.forEach { contactNames.add(IMBeanContactName(it.toLong())) }
        val join = contactNames.joinToString(separator = ",") { it.id.toString() }
        val friends = IMFriendsManager.getInstance().getContactByIdList(join).toMutableList()
        Mloger.d("原始数据: ${friends.joinToString { it.toString() }}")
        // Contacts without an account are dropped, so the size check below treats them as
        // unresolved.
        friends.removeAll { it.account.isNullOrEmpty() }
        Mloger.d("新数据: ${friends.joinToString { it.toString() }}")
        contactNames.forEach {
            val findFirst = friends.find { mItem -> mItem.friendId == it.id }
            // An id with no matching contact gets an empty name, which marks it for the server
            // lookup below.
            it.name = findFirst?.getFriendName() ?: ""
        }
        //保存当前的群昵称
        if (groupId != null && senderId != null) {
            // contactNames[0] is the sender, because the sender was added first. Its name is
            // replaced with the result of getGroupMemberRemark for this group, which may be an
            // empty string.
            val remark = getGroupMemberRemark(groupId, senderId)
            contactNames[0] = IMBeanContactName(senderId, remark)
        }
        // There are three outcomes: every id resolved locally, the member list holding only the
        // sender, or some names still missing. In the first two the result is built without a
        // request. owner is the sender's name, and member joins the other names with "、".
        if (contactNames.size == friends.size && contactNames.size > 0) {
            var name = IMBeanName()
            name.owner = contactNames.firstOrNull() { senderId != null && it.id == senderId }?.name ?: ""
            name.member = contactNames.filter { senderId == null || it.id != senderId }.joinToString(separator = "、") { it.name.toString() }
            callBack.onSuccess(name)
        } else if (member?.contains(senderId.toString()) == true && member.size == 1 && friends.size > 0) {
            var name = IMBeanName()
            name.owner = contactNames.firstOrNull() { senderId != null && it.id == senderId }?.name ?: ""
            callBack.onSuccess(name)
        } else {
            val unnamed = contactNames.filter { TextUtils.isEmpty(it.name) }
            val userIds = unnamed.joinToString(separator = ",") { it.id.toString() }
            // Every entry already has a name even though the counts differ, so the result is built
            // without a request.
            if (TextUtils.isEmpty(userIds)) {
                var name = IMBeanName()
                name.owner = contactNames.firstOrNull() { senderId != null && it.id == senderId }?.name ?: ""
                name.member = contactNames.filter { senderId == null || it.id != senderId }.joinToString(separator = "、") { it.name.toString() }
                callBack.onSuccess(name)
            } else {
                // Only ids whose names are still empty are sent. A failed request reports the
                // error and returns no partial names.
                UserSocketApi.userGetName(userIds).setOnSuss_2 { names: MutableList<IMBeanContactName>?, msg: String ->
                    val nameById = names?.associate { it.id.toString() to it.name }
                    nameById?.forEach {
                        // Fills the first entry with this id whose name is still empty, so names
                        // already found locally are kept.
                        val findLast = contactNames.find { mItem -> mItem.id == it.key.toLong() && mItem.name.isEmpty() }
                        findLast?.apply {
                            findLast.name = it.value
                            // Inside apply, name is the entry's own field, just set from the
                            // server. An empty server name falls back to the current user's
                            // nickname.
                            if (name.isNullOrEmpty()) {
                                findLast.name = UserInfoUtils.getInstance().userInfo?.nickname ?: ""
                            }
                        }
                    }
                    // Assembled the same way as the locally resolved branches above.
                    var name = IMBeanName()
                    name.owner = contactNames.firstOrNull() { senderId != null && it.id == senderId }?.name ?: ""
                    name.member = contactNames.filter { senderId == null || it.id != senderId }.joinToString(separator = "、") { it.name.toString() }
                    callBack.onSuccess(name)
                }.setOnFail_2 { errCode: Int, errMsg: kotlin.String, data: JsonElement? ->
                    callBack.onError(errCode, errMsg)
                }
            }
        }
    }


    //群成员名称
    fun getGroupMemberNameWithOther(
        groupId: Long? = null,
        ownerId: Long? = null,
        member: List<kotlin.String>? = null,
        callBack: IMDataCallBack<IMBeanName>
    ) {
        // The same name assembly as getGroupMemberNameWithJoin, but names come from the
        // group-member view, which includes group remarks. groupId must not be null; the !! below
        // throws a NullPointerException otherwise.
        val contactNames = arrayListOf<IMBeanContactName>()
        ownerId?.let { contactNames.add(IMBeanContactName(it)) }
        member?.forEach { contactNames.add(IMBeanContactName(it.toLong())) }
        val join = contactNames.joinToString(separator = ",") { it.id.toString() }
        val groupMembers = getGroupMemberById(groupId!!, join)
        // Members without an account count as unresolved for the size check.
        val newmember = groupMembers.filter { !it.account.isNullOrEmpty() }
        contactNames.forEach {
            val findFirst = newmember.find { mItem -> mItem.id != null && mItem.id == it.id }
            // Each entry takes the matched member's friendName, or an empty string when there is
            // no match.
            it.name = findFirst?.friendName ?: ""
        }
        // Unlike the other method, there is no non-empty check. No ids and no members still call
        // onSuccess, with an empty owner and member.
        if (contactNames.size == newmember.size) {
            var name = IMBeanName()
            name.owner = contactNames.firstOrNull() { ownerId != null && it.id == ownerId }?.name ?: ""
            name.member = contactNames.filter { ownerId == null || it.id != ownerId }.joinToString(separator = "、") { it.name.toString() }
            callBack.onSuccess(name)
        } else {
            val unnamed = contactNames.filter { TextUtils.isEmpty(it.name) }
            val userIds = unnamed.joinToString(separator = ",") { it.id.toString() }
            if (TextUtils.isEmpty(userIds)) {
                Mloger.d("筛选的数据还是空的 ($contactNames) ($newmember)")
                var name = IMBeanName()
                name.owner = contactNames.firstOrNull() { ownerId != null && it.id == ownerId }?.name
                    ?: ""
                name.member = contactNames.filter { ownerId == null || it.id != ownerId }
                    .joinToString(separator = "、") { it.name.toString() }
                callBack.onSuccess(name)
            } else {
                UserSocketApi.userGetName(userIds)
                    .setOnSuss_2 { names: MutableList<IMBeanContactName>?, msg: String ->
                        val nameById = names?.associate { it.id.toString() to it.name }
                        nameById?.forEach {
                            val findLast =
                                contactNames.findLast { mItem -> mItem.id == it.key.toLong() }
                            findLast?.apply {
                                findLast.name = it.value
                                if (name.isNullOrEmpty()) {
                                    findLast.name =
                                        UserInfoUtils.getInstance().userInfo?.nickname ?: ""
                                }
                            }
                        }
                        var name = IMBeanName()
                        name.owner = contactNames.firstOrNull() {
                            ownerId != null && it.id == ownerId
                        }?.name ?: ""
                        name.member = contactNames.filter { ownerId == null || it.id != ownerId }
                            .joinToString(separator = "、") { it.name.toString() }
                        callBack.onSuccess(name)
                    }.setOnFail_2 { errCode: Int, errMsg: kotlin.String, data: JsonElement? ->
                        callBack.onError(errCode, errMsg)
                    }
            }
        }
    }

    //移除群 内的的成员
    fun removeGroupMemberById(groupId: Long?, idname: kotlin.String?, date: Long) {
        // A null or empty string does nothing; otherwise "3,4" becomes ["3", "4"].
        if (!TextUtils.isEmpty(idname)) {
            val ids = idname?.split(",")?.toMutableList()
            removeGroupMember(groupId, ids, date)
        }
    }

    //移除群内的成员
    fun removeGroupMember(groupId: Long?, idname: List<kotlin.String>?, date: Long) {
        // peoplenum is reduced by the number of ids passed in; for example, peoplenum 10 with ids
        // ["3", "4"] stores 8. peoplenum must not be null for a cached group, because the !! below
        // throws otherwise.
        val createEveninfoContent = idname?.size ?: 0
        getGroupInfoById(groupId)?.let {
            it.memberIds?.apply {
                // Locks the memberIds list itself, the same lock addGroupMember takes, so an add
                // and a remove on one group do not interleave.
                synchronized(this) {
                    this.removeAll { id -> idname?.map { it.toLong() }?.contains(id) ?: false }
                }

            }
            val peoplenum = it.peoplenum

            updateGroupInfo(
                groupId ?: 0L, peopenum = peoplenum!! - createEveninfoContent
            )
            // changeTime is written to the cache only.
            updateGroupInfoByCache(groupId ?: 0L, changeTime = date)
            //更新九宫格头像
            getGroupNineIcon(groupId!!, true)

            // Deletes the db remarks of the removed ids so they do not attach to a later member
            // with the same id.
            groupManager.delGroupMemeberRemarkByIds(groupId, idname?.joinToString(","))
        }
    }


    //群添加 新成员
    fun addGroupMemberById(groupId: Long, idname: kotlin.String, date: Long) {
        if (!TextUtils.isEmpty(idname)) {
            val ids = idname.split(",").toMutableList()
            addGroupMember(groupId, ids, date)
        }
    }

    //群添加 新成员
    fun addGroupMember(groupId: Long, idname: List<kotlin.String>?, date: Long) {
        // Changes only the cached memberIds and changeTime, then rebuilds the nine-icon list.
        val group = getGroupInfoById(groupId)

        group?.memberIds?.apply {
            synchronized(this) {
                // Appends the new ids and then removes duplicates, keeping the first occurrence.
                // Existing order is kept and new ids go to the end; for example, [1, 2] plus ["2",
                // "3"] gives [1, 2, 3]. Ids that do not parse as numbers throw
                // NumberFormatException.
                addAll(idname?.map { it.toLong() } ?: listOf())
                val ids = this.distinct()
                this.clear()
                this.addAll(ids)
            }

        }
        updateGroupInfoByCache(groupId, changeTime = date)
        //更新九宫格头像
        getGroupNineIcon(groupId, true)
    }

    //检查群保护状态
    fun checkGroupProtect(
        groupId: Long?, memberId: Long?, context: Context? = null
    ): Boolean {
        // The checks run in order: the current user and friends are never blocked. Otherwise the
        // result is true only for a cached group with protect on, when the current user is neither
        // owner nor manager. In that case a dialog is shown when a context is given, or a toast
        // when it is not.
        if (memberId == UserInfoUtils.getInstance().userId) return false
        if (IMFriendsManager.getInstance().getFriendInfo(memberId ?: 0L) != null) {
            Mloger.d("[checkGroupProtect] 是好友")
            return false
        }  //是好友不进行检测
        val group = getGroupInfoById(groupId)
        group?.apply {
            val isProtect = this.protect.toBoolean()
            val isGroupOwnerOrManager =
                isGroupOwnerOrManger(groupId, UserInfoUtils.getInstance().userId)
            Mloger.d("[checkGroupProtect] isProtect $isProtect isGroupOwnerOrManager $isGroupOwnerOrManager")
            if (!isGroupOwnerOrManager) {
                if (isProtect) {
                    if (context != null) {
                        ConfirmDialog().setTitle(context.getString(R.string.toast_group_protect_open)).setConfirm(context.getString(R.string.im_i_got_it)).show(context)
                    } else {
                        ToastUtil.showShort(R.string.toast_group_protect_open)
                    }
                    return true
                }
            }
        }

        return false
    }


    fun checkUserIsGroup(groupId: Long): Boolean {
        // Reads killStatus, which getServerGroups sets on every group it receives. An uncached
        // group gives false.
        return getGroupInfoById(groupId)?.let { it.killStatus.toBoolean() } ?: false
    }

    fun checkUserIsGroup(
        groupId: Long, call: IMDataCallBack<Boolean>
    ) {
        // Any cached group counts as joined, whatever its killStatus. A miss fetches from the
        // server and caches the result, and every failure reports the fixed code 0 with an empty
        // message.
        getGroupInfoById(groupId)?.let {
            call.onSuccess(true)
        } ?: run {
            getGroupInfo(groupId, object : IMDataCallBack<IMBeanGroup> {
                override fun onError(errCode: Int, errMsg: kotlin.String) {
                    call.onError(0, "")
                }

                override fun onSuccess(obj: IMBeanGroup) {
                    saveGroupCache(obj)
                    call.onSuccess(true)
                }
            })
        }
    }


    //获取群成员昵称
    fun getGroupMemberRemark(groupId: Long, contactId: Long): String {
        // Priority: the friend remark when the contact is a friend with a non-empty remark, then
        // the group remark, then the nickname, then the account. An unknown contact gives an empty
        // string.
        val contactInfo = IMFriendsManager.getInstance().getContactInfo(contactId)
        return if (contactInfo != null) {
            if (contactInfo.relation && !TextUtils.isEmpty(contactInfo.remark)) {
                //是好友
                contactInfo.remark
            } else {
                val groupRemark = groupManager.getGroupMemberRemark(groupId, contactId)
                if (!TextUtils.isEmpty(groupRemark?.remark)) {
                    //群备注
                    groupRemark?.remark!!
                } else if (!TextUtils.isEmpty(contactInfo.nickname)) {
                    contactInfo.nickname
                } else {
                    contactInfo.account
                }
            }
        } else {
            ""
        }
    }

    /**
     * 获取群成员 昵称限制备注和头像
     * 群成员查看 限制
     */
    fun getGroupMemberRemarkNotFriendRemark(groupId: Long, contactId: Long): String {
        // The same order as getGroupMemberRemark but without the friend remark: group remark,
        // nickname, then account.
        val contactInfo = IMFriendsManager.getInstance().getContactInfo(contactId)
        return if (contactInfo != null) {
            val groupRemark = groupManager.getGroupMemberRemark(groupId, contactId)
            if (!TextUtils.isEmpty(groupRemark?.remark)) {
                //群备注
                groupRemark?.remark!!
            } else {
                if (!TextUtils.isEmpty(contactInfo.nickname)) {
                    contactInfo.nickname
                } else {
                    contactInfo.account
                }
            }
        } else {
            ""
        }
    }

    // 获取群成员信息
    suspend fun getGroupMemberInfoAsync(groupId: Long, contactId: Long) = mLaunch(mDefault) {
        // Runs the package-level lookup on the default dispatcher, passing this manager along with
        // the group.
        com.jallalia.lib.im.getGroupMemberInfoWithRemark(contactId, this@IMGroupManager, groupId)
    }

    /**
     * Returns the contact with userGroupRemark set to the group remark when one exists. An unknown
     * contact gives null even when the group has a remark.
     */
    fun getGroupMemberInfo(groupId: Long, contactId: Long): IMBeanFriend? {
        val contactInfo = IMFriendsManager.getInstance().getContactInfo(contactId)
        val findGroupRemark = groupManager.getGroupMemberRemark(groupId, contactId)
        if (!TextUtils.isEmpty(findGroupRemark?.remark) && contactInfo != null) {
            contactInfo.userGroupRemark = findGroupRemark?.remark
        }
        return contactInfo
    }

    /**
     * 更新群置顶消息
     */
    fun updateGroupTop(groupId: Long, isTop: Boolean) {
        // Pinning fetches the pinned message and stores it in the cache only, then posts the
        // event. A reply without a body does nothing.
        if (isTop) {
            GroupSocketApi.getGroupStick(groupId)
                .setOnSuss_2 { it: BeanGroupTop?, msg: String ->
                    it?.apply {
                        updateGroupInfoByCache(groupId, groupTop = it)
                        EventBusUtils.post(EventGroupTop(groupId, true, it))
                    }
                }
        } else {
            val group = getGroupInfoById(groupId)
            // Unpinning keeps the object but sets its groupId and msgId to 0. The change is local
            // to the cached group, and the event always carries null.
            group?.groupTop?.groupId = 0  //不对数据做删除 需要重置指定的字段
            group?.groupTop?.msgId = 0
            EventBusUtils.post(EventGroupTop(groupId, false, null))
        }
    }

    private fun getKey(groupId: Long, type: Int): kotlin.String {
        // For example, group 42 with type 7 gives the key "42_active_7".
        return "${groupId}_active_$type"
    }

    fun loadNoActiveData(id: Long, type: Int) =
        mLaunch(mDefault) {
            val key = getKey(id, type)
            val data = CacheHelper.getInstance().getNoActiveData(key)
            // Missing cache data is decoded as an empty string. Empty decoded text gives null, as
            // does JSON that fails to parse.
            val cacheJson = String(Base64Utils.decode(data ?: ""), Charsets.UTF_8)
            if (!TextUtils.isEmpty(cacheJson)) {
                try {
                    com.jallalia.lib.im.utils.JsonUtils.getDefaultGson()
                        .fromJson<CacheNoActive>(cacheJson, CacheNoActive::class.java)
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
            } else {
                null
            }
        }

    //缓存时间戳与群成员
    fun saveNoActiveData(id: Long, type: Int, data: List<IMBeanGroupMember>) {
        val key = getKey(id, type)
        // Stamped with the device clock, not server time, unlike most times in this class. The
        // JSON is stored as Base64 text.
        val cacheNoActive = CacheNoActive(System.currentTimeMillis(), data)
        val s = Base64Utils.encode(com.jallalia.lib.im.utils.JsonUtils.getJsonStr(cacheNoActive).toByteArray(Charsets.UTF_8))
        //时间戳与群成员
        CacheHelper.getInstance().saveNoActiveData(key, s)
    }

    /*群删除 清理缓存*/
    fun delNoActiveData(groupId: Long?) {
        // Deletes only the entries for types 3, 7 and 30; data saved under any other type stays.
        if (groupId == null) {
            return
        }
        mLaunch(mDefault) {
            CacheHelper.getInstance().delNoActiveData(getKey(groupId, 3))
            CacheHelper.getInstance().delNoActiveData(getKey(groupId, 7))
            CacheHelper.getInstance().delNoActiveData(getKey(groupId, 30))
        }
    }

    //获取管理员信息
    fun getMangerList(groupId: Long): List<IMBeanGroupMember>? {
        // null when the group is not cached or has no manager list. Managers with no contact entry
        // are left out, because getGroupMemberById skips them.
        val group = getGroupInfoById(groupId) ?: return null
        if (TextUtils.isEmpty(group.mangerIds)) {
            return null
        }
        return getGroupMemberById(group.id, group.mangerIds!!)
    }

    fun getManagerIds(groupId: Long): List<kotlin.String>? {
        val group = getGroupInfoById(groupId) ?: return null
        if (TextUtils.isEmpty(group.mangerIds)) {
            return null
        }
        // Returns the ids as strings, in stored order.
        return group.mangerIds?.split(",")
    }

    fun addManager(groupId: Long, memberIds: List<Long>, back: IMDataCallBack<String>) {
        GroupSocketApi.setGroupManager(groupId, memberIds)
            .setOnFail_2 { errCode: Int, errMsg: String, data: JsonElement? ->
                back.onError(errCode, errMsg)
            }.setOnSuss_2 { data: Any?, msg: String ->
                addGroupManagerCache(groupId, memberIds.joinToString(separator = ","))
                back.onSuccess("")
            }
    }

    fun addMute(groupId: Long, memberIds: List<Long>, back: IMDataCallBack<String>) {
        // Server only; no cached shut-up value is changed here.
        GroupSocketApi.setGroupShutUpMember(groupId, memberIds, 1)
            .setOnFail_2 { errCode: Int, errMsg: String, data: JsonElement? ->
                back.onError(errCode, errMsg)
            }.setOnSuss_2 { _: Any?, msg: String ->
                back.onSuccess("")
            }
    }

    fun dismissMute(groupId: Long, memberIds: List<Long>, back: IMDataCallBack<String>) {
        GroupSocketApi.setGroupShutUpMember(groupId, memberIds, 0)
            .setOnFail_2 { errCode: Int, errMsg: String, data: JsonElement? ->
                back.onError(errCode, errMsg)
            }.setOnSuss_2 { _: Any?, msg: String ->
                back.onSuccess("")
            }
    }

    fun addAlbumLimit(groupId: Long, memberIds: List<Long>, back: IMDataCallBack<String>) {
        // Server only; no cached album permission is changed.
        GroupAlumSocketApi.addLimitUser(groupId, memberIds.toMutableList())
            .setOnFail_2 { errCode: Int, errMsg: String, data: JsonElement? ->
                back.onError(errCode, errMsg)
            }.setOnSuss_2 { _: Any?, msg: String ->
                back.onSuccess("")
            }
    }

    fun removeAlbumLimit(groupId: Long, memberIds: List<Long>, back: IMDataCallBack<String>) {
        GroupAlumSocketApi.rmLimitUser(groupId, memberIds.toMutableList())
            .setOnFail_2 { errCode: Int, errMsg: String, data: JsonElement? ->
                back.onError(errCode, errMsg)
            }.setOnSuss_2 { _: Any?, msg: String ->
                back.onSuccess("")
            }
    }

    fun removerManager(groupId: Long, memberIds: List<Long>, back: IMDataCallBack<String>) {
        GroupSocketApi.removeGroupManager(groupId, memberIds)
            .setOnFail_2 { errCode: Int, errMsg: String, data: JsonElement? ->
                back.onError(errCode, errMsg)
            }.setOnSuss_2 { data: Any?, msg: String ->
                removeGroupManagerCache(groupId, memberIds.joinToString(","))
                // The success value is a localized message rather than an empty string, unlike the
                // other member actions.
                back.onSuccess(Utils.getContext().getString(R.string.im_remove_succ))
            }
    }

    //添加群管理缓存
    fun addGroupManagerCache(groupId: Long, memberIds: kotlin.String) {
        // Runs only when the group is cached and already has a manager list. New ids are removed
        // from the list first and then appended, so none is listed twice; for example, "1,2" plus
        // "2,3" gives "1,2,3". isManager is recomputed for the current user.
        getGroupInfoById(groupId)?.apply {
            mangerIds?.apply {
                val ids = this.split(",").toMutableList()
                val addedIds = memberIds.split(",")
                ids.removeAll { memberIds.split(",").contains(it) }
                ids.addAll(addedIds)
                val join = ids.joinToString(",")
                updateGroupInfo(
                    groupId, mangerIds = join, isManager = ids.contains(UserInfoUtils.getInstance().userId.toString()).toInt()
                )
            }
        }
    }

    //移出管理员
    fun removeGroupManagerCache(groupId: Long?, memberIds: kotlin.String) {
        // For example, "1,2,3" minus "2" gives "1,3". groupId cannot be null at the !! below,
        // because a null id makes the lookup return null and skip this block.
        getGroupInfoById(groupId)?.apply {
            mangerIds?.apply {
                val ids = this.split(",").toMutableList()
                ids.removeAll { memberIds.split(",").contains(it) }
                val join = ids.joinToString(",")
                updateGroupInfo(
                    groupId!!, mangerIds = join, isManager = ids.contains(UserInfoUtils.getInstance().userId.toString()).toInt()
                )
            }
        }
    }

    /**
     * null when the group is not cached, has no owner, or the owner has no contact entry.
     * Otherwise the owner comes with their group remark.
     */
    fun getGroupOwner(groupId: Long): IMBeanFriend? {
        getGroupInfoById(groupId)?.apply {
            return this.owner?.let {
                return getGroupMemberInfo(groupId, it)
            }
        }
        return null
    }

    //判断指定群 群主是owner当前用户
    fun isGroupOwner(groupId: Long?, userId: Long?): Boolean {
        // A null or zero user id is never treated as owner.
        if (userId == null || userId == 0L) return false
        getGroupInfoById(groupId)?.apply {
            return this.owner == userId
        }
        return false
    }

    //根据id 判断用户是否是群管理
    fun isGroupManager(groupId: Long?, userId: Long?): Boolean {
        if (userId == null || userId == 0L) return false
        getGroupInfoById(groupId)?.apply {
            // Compares the id as a string against the comma list, so "12" does not match an entry
            // "123".
            return this.mangerIds?.split(",")?.contains(userId.toString()) == true
        }
        return false
    }

    //群主还群管理
    fun isGroupOwnerOrManger(groupId: Long?, userId: Long?): Boolean =
        this.isGroupOwner(groupId, userId) or this.isGroupManager(groupId, userId)

    //判断当前用户是群主 还有群管理
    fun isGroupOwnerOrMangerToSelf(groupId: Long?): Boolean {
        // Reads the cached isManager flag rather than the mangerIds list that isGroupManager
        // reads.
        getGroupInfoById(groupId)?.apply {
            return isManager || owner == UserInfoUtils.getInstance().userId
        }
        return false
    }


    fun updateGroupClrAndDesVisibi(groupId: Long, clr: Int, des: Int, time: Long) {
        getGroupInfoById(groupId)?.let {
            // The last-clear time is recorded only when timed clearing was on locally and is now
            // being turned off. For example, timer_clear 1 with clr 0 stores lastClear = time.
            val lastClear = if (it.timer_clear.toBoolean() && !clr.toBoolean()) {   //免清消息被关闭时  记录最后的时间戳
                time
            } else null
            // When des is off, destroy is forced to 0; when clr is off, timerClear is forced to 0.
            // Values that are on leave those fields unchanged, while hasGroupDes and hasGroupClr
            // are always written.
            updateGroupInfo(
                groupId, destroy = if (!des.toBoolean()) 0 else null, lastClear = lastClear, timerClear = if (!clr.toBoolean()) 0 else null, hasGroupDes = des, // 是否拥有消息保密
                hasGroupClr = clr,                                               // 是否拥有免清消息1 0 本地状态
            )
        }
    }

    //清理保密聊天状态
    fun clearAllGroupDestroy() {
        // filter makes a separate list, so the updates inside the loop do not change what is being
        // iterated.
        datas.filter { it.isDestroy() }.forEach {
            updateGroupInfo(it.id, destroy = false.toInt())
        }
    }

    /**
     * A change counter that starts at 0. Observers react to each new value rather than reading its
     * meaning.
     */
    private val serverGroupUpdateLiveData = MutableLiveData(0)
    fun obtainServerUpdateLiveData(): LiveData<Int> = serverGroupUpdateLiveData
    fun refreshGroupInfo(groupId: Long) {
        // Failures are ignored. Only the fields listed below are refreshed, so top, notice,
        // memberIds and the other fields keep their local values.
        GroupSocketApi.getGroupInfo(groupId)
            .setOnFail_2 { errCode, errMsg, data ->

            }.setOnSuss_2 { data, msg ->
                data?.apply {
                    // time_am is set to the current server time, not to a value from the reply.
                    // managerAuthority is turned back into JSON so the cache update can parse it
                    // again.
                    updateGroupInfo(
                        groupId = this.id,
                        groupName = this.groupname,
                        status = this.status,
                        ownerId = this.owner,
                        peopenum = this.peoplenum,
                        protect = this.protect,
                        groupIcon = this.groupicon,
                        bannedReason = this.bannedReason,
                        bannedTime = this.bannedTime,
                        destroy = this.destroy,
                        screen = this.screen,
                        lastClear = this.last_clear,
                        timerClear = this.timer_clear,
                        showRedAmount = this.showRedAmount,
                        unRecvPacket = this.unRecvPacket,  //未领取红包数量
                        isManager = this.isManager.toInt(),
                        joinTime = this.joinTime,//入群时间
                        current_am = this.current_am,//国庆节活动剩余人数
                        time_am = com.jallalia.lib.utlis.TimeUtils.getServerMillis(),  //国庆节活动刷新时间
                        account = this.superAccount,
                        superTag = superTag,
                        superExpired = superExpired,
                        managerAuthority = JsonUtils.toJsonData(managerAuthority),
                        shutUp = shutUp,
                        shutUpTime = shutUpTime,
                        punishment = punishment,
                        knowledge = knowledge,
                        groupMemberCountHide =this.groupMemberCountHide,
                        albumAdminLimit =this.albumAdminLimit,
                        maxNumber =maxNumber,
                        superMaxNumber =superMaxNumber,
                        messageInterval =messageInterval,
                    )
                    // Posted after the write, with the owner and the status flag taken from the
                    // reply.
                    EventBusUtils.post(EventShutUp(groupId, this.owner, this.status.toBoolean()))
                }
            }
    }

    private fun updateServerLiveData() {
        // postValue can be called from any thread; the new value is the current value plus one,
        // for example 3 becomes 4.
        serverGroupUpdateLiveData.postValue(serverGroupUpdateLiveData.value.let {
            (it ?: 0) + 1
        })
    }

    /**
     * An uncached group has no permission.
     */
    fun hasAlbumOperationPermission(groupId: Long) = getGroupInfoById(groupId)?.hasAlbumOperationPermission() ?: false
}
