/*
 * Shows one page of search results as a flat list of rows in a RecyclerView. The list has an
 * optional security tip, then sections for contacts, groups and conversations. Each section has a
 * label row, up to three entries and a "more" row when there are over three, with space rows
 * between sections. A section of secret conversations can sit at the top. setSearchResult rebuilds
 * the list for the keyword currently in SearchUtils.mKeyWord. setSecretConversation and
 * refreshSecretConversation add or replace the secret section, and the two keyword fields decide
 * whether that section survives a new normal search. Scroll-idle events and "more" clicks go to
 * the host activity through OnSearchResultFirstPageListener.
 */
package com.jallalia.module.im.ui.chat

import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import com.jallalia.im.basic.bean.IMBeanConversation
import com.jallalia.im.basic.bean.IMBeanGroup
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.lib.arouter.AroUtils
import com.jallalia.lib.base.BaseFragment
import com.jallalia.lib.bean.ContactEntity
import com.jallalia.lib.extend.setOnItemClickListener
import com.jallalia.lib.im.IMConfig
import com.jallalia.lib.utlis.LogUtil
import com.jallalia.module.im.R
import com.jallalia.module.im.dapter.entity.IMultiItem
import com.jallalia.module.im.dapter.entity.Item
import com.jallalia.module.im.dapter.entity.SEARCH_CONTACT
import com.jallalia.module.im.dapter.entity.SEARCH_CONVERSATION
import com.jallalia.module.im.dapter.entity.SEARCH_GROUP
import com.jallalia.module.im.dapter.entity.SEARCH_MORE
import com.jallalia.module.im.dapter.entity.SEARCH_SECRET_CONVERSATION
import com.jallalia.module.im.dapter.entity.SEARCH_SPACE
import com.jallalia.module.im.dapter.entity.SEARCH_TIP
import com.jallalia.module.im.dapter.search.ConversationItemDelegate
import com.jallalia.module.im.dapter.search.SearchAllAdapter
import com.jallalia.module.im.dapter.search.SearchItemDelegate
import com.jallalia.module.im.dapter.search.SearchItemGroupDelegate
import com.jallalia.module.im.dapter.search.SearchLabel
import com.jallalia.module.im.dapter.search.SearchSecurityTip
import com.jallalia.module.im.utils.SearchUtils

class SearchFragment : BaseFragment() {

