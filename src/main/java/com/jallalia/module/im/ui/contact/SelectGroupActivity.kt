/*
 * Lets the user pick a group chat as the destination for a forward, with a search box that filters
 * the list by group name. initEventAndData loads the group list into two lists: loadDatas keeps
 * the full set and mDatas holds what the adapter shows. Each edit to the search field runs
 * searchFriends, which refills mDatas from loadDatas. Tapping a row passes that group to one of
 * two forwarding helpers, chosen by the type extra read from the launching intent.
 */
package com.jallalia.module.im.ui.contact

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import androidx.recyclerview.widget.LinearLayoutManager
import com.jallalia.im.basic.bean.IMBeanGroup
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.widgets.adapter.GroupListAdapter
import com.jallalia.lib.base.BasePopupActivity
import com.jallalia.lib.extend.getExtraType
import com.jallalia.lib.extend.setOnItemClickListener
import com.jallalia.lib.im.IMGroupManager
import com.jallalia.lib.im.extend.basic_extend.getGroupName
import com.jallalia.lib.utlis.LoadViewHelper
import com.jallalia.module.im.R
import com.jallalia.module.im.utils.ForwardingUtils
import com.jallalia.module.im.utils.ForwardingUtils2
import kotlinx.android.synthetic.main.activity_select_send.*

class SelectGroupActivity : BasePopupActivity(), TextWatcher {
    // Unfiltered group list, filled once in initEventAndData; searches always filter from this
    // copy, so clearing the query brings every group back.
    val loadDatas: MutableList<IMBeanGroup> = mutableListOf()
    // Groups currently on screen; this is the list handed to GroupListAdapter, so searchFriends
    // refills it in place instead of replacing it.
    val mDatas: MutableList<IMBeanGroup> = mutableListOf()

    // Type extra from the intent, or null when the extra is missing or is not an Int.
    private var mType: Int? = null

    private lateinit var mAdapter: GroupListAdapter
    private lateinit var mLoadView: LoadViewHelper

    override fun afterTextChanged(s: Editable?) {
        searchFriends(s.toString())
    }

    override fun getContentViewId(): Int {
        return R.layout.activity_select_send
    }

    override fun initEventAndData() {
        val data: List<IMBeanGroup> = IMGroupManager.getInstance().getGroupList()
        loadDatas.addAll(data)
        mDatas.addAll(data)
    }

    override fun initUI() {
        mType = intent.getExtraType() as? Int
        cusActionBar.setTitleText(getString(R.string.im_select_group_chat))
        et_search.hint = getString(R.string.im_find_group_chat)
        et_search.addTextChangedListener(this)

        xRecyclerView.layoutManager = LinearLayoutManager(mActivity)
        xRecyclerView.setLoadingMoreEnabled(false)
        xRecyclerView.setPullRefreshEnabled(false)

        mAdapter = GroupListAdapter(mActivity, mDatas)
        setOnItemClickListener(mAdapter) { v, holder, position ->
            // position is offset by one for the list header
            val group = mDatas[position - 1]
            // Only a type of exactly 2 goes to ForwardingUtils2; null and every other value use
            // ForwardingUtils, so a launch with no extra takes the first branch.
            if (mType != 2) {
                ForwardingUtils.getInstance()
                    .forwardMsg(
                        mActivity,
                        mutableListOf(
                            ForwardingUtils.ForwardContact(
                                group.id, group.getGroupName(), "", IMConversationType.Group,
                                group.isSuper
                            )
                        )
                    )
            } else {
                ForwardingUtils2.getInstance()
                    .forwardMsg(
                        mActivity,
                        mutableListOf(
                            ForwardingUtils2.ForwardContact(
                                group.id, group.getGroupName(), "", IMConversationType.Group,
                                group.isSuper
                            )
                        )
                    )
            }
        }
        mLoadView = LoadViewHelper(xRecyclerView)
        // Sets the image and text the helper shows over the list when a search matches nothing.
        mLoadView.setImageEmpty(R.drawable.defaultpage_nosearch, getString(R.string.no_search_result))
        xRecyclerView.setAdapter(mAdapter)
    }

    /**
     * 搜索功能
     */
    private fun searchFriends(value: String) {
        // The adapter gets the raw query, presumably to highlight it in rows.
        mAdapter.keyWord = value
        mDatas.clear()
        if (!TextUtils.isEmpty(value)) {
            for (item in loadDatas) {
                // Match is a case-insensitive substring test on the group name, so "ab" matches
                // "Lab Team".
                if (item.getGroupName().contains(value, true)) {
                    mDatas.add(item)
                }
            }
        } else {
            mDatas.addAll(loadDatas)
        }

        // An empty result shows the no-search-result page; any match restores the list view.
        if (mDatas.size == 0) {
            mLoadView.showEmpty()
        } else {
            mLoadView.restore()
        }


        val adapter = xRecyclerView.adapter
        adapter?.notifyDataSetChanged()
    }


    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }


    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }
}
