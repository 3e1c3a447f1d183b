/*
 * Searches locally cached contacts, groups and chat history for a keyword and passes the results
 * to the view, together with any server-supplied security tip for that exact keyword. initData
 * fills the SearchUtils caches and the tip list, so it should run before searching. search stores
 * the keyword in SearchUtils.mKeyWord, which the three suspend helpers use as their default, runs
 * the matching off the main thread, then shows results or an empty state. A keyword of 3 to 20
 * digits may also reveal secret conversations if the server accepts it as the user's private code.
 */
package com.jallalia.module.im.presenter

import android.text.TextUtils
import com.jallalia.im.basic.bean.IMBeanGroup
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.lib.bean.ContactEntity
import com.jallalia.lib.extend.subscribeRes
import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.http.SocketLiveData
import com.jallalia.lib.im.IMFriendsManager
import com.jallalia.lib.im.extend.basic_extend.groupName
import com.jallalia.lib.im.http.SecretConversationApi
import com.jallalia.lib.im.utils.offical.FuliAccount
import com.jallalia.lib.im.utils.offical.KefuAccount
import com.jallalia.lib.im.utils.offical.SaveMoneyAccount
import com.jallalia.lib.im.utils.offical.SystemNotificationAccount
import com.jallalia.lib.utlis.LogUtil
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.module.im.dapter.search.SearchSecurityTip
import com.jallalia.module.im.http.SearchApi
import com.jallalia.module.im.utils.SearchUtils
import com.tencent.mars.xlog.Mloger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class SearchPresenter : SocketLiveData<SearchContract.View>() {

    /**
     * Replaced as a whole on each server response; until one arrives every search gets a null tip.
     */
    private val mSearchSecurityTips = mutableListOf<SearchSecurityTip>()

    // A search made while the contacts are loading found none of them: it is run again when
    // they arrive.
    private var mLastSearch: (() -> Unit)? = null

    fun initData() {
        // Cleared so the contact-load callback only replays a search made after this init.
        mLastSearch = null
        SearchUtils.getAllGroup()
        // Once contacts arrive, the latest search is repeated, but only while a view is attached.
        SearchUtils.getAllContact { if (view != null) mLastSearch?.invoke() }
        GlobalScope.launch(Dispatchers.Main) {
            SearchUtils.getAllSecretConversation().apply {
                mView?.refreshSecretConversation(this)
            }
        }
        addSubscribe(SearchApi.getInstance().getSearchSecurityTips().subscribeRes { it ->
            Mloger.d("getSearchSecurityTips: $it")
            mSearchSecurityTips.clear()
            mSearchSecurityTips.addAll(it)
        })
    }

    fun search(keyWord: String, searchConversation: Boolean = true) {
        // Stored before launching so a replay uses the same keyword and mode.
        mLastSearch = { search(keyWord, searchConversation) }
        mLaunch(mMain) {
            // Set first because searchContacts, searchGroups and searchConversation read it as
            // their default keyword.
            SearchUtils.mKeyWord = keyWord

            // Exact, case-sensitive match: a tip for "abc" is not shown for "ABC".
            val tip = mSearchSecurityTips.firstOrNull {
                it.keyword == keyWord
            }

            // An empty keyword skips matching and shows three empty lists rather than the empty
            // state.
            if (keyWord.isEmpty()) {
                view.showSearchResult(
                    mutableListOf(),
                    mutableListOf(),
                    mutableListOf(),
                    tip
                )
            } else {

                val contacts = searchContacts()
                val groups = searchGroups()

                // Without conversation search, the empty state depends only on contacts and
                // groups, and the third list is always empty.
                if (!searchConversation) {
                    if (contacts.isEmpty() && groups.isEmpty()) {
                        LogUtil.i("搜索结果为空")
                        view.showEmpty(tip)
                    } else {
                        view.showSearchResult(
                            contacts,
                            groups,
                            ArrayList(),
                            tip
                        )
                    }
                } else {
                    val conversations = searchConversation()
                    if (contacts.isEmpty() && groups.isEmpty() && conversations.isEmpty()) {
                        view?.showEmpty(tip)
                    } else {
                        view.showSearchResult(
                            contacts,
                            groups,
                            conversations,
                            tip
                        )
                    }
                }

                // Runs after results are shown, so a secret-conversation reveal comes as a
                // separate view call.
                if (searchConversation) {
                    checkSecretKouling(keyWord)
                }
            }
        }
    }

    private fun checkSecretKouling(kl: String) {
        // For example "123" qualifies, while "12" or "12a" does not.
        if (kl.matches(Regex("[0-9]{3,20}"))) {
            UserInfoUtils.getInstance().userInfo?.privatePassword?.let { pwd ->
                if (!TextUtils.isEmpty(pwd)) {
                    val list = searchSecretConversation()
                    // The server is asked only when the user has a non-empty private password and
                    // at least one secret conversation is cached.
                    if(list.size > 0) {
                        addSubscribe(SecretConversationApi.checkPrivateKouling(kl)
                            .setOnSuss { isSuc, msg ->
                                if (isSuc == null || isSuc != 1) return@setOnSuss
                                // The list is read again at reply time, so changes since the
                                // request are included.
                                searchSecretConversation().apply {
                                    view?.showSecretConversation(kl, this)
                                }
                            })
                    }
                }
            }
        }
    }

    suspend fun searchConversation(keyWord: String = SearchUtils.mKeyWord) = mLaunch(Dispatchers.Default) {
        val list = mutableListOf<IMBeanMessage>()
        try {
            Mloger.d("聊天记录开始搜索")
            // The ids of secret friends and four official accounts are handed to SearchUtils with
            // the keyword.
            val ls = IMFriendsManager.getInstance().secretFriend.map { it.friendId }.toMutableList().apply {
                addAll(
                    listOf(
                        SystemNotificationAccount.officalId,
                        FuliAccount.officalId,
                        SaveMoneyAccount.officalId,
                        KefuAccount.officalId
                    )
                )
            }.toLongArray()
            val result = SearchUtils.searchConversation(keyWord, ls)
            list.addAll(result)
        } catch (e: Exception) {
            Mloger.w(e.javaClass.canonicalName.toString())
        }
        list
    }.await()


    suspend fun searchContacts(keyWord: String = SearchUtils.mKeyWord) = mLaunch(Dispatchers.Default) {

        val list = mutableListOf<ContactEntity>()
        SearchUtils.mAllContacts.forEach {
            // Case-insensitive substring match on nickname or remark: "an" matches both "Anna" and
            // a remark "Dan".
            if (it.nickName.contains(keyWord, true) || it.remark.contains(keyWord, true)) {
                list.add(it)
            }
        }
        list
    }.await()

    suspend fun searchGroups(keyWord: String = SearchUtils.mKeyWord) = mLaunch(Dispatchers.Default) {

        val list = mutableListOf<IMBeanGroup>()

        SearchUtils.mAllGroups.forEach {
            if (it.groupName.contains(keyWord, true)) {
                list.add(it)
            }
        }

        // Keeps the first group for each id: two matches with id 5 give one entry, order
        // preserved.
        val set = hashSetOf<Long>()
        val newList = mutableListOf<IMBeanGroup>()

        for (item in list) {
            if (set.add(item.id)) newList.add(item)
        }

        newList
    }.await()

    /**
     * Reads SearchUtils.mSecretConversations on every call.
     */
    fun searchSecretConversation() = SearchUtils.mSecretConversations
}
