/*
 * Shows every member of one group, passed in the launching intent, as a list with a role-dependent
 * header above it, built on the list, adapter and presenter that PickMemberActivity provides.
 * initUI reads the group and a limit flag, wraps mAdapter in a HeaderAndFooterWrapper and
 * registers with EventBus. Each onResume reloads members through mGroupMemberPresenter, whose
 * callbacks set the add entry's visibility and fill the sorted list. EventBus events refresh the
 * title, the delete entry and the list while the screen is alive.
 */
package com.jallalia.module.im.ui.group.member

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jallalia.im.basic.bean.IMBeanGroup
import com.jallalia.im.basic.bean.IMBeanGroupAuthority
import com.jallalia.im.basic.bean.IMBeanGroupMember
import com.jallalia.im.basic.event.EventGroupMemberCountHide
import com.jallalia.im.widgets.CusContactItem
import com.jallalia.lib.api.bean.EventChangeAvatar
import com.jallalia.lib.api.constants.ContactActivityConstants
import com.jallalia.lib.bean.ContactEntity
import com.jallalia.lib.extend.getExtraData
import com.jallalia.lib.extend.getExtraStatus
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.setOnItemClickListener
import com.jallalia.lib.extend.toBoolean
import com.jallalia.lib.extend.visible
import com.jallalia.lib.im.IMGroupManager
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.lib.utlis.ProhibitionUtils
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.lib.widget.CusActionBar
import com.jallalia.lib.widget.contact.SideBar3
import com.jallalia.lib.widget.dialog.ProgressDialog
import com.jallalia.module.im.R
import com.jallalia.module.im.dapter.search.ContactSearchItemDelegate
import com.jallalia.module.im.ui.contact.NewContactInfoActivity
import com.jallalia.module.im.ui.group.GroupExitedMembersActivity
import com.jallalia.module.im.ui.group.NotActiveMemberActivity
import com.jallalia.module.im.ui.group.member.base.PickMemberActivity
import com.tencent.mars.xlog.Mloger
import com.zhy.adapter.recyclerview.wrapper.HeaderAndFooterWrapper
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity

class GroupMemberAllActivity : PickMemberActivity() {
    /**
     * Kept as a field so the authority event can show or hide it later; it is set only when the
     * owner/manager header is built.
     */
    private var tvDelete: View? = null
    private var group: IMBeanGroup? = null
    private lateinit var mHeaderAdapter: HeaderAndFooterWrapper<IMBeanGroupMember>
    /**
     * Latest raw member list from renderGroupMembers, handed to GroupAddMemberActivity when
     * adding.
     */
    private val mGroupMembers = mutableListOf<IMBeanGroupMember>()
    /**
     * When true, the add entry is hidden in every header and by renderGroupMembers.
     */
    private var mIsWithGroupLimit = false
    /**
     * Either tvAdd or the cci_invite item, depending on the header built; it stays null when no
     * header exists, so the visibility updates in renderGroupMembers do nothing.
     */
    private var addGroupView: View? = null
    override fun initUI() {
        group = intent.getExtraData() as? IMBeanGroup
        mIsWithGroupLimit = intent.getExtraStatus() as Boolean

        // A missing extra, or one that is not an IMBeanGroup, skips base UI setup, adapter
        // wrapping and EventBus registration.
        if (group == null) {
            return
        }
        super.initUI()

        setTitleWithCount(group?.showGroupMemberCount ?: 0)
        findViewById<SideBar3>(R.id.contact_zsidebar).gone()
        // The wrapper puts header rows ahead of mAdapter's rows, which is why the click listener
        // shifts positions.
        mHeaderAdapter = HeaderAndFooterWrapper(mAdapter)
        findViewById<RecyclerView>(R.id.xRecyclerView).adapter = mHeaderAdapter
        initHeader()
        // Paired with the unregister in onDestroy.
        EventBusUtils.register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusUtils.unregister(this)
    }

    override fun initViewClick() {
        super.initViewClick()
        mAdapter.setOnItemClickListener { view, holder, position ->
            var position = position
            // Positions here count header rows, so with one header a tap reported at 3 reads
            // mDatas[2].
            if (mHeaderAdapter.headersCount > 0) {
                position -= mHeaderAdapter.headersCount
            }

            val contactEntity = mDatas[position]
            singleChoose(contactEntity)
        }
    }

