/*
 * Keeps an in-memory cache of friends and a set of private-conversation friend ids in step with
 * the local friends database and the server socket API. Reads start from the cache, fill it from
 * storage when it is empty, and a server fetch then replaces it with the visible official accounts
 * followed by the server friends, persists the result, bumps a LiveData counter and posts a
 * conversation refresh event. Writes go through updateFriendStatus, which updates the database
 * first and then patches the cached bean. Contact lookups check the database and official
 * accounts, and only fire a server request whose result is saved for later calls. mSecretIds is
 * replaced, not mutated in place, after each change, and is read and written under mSecretLock.
 */
package com.jallalia.lib.im

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.jallalia.im.basic.bean.IMBeanContact
import com.jallalia.im.basic.bean.IMBeanContactName
import com.jallalia.im.basic.bean.IMBeanFriend
import com.jallalia.im.basic.bean.IMBeanFriendApply
import com.jallalia.im.basic.bean.IMBeanName
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.event.EventConversationRefresh
import com.jallalia.im.basic.event.EventConversationRes
import com.jallalia.im.basic.event.EventRefreshChatLongPopup
import com.jallalia.lib.db.mgr.FriendsDBManager
import com.jallalia.lib.extend.toBoolean
import com.jallalia.lib.framework.extend.mDefault
import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.lib.http.SocketDataBack
import com.jallalia.lib.im.dbsel.IMFriendsMExt
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.im.http.FriendSocketApi
import com.jallalia.lib.im.http.SingleSocketApi
import com.jallalia.lib.im.http.UserSocketApi
import com.jallalia.lib.im.utils.offical.KefuAccount
import com.jallalia.lib.im.utils.offical.OfficialManager
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.utlis.TimeUtils
import com.jallalia.utlis.Utils
import com.tencent.mars.xlog.Mloger

import java.util.concurrent.CopyOnWriteArrayList

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.onFailure

/**
 * func:管理所有好友数据
 */
class IMFriendsManager  {

    /**
     * The in-memory friend cache. CopyOnWriteArrayList lets callers iterate a snapshot while
     * network callbacks clear and refill it.
     */
    internal val friends: MutableList<IMBeanFriend> = CopyOnWriteArrayList()
    /**
     * Lock for mSecretIds, taken in saveFriendData, getServerFriends, getSecretFriend,
     * isSecretFriend and updateFriendStatus.
     */
    private val mSecretLock = Any()


    /**
     * Ids of friends whose privateConversation flag is set. getSecretFriend rebuilds it from the
     * database, and the other writers adjust it one id at a time and then swap in a deduplicated
     * copy.
     */
    private var mSecretIds: MutableList<Long> = ArrayList()
    /**
     * A change counter rather than a count of friends. Each cache replacement from the server, or
     * the 2333 fallback, adds one, e.g. 0 → 1 → 2.
     */
    private val serverFriendUpdateLiveData: MutableLiveData<Int> = MutableLiveData(0)
    //好友聊天
    private val chats: MutableMap<Long, IMBeanContact> = mutableMapOf<Long, IMBeanContact>()
    companion object {
        // Created lazily on first access, and Kotlin's default lazy is thread-safe. getInstance
        // returns the same object for Java callers.
        @JvmStatic
        @get:JvmName("instance")
        val instance: IMFriendsManager by lazy {
            IMFriendsManager()
        }
        @JvmStatic fun getInstance() = instance
    }
    /**
     * Resolved once, when this instance is constructed. Some methods below fetch
     * IMManagerExt.getInstance().friendsManager again instead.
     */
    val friendsManager: IMFriendsMExt = IMManagerExt.getInstance().friendsManager


    /**
     * Clears only the in-memory caches. The database and mSecretIds stay as they are, so the next
     * getFriendsList refills friends from storage.
     */
    internal fun clearChace(){
        friends.clear()
        chats.clear()
    }

