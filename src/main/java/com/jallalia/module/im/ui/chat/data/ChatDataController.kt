/*
 * Keeps the in-memory message list of one open chat and pushes each change to the screen through
 * ChatDataBack. After setChatData fixes chatId and type, the screen feeds history pages, send
 * results and offline batches through the render methods. EventBus handlers registered on
 * ON_CREATE bring in new, edited, withdrawn, deleted and read-marked messages. Each path turns
 * IMBeanMessage beans into BaseMessage rows with MessageFactory, gives each row a time reference
 * through setHasTime, edits newData, then calls refreshAdapter or refreshAdapterByNotify and often
 * scrollItem. For normal group members, group-operation notices are dropped by contentType code or
 * by matching their text against localized templates. Many updates lock on newData itself, and the
 * helpers they call take the same lock again.
 */
package com.jallalia.module.im.ui.chat.data

import android.text.TextUtils

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.bean.MsgVoice
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.im.basic.enums.status.SendStatus
import com.jallalia.im.basic.event.ChatReceiveMsgIng
import com.jallalia.im.basic.event.EventChatDelMsg
import com.jallalia.im.basic.event.EventChatDelMsgByIds
import com.jallalia.im.basic.event.EventChatRefresh
import com.jallalia.im.basic.event.EventChatRefreshData
import com.jallalia.im.basic.event.EventConversationRefresh
import com.jallalia.im.basic.event.EventFriendsNickRefresh
import com.jallalia.im.basic.event.EventGroupDismiss
import com.jallalia.im.basic.event.EventGroupMemberNickRefresh
import com.jallalia.im.basic.event.EventMsgReadStatusMark
import com.jallalia.im.basic.event.EventReciveEditMsg
import com.jallalia.im.basic.event.EventScreenshotDeleteMessage
import com.jallalia.im.basic.event.EventUpdateConversation
import com.jallalia.im.basic.event.EventWithDrawMedia
import com.jallalia.im.basic.event.EventWithDrawMsg
import com.jallalia.im.basic.event.EventWithdrawMerge
import com.jallalia.lib.api.bean.EventChangeAvatar
import com.jallalia.lib.extend.toBoolean
import com.jallalia.lib.extend.toInt
import com.jallalia.lib.file.bean.EventWithdrawFile
import com.jallalia.lib.im.IMConfig
import com.jallalia.lib.im.IMFriendsManager
import com.jallalia.lib.im.IMGroupManager
import com.jallalia.lib.im.bean.EventGroupMsgReadStatusMark
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.module.im.R
import com.jallalia.module.im.model.BaseMessage
import com.jallalia.module.im.model.BaseVoiceMessage
import com.jallalia.module.im.model.MessageFactory
import com.jallalia.module.im.presenter.SecretConversationPresenter
import com.jallalia.module.im.ui.chat.utils.ChatMsgMultSelectUtils
import com.jallalia.module.im.ui.chat.utils.ChatPopupManager
import com.jallalia.module.im.utils.audioplay.AppAudioPlayer
import com.jallalia.utlis.TimeUtils
import com.jallalia.utlis.Utils
import com.tencent.mars.xlog.Mloger

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Must be added as an observer of a Lifecycle, because the ON_CREATE and ON_DESTROY callbacks
 * below are what subscribe it to EventBus and unsubscribe it; without that no event handler in
 * this class runs.
 */
class ChatDataController : LifecycleObserver {
    /**
     * Set only by setChatData. Any method that compares type before that call throws
     * UninitializedPropertyAccessException, and that includes the event handlers once they are
     * registered.
     */
    private lateinit var type: IMConversationType
    /**
     * Stays 0 until setChatData, so before then the event filters compare incoming chat ids
     * against 0.
     */
    private var chatId: Long = 0
    /**
     * Every call through this callback uses ?., so with a null callback the list still changes but
     * nothing is shown or scrolled.
     */
    var dataBack: ChatDataBack? = null
    /**
     * The rows handed to the adapter. renderMsgList sorts the list, and new and offline messages
     * are appended, which keeps createTime rising toward the end. Most refreshes pass this same
     * instance, so a holder of the list sees later changes.
     */
    val newData = mutableListOf<BaseMessage>()
    /**
     * Built on first use, and it is used only when the chat partner is a secret friend.
     */
    private val mSecretConversationPresenter by lazy {
        SecretConversationPresenter()
    }

    /**
     * Must run before any render method or event, because it fixes the chatId and type that
     * incoming events are matched against.
     */
    fun setChatData(chatId: Long, type: IMConversationType) {
        this.chatId = chatId
        this.type = type
    }

    fun setChatDataBack(back: ChatDataBack) {
        this.dataBack = back
    }

    /**
     * 判断是否为普通用户（非管理员）
     */
    private fun isNormalUser(): Boolean {
        // Returns false for any non-group chat, so single chats skip all operation-message
        // filtering. The privilege flag is read without a group id.
        return type == IMConversationType.Group && !UserInfoUtils.getInstance().isPrivilege()
    }

