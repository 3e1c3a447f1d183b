/*
 * Handles an invitee accepting a group invitation. The presenter calls agreeGroupInvite with the
 * group and inviter and registers the request through addSubscribe. On success it marks the stored
 * invite message as agreed, then tells the view that the join succeeded.
 */
package com.jallalia.module.im.presenter

import com.jallalia.im.basic.bean.MsgGroupInvite
import com.jallalia.lib.http.SocketLiveData
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.im.dbsel.IMMessageExt
import com.jallalia.lib.im.http.GroupSocketApi
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.utlis.ToastUtil

class GroupInviteDetailPresenter : SocketLiveData<GroupInviteDetailContract.View>() {

    /**
     * 被邀请者同意加群
     */
    fun subInviteeAgree(inviteMsg: MsgGroupInvite, mDbId: Long?) {
        // Failure code 600 shows the limit message. Code 400 is treated like success: the stored
        // message is updated and a join is reported. Any other code reports failure and shows msg
        // as a toast. When mDbId is null, neither success nor code 400 updates the database or the
        // view.
        addSubscribe(

            GroupSocketApi
                .agreeGroupInvite(inviteMsg.group_id, inviteMsg.inviter)
                .setOnFail { code, msg, e ->
                    when (code) {
                        600 -> {
                            getView().renderJoinGroupLimit(msg)
                        }
                        400 -> {
                            mDbId?.apply {
                                updateDb(this, inviteMsg)
                                getView().renderJoinGroupSuccess()
                            }
                        }
                        else -> {
                            getView().renderJoinGroupFailed()
                            ToastUtil.showShort(msg)
                        }
                    }
                }
                .setOnSuss { data, msg ->
                    mDbId?.apply {
                        updateDb(this, inviteMsg)
                        getView().renderJoinGroupSuccess()
                    }
                }
        )
    }

    /**
     * Sets isAgree on the invite, serializes it to JSON, and writes that string as the info of
     * message dbId. The two null arguments are passed unchanged to updateMessageInfo.
     */
    fun updateDb(dbId: Long, inviteMsg: MsgGroupInvite) {
        inviteMsg.isAgree = true
        val infoStr = JsonUtils.getJsonStr(inviteMsg)
        IMMessageExt.updateMessageInfo(
            IMManagerExt.getInstance().messageManager, dbId, null, null,
            infoStr
        )
    }
}