    /**
     * Fetches one contact from the server and replaces its cache entry. relation is true unless
     * status is 10, but the bean is cached and saved in either case. callback and the popup
     * refresh event run only when the server returns data, and nothing happens on failure.
     */
    fun saveFriendData(contactId: Long, callback: (() -> Unit)? = null) {
        FriendSocketApi.relationInfo(contactId)
            .setOnSuss { data, _ ->
                data?.let {
                    // Removing first keeps at most one cached bean per friendId.
                    friends.removeAll { friend -> friend.friendId == it.friendId }
                    it.relation = it.status!= 10
                    saveContactInfo(it,tag = "saveFriendData")
                    friends.add(it)
                    Mloger.e("-------agreeSuccess()---data?.let()")
                    synchronized(mSecretLock) {
                        if (it.privateConversation.toBoolean()) {
                            mSecretIds.add(it.friendId)
                        } else {
                            mSecretIds.remove(it.friendId)
                        }
                        // Without distinct, a friend that was already private would appear twice.
                        // remove drops only one occurrence, so duplicates would also break later
                        // removals.
                        mSecretIds = mSecretIds.distinct().toMutableList()
                    }
                    callback?.invoke()
                    //刷新长按弹窗
                    EventBusUtils.post(EventRefreshChatLongPopup(contactId))
                }
            }
    }

    /**
     * func:获取用户气泡id
     */
    fun getUserBubbleId(userId: Long, callback: ((Int) -> Unit)? = null) {
        // The callback gets 0 both for a null bubble and for a failed request.
        FriendSocketApi.getUserBubble(userId).setOnSuss { data, _ ->
            callback?.invoke(data ?: 0)
        }.setOnFail { _, _, _ ->
            callback?.invoke(0)
        }
    }


    /**
     * Java-visible getter that delegates to getFriendsList.
     */
    @get:JvmName("friendsList")
    val friendsList get() = getFriendsList()

    /**
     * Returns the live cache list itself. When it is empty, the storage load runs in the
     * background, so the caller gets the empty list now and it fills in place later.
     */
    fun getFriendsList(): MutableList<IMBeanFriend> {
        if (friends.size > 0) {
            return friends
        }
        mLaunch(mDefault) {
            loadStoredFriends()
        }
        return friends

    }

    /**
     * The empty check is repeated inside the lock, so two concurrent callers cannot append the
     * stored friends twice.
     */
    private fun loadStoredFriends() {
        synchronized(friends) {
            if (friends.isEmpty()) {
                friends.addAll(IMManagerExt.getInstance().friends)
            }
        }
    }

    /**
     * Stops calling the server once isRequestFriend is false, which getServerFriends sets after a
     * success or error 2333.
     */
    fun getServerFriend() {
        if (!isRequestFriend) {
            return
        }
        // Official accounts come first, and getServerFriends appends the server friends after
        // them.
        val serverFriend = mutableListOf<IMBeanFriend>()
        serverFriend.addAll(OfficialManager.getUserVisibleFriendList())
        // The results are used through the cache, the live data counter and the refresh event;
        // the callback then fetches the friends' online state.
        getServerFriends(serverFriend, page = 1, size = 5000, callBack = ServerFriendCallback())
    }

    /**
     * Public flag that is cleared only in getServerFriends within this class.
     */
    var isRequestFriend: Boolean = true;

    /**
     * 获取远程好友数据
     */

    fun getFriendListToNormal(callBack: IMDataCallBack<MutableList<IMBeanFriend>?>?){
        // Adapts a nullable-list callback and forwards both outcomes unchanged.
        getFriendsList(object : IMDataCallBack<MutableList<IMBeanFriend>?> {
            override fun onSuccess(data: MutableList<IMBeanFriend>?) {
                callBack?.onSuccess(data)
            }

            override fun onError(code: Int, msg: String) {
                callBack?.onError(code, msg)
            }
        })
    }