    /**
     * 判断是否为群操作类消息（通过消息内容解析）
     */
    private fun isGroupOperationMessage(message: BaseMessage): Boolean {
        // A null bean or null text is treated as empty text.
        val content = message.message?.msg ?: ""
        
        // 检查 extra 字段是否为 90989
        if (message.message?.extra == "90989") {
            return true
        }
        
        // 检查消息内容是否包含群操作相关的关键字
        val context = Utils.getContext()
        // Templates of the notices to hide. Adding a string resource here widens the filter for
        // every normal group member's history pages.
        val keywords = mutableListOf(
            R.string.im_someone_change_group_name,
            R.string.im_group_owner_turn_on_all_mute,  // 群主开启全员禁言
            R.string.im_group_owner_turn_off_all_mute, // 群主解除全员禁言
            R.string.im_super_group_owner,             // 转让群消息
            R.string.im_sg_mute_of,
            R.string.im_sg_dismiss_mute_of,
            R.string.im_you_open_group_punish_msg,   // 惩罚消息-开启
            R.string.im_owner_open_group_punish_msg, // 惩罚消息-开启
            R.string.im_other_open_group_punish_msg, // 惩罚消息-开启
            R.string.im_you_close_group_punish_msg,  // 惩罚消息-结束
            R.string.im_owner_close_group_punish_msg, // 惩罚消息-结束
            R.string.im_sb_turned_on_screenshot_notify, // 开启截屏通知消息
            R.string.im_sb_turned_off_screenshot_notify, // 关闭截屏通知消息
            R.string.im_screenshot_notice,
            R.string.im_you_withdrea_someone_msg,    // 撤回...的消息
            R.string.im_condition_temp_group_auth_close,
            R.string.im_condition_temp_group_auth_open,
            R.string.toast_group_protect_close,      // 已关闭防爆群消息
            R.string.toast_group_protect_open         // 已开启防爆群消息
        )
        
        // forEach takes an inline lambda, so return true leaves the whole function at the first
        // matching template. A resource lookup or regex that throws only skips that template.
        keywords.forEach { id ->
            try {
                // getString is called without format arguments, so the template comes back with
                // its %1$s-style placeholders intact for the split below.
                var keyword = context.getString(id)
                // Only the first line of a multi-line template is matched, so notice text that
                // differs after its first line still counts.
                if (keyword.contains("\n")) {
                    keyword = keyword.split("\n")[0]
                }
                // A template's placeholders (%1$s) stand for names, so its literal parts are matched in order.
                if (Regex(keyword.split(Regex("%\\d\\$[sd]")).joinToString("[\\s\\S]*") { Regex.escape(it) }).containsMatchIn(content)) {
                    // Example: a template such as "%1$s changed the group name to %2$s" splits
                    // into an empty part, " changed the group name to " and another empty part.
                    // Escaped and joined with [\s\S]*, it matches "X changed the group name to Y".
                    // The split only recognises single-digit %n$s and %n$d placeholders.
                    return true
                }
            } catch (e: Exception) {
            }
        }
        
        return false
    }

    /**
     * 判断是否为群操作类消息（通过消息类型）
     */
    private fun isGroupOperationMessageType(type: Int): Boolean {
        // Matches only the numeric contentType code against the enum entries; the text is not
        // consulted here.
        return GroupOperationMessageType.values().any { it.type == type }
    }

    /**
     * 判断是否为群操作类消息（IMBeanMessage 版本）
     */
    private fun isGroupOperationMessageFromIMBean(message: IMBeanMessage): Boolean {
        val content = message.msg ?: ""
        
        // 检查 extra 字段是否为 90989
        if (message.extra == "90989") {
            return true
        }
        
        // 检查消息内容是否包含群操作相关的关键字
        val context = Utils.getContext()
        // Declared as a MutableList so the invite templates can be appended below. The base set
        // equals the one in isGroupOperationMessage, and the two lists must be kept in step by
        // hand.
        val keywords: MutableList<Int> = mutableListOf(
            R.string.im_someone_change_group_name,
            R.string.im_group_owner_turn_on_all_mute,  // 群主开启全员禁言
            R.string.im_group_owner_turn_off_all_mute, // 群主解除全员禁言
            R.string.im_super_group_owner,             // 转让群消息
            R.string.im_sg_mute_of,
            R.string.im_sg_dismiss_mute_of,
            R.string.im_you_open_group_punish_msg,   // 惩罚消息-开启
            R.string.im_owner_open_group_punish_msg, // 惩罚消息-开启
            R.string.im_other_open_group_punish_msg, // 惩罚消息-开启
            R.string.im_you_close_group_punish_msg,  // 惩罚消息-结束
            R.string.im_owner_close_group_punish_msg, // 惩罚消息-结束
            R.string.im_sb_turned_on_screenshot_notify, // 开启截屏通知消息
            R.string.im_sb_turned_off_screenshot_notify, // 关闭截屏通知消息
            R.string.im_screenshot_notice,
            R.string.im_you_withdrea_someone_msg,    // 撤回...的消息
            R.string.im_condition_temp_group_auth_close,
            R.string.im_condition_temp_group_auth_open,
            R.string.toast_group_protect_close,      // 已关闭防爆群消息
            R.string.toast_group_protect_open         // 已开启防爆群消息
        )
        // In a group whose showInviteMessage reads true through toBoolean, join, invite and
        // welcome notices also count as operation messages. Outside groups, or with no group info,
        // the flag is false and these notices are kept.
        if (getGroupShowInviteMessage()){
            keywords.add(R.string.im_a_invite_b_to_join_group)
            keywords.add(R.string.im_someone_join_group_by_code)
            keywords.add(R.string.im_someone_join_group_by_scan)
            keywords.add(R.string.im_someone_join_group_by_search)
            keywords.add(R.string.im_someone_invite_you_join_group)
            keywords.add(R.string.im_use_mo_scan_the_qr)
            keywords.add(R.string.im_use_mo_scan_the_qr_2)
            keywords.add(R.string.im_use_mo_scan_the_qr)
            keywords.add(R.string.im_welcome_u_join_group)
        }

        // Uses the same test as isGroupOperationMessage: only the first line is matched,
        // placeholders act as wildcards, the first match returns true and a template that throws
        // is skipped.
        keywords.forEach { id ->
            try {
                var keyword = context.getString(id)
                if (keyword.contains("\n")) {
                    keyword = keyword.split("\n")[0]
                }
                // A template's placeholders (%1$s) stand for names, so its literal parts are matched in order.
                if (Regex(keyword.split(Regex("%\\d\\$[sd]")).joinToString("[\\s\\S]*") { Regex.escape(it) }).containsMatchIn(content)) {
                    return true
                }
            } catch (e: Exception) {
            }
        }
        return false
    }

