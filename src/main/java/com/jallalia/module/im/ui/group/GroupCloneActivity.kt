/*
 * Shows the avatar, name and member count of the IMBeanGroup passed in the start bundle, and lets
 * the user ask the server to clone that group after confirming in a dialog. go() stores the group
 * under "extraData", initUI reads it back into mData, and the confirm button calls cloneGroup.
 * cloneGroup shows the shared progress dialog and picks one of two GroupSocketApi clone calls.
 * Every result path dismisses that dialog on the main dispatcher after 200 ms. A successful result
 * carrying a group is saved locally and its chat opens in place of the current chat screen.
 */
package com.jallalia.module.im.ui.group

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.os.bundleOf
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.StringUtils
import com.jallalia.im.basic.bean.IMBeanGroup
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.lib.arouter.AroUtils
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.cons.HttpCons
import com.jallalia.lib.extend.show
import com.jallalia.lib.extend.extraData
import com.jallalia.lib.extend.setOnDebouncedClickListener
import com.jallalia.lib.framework.extend.mLaunchJob
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.im.IMGroupManager
import com.jallalia.lib.im.extend.basic_extend.groupName
import com.jallalia.lib.im.http.GroupSocketApi
import com.jallalia.lib.widget.dialog.ConfirmCancelDialog
import com.jallalia.lib.widget.dialog.ConfirmDialog
import com.jallalia.lib.widget.dialog.ProgressDialog
import com.jallalia.module.im.R
import com.jallalia.module.im.ui.chat.ChatActivity
import com.jallalia.module.im.utils.ChatInfoUtils
import com.jallalia.utlis.TimeUtils
import com.jallalia.utlis.ToastUtil
import kotlinx.coroutines.delay

class GroupCloneActivity : BaseActivity() {

    companion object {
        /**
         * The bundle key "extraData" must match what initUI reads back through intent.extraData.
         */
        fun go(group: IMBeanGroup) {
            ActivityUtils.startActivity(bundleOf("extraData" to group), GroupCloneActivity::class.java)
        }
    }

    override fun getContentViewId(): Int = R.layout.activity_group_clone

    /**
     * Set only in initUI; if it stays null the screen finishes and cloneGroup does nothing.
     */
    private var mData: IMBeanGroup? = null

    override fun initUI() {
        intent.extraData.let {
            mData = it as? IMBeanGroup
            // A missing extra, or one that is not an IMBeanGroup, closes the screen; the return
            // also skips binding the views and the clone button.
            if (mData == null) {
                finish()
                return
            }
        }
        mData?.let { groupData ->
            findViewById<AppCompatImageView>(R.id.iv_avatar).apply {
                ChatInfoUtils.loadGroupIcon(this, groupData.id)
            }
            findViewById<AppCompatTextView>(R.id.tv_group_name).apply {
                text = groupData.groupName
            }
            findViewById<AppCompatTextView>(R.id.tv_group_member_count).apply {
                // The member count comes from showGroupMemberCount and is formatted into the
                // im_person string.
                text =
                    StringUtils.getString(R.string.im_person, groupData.showGroupMemberCount.toString())
            }
        }
        // Debounced, so quick repeated taps do not stack dialogs; cloning starts only from the
        // dialog's confirm listener.
        findViewById<AppCompatTextView>(R.id.tv_clone).setOnDebouncedClickListener {
            ConfirmCancelDialog()
                .setTitle(getString(R.string.comfirm_clone_this_group))
                .setConfirmListener {
                    cloneGroup()
                }.show(this@GroupCloneActivity.supportFragmentManager)
        }
    }

    override fun initEventAndData() {
    }

    private fun cloneGroup() {
        mData?.let {
            val groupId = it.id
            // The progress dialog is a shared instance; each success and failure branch below
            // clears its content and dismisses it.
            ProgressDialog.instance.setContent(getString(R.string.im_please_waitting)).show(this)
            // Both calls return an object that takes the same setOnSuss and setOnFail callbacks;
            // HttpCons.isSupport10K() chooses between them.
            if (HttpCons.isSupport10K()) {
                GroupSocketApi.cloneGroupSync(groupId)
            } else {
                GroupSocketApi.cloneGroup(groupId)
            }
                .setOnSuss { duplicateImbeanGroup, msg ->
                    duplicateImbeanGroup?.let { duplicateGroup ->
                        duplicateGroup.copy(updatetime = TimeUtils.getServerMillis()).run {
                            // The saved copy has updatetime replaced with the current server time,
                            // so the local record is stamped at clone time rather than with the
                            // value the server sent.
                            IMGroupManager.instance.saveGroupByEmpty(this)
                            mLaunchJob(mMain) {
                                delay(200)
                                ProgressDialog.instance.setContent("").dismiss()
                                // With true, ChatActivity itself is finished along with the
                                // screens above it, including this one; for example Chat →
                                // GroupClone leaves neither, and the next call opens the chat of
                                // the new group id.
                                ActivityUtils.finishToActivity(ChatActivity::class.java, true)
                                ChatActivity.go(
                                    mActivity,
                                    duplicateGroup.id,
                                    IMConversationType.Group
                                )
                            }
                        }
                    } ?: let {
                        // A success with no group in the body only shows the server message;
                        // nothing is saved and the screen stays open.
                        mLaunchJob(mMain) {
                            delay(200)
                            ProgressDialog.instance.setContent("").dismiss()
                            ToastUtil.showShort(msg)
                        }
                    }
                }.setOnFail { errCode, errMsg, errData ->
                    mLaunchJob(mMain) {
                        delay(200)
                        ProgressDialog.instance.setContent("").dismiss()
                        // Error codes choose the follow-up: 801 and 603 each get a dialog, and
                        // every other code gets a toast.
                        when (errCode) {
                            801 -> {
                                // Shown on the top activity and laid out at the bottom; its
                                // confirm button opens real-name authentication through AroUtils.
                                ConfirmCancelDialog().setTitle(getString(R.string.base_please_real_name_first))
                                    .setContent(getString(R.string.base_no_real_name_cannot_use_function))
                                    .setConfirm(getString(R.string.im_go_verify_real_name))
                                    .setConfirmListener {
                                        AroUtils.goRealAuthActivity()
                                    }
                                    .setLayoutToBottom(true).show(ActivityUtils.getTopActivity())
                            }
                            603 -> {
                                // An information dialog whose confirm listener is empty, so
                                // pressing it only closes the dialog.
                                ConfirmDialog().setTitle(getString(R.string.tips))
                                    .setContent(getString(R.string.im_cloning_group_wait_time))
                                    .setConfirm(getString(R.string.txt_i_know))
                                    .setConfirmListener {
                                    }
                                    .show(this@GroupCloneActivity.supportFragmentManager)
                            }
                            else -> {
                                // Any other code shows the server's errMsg as a short toast.
                                ToastUtil.showShort(errMsg)
                            }
                        }
                    }
                }
        }
    }
}