    /**
     * Runs on the default dispatcher, and a non-empty cache ends the call without any server
     * request. Otherwise storage data, if any, is reported first and the same callBack goes on to
     * the server path. A caller can therefore hear twice, e.g. onSuccess with stored friends and
     * then onError from the request.
     */
    fun getFriendsList(callBack: IMDataCallBack<MutableList<IMBeanFriend>>?) {
        mLaunch(mDefault) {
            if (friends.size > 0) {
                callBack?.onSuccess(friends)
                return@mLaunch
            }
            loadStoredFriends()
            if (friends.size > 0) {
                callBack?.onSuccess(friends)
            }
            val serverFriend = mutableListOf<IMBeanFriend>()
            serverFriend.addAll(OfficialManager.getUserVisibleFriendList())
            getServerFriends(serverFriend, page = 1, size = 5000, callBack = callBack)
        }

    }

    /**
     * Loads storage on the caller's thread and then always asks the server, ignoring
     * isRequestFriend, with no callback.
     */
    fun updateSessionFriendsList(){
        loadStoredFriends()
        val serverFriend = mutableListOf<IMBeanFriend>()
        serverFriend.addAll(OfficialManager.getUserVisibleFriendList())
        getServerFriends(serverFriend, page = 1, size = 5000, callBack = null)
    }

    /**
     * 请求服务器好友数据
     */
    private fun getServerFriends(
        serverFriend: MutableList<IMBeanFriend>,
        page: Int,
        size: Int,
        callBack: IMDataCallBack<MutableList<IMBeanFriend>>?
    ) {
        // On success every returned bean is marked as a relation and its top and notice flags are
        // pushed to its single conversation. Then the cache is replaced and persisted, secret ids
        // are added, and a refresh is posted.
        FriendSocketApi.relationFriends(SocketDataBack<List<IMBeanFriend>>().setOnSuss { data, _ ->
            isRequestFriend = false
            val beans = data ?: arrayListOf()
            beans.forEach {
                it.relation = true
                IMManagerExt.getInstance().conversationManager.updateConversionByChatId(it.friendId, IMConversationType.Single, top = it.top, msgNotice = it.notice )
            }
            serverFriend.addAll(beans)

            // After this the cache holds official entries followed by server friends, in that
            // order.
            friends.clear()
            friends.addAll(serverFriend)
            updateServerLiveData()
            IMManagerExt.getInstance().createFriends(serverFriend, callBack)
            synchronized(mSecretLock) {
                // Ids are only added here. A friend that is no longer private keeps its id until
                // getSecretFriend rebuilds the set from the database.
                beans.forEach {
                    if (it.privateConversation.toBoolean()) {
                        mSecretIds.add(it.friendId)
                    }
                }
                mSecretIds = mSecretIds.distinct().toMutableList()
            }

            //会话列表刷新，
            EventBusUtils.post(EventConversationRefresh(0L))
        }.setOnFail { code, msg, _ ->
            //错误码2333时用已有的好友列表落库
            if (code == 2333) {
                // Here serverFriend holds only the official visible friends, so the cache and
                // database receive just those. onError is still called below for every failure,
                // including 2333.
                isRequestFriend = false
                friends.clear()
                friends.addAll(serverFriend)
                updateServerLiveData()
                IMManagerExt.getInstance().createFriends(friends, callBack)
            }
            callBack?.onError(code, msg)
        })
    }


    /**
     * 手机号搜好友
     */
    fun searchUserByPhone(phone: String, callBack: IMDataCallBack<IMBeanFriend?>) {
        // A null result reaches the callback as onSuccess(null). Only results whose status is not
        // 10 are saved, so other users are returned without being stored.
        FriendSocketApi.relationSearch(phone).setOnSuss { data, _ ->
            if (data == null) {
                callBack.onSuccess(null)
                return@setOnSuss
            }
            data.relation = data.status != 10
            if (data.relation) {
                saveContactInfo(data, tag = "searchUserByPhone")
            }
            callBack.onSuccess(data)
        }.setOnFail { code, msg, _ ->
            callBack.onError(code, msg)
        }
    }

