/*
 * Shows a paged list of members who left a group, either by leaving or by being removed, chosen by
 * the "extraType" argument. Each page is fetched from the group socket API. Returned members get
 * their icon and remark from local contacts, are merged into exitedMembers and sorted newest
 * first, and the shared adapter is refreshed. Refresh, load-more, failure and empty states go
 * through XRecyclerView and LoadViewHelper. An avatar-change event rebinds every row.
 */
package com.jallalia.module.im.ui.group

import androidx.recyclerview.widget.LinearLayoutManager
import com.jallalia.lib.api.constants.ContactActivityConstants
import com.jcodecraeer.xrecyclerview.XRecyclerView
import com.jallalia.im.basic.bean.IMBeanGroupMember
import com.jallalia.lib.api.bean.EventChangeAvatar
import com.jallalia.lib.base.BaseFragment
import com.jallalia.lib.framework.widget.adapter.CommonAdapter
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.im.IMFriendsManager
import com.jallalia.lib.im.http.GroupSocketApi
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.lib.utlis.LoadViewHelper
import com.jallalia.im.widgets.CusContactItem
import com.jallalia.module.im.R
import com.jallalia.module.im.ui.contact.NewContactInfoActivity
import com.jallalia.utlis.TimeUtils
import android.widget.TextView
import kotlinx.android.synthetic.main.fragment_exited_members.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class GroupExitedMembersFragment : BaseFragment(), XRecyclerView.LoadingListener {

    private var groupId: Long = -1
    private lateinit var type: String
    var exitedMembers: MutableList<IMBeanGroupMember> = arrayListOf()
    private lateinit var mAdapter: CommonAdapter<IMBeanGroupMember>
    private var mPage = 1
    private lateinit var mLoadViewHelper: LoadViewHelper

    override fun getContentViewId(): Int {
        return R.layout.fragment_exited_members
    }

    override fun initEventAndData() {
        EventBusUtils.register(this)
        // Both "extraId" and "extraType" must be in the arguments; the casts throw if either is
        // absent or of another type.
        groupId = arguments?.get("extraId") as Long
        type = arguments!!.get("extraType") as String

        mLoadViewHelper = LoadViewHelper(xRecyclerView)
        mLoadViewHelper.setImageEmpty(R.drawable.defaultpage_nomember1, getString(R.string.no_member))
        xRecyclerView.layoutManager = LinearLayoutManager(mActivity)
        mAdapter = object : CommonAdapter<IMBeanGroupMember>(
            mActivity, R.layout.item_exited_member,
            exitedMembers
        ) {
            override fun convert(holder: ViewHolder, t: IMBeanGroupMember, position: Int) {
                val cusItem = holder.getView(R.id.cusItem) as CusContactItem
                val tvDate = holder.getView(R.id.tv_date) as TextView

                // A cached friend avatar wins over the member's own userIcon, which is used when
                // the id is null or no friend entry or avatar exists.
                cusItem.setIconUrl(
                    if (t.id != null)
                        IMFriendsManager.getInstance().getFriendInfo(t.id!!)?.avatar ?: t.userIcon
                    else
                        t.userIcon
                )
                cusItem.setField(t.friendName)
                tvDate.text = TimeUtils.getFriendlyTimeSpanByToday(t.joinTime)

                holder.itemView.setOnClickListener {
                    // The member data comes from mDatas at position - 1, not from the bound item
                    // t.
                    NewContactInfoActivity.go(
                        mActivity,
                        ContactActivityConstants.TYPE_SEARCH,
                        mDatas[position - 1].id!!,
                        mDatas[position - 1].friendName,
                        mDatas[position - 1].userIcon,
                        mActivity.getString(R.string.add_friend_way_group),
                        groupId,
                        "fri_group"
                    )

                }
            }
        }
        xRecyclerView.setFootViewText("", getString(R.string.im_no_more))
        xRecyclerView.setLoadingListener(this)
        xRecyclerView.adapter = mAdapter

        getExitedList()
        mLoadViewHelper.showLoading()

    }


    private fun getExitedList() {
        // The endpoint depends on whether the type argument equals the localized self-exit string,
        // so the caller must pass exactly that resource text.
        if (type == getString(R.string.self_exit_group)) {
            getGroupExitedMemberRecord("/group/exit/record") //表示退群
        } else {
            getGroupExitedMemberRecord("/group/exitByT/record") //表示踢出
        }

    }

    private fun getGroupExitedMemberRecord(type_path: String) {
        GroupSocketApi.getGroupExitedMemberRecord(
            type_path,
            groupId,
            mPage
        ).setOnFail_2 { code, errMsg, element ->
            if (mPage > 1) mPage--
            renderFail()
        }.setOnSuss_2 { list: List<IMBeanGroupMember>?, s: String ->
            if (list == null) {
                renderExitedList(listOf())
            } else {
                // One lookup takes every returned id joined by commas. Each contact found
                // overwrites icon and remark on all members with its friendId, so duplicate
                // entries for one person are all updated.
                IMFriendsManager.getInstance().getContactByIdList(list.joinToString(",") { it.id.toString() })
                    .forEach { friend ->
                        val tempMembers = list.filter { it.id == friend.friendId }
                        tempMembers.forEach {
                            it.userIcon = friend.usericon
                            it.remark = friend.remark
                        }
                    }
                renderExitedList(list)
            }
        }
    }

    override fun onLoadMore() {
        // The page advances before the request; the failure callback undoes it.
        mPage++
        getExitedList()
    }

    override fun onRefresh() {
        mPage = 1
        getExitedList()
    }

    private fun renderFail() {
        xRecyclerView?.refreshComplete()
        xRecyclerView?.loadMoreComplete()
        // The error view with retry appears only when nothing is listed yet; otherwise existing
        // rows stay visible and only the spinners stop.
        if (exitedMembers.size == 0) {
            mLoadViewHelper.showNetWorkError {
                mLoadViewHelper.showLoading()
                getExitedList()
            }
        }
    }

    private fun renderExitedList(datas: List<IMBeanGroupMember>) {
        xRecyclerView?.refreshComplete()
        xRecyclerView?.loadMoreComplete()
        mLoadViewHelper.restore()
        // Page 1 replaces the list, and later pages append to it. The whole list is then re-sorted
        // by joinTime, so appended rows can land among earlier ones.
        if (mPage == 1) {
            exitedMembers.clear()
        }
        exitedMembers.addAll(datas)
        if (exitedMembers.size > 1) {
            exitedMembers.sortByDescending { it.joinTime }
        }
        mAdapter.notifyDataSetChanged()
        // A short page means the end. For example, page 1 with 30 items keeps load-more enabled,
        // and page 2 with 12 items gives 42 rows and disables it.
        xRecyclerView?.setNoMore(datas.size < 30)
        if (exitedMembers.isEmpty()) {
            mLoadViewHelper.showEmpty()
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        EventBusUtils.unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventChangeAvatar) {
        // Rows read friend avatars when bound, so a full rebind is enough to show a changed
        // avatar.
        mAdapter.notifyDataSetChanged()
    }


}
