/*
 * Shows the "more results" list for one search category, such as contacts, groups, conversations
 * or secret conversations. setData stores the category and calls searchMore. searchMore clears the
 * list, pushes the keyword to the highlight delegates, then starts a coroutine that waits 300 ms,
 * queries the presenter off the main thread, and appends a header and the hits on the main thread.
 * A sequence counter throws away results from searches that have been replaced. The host activity
 * must implement OnSearchedEmptyListener, and it is told whether anything was found.
 */
package com.jallalia.module.im.ui.chat

import android.content.Context

import androidx.recyclerview.widget.RecyclerView

import com.jallalia.im.basic.bean.IMBeanConversation
import com.jallalia.im.basic.bean.IMBeanGroup
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.lib.base.BaseMVPFragment
import com.jallalia.lib.bean.ContactEntity
import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.framework.presenter.factory.RequiresPresenter
import com.jallalia.lib.utlis.LogUtil
import com.jallalia.module.im.R
import com.jallalia.module.im.dapter.entity.IMultiItem
import com.jallalia.module.im.dapter.entity.Item
import com.jallalia.module.im.dapter.entity.SEARCH_CONTACT
import com.jallalia.module.im.dapter.entity.SEARCH_CONVERSATION
import com.jallalia.module.im.dapter.entity.SEARCH_GROUP
import com.jallalia.module.im.dapter.entity.SEARCH_SECRET_CONVERSATION
import com.jallalia.module.im.dapter.search.ConversationItemDelegate
import com.jallalia.module.im.dapter.search.SearchAllAdapter
import com.jallalia.module.im.dapter.search.SearchItemDelegate
import com.jallalia.module.im.dapter.search.SearchItemGroupDelegate
import com.jallalia.module.im.dapter.search.SearchLabel
import com.jallalia.module.im.dapter.search.SearchSecurityTip
import com.jallalia.module.im.presenter.SearchContract
import com.jallalia.module.im.presenter.SearchPresenter
import com.jallalia.module.im.utils.SearchUtils
import com.tencent.mars.xlog.Mloger

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

@RequiresPresenter(SearchPresenter::class)
class SearchMoreFragment : BaseMVPFragment<SearchPresenter>(), SearchContract.View {
    private lateinit var searchAllAdapter: SearchAllAdapter
    /**
     * Handed to the adapter in initUI. searchMore and checkData change it in place, and the
     * adapter is then told to refresh.
     */
    private val mData: MutableList<IMultiItem> = mutableListOf()

    private lateinit var mSearchResultItem: SearchItemDelegate
    private lateinit var mSearchGroupResultItem: SearchItemGroupDelegate
    /**
     * The keyword the delegates should highlight. It starts from SearchUtils.mKeyWord when the
     * fragment is built and is replaced on each searchMore call.
     */
    private var mCurrentKeyWord: String = SearchUtils.mKeyWord
    private lateinit var mSearchLabel: SearchLabel
    /**
     * Raised on every searchMore call, and each coroutine keeps its own copy. If "a" gets seq 1
     * and "ab" starts within the delay with seq 2, the first result sees 1 != 2 and is dropped.
     */
    private var mSearchSeq = 0

    companion object {
        @JvmStatic
        fun newInstance(): SearchMoreFragment {
            return SearchMoreFragment()
        }
    }

    override fun getContentViewId() = R.layout.fragment_search_more

    /**
     * Sets up the lateinit delegates and the adapter. It has to run before onResume or searchMore,
     * because both read these fields.
     */
    override fun initUI() {
        super.initUI()
        searchAllAdapter = SearchAllAdapter(mActivity, mData)
        mSearchResultItem = SearchItemDelegate(mActivity)
        mSearchGroupResultItem = SearchItemGroupDelegate(mActivity)
        mSearchResultItem.keyWord = mCurrentKeyWord
        mSearchGroupResultItem.keyWord = mCurrentKeyWord
        Mloger.d("${mSearchResultItem.keyWord} , ${SearchUtils.mKeyWord}")
        searchAllAdapter.addItemViewDelegate(mSearchResultItem)
        searchAllAdapter.addItemViewDelegate(mSearchGroupResultItem)
        searchAllAdapter.addItemViewDelegate(ConversationItemDelegate())
        view!!.findViewById<RecyclerView>(R.id.mRvSearchDetail)?.run {
            this.adapter = searchAllAdapter
        }
    }

    override fun initEventAndData() {
    }

    /**
     * Brings each delegate's highlight keyword back in line with mCurrentKeyWord. Each delegate is
     * checked on its own, so a single resume can refresh the list twice.
     */
    override fun onResume() {
        super.onResume()
        if (mSearchResultItem.keyWord != mCurrentKeyWord) {
            mSearchResultItem.keyWord = mCurrentKeyWord
            view!!.findViewById<RecyclerView>(R.id.mRvSearchDetail).adapter?.notifyDataSetChanged()

        }
        if (mSearchGroupResultItem.keyWord != mCurrentKeyWord) {
            mSearchGroupResultItem.keyWord = mCurrentKeyWord
            view!!.findViewById<RecyclerView>(R.id.mRvSearchDetail).adapter?.notifyDataSetChanged()
        }
    }

    override fun showSecretConversation(keyword: String, conversations: List<IMBeanConversation>) {
    }

