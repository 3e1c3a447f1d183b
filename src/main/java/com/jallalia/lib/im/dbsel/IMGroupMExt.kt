/*
 * Keeps the local group database in step with group data: it reconciles a server group list
 * against stored groups, stores group members as stranger contacts plus per-group remark rows, and
 * forwards field-level group updates. Every database access goes through the one GroupDBManager
 * the instance holds, while stranger contacts are written through IMFriendsManager.
 * createGroupList calls getMemberName, which feeds each embedded member to the per-member
 * addGroupMemberInfo. The list overload wraps that same per-member path in one transaction.
 * addGroupMembers is a batched coroutine path that reads friends and remarks once and writes them
 * in two bulk calls.
 */
package com.jallalia.lib.im.dbsel

import android.text.TextUtils
import android.util.Log
import com.jallalia.im.basic.bean.IMBeanFriend
import com.jallalia.im.basic.bean.IMBeanGroup
import com.jallalia.im.basic.bean.IMBeanGroupMember
import com.jallalia.im.basic.bean.IMBeanGroupMemberRemark
import com.jallalia.lib.db.mgr.GroupDBManager
import com.jallalia.lib.extend.toInt
import com.jallalia.lib.im.IMDataCallBack
import com.jallalia.lib.im.IMFriendsManager
import com.jallalia.utlis.TimeUtils
import com.tencent.mars.xlog.Mloger
import kotlin.time.TimeSource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class IMGroupMExt {
    /**
     * Shared by every method here, so the beginTransaction/endTransaction pair in
     * addGroupMemberInfo(list) acts on this same manager.
     */
    private val groupDBManager = GroupDBManager()

    /**
     * 创建群
     * */
    fun createGroup(group: IMBeanGroup, callBack: IMDataCallBack<String>?) {
        // The callback fires right after addGroup returns, with a fixed string rather than any
        // value read back from the database.
        groupDBManager.addGroup(group)
        callBack?.onSuccess("suss")
    }

    /**
     * 创建群列表
     * */
    fun createGroupList(datas: MutableList<IMBeanGroup>?, callBack: IMDataCallBack<List<IMBeanGroup>>?) {
        // A null list wipes every stored group and returns without calling the callback.
        if (datas == null) {
            groupDBManager.delAllGroupList()
        } else {
            // Reconciles by id against the stored groups. Example: stored ids {1,2}, server ids
            // {2,3} gives 2 updated, 1 queued in delDatas and 3 left in datas to be created.
            val groups = groupDBManager.groupList
            val updateDatas = mutableListOf<IMBeanGroup>()
            val delDatas = mutableListOf<Long>()
            groups.forEach { g ->
                val serverData = datas.firstOrNull { it.id == g.id }
                // Only stored groups that the server still lists are updated; their server copy is
                // the row that gets written.
                if (serverData != null) {
                    if (serverData.nineps != null) {
                        if (g.memberIds == null || g.memberIds?.size == 0) {
                            getMemberName(serverData)
                        } else {
                            // Stored member ids are kept when present, so member rows are rebuilt
                            // only for groups that had none.
                            serverData.memberIds = g.memberIds
                        }
                    }
                    // bannedTime always comes from the stored row, so a server value for it never
                    // overwrites the local one.
                    serverData.bannedTime = g.bannedTime
                    updateDatas.add(serverData)
                    // Removing matched groups from the caller's list leaves only new groups in
                    // datas; the passed-in list is changed by this call.
                    datas.remove(serverData)
                } else {
                    delDatas.add(g.id)
                }
            }

            if (groups.isEmpty()) {
                datas.forEach { serverData ->
                    getMemberName(serverData)
                }
            }
            // Each remaining server group is new, so its members are written and its memberIds
            // filled before the group row is created.
            datas.forEach { serverData ->
                getMemberName(serverData)
            }

            Mloger.d("  群  ${updateDatas.size}   ${datas.size}   ${delDatas.size}")
            if (updateDatas.size > 0) groupDBManager.updateGroupList(updateDatas)
            if (datas.size > 0) groupDBManager.createGroupList(datas)
            if (delDatas.size > 0) saveNotGroup(delDatas)
            // The callback gets the freshly read list only when something was updated, created or
            // marked; otherwise it is never called.
            if (updateDatas.size > 0 || datas.size > 0 || delDatas.size > 0) callBack?.onSuccess(getGroupList())
        }

    }

    private fun saveNotGroup(delDatas: MutableList<Long>) {
        val notGroup = mutableListOf<IMBeanGroup>()
        delDatas.forEach {
            // Groups the server no longer lists are not deleted; each is kept and has its
            // killStatus set to false.toInt().
            updateGroupStatus(it, killStatus = false.toInt())
        }
    }

    /**
     * 获取群列表
     * */
    @get:JvmName("groupList")
    val groupList get() = getGroupList()

    /**
     * Reads the database on every call, as does the groupList property, which Java sees as
     * groupList() through the JvmName.
     */
    fun getGroupList(): List<IMBeanGroup> {
        val result = groupDBManager.groupList
        Mloger.d("群列  ${result.size}")
        return result
    }

    /**
     * 获取群信息详情
     * */
    fun getGroupDBById(groupId: Long): IMBeanGroup? {
        return groupDBManager.getGroup(groupId)
    }

    /**
     * 更新群信息
     * @param ownerId 更新群主
     * @param memberName 更新群成员
     * */
    fun updateGroupById(groupId: Long, ownerId: Long? = null, memberName: String? = null, number: Int = 0) {
        // ownerId takes precedence: memberName and number are used only when ownerId is null, and
        // with both null nothing is written.
        if (ownerId != null) {
            groupDBManager.updateGroup(groupId, ownerId)
        } else if (memberName != null) {
            groupDBManager.updateGroupToMember(groupId, memberName, number)
        }
    }

    /**
     * 更新群信息
     * */
    fun updateGroupInfo(group: IMBeanGroup) {
        val list = mutableListOf<IMBeanGroup>()
        list.add(group)
        // Wraps the single group in a list so the bulk create-or-update path handles both the
        // insert and the update case.
        groupDBManager.createOrUpdateGroupList(list)
    }

    /**
     * 更新群信息细分确认
     */
    fun updateGroupStatus(
        groupId: Long,
        top: Int? = null,
        notice: Int? = null,
        groupName: String? = null,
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
        // The first 36 arguments are positional and must stay in GroupDBManager.updateGroupStatus
        // parameter order; from punishment on they are named.
        groupDBManager.updateGroupStatus(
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
            punishment = punishment,
            knowledge = knowledge,
            nameUpdate = nameUpdate,
            groupMemberCountHide = groupMemberCountHide,
            albumAdminLimit = albumAdminLimit,
            maxNumber = maxNumber,
            superMaxNumber = superMaxNumber,
            messageInterval = messageInterval,
            showGroupMember = showGroupMember,
            showGroupMemberCount = showGroupMemberCount,
            showGroupFuncMessage = showGroupFuncMessage,
            showInviteMessage = showInviteMessage,
        )
    }

    /**
     * Writes each embedded member through addGroupMemberInfo and sets memberIds to their friendIds
     * in order; with nineps null, memberIds becomes an empty list.
     */
    private fun getMemberName(data: IMBeanGroup) {
        val groupMemberIds = java.util.ArrayList<Long>()
        data.nineps?.forEach {
            addGroupMemberInfo(it, data.id)
            groupMemberIds.add(it.friendId)
        }
        data.memberIds = groupMemberIds
    }

    private fun addGroupMemberInfo(friend: IMBeanFriend, groupId: Long) {
        addGroupMemberInfo(
            groupId,
            friend.friendId,
            friend.usericon,
            friend.nickname,
            friend.account,
            friend.remark,
            friend.gender,
            friend.pendantId,
        )
    }

    /**
     * All rows share one transaction. An exception is logged and skips
     * setTransactionSuccessful, and pendantId is not passed here.
     */
    fun addGroupMemberInfo(data: List<IMBeanGroupMember>, groupId: Long) {
        try {
            groupDBManager.beginTransaction()
            // Each row still goes through the per-member overload, which queries friend info and
            // the existing remark one member at a time inside the transaction.
            data.forEach { friend ->
                addGroupMemberInfo(
                    groupId, friend.id, friend.userIcon, friend.nickname, friend.account, friend.remark, friend.gender
                )
            }
            groupDBManager.setTransactionSuccessful()
        } catch (e: Exception) {
            Mloger.e("[addGroupMemberInfo][list] ${Log.getStackTraceString(e)}")
        } finally {
            groupDBManager.endTransaction()
        }
    }

    /**
     * Runs on the IO dispatcher. Any exception is printed and swallowed, so callers cannot tell
     * that the write failed.
     */
    suspend fun addGroupMembers(data: List<IMBeanGroupMember>, groupId: Long): Unit = withContext(Dispatchers.IO) {
        try {
            val start = TimeUtils.getServerMillis()
            val allFriends = IMManagerExt.getInstance()
                .friendsManager.allFriends.associateBy { it.friendId }
            Mloger.e("[addGroupMemberInfo][getAllFriends] ${TimeUtils.getServerMillis() - start} [size]${allFriends.size} [data]${data.size}")
            // Existing remark rows for this group, keyed by contactId, decide insert versus update
            // below.
            val remarks = groupDBManager.getGroupMemberRemarksByGroup(groupId).associateBy { it.contactId }
            Mloger.e("[addGroupMemberInfo][getGroupMemberRemarksByGroup]${TimeUtils.getServerMillis() - start} [size]${remarks.size} ")
            // 增加备注区分朋友或者陌生人
            val newNotFriends = mutableListOf<IMBeanFriend>()
            val updateNotFriends = mutableListOf<IMBeanFriend>()
            val newMembers = mutableListOf<Pair<Long, String>>()
            val updateMembers = mutableListOf<Pair<Long, String>>()
            // Members with a null id are skipped entirely: no contact and no remark is written for
            // them.
            data.forEach { it ->
                it.id?.let { id ->
                    val friend = allFriends[id]
                    val friendNew = IMBeanFriend(
                        usericon = it.userIcon.orEmpty(),
                        account = it.account.orEmpty(),
                        friendId = id,
                        nickname = it.nickname.orEmpty(),
                        gender = it.gender ?: 0,
                        relation = false
                    )
                    // Known contacts with relation true are left untouched. Known ones with
                    // relation false are refreshed, and unknown ones are inserted, both marked
                    // relation = false.
                    if (friend != null) {
                        if (!friend.relation) updateNotFriends.add(friendNew)
                    } else {
                        newNotFriends.add(friendNew)
                    }
                    if (remarks.containsKey(id)) {
                        // Updates are keyed by the remark row's dbId, while inserts in newMembers
                        // are keyed by the contact id. A null remark becomes "".
                        remarks[id]?.let { remark -> updateMembers.add(Pair(remark.dbId, it.remark ?: "")) }
                    } else {
                        newMembers.add(Pair(id, it.remark ?: ""))
                    }
                }
            }
            Mloger.e("[addGroupMemberInfo]before[createOrUpdateGroupMembers] ${TimeUtils.getServerMillis() - start}")
            val groupMemberMark = TimeSource.Monotonic.markNow()
            // Remark rows are written before the stranger contacts; the two bulk writes are
            // separate calls, so one can succeed while the other throws.
            groupDBManager.createOrUpdateGroupMembers(groupId, newMembers, updateMembers)
            Mloger.e("[addGroupMemberInfo][createOrUpdateGroupMembers][groupMemberDuration]${groupMemberMark.elapsedNow()} [newMembers]${newMembers.size} [updateMembers]${updateMembers.size}")
            val notFriendMark = TimeSource.Monotonic.markNow()
            // Elapsed times use monotonic marks here, while the earlier logs use server
            // milliseconds measured from start.
            IMFriendsManager.getInstance().saveGroupMemberNotFriends(newNotFriends, updateNotFriends)
            Mloger.e("[addGroupMemberInfo][createOrUpdateGroupMembers][saveGroupMemberNotFriends]${notFriendMark.elapsedNow()} [newNotFriends]${newNotFriends.size} [updateNotFriends]${updateNotFriends.size}")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun addGroupMemberInfo(
        groupId: Long,
        contactId: Long?,
        userIcon: String?,
        nickname: String?,
        account: String?,
        remark: String?,
        gender: Int?,
        pendantId: Int? = null
    ) {
        // A null contactId is looked up, and saved as a stranger if missing, as 0. The remark step
        // below then returns without writing.
        if (IMFriendsManager.getInstance().getFriendInfo(contactId ?: 0) == null) {
            // 陌生人信息
            IMFriendsManager.getInstance().saveGroupMemberNotFriend(
                contactId ?: 0,
                userIcon ?: "",
                nickname ?: "",
                account ?: "",
                gender ?: 0
            )
        }

        // The remark row is written for friends and strangers alike.
        createOrUpdateGroupMemberRemark(groupId, contactId, remark)
    }

    fun createOrUpdateGroupMemberRemark(groupId: Long, contactId: Long?, remark: String?) {
        // No remark row can exist without a contact id, so this returns silently.
        if (contactId == null) return
        // Reads the existing row first, so each call costs one query plus one write. A null remark
        // is stored as "" in both branches.
        if (getGroupMemberRemark(groupId, contactId) != null) {
            groupDBManager.updateGroupMemberRemark(groupId, contactId, remark ?: "")
        } else {
            groupDBManager.createGroupMember(groupId, contactId, remark ?: "")
        }
    }

    fun getGroupMemberRemarkByContactIds(groupId: Long, contactIds: String): List<IMBeanGroupMemberRemark> {
        return groupDBManager.getGroupMemberRemarks(groupId, contactIds)
    }

    fun getGroupMemberRemark(groupId: Long, contactId: Long): IMBeanGroupMemberRemark? {
        return groupDBManager.getGroupMemberRemark(groupId, contactId)
    }

    // 删除 群成员备注
    fun delGroupMemeberRemark(groupId: Long, contactId: Long) {
        groupDBManager.delGroupMemeberRemark(groupId, contactId)
    }

    fun delGroupMemeberRemarkByIds(groupId: Long, contactIds: String?) {
        // TextUtils.isEmpty is true for both null and "", so the !! below only runs on a non-empty
        // string.
        if (TextUtils.isEmpty(contactIds)) return
        groupDBManager.delGroupMemeberRemarkByIds(groupId, contactIds!!)
    }

    // 删除 群成员备注
    fun delGroupAllMemberRemark(groupId: Long) {
        groupDBManager.delGroupAllMemberRemark(groupId)
    }

    // 删除 群
    fun delGroupById(groupId: Long) {
        groupDBManager.delGroupById(groupId)
    }
}
