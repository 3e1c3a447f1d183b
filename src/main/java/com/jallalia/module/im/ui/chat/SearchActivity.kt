/*
 * Runs a two-level search screen: each keyword from the search bar goes to the presenter, whose
 * callbacks fill a result fragment. When the user asks for more of one label, a second fragment is
 * pushed on top and filters later keywords itself. Which one gets input is decided by the top of
 * the fragment stack, and back pops the second fragment to show the first again. Lifecycle methods
 * reload presenter data on each start, move the soft keyboard and set shared IMConfig flags.
 */
package com.jallalia.module.im.ui.chat

import com.alibaba.android.arouter.facade.annotation.Route
import android.text.Selection
import android.text.Spannable
import android.view.View
import com.jallalia.im.basic.bean.IMBeanConversation
import com.jallalia.im.basic.bean.IMBeanGroup
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.lib.base.BaseMVPActivity
import com.jallalia.lib.bean.ContactEntity
import com.jallalia.lib.extend.getExtraType
import com.jallalia.lib.extend.gone
import com.jallalia.lib.framework.extend.mDelay
import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.framework.presenter.factory.RequiresPresenter
import com.jallalia.lib.im.IMConfig
import com.jallalia.lib.utlis.LoadViewHelper
import com.jallalia.lib.utlis.LogUtil
import com.jallalia.module.im.R
import com.jallalia.module.im.dapter.search.SearchLabel
import com.jallalia.module.im.dapter.search.SearchSecurityTip
import com.jallalia.module.im.presenter.SearchContract
import com.jallalia.module.im.presenter.SearchPresenter
import com.jallalia.module.im.utils.SearchUtils
import com.jallalia.module.rtcui.RtcStarer
import com.jallalia.utlis.FragmentUtils
import com.jallalia.utlis.KeyBoardUtils
import kotlinx.android.synthetic.main.activity_search.*

