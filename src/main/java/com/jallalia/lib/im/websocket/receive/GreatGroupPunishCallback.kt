/*
 * Turns a member switching the screenshot penalty on or off into notice text naming obj.member. It
 * hands the text to resolver.dealScreenShotPunish and then posts EventGroupPunish. A failed name
 * lookup produces neither a notice nor an event.
 */
package com.jallalia.lib.im.websocket.receive

import com.jallalia.im.basic.bean.IMBeanName
import com.jallalia.im.basic.event.EventGroupPunish
import com.jallalia.lib.extend.toBoolean
import com.jallalia.lib.im.IMDataCallBack
import com.jallalia.lib.im.R
import com.jallalia.lib.im.websocket.model.WsDataGroup
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.utlis.Utils

internal class GreatGroupPunishCallback(
        private var data: WsDataGroup,
        private var resolver: ResolveGroupMsg,
        private val groupId: Long,
        private var onBack: MakeMsg.OnMsgBack?
) : IMDataCallBack<IMBeanName> {

    /**
     * On failure the penalty change is neither announced nor broadcast.
     */
    override fun onError(errCode: Int, errMsg: String) {
        //do nothing
    }

    /**
     * data.msg carries the new state as a number. A non-numeric msg reads as the close text.
     */
    override fun onSuccess(obj: IMBeanName) {
        //成员开启或关闭截屏惩罚
        var msgContent = Utils.getContext().getString(
                if ((data.msg).toIntOrNull().toBoolean()) R.string.im_other_open_group_punish_msg else R.string.im_other_close_group_punish_msg
                , obj.member)
        // The notice is handled first. The event follows with groupId and the payload's date.
        resolver.dealScreenShotPunish(groupId, data, msgContent, onBack)
        //发事件通知截屏惩罚状态改变
        EventBusUtils.post(EventGroupPunish(groupId, data.date))
    }

}
