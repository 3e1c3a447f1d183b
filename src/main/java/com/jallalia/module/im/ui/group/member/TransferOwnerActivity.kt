/*
 * Lets the user hand group ownership to another member. Each onStart fetches the members of the
 * group passed to go(); PickMemberActivity renders and filters them. A tap reaches singleChoose
 * and opens a confirm dialog, and only confirming sends the transfer request. Failures are
 * reported according to their response code. On success the local group owner is updated, and both
 * GroupManageActivity and this screen are closed.
 */
package com.jallalia.module.im.ui.group.member

import android.content.Context
import com.blankj.utilcode.util.ColorUtils
import com.jallalia.lib.app.AppManager
import com.jallalia.lib.bean.ContactEntity
import com.jallalia.lib.extend.extraId
import com.jallalia.lib.extend.extraValue
import com.jallalia.lib.extend.show
import com.jallalia.lib.im.IMGroupManager
import com.jallalia.lib.im.http.GroupSocketApi
import com.jallalia.lib.utlis.cache.MMKVHelper
import com.jallalia.lib.widget.dialog.ConfirmCancelDialog
import com.jallalia.lib.widget.dialog.ConfirmDialog
import com.jallalia.module.im.R
import com.jallalia.module.im.dapter.search.ContactSearchItemDelegate
import com.jallalia.module.im.ui.group.GroupManageActivity
import com.jallalia.module.im.ui.group.member.base.PickMemberActivity
import com.jallalia.utlis.ToastUtil
import com.jallalia.utlis.Utils
import kotlinx.android.synthetic.main.activity_chat_search_by_group_member.*
import org.jetbrains.anko.startActivity

/**
 * 转让群主
 */
class TransferOwnerActivity : PickMemberActivity() {
    /**
     * Supplies the row delegate that the base class installs in initUI, with a gray_f2f2f4
     * background and the manage tag hidden; returning null would fall back to the base default.
     */
    override fun getContactSearchItemDelegate(): ContactSearchItemDelegate? {
        return ContactSearchItemDelegate(mActivity, false, manageTagVisible = false, backgroundColor = ColorUtils.getColor(R.color.gray_f2f2f4))
    }
    private var mGroupId: Long =0
    private var mOwnerId: Long =0
    companion object {
        /**
         * Starts this screen; groupId and ownerId are the values that initEventAndData reads back
         * into mGroupId and mOwnerId.
         */
        fun go(context: Context, groupId: Long, ownerId: Long) {
            context.startActivity<TransferOwnerActivity>("extraId" to groupId, "extraValue" to ownerId)
        }
    }
    /**
     * The casts to Long fail unless the intent carries Long values as go() supplies them, so start
     * this screen through go().
     */
    override fun initEventAndData() {
        mGroupId = intent.extraId as Long
        mOwnerId = intent.extraValue as Long

        cusActionBar.setTitleText(getString(R.string.im_select_new_group_onwer))
        cusActionBar.setBackDrawable(0)
        cusActionBar.setBackText(Utils.getContext().getString(R.string.txt_cancel))
    }

    override fun singleChoose(contactEntity: ContactEntity) {
        showTransferGroup(contactEntity)
    }

    private fun showTransferGroup(contact: ContactEntity) {
        ConfirmCancelDialog().apply {
            setTitle(this@TransferOwnerActivity.getString(R.string.im_select_group_onwer_warn_tip, contact.friendName))
            setConfirmListener {
                subTransferGroup(contact)
            }
        }.show((mActivity))
    }

    /**
     * Runs each time the screen returns to the foreground, so the member list is requested again,
     * not only on creation.
     */
    override fun onStart() {
        super.onStart()
        mGroupMemberPresenter.getGroupMembers(mGroupId, mOwnerId)
    }

    /**
     * 转让群主
     */
    private fun subTransferGroup(contact: ContactEntity) {
        // Sends the transfer for mGroupId to the chosen member's friendId; nothing changes locally
        // until the success callback runs.
        GroupSocketApi.transferGroup(mGroupId, contact.friendId)
            .setOnFail { code, msg ,json->
                when (code) {
                    302, 303 -> {
                        ConfirmDialog().setContent(msg)
                            .setConfirm(Utils.getContext().getString(R.string.im_i_konw))
                            .show(this)
                    }
                    417, 600 -> {
                        ConfirmDialog().setContent(msg)
                            .setConfirm(Utils.getContext().getString(R.string.im_i_konw))
                            .show(this)
                    }
                    400 -> {
                        ConfirmDialog().setTitle(msg)
                            .setConfirm(Utils.getContext().getString(R.string.im_i_konw))
                            .show(this)
                    }
                    else -> {
                        ToastUtil.showShort(msg)
                    }
                }
            }
            .setOnSuss {_, _ ->
                MMKVHelper.removeSuperGroupRenew(mGroupId)
                ToastUtil.showShort(Utils.getContext().getString(R.string.im_change_succ))

                // Keeps the locally held group info in step with the server, so screens reading it
                // see the new owner id.
                IMGroupManager.getInstance().updateGroupInfo(mGroupId, ownerId = contact.friendId)

                //更换了群主，管理员的时候，转让了自己，需要关闭权限管理页面
                AppManager.instance.finishFinishActivity(GroupManageActivity::class.java)
                finish()
            }
    }

}
