/*
 * Caches local contacts, groups and private conversations in shared mutable lists, and searches
 * stored messages by keyword. Contacts arrive through a friends callback, are built and
 * pinyin-sorted on the default dispatcher, then appended on the main thread before the caller's
 * callback runs. Groups load synchronously on the calling thread, and private conversations load
 * on the default dispatcher. The message search merges ordinary-table matches with
 * customer-service matches unless the customer-service id is excluded.
 */
package com.jallalia.module.im.utils

import com.jallalia.im.basic.bean.IMBeanConversation
import com.jallalia.im.basic.bean.IMBeanFriend
import com.jallalia.im.basic.bean.IMBeanGroup
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.lib.bean.ContactEntity
import com.jallalia.lib.extend.toBoolean
import com.jallalia.lib.framework.extend.mDefault
import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.im.IMDataCallBack
import com.jallalia.lib.im.IMFriendsManager
import com.jallalia.lib.im.IMGroupManager
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.im.extend.basic_extend.getFriendName
import com.jallalia.lib.im.utils.offical.KefuAccount
import com.jallalia.lib.im.utils.offical.SystemNotificationAccount
import com.jallalia.lib.utlis.LogUtil
import com.jallalia.lib.widget.contact.pinyin.PinyinComparator
import kotlinx.coroutines.withContext

/**
 * 搜索类
 */
object SearchUtils {

    var mKeyWord : String = ""

    /**
     * Holds one entry per friend not flagged as a private conversation, sorted by
     * PinyinComparator, with tag set on the first entry of each sortLetters group.
     */
    val mAllContacts = mutableListOf<ContactEntity>()

    val mAllGroups = mutableListOf<IMBeanGroup>()

    val mConversations = mutableListOf<IMBeanMessage>()

    /**
     * getAllSecretConversation returns this same list object, so a later call clears and refills
     * what earlier callers are holding.
     */
    val mSecretConversations = mutableListOf<IMBeanConversation>()


    /**
     * 本地查找所有的好友
     */
    fun getAllContact(onLoaded: () -> Unit){
        // The list is emptied at once but refilled only when the friends callback succeeds, so
        // readers see it empty until then; onLoaded then runs on the main thread. It stays empty
        // if onError fires.
        mAllContacts.clear()
        IMFriendsManager.getInstance().getFriendsList(object : IMDataCallBack<List<IMBeanFriend>> {
            override fun onSuccess(obj: List<IMBeanFriend>) {
                mLaunch(mMain) {

                    // The entries are built and sorted on mDefault, while the enclosing
                    // main-thread coroutine awaits the result, so mAllContacts is only touched on
                    // the main thread.
                    val frientList = mLaunch(mDefault) {
                        val list = mutableListOf<ContactEntity>()
                        obj.forEach {
                            // Friends flagged as private conversations are left out and appear
                            // only through the private conversation list.
                            if(!it.privateConversation.toBoolean()) {
                                val avatar = it.avatar
                                val name = it.getFriendName()
                                val notes = it.remark
                                val nickname = it.nickName
                                val friendId = it.friendId
                                val friendStatus = it.status
                                val updateTime = it.updatetime
                                val n = ContactEntity(
                                        friendId = friendId,
                                        avatar = avatar,
                                        nickname = nickname,
                                        notes = notes,
                                        friendStatus = friendStatus,
                                        updateTime = updateTime,
                                        type = 2,
                                        name = name
                                )
                                //系统通知账号使用官方图标
                                if (it.friendId == SystemNotificationAccount.officalId){
                                    // Replaces the icon only for the system notification account;
                                    // every other entry keeps just its avatar.
                                    n.icon = SystemNotificationAccount.officalIcon
                                }
                                list.add(n)
                            }
                        }
                        list.sortWith(PinyinComparator())
                        list.forEachIndexed { index, n ->
                            if (index != 0) {
                                // Marks the first entry of each letter section. For example,
                                // sorted letters A, A, B give tags true, false, true.
                                n.tag = list[index - 1].sortLetters != n.sortLetters
                            } else {
                                n.tag = true
                            }
                        }
                        list
                    }
                    mAllContacts.addAll(frientList.await())
                    onLoaded()
                }
            }
            // Failures are swallowed, so onLoaded never runs and mAllContacts stays cleared.
            override fun onError(errCode: Int, errMsg: String) {}
        })
    }


    /**
     * 本地查找所有的群
     */
    fun getAllGroup(){
        mAllGroups.clear()
        // The group manager's current list replaces the cache in a single blocking call on the
        // caller's thread.
        mAllGroups.addAll(IMGroupManager.getInstance().getGroupList())
    }

    /**
     * 本地查找所有的私密会话
     */
    suspend fun getAllSecretConversation() : List<IMBeanConversation> =
        withContext(mDefault) {
            mSecretConversations.clear()
            // Clearing and refilling both happen inside the default-dispatcher block, so the
            // returned list already holds the fresh entries.
            mSecretConversations.addAll(IMManagerExt.getInstance().getConversationManager().privateConversation)
            return@withContext mSecretConversations
    }


    /**
     * 根据用户输入的关键词查找数据库，得到符合查询条件的消息
     * @param keyWord 搜索关键词
     * @param excludeChatId 要屏蔽的会话id
     * @return 返回符合查询条件的消息
     */
    suspend fun searchConversation(keyWord: String, excludeChatId: LongArray? = null): List<IMBeanMessage> = mLaunch(mDefault) {
        val listAll = mutableListOf<IMBeanMessage>()
        // The exclusion ids filter only the ordinary-table search.
        val allPu = IMManagerExt.getInstance().getMessageManager().searchAllMsgByKey(keyWord, excludeChatId)
        //普通表
        listAll.addAll(allPu)


        // 日志文本
        val showMessage = StringBuilder("------------------->" +
                "搜索：" +
                " 普通表：" + allPu.size)
        //客服
        if (excludeChatId == null || !excludeChatId.contains(KefuAccount.officalId)) {
            // This runs only when excludeChatId is null or lacks KefuAccount.officalId. Its search
            // receives no exclusion list, so it returns every customer-service match.
            val allKs = IMManagerExt.getInstance().getCustomerSevManager().searchAllMsgByKey(keyWord)
            listAll.addAll(allKs)
            showMessage.append("| 客服表：" + allKs.size)
        }
        LogUtil.d(showMessage.toString())

        // The result is a read-only copy, with ordinary-table matches first and customer-service
        // matches after them, and no further sorting.
        listAll.toList()
    }.await()


}