    /**
     * 优先返回官方账号信息，其次从好友缓存中查找
     */
    fun getFriendInfo(contactId: Long): IMBeanFriend? {
        // Fills the cache from storage on the caller's thread if it is empty. An official account
        // wins over a cached friend with the same id.
        loadStoredFriends()

        val officialVisibleInfo = OfficialManager.getFriendInfo(contactId)
        if (officialVisibleInfo != null) {
            return officialVisibleInfo
        }
        for (item in CopyOnWriteArrayList(friends)) {
            if (item.friendId == contactId) {
                return item
            }
        }
        return null
    }

    /**
     * Drops the relation and apply records, resets the private flags in the database, and then
     * removes the bean from the cache.
     */
    private fun removeFriendByIdCache(contactId: Long) {
        IMManagerExt.getInstance().friendsManager.delFriendRelation(contactId)
        IMManagerExt.getInstance().friendsManager.delFriendApply(contactId)
        (IMManagerExt.getInstance().friendsManager as FriendsDBManager).updateFriendStatus(contactId, privateConversation = 0, privateTime = 0L)
        friends.removeAll { friend -> friend.friendId == contactId }
    }

    fun getFriendApplyById(contactId: Long): IMBeanFriendApply? {
        return IMManagerExt.getInstance().friendsManager.getFriendApplyById(contactId)
    }

    /**
     * 删除好友+缓存+服务端删除
     */
    fun delFriendById(contactId: Long, callBack: IMDataCallBack<String>) {
        FriendSocketApi.relationDel(contactId).setOnSuss { _, _ ->
            updateFriendStatus(contactId, privateConversation = 0, privateTime = 0, remarkIcon = "")

            // Must come after updateFriendStatus. That method removes the id from mSecretIds only
            // while the friend is still in friends, so reversing the order would leave the id in
            // the secret set.
            removeFriendByIdCache(contactId);
            // Removes the single-chat conversation and all of its messages locally.
            delFriendCacheMsgById(contactId)
            callBack.onSuccess(Utils.getContext().getString(com.jallalia.lib.im.R.string.im_delete_succ))

        }.setOnFail { code, msg, _ ->
            callBack.onError(code, msg)
        }
    }

    fun delFriendCacheMsgById(contactId: Long) {
        IMManagerExt.getInstance().conversationManager.delConversionByChatId(contactId, IMConversationType.Single)
        IMManagerExt.getInstance().messageManager.delMsgByContactId(contactId, IMConversationType.Single)
    }


    /**
     * 修改好友 置顶
     * 官方账号走这里
     */
    fun modifyFriendStar(friendId: Long, top: Int) {
        // The customer-service account is pinned locally with no server call. Every other id
        // changes local state only after the server accepts it.
        when(friendId) {
            KefuAccount.officalId -> {//客服
                updateFriendStatus(friendId, top = top)
                IMManagerExt.getInstance().conversationManager.updateConversionByChatId(friendId, IMConversationType.CustomerSev, top = top)
                EventBusUtils.post(EventConversationRes())
            }
            else -> {
                SingleSocketApi.setContactStar(friendId, top).setOnSuss { _, _ ->
                    updateFriendStatus(friendId, top = top)
                    // Pinning also saves the conversation with the server time as topTime.
                    // Unpinning only clears the top flag through the update below.
                    if (top == 1) {
                        IMManagerExt.getInstance().conversationManager.saveConversion(
                            chatId = friendId,
                            conversationType = IMConversationType.Single,
                            topTime = TimeUtils.getServerMillis()
                        )
                    }
                    IMManagerExt.getInstance().conversationManager.updateConversionByChatId(friendId, IMConversationType.Single, top = top)
                    EventBusUtils.post(EventConversationRes())
                }
            }
        }

    }

    /**
     * 标记后台静音服务器支持
     */
    fun modifyFriendMute(friendId: Long, notice: Int) {
        // Local database, cache and conversation change only on server success, and a failure
        // leaves everything untouched with no callback.
        SingleSocketApi.setContactMute(friendId, notice).setOnSuss { _, _ ->
            updateFriendStatus(friendId, notice = notice)
            IMManagerExt.getInstance().conversationManager.updateConversionByChatId(friendId, IMConversationType.Single, msgNotice = notice)
        }
    }

