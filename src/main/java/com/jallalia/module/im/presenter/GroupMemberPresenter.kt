/*
 * Loads a group's members and hands them to the view as sorted contact entries for a picker-style
 * list. Types 4–6 fetch members inactive for 3, 7 or 30 days from the socket API and re-read them
 * from local storage. Other types read the cached member list, show it at once, then rebuild it
 * with online flags once the online-id request answers. setGroupMember does the shared conversion
 * on a background coroutine: it sets letter, selection and enabled flags, drops hidden ids, sorts,
 * and marks the first entry of each letter group before rendering on the main dispatcher.
 */
package com.jallalia.module.im.presenter

import android.text.TextUtils
import com.jallalia.im.basic.bean.IMBeanGroupMember
import com.jallalia.lib.bean.ContactEntity
import com.jallalia.lib.framework.extend.mDefault
import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.http.SocketLiveData
import com.jallalia.lib.im.IMGroupManager
import com.jallalia.lib.im.http.GroupSocketApi
import com.jallalia.lib.widget.contact.pinyin.CharacterParser
import com.jallalia.lib.widget.contact.pinyin.PinyinComparator
import com.tencent.mars.xlog.Mloger
import java.util.Collections
import kotlinx.coroutines.withContext

class GroupMemberPresenter : SocketLiveData<GroupMemberContract.View>(){

    /**
     * Turns display names into pinyin so Chinese names get a Latin sort letter.
     */
    val characterParser: CharacterParser = CharacterParser.getInstance()

    /**
     * Types 4, 5 and 6 choose the inactive-member path; any other type goes to the cache path,
     * where it is passed on as the operation code.
     */
    fun getGroupMember(id: Long, ownerId: Long, type: Int, mSelectId: String? = null, selEnd: String? = null, hideIds: String? = null){
        when(type) {
            4, 5, 6 -> {
                getNoActiveMember(id, type, ownerId)
            }
            else -> {
                getGroupMembers(id, ownerId, type, mSelectId, selEnd, hideIds)
            }
        }
    }

    fun getGroupMembers(id: Long, ownerId: Long, type: Int? = null, mSelectId: String? = null , selEnd: String? = null, hideIds: String? = null, isSortLetter: Boolean = true) {
        mLaunch(mMain){
            // A null cache result renders the failure state. Otherwise the raw list is shown
            // first, and the online-id call rebuilds it. On failure the list is rebuilt with an
            // empty online list, so every entry shows as offline.
            val data = IMGroupManager.getInstance().getGroupMemberByCache(id).await()
            if(data != null) {
                mView?.renderGroupMembers(data)
                GroupSocketApi.groupOnlineMembers(id).setOnSuss { result,_ ->
                    Mloger.d("groupOnlineMembers result: ${result?.userIds}")
                    setGroupMember(data, ownerId, type, mSelectId, selEnd, hideIds, isSortLetter, result?.userIds?: listOf())
                }.setOnFail { _,_,_ ->
                    setGroupMember(data, ownerId, type, mSelectId, selEnd, hideIds, isSortLetter)
                }
            } else {
                mView?.renderGroupFail()
            }
        }
    }

    /**
     * 获取未活跃用户
     */
    private fun getNoActiveMember(groupId: Long, type: Int, ownerId: Long) {
        // Day window: type 4 keeps 3, type 5 uses 7, type 6 uses 30.
        var days = 3
        when(type){
            5 -> days = 7
            6 -> days = 30
        }
        addSubscribe(GroupSocketApi.getGroupNoActiveMember(groupId, days).setOnFail { _, _, _ ->
            mView.renderNoActiveFail()
        }.setOnSuss { data,_ ->
            if (data == null) {
                view?.renderGroupMember(mutableListOf())
            } else {
                // The list is rebuilt before the server result is saved under this group and day
                // window.
                makeNoActiveMember(groupId, ownerId, data)
                IMGroupManager.getInstance().saveNoActiveData(groupId, days, data)
            }
        })
    }

