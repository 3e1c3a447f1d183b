/*
 * Shows and removes the chat screen's banned-group dialog, whose title is the server reason passed
 * through ServerI18nAdapterHelper. Both functions find the same fragment through the tag
 * banned_group_dialog. Cancelling closes the chat. Confirming asks IMGroupManager to quit the
 * group and closes the chat only on success; on error a toast shows the message and the chat stays
 * open.
 */
package com.jallalia.module.im.extend

import com.jallalia.lib.im.IMDataCallBack
import com.jallalia.lib.im.IMGroupManager
import com.jallalia.lib.utlis.ServerI18nAdapterHelper
import com.jallalia.lib.widget.dialog.BaseNiceDialog
import com.jallalia.lib.widget.dialog.ConfirmCancelDialog
import com.jallalia.module.im.R
import com.jallalia.module.im.ui.chat.ChatActivity
import com.jallalia.utlis.ToastUtil

fun ChatActivity.showBannedGroupDialog(groupId: Long, reason : String) {
    val dialog = ConfirmCancelDialog()
            .setTitle(ServerI18nAdapterHelper.adapt(reason))
            .setCancel(getString(R.string.txt_ok))
            .setConfirm(getString(R.string.im_del_and_quit_group))
            .setCancelListener {
                this.finish()
            }
            .setConfirmListener {
                IMGroupManager.getInstance().quiteGroup(groupId, object : IMDataCallBack<Long> {

                    override fun onSuccess(currentTimeMillis: Long) {
                        ToastUtil.showShort(getString(R.string.im_quit_group_succ))

                        // The labelled this targets the activity, since a bare this here is the
                        // callback object.
                        this@showBannedGroupDialog.finish()
                    }

                    override fun onError(errCode: Int, errMsg: String) {
                        ToastUtil.showShort(errMsg)
                    }
                })
            }
            .setOutCancel(false)
            .setOutByBackpress(true)
    dialog.show(supportFragmentManager, "banned_group_dialog")
}

fun ChatActivity.hideBannedGroupDialog() {
    val fragment = supportFragmentManager.findFragmentByTag("banned_group_dialog")
    // Nothing happens when no fragment holds the tag or when that fragment is not a
    // BaseNiceDialog.
    if (fragment is BaseNiceDialog){
        if (fragment.dialog!!.isShowing) {
            fragment.dialog!!.dismiss() // 关闭 Dialog
        }
        // 通过事务移除 Fragment
        supportFragmentManager.beginTransaction().remove(fragment).commit()
    }
}