    /**
     * 获取私密好友列表
     */
    @get:JvmName("secretFriend") val secretFriend get() = getSecretFriend()

    /**
     * Replaces mSecretIds wholesale with the database result. A null result gives an empty set and
     * an empty list.
     */
    fun getSecretFriend(): MutableList<IMBeanFriend> {
        val secretFriends = IMManagerExt.getInstance().friendsManager.getSecretFriends()
        synchronized(mSecretLock) {
            mSecretIds = secretFriends?.map { it.friendId }?.toMutableList() ?: ArrayList()
        }
        return secretFriends ?: ArrayList()
    }

    /**
     * 在私密列表中返回true，否则false
     */
    fun isSecretFriend(friendId: Long) = synchronized(mSecretLock) { mSecretIds.contains(friendId) }

    /**
     * Counts mSecretIds, not the cache. Its value reflects the last getSecretFriend plus any later
     * incremental updates.
     */
    fun getSecretFriendSize() = mSecretIds.size
    @get:JvmName("secretFriendSize") val secretFriendSize get() = getSecretFriendSize()

    /**
     * Counts cached friends that are neither private nor a visible official account. E.g. 5
     * cached, 1 private and 1 official gives 3.
     */
    fun getPublicFriendSize() = friends.count { friend ->
        !friend.privateConversation.toBoolean() &&
            OfficialManager.getUserVisbleOfficialArray().firstOrNull { it.officalId == friend.friendId } == null
    }

    /**
     * ids is free text, and the lookarounds match whole numbers only. For "123,45", friend 45
     * matches while friends 12 and 23 do not. Private friends are always excluded.
     */
    fun getFriendsByIds(ids: String) = friends.filter { !it.privateConversation.toBoolean() && Regex("(?<!\\d)${it.friendId}(?!\\d)").containsMatchIn(ids) }.toMutableList()


    /**
     * A null argument means the field is left unchanged. The database is written through a cast to
     * FriendsDBManager, which throws ClassCastException if friendsManager is any other type.
     */
    fun updateFriendStatus(
        friendId: Long,
        top: Int? = null,
        notice: Int? = null,
        icon: String? = null,
        nickname: String? = null,
        remark: String? = null,
        destroy: Int? = null,
        screen: Int? = null,
        clearTime: Int? = null,
        clearSwitch: Int? = null,
        clearUpdateTime: Long? = null,
        riskStatus: Int? = null,
        riskTime: Long? = null,
        isBlack: Int? = null,
        privateConversation: Int? = null,
        privateTime: Long? = null,
        loveStar: Long? =null,
        vip: Int? =null,
        vipColor : Int? =null,
        vipExperience : String? =null,
        pendantId: Int? =null,
        concealAccount: Int? =null,
        signType: Int? =null,
        lP:Int? =null,
        rPunishment:Int? =null,
        remarkIcon: String? = null,
    ) {
        (IMManagerExt.getInstance().friendsManager as FriendsDBManager).updateFriendStatus(
            friendId,
            top,
            notice,
            icon,
            nickname,
            remark,
            destroy = destroy,
            screen = screen,
            clearTime = clearTime,
            clearSwitch = clearSwitch,
            clearUpdateTime = clearUpdateTime,
            riskStatus = riskStatus,
            riskTime = riskTime,
            isBlack = isBlack,
            privateConversation = privateConversation,
            privateTime = privateTime,
            loveStar = loveStar,
            vip = vip,
            vipColor = vipColor,
            vipExperience = vipExperience,
            pendantId = pendantId,
            concealAccount = concealAccount,
            signType = signType,
            lPunishment = lP,
            rPunishment = rPunishment,
            remarkIcon = remarkIcon
        )

        // Only a friend that is already cached gets patched, and one that isn't there has only its
        // database row changed. The same applies to mSecretIds below.
        friends.firstOrNull { it.friendId == friendId }?.let {
            top?.let { v -> it.top = v }
            notice?.let { v -> it.notice = v }
            icon?.let { v -> it.usericon = v }
            nickname?.let { v -> it.nickname = v }
            remark?.let { v -> it.remark = v }
            destroy?.let { v -> it.destroy = v }
            screen?.let { v -> it.screen = v }
            clearTime?.let { v -> it.clearTime = v }
            clearSwitch?.let { v -> it.clearSwitch = v }
            clearUpdateTime?.let { v -> it.clearUpdateTime = v }
            riskStatus?.let { v -> it.riskStatus = v }
            riskTime?.let { v -> it.riskTime = v }
            isBlack?.let { v -> it.isblack = v }
            loveStar?.let { v-> it.loveStar = v }
            // The secret set changes before the bean's flag, and both happen only for a cached
            // friend.
            privateConversation?.let { v ->
                synchronized(mSecretLock) {
                    if (v.toBoolean()) {
                        mSecretIds.add(friendId)
                    } else {
                        mSecretIds.remove(friendId)
                    }
                    mSecretIds = mSecretIds.distinct().toMutableList()
                }
                it.privateConversation = v
            }
            privateTime?.let { v-> it.privateTime = v }
            vip?.let { v -> it.vip = v }
            vipColor?.let { v-> it.vipColor = v }
            vipExperience?.let { v -> it.vipExperience = v}
            pendantId?.let { v-> it.pendantId = v }
            concealAccount?.let { v-> it.concealAccount = v }
            signType?.let { v-> it.signType = v }
            lP?.let { v-> it.lPunishment = v }
            rPunishment?.let { v-> it.rPunishment = v }
            remarkIcon?.let { v-> it.remarkIcon = v }
        }
    }