    private fun makeNoActiveMember(groupId: Long, ownerId: Long, list: List<IMBeanGroupMember>) {
        // Ids are joined as "12,34" and looked up locally, so the entries carry stored member
        // fields rather than the server copies.
        val dbBeans = IMGroupManager.getInstance().getGroupMemberById(groupId, list.joinToString(","){it.id.toString()})
        setGroupMember(dbBeans, ownerId, mSelectId = null, selEnd = null, hideIds = null)
    }

    private fun setGroupMember(obj: List<IMBeanGroupMember>, ownerId: Long, operation: Int? = null, mSelectId: String?, selEnd: String?, hideIds: String?, isSortLetter:Boolean = true, onlineUserIds: List<Long> = listOf()) {
        mLaunch(mMain){
            val pool = mLaunch(mDefault){
                val list = ArrayList<ContactEntity>()
                obj.forEach {
                    // The owner is left out of the list and sent separately to
                    // renderGroupOwnerInfo. Members with a null id are kept, with id 0.
                    if(it.id == null || it.id != ownerId){
                        ContactEntity(
                            it.id ?: 0L,
                            it.userIcon ?: "",
                            it.nickName,
                            it.remark ?: "",
                            updatetime = it.joinTime,
                            type = 2,
                            friendRemark = it.friendRemark ?: "",
                            isOnline = onlineUserIds.contains(it.id),
                            hasLine = it.isManager,
                        ).apply {
                            val pinyin = characterParser.getSelling(friendName)
                            // The first pinyin letter is upper-cased, and empty pinyin becomes
                            // "#". For example, "zhangsan" gives "Z", while a digit first letter
                            // fails the A–Z test and becomes "#".
                            val sb = if (TextUtils.isEmpty(pinyin)) "#" else pinyin.substring(0, 1).toUpperCase()
                            if (!Regex("[A-Z]").matches(sb)) {
                                sortLetters = "#"
                            } else {
                                sortLetters = sb.toUpperCase()
                            }
                            // Splitting on runs of non-digits gives exact id tokens, so "12,345"
                            // matches ids 12 and 345. Operation 7 also locks those preselected
                            // entries.
                            if (mSelectId != null && mSelectId.split(Regex("\\D+")).contains("${it.id}")) {
                                check = true
                                if (operation == 7) {
                                    enabled = false
                                }
                            }
                            // This is a plain substring test on the raw string, not a token match.
                            if (selEnd != null && selEnd.contains("${it.id}")) {
                                enabled = false
                            }
                            // Hidden ids are dropped only after their flags are set, and the test
                            // matches by exact token.
                            if (hideIds == null || !hideIds.split(Regex("\\D+")).contains("${it.id}")) {
                                list.add(this)
                            }
                        }
                    } else {
                        withContext(mMain) {
                            mView?.renderGroupOwnerInfo(it)
                        }
                    }
                }
                if (isSortLetter) {
                    if(operation == null || operation != 1) {
                        // 根据a-z进行排序源数据
                        if (list.size > 1) {
                            // Collections.sort is stable, so entries that PinyinComparator ranks
                            // equal keep this descending-name order.
                            list.sortByDescending {
                                it.friendName
                            }
                        }
                        Collections.sort(list, PinyinComparator())
                    } else {
                        if (list.size > 1) {
                            // Operation 1 orders entries by hasLine (the manager flag) instead of
                            // by letter.
                            list.sortBy {
                                it.hasLine
                            }
                        }
                    }
                    // 排序后，标记每组首项
                    list.forEachIndexed { index, item ->
                        item.tag = if (index != 0) {
                            // An entry is tagged when its letter differs from the one before. For
                            // example, letters A, A, B give true, false, true. When isSortLetter
                            // is false, tags are not set.
                            list[index - 1].sortLetters != item.sortLetters
                        } else {
                            true
                        }
                    }
                }
                list
            }
            // This waits for the background build, then renders on the main dispatcher.
            view?.renderGroupMember(pool.await())
        }
    }
}
