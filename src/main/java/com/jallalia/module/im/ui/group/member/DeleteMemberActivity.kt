/*
 * Screen for choosing group members to remove, built on SelectGroupMemberActivity. The launcher
 * packs the group id, owner id and hidden ids into the intent, and initUI unpacks them before the
 * base screen is set up. initEventAndData then asks the presenter for the members, and
 * renderGroupMember fills the lists. Each tap toggles a member in and out of mDataSel and
 * refreshes the remove button. confirmSelect starts deletion for the stored group id, while the
 * owner is shown separately, dimmed and disabled.
 */
package com.jallalia.module.im.ui.group.member

import android.app.Activity
import android.content.Intent
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.jallalia.im.basic.bean.IMBeanGroupMember
import com.jallalia.im.widgets.CusContactItem
import com.jallalia.lib.bean.ContactEntity
import com.jallalia.lib.extend.getExtraData
import com.jallalia.lib.extend.getExtraId
import com.jallalia.lib.extend.getExtraValue
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.setExtraData
import com.jallalia.lib.extend.setExtraId
import com.jallalia.lib.extend.setExtraValue
import com.jallalia.lib.extend.setOnItemClickListener
import com.jallalia.lib.extend.visible
import com.jallalia.lib.framework.widget.adapter.MultiItemTypeAdapter
import com.jallalia.lib.widget.CusActionBar
import com.jallalia.lib.widget.contact.SideBar3
import com.jallalia.module.im.R
import com.jallalia.module.im.dapter.search.ContactSearchItemDelegate
import com.jallalia.module.im.ui.group.member.base.SelectGroupMemberActivity

/**
 *  删除群成员页面
 */
class DeleteMemberActivity : SelectGroupMemberActivity() {

    companion object {

        /**
         * The three extras are read back in initUI through the matching getters, so each setter
         * here must stay paired with its getter there.
         */
        fun go(activity: Activity, groupId: Long, groupOwnerId: Long, hideIds: String?) {
            val intent = Intent(activity, DeleteMemberActivity::class.java)
            intent.setExtraId(groupId)
            intent.setExtraValue(groupOwnerId)
            intent.setExtraData(hideIds)
            activity.startActivity(intent)
        }
    }

    private var mGroupId: Long = 0L
    private var mOwnerId: Long = 0L
    private var mHideIds: String? = null

    override var isPopStyle = false

    override fun initUI() {
        window.setBackgroundDrawableResource(R.color.white)
        // If either id extra is missing or is not a Long, initUI returns before super.initUI(), so
        // neither the base screen nor the action bar below gets set up.
        mGroupId = intent.getExtraId() as? Long ?: return
        mOwnerId = intent.getExtraValue() as? Long ?: return
        mHideIds = intent.getExtraData() as? String
        super.initUI()
        findViewById<CusActionBar>(R.id.cusActionBar).setViewBarVisible(true)
        findViewById<CusActionBar>(R.id.cusActionBar).setMoreText(getString(R.string.txt_remove))
        findViewById<CusActionBar>(R.id.cusActionBar).setTitleText(getString(R.string.im_del_group_member))
        findViewById<CusActionBar>(R.id.cusActionBar).more.setBackgroundResource(R.drawable.app_waning_btn_bg_4)
        // The button stays disabled until the tap handler finds at least one member selected.
        findViewById<CusActionBar>(R.id.cusActionBar).more.isEnabled = false
        findViewById<SideBar3>(R.id.contact_zsidebar).gone()
        (mAdapter as MultiItemTypeAdapter<*>).setOnItemClickListener { view, viewHolder, position ->
            if (position < 0) {
                // Taps that report a negative position are ignored rather than used to index
                // mDatas.
                return@setOnItemClickListener
            }
            val contact = mDatas[position] as ContactEntity
            // Flipping the flag and then adding or removing the same object keeps mDataSel matched
            // to the checked rows; the whole list is redrawn so the check state updates.
            contact.check = !contact.check
            mAdapter.notifyDataSetChanged()
            if (contact.check) {
                mDataSel.add(contact)
            } else {
                mDataSel.remove(contact)
            }
            setOldDataSel(contact)
            setSelRecyWidth()
            mAdapterSel.notifyDataSetChanged()
            // The search field's leading icon is removed while any member is selected, and
            // restored at its intrinsic size once the selection is empty.
            if (mDataSel.isNotEmpty()) {
                findViewById<EditText>(R.id.et_search).setCompoundDrawables(null, null, null, null)
            } else {
                val drawable = ContextCompat.getDrawable(this, R.drawable.icon_search)
                drawable?.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
                findViewById<EditText>(R.id.et_search).setCompoundDrawables(drawable, null, null, null)
            }
            val more = findViewById<CusActionBar>(R.id.cusActionBar).more
            more.isEnabled = mDataSel.size > 0
            // For example, three selected members give the remove label followed by (3), while
            // zero gives the bare label and a disabled button.
            more.text = if (mDataSel.size > 0) {
                "${getString(R.string.txt_remove)}(${mDataSel.size})"
            } else {
                getString(R.string.txt_remove)
            }
        }
    }

    override fun confirmSelect(selectList: MutableList<ContactEntity>) {
        // The passed list is not used; deletion works from mGroupId alone through delGroupMember.
        delGroupMember(mGroupId)
    }
    
    override fun initEventAndData() {
        mGroupMemberPresenter?.getGroupMembers(mGroupId, mOwnerId, 1, null, null, mHideIds, false)
    }
    
    override fun getContactSearchItemDelegate(): ContactSearchItemDelegate {
        return ContactSearchItemDelegate(mActivity)
    }
    
    override fun renderGroupMember(msg: MutableList<ContactEntity>) {
        // Sorts descending on hasLine, and the sort is stable, so members with equal values keep
        // the presenter's order. Both mDatas and mDataOld get this sorted list, and entries
        // already checked are appended to mDataSel.
        val listSort = msg.sortedByDescending { it.hasLine }
        mDatas.clear()
        mDataOld.clear()
        mDataOld.addAll(listSort)
        mDatas.addAll(listSort)
        mDataSel.addAll(mDataOld.filter { it.check })
        findViewById<RecyclerView>(R.id.xRecyclerView).adapter?.notifyDataSetChanged()
    }
    
    override fun searchFriends(value: String) {
        super.searchFriends(value)
        // Equal sizes mean the search shows every member, so the owner row reappears; a narrowed
        // result hides it.
        if (mDataOld.size == mDatas.size) {
            findViewById<CusContactItem>(R.id.cus_all).visible()
        } else {
            findViewById<CusContactItem>(R.id.cus_all).gone()
        }
    }

    override fun renderGroupOwnerInfo(owner: IMBeanGroupMember?) {
        // A null owner leaves the owner row untouched. Otherwise the row is set to half opacity,
        // disabled so the owner cannot be picked for removal, and tagged with the owner label.
        owner?.let {
            findViewById<CusContactItem>(R.id.cus_all)?.visible()
            findViewById<CusContactItem>(R.id.cus_all)?.setIconUrl(it.userIcon ?: "")
            findViewById<CusContactItem>(R.id.cus_all)?.alpha = 0.5f
            findViewById<CusContactItem>(R.id.cus_all)?.setField(it.friendName)
            findViewById<CusContactItem>(R.id.cus_all)?.isEnabled = false
            findViewById<TextView>(R.id.tv_manage_tag)?.text = getString(R.string.im_owner)
            findViewById<TextView>(R.id.tv_manage_tag)?.visible()
        }
    }
}