    /**
     * 获取通讯录已注册名字，OwnerId和member最少传一个
     */
    fun getContactName(ownerId: Long? = null, member: List<String>? = null, callBack: IMDataCallBack<IMBeanName?>) {
        // Builds a comma list with ownerId first and trims a trailing comma. E.g. 7 and ["3","4"]
        // give "7,3,4", 7 with no members gives "7", and both null gives "". Only success reaches
        // callBack.
        val ids = ("${ownerId?.let { "$ownerId," } ?: ""}${member?.joinToString(",") ?: ""}".let {
            if (it.endsWith(",")) it.substring(0, it.length - 1) else it
        })
        UserSocketApi.userGetName(ids).setOnSuss { data, _ ->
            callBack.onSuccess(IMBeanName(ids, ownerId, data))
        }
    }

    /**
     * Uses the same id string as getContactName but returns the raw name list. Failures are not
     * reported.
     */
    fun getContactName2(ownerId: Long? = null, member: List<String>? = null, callBack: IMDataCallBack<MutableList<IMBeanContactName>?>) {
        val ids = ("${ownerId?.let { "$ownerId," } ?: ""}${member?.joinToString(",") ?: ""}".let {
            if (it.endsWith(",")) it.substring(0, it.length - 1) else it
        })
        UserSocketApi.userGetName(ids, ).setOnSuss { data, _ ->
            callBack.onSuccess(data)
        }
    }



    /**
     * 针对非好友的群成员 保存群成员信息
     */
    fun saveGroupMemberNotFriend(contactId: Long, usericon: String, nickname: String, account: String, gender: Int) {
        // Stores the group member with relation false, so it is not treated as a friend.
        saveContactInfo(IMBeanFriend(
            usericon = usericon, friendId = contactId, account = account, nickname = nickname, gender = gender, relation = false
        ), "saveGroupMemberNotFriend")
    }

