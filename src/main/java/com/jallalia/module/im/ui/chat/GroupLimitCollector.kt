/*
 * Reacts to each super-group limit value from a flow by switching the chat input between limited
 * and normal mode. For the group owner, it also opens the limit prompt when the info asks for it.
 * A null value does nothing.
 */
package com.jallalia.module.im.ui.chat

import com.jallalia.lib.im.bean.BeanSuperGroupInfo
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.module.im.R
import com.jallalia.module.im.widget.chat.chatinput.WeChatInput
import com.tencent.mars.xlog.Mloger

import kotlinx.coroutines.flow.FlowCollector

/**
 * ChatActivity 群聊限制收集
 *
 */
internal class GroupLimitCollector(
        private val activity: ChatActivity
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        (value as BeanSuperGroupInfo?)?.run {
            // Compares the owner in the activity's cached group info with the current user id.
            val isGroupOwner = activity.mGroupInfo?.owner == UserInfoUtils.getInstance().userId
            if (isWithLimit) {
                activity.findViewById<WeChatInput>(R.id.chatInput).setSuperGroupLimit(isGroupOwner, maxNumber, superMaxNumber)
            } else {
                activity.findViewById<WeChatInput>(R.id.chatInput).restoreFromGroupLimit()
            }

            Mloger.d("群聊限制 群主：$isGroupOwner 限制：${isWithLimit} 群主展示弹窗：${needShowSuperGroupLimit()}")

            // Only the owner sees the prompt, which receives both the normal and the super limit.
            if (isGroupOwner && needShowSuperGroupLimit()) {
                //群主进入群聊触发
                activity.onClickSuperGroupLimit(maxNumber, superMaxNumber)
            }
        }
    }

}