    /**
     * 过滤群操作类消息（仅针对普通用户，管理员可以看到所有消息）
     */
    private fun filterGroupOperationMessages(messages: List<BaseMessage>): List<BaseMessage> {
        // Only normal group members are filtered; everyone else gets the input list back as is.
        if (!isNormalUser()) {
            // 管理员可以看到所有消息
            return messages
        }
        
        // 普通用户：过滤掉群操作类消息
        return messages.filter { !isGroupOperationMessage(it) }
    }

    /**
     * 渲染消息列表
     */
    fun renderMsgList(datas: List<BaseMessage>) {
        // Set only when the list starts empty. That selects the notifying refresh and the
        // first-load side effects below.
        var needNotify = false
        // An empty list means the first page for this chat, or the first page after clear(). The @
        // message lookup is then started with the page size, and the conversation's last message
        // is saved once.
        if (newData.isEmpty()) {
            needNotify = true
            //没有数据时查询@消息
            dataBack?.startGetAtMsg(datas.size)

            //更新会话的最后一条消息
            IMManagerExt.getInstance().conversationManager.saveConversationLastMsg(chatId, type)
        }
        // 过滤群操作类消息（仅针对普通用户）
        val filteredDatas = filterGroupOperationMessages(datas)
        // 去掉列表中已存在的消息
        val renderData = filteredDatas.filter { message ->
            newData.firstOrNull { it.message?.dbId == message.dbId } == null
        }
        // Counts rows after filtering and dbId de-duplication. A LatestUnread marker inserted by
        // addFirstUnReadTip is not included.
        val addDataSize = renderData.size
        // Each insert goes to index 0, so a newest-first batch ends up oldest-first at the front.
        // Each message's time reference is the createTime of the next, older entry in the
        // de-duplicated batch. The oldest entry gets null.
        renderData.forEachIndexed { index, it ->
            if (index != renderData.size - 1) {
                // Example: a batch with times 30, 20, 10 gives 30 the reference 20, gives 20 the
                // reference 10 and gives 10 null. After the inserts at index 0 the front reads 10,
                // 20, 30.
                val prevMsg = renderData[index + 1]
                it.setHasTime(prevMsg.createTime)
            } else {
                it.setHasTime(null)
            }
            newData.add(0, it)
            // Runs right after the insert at 0, so a LatestUnread marker lands directly before its
            // message. The stable sort below keeps the marker first because it carries the same
            // createTime.
            addFirstUnReadTip(it)
        }
        if (newData.size > 1) {
            // sortBy is stable and places a null createTime before any value. It interleaves this
            // page with the rows already shown.
            newData.sortBy { it.createTime }
        }
        Mloger.d("renderMsgList----------")
        newData.forEach { i -> Mloger.d("msg:" + i.message) }
        if (needNotify) {
            dataBack?.refreshAdapterByNotify(newData, true)
        } else {
            dataBack?.refreshAdapter(newData)
        }
        // Example: an older page of 20 prepended to 30 shown rows scrolls to index 20, the former
        // first row. A first load of 20 holds only this batch and scrolls to 19, the newest. If a
        // marker was added, the sizes differ and index 20 is again the last row.
        var index = addDataSize
        //列表中只有本次加入的消息时，滚动到最后一条
        if (newData.size == renderData.size) {
            index -= 1
        }
        log("renderMsgList----- " + newData.size + " " + addDataSize + " [currentPosition]" + index)
        dataBack?.scrollItem(index)
    }

    /**
     * 消息发送失败
     */
    fun renderMsgFail(dbId: Long, status: SendStatus, date: Long?) {
        // findLast picks the latest row with this dbId; an unknown dbId changes nothing.
        val m = newData.findLast { it.message?.dbId == dbId }
        val data = m?.message
        if (data != null) {
            // Status and time are written on the bean in place. notifyItemUpdate then rebuilds the
            // row from that same bean and keeps its time flag.
            data.sendStatus = status
            // A null or 0 date keeps the existing createTime.
            if (date != null && date != 0L) {
                data.createTime = date
            }
            notifyItemUpdate(data, "renderMsgFail")
        }
    }

    /**
     * 消息发送成功
     */
    fun renderMsgSuss(
        dbId: Long,
        serverId: Long?,
        date: Long?,
    ) {
        // Lookup, rebuild and replacement run under the list lock, so other code that locks
        // newData cannot shift the index in between.
        synchronized(newData) {
            val index = newData.indexOfLast { it.message?.dbId == dbId }
            if (index != -1) {
                val update = newData[index].message
                if (update != null) {
                    // The row is rebuilt from its current bean instead of being edited in place,
                    // and it keeps the old time flag. !! throws if MessageFactory returns null for
                    // this bean.
                    val message = MessageFactory.getMessage(update)!!
                    message.setHasTime(newData[index].isHasTime())
                    message.message?.sendStatus = SendStatus.sendSuss
                    // A null serverId or date keeps the existing value. Unlike renderMsgFail, a
                    // date of 0 is written.
                    if (serverId != null) {
                        message.message?.serverId = serverId
                    }
                    if (date != null) {
                        message.message?.createTime = date
                    }

                    newData[index] = message
                    // 非普通消息（destroy 不为 0）开始倒计时
                    if (message.message?.destroy != 0) {
                        message.startUpDateTimeDown()
                    }
                    log("renderMsgSuss-----($index)   ")
                    // The whole list is refreshed; the scroll position is left alone.
                    dataBack?.refreshAdapter(newData)
                }
            }
        }
    }