    /**
     * 非好友的群成员 保存或更新信息
     */
    fun saveGroupMemberNotFriends(newNotFriends: MutableList<IMBeanFriend>, updateNotFriends: MutableList<IMBeanFriend>) {
        // All saves and updates share one transaction. An exception skips
        // setTransactionSuccessful, is swallowed, and endTransaction still runs.
        try {
            friendsManager.beginTransaction()
            newNotFriends.forEach {
                //非好友的群成员 保存头像
                friendsManager.saveFriend(it)
            }
            updateNotFriends.forEach {
                //非好友的群成员 更新头像
                friendsManager.updateFriend(it)
            }
            friendsManager.setTransactionSuccessful()
        } catch (e: Exception) {
        } finally {
            friendsManager.endTransaction()
        }
    }


    /**
     * func:从远程下保存通讯录的信息到本地库中
     */
    fun saveContactInfo(friend: IMBeanFriend, tag:String) {
        // Delegates to saveOrUpdateContactInfo on the friends database manager.
        friendsManager.saveOrUpdateContactInfo(friend)

    }

    /**
     * func:获取当前联系人信息
     */
    fun getContactInfo(contactId: Long): IMBeanFriend? {
        // The id 0 gives null. The logged-in user is built from UserInfoUtils, and the !! throws
        // if its id, icon, nickname or gender is null. If the user info is null the lookup falls
        // through to the database.
        if (contactId == 0L) return null
        if (UserInfoUtils.getInstance().getUserId() == contactId) {
            val userInfo = UserInfoUtils.getInstance().getUserInfo()
            userInfo?.let {
                return IMBeanFriend(
                    friendId = it.id!!, usericon = it.userIcon!!, nickname = it.nickname!!,
                    gender = it.gender!!, vip = it.vip,
                    vipColor = it.vipColor, concealAccount = it.concealAccount, pendantId = it.pendantId
                )
            }
        }
        // A database miss for a filtered official id returns the official info. Ids below 100 give
        // null without a request. Any other miss returns null now and starts a server fetch, whose
        // saved result serves later calls.
        val beanFriend = friendsManager.getFriend(contactId)
        if (beanFriend == null && OfficialManager.isFilterPartOffical(contactId)) return OfficialManager.getFriendInfo(contactId)
        if (beanFriend == null) {
            if (contactId < 100) return null
            FriendSocketApi.relationInfo(contactId).setOnSuss { data, _ ->
                data?.let {
                    it.relation = it.status != 10
                    saveContactInfo(it, tag = "getContactInfo")
                }
            }.setOnFail { errorCode, _, _ ->
                if (errorCode == 60404) {
                    // A 60404 reply stores a placeholder with logOut = 1, so later lookups hit the
                    // database instead of asking again.
                    saveContactInfo(
                        IMBeanFriend(friendId = contactId, nickname = "用户已注销", relation = false, logOut = 1),
                        tag = "getContactInfo"
                    )
                }
            }
        }
        return beanFriend
    }

    /**
     * func:获取联系人信息，不处理当前登录用户
     */
    fun getTargetContactInfo(contactId: Long): IMBeanFriend? {
        // Behaves like getContactInfo without the logged-in-user branch, so the current user's id
        // is looked up like any other contact.
        if (contactId == 0L) return null
        val beanFriend = friendsManager.getFriend(contactId)
        if (beanFriend == null && OfficialManager.isFilterPartOffical(contactId)) return OfficialManager.getFriendInfo(contactId)
        if (beanFriend == null) {
            if (contactId < 100) return null
            FriendSocketApi.relationInfo(contactId).setOnSuss { data, _ ->
                data?.let {
                    it.relation = it.status != 10
                    saveContactInfo(it, tag = "getTargetContactInfo")
                }
            }.setOnFail { errorCode, _, _ ->
                if (errorCode == 60404) {
                    saveContactInfo(
                        IMBeanFriend(friendId = contactId, nickname = "用户已注销", relation = false, logOut = 1),
                        tag = "getContactInfo"
                    )
                }
            }
        }
        return beanFriend
    }

    /**
     * func: 判断是否是好友
     */
    fun isFriend(userId: Long): Boolean {
        // Only the cache is checked, so an empty cache answers false. Any cached entry counts,
        // whatever its relation flag.
        for (item in friends) {
            if (item.friendId == userId) return true
        }
        return false
    }

