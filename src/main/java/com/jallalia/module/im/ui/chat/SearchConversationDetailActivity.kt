/*
 * Shows message search results for a single conversation, with that conversation's name kept as a
 * highlighted, fixed prefix in the search box. The conversation's message and the first keyword
 * arrive as intent extras set by go. initEventAndData builds the prefix from the contact's remark
 * or nickname, or from the group name. A text watcher then reruns searchMsg whenever the text
 * after the prefix changes. searchMsg rebuilds mData from a header item when given no time, and
 * appends the next page on load-more, using the last item's createTime as the cursor.
 */
package com.jallalia.module.im.ui.chat

import android.content.Context
import android.text.Editable
import android.text.Selection
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.jallalia.im.basic.bean.IMBeanGroup
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.lib.app.AppManager
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.extend.getExtraData
import com.jallalia.lib.extend.getExtraValue
import com.jallalia.lib.extend.subStringByUnicode
import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.im.IMDataCallBack
import com.jallalia.lib.im.IMFriendsManager
import com.jallalia.lib.im.IMGroupManager
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.im.extend.basic_extend.getGroupName
import com.jallalia.lib.utlis.LoadViewHelper
import com.jallalia.lib.utlis.LogUtil
import com.jallalia.lib.widget.CusActionSearchBar
import com.jallalia.module.im.R
import com.jallalia.module.im.dapter.entity.IMultiItem
import com.jallalia.module.im.dapter.entity.Item
import com.jallalia.module.im.dapter.entity.SEARCH_OWNER
import com.jallalia.module.im.dapter.entity.SEARCH_OWNER_CONVERSATION
import com.jallalia.module.im.dapter.search.SearchAllAdapter
import com.jallalia.module.im.dapter.search.SearchDetailItemDelegate
import com.jallalia.utlis.Utils
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import org.jetbrains.anko.internals.AnkoInternals

class SearchConversationDetailActivity : BaseActivity() {

    /**
     * Identifies the conversation: its chatId and type pick the search backend, and it is also
     * shown as the header item.
     */
    private lateinit var mMessage: IMBeanMessage

    /**
     * After each fresh search, index 0 holds the SEARCH_OWNER header and the rest are results, so
     * a size of one means nothing was found.
     */
    private val mData = mutableListOf<IMultiItem>()
    private lateinit var mKeyWord: String
    private lateinit var mSearchResultItem: SearchDetailItemDelegate
    private lateinit var mLoadView: LoadViewHelper

    // Conversation name shown as a highlighted, fixed prefix in the search box
    private lateinit var mOwner: String
    /**
     * Stays null until the conversation name is resolved; the safe calls below do nothing before
     * then.
     */
    private var mHintSpan: SpannableStringBuilder? = null
    private val mColorSpan: ForegroundColorSpan = ForegroundColorSpan(
        ContextCompat.getColor(
            Utils.getContext(),
            R.color.theme_btn_color
        )
    )

    override fun getContentViewId(): Int = R.layout.activity_search_conversation_detail

    override fun initUI() {
        super.initUI()
        // Cast to String, so a missing or non-string extra fails here.
        mKeyWord = intent.getExtraValue() as String
        findViewById<CusActionSearchBar>(R.id.cusActionSearchBar).setBackVisible(true)

        val searchAllAdapter = SearchAllAdapter(mActivity, mData).apply {
            // A reference is kept so that searchMsg can push each new keyword into the delegate.
            mSearchResultItem = SearchDetailItemDelegate(mActivity, mKeyWord).apply {
                addItemViewDelegate(this)
            }
        }
        findViewById<RecyclerView>(R.id.mRvConversationDetail)?.run {
            adapter = searchAllAdapter
        }
        findViewById<SmartRefreshLayout>(R.id.mRefresh).apply {
            setOnLoadMoreListener {
                if (mKeyWord.isNotEmpty()) {
                    // The cursor is the createTime of the last item. When only the header is
                    // present, that is the conversation message's own time rather than null, so
                    // the list is appended to, not rebuilt.
                    searchMsg(mKeyWord, (mData.lastOrNull() as? Item<*>)?.let {
                        (it.data as IMBeanMessage?)?.createTime
                    })
                } else {
                    // With no keyword there is nothing to page, so the load-more spinner is just
                    // stopped.
                    finishLoadMore()
                }
            }
        }
        mLoadView = LoadViewHelper(findViewById<SmartRefreshLayout>(R.id.mRefresh))
        mLoadView.setImageEmpty(R.drawable.defaultpage_nosearch, getString(R.string.no_search_result))
    }