@RequiresPresenter(SearchPresenter::class)
@Route(path = "/im/search_contacts")
class SearchActivity :
    BaseMVPActivity<SearchPresenter>(),
    SearchContract.View,
    SearchFragment.OnSearchResultFirstPageListener,
    SearchMoreFragment.OnSearchedEmptyListener {

    // Created once in initUI, shown first, and shown again whenever the more fragment is popped.
    private var mResultFragment: SearchFragment? = null
    // Created once and reused for every show-more request; it enters the stack only on the first
    // one.
    private var mMoreFragment: SearchMoreFragment? = null
    private lateinit var mLoadView: LoadViewHelper
    // True only when the extra type equals SEARCH_FROM_MESSAGE, and passed to every presenter
    // search.
    private var mSearchConversation = true
    private var searchType: String = ""
    // Makes the keyboard open only on the first onStart, not on later returns to this screen.
    private var mFirstIn = true

    override fun getContentViewId() = R.layout.activity_search

    override fun initEventAndData() {
    }

    override fun initUI() {
        // Expects a String extra; SEARCH_FROM_MESSAGE turns conversation search on and any other
        // value, such as SEARCH_FROM_CONTACTS, turns it off.
        searchType = intent.getExtraType() as String
        mSearchConversation = searchType == SEARCH_FROM_MESSAGE
        cusActionSearchBar.setEditHint(R.string.txt_search_contact_record)
        cusActionSearchBar.setEditSearchListener { keyword ->
            if (FragmentUtils.getTop(supportFragmentManager) is SearchMoreFragment) {
                if (keyword.isEmpty()) {
                    mMoreFragment?.let {
                        it.searchMore(keyword)
                    }
                } else {
                    mMoreFragment?.let {
                        it.searchMore(keyword)
                    }
                }
            } else {
                presenter.search(keyword, mSearchConversation)
            }
        }
        // The empty state is drawn over fl_container, the container that also holds both
        // fragments.
        mLoadView = LoadViewHelper(fl_container)
        mLoadView.setImageEmpty(R.drawable.defaultpage_nosearch, getString(R.string.im_no_search_result))
        mResultFragment = SearchFragment()
        mMoreFragment = SearchMoreFragment.newInstance()
        FragmentUtils.add(supportFragmentManager, mResultFragment!!, R.id.fl_container, R.anim.enter_anim, R.anim.exit_anim)
    }

    override fun showEmpty(securityTip: SearchSecurityTip?) {
        // 没有搜索结果
        securityTip?.let {
            tv_title.text = getString(R.string.warm_tips)
            tv_content.text = securityTip.content
        }
        // The tip card is visible only when a tip is given, so onSearchedEmpty, which passes null,
        // hides it.
        cl_tip.visibility = if (securityTip == null) View.GONE else View.VISIBLE
        mLoadView.showEmpty()
    }

    override fun showSearchResult(
        contacts: List<ContactEntity>,
        groups: List<IMBeanGroup>,
        conversations: List<IMBeanMessage>,
        securityTip: SearchSecurityTip?,
    ) {
        // Brings the content back if an earlier search left the empty view showing.
        if (!mLoadView.isShowNormal) {
            mLoadView.restore()
        }
        cl_tip.gone()
        // Each empty list is handed on as null rather than as an empty list.
        mResultFragment?.setSearchResult(
            contacts.ifEmpty { null },
            groups.ifEmpty { null },
            conversations.ifEmpty { null },
            securityTip
        )
    }

    override fun showSecretConversation(
        keyword: String,
        conversations: List<IMBeanConversation>,
    ) {
        // Ignores results whose keyword no longer matches the current one, so a late answer cannot
        // replace newer results.
        if (SearchUtils.mKeyWord == keyword) {
            if (!mLoadView.isShowNormal) {
                mLoadView.restore()
            }
            mResultFragment?.setSecretConversation(conversations)
            if (RtcStarer.isInPrivateRtc()) {
                RtcStarer.goRtcVoiceChat()
            }
        }
    }

    override fun onShowMoreClicked(label: SearchLabel) {
        cusActionSearchBar.showBackAni()
        mMoreFragment?.let {
            // Scans the whole stack so a second tap never adds the same fragment twice.
            var isExist = false
            FragmentUtils.getAllFragmentsInStack(supportFragmentManager).forEach { tag ->
                if (tag.fragment is SearchMoreFragment) {
                    isExist = true
                }
            }
            if (!isExist) {
                cusActionSearchBar.hideSoftInput()
                FragmentUtils.add(supportFragmentManager, it, R.id.fl_container, true, R.anim.slide_in_right, R.anim.slide_out_right, R.anim.slide_in_left, R.anim.slide_out_right)
                // The label is set only when the fragment is added; an existing one keeps its
                // label.
                it.setData(label)
            }
        }
        mLaunch(mMain) {
            // The result fragment stays visible for 300 ms after the push, then is hidden.
            mDelay(300L)
            mResultFragment?.let {
                FragmentUtils.hide(it)
            }
        }
    }

    override fun refreshSecretConversation(conversations: List<IMBeanConversation>) {
        mResultFragment?.refreshSecretConversation(conversations)
    }

    override fun onStart() {
        super.onStart()
        presenter.initData()
        if (mFirstIn) {
            cusActionSearchBar.showSoftInput()
            mFirstIn = false
        }
        // Stays true only between onStart and onStop.
        IMConfig.IS_VISIBLE_PRIVATE_CONVERSATION_VIEW = true
    }

    override fun onResume() {
        super.onResume()
        if (SEARCH_FROM_MESSAGE == searchType) {
        }
    }

    override fun onPause() {
        if (SEARCH_FROM_MESSAGE == searchType) {
        }
        super.onPause()
    }

    override fun onStop() {
        cusActionSearchBar.hideSoftInput()
        super.onStop()
        IMConfig.IS_VISIBLE_PRIVATE_CONVERSATION_VIEW = false
    }

    override fun onDestroy() {
        IMConfig.IS_PRIVATE_CONVERSATION = false
        super.onDestroy()
        mMoreFragment?.let {
            mMoreFragment = null
        }
        mResultFragment?.let {
            mResultFragment = null
        }
    }

    override fun finish() {
        cusActionSearchBar.hideSoftInput()
        super.finish()
    }

    override fun isUmengStatistics() = true

    override fun onDataScrolled() {
        KeyBoardUtils.hideSoftInput(mActivity)
    }

    override fun onSearchedEmpty() {
        showEmpty(null)
    }

    override fun onSearchedNotEmpty() {
        mLoadView.restore()
    }

    override fun onBackPressed() {
        LogUtil.d(FragmentUtils.getTop(supportFragmentManager).toString())
        if (FragmentUtils.getTop(supportFragmentManager) is SearchMoreFragment) {
            cusActionSearchBar.dismissBackAni()
            // Puts back the shared keyword, so the result list and the bar show the same text.
            cusActionSearchBar.edit.setText(SearchUtils.mKeyWord)
            if (cusActionSearchBar.edit.text is Spannable) {
                // Moves the cursor to the end of the restored text, e.g. "abc" puts it at 3, or 0
                // when the text is null.
                Selection.setSelection(cusActionSearchBar.edit.text as Spannable, cusActionSearchBar.edit.text?.length ?: 0)
            }
            FragmentUtils.pop(supportFragmentManager)
            // The result fragment was hidden on show-more, so it must be shown after the pop.
            FragmentUtils.show(mResultFragment!!)
        } else {
            finish()
        }
    }
}
