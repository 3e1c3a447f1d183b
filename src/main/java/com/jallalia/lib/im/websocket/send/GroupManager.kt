/*
 * Runs one group operation over the websocket and reports its outcome through a single
 * IMDataCallBack. Each instance registers itself on the event bus when constructed. Every request
 * goes through sendGroupMsg, which arms the base timer under key 0 before sending. The result is
 * settled either by the first group event received or by outTimer. Both paths unregister from the
 * bus, so replies to a later request on the same instance are not delivered. Set the callback
 * before calling an operation, because with no callback the results are dropped by the safe calls.
 */
package com.jallalia.lib.im.websocket.send

import com.google.gson.JsonObject
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.event.EventGroup
import com.jallalia.im.basic.event.EventGroupAddMember
import com.jallalia.im.basic.event.EventJoinGroup
import com.jallalia.im.basic.event.EventKickGroup
import com.jallalia.im.basic.event.EventQuitGroup
import com.jallalia.lib.cons.HttpCons
import com.jallalia.lib.im.IMDataCallBack
import com.jallalia.lib.im.websocket.model.WsDataGroup
import com.jallalia.lib.im.websocket.model.WsSendBody
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.lib.utlis.UserInfoUtils
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 群操作
 */
class GroupManager : BaseManager() {
    /**
     * Receives the group id, or 0, on success and a code with a message on failure. While it is
     * null, results are discarded.
     */
    private var mIMDataCallBack: IMDataCallBack<Long>? = null

    /**
     * Registration happens in the constructor, so each new instance subscribes before any request
     * is sent.
     */
    init {
        EventBusUtils.register(this)
    }

    /**
     * Timeout path: reports code -200 with the network error text, then unregisters so that a
     * reply arriving afterwards does not reach this instance.
     */
    override fun outTimer(dbId: Long) {
        mIMDataCallBack?.onError(-200, HttpCons.ERROR_NET)
        EventBusUtils.unregister(this)
    }

    fun setIMDataCallBack(callBack: IMDataCallBack<Long>) {
        mIMDataCallBack = callBack
    }

    //建群
    fun createGroup(contactId: List<String>) {
        // A new group has no id yet, so no id is set and only the member list and content type 613
        // are sent.
        sendGroupMsg(
            WsSendBody(
                data = WsDataGroup(users = contactId, contentType = 613),
                msgType = IMConversationType.CreateGroup
            )
        )
    }

    //拉人
    fun addGroupMember(groupId: Long, contactId: List<String>, contentType: Int) {
        // Unlike creation, the content type here comes from the caller. The group id goes in the
        // body's id field.
        sendGroupMsg(
            WsSendBody(
                data = WsDataGroup(users = contactId, contentType = contentType)
                , msgType = IMConversationType.GROUPADDMEMBER, id = groupId.toString()
            )
        )
    }

    //退群
    fun quitGroup(groupId: Long) {
        // Quitting carries no data; the group id alone identifies the request.
        sendGroupMsg(
            WsSendBody(
                msgType = IMConversationType.QUITGROUP
                , id = groupId.toString()
            )
        )
    }

    //踢人
    fun kickMember(groupId: Long, contactId: List<String>) {
        sendGroupMsg(
            WsSendBody(
                data = WsDataGroup(users = contactId)
                , msgType = IMConversationType.KICKGROUP
                , id = groupId.toString()
            )
        )
    }

    //群名字更改
    fun updateGroupName(groupId: Long, groupName: String) {
        // A rename reuses the CreateGroup msgType with the group id set. Its contentType of 77 is
        // what tells it apart from creation (613) and notice updates (99).
        sendGroupMsg(
            WsSendBody(
                data = WsDataGroup(text = groupName, contentType = 77)
                , msgType = IMConversationType.CreateGroup
                , id = groupId.toString()
            )
        )
    }

    //群相册
    fun groupAlbum(groupId: Long, count: Int, cover: String) {
        // The album payload is built here as a JSON string and sent as the text field. If no user
        // info is loaded, nickname is written as JSON null.
        val text = JsonObject().apply {
            addProperty("count", count)
            addProperty("cover", cover)
            addProperty("userId", UserInfoUtils.getInstance().userId)
            addProperty("nickname", UserInfoUtils.getInstance().userInfo?.nickname)
        }.toString()
        //会员使用自己的气泡
        val bubbleId = UserInfoUtils.getInstance().userInfo?.takeIf { UserInfoUtils.getInstance().isVip }?.bubbleId ?: 0
        // bubbleId falls back to 0 when user info is missing or the user is not VIP. For example,
        // a non-VIP user with bubbleId 5 still sends 0.
        sendGroupMsg(
            WsSendBody(
                data = WsDataGroup(
                    text = text,
                    contentType = 1030,
                    bubbleId = bubbleId
                ), msgType = IMConversationType.Group, id = groupId.toString()
            )
        )
    }

    //群公告更改
    fun updateGroupNotice(groupId: Long, notice: String) {
        //会员使用自己的气泡
        val bubbleId = UserInfoUtils.getInstance().userInfo?.takeIf { UserInfoUtils.getInstance().isVip }?.bubbleId ?: 0
        sendGroupMsg(
            WsSendBody(
                data = WsDataGroup(text = notice, contentType = 99, bubbleId = bubbleId)
                , msgType = IMConversationType.CreateGroup
                , id = groupId.toString()
            )
        )
    }

    //加入群
    fun joinGroup(groupId: Long, data: String? = null) {
        // The optional data string is sent as-is, possibly null, rather than wrapped in a
        // WsDataGroup.
        sendGroupMsg(
            WsSendBody(
                data = data
                , msgType = IMConversationType.JOINGROUP
                , id = groupId.toString()
            )
        )
    }

    /**
     * 发送数据
     */
    fun sendGroupMsg(body: WsSendBody<Any?>) {
        // The timer is armed before the send, so the timeout covers the whole round trip. Every
        // request shares key 0, which each reply handler cancels.
        startTimer(0)
        sendMsg(body)
    }


    /**
     * All five handlers follow one shape: cancel key 0, report the status, then unregister.
     * Whichever of these event types arrives first ends the wait, whatever operation was sent.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventGroup) {
        cancelTimer(0)

        if (event.status) {
            // A success that carries no group id is reported as 0.
            mIMDataCallBack?.onSuccess(event.group ?: 0)
        } else {
            mIMDataCallBack?.onError(-1, event.msg!!)
        }

        EventBusUtils.unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventGroupAddMember) {
        cancelTimer(0)

        if (event.status) {
            mIMDataCallBack?.onSuccess(event.group ?: 0)
        } else {
            mIMDataCallBack?.onError(-1, event.msg!!)
        }

        EventBusUtils.unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventQuitGroup) {
        cancelTimer(0)

        if (event.status) {
            mIMDataCallBack?.onSuccess(event.group ?: 0)
        } else {
            mIMDataCallBack?.onError(-1, event.msg!!)
        }

        EventBusUtils.unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventKickGroup) {
        cancelTimer(0)

        if (event.status) {
            mIMDataCallBack?.onSuccess(event.group ?: 0)
        } else {
            mIMDataCallBack?.onError(-1, event.msg!!)
        }

        EventBusUtils.unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventJoinGroup) {
        cancelTimer(0)

        if (event.status) {
            mIMDataCallBack?.onSuccess(event.group ?: 0)
        } else {
            // Join is the only handler that forwards the server's code, falling back to -1. The
            // others always report -1.
            mIMDataCallBack?.onError(event.code ?: -1, event.msg!!)
        }

        EventBusUtils.unregister(this)
    }
}