    /**
     * func: 判断是否是被拉黑的好友
     */
    fun isBlackFriend(userId: Long): Boolean {
        // True only for a cached entry with this id whose isblack flag is set.
        for (item in friends) {
            if (item.friendId == userId && item.isblack.toBoolean()) {
                return true
            }
        }
        return false
    }

    /**
     * func: 获取当前联系人信息ASYNC
     */
    fun getContactInfoAsync(contactId: Long): Deferred<IMBeanFriend?> = mLaunch(mDefault) {
        // A database hit is returned at once. Otherwise the coroutine suspends on the channel
        // until a request callback sends a value, and any exception yields null.
        try {
            friendsManager.getFriend(contactId)?.let { return@mLaunch it }
            val channel = Channel<IMBeanFriend?>()
            // The callbacks go in with the request: this runs off the main thread, and a reply could come before
            // callbacks chained after the send.
            FriendSocketApi.relationInfo(contactId, back = SocketDataBack<IMBeanFriend>().setOnSuss(ContactInfoCallback(channel, this@IMFriendsManager)).setOnFail { errorCode, msg, data ->
                if (errorCode == 60404) {
                    // The 60404 placeholder is sent to the caller but, unlike getContactInfo, it
                    // is not saved and has no logOut flag.
                    channel.trySend(IMBeanFriend(friendId = contactId, nickname = "用户已注销", relation = false)).onFailure {
                        Mloger.e("FriendSocketApi.relationInfo ChannelResult fail ~ ${it?.printStackTrace()}")
                    }
                } else {
                    // All other error codes go to ContactInfoErrorCallback with the same channel.
                    ContactInfoErrorCallback(channel)(errorCode, msg, data)
                }
            })
            return@mLaunch channel.receive()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return@mLaunch null
    }

    /**
     * 获取最新好友信息
     */
    fun refreshContactInfoByServer(friendId: Long) {
        // Only screen is refreshed. A null result passes screen = null, which leaves it unchanged,
        // and failures are ignored.
        FriendSocketApi.relationInfo(friendId).setOnSuss { data, _ ->
            updateFriendStatus(friendId, screen = data?.screen)
        }.setOnFail { _, _, _ -> }
    }


    /**
     * 获取好友信息 多个
     */
    fun getContactByIdList(contactId: String) = friendsManager.getFriendByIdList(contactId)


    /**
     * 关闭所有阅后即焚
     */
    fun closeAllFriendDestroy() {
        // filter takes a snapshot first, then each cached friend with burn-after-reading on is
        // switched off in the database and cache. Uncached friends are not touched.
        friends.filter { it.isDestroy() }.forEach {
            updateFriendStatus(it.friendId, destroy = 0)
        }
    }

    /**
     * 更新好友名称信息
     * 获取所有可见官方账号信息，和好友缓存数据比对，有相同的就刷新缓存中官方账号数据
     */
    fun updateOfficialAccount() {
        // Renames cached beans in place only, with nothing written to the database.
        friends.forEach { bean ->
            officialAccountConvert(bean)
        }
    }

    /**
     * The customer-service id gets officalName. Other ids take the official nickname, and `?:
     * return` leaves the nickname of an ordinary friend untouched.
     */
    private fun officialAccountConvert(bean: IMBeanFriend) {
        bean.nickname = when(bean.friendId) {
            KefuAccount.officalId -> {
                Mloger.d("官方号名字-----"+KefuAccount.officalName())
                KefuAccount.officalName()
            }
            else -> {
                OfficialManager.getFriendInfo(bean.friendId)?.nickname ?: return
            }
        }
    }


    /**
     * 服务器好友更新之后的通知
     */
    fun obtainServerUpdateLiveData(): LiveData<Int> = serverFriendUpdateLiveData

    /**
     * postValue hands the increment to the main thread, so it can be called from a socket callback
     * thread.
     */
    private fun updateServerLiveData() {
        serverFriendUpdateLiveData.postValue((serverFriendUpdateLiveData.value ?: 0) + 1)

    }
}