    /**
     * Set in onAttach and cleared in onDetach, so every call goes through ?. and does nothing
     * while the fragment is detached.
     */
    private var mSearchResultFirstPageListener: OnSearchResultFirstPageListener? = null
    /**
     * Created in initEventAndData, so setSearchResult called before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mSearchResultItem: SearchItemDelegate
    private lateinit var mSearchGroupResultItem: SearchItemGroupDelegate
    /**
     * The same "more" instances are reused on every rebuild; the click handler reads their
     * SearchLabel to know which section to expand.
     */
    private val moreContact = Item(SearchLabel.LABEL_CONTACT, SEARCH_MORE)
    private val moreGroup = Item(SearchLabel.LABEL_GROUP, SEARCH_MORE)
    private val moreConversation = Item(SearchLabel.LABEL_CONVERSATION, SEARCH_MORE)
    private val moreSecretConversation = Item(SearchLabel.LABEL_SECRET_CONVERSATION, SEARCH_MORE)
    /**
     * This single instance can appear several times in mData as a separator.
     */
    private val space = Item(0, SEARCH_SPACE)
    /**
     * Full result lists behind the trimmed rows; mContacts and mGroups also decide where
     * separators go.
     */
    private val mContacts: MutableList<ContactEntity> = mutableListOf()
    private val mGroups: MutableList<IMBeanGroup> = mutableListOf()
    private val mConversations: MutableList<IMBeanMessage> = mutableListOf()
    private val mSecretConversations: MutableList<IMBeanConversation> = mutableListOf()
    private val mData: MutableList<IMultiItem> = mutableListOf()
    /**
     * Keyword that produced the current secret section; setSearchResult compares it with
     * mSearchNormalKeyword to decide whether the secret rows stay.
     */
    private var mSearchSecrectKouling = ""
    private var mSearchNormalKeyword = ""

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host activity must implement the listener, otherwise attaching fails with a
        // RuntimeException.
        mSearchResultFirstPageListener = if (context is OnSearchResultFirstPageListener) {
            context
        } else {
            throw RuntimeException(" $context must implement OnSearchResultFirstPageListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        mSearchResultFirstPageListener = null
    }

    override fun getContentViewId(): Int {
        return R.layout.fragment_search
    }

    override fun initEventAndData() {
        val adapter = SearchAllAdapter(mActivity, mData)
        mSearchResultItem = SearchItemDelegate(mActivity)
        mSearchGroupResultItem = SearchItemGroupDelegate(mActivity)
        adapter.addItemViewDelegate(mSearchResultItem)
        adapter.addItemViewDelegate(mSearchGroupResultItem)
        adapter.addItemViewDelegate(ConversationItemDelegate())
        requireView().findViewById<RecyclerView>(R.id.mRvSearchResult).adapter = adapter

        requireView().findViewById<RecyclerView>(R.id.mRvSearchResult)
            .addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    // Only the idle state is reported, not each scroll step.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        mSearchResultFirstPageListener?.onDataScrolled()
                    }
                }
            })
        adapter.setOnItemClickListener { view, holder, position ->
            val data = mData[position]
            // Only "more" rows respond to clicks here; the position indexes mData directly.
            if (data.itemType == SEARCH_MORE) {
                val item = data as? Item<SearchLabel>
                LogUtil.d("setOnItemClickListener ${(item?.data)?.text}")
                when (item?.data) {
                    SearchLabel.LABEL_CONTACT -> {
                        mSearchResultFirstPageListener?.onShowMoreClicked(SearchLabel.LABEL_CONTACT)
                    }
                    SearchLabel.LABEL_GROUP -> {
                        mSearchResultFirstPageListener?.onShowMoreClicked(SearchLabel.LABEL_GROUP)
                    }
                    SearchLabel.LABEL_CONVERSATION -> {
                        mSearchResultFirstPageListener?.onShowMoreClicked(SearchLabel.LABEL_CONVERSATION)
                    }
                    SearchLabel.LABEL_SECRET_CONVERSATION -> {
                        // The secret section does not go to the host. It opens the private
                        // conversation screen and closes the current activity.
                        AroUtils.goPrivateConversationActivity(true)
                        activity?.finish()
                    }
                    else -> {}
                }
            }
        }
    }

    fun setSearchResult(
        contacts: List<ContactEntity>?, groups: List<IMBeanGroup>?,
        conversations: List<IMBeanMessage>?, securityTip: SearchSecurityTip?
    ) {
        // The delegates and mSearchNormalKeyword take the current SearchUtils.mKeyWord before the
        // rows are rebuilt.
        mSearchResultItem.keyWord = SearchUtils.mKeyWord
        mSearchGroupResultItem.keyWord = SearchUtils.mKeyWord
        mSearchNormalKeyword = SearchUtils.mKeyWord
        // When the keyword matches the last secret search, the secret section is rebuilt at the
        // top from mSecretConversations. Otherwise it is dropped and IS_PRIVATE_CONVERSATION is
        // reset.
        if (mSearchSecrectKouling == mSearchNormalKeyword) {
            mData.clear()
            addSecretConversation(mSecretConversations)
        } else {
            mData.clear()
            mSecretConversations.clear()
            IMConfig.IS_PRIVATE_CONVERSATION = false
        }

        mContacts.clear()
        mGroups.clear()
        mConversations.clear()

        // The adapter is notified once after clearing and again after the rows are re-added.
        requireView().findViewById<RecyclerView>(R.id.mRvSearchResult)?.adapter?.notifyDataSetChanged()

        if (null != securityTip) {
            mData.add(Item(securityTip, SEARCH_TIP))
        }
        // A null list skips the section entirely, while an empty list still adds its label with no
        // entries.
        contacts?.let {
            mContacts.addAll(it)
            mData.add(labelContact)
            // Example: with 5 contacts this adds the label, the first 3 and the more row, which is
            // 5 rows; with exactly 3 it adds the label and 3 rows, with no more row.
            if (it.size > 3) {
                it.take(3).forEach { contact ->
                    mData.add(Item(contact, SEARCH_CONTACT))
                }
                mData.add(moreContact)
            } else {
                it.forEach { contact -> mData.add(Item(contact, SEARCH_CONTACT)) }
            }
        }
        groups?.let {
            mGroups.addAll(it)
            // A separator goes before groups only when the contact section had entries.
            if (mContacts.isNotEmpty()) {
                mData.add(space)
            }
            mData.add(labelGroup)
            LogUtil.d("搜索到的群聊个数为：${it.size}")
            if (it.size > 3) {
                it.take(3).forEach { group ->
                    mData.add(Item(group, SEARCH_GROUP))
                }
                mData.add(moreGroup)
            } else {
                it.forEach { group -> mData.add(Item(group, SEARCH_GROUP)) }
            }
        }
        conversations?.let {
            mConversations.addAll(it)
            // A separator goes before conversations when groups had entries or groups was null. So
            // with groups null a separator is added even if no contacts were shown.
            if (mGroups.isNotEmpty() || groups == null) {
                mData.add(space)
            }
            mData.add(labelConversation)
            LogUtil.d("搜索到的聊天记录个数为：${it.size}")
            if (it.size > 3) {
                it.take(3).forEach { conversation ->
                    mData.add(Item(conversation, SEARCH_CONVERSATION))
                }
                mData.add(moreConversation)
            } else {
                it.forEach { conversation -> mData.add(Item(conversation, SEARCH_CONVERSATION)) }
            }
        }
        requireView().findViewById<RecyclerView>(R.id.mRvSearchResult)?.adapter?.notifyDataSetChanged()
    }

    fun setSecretConversation(conversations: List<IMBeanConversation>) {
        // Recording the keyword lets a later setSearchResult with the same keyword keep this
        // secret section.
        mSearchSecrectKouling = SearchUtils.mKeyWord
        IMConfig.IS_PRIVATE_CONVERSATION = true
        //先判断所加载的历史记录已经存在，避免重复
        val item: Any? = mData.firstOrNull { multiItem -> multiItem.itemType == SEARCH_SECRET_CONVERSATION }
        // When secret rows are already shown, the list is left as it is and only the adapter is
        // notified.
        if (item == null) {
            //先判断关键词是否一致
            if (mSearchSecrectKouling != mSearchNormalKeyword) {
                mData.clear()
                mContacts.clear()
                mGroups.clear()
                mConversations.clear()
            }
            mSecretConversations.clear()
            mSecretConversations.addAll(conversations)
            addSecretConversation(mSecretConversations)
        }
        requireView().findViewById<RecyclerView>(R.id.mRvSearchResult)?.adapter?.notifyDataSetChanged()
    }

    fun refreshSecretConversation(conversations: List<IMBeanConversation>) {
        //先判断所加载的历史记录已经存在，避免重复
        val item: Any? = mData.firstOrNull { multiItem -> multiItem.itemType == SEARCH_SECRET_CONVERSATION }
        if (item != null) {
            mData.removeAll { multiItem -> multiItem.itemType == SEARCH_SECRET_CONVERSATION }
            // Inserting at index 1 from the last entry to the first keeps the order after the
            // label. Example: for [a, b], b goes to 1 and then a goes to 1, giving label, a, b.
            for (index in conversations.size - 1 downTo 0) {
                mData.add(1, Item(conversations[index], SEARCH_SECRET_CONVERSATION))
            }
            requireView().findViewById<RecyclerView>(R.id.mRvSearchResult)?.adapter?.notifyDataSetChanged()
        }
    }

    /**
     * Builds the section at the front by inserting at 0 in reverse. Example: [a, b] gives label,
     * a, b, more, space ahead of the existing rows. An empty list adds nothing.
     */
    private fun addSecretConversation(conversations: List<IMBeanConversation>) {
        if (conversations.isNotEmpty()) {
            mData.add(0, space)
            mData.add(0, moreSecretConversation)
            for (index in conversations.size - 1 downTo 0) {
                mData.add(0, Item(conversations[index], SEARCH_SECRET_CONVERSATION))
            }
            mData.add(0, labelSecretConversation)
        }
    }

    /**
     * Implemented by the host activity, as onAttach requires.
     */
    interface OnSearchResultFirstPageListener {
        fun onDataScrolled()

        fun onShowMoreClicked(label: SearchLabel)
    }

}
