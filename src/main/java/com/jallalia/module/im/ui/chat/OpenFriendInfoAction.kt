/*
 * Boolean callback that opens the friend profile for the chat's identify. It then refreshes
 * privilege state and redraws the whole list if that refresh reports a change.
 */
package com.jallalia.module.im.ui.chat

import com.jallalia.module.im.R
import com.jallalia.module.im.model.BaseMessage
import com.jallalia.module.im.ui.friends.FriendInfoActivity

import org.jetbrains.anko.startActivity

/**
 * 打开好友信息
 *
 */
internal class OpenFriendInfoAction(
        private val activity: ChatActivity
) : (Boolean) -> Unit {
    override fun invoke(p1: Boolean) {
        // With no identify nothing opens, but the privilege refresh below still runs.
        activity.identify?.let {
            activity.startActivity<FriendInfoActivity>(
                    "extraId" to it
            )
            activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
        }
        //刷新权限
        if (BaseMessage.refreshPrivilegeStatus()) {
            activity.adapter!!.notifyDataSetChanged()
        }
    }

}
