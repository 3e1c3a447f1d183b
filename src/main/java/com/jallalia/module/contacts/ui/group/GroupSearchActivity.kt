/*
 * Searches the user's groups by name and opens a chat with the chosen group. initEventAndData
 * copies the full group list from IMGroupManager into loadDatas once. Each search from the search
 * bar rebuilds mDatas, which the GroupListAdapter shows, from the groups whose name contains the
 * typed text. The soft keyboard is shown when the screen starts and hidden before finish.
 */
package com.jallalia.module.contacts.ui.group

import android.text.TextUtils
import androidx.recyclerview.widget.LinearLayoutManager
import com.jcodecraeer.xrecyclerview.XRecyclerView
import com.jallalia.im.basic.bean.IMBeanGroup
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.widgets.adapter.GroupListAdapter
import com.jallalia.lib.arouter.AroUtils
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.extend.setOnItemClickListener
import com.jallalia.lib.im.IMGroupManager
import com.jallalia.lib.im.extend.basic_extend.getGroupName
import com.jallalia.lib.utlis.LoadViewHelper
import com.jallalia.lib.widget.CusActionSearchBar
import com.jallalia.module.contacts.R
import com.jallalia.utlis.KeyBoardUtils

class GroupSearchActivity :BaseActivity() {

    private lateinit var mAdapter: GroupListAdapter

    private lateinit var mLoadView: LoadViewHelper
    private lateinit var cusActionSearchBar: CusActionSearchBar
    private lateinit var xRecyclerView: XRecyclerView

    /**
     * A snapshot of all groups taken once, so later changes to the manager's list do not reach
     * searches.
     */
    val loadDatas = mutableListOf<IMBeanGroup>()
    val mDatas = mutableListOf<IMBeanGroup>()
    override fun initEventAndData() {
        loadDatas.addAll(IMGroupManager.getInstance().getGroupList())
    }

    override fun getContentViewId(): Int {
        return R.layout.activity_chat_search
    }

    override fun initUI() {
        cusActionSearchBar = findViewById(R.id.cusActionSearchBar)
        xRecyclerView = findViewById(R.id.xRecyclerView)
        cusActionSearchBar.setEditHint(getString(R.string.im_input_group_name_hint))
        cusActionSearchBar.setEditSearchListener({ searchFriends(it) })
        // Posting defers the keyboard request until the view's message queue runs it, after initUI
        // returns.
        cusActionSearchBar.post { KeyBoardUtils.showSoftInput(cusActionSearchBar.edit) }

        xRecyclerView.setLoadingMoreEnabled(false)
        xRecyclerView.setPullRefreshEnabled(false)
        xRecyclerView.layoutManager = LinearLayoutManager(mActivity)
        mAdapter = GroupListAdapter(mActivity, mDatas)
        // Position is one past the mDatas index, as in GroupFragment.
        mAdapter.setOnItemClickListener { view, viewHoder, position ->
            AroUtils.goChatActivity(mDatas[position - 1].id,IMConversationType
                .Group)
        }
        mLoadView = LoadViewHelper(xRecyclerView)
        mLoadView.setImageEmpty(R.drawable.defaultpage_nosearch,getString(R.string
                .no_search_result))
        xRecyclerView.adapter = mAdapter
    }


    private fun searchFriends(value : String) {
        // The adapter receives the raw query before the list is rebuilt.
        mAdapter.keyWord = value
        mDatas.clear()
        // An empty query leaves mDatas empty, so clearing the box shows the no-result page instead
        // of every group.
        if (!TextUtils.isEmpty(value)){
            for(friend in loadDatas){
                // The match ignores case, so "Team" finds a group named "my team".
                if(friend.getGroupName().contains(value,true)){
                    mDatas.add(friend)
                }
            }
        }
        if (mDatas.size == 0) {
            mLoadView.showEmpty()
        } else {
            mLoadView.restore()
        }
        // Notifies the adapter set on the RecyclerView rather than calling mAdapter directly.
        xRecyclerView.adapter?.notifyDataSetChanged()
    }

    override fun onStart() {
        super.onStart()
        cusActionSearchBar.showSoftInput()
    }

    override fun finish() {
        // Closes the keyboard before the activity finishes.
        cusActionSearchBar.hideSoftInput()
        super.finish()
    }
}
