/*
 * Turns a group-wide mute being switched on or off into notice text and hands it to
 * resolver.dealShutUp. Both the success and error paths go on to dealShutUp, so a failed name
 * lookup still produces a notice. A contentType of CONTENT_TYPE_111 picks the turn-on text. Any
 * other value picks the turn-off text.
 */
package com.jallalia.lib.im.websocket.receive

import com.jallalia.im.basic.bean.IMBeanName
import com.jallalia.lib.im.IMDataCallBack
import com.jallalia.lib.im.R
import com.jallalia.lib.im.websocket.model.WsDataGroup
import com.jallalia.utlis.Utils

internal class GreatGroupAllMuteCallback(
        private var data: WsDataGroup,
        private var resolver: ResolveGroupMsg,
        private val groupId: Long,
        private var onBack: MakeMsg.OnMsgBack?
) : IMDataCallBack<IMBeanName> {

    /**
     * When the lookup fails, the text falls back to data.senderName, the name carried in the
     * socket payload itself.
     */
    override fun onError(errCode: Int, errMsg: String) {
        var msgContent = if (data.contentType == WsDataGroup.CONTENT_TYPE_111) {//个人发起全员禁言
            Utils.getContext().getString(R.string.im_someone_turn_on_all_mute, data.senderName)
        } else {//个人取消全员禁言
            Utils.getContext().getString(R.string.im_someone_turn_off_all_mute, data.senderName)
        }
        resolver.dealShutUp(data, groupId, msgContent, onBack)
    }

    /**
     * On success, the looked-up obj.owner fills the same template instead of the payload's sender
     * name.
     */
    override fun onSuccess(obj: IMBeanName) {
        var msgContent = if (data.contentType == WsDataGroup.CONTENT_TYPE_111) {//个人发起全员禁言
            Utils.getContext().getString(R.string.im_someone_turn_on_all_mute, obj.owner)
        } else {//个人取消全员禁言
            Utils.getContext().getString(R.string.im_someone_turn_off_all_mute, obj.owner)
        }
        resolver.dealShutUp(data, groupId, msgContent, onBack)
    }
}