    /**
     * 指定时间段拉取消息至此刷新适配器ImType.
     * @param datas List<IMBeanMessage>
     * @param t Int
     */
    fun renderTimeScopeMsgList(datas: List<IMBeanMessage>, t: Int) {
        // 群聊且为普通成员：过滤掉群操作类消息
        val filteredDatas = if (type == IMConversationType.Group && isNormalUser()) {
            // isNormalUser already requires a group chat, so only normal group members are
            // filtered here.
            datas.filter { !isGroupOperationMessageFromIMBean(it) }
        } else {
            datas
        }
        // There is no dbId de-duplication and no sort here. Each item is inserted at index 0 with
        // the next item's createTime as its reference, so a newest-first batch ends up
        // oldest-first at the front.
        filteredDatas.forEachIndexed { index, item ->
            val m = MessageFactory.getMessage(item)!!
            if (index != filteredDatas.size - 1) {
                val prevItem = filteredDatas[index + 1]
                m.setHasTime(prevItem.createTime)
            } else {
                m.setHasTime(null)
            }
            newData.add(0, m)
            addFirstUnReadTip(m)
        }
        // With t == 1 the front row gets breath. If a LatestUnread marker is at the front, the row
        // behind it gets breath instead, but only when at least three rows exist; with a marker
        // and one message, nothing is marked.
        if (t == 1 && newData.size > 1) {
            //标记第一条消息；第一条是未读占位时标记第二条
            val msg = newData[0]
            if (msg.contentType == IMElemType.LatestUnread) {
                if (newData.size > 2) {
                    newData[1].breath = true
                }
            } else {
                msg.breath = true
            }
        }
        log("renderTimeScopeMsgList-----")
        dataBack?.refreshAdapter(newData)
        // Scrolls to index 0, where the inserted range begins.
        dataBack?.scrollItem(0)
    }

    /**
     * Callers insert msg at index 0 first, so the marker added here at index 0 sits right before
     * it. Matching is exact equality with the first unread message's createTime. With no unread
     * message the reference is 0L, so only a row with createTime 0 would get a marker. Each
     * matching call adds its own marker.
     */
    private fun addFirstUnReadTip(msg: BaseMessage) {
        val unReadTimeScoop = dataBack?.getFirstUnReadMsg()?.createTime ?: 0L
        if (msg.createTime == unReadTimeScoop) {
            msg.latest = true
            val latestUnread = MessageFactory.getMessage(
                IMBeanMessage(
                    contentType = IMElemType.LatestUnread,
                    createTime = dataBack?.getFirstUnReadMsg()?.createTime ?: 0L
                )
            )
            // !! throws if the factory returns null for the LatestUnread bean.
            newData.add(0, latestUnread!!)
        }
    }

    /**
     * 离线消息至此刷新适配器ImType.
     * @param datas List<IMBeanMessage>
     */
    fun renderOfflineMsgList(datas: List<IMBeanMessage>): Pair<Long, Int> {
        // Returns the time of the first batch item newer than the last shown row (0 when there is
        // none), together with the batch size minus the number of rows replaced.
        synchronized(newData) {
            val filteredDatas = if (type == IMConversationType.Group && isNormalUser()) {
                datas.filter { !isGroupOperationMessageFromIMBean(it) }
            } else {
                datas
            }
            // Elvis binds tighter than >, so this compares createTime ?: 0 with the last row's
            // createTime ?: 0. The last row is taken before the batch replaces anything.
            val firstUnReadMsgTime =
                filteredDatas.firstOrNull { it.createTime ?: 0 > newData.lastOrNull()?.createTime ?: 0 }?.createTime
                    ?: 0
            //当前列表中新信息的数量
            var currentListNewMsgCount = 0
            // Every shown entry at or after the batch's first time is replaced by the batch and
            // counted. A batch that is empty after filtering replaces nothing. This needs entries
            // whose createTime is set.
            newData.removeAll {
                // Example: shown times 950 and 1000 with a batch of 950, 1000 and 1100. Both shown
                // rows are removed and counted, the first unread time is 1100, three items are
                // appended and the result is (1100, 1).
                val isNewMessage = filteredDatas.isNotEmpty() && it.message?.createTime!! >= (filteredDatas[0].createTime ?: 0)
                if (isNewMessage) {
                    currentListNewMsgCount++
                }
                isNewMessage
            }
            filteredDatas.forEach {
                val message = MessageFactory.getMessage(it)!!
                // Each appended item takes the createTime of the row that is last at that moment.
                // The items chain to one another, and the first one chains to the last row kept.
                message.setHasTime(newData.lastOrNull()?.createTime)
                newData.add(message)
            }
            log("renderOfflineMsgList-----")
            dataBack?.refreshAdapterByNotify(newData)
            dataBack?.scrollItem(-3)
            val realNewMsgSize = filteredDatas.size - currentListNewMsgCount
            return Pair(firstUnReadMsgTime, realNewMsgSize)
        }
    }

    /**
     * 离线消息至此刷新适配器ImType.
     * @param datas List<IMBeanMessage>
     */
    fun renderOfflineMsgCenter(datas: List<IMBeanMessage>) {
        // 离线消息也应该过滤群操作类消息（仅针对普通用户）
        val filteredDatas = if (type == IMConversationType.Group && isNormalUser()) {
            datas.filter { !isGroupOperationMessageFromIMBean(it) }
        } else {
            datas
        }
        // Uses the same replacement rule as renderOfflineMsgList, but without counting, with the
        // plain refresh and with no scroll.
        newData.removeAll { filteredDatas.isNotEmpty() && it.message?.createTime!! >= (filteredDatas[0].createTime ?: 0) }
        filteredDatas.forEach {
            val message = MessageFactory.getMessage(it)!!
            message.setHasTime(newData.lastOrNull()?.createTime)
            newData.add(message)
        }
        log("renderOfflineMsgCenter-----")
        dataBack?.refreshAdapter(newData)
    }

    fun renderOfflineMsgByAt(datas: List<IMBeanMessage>, atTime: Long) {
        // 离线@消息也应该过滤群操作类消息（仅针对普通用户）
        val filteredDatas = if (type == IMConversationType.Group && isNormalUser()) {
            datas.filter { !isGroupOperationMessageFromIMBean(it) }
        } else {
            datas
        }
        // Shown entries at or after the batch's first time are replaced. A batch that is empty
        // after filtering replaces nothing.
        newData.removeAll { filteredDatas.isNotEmpty() && it.message?.createTime!! >= (filteredDatas[0].createTime ?: 0) }
        // Stays 0 when no item has a createTime equal to atTime.
        var position = 0
        filteredDatas.forEach {
            val message = MessageFactory.getMessage(it)!!
            message.setHasTime(newData.lastOrNull()?.createTime)
            if (it.createTime == atTime) {
                // Computed before the add below, so this is the index of the row before the @
                // message. With 5 rows kept, the message lands at 5 and position is 4. If several
                // items share atTime, each gets breath and the last one sets position.
                position = if (newData.size == 0) 0 else newData.size - 1
                message.breath = true
            }
            newData.add(message)
        }
        log("renderOfflineMsgByAt-----")
        dataBack?.refreshAdapterByNotify(newData)
        dataBack?.scrollItem(position)
    }

