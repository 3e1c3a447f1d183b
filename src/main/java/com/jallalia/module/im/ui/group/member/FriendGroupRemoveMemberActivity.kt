/*
 * Lets the user pick contacts to remove from a friend group. It is started with an optional group
 * id and an array of current member ids, and passes those ids to the contact presenter's filtered
 * list request. Pressing the action bar's more button either returns the picked friend ids to the
 * caller when there is no group id, or asks the view model to remove them and returns ids once its
 * state reports success.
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

class FriendGroupRemoveMemberActivity : SelectContactActivity() {
    private val friendGroupMemberViewModel by viewModels<FriendGroupMemberViewModel>()
    private var existIds: LongArray? = null
    private var friendGroupId: Long? = null

    companion object {
        private const val EXIST_IDS = "exist_ids"
        /**
         * A null idsArray makes the screen finish in initUI.
         */
        fun getIntentForResult(context: Context, friendGroupId: Long?, idsArray: LongArray?): Intent {
            return Intent(context, FriendGroupRemoveMemberActivity::class.java).apply {
                setExtraId(friendGroupId)
                putExtra(EXIST_IDS, idsArray)
            }
        }
    }

    override fun initUI() {
        super.initUI()
        // The cast yields null when the extra is not a Long, which selects the return-only path on
        // confirm.
        friendGroupId = intent.getExtraId() as? Long

        existIds = intent.getLongArrayExtra(EXIST_IDS)
        // finish() does not end this method, so the title is still set before the activity closes.
        if (existIds == null) finish()

        findViewById<CusActionBar>(R.id.cusActionBar).setTitleText(StringUtils.getString(R.string.im_del_group_member))
    }

     override fun initViewClick() {
        super.initViewClick()
        findViewById<CusActionBar>(R.id.cusActionBar).more.setOnClickListener {
            // An empty selection is not blocked and goes down either path.
            val result = mDataSel.map { it.friendId }
            if (friendGroupId == null) {
                setResultBack(result)
            } else {
                friendGroupMemberViewModel.removeFriendGroupMember(result)
            }
        }
    }

    private fun setResultBack(ids: List<Long>) {
        // The list is sent back as a LongArray under this key.
        val intent = Intent().putExtra("key_friend_group_select_result", ids.toLongArray())
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun initEventAndData() {
        super.initEventAndData()

        val existIds = existIds?.toList()

        // The view model needs the group id before removal is requested.
        friendGroupId?.let {
            friendGroupMemberViewModel.friendGroupId = it
        }

        friendGroupMemberViewModel.removeViewState.observe(this) {
            when (it) {
                is FriendGroupMemberViewModel.Loading -> {
                    ProgressDialog.getInstance().show(this)
                }
                is FriendGroupMemberViewModel.RemoveSuccessViewState -> {
                    ProgressDialog.getInstance().dismiss()
                    // Returns the ids carried by the success state, not the local selection.
                    setResultBack(it.ids)
                }
                is FriendGroupMemberViewModel.RemoveFailViewState -> {
                    ProgressDialog.getInstance().dismiss()
                    // On failure the screen stays open so the user can retry.
                    ToastUtil.showShort(it.msg)
                }
            }
        }
        mContactPresenter.getContactListFilter(ids = existIds)
    }

    override fun renderContactData(datas: List<ContactEntity>, count: Int) {
        // Both lists are cleared and refilled so repeated loads do not duplicate entries.
        mDatas.clear()
        mDataOld.clear()
        mDataOld.addAll(datas)
        mDatas.addAll(datas)

        val list = arrayListOf<String>()
        // Only tag entries with a non-empty letter feed the side bar index.
        datas.forEach { if (it.isTag && it.sortLetters.isNotEmpty()) list.add(it.sortLetters) }
        findViewById<SideBar3>(R.id.contact_zsidebar).setLetter(list)
        findViewById<RecyclerView>(R.id.xRecyclerView).adapter?.notifyDataSetChanged()
    }
}
