/*
 * Boolean callback that opens group info for the chat and passes along the group's member limit.
 * It then refreshes privileges and redraws the list when they changed.
 */
package com.jallalia.module.im.ui.chat

import com.jallalia.module.im.R
import com.jallalia.module.im.model.BaseMessage
import com.jallalia.module.im.presenter.ChatPresenter
import com.jallalia.module.im.ui.group.GroupInfoActivity

import org.jetbrains.anko.startActivity

/**
 * 打开群信息
 *
 */
internal class OpenGroupInfoAction(
        private val activity: ChatActivity
) : (Boolean) -> Unit {

    override fun invoke(p1: Boolean) {
        // Takes the presenter's latest limit value. When there is no value or no maxNumber yet, it
        // passes 10000.
        val status =(activity.presenter!!as ChatPresenter).groupLimitInfo.value?.maxNumber?: 10000
        activity.startActivity<GroupInfoActivity>(
                "extraId" to activity.identify,
                "extraStatus" to status

        )
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
        //刷新权限
        if (BaseMessage.refreshPrivilegeStatus()) {
            activity.adapter!!.notifyDataSetChanged()
        }
    }


}