    private fun setTitleWithCount(memberCount: Int) {
        // When groupMemberCountHide is true the count is left out; otherwise 25 members gives the
        // title followed by "（25）" in full-width parentheses.
        if (group?.groupMemberCountHide.toBoolean()){
            findViewById<CusActionBar>(R.id.cusActionBar).setTitleText(getString(R.string.im_group_members))
        }else{
            findViewById<CusActionBar>(R.id.cusActionBar).setTitleText(
                getString(R.string.im_group_members) + "（" + memberCount + "）"
            )
        }
    }

    private fun initHeader() {
        // Owner and manager status are both checked for the current user. Either role gets the
        // manager header; otherwise the plain invite header appears only without the limit flag. A
        // plain member with the flag set gets no header.
        val isGroupOwner = IMGroupManager.getInstance()
            .isGroupOwner(group?.id, UserInfoUtils.getInstance().userId)
        val isGroupManager = IMGroupManager.getInstance()
            .isGroupManager(group?.id, UserInfoUtils.getInstance().userId)
        when {
            isGroupOwner || isGroupManager -> {
                val managerView = LayoutInflater.from(this)
                    .inflate(
                        R.layout.header_group_member_manager,
                        findViewById(R.id.xRecyclerView),
                        false
                    )

                val tvNoActive = managerView.findViewById<TextView>(R.id.tv_no_active)
                val tvAdd = managerView.findViewById<TextView>(R.id.tv_add)
                val tvExitedMember = managerView.findViewById<TextView>(R.id.tv_exited_member)
                tvDelete = managerView.findViewById(R.id.tv_delete)
                addGroupView = tvAdd

                tvNoActive.setOnClickListener {
                    startActivity<NotActiveMemberActivity>(
                        "extraData" to group
                    )
                }

                tvExitedMember.setOnClickListener {
                    startActivity<GroupExitedMembersActivity>("extraId" to group?.id)
                }

                // Managers of a super group may be denied member deletion by the owner
                if (!isGroupOwner && group?.isSuper ?: false && group?.managerAuthority?.deleteMember.toBoolean()) {
                    tvDelete?.gone()
                } else {
                    tvDelete?.visible()
                }
                // Owners are never covered by the hide rule above, so they always see this entry.
                tvDelete?.setOnClickListener {
                    val groupId = group?.id ?: return@setOnClickListener
                    val owner = group?.owner ?: return@setOnClickListener
                    DeleteMemberActivity.go(
                        mActivity,
                        groupId,
                        owner,
                        if (group?.owner == UserInfoUtils.getInstance().userId) null else group?.mangerIds
                    )
                }


                tvAdd.setOnClickListener {
                    jumpAdd()
                }

                Mloger.d("initHeader: $mIsWithGroupLimit")
                // The flag overrides the owner and manager roles, and renderGroupMembers also
                // keeps the entry hidden because it checks the same flag.
                if (mIsWithGroupLimit) {
                    tvAdd.gone()
                }
                mHeaderAdapter.addHeaderView(managerView)
            }

            !mIsWithGroupLimit -> {
                val headView = LayoutInflater.from(this)
                    .inflate(R.layout.header_group_member_normal, findViewById<RecyclerView>(R.id.xRecyclerView), false)
                val addItem = headView.findViewById<CusContactItem>(R.id.cci_invite)
                addGroupView = addItem
                addItem.setField(getString(R.string.im_invite_friend))
                addItem.setIcon(R.drawable.icon_member_add)
                mHeaderAdapter.addHeaderView(headView)

                addItem.setOnClickListener {
                    jumpAdd()
                }
            }
        }
    }

    private fun jumpAdd() {
        // A true result means the prohibition dialog was shown, so the add screen is not opened.
        if (ProhibitionUtils.showProhibitionDialog(mActivity)){
            return
        }
        group?.let { it -> GroupAddMemberActivity.go(this, it.id, mGroupMembers) }
    }

    override fun onResume() {
        super.onResume()
        // Reloads on every resume, including returns from the add, delete and profile screens.
        getMemberList()
    }

