/*
 * Lists the groups from IMGroupManager in an XRecyclerView, latest joined first, and opens a group
 * chat on click. initEventAndData sets up the list, the adapter and the load view, then shows
 * loading. onStart reloads the whole list on every start. setListData replaces the contents of the
 * shared mList, refreshes the adapter, and shows either the empty page or the list with no further
 * loading.
 */
package com.jallalia.module.contacts.ui.group

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import com.jallalia.im.basic.bean.IMBeanGroup
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.widgets.adapter.GroupListAdapter
import com.jallalia.lib.arouter.AroUtils
import com.jallalia.lib.base.BaseFragment
import com.jallalia.lib.extend.setOnItemClickListener
import com.jallalia.lib.framework.widget.adapter.CommonAdapter
import com.jallalia.lib.im.IMGroupManager
import com.jallalia.lib.utlis.LoadViewHelper
import com.jallalia.module.contacts.R
import kotlinx.android.synthetic.main.fragment_group.*

class GroupFragment : BaseFragment() {
    val mList = mutableListOf<IMBeanGroup>()
    lateinit var mAdapter: CommonAdapter<IMBeanGroup>
    lateinit var mLoadViewHelper: LoadViewHelper

    private var mType: Int = 0

    override fun getContentViewId(): Int {
        return R.layout.fragment_group
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Falls back to 0 when there are no arguments or no "extraType" key.
        mType = arguments?.getInt("extraType", 0) ?: 0
    }

    override fun initEventAndData() {
        xRecyclerView.setPullRefreshEnabled(false)
        xRecyclerView.setLoadingMoreEnabled(true)
        xRecyclerView.layoutManager = LinearLayoutManager(mActivity)

        mAdapter = GroupListAdapter(mActivity, mList)
        xRecyclerView.adapter = mAdapter

        // Click positions are one past the mList index, so position 1 opens mList[0].
        mAdapter.setOnItemClickListener { v, vh, position ->
            AroUtils.goChatActivity(mList[position - 1].id,IMConversationType.Group)
        }

        mLoadViewHelper = LoadViewHelper(xRecyclerView)
        mLoadViewHelper.setImageEmpty(R.drawable.defaultpage_nogroupmessages,getString(R.string.im_group_chat_empty))
        mLoadViewHelper.showLoading()

    }

    override fun onStart() {
        super.onStart()
        getGroupList()
    }

    private fun getGroupList(){
        // Sorts by joinTime in descending order, so the latest-joined group comes first.
        setListData(IMGroupManager.getInstance().getGroupList().sortedByDescending { it.joinTime })
    }

    fun setListData(list: List<IMBeanGroup>) {
        mList.clear()
        mList.addAll(list)
        mAdapter.notifyDataSetChanged()
        if (list.isEmpty()) {
            mLoadViewHelper.showEmpty()
        } else {
            mLoadViewHelper.restore()
            xRecyclerView.loadMoreComplete()
            xRecyclerView?.setFootViewText("", "")
            // The whole list arrives in one call, so the footer text is blanked and the list is
            // marked as having nothing more to load.
            xRecyclerView.setNoMore(true)
        }
    }
}
