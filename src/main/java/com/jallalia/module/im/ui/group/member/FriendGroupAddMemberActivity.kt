/*
 * Contact picker for adding friends to a friend group, built on SelectContactActivity. The intent
 * carries an optional group id and the ids already in the group, and those ids go to the contact
 * presenter when data loads. renderContactData then fills the list and the side letter bar. When
 * no group id was given, the action bar button returns the picked friend ids at once. Otherwise it
 * sends them to FriendGroupMemberViewModel and returns them only after the add succeeds.
 */
package com.jallalia.module.im.ui.group.member

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.viewModels
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.StringUtils
import com.jallalia.lib.bean.ContactEntity
import com.jallalia.lib.extend.getExtraId
import com.jallalia.lib.extend.setExtraId
import com.jallalia.lib.widget.CusActionBar
import com.jallalia.lib.widget.contact.SideBar3
import com.jallalia.lib.widget.dialog.ProgressDialog
import com.jallalia.module.im.R
import com.jallalia.module.im.ui.group.member.base.SelectContactActivity
import com.jallalia.module.im.viewmodel.FriendGroupMemberViewModel
import com.jallalia.utlis.ToastUtil

/**
 * 分组添加成员页面
 */
class FriendGroupAddMemberActivity : SelectContactActivity() {

    companion object {
        private const val EXIST_IDS = "exist_ids"

        /**
         * A null friendGroupId makes the screen hand the selection back to the caller instead of
         * saving it.
         */
        fun getIntentForResult(context: Context, friendGroupId: Long?, idsArray: LongArray?): Intent {
            return Intent(context, FriendGroupAddMemberActivity::class.java).apply {
                setExtraId(friendGroupId)
                putExtra(EXIST_IDS, idsArray)
            }
        }
    }

    private var friendGroupId: Long? = null

    /**已存在的id*/
    private var existIds: LongArray? = null

    /**好友分组ViewModel*/
    private val friendGroupMemberViewModel by viewModels<FriendGroupMemberViewModel>()

    override fun initUI() {
        super.initUI()
        // These fields are read after super.initUI(), so the base setup runs before they are
        // filled.
        friendGroupId = intent.getExtraId() as? Long
        existIds = intent.getLongArrayExtra(EXIST_IDS)
        findViewById<CusActionBar>(R.id.cusActionBar).setTitleText(StringUtils.getString(R.string.im_select_friend))
    }

    override fun initViewClick() {
        super.initViewClick()
        findViewById<CusActionBar>(R.id.cusActionBar).more.setOnClickListener {
            // With no group id the ids go straight back to the caller; otherwise the outcome comes
            // through the ViewModel's addViewState.
            val ids = mDataSel.map { it.friendId }
            if (friendGroupId == null) {
                setResultBack(ids)
            } else {
                friendGroupMemberViewModel.addFriendGroupMember(ids)
            }
        }
    }

    private fun setResultBack(ids: List<Long>) {
        val retIntent = Intent()
        // Callers read the ids as a long array under this literal key.
        retIntent.putExtra("key_friend_group_select_result", ids.toLongArray())
        setResult(Activity.RESULT_OK, retIntent)
        finish()
    }

    override fun initEventAndData() {
        super.initEventAndData()
        val ids = existIds?.toList()

        // The group id reaches the ViewModel here, before any add can be requested from the
        // button.
        friendGroupId?.let {
            friendGroupMemberViewModel.setFriendGroupId(it)
        }

        // Loading shows the shared progress dialog. Success dismisses it and finishes with the ids
        // the state carries, while failure dismisses it and shows the message as a toast, leaving
        // the screen open.
        friendGroupMemberViewModel.addViewState.observe(this) {
            when (it) {
                is FriendGroupMemberViewModel.Loading -> {
                    ProgressDialog.getInstance().show(this)
                }
                is FriendGroupMemberViewModel.AddSuccessViewState -> {
                    ProgressDialog.getInstance().dismiss()
                    setResultBack(it.ids)
                }
                is FriendGroupMemberViewModel.AddFailViewState -> {
                    ProgressDialog.getInstance().dismiss()
                    ToastUtil.showShort(it.msg)
                }
            }
        }
        // Passes the existing ids, or null when the intent had none.
        mContactPresenter.getContactListFilter(ids)
    }

    /**
     * 渲染联系人数据
     * @param datas List<ContactEntity> 联系人数据
     * @param count Int 联系人数量
     */
    override fun renderContactData(datas: List<ContactEntity>, count: Int) {
        mDatas.clear()
        mDataOld.clear()
        mDataOld.addAll(datas)
        mDatas.addAll(datas)
        val list = arrayListOf<String>()
        for (item in datas) {
            // Only tag rows with a non-empty letter feed the side bar, in list order; for example,
            // tag rows A and B plus one with an empty letter give the bar A and B.
            if (item.isTag && item.sortLetters.isNotEmpty()) {
                list.add(item.sortLetters)
            }
        }
        findViewById<SideBar3>(R.id.contact_zsidebar).setLetter(list)
        findViewById<RecyclerView>(R.id.xRecyclerView).adapter?.notifyDataSetChanged()
    }
}