    override fun initViewClick() {
        super.initViewClick()
        findViewById<CusActionSearchBar>(R.id.cusActionSearchBar).imgBack.setOnClickListener {
            finish()
        }
        findViewById<CusActionSearchBar>(R.id.cusActionSearchBar).cancel.setOnClickListener {
            // Cancel also closes SearchActivity, not just this screen.
            AppManager.getInstance().finishFinishActivity(SearchActivity::class.java)
            finish()
        }
        // Stays disabled until the prefix is set, so the user cannot type before the watcher's
        // lateinit mOwner is assigned.
        findViewById<CusActionSearchBar>(R.id.cusActionSearchBar).edit.isEnabled = false
        findViewById<CusActionSearchBar>(R.id.cusActionSearchBar).edit.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // A length below the prefix means the user deleted into it, so the prefix is
                // restored with the cursor at its end. For example, with " Alice " (7 chars), one
                // backspace leaves 6 chars and triggers the restore. That setText re-enters this
                // watcher at exactly 7 chars and takes the else branch with an empty keyword.
                if (s.length < mOwner.length) {
                    mHintSpan?.clear()
                    mHintSpan?.append(mOwner)
                    // A truncated prefix ends in "... ", so length − 4 colours the leading space
                    // and the name but leaves the ellipsis and its trailing space plain.
                    if (mOwner.contains("...")) {mHintSpan?.setSpan(mColorSpan, 0, mOwner.length - 4, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                    } else mHintSpan?.setSpan(mColorSpan, 0, mOwner.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                    findViewById<CusActionSearchBar>(R.id.cusActionSearchBar).edit.setText(mHintSpan)
                    Selection.setSelection(findViewById<CusActionSearchBar>(R.id.cusActionSearchBar).edit.text as Spannable, mOwner.length)
                } else {
                    // Everything after the prefix counts as the keyword, and each change starts a
                    // fresh search.
                    mKeyWord = s.toString().substring(mOwner.length)
                    searchMsg(mKeyWord, null)
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })
    }

    override fun initEventAndData() {
        mMessage = intent.getExtraData() as IMBeanMessage
        when (mMessage.type) {
            IMConversationType.Single, IMConversationType.CustomerSev -> {
                // If no contact is found, mOwner is never set and the search box stays disabled.
                IMFriendsManager.getInstance().getContactInfo(mMessage.chatId)?.let {c->
                    var name = if (c.remark.isNotEmpty()) c.remark else c.nickname
                    // Names longer than 5 characters are cut to 5 and followed by "..."; spaces
                    // pad both sides.
                    mOwner = if (name.length > 5) " ${name.subStringByUnicode(0,5)}... " else " $name "
                    mHintSpan = SpannableStringBuilder(mOwner)
                    if (mOwner.contains("...")) mHintSpan?.setSpan(mColorSpan, 0, mOwner.length - 4, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                    else mHintSpan?.setSpan(mColorSpan, 0, mOwner.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                    mHintSpan?.append(mKeyWord)
                    // This setText fires the watcher, which searches with the keyword taken back
                    // out of the text.
                    findViewById<CusActionSearchBar>(R.id.cusActionSearchBar).edit.setText(mHintSpan)
                    Selection.setSelection(findViewById<CusActionSearchBar>(R.id.cusActionSearchBar).edit.text as Spannable, mOwner.length + mKeyWord.length)
                    findViewById<CusActionSearchBar>(R.id.cusActionSearchBar).edit.isEnabled = true
                }
            }
            IMConversationType.Group -> {
                // The group name comes back through a callback, so the prefix may appear after the
                // initial search below has already run.
                mLaunch(mMain){
                    IMGroupManager.getInstance().getGroupInfoById(mMessage.chatId, object : IMDataCallBack<IMBeanGroup> {
                        override fun onSuccess(bean: IMBeanGroup) {
                            var groupName = bean.getGroupName()
                            mOwner = if (groupName.length > 5) " ${groupName.subStringByUnicode(0,5)}... " else " $groupName "
                            mHintSpan = SpannableStringBuilder(mOwner)
                            if (mOwner.contains("...")) mHintSpan?.setSpan(mColorSpan, 0, mOwner.length - 4, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                            else mHintSpan?.setSpan(mColorSpan, 0, mOwner.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                            mHintSpan?.append(mKeyWord)
                            findViewById<CusActionSearchBar>(R.id.cusActionSearchBar).edit.setText(mHintSpan)
                            Selection.setSelection(findViewById<CusActionSearchBar>(R.id.cusActionSearchBar).edit.text as Spannable, mOwner.length + mKeyWord.length)
                            findViewById<CusActionSearchBar>(R.id.cusActionSearchBar).edit.isEnabled = true
                        }

                        override fun onError(errCode: Int, errMsg: String) {
                            // On failure the prefix is never built and the box stays disabled.
                            Toast.makeText(mActivity, errMsg, Toast.LENGTH_SHORT).show()
                        }
                    })
                }
            }
            else -> {}
        }
        // Runs at once with the keyword from the intent, whether or not a prefix is ready.
        searchMsg(mKeyWord, null)
    }

    /**
     * A null time means a new search: results are cleared and paging is re-enabled. A non-null
     * time appends results that the backend returns for that cursor.
     */
    private fun searchMsg(it: String, time: Long?) {
        mSearchResultItem.keyWord = it
        if (time == null){
            mData.clear()
            mData.add(Item(mMessage, SEARCH_OWNER))
            findViewById<SmartRefreshLayout>(R.id.mRefresh).setNoMoreData(false)
        }
        if (it.isNotEmpty()) {
            val list = when (mMessage.type) {
                // The customer-service search takes no chatId, unlike the message search.
                IMConversationType.CustomerSev -> IMManagerExt.getInstance().customerSevManager.searchMsg(it, time)
                else -> IMManagerExt.getInstance().messageManager.searchMsg(mMessage.chatId, mMessage.type, it, time)
            }
            list.forEach { msg ->
                mData.add(Item(msg, SEARCH_OWNER_CONVERSATION))
            }
            LogUtil.d("${list.size} , ${mData.size}")
            // A page shorter than 30 ends paging. A first full page gives 31 items with the
            // header, which passes the size check and reports a normal load-more finish.
            if (list.size < 30) {
                findViewById<SmartRefreshLayout>(R.id.mRefresh).finishLoadMoreWithNoMoreData()
            } else if (mData.size > 30)findViewById<SmartRefreshLayout>(R.id.mRefresh).finishLoadMore(true)
        }

        // Only the header remains, so the empty-result image is shown.
        if (mData.size == 1) mLoadView.showEmpty()
        else mLoadView.restore()

        // The whole list is refreshed because both clearing and appending happen in this method.
        findViewById<RecyclerView>(R.id.mRvConversationDetail)?.adapter?.notifyDataSetChanged()
    }

    companion object {

        /**
         * Passes the message and keyword as extras named extraData and extraValue, which
         * initEventAndData and initUI cast back to IMBeanMessage and String.
         */
        fun go(context: Context, message: IMBeanMessage, keyWord: String) {
            AnkoInternals.internalStartActivity(context, SearchConversationDetailActivity::class.java, arrayOf("extraData" to message, "extraValue" to keyWord))
        }
    }
}
