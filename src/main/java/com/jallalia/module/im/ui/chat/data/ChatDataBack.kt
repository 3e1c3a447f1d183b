package com.jallalia.module.im.ui.chat.data

import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.module.im.model.BaseMessage

/**
 * ChatDataController 回调聊天界面的接口（由 ChatActivity 实现）。
 */
interface ChatDataBack {
    /** 首次加载后查询 @ 消息，size 为本次加载的条数 */
    fun startGetAtMsg(size: Int)

    /** 列表数据已变，按差异刷新 */
    fun refreshAdapter(datas: MutableList<BaseMessage>)

    /** 全量刷新；datas 为 null 时只重绘当前数据 */
    fun refreshAdapterByNotify(datas: MutableList<BaseMessage>?, isFirst: Boolean = false)

    /**
     * Scrolls to a position; negative values are requests: -1 a message of this chat arrived,
     * -2 a new message was added, -3 offline messages were merged, -4 a placeholder was added.
     */
    fun scrollItem(index: Int)

    /** 进入时的第一条未读消息 */
    fun getFirstUnReadMsg(): IMBeanMessage?

    fun dealReceiveNewMsg(msg: IMBeanMessage)

    fun refreshItem(index: Int, item: BaseMessage)

    fun hideMultiSelect()

    /** 重新加载消息，time 为 null 时从最新开始 */
    fun getMessageList(time: Long?)

    fun dealWithDrawMsg(msg: IMBeanMessage)

    fun dealWithDrawMsgNotCurrentChatId(msg: IMBeanMessage)

    fun groupDismiss(chatId: Long)
}