    override fun showSearchResult(contacts: List<ContactEntity>, croups: List<IMBeanGroup>, conversations: List<IMBeanMessage>, securityTip: SearchSecurityTip?) {
    }

    override fun showEmpty(securityTip: SearchSecurityTip?) {
    }

    private var listener: OnSearchedEmptyListener? = null

    interface OnSearchedEmptyListener {
        fun onSearchedEmpty()
        fun onSearchedNotEmpty()
    }

    /**
     * Fails at attach time with a RuntimeException if the host does not implement the listener,
     * because checkData reports results only through it.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnSearchedEmptyListener) {
            listener = context
        } else {
            throw RuntimeException("$context must implement OnSearchedEmptyListener")
        }
    }

    /**
     * Cleared so that a search finishing after detach does not call back into the old host.
     */
    override fun onDetach() {
        super.onDetach()
        LogUtil.d("onDetach---------------")
        listener = null
    }

    /**
     * The label is stored before searchMore runs, because searchMore branches on the lateinit
     * mSearchLabel. Calling searchMore first would throw.
     */
    fun setData(label: SearchLabel) {
        LogUtil.d("setData ${lifecycle.currentState}")
        mSearchLabel = label
        searchMore()
        LogUtil.d("setData curLabel $mSearchLabel = ${mSearchLabel.text} = ${mData.size}")
    }

    // 根据label调用presenter搜索更多
    fun searchMore(keyWord: String = SearchUtils.mKeyWord) {
        // The seq value captured here lets the coroutines below recognise newer searches.
        mCurrentKeyWord = keyWord
        val seq = ++mSearchSeq
        mData.clear()
        // Old results are cleared from the screen at once, before the new search finishes. view!!
        // throws if the fragment has no view yet.
        view!!.findViewById<RecyclerView>(R.id.mRvSearchDetail)?.adapter?.run {
            mSearchResultItem.keyWord = keyWord
            mSearchGroupResultItem.keyWord = keyWord
            this.notifyDataSetChanged()
        }
        // An empty keyword leaves the list empty and does not notify the listener.
        if (keyWord.isEmpty()) return
        when (mSearchLabel) {
            SearchLabel.LABEL_CONTACT -> {
                mLaunch(mMain) {
                    // The 300 ms delay and the presenter query run on Dispatchers.Default.
                    // Together with the seq check, a fast run of keystrokes ends up showing only
                    // the latest search.
                    val subData = withContext(Dispatchers.Default) {
                        delay(300)
                        presenter.searchContacts(keyWord).map { Item(it, SEARCH_CONTACT) }
                    }
                    // Drops stale results so that an earlier, slower search cannot overwrite a
                    // newer one.
                    if (seq != mSearchSeq) return@mLaunch
                    // The header goes in first, so a result with no hits leaves exactly one item.
                    // checkData relies on that count.
                    mData.add(labelContact)
                    mData.addAll(subData)
                    // view? is used here instead of view!! because the view may be gone by the
                    // time the search returns.
                    view?.findViewById<RecyclerView>(R.id.mRvSearchDetail)?.adapter?.notifyDataSetChanged()
                    checkData()
                }
            }
            SearchLabel.LABEL_GROUP -> {
                mLaunch(mMain) {
                    val subData = withContext(Dispatchers.Default) {
                        delay(300L)
                        presenter.searchGroups(keyWord).map { Item(it, SEARCH_GROUP) }
                    }
                    if (seq != mSearchSeq) return@mLaunch
                    mData.add(labelGroup)
                    mData.addAll(subData)
                    view?.findViewById<RecyclerView>(R.id.mRvSearchDetail)?.adapter?.notifyDataSetChanged()
                    checkData()
                }
            }
            SearchLabel.LABEL_CONVERSATION -> {
                mLaunch(mMain) {
                    val subData = withContext(Dispatchers.Default) {
                        delay(300L)
                        presenter.searchConversation(keyWord).map { Item(it, SEARCH_CONVERSATION) }
                    }
                    if (seq != mSearchSeq) return@mLaunch
                    mData.add(labelConversation)
                    mData.addAll(subData)
                    view?.findViewById<RecyclerView>(R.id.mRvSearchDetail)?.adapter?.notifyDataSetChanged()
                    checkData()
                }
            }
            SearchLabel.LABEL_SECRET_CONVERSATION -> {
                mLaunch(mMain) {
                    val subData = withContext(Dispatchers.Default) {
                        delay(300L)
                        // Unlike the other categories, this search is not given keyWord.
                        presenter.searchSecretConversation().map { Item(it, SEARCH_SECRET_CONVERSATION) }
                    }
                    if (seq != mSearchSeq) return@mLaunch
                    mData.add(labelSecretConversation)
                    mData.addAll(subData)
                    view?.findViewById<RecyclerView>(R.id.mRvSearchDetail)?.adapter?.notifyDataSetChanged()
                    checkData()
                }
            }
            else -> {
            }
        }
    }

    /**
     * Runs on the main thread after a category's results are added. A header plus three hits gives
     * a size of 4 and calls onSearchedNotEmpty. A header alone gives a size of 1, so the list is
     * cleared and onSearchedEmpty is called.
     */
    private fun checkData() {
        // 当只有一条数据，就是 label数据没有内容，我们就显示为空
        if (mData.size == 1) {
            mData.clear()
            listener?.onSearchedEmpty()
        } else {
            listener?.onSearchedNotEmpty()
        }
    }
}
