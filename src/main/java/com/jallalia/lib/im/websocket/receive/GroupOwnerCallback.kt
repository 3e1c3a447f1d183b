/*
 * Once the name lookup returns, builds a label for whoever changed the group setting. It then
 * hands that label, with all the stored message context, to MakeMsg to log and to build destroy
 * data. Lookup errors are ignored, so nothing reaches onBack on failure.
 */
package com.jallalia.lib.im.websocket.receive

import com.google.gson.JsonElement
import com.jallalia.im.basic.bean.IMBeanName
import com.jallalia.im.basic.bean.SystemMsg
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.lib.im.IMDataCallBack
import com.jallalia.lib.im.IMGroupManager
import com.jallalia.lib.im.R
import com.jallalia.lib.im.websocket.model.WsReceiveMsg
import com.jallalia.utlis.Utils

class GroupOwnerCallback(
    private val reso: WsReceiveMsg<JsonElement>,
    private val isSelf: Boolean,
    private val makeMsg: MakeMsg,
    private val json: SystemMsg.sysSingleTimerClear?,
    private val contactId: Long,
    private val type: IMConversationType,
    private val onBack: MakeMsg.OnMsgBack,
    private val isOffline: Boolean
) : IMDataCallBack<IMBeanName> {
    override fun onSuccess(obj: IMBeanName) {
        val isGroupOwner = IMGroupManager.getInstance()
            .isGroupOwner(reso.groupid.toLong(), reso.senderid.toLong())
        // isSelf is checked first, so a change the current user made reads as "you" even when that
        // user owns the group. Otherwise the owner label is used, or a manager label formatted
        // with the returned owner name.
        val userName = if (isSelf) {
            // 自己
            Utils.getContext().getString(R.string.you)
        } else {
            if (isGroupOwner) {
                Utils.getContext().getString(R.string.im_group_owner)
            } else {
                Utils.getContext().getString(R.string.im_group_manager, obj.owner)
            }
        }
        makeMsg.log(userName)
        makeMsg.makeDestroyData(
            json,
            userName,
            contactId,
            reso,
            type,
            isSelf,
            onBack,
            isOffline
        )
    }

    override fun onError(errCode: Int, errMsg: String) {

    }
}
