/*
 * Handles the result of a name lookup for a group rename by building a system notice. The notice
 * says who renamed the group and what the new name is, taken from data.msg. Saving is asynchronous
 * through MessageTask, and GreatGroupNameSavedCallback finishes the work: conversation record,
 * group info and events. So nothing but the notice itself is touched here.
 */
package com.jallalia.lib.im.websocket.receive

import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.bean.IMBeanName
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.im.basic.enums.status.SendStatus
import com.jallalia.lib.im.IMDataCallBack
import com.jallalia.lib.im.R
import com.jallalia.lib.im.db.MessageTask
import com.jallalia.lib.im.utils.SystemMsgUtils
import com.jallalia.lib.im.websocket.model.WsDataGroup
import com.jallalia.utlis.Utils

internal class GreatGroupNameCallback(
        private var data: WsDataGroup,
        private val groupId: Long,
        private val onBack: MakeMsg.OnMsgBack?,
        private var resolver: ResolveGroupMsg,
        private val isOffline: Boolean
) : IMDataCallBack<IMBeanName> {

    /**
     * If the lookup fails, no notice is saved and the rename is not applied to the local group
     * info.
     */
    override fun onError(errCode: Int, errMsg: String) {
        //do nothing
    }

    /**
     * obj.owner is the renamer's display name. The message starts with local id 0L, and the save
     * callback replaces it with the stored row id.
     */
    override fun onSuccess(obj: IMBeanName) {
        //做群系统聊消息
        IMBeanMessage(
                0L,
                groupId,
                data.msgId,
                data.senderid.toLong(),
                IMConversationType.Group,
                SystemMsgUtils.getMsg(Utils.getContext().getString(R.string.im_someone_change_group_name, obj.owner, data.msg)),
                null,
                false,
                IMElemType.System,
                data.date,
                SendStatus.sendSuss,
                0
        ).run {
            // The same message object goes to the save callback so it can assign dbId and post it
            // once the insert finishes.
            MessageTask.getInstance().saveMsg(this, GreatGroupNameSavedCallback(data, onBack, groupId, resolver, this, isOffline))
        }
    }
}