    private fun getMemberList() {
        ProgressDialog.getInstance().show(this)
        // The progress dialog shown here is dismissed in renderGroupMember.
        group?.let { mGroupMemberPresenter.getGroupMembers(it.id, -1 , null, null, null, null, false) }
    }

    override fun singleChoose(contactEntity: ContactEntity) {
        // A true result from checkGroupProtect blocks opening the profile.
        if (IMGroupManager.getInstance().checkGroupProtect(group?.id, contactEntity.friendId, this)) {
            return
        }
        NewContactInfoActivity.go(
            this,
            ContactActivityConstants.TYPE_SEARCH,
            contactEntity.friendId,
            contactEntity.friendName,
            contactEntity.icon,
            getString(R.string.add_friend_way_group),
            group?.id,
            "fri_group",
            true
        )
    }

    override fun renderGroupMembers(msg: MutableList<IMBeanGroupMember>) {
        mGroupMembers.clear()
        mGroupMembers.addAll(msg)

        val count = mGroupMembers.size
        // Super groups use superMaxNumber, and 10000 applies only when group is null. With a
        // maxNumber of 500, 499 members shows the add entry, while 500 hides it.
        val max = group?.let { if (it.isSuper) it.superMaxNumber else it.maxNumber } ?: 10000
        if (count < max && !mIsWithGroupLimit) {
            addGroupView?.visible()
        } else {
            addGroupView?.gone()
        }
    }

    override fun renderGroupMember(msg: MutableList<ContactEntity>) {
        ProgressDialog.getInstance().dismiss()
        mLoadViewHelper.restore()
        // sortedByDescending is stable, so the second sort on ownership keeps the online-first
        // order among the others. For example, [A offline, B online, Owner offline] becomes [B, A,
        // Owner] and then [Owner, B, A].
        val listSort = msg.sortedByDescending { it.hasLine }

        // Group owner first, then online members
        val list = listSort.sortedByDescending {
            group?.owner == it.friendId
        }
        mDatas.clear()
        // mDataOld keeps the unfiltered list, and searchFriends reapplies the current keyword so a
        // reload keeps the active filter.
        mDataOld.clear()
        mDataOld.addAll(list)
        mDatas.addAll(list)
        searchFriends(groupItemDelegate.getKeyWord())
    }

    override fun getContactSearchItemDelegate(): ContactSearchItemDelegate {
        // Falls back to 0 as the owner id when group is null.
        return ContactSearchItemDelegate(mActivity, false, false, false, "", group?.owner ?: 0, 0, true)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                // Reloads only on RESULT_OK for this request code; onResume also reloads
                // independently.
                101 -> {
                    getMemberList()
                }
            }
        }
    }

    /**
     * Online member ids are ignored; online order comes from hasLine in renderGroupMember.
     */
    override fun renderGroupOnlineMembers(userIds: MutableList<Long>) {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(eventGroup: EventGroupMemberCountHide) {
        // Swaps in the locally stored copy of the group, if one exists, so the title and later
        // reads use its hide flag and count.
        if (eventGroup.groupId == group?.id){
            val groupLocal = IMGroupManager.getInstance().getGroupInfoById(group?.id)
            groupLocal?.run {
                group = groupLocal
                setTitleWithCount(
                    group?.showGroupMemberCount ?: 0
                )
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(eventGroup: IMBeanGroupAuthority) {
        if (group?.id == eventGroup.groupId) {
            // Storing the authority on the group keeps it in step with the check made in
            // initHeader.
            group?.managerAuthority = eventGroup
            val isGroupManager = IMGroupManager.getInstance()
                .isGroupManager(group?.id, UserInfoUtils.getInstance().userId)

            // Only managers are affected; the owner's delete entry is left as initHeader set it.
            if (isGroupManager){
                if (group?.isSuper ?: false && eventGroup.deleteMember.toBoolean()) {
                    tvDelete?.gone()
                } else {
                    tvDelete?.visible()
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(contact: EventChangeAvatar) {
        // Reloads only when the changed contact is in mDatas, so the new avatar is fetched with
        // the member list.
        contact.contactId?.let { id ->
            if (mDatas.any { it.friendId == id }) {
                // 请求成员头像
                getMemberList()
            }
        }
    }
}