    /**
     * 删除指定消息
     * @param ids List<Long>
     */
    fun onDelMessage(ids: List<Long>) {
        synchronized(newData) {
            // Matches BaseMessage.dbId. Unlike the EventChatDelMsgByIds handler, there is no chat
            // check.
            newData.removeAll { ids.contains(it.dbId) }
            dataBack?.refreshAdapter(newData)
        }
    }

    /**
     * 消息收发
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    fun onMessageEvent(msg: IMBeanMessage) {
        // Both chatId and type must match; otherwise only the conversation refresh at the end
        // runs.
        if (msg.chatId == chatId && msg.type == type) {
            // While IMConfig.LOOKHE is set, only messages whose contactId equals it pass.
            if (IMConfig.LOOKHE != null && IMConfig.LOOKHE != msg.contactId) {
                return
            }
            // 群主和管理员能看到所有群操作类消息，其他成员按群配置过滤
            if (type == IMConversationType.Group) {
                // 判断当前用户是否为群主或管理员
                val isGroupOwnerOrAdmin = IMGroupManager.getInstance().isGroupOwnerOrMangerToSelf(msg.chatId)
                // Group owners and managers see every operation message. Members see join/leave
                // messages unless showInviteMessage is 1 (0 shows them, as the history and the
                // stored join rows take it), and other operation types unless
                // showGroupFuncMessage is 0. Missing group info means the message is shown. A System row counts only
                // when its text is an operation notice, as the history loads take it (not the inviter's own row, say).
                if (!isGroupOwnerOrAdmin && isGroupOperationMessageType(msg.contentType.type) && (msg.contentType != IMElemType.System || isGroupOperationMessageFromIMBean(msg))) {
                    // 入群和离群消息受 showInviteMessage 控制
                    if (msg.msgChildType == IMElemType.ADD_OR_LEAVE_GROUP) {
                        val group = IMGroupManager.getInstance().getGroupInfoById(msg.chatId)
                        if (group != null && group.showInviteMessage == 1) {
                            return
                        }
                        // 如果 showInviteMessage 不为 1 或获取不到群组信息，允许显示
                    } else {
                        // 其他群操作类消息受 showGroupFuncMessage 控制
                        val group = IMGroupManager.getInstance().getGroupInfoById(msg.chatId)
                        if (group != null && group.showGroupFuncMessage == 0) {
                            return
                        }
                    }
                }
            }
            synchronized(newData) {
                //取列表中第一条有时间的消息，比它更早的消息不再加入
                val lastNewMsg = newData.maxByOrNull { (it.createTime ?: 0) > 0 }
                if ((msg.createTime ?: 0) < (lastNewMsg?.createTime ?: 0)) {
                    return
                }
                if (newData.lastOrNull { it.message?.dbId == msg.dbId } != null) {//message存在就不用新增，等待修改刷新
                    return
                }
                // notifyItemAddNew takes the newData lock again, which a JVM monitor allows for
                // the thread that already holds it.
                notifyItemAddNew(msg, "IMBeanMessage")
                dataBack?.scrollItem(-2)
                dataBack?.dealReceiveNewMsg(msg)
                //清未读
                IMManagerExt.getInstance().clearUnReadNum(chatId, type)
            }
        }
        // Runs for messages of other chats and for messages that were shown. The early returns
        // above skip it.
        if (IMFriendsManager.getInstance().isSecretFriend(chatId)) {
            mSecretConversationPresenter.getConversation()
        } else {
            EventBusUtils.post(EventUpdateConversation)
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(msg: ChatReceiveMsgIng) {
        // Unlike the IMBeanMessage handler, this compares only chatId, not type, and it has no
        // older-time or duplicate-dbId check.
        synchronized(newData)
        {
            if (msg.msg.chatId == chatId) {
                if (IMConfig.LOOKHE != null && IMConfig.LOOKHE != msg.msg.contactId) {
                    return
                }
                // 检查是否为群操作类消息（群聊且为普通成员时过滤）
                if (type == IMConversationType.Group && isNormalUser() && isGroupOperationMessageFromIMBean(msg.msg)) {
                    return
                }
                //自己发的语音消息，替换最后一条占位消息
                if (msg.msg.contentType == IMElemType.VoiceNew && msg.msg.isSelf) {
                    // Pairs with addPlaceholder. The latest PLACEHOLDER row is swapped in place
                    // for the voice message, keeping its time flag, and only that row is
                    // refreshed. Without a placeholder, the voice message is appended like any
                    // other.
                    val placeholderId = newData.indexOfLast { it.contentType == IMElemType.PLACEHOLDER }
                    if (placeholderId != -1) {
                        val hasTime = newData[placeholderId].isHasTime()
                        val message = MessageFactory.getMessage(msg.msg)
                        message.setHasTime(hasTime)
                        newData[placeholderId] = message
                        dataBack?.refreshItem(placeholderId, message)
                        return
                    }
                }
                notifyItemAddNew(msg.msg, "IMBeanMessage")
                dataBack?.scrollItem(-1)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventChatRefresh) {
        // The bean is reloaded from the message store by dbId. There is no chat check, but
        // notifyItemUpdate ignores dbIds that are not in the list.
        val message = IMManagerExt.getInstance().messageManager.getMessage(event.dbId)
        if (message != null) {
            notifyItemUpdate(message, "EventChatRefresh")
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventChatRefreshData) {
        val msg = event.msg
        if (msg != null) {
            notifyItemUpdate(msg, "EventChatRefreshData")
        }
    }

    /**
     * 删除指定消息
     * @param event EventChatDelMsgByIds
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    fun onMessageEvent(event: EventChatDelMsgByIds) {
        // Same removal as onDelMessage, limited to this chat and type.
        if (event.chatId == chatId && event.type == type) {
            synchronized(newData) {
                newData.removeAll { event.ids.contains(it.dbId) }
                dataBack?.refreshAdapter(newData)
            }
        }
    }

    /**
     * 删除指定时间前所有消息
     * @param event EventScreenshotDeleteMessage
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventScreenshotDeleteMessage) {
        // Only single chats react to this event.
        if (event.chatId == chatId && IMConversationType.Single == type) {
            synchronized(newData) {
                // Rows at or before event.time are removed, with a null createTime counting as 0.
                // ENCRYPTION rows stay whatever their time.
                newData.removeAll { (it.createTime ?: 0) <= event.time && it.contentType != IMElemType.ENCRYPTION }
                dataBack?.refreshAdapter(newData)
                // Example: if the path being played belongs to a voice message that survived the
                // removal, playback continues. If it belonged to a removed message, or no
                // remaining voice message matches, stop() is called.
                var findVoice = false
                newData.forEach {
                    if (it.message?.contentType == IMElemType.VoiceNew) {
                        val msg = try {
                            var voiceStr = it.message?.msg
                            if (TextUtils.isEmpty(voiceStr)) {
                                null
                            } else {
                                // A voice body that is empty or fails to parse is skipped instead
                                // of failing the handler.
                                JsonUtils.getDefaultGson().fromJson(voiceStr, MsgVoice::class.java)
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                            null
                        }
                        msg?.let {
                            if (AppAudioPlayer.getInstance().isPlayingByPath(it.path)) {
                                findVoice = true
                            }
                        }
                    }
                }
                if (!findVoice) {
                    AppAudioPlayer.getInstance().stop()
                }
                // Multi-select is closed after every such deletion, whether or not any selected
                // row was affected.
                dataBack?.hideMultiSelect()
            }
        }
    }

    /**
     * 删除指定消息
     * @param event EventChatDelMsg
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    fun onMessageEvent(event: EventChatDelMsg) {
        synchronized(newData) {
            if (chatId == event.chatId) {
                var index: Int? = null
                // Type 1 matches dbId and type 2 matches serverId. Any other type leaves index
                // null, and nothing happens.
                if (event.type == 1) {//根据本地id来删除
                    index = newData.indexOfLast { it.message?.dbId == event.msgId }
                } else if (event.type == 2) {//根据服务端id来删除
                    // The popup for that server message is dismissed even when the message is not
                    // in the list.
                    ChatPopupManager.getInstance().dismissByServerId(event.msgId)
                    index = newData.indexOfLast { it.message?.serverId == event.msgId }
                }
                log("EventChatRefresh------($index)")
                if (index != null && index != -1) {
                    val msg = newData[index]
                    // A voice row stops its own playback before it is removed.
                    if (msg is BaseVoiceMessage) {
                        msg.delStopVoice()
                    }
                    newData.removeAt(index)
                    dataBack?.refreshAdapter(newData)
                    // When the list becomes empty, the screen is asked to load messages again with
                    // a null argument.
                    if (newData.isEmpty()) {
                        dataBack?.getMessageList(null)
                    }
                    IMManagerExt.getInstance().conversationManager.saveConversationLastMsg(chatId, type)
                    // event.msgId is a dbId or a serverId depending on event.type, and it is
                    // passed on as is.
                    ChatMsgMultSelectUtils.getInstance().removeSelMsg(event.msgId)
                }
            }
        }
    }


    /**
     * 收到撤回
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventWithDrawMsg) {
        if (event.msg == null) {
            return
        }
        // A withdrawal for this chatId but with another type goes to the else branch, the same as
        // one for any other chat.
        if (event.msg?.chatId == chatId && event.msg!!.type == type) {
            // firstOrNull picks the earliest row with this dbId, while notifyItemUpdate below
            // works on the last one.
            val findItem = newData.firstOrNull { it.message?.dbId == event.msg!!.dbId }
            if (findItem != null) {
                findItem.message?.let {
                    dataBack?.dealWithDrawMsg(it)
                }
                // With LOOKHE set and a different sender, the row is removed; the IMBeanMessage
                // handler also turns such senders away. Otherwise the row is rebuilt from the
                // withdrawn bean.
                if (IMConfig.LOOKHE != null && event.msg!!.contactId != IMConfig.LOOKHE) {
                    newData.removeAll { it.dbId == event.msg!!.dbId }
                    dataBack?.refreshAdapter(newData)
                } else {
                    notifyItemUpdate(event.msg!!, "EventWithDrawMsg")
                }
                // These are posted sticky, so subscribers that register after this still receive
                // them.
                EventBusUtils.postSticky(EventWithDrawMedia(event.msg!!))
                EventBusUtils.postSticky(EventWithdrawMerge(event.msg!!.serverId))
                EventBusUtils.postSticky(EventWithdrawFile(event.msg!!.serverId))
                ChatPopupManager.getInstance().dismissByServerId(event.msg!!.serverId)
                ChatMsgMultSelectUtils.getInstance().removeSelMsg(event.msg!!.serverId)
            } else {//界面中没有该消息，按时间插入
                val lookHe = event.msg!!.contactId
                // A withdrawn message that is not shown is inserted only while LOOKHE is set and
                // equals its sender.
                if (IMConfig.LOOKHE != null && lookHe == IMConfig.LOOKHE) {
                    // Nothing is inserted into an empty list. Insertion happens only when the withdrawn
                    // message is newer than the first shown one.
                    val firstMsg = newData.firstOrNull() ?: return
                    val firstTime = firstMsg.createTime ?: 0
                    if (firstTime < (event.msg!!.createTime ?: 0)) {
                        // Example: with shown times 100, 300 and 500, a message withdrawn at 400
                        // gives index 2, so it is inserted there with reference 300. At 600 the
                        // index is -1, so it is appended and the list scrolls. At 50 the
                        // first-time check fails and nothing is added.
                        val index = newData.indexOfFirst { (it.createTime ?: 0) > (event.msg!!.createTime ?: 0) }
                        notifyItemAddNew(event.msg!!, "EventWithDrawMsg", if (index == -1) null else index)
                        if (index == -1) {
                            dataBack?.scrollItem(-2)
                        }
                    }
                }
            }
        } else {
            // Withdrawals for other chats go to the screen's own handler.
            dataBack?.dealWithDrawMsgNotCurrentChatId(event.msg!!)
        }
    }

    /**
     * 消息编辑
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventReciveEditMsg) {
        // Edits are applied by dbId through notifyItemUpdate; beans that are not in the list are
        // ignored.
        event.msg?.let {
            notifyItemUpdate(it, "EventReciveEditMsg")
        }
    }

    /**
     * 收到刷新会话列表的事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventConversationRefresh) {
        log("刷新   EventConversationRefresh")
        // Nothing happens while logged out.
        if (UserInfoUtils.getInstance().isLogin) {
            if (IMFriendsManager.getInstance().isSecretFriend(chatId)) {
                mSecretConversationPresenter.getConversation()
            } else {
                EventBusUtils.post(EventUpdateConversation)
            }
        }
    }


    /**
     * 收到我们的好友备注变化的事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventFriendsNickRefresh) {
        // In a group, every row sent by that friend gets the new remark.
        if (type == IMConversationType.Group) {
            notifyItemByContactInfo(
                contactId = event.friendId,
                remark = event.remark,
                tag = "EventFriendsNickRefresh"
            )
        } else {
            if (event.friendId == chatId) {
                // With contactId null and no field values, the lookup changes no data, so this
                // call only ends in refreshAdapterByNotify(null), which rebinds the rows.
                notifyItemByContactInfo(contactId = null, tag = "刷新单聊消息中私聊消息的昵称--来自备注修改")
            }
        }
    }

    /**
     * 收到群内*成员的昵称变了的事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventGroupMemberNickRefresh) {
        // Every row from that sender in this group gets the new group nickname. In a single chat,
        // a match on the partner only rebinds the rows.
        if (event.groupId == chatId && type == IMConversationType.Group) {
            notifyItemByContactInfo(
                contactId = event.senderId,
                userGroupRemark = event.nickName,
                tag = "EventGroupMemberNickRefresh"
            )
        } else if (event.senderId == chatId && type == IMConversationType.Single) {
            notifyItemByContactInfo(contactId = null, tag = "刷新单聊消息中私聊消息的昵称--来自群昵称修改")
        }
    }

    /**
     * 收到自己修改了自己头像的事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventChangeAvatar) {
        // There is no chat check. Rows from event.contactId in the open chat get the new values,
        // and null fields stay unchanged.
        notifyItemByContactInfo(
            contactId = event.contactId,
            icon = event.icon,
            nickname = event.nickName,
            vipPendantId = event.pendantId,
            tag = "EventChangeAvatar",
            remarkIcon = event.remarkIcon,
            userLogout = event.logOut
        )
    }

    /**
     * 消息的已读状态标记
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventMsgReadStatusMark) {
        if (event.chatId != chatId || event.type != type) return
        log("标记开始 $event")

        synchronized(newData) {
            // Example: "11,0,12" becomes [11, 12]. An empty or non-numeric piece makes toLong
            // throw NumberFormatException, which leaves the handler before any row changes.
            val ids = event.ids.split(",").map { it.toLong() }.filter { it != 0L }.toMutableList()
            var renderSuss = false
            for (item in newData) {
                log("标记开始 [ids]$ids             [serverId]${item.serverId}")
                if (!ids.contains(item.serverId)) {
                    continue
                }
                log("标记成功 ${item.serverId}")
                // 0 is written on the bean in place, and all changed rows are rebound in one
                // refresh below.
                item.message?.msgReadStatusMark = 0
                //刷新数据
                renderSuss = true
                // Each id is removed once it matches, so only the first row with a given serverId
                // is marked, and the loop ends as soon as every id has been found.
                ids.remove(item.serverId)
                if (ids.isEmpty()) {
                    break
                }
            }
            log("EventMsgReadStatusMark----- $renderSuss")
            if (renderSuss) {
                dataBack?.refreshAdapterByNotify(newData)
            }
        }
    }

    /**
     * 群消息的已读状态标记
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventGroupMsgReadStatusMark) {
        if (event.chatId != chatId || event.type != type) return
        log("[EventGroupMsgReadStatusMark]标记开始 $event")
        if (event.countInfos.isEmpty()) return
        synchronized(newData) {
            // Only the keys are used. Each row whose serverId is among the messageIds is refreshed
            // by position, and its data is not changed here.
            val ids = event.countInfos.associateBy { it.messageId }
            newData.forEachIndexed { index, item ->
                if (ids.containsKey(item.serverId)) {
                    val message = item.message
                    log("[EventGroupMsgReadStatusMark]刷新 $index ${message?.isGroupMsgBeenRead}")
                    dataBack?.refreshItem(index, item)
                }
            }
        }

    }

    /**
     * 群解散
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventGroupDismiss) {
        if (event.groupId == chatId && type == IMConversationType.Group) {
            dataBack?.groupDismiss(chatId)
        }
    }

    /**
     * For every row whose bean's contactId equals contactId, copies each non-null argument onto
     * its friendInfo; rows without friendInfo are skipped. The adapter is refreshed with null even
     * when nothing matched, and tag appears only in the log.
     */
    private fun notifyItemByContactInfo(
        tag: String,
        contactId: Long?,
        icon: String? = null,
        nickname: String? = null,
        vipPendantId: Int? = null,
        remark: String? = null,
        remarkIcon: String? = null,
        userGroupRemark: String? = null,
        userLogout: Int? = null
    ) {
        synchronized(newData) {
            val findFirst = newData.filter { it.message?.contactId == contactId }
            if (findFirst.isNotEmpty()) {
                findFirst.forEach {
                    val friendInfo = it.friendInfo
                    friendInfo?.let { fInfo ->
                        icon?.let { fInfo.usericon = it }
                        userGroupRemark?.let { fInfo.userGroupRemark = it }
                        remark?.let { fInfo.remark = it }
                        nickname?.let { fInfo.nickname = it }
                        vipPendantId?.let { fInfo.pendantId = it }
                        remarkIcon?.let { fInfo.remarkIcon = it }
                        userLogout?.let { fInfo.logOut = it }
                    }
                }
            }
            log("---notifyItemByContactInfo  $tag")
            dataBack?.refreshAdapterByNotify(null)
        }

    }


    /**
     * 添加占位消息
     */
    fun addPlaceholder(placeholderHeight: Int, isClick: Boolean) {
        // The placeholder is a local self message with success status. Its extra holds the height
        // as text and its readStatus holds isClick as an Int. It is appended at the end and later
        // replaced by the user's own VoiceNew message in the ChatReceiveMsgIng handler.
        val imBeanMessage = IMBeanMessage()
        imBeanMessage.isSelf = true
        imBeanMessage.chatId = chatId
        imBeanMessage.type = type
        imBeanMessage.contactId = UserInfoUtils.getInstance().userId ?: 0
        imBeanMessage.extra = placeholderHeight.toString()
        imBeanMessage.contentType = IMElemType.PLACEHOLDER
        imBeanMessage.createTime = TimeUtils.getServerMillis()
        imBeanMessage.sendStatus = SendStatus.sendSuss
        imBeanMessage.readStatus = isClick.toInt()
        notifyItemAddNew(imBeanMessage, "插入占位消息")
        dataBack?.scrollItem(-4)
    }

    fun updateAskMessage(msg: IMBeanMessage) {
        // Goes through the same dbId update as the event handlers; the tag only labels the log.
        notifyItemUpdate(msg, "renderMsgSuss")
    }


    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun create() {
        // This registration is what lets the @Subscribe methods run, and EventBus requires those
        // methods to stay public.
        EventBusUtils.register(this)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun destroy() {
        // After this call, no handler in this class receives events.
        EventBusUtils.unregister(this)
    }


    fun log(v: String) {
        // Every message from this class is logged at error level.
        Mloger.e(v)
    }


    private fun notifyItemAddNew(msg: IMBeanMessage, tag: String, configIndex: Int? = null) {
        synchronized(newData) {
            // Converts the bean into a row under the list lock; callers that already hold the lock
            // reenter it.
            val item = MessageFactory.getMessage(msg)
            if (configIndex == null) {
                // An appended row uses the last row's createTime as its reference, or null on an
                // empty list.
                item.setHasTime(newData.lastOrNull()?.createTime)
                newData.add(item)
            } else {
                // The time reference is the entry currently before configIndex, which will precede the
                // new item. Index 0 gets 0.
                item.setHasTime(if (configIndex == 0) 0L else newData[configIndex - 1].createTime)
                newData.add(configIndex, item)
            }

            log("notifyItemAddNew---$tag")
            dataBack?.refreshAdapter(newData)
        }
    }

    private fun notifyItemUpdate(bean: IMBeanMessage, tag: String) {
        synchronized(newData) {
            // Works on the last row with this dbId; an unknown dbId changes nothing.
            val index = newData.indexOfLast { it.message?.dbId == bean.dbId }
            log("notifyItemUpdate---($tag)---($index)    ($bean)\n${bean.msg}")
            if (index != -1) {
                // A bean marked as deleted removes the row instead of rebuilding it.
                if (bean.delStatus.toBoolean()) {
                    newData.removeAt(index)
                    dataBack?.refreshAdapter(newData)
                } else {
                    // The rebuilt row keeps the old row's time flag rather than getting a new
                    // reference.
                    val has = newData[index].isHasTime()
                    val message = MessageFactory.getMessage(bean)
                    message.setHasTime(has)
                    newData[index] = message
                    dataBack?.refreshAdapter(newData)
                }
            }
        }
    }

    fun clear() {
        // Empties the list without refreshing the adapter, so the next renderMsgList takes its
        // first-load path.
        newData.clear()
    }

    /**
     * 群操作类消息类型枚举
     */
    enum class GroupOperationMessageType(val type: Int) {
        /**
         * Membership is tested by contentType code alone. Adding an entry makes every message with
         * that code a candidate for hiding in the IMBeanMessage handler.
         */
        WithDraw(55),
        EditGroupName(77),
        OpenAllMute(111),
        CloseAllMute(112),
        ChangeGroupOwner(222),
        MemberMute(314),
        MemberUnMute(315),
        SbTurnedOnScreenshotNotify(820),
        System(1000)
    }

    /**
     * 获取群组功能消息是否显示
     */
    private fun getGroupShowGroupFuncMessage(): Boolean {
        //非群聊直接返回 false
        if (type != IMConversationType.Group) {
            // Non-group chats report false. In a group, missing group info or a flag that reads
            // false also gives false.
            return false
        }
        //群聊时，读取群组配置
        return IMGroupManager.getInstance().getGroupInfoById(chatId)?.showGroupFuncMessage?.toBoolean() ?: false
    }

    /**
     * 获取群组入群消息是否显示
     */
    private fun getGroupShowInviteMessage(): Boolean {
        //非群聊直接返回 false
        if (type != IMConversationType.Group) {
            // Non-group chats report false. In a group, missing group info or a flag that reads
            // false also gives false, which keeps join notices out of the filter.
            return false
        }
        //群聊时，读取群组配置
        return IMGroupManager.getInstance().getGroupInfoById(chatId)?.showInviteMessage?.toBoolean() ?: false
    }

}
