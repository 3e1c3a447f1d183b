/*
 * Runs one open chat screen: it keeps the current conversation's id and type, reads pages of
 * messages from the local store through IMManagerExt's messageManager, and hands them to mView for
 * rendering. setConversationInfo must run first, since nearly every method reads id!! and type!!
 * and uses the ChatMsgManager it builds. Gaps left by offline periods are handled through
 * IMOfflineManager.comparedOfflineNotTimeData. When it returns true, its callback later runs the
 * local query; when it returns false, the caller queries at once. System, screenshot and
 * clear-history messages are saved locally, posted on EventBus and sometimes sent. EventBus
 * registration in onCreated and onDestroy brings send-timeout and sensitive-word failures back to
 * the view.
 */
package com.jallalia.module.im.presenter

import android.text.TextUtils
import androidx.appcompat.app.AppCompatActivity
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.StringUtils
import com.google.gson.JsonElement
import com.jallalia.im.basic.bean.BeanOfflineTime
import com.jallalia.im.basic.bean.IMBeanFriend
import com.jallalia.im.basic.bean.IMBeanGroup
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.bean.MsgText
import com.jallalia.im.basic.bean.SystemMsg
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.im.basic.enums.chat.IMSystemType
import com.jallalia.im.basic.enums.status.SendStatus
import com.jallalia.im.basic.event.EventChatMsg
import com.jallalia.im.basic.event.EventChatMsgReply
import com.jallalia.im.basic.event.EventMoreInputField
import com.jallalia.im.basic.event.EventMsgOutTime
import com.jallalia.im.basic.event.EventMsgSensitive
import com.jallalia.im.basic.event.EventScreenshotDeleteMessage
import com.jallalia.lib.common.http.MaidianOfficialType
import com.jallalia.lib.common.http.OtherSocketApi
import com.jallalia.lib.cons.SassCons
import com.jallalia.lib.extend.subscribeBase
import com.jallalia.lib.extend.toBoolean
import com.jallalia.lib.framework.extend.mDefault
import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.lib.framework.extend.mLaunchJob
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.http.SocketLiveData
import com.jallalia.lib.im.IMDataCallBack
import com.jallalia.lib.im.IMFriendsManager
import com.jallalia.lib.im.IMGroupManager
import com.jallalia.lib.im.IMUserInfo
import com.jallalia.lib.im.UserOnlineManager
import com.jallalia.lib.im.bean.BeanDoubleRevokeModel
import com.jallalia.lib.im.bean.BeanSuperGroupInfo
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.im.http.GroupSocketApi
import com.jallalia.lib.im.http.IMApi
import com.jallalia.lib.im.http.IMSocketApi
import com.jallalia.lib.im.http.ImOfflineApi
import com.jallalia.lib.im.http.SingleSocketApi
import com.jallalia.lib.im.http.UserSocketApi
import com.jallalia.lib.im.offline.IMOfflineManager
import com.jallalia.lib.im.offline.IMOfflineTimerUtils
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.im.utils.MessageTextManager
import com.jallalia.lib.im.utils.SystemMsgUtils
import com.jallalia.lib.im.utils.groupcache.GroupTimerClearMgr
import com.jallalia.lib.im.utils.offical.FileAccount
import com.jallalia.lib.im.utils.offical.FuliAccount
import com.jallalia.lib.im.utils.offical.SaveMoneyAccount
import com.jallalia.lib.im.utils.offical.SystemNotificationAccount
import com.jallalia.lib.im.websocket.send.ChatMsgManager
import com.jallalia.lib.im.websocket.send.ChatMsgSendProxy
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.lib.utlis.ProhibitionUtils
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.module.im.R
import com.jallalia.module.im.model.BaseMessage
import com.jallalia.module.im.model.MessageFactory
import com.jallalia.module.im.model.SystemMessageFactory
import com.jallalia.module.im.send.MessageClient
import com.jallalia.module.im.utils.GroupLimitHelper
import com.jallalia.module.login.utils.ConfigManager
import com.jallalia.utlis.SPUtils
import com.jallalia.utlis.TimeUtils
import com.jallalia.utlis.ToastUtil
import com.tencent.mars.xlog.Mloger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.math.max
import kotlin.math.min
import kotlin.random.Random

/**
 * Presenter for ChatContract.View; mView and view are the attached view, and addSubscribe ties
 * requests to the presenter's lifecycle.
 */
class ChatPresenter : SocketLiveData<ChatContract.View>() {
    /**
     * Set by getMessage while a load runs. A call made while it is true returns at once and is
     * dropped, not queued. It is public, so code outside this class can also change it.
     */
    var isGetMsgIng = false

    /**
     * Loads the current conversation's messages starting at startDbId, with senderId passed to the
     * query. It walks them in ascending dbId order and stops before endDbId. Stale sends are
     * marked failed on the way. The result is rendered in descending dbId order, then the view
     * scrolls to and checks startDbId.
     */
    fun getSearchMessageById(startDbId: Long, endDbId: Long, senderId: Long?) {
        mLaunchJob(mMain) {
            val dataList =
                IMManagerExt.getInstance().messageManager.getMessageByDBId(id!!, type!!, startDbId, senderId).await()
            val list = ArrayList<BaseMessage>()
            for (msg in dataList.sortedBy { it.dbId }) {
                // Messages from endDbId onward are left out. If no message has that dbId, every
                // loaded message is kept.
                if (msg.dbId == endDbId) break
                if (msg.sendStatus == SendStatus.sendIng) {
                    // A message still sendIng whose createTime is more than 10 * 1000 ms old
                    // counts as failed, in memory and in the store. For example, one created at
                    // 1_000_000 and checked at 1_012_000 is 12 s old and becomes sendFail. A null
                    // createTime throws here.
                    if (msg.createTime!! < System.currentTimeMillis() - 10 * 1000) {
                        msg.sendStatus = SendStatus.sendFail
                        IMManagerExt.getInstance().messageManager.updateMessageInfo(
                            msg.dbId,
                            SendStatus.sendFail,
                        )
                    }
                }
                list.add(MessageFactory.getMessage(msg))
            }
            // asReversed gives a reversed view over the same list rather than a new list.
            mView?.renderMsgList(list.asReversed())
            mView?.renderScrollById(startDbId)
            mView?.renderSelectCheck(startDbId)
        }
    }

    /**
     * Loads messages from searchTime on and builds the list in the reverse of the query's order.
     * It flags the target message, posts a reply event when replayId matches it, and then renders
     * or tops up the page.
     */
    fun getSearchMessage(searchTime: Long, replayId: Long = 0L, dbId: Long = 0L) {
        mLaunchJob(mMain) {
            val startTime = System.currentTimeMillis()
            val dataList =
                IMManagerExt.getInstance().messageManager.getMessageBySearchTimeAsc(id!!, type!!, searchTime).await()
            val list = ArrayList<BaseMessage>()
            // Logs the query time in ms; the second log covers the conversion loop.
            Mloger.d("耗时 ${System.currentTimeMillis() - startTime}")
            val startTime2 = System.currentTimeMillis()
            for (i in dataList.indices.reversed()) {
                val msg = dataList[i]
                if (msg.sendStatus == SendStatus.sendIng) {
                    if (msg.createTime!! < System.currentTimeMillis() - 10 * 1000) {
                        msg.sendStatus = SendStatus.sendFail
                        IMManagerExt.getInstance().messageManager.updateMessageInfo(
                            msg.dbId,
                            SendStatus.sendFail,
                        )
                    }
                }
                list.add(MessageFactory.getMessage(msg))
            }
            Mloger.d("耗时 ${System.currentTimeMillis() - startTime2}")
            // An empty result gets one placeholder message of type ENCRYPTION, so the later
            // list.last() calls always have an element.
            if (list.size == 0) {
                list.add(
                    MessageFactory.getMessage(
                        IMBeanMessage(
                            -111,
                            chatId = id!!,
                            type = type!!,
                            contentType = IMElemType.ENCRYPTION,
                            createTime = -100,
                        ),
                    ),
                )
            }
            if (list.size > 0) {
                // With a dbId given, the flagged entry is the last one with that dbId, or none if
                // it is absent. Without one, it is the last entry. isBreath marks it for the view.
                val message: BaseMessage? = if (dbId != 0L) {
                    list.findLast { it.dbId == dbId }
                } else {
                    list.last()
                }
                message?.isBreath = true
                // The reply event is posted only when replayId equals the flagged message's dbId;
                // the 100 is passed through as given.
                if (replayId != 0L) {
                    if (message != null) {
                        message.message?.let {
                            if (replayId == it.dbId) {
                                EventBusUtils.post(EventChatMsgReply(it, 100))
                            }
                        }
                    }
                }
            }
            // Fewer than 20 entries: the partial list and the createTime of its last entry go to
            // getMessage, which renders the combined result. Because of the placeholder the list
            // is never empty here. If a getMessage load is already running, this call renders
            // nothing.
            if (list.size < 20) {
                Mloger.e("-------------- 5")
                getMessage(list.last().createTime, if (list.size > 0) list else null)
            } else {
                // With 20 or more entries the page is rendered as is, and the view scrolls to
                // dbId, or to the last entry when dbId is 0.
                mView?.renderMsgList(list)
                if (list.size > 0) {
                    mView?.renderScrollById(if (dbId == 0L) list.last().dbId else dbId)
                }
            }
        }
    }

    /**
     * Offline windows for this chat with realStartTime/realEndTime filled from local messages. It
     * is written by initOfflineTimeData and searched by containOfflineTime.
     */
    private var mOfflineData = mutableListOf<BeanOfflineTime>()
    /**
     * Set through setLastActivityFrom; getAtMeListInUnread compares it with 9999.
     */
    private var mLastActivityFrom = 0
    var id: Long? = null
    var type: IMConversationType? = null
    /**
     * One manager per conversation. setConversationInfo replaces it, and it is unregistered there
     * and in onDestroy. Until then, setToken and sendSystemMsg do nothing to it.
     */
    private var sendManager: ChatMsgManager? = null
    /**
     * Reset to 0 in setConversationInfo; each offline-comparison callback that reports a false
     * status adds one.
     */
    private var offlineFailNum = 0
    /**
     * Read once when the presenter is built, so a later change to the preference is not seen by
     * this instance.
     */
    private val isDebugOpen = SPUtils.get("Debug", "isDebugOpen", false)

    /**
     * 阅后即焚截屏seq对应的消息
     */
    var screenshotDeleteSeqMap: HashMap<Long, IMBeanMessage> = HashMap()

    /**
     * 阅后即焚截屏seq
     */
    var randomSeq: Long = 8000 + Random.nextLong(8000)

    /**
     * true:已经更新未读
     */
    var mHasUpdateAllUnread: Boolean = false

    override fun onCreated() {
        super.onCreated()
        // Registration is needed for the @Subscribe handlers below to receive EventMsgOutTime and
        // EventMsgSensitive.
        EventBusUtils.register(this)
    }

    override fun onDestroy() {
        // EventBus and the send manager are released before the base teardown, so no late event or
        // send callback reaches a detached view.
        EventBusUtils.unregister(this)
        sendManager?.unRegister()
        super.onDestroy()
    }

    fun setToken(token: String) {
        // Has no effect while sendManager is null, that is before setConversationInfo.
        sendManager?.token = token
    }

    /**
     * Switches the presenter to a conversation. It tells the server that the chat was opened or
     * read up to the current server time; results of those calls are ignored. It then stores id
     * and type, resets the fail count, rebuilds the send manager, loads offline windows and, for
     * groups, refreshes group data.
     */
    fun setConversationInfo(id: Long, type: IMConversationType) {
        if (type == IMConversationType.Single) {
            IMSocketApi.sendOpenHandle(id)
                .setOnSuss { data: Any?, msg: String ->

                }
            ImOfflineApi.getInstance()
                .markSingleMessageRead(id, 0, TimeUtils.getServerMillis())
                .setOnFail { msgCode: Int, errMsg: String, element: JsonElement? ->

                }
                .setOnSuss { data: Any?, msg: String ->

                }
        } else {
            ImOfflineApi.getInstance()
                .markGroupMessageRead(id, 0, TimeUtils.getServerMillis())
                .setOnFail { msgCode: Int, errMsg: String, element: JsonElement? ->

                }
                .setOnSuss { data: Any?, msg: String ->

                }
        }
        this.id = id
        this.type = type
        offlineFailNum = 0
        //消息发送管理类
        sendManager?.run {
            this.unRegister()
            sendManager = null
        }
        if (sendManager == null) {
            sendManager = ChatMsgManager(id, type).apply {
                setCallBack(object : IMDataCallBack<EventChatMsg> {
                    // Send results map to the view by seq. sendSuss renders success with a date of
                    // 0 when none is given. sendFail and sendSensitiveFail render failure with
                    // that status. Any other status and all errors are ignored.
                    override fun onSuccess(data: EventChatMsg) {
                        if (data.status == SendStatus.sendSuss)
                            mView?.renderMsgSuss(data.seq, data.msgId, data.date ?: 0L)
                        else if (data.status == SendStatus.sendFail)
                            mView?.renderMsgFail(data.seq, SendStatus.sendFail, data.date)
                        else if (data.status == SendStatus.sendSensitiveFail)//发送敏感词失败
                            mView?.renderMsgFail(data.seq, SendStatus.sendSensitiveFail, data.date)
                    }

                    override fun onError(errCode: Int, errMsg: String) {

                    }
                })
            }
        }
        // Runs after id and type are assigned, because the offline lookup reads both.
        initOfflineTimeData()
        if (type == IMConversationType.Group) {
            IMGroupManager.getInstance().refreshGroupInfo(id)
            // members missing or stale (a group from the sign-in list, a new one) are fetched: the @ picker lists them
            IMGroupManager.getInstance().saveGroupMemberByCache(id)
        }
    }

    /**
     * Pairs each stored offline window with real message times. A message whose createTime equals
     * a window's startTime or endTime sets realStartTime or realEndTime. For a window with neither
     * end matched, the nearest message times from getRecentMsgByTime are used (true for the start,
     * false for the end), or 0 when none exist. On success mOfflineData is replaced; on an
     * exception it keeps its previous content.
     */
    private fun initOfflineTimeData() {
        mLaunch(mMain) {
            try {
                val offlineTimerData =
                    IMOfflineTimerUtils.getOfflineTimerData(id!!) ?: return@mLaunch
                // Flattens windows into one comma list, for example (100,200) and (300,400) become
                // "100,200,300,400".
                val sb = offlineTimerData.joinToString(",") {
                    return@joinToString "${it.startTime},${it.endTime}"
                }
                sb?.let { timer ->
                    IMManagerExt.getInstance().messageManager.getMsgByTimeList(id!!, type!!, timer).forEach { msg ->
                        offlineTimerData.find { msg.createTime == it.startTime }?.realStartTime = msg.createTime!!
                        offlineTimerData.find { it.endTime == msg.createTime }?.realEndTime = msg.createTime!!
                    }
                    offlineTimerData.forEach {
                        // Only windows where neither end matched get the nearest-message fallback.
                        // A window with one matched end keeps its other real time as it was.
                        if (it.realEndTime == 0L && it.realStartTime == 0L) {
                            it.realStartTime =
                                IMManagerExt.getInstance().messageManager.getRecentMsgByTime(
                                    id!!,
                                    type!!,
                                    it.startTime,
                                    true,
                                )?.createTime ?: 0
                            it.realEndTime =
                                IMManagerExt.getInstance().messageManager.getRecentMsgByTime(
                                    id!!,
                                    type!!,
                                    it.endTime,
                                    false,
                                )?.createTime ?: 0
                        }
                    }
                    mOfflineData.clear()
                    mOfflineData.addAll(offlineTimerData)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Starts as null and is set only when getGroupLimitInfo succeeds; groupLimitInfo exposes it
     * read-only.
     */
    private val mGroupLimitInfo: MutableStateFlow<BeanSuperGroupInfo?> = MutableStateFlow(null)
    val groupLimitInfo: StateFlow<BeanSuperGroupInfo?> = mGroupLimitInfo

    fun getGroupLimitInfo(peopleNum: Int, groupOwnder: Long) {
        // A null id is sent as 0. On failure nothing is set, so collectors keep the previous
        // value.
        GroupSocketApi.getGroupLimitInfo(id ?: 0, peopleNum).setOnSuss { info, msg ->
            mGroupLimitInfo.value =
                GroupLimitHelper.compareGroupLimit(id ?: 0, info, peopleNum, groupOwnder)
        }
    }

    /**
     * 消息发送超时
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(msg: EventMsgOutTime) {
        // Events for any other conversation are ignored. The failed message is found by its dbId.
        if (msg.chatId == id && msg.type == type) {
            mView?.renderMsgFail(msg.dbId, SendStatus.sendFail)
        }
    }

    /**
     * 敏感词事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(msg: EventMsgSensitive) {
        // Same filtering as the timeout event, but the message is marked as a sensitive-word
        // failure.
        if (msg.chatId == id && msg.type == type) {
            mView?.renderMsgFail(msg.dbId, SendStatus.sendSensitiveFail)
        }
    }

    fun sendMessageWithPlump(msg: IMBeanMessage) {
        // Goes through the shared ChatMsgSendProxy instance, not this conversation's sendManager.
        ChatMsgSendProxy.getInstance().sendPlump(msg)
    }

    fun sendSystemMsg(msg: IMBeanMessage) {
        // Skipped when no manager exists, but the conversation's last message is saved either way.
        // It throws if id or type is null.
        sendManager?.sendMessageSystem(msg)
        IMManagerExt.getInstance().conversationManager.saveConversationLastMsg(id!!, type!!)
    }

    fun sendSystemMsgSeq(msg: IMBeanMessage, askMessage: IMBeanMessage) {
        // The seq is taken before the increment, so with randomSeq at 9000 this message carries
        // 9000, askMessage is stored under 9000, and the next call uses 9001.
        val seq = randomSeq
        randomSeq++
        screenshotDeleteSeqMap[seq] = askMessage
        sendManager?.sendMessageSystem(msg, seq)
        IMManagerExt.getInstance().conversationManager.saveConversationLastMsg(id!!, type!!)
    }

    fun sendMessageRenew(oldMsg: IMBeanMessage) {
        // A resend is a new send built from the old message, carrying its extra and serverId. It
        // is linked to the old row by reSendId and starts in sendReIng.
        MessageClient.with(oldMsg.chatId, oldMsg.type)
            .asMessage(oldMsg)
            .extra(oldMsg.extra)
            .serverId(oldMsg.serverId)
            .reSendId(oldMsg.dbId)
            .status(SendStatus.sendReIng)
            .send()
    }

    /**
     * 清除群置顶消息
     */
    fun clearGroupTopMsg(groupId: Long) {
        // Both outcomes go to the view; the request is tracked through addSubscribe.
        addSubscribe(
            GroupSocketApi.deleteGroupStick(groupId).setOnFail { msgCode: Int, errMsg: String, element: JsonElement? ->
                view?.renderDelGroupTopFail(errMsg)
            }.setOnSuss { data: Any?, msg: String ->
                view?.renderDelGroupTopSuss()
            },
        )
    }

    /**
     * 新增群置顶消息
     */
    fun addGroupTopMsg(msg: IMBeanMessage) {
        // The pinned message is credited to the current user for own messages and to contactId
        // otherwise. A null userId throws at the call below.
        val userId: Long? = if (msg.isSelf) {
            UserInfoUtils.getInstance().userId
        } else {
            msg.contactId
        }
        var content = ""
        val contentType: IMElemType
        when (msg.contentType) {
            // Reply types are pinned as plain TextNew, with the full reply text wrapped in MsgText
            // JSON. A null text becomes an empty string. Every other type is pinned with its own
            // type and raw msg.
            IMElemType.Reply, IMElemType.ReplyNew -> {
                val contentAll = MessageTextManager.getInstance().getContentAll(msg.contentType, msg.msg)
                contentType = IMElemType.TextNew
                content = JsonUtils.getJsonStr(
                    MsgText(
                        contentAll ?: "",
                    ),
                ) ?: ""
            }
            else -> {
                contentType = msg.contentType
                content = msg.msg
            }
        }
        addSubscribe(
            GroupSocketApi.addGroupStick(
                userId!!,
                msg.createTime ?: 0L,
                contentType, content, msg.chatId, msg.serverId,
            ).setOnFail(AddGroupTopMsgCallback).setOnSuss { data: Any?, msg: String ->
                sendSystemMsg(SystemMessageFactory.newTopping(true).message!!)
                IMGroupManager.getInstance().updateGroupTop(id!!, true)
            },
        )
    }

    /**
     * 获取客服未读数
     */
    fun getCustomerSevUnread() {
        // The count is read on mDefault and awaited back on main before it is rendered.
        mLaunch(mMain) {
            val customerUnread = mLaunch(mDefault) {
                IMManagerExt.getInstance().conversationManager.getCustomerSevUnread()
            }
            mView?.renderCustomerSevUnread(customerUnread.await())
        }
    }

    /**
     * 新增本地消息文本
     */
    fun addSystemMsg(msg: String) {
        // Builds a system message from the current user, already marked sent and unread. It is
        // stored first so that the posted object carries its dbId. Nothing here sends it to the
        // server.
        val imBeanMessage = IMBeanMessage()
        imBeanMessage.msg = SystemMsgUtils.getMsg(msg)
        imBeanMessage.contentType = IMElemType.System
        imBeanMessage.createTime = TimeUtils.getServerMillis()
        imBeanMessage.chatId = id!!
        imBeanMessage.contactId = UserInfoUtils.getInstance().userId ?: 0
        imBeanMessage.isSelf = true
        imBeanMessage.sendStatus = SendStatus.sendSuss
        imBeanMessage.readStatus = 0
        imBeanMessage.type = type!!
        imBeanMessage.dbId = IMManagerExt.getInstance().messageManager.createMessage(imBeanMessage)
        EventBusUtils.post(imBeanMessage)
    }

    /**
     * 获得消息
     */
    fun getMessage(
        paramTime: Long?,
        map: List<BaseMessage>? = null,
        senderId: Long? = null,
    ) {
        if (isGetMsgIng) return
        // The flag is raised before the launch, so a second call made in the same frame is already
        // dropped.
        isGetMsgIng = true
        mLaunchJob(mMain) {
            try {
                // Whatever loadMessages returns is rendered. finally clears the flag even when
                // loading throws or the job is cancelled.
                mView?.renderMsgList(loadMessages(paramTime, map, senderId).toMutableList())
            } finally {
                isGetMsgIng = false
            }
        }
    }

    /**
     * 处理群聊已读
     */
    suspend fun updateGroupMsgReadCounts(
        chatId: Long,
        type: IMConversationType,
        messages: List<BaseMessage>,
        isFromUI: Boolean = false,
    ): List<BaseMessage> {
        // Only group chats with a network connection are processed; in every other case the input
        // list comes back unchanged.
        if (type != IMConversationType.Group || !NetworkUtils.isConnected()) return messages
        // Candidates are the user's own non-system messages not yet flagged as read by all; only
        // their serverIds go on.
        val list = messages.filter {
            it.isSelf && it.contentType != IMElemType.System
        }.filter {
            !(it.message?.isGroupMsgAllRead ?: false)
        }.map { it.serverId }

        if (list.isEmpty()) return messages
        // Only in a debug build with the debug preference on are they marked read by all, on the
        // server and here; the read counts are then fetched and stored.
        if (isDebugOpen && AppUtils.isAppDebug()) {
            // The server result is ignored. The local store is updated on the IO dispatcher.
            IMApi.getInstance().markGroupMsgAllRead(chatId, list).subscribeBase {}
            withContext(Dispatchers.IO) { IMManagerExt.getInstance().messageManager.markGroupMsgAllRead(chatId, list) }
        }
        return updateGroupMsgReadCountsResult(chatId, list, messages, isFromUI, type)
    }

    /**
     * 读取本地消息列表（本地没有时从服务器拉取更早的消息）
     */
    suspend fun getMessageFromLocal(
        paramTime: Long?,
        messages: List<BaseMessage>? = null,
        senderId: Long? = null,
    ): List<IMBeanMessage> {
        // Runs the two-argument overload on the IO dispatcher; the messages argument is not passed
        // on.
        return withContext(Dispatchers.IO) {
            getMessageFromLocal(paramTime, senderId)
        }
    }

    /**
     * 过滤消息,只保留最大离线结束时间之后的消息
     */
    fun filterMessages(messages: List<IMBeanMessage>): List<IMBeanMessage> {
        // Keeps only messages after the latest offline window end. Both ends of the list are read,
        // so either ordering works. Worked cases with the latest end at 500: times [600,700] are
        // returned as they are; [300,500] returns empty; [500,600] keeps both entries. With no
        // windows (0) the input is returned, and an empty input gives empty.
        val maxOfflineTime = getMaxOfflineTime()
        if (messages.isNotEmpty()) {
            if (maxOfflineTime == 0L) {
                return messages
            }
            val minMessageTime = messages.first().createTime ?: 0
            val maxMessageTime = messages.last().createTime ?: 0
            val createTimeMin = min(minMessageTime, maxMessageTime)
            val createTimeMax = max(minMessageTime, maxMessageTime)
            Mloger.i(
                "filterMessages [maxOfflineTime]:$maxOfflineTime " +
                    "[minMessageTime]:$createTimeMin " +
                    "maxMessageTime:$createTimeMax",
            )
            if (createTimeMin > maxOfflineTime) {
                //不需要过滤
                return messages
            }
            if (createTimeMax <= maxOfflineTime) {
                //整体都需要过滤
                return emptyList()
            } else {
                //部分过滤
                return messages.filter { it.createTime ?: 0L >= maxOfflineTime }
            }
        }
        return emptyList()
    }

    /**
     * 获取离线时长中的最大时间
     */
    private fun getMaxOfflineTime(): Long {
        // Reads the stored windows afresh rather than mOfflineData. The latest endTime wins, or 0
        // when there are none.
        val offlineTimerData = IMOfflineTimerUtils.getOfflineTimerData(id!!)
        Mloger.i("getMaxOfflineTime [maxOfflineTime] size:${offlineTimerData?.size} json:$offlineTimerData")
        return offlineTimerData?.maxByOrNull { it.endTime }?.endTime ?: 0L
    }

    /**
     * 网络拉取消息
     */
    suspend fun loadMessageFromNetworkSync(paramTime: Long?): Boolean =
        suspendCancellableCoroutine { continuation ->
            try {
                // Suspends until loadMore's callback resumes with its status. A null paramTime is
                // sent as 0. An exception thrown synchronously by loadMore resumes the caller with
                // that exception.
                IMOfflineManager.getInstance().loadMore(id!!, type!!, paramTime ?: 0, false, 31) {
                    continuation.resume(it.status)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                continuation.resumeWithException(e)
            }
        }

    fun getMsgByFirstTime(start: IMBeanMessage?, end: Long, t: Int) {
        // A message with no createTime, or a createTime of 0, gives nothing to anchor on, so the
        // call ends.
        if (start?.createTime == null || start.createTime == 0L) {
            return
        }
        // When the anchor row is missing locally, it checks whether its time lies in an offline
        // window. Outside one, the local range is read at once. Inside one, the window is compared
        // with the server first and the range is read in the callback.
        IMManagerExt.getInstance().messageManager.getMessageByDBId(start.dbId) ?: run {
            Mloger.e("---------------------------第一条不存在")
            val timeScope = IMOfflineManager.getInstance().getOfflineFirstTime(id!!, start.createTime!!)
            if (timeScope == 0L) {//不存在时间段里
                getMsgByTimeScope2(start.createTime!!, end, t)
                return
            }
            Mloger.e("---------------------------时间段有---$timeScope")
            IMOfflineManager.getInstance()
                .comparedOfflineNotTimeData(
                    id!!,
                    type!!,
                    timeScope,
                ) {
                    if (!it.status) offlineFailNum++
                    //从startTime开始和endTime的数据上来（包含）
                    getMsgByTimeScope2(start.createTime!!, end, t)
                }
            return
        }
        Mloger.e("---------------------------第一条存在")
        // The anchor exists locally, so the usual offline check on its time follows.
        getMsgByTimeScope(start.createTime!!, end, t)
    }

    fun getMsgByTimeScope(start: Long, end: Long, t: Int) {
        Mloger.e("-getMsgByTimeScope-----------------进入@")
        // A true result means the comparison callback will run the range query; on false it runs
        // here directly.
        if (IMOfflineManager.getInstance()
                .comparedOfflineNotTimeData(
                    id!!,
                    type!!,
                    start,
                ) {
                    if (!it.status) offlineFailNum++
                    //从startTime开始和endTime的数据上来（包含）
                    Mloger.e("-getMsgByTimeScope-----------------进入@2")
                    getMsgByTimeScope2(start, end, t)
                }
        ) {
            return
        }
        getMsgByTimeScope2(start, end, t)
    }

    /**
     * Reads the local messages between start and end and renders them reversed, tagged with t. An
     * empty result renders nothing.
     */
    fun getMsgByTimeScope2(start: Long, end: Long, t: Int) {
        Mloger.e("-getMsgByTimeScope2-----------------进入@2")
        mLaunch(mMain) {
            Mloger.e("-getMsgByTimeScope2-----------------进入@3")
            val resultMessage = IMManagerExt.getInstance().messageManager.getMsgByTimeScope(
                id!!,
                type!!,
                start,
                end,
            ).await()
            Mloger.e("-getMsgByTimeScope2-----------------进入@3.5 ${resultMessage.size}")
            if (resultMessage.isNotEmpty()) {
                mView.renderTimeScopeMsgList(resultMessage.reversed(), t)
                Mloger.e("-getMsgByTimeScope2-----------------进入@4")
            }
        }
    }

    fun hasUpdateAllUnread(): Boolean {
        return mHasUpdateAllUnread
    }

    fun setLastActivityFrom(lastActivityFrom: Int) {
        mLastActivityFrom = lastActivityFrom
    }

    fun updateAllReaded(id: Long, type: IMConversationType) {
        // Runs on mDefault. The flag is set only after the clear returns, so hasUpdateAllUnread
        // stays false if it throws.
        mLaunch(mDefault) {
            IMManagerExt.getInstance().conversationManager.getAllUnReadAndClearUnRead(id, type)
            mHasUpdateAllUnread = true
        }
    }

    fun getOfflineMsg(after: Long) {
        mLaunch(mMain) {
            // Read on the main thread, where the list is drawn: read on another thread, a row updated before the render
            // (a transfer taken, its EventChatRefresh already drawn) went back to the old copy read.
            val resultMessage = IMManagerExt.getInstance().messageManager.messageDBManager.getMsgAfterTime(
                id!!,
                type!!,
                after,
            )
            // An empty result leaves the list as it is.
            if (resultMessage.isNotEmpty()) {
                mView.renderOfflineMsgList(resultMessage)
            }
        }
    }

    fun getAtMeListInUnread() {
        mLaunch(mMain) {
            // When setLastActivityFrom was given 9999, the at-me lookup is skipped; otherwise it
            // runs before the unread clear, which marks the @ messages read.
            if (mLastActivityFrom == 9999) return@mLaunch updateAllReaded(id!!, type!!)
            // The @-me lookup must finish before updateAllReaded runs; otherwise the cleared
            // unread state would hide those messages.
            val atMe =
                IMManagerExt.getInstance().messageManager.getAtMeListInUnread(
                    id!!,
                    type!!,
                ).await()
            updateAllReaded(id!!, type!!)
            if (atMe.isNotEmpty())
                // The tips view is reached through the view's lifecycle holder and may be absent,
                // in which case nothing is shown.
                mView.getMessageTipsLifecycle()?.renderAtMe(atMe)
        }
    }

    /**
     * Runs the timed-clear rules for the current chat on the calling thread. Messages removed by
     * delMsgByDestroyWithFalse go first, and the last message is saved again. The group or friend
     * clear settings then delete older messages through sqlClearMsgBeforeTheDate. If the chat is
     * left empty and that call returned non-zero, an auto-clear notice becomes the conversation's
     * last message.
     */
    fun autoTimerClearMsg() {
        IMManagerExt.getInstance().messageManager.delMsgByDestroyWithFalse(id!!, type!!)
        IMManagerExt.getInstance().conversationManager.saveConversationLastMsg(id!!, type!!)
        if (type == IMConversationType.Group) {
            val iMBeanGroup = IMGroupManager.getInstance().getGroupInfoById(id!!)
            val clearSwitch = iMBeanGroup?.timer_clear
            val clearTime = GroupTimerClearMgr.getTimeClearLong(iMBeanGroup?.timerTime)
            var lastClearTime = iMBeanGroup?.last_clear
            Mloger.e(
                "定时删除------------" +
                    "$clearSwitch---------------" +
                    "$clearTime-----------------------" +
                    "$lastClearTime",
            )
            // Without cached group info, or with no switch or last-clear value, only the first two
            // steps run.
            if (clearSwitch == null || lastClearTime == null) return
            // 开启时是当前时间
            if (clearSwitch.toBoolean()) {
                // With the switch on, the clear is measured from now rather than the stored
                // last_clear.
                lastClearTime = TimeUtils.getServerMillis()
            }
            val sqlClearMsgBeforeTheDate = GroupTimerClearMgr
                .sqlClearMsgBeforeTheDate(
                    id!!,
                    type!!,
                    lastClearTime,
                    clearTime,
                )
            // The notice is set only when the chat has no messages left and the clear returned a
            // non-zero value.
            if (IMManagerExt.getInstance().messageManager.getMessage(id!!, type!!, null).size == 0) {
                if (sqlClearMsgBeforeTheDate != 0) {
                    IMManagerExt.getInstance().conversationManager.setConversationLastMsg(
                        id!!,
                        type!!,
                        MessageFactory.newGroupMsgAutoClear(
                            id!!,
                            type!!,
                        ),
                    )
                }
            }
        } else if (type == IMConversationType.Single) {
            val friendInfo = IMFriendsManager.getInstance().getFriendInfo(id!!)
            // A friend with clearSwitch on clears relative to now; otherwise clearUpdateTime is
            // used, or 0 when the friend is unknown.
            val clearTime = if (friendInfo?.clearSwitch.toBoolean()) TimeUtils.getServerMillis() else friendInfo?.clearUpdateTime ?: 0
            val clearSwitch = GroupTimerClearMgr.sqlClearMsgBeforeTheDate(
                id!!,
                type!!,
                clearTime,
                friendInfo?.clearTime ?: 0,
            )
            if (IMManagerExt.getInstance().messageManager.getMessage(id!!, type!!, null).size == 0) {
                if (clearSwitch != 0) {
                    IMManagerExt.getInstance().conversationManager.setConversationLastMsg(
                        id!!,
                        type!!,
                        MessageFactory.newGroupMsgAutoClear(
                            id!!,
                            type!!,
                        ),
                    )
                }
            }
        }
    }

    /**
     * Maps a tapped message time back to its offline window. If it equals a window's
     * realStartTime, the window's startTime is checked; if it equals realEndTime, the endTime is
     * used. Otherwise the time itself is checked. For example, a window stored as 100 to 200 with
     * realStartTime 120 turns 120 into 100. A true result means the callback will load messages
     * after the window's start.
     */
    fun containOfflineTime(createTime: Long): Boolean {
        val offlineTime = mOfflineData.find {
            it.realStartTime == createTime || it.realEndTime == createTime
        }
        val uploadTime = when {
            offlineTime == null -> {
                createTime
            }
            offlineTime.realStartTime == createTime -> {
                offlineTime.startTime
            }
            else -> {
                offlineTime.endTime
            }
        }
        return IMOfflineManager.getInstance().comparedOfflineNotTimeData(
            id!!,
            type!!,
            uploadTime,
        ) {
            if (!it.status) offlineFailNum++
            (it.startTime ?: createTime).let { time ->
                getOfflineMsgByCenter(time)
            }
        }
    }

    /**
     * Checks the offline data on one side of createTime (flag true). The return value tells
     * getMsgLocationByMsgIdAndTime whether this path took over. The callback continues with the
     * check on the other side.
     */
    fun containOfflineAtDownMsgTime(createTime: Long): Boolean {
        Mloger.e("-containOfflineAtDownMsgTime-----------------进入@")
        return IMOfflineManager.getInstance().comparedOfflineNotTimeData(
            id!!,
            type!!,
            createTime,
            true,
        ) {
            Mloger.e("-containOfflineAtDownMsgTime-----------------进入@2")
            if (!it.status) offlineFailNum++
            containOfflineAtUpMsgTime(createTime)
        }
    }

    fun containOfflineAtUpMsgTime(createTime: Long) {
        Mloger.e("-containOfflineAtUpMsgTime-----------------进入@2")
        // Checks the other side (flag false). When the comparison takes over, loading starts at
        // the window's startTime, or at createTime if that is null. Otherwise loading starts at
        // createTime right away.
        if (IMOfflineManager.getInstance().comparedOfflineNotTimeData(
                id!!,
                type!!,
                createTime,
                false,
            ) {
                if (!it.status) offlineFailNum++
                Mloger.e("离线时间点拉取---------------------------------${it.startTime}----${it.endTime}")
                (it.startTime ?: createTime).let { time ->
                    getOfflineMsgByAt(time, createTime)
                }
            }
        ) {
            return
        }
        (createTime).let { time ->
            getOfflineMsgByAt(time, createTime)
        }
    }

    /**
     * Loads local messages after start and renders them anchored on localTime; an empty result
     * renders nothing.
     */
    fun getOfflineMsgByAt(start: Long, localTime: Long) {
        mLaunch(mMain) {
            val resultMessage = IMManagerExt.getInstance().messageManager.getMsgAfterTime(
                id!!,
                type!!,
                start,
            ).await()
            if (resultMessage.isNotEmpty())
                (mView as ChatContract.View).renderOfflineMsgByAt(resultMessage, localTime)
        }
    }

    /**
     * Loads local messages after the given time and renders them as a centred block; nothing
     * happens when the result is empty.
     */
    fun getOfflineMsgByCenter(after: Long) {
        mLaunchJob(mMain) {
            val resultMessage = IMManagerExt.getInstance().messageManager.getMsgAfterTime(
                id!!,
                type!!,
                after,
            ).await()
            if (resultMessage.isNotEmpty())
                (mView as ChatContract.View).renderOfflineMsgCenter(resultMessage)
        }
    }

    fun getMsgLocationByMsgIdAndTime(msgId: Long, createTime: Long) {
        // Stops here when the offline comparison has taken over; its callbacks do the loading.
        if (containOfflineAtDownMsgTime(createTime)) {
            return
        }
        // A message with that serverId found locally is loaded around createTime. Otherwise the
        // view is told that locating failed, with code 1.
        IMManagerExt.getInstance().messageManager.getMsgByServerIdWithTrue(id!!, type!!, msgId)?.run {
            getOfflineMsgByAt(createTime, createTime)
        } ?: run {
            mView.renderMsgLocationFail(1)
        }
    }

    fun maidian(id: Long) {
        // Only the listed official account ids are reported; any other id sends nothing.
        val type = when (id) {
            SaveMoneyAccount.officalId -> MaidianOfficialType.SystemNotificationAccount
            FuliAccount.officalId -> MaidianOfficialType.FuliAccount
            SystemNotificationAccount.officalId -> MaidianOfficialType.SystemNotificationAccount
            FileAccount.officalId -> MaidianOfficialType.FileAccount
            else -> {
                null
            }
        }
        type?.let {
            OtherSocketApi.analysisOfficial(it)
        }
    }

    //检查群主实名认证
    fun checkRealAuth(): Boolean {
        // Returns false whatever happens. The auth prompt comes from the callback, only when the
        // SaaS permission requires real-name auth and the user lacks it.
        Mloger.d("群主实名认证---------groupOwnerAuth:" + ConfigManager.getInstance().groupOwnerAuth())
        SassCons.checkSassPermission { beanSaasPermission, s ->
            Mloger.d("群主实名认证--------------beanSaasPermission:$beanSaasPermission,s: $s")
            if (beanSaasPermission != null && beanSaasPermission.realNameAuth) {
                val isRA = UserInfoUtils.getInstance().isReadAuth
                Mloger.d("群主实名认证--------------isRA:$isRA")
                if (!isRA) {
                    mView.renderGoAuth()
                }
            }
        }
        return false
    }

    /**
     * Works out the title actions for the chat. The given info wins over the cached info. With no
     * info, or with destroy not 0, destroyTitle is true and screenTitle stays true. With destroy
     * 0, destroyTitle is false and screenTitle follows the screen flag. A null or 0 id returns
     * before anything is rendered.
     */
    fun getTitleAction(friendInfo: IMBeanFriend? = null, groupInfo: IMBeanGroup? = null) {
        if (id == null || id == 0L) return
        var destroyTitle = true
        var screenTitle = true
        if (type == IMConversationType.Group) {
            (groupInfo ?: IMGroupManager.getInstance().getGroupInfoById(id)).let {
                destroyTitle = it?.destroy != 0
                if (it != null && it.destroy == 0) screenTitle = it.screen.toBoolean()
            }
        } else {
            (friendInfo ?: IMFriendsManager.getInstance().getContactInfo(id!!)).let {
                destroyTitle = it?.destroy != 0
                if (it != null && it.destroy == 0) screenTitle = it.screen.toBoolean()
            }
        }
        mView?.renderTitleAction(destroyTitle, screenTitle)
        if (type == IMConversationType.Single) {
            // Single chats also ask for the friend's online state; the results are ignored here.
            UserOnlineManager.fetchOnlineFriends(friendInfo?.friendId
                ?: id!!, object : IMDataCallBack<Any> {
                override fun onSuccess(obj: Any) {
                }

                override fun onError(errCode: Int, errMsg: String) {
                }
            })
        }
    }

    /**
     * Decides whether timed messages may be set. A non-super group gets a toast and false. A
     * banned account gets false with no toast. A non-owner who is not a manager, or whose group is
     * muted or has status 1, gets a toast and false. The owner gets true. A manager gets true only
     * when managerAuthority has timerMsg on.
     */
    fun checkTimedMsg(): Boolean {
        //是否是群主
        val isGroupOwner = IMGroupManager.getInstance().isGroupOwner(id, UserInfoUtils.getInstance().userId)
        //是否是管理员
        val isGroupManager = IMGroupManager.getInstance().isGroupManager(id, UserInfoUtils.getInstance().userId)
        val groupInfoById = IMGroupManager.getInstance().getGroupInfoById(id)
        val isSuperGroup = groupInfoById?.isSuper ?: false

        // 非超级群不可使用
        if (!isSuperGroup) {
            ToastUtil.showShort(StringUtils.getString(R.string.im_sg_expired_unused))
            return false
        }

        //封号时禁止
        if (ProhibitionUtils.isProhibition()) {
            return false
        }
        // Muted means shutUp == 1 or status == 1; this applies only to non-owners.
        val isShutUp = groupInfoById?.shutUp == 1 || groupInfoById?.status == 1
        if (!isGroupOwner) {
            if (!isGroupManager || isShutUp) {
                // 非群主时，非管理员或群被禁言都不可设置
                ToastUtil.showShort(StringUtils.getString(R.string.im_mute_cnt_set_timed_msg))
                return false
            }
        }
        if (isSuperGroup) {
            // The owner passes, as does a manager whose managerAuthority has timerMsg on.
            if (!isGroupOwner) {
                if (!isGroupManager || groupInfoById == null) {
                    return true
                }
                val managerAuthority = groupInfoById.managerAuthority
                if (managerAuthority != null && managerAuthority.timerMsg.toBoolean()) {
                    return true
                }
            } else {
                return true
            }
            // Reached by a manager whose managerAuthority is missing or has timerMsg off; it gets
            // the toast, the input-field event and false.
            ToastUtil.showShort(StringUtils.getString(R.string.im_sg_close_manager_authority))
            EventBusUtils.post(EventMoreInputField(1))
            return false
        }
        return true
    }

    /**
     * 向服务器发送通知截图消息
     */
    fun sendScreenshotMessage(mGroupInfo: IMBeanGroup?) {
        // Reports a screenshot in the current chat, only when screen notification is on for it.
        // Groups also need killStatus set, while single chats skip that check. It builds a sent,
        // unread system message from the current user. A single chat with RPunishment == 1 takes
        // its own path and returns. Every other case, punished groups included, ends by saving,
        // posting and sending.
        if (!IMManagerExt.getInstance().isChatScreen(id, type)) return
        if (!mGroupInfo?.killStatus.toBoolean() && type != IMConversationType.Single) {
            return
        }
        val message = SystemMessageFactory.newWhisperScreenShot(
            SystemMsg.sysScreenShot(
                "1",
                StringUtils.getString(R.string.im_screenshot_once),
            ),
        ).message
        message ?: return
        message.chatId = id!!
        message.type = type!!
        // Throws if the current user id is null.
        message.contactId = UserInfoUtils.getInstance().userId!!
        message.sendStatus = SendStatus.sendSuss
        message.readStatus = 0
        when (type) {
            IMConversationType.Single -> {
                val createTime = message.createTime
                if (id != null && createTime != null) {
                    val friendInfo = IMFriendsManager.getInstance().getFriendInfo(id!!)
                    // With RPunishment == 1 the message is saved and read is marked up to its
                    // createTime. Success sends it, deletes messages by that time and posts the
                    // delete event; failure posts and sends it. Either way the common save and post at
                    // the end are skipped.
                    if (friendInfo?.RPunishment == 1) {
                        message.dbId = IMManagerExt.getInstance().messageManager.createMessage(message)
                        ImOfflineApi.getInstance()
                            .markSingleMessageRead(id!!, 0, createTime)
                            .setOnSuss { _: Int?, _: String ->
                                sendMessageWithPlump(message)
                                IMManagerExt.getInstance().messageManager?.deleteMessageByTime(id!!, IMConversationType.Single, createTime)
                                EventBusUtils.post(EventScreenshotDeleteMessage(id!!, createTime))
                            }
                            .setOnFail(ChatPresenterScreenshotSentCallback(message, this))
                        return
                    }
                }
            }
            IMConversationType.Group -> {
                val createTime = message.createTime
                if (id != null && createTime != null) {
                    val groupInfo = IMGroupManager.getInstance().getGroupDB(id!!)
                    val isOwnerOrManger =
                        IMGroupManager.getInstance().isGroupOwnerOrMangerToSelf(id!!)
                    val punish = groupInfo?.punishment == 1
                    Mloger.d("[punish]$punish [isOwnerOrManger]$isOwnerOrManger [punishment]${groupInfo?.punishment} [owner]${groupInfo?.owner} [getUserId]${UserInfoUtils.getInstance().userId}")
                    // Only members who are neither owner nor manager of a punished group are
                    // reported. On success the view removes the group; failures are ignored. The
                    // common save and send still follow.
                    if (punish && !isOwnerOrManger) {
                        GroupSocketApi.punishmentMember(
                            IMUserInfo.getInstance().userId,
                            id!!,
                            createTime,
                        ).setOnSuss { _: Any?, _: String ->
                            this.view?.renderDelGroup()
                        }.setOnFail { _: Int, _: String, _: JsonElement? ->
                        }
                    }
                }
            }
            else -> {}
        }
        // The row is stored first, so the posted and sent message carries its dbId.
        message.dbId = IMManagerExt.getInstance().messageManager.createMessage(message)
        EventBusUtils.post(message)
        sendMessageWithPlump(message)
    }

    fun updateMessageMsg(imBeanMessage: IMBeanMessage) {
        // The store update runs in a launched job; the caller does not wait for it.
        mLaunchJob {
            IMManagerExt.getInstance().messageManager.updateMessage(imBeanMessage)
        }
    }

    fun sendClearThisTimeAgoAllMessageHint(time: Long) {
        // The hint shows time formatted by getNewChatTime and is only created locally.
        val hint = StringUtils.getString(R.string.im_clear_all_msg_hint, TimeUtils.getNewChatTime(time, false))
        sendNormalSystemMessage(hint)
    }

    /**
     * Builds a Normal system message from the current user, already marked sent and unread. It is
     * stored and posted on EventBus; nothing in this method sends it to the server.
     */
    private fun sendNormalSystemMessage(str: String) {
        val message = SystemMessageFactory.new_(str, IMSystemType.Normal).message
        message ?: return
        message.chatId = id!!
        message.type = type!!
        message.contactId = UserInfoUtils.getInstance().userId!!
        message.sendStatus = SendStatus.sendSuss
        message.readStatus = 0
        message.dbId = IMManagerExt.getInstance().messageManager.createMessage(message)
        EventBusUtils.post(message)
    }

    fun updateScreenshotAckMessageEnable(dbId: Long, isSendClearMessage: Boolean) {
        // The key is the seq used in sendSystemMsgSeq. An unknown key does nothing.
        screenshotDeleteSeqMap[dbId]?.let {
            updateScreenshotAckMessageEnable(it, isSendClearMessage)
        }
    }

    /**
     * Turns off a screenshot ask message. The outer JSON is parsed as systemInfo, and its sysMsg
     * string as ScreenshotAsk. If either parse fails or is empty, nothing changes. Otherwise
     * enable is set false, both levels are written back into msg, the row is saved, the view is
     * updated and, on request, a clear-history hint for the ask's time is added.
     */
    private fun updateScreenshotAckMessageEnable(imBeanMessage: IMBeanMessage, isSendClearMessage: Boolean) {
        val msg = imBeanMessage.msg
        val systemInfo = if (!TextUtils.isEmpty(msg)) {
            try {
                JsonUtils.getDefaultGson().fromJson(
                    msg,
                    SystemMsg.systemInfo::class.java,
                )
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        } else {
            null
        }
        if (systemInfo?.sysMsg != null) {
            val sysMsgStr = systemInfo.sysMsg
            val sysMsg = if (!TextUtils.isEmpty(sysMsgStr)) {
                try {
                    JsonUtils.getDefaultGson().fromJson(
                        sysMsgStr,
                        SystemMsg.ScreenshotAsk::class.java,
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
            } else {
                null
            }
            if (sysMsg != null) {
                sysMsg.enable = false
                systemInfo.sysMsg = JsonUtils.getJsonStr(sysMsg)
                imBeanMessage.msg = JsonUtils.getJsonStr(systemInfo)
                updateMessageMsg(imBeanMessage)
                mView?.updateAskMessage(imBeanMessage)
                if (isSendClearMessage) {
                    sendClearThisTimeAgoAllMessageHint(sysMsg.time)
                }
            }
        }
    }

    /**
     * Both checks run on their own. A friend whose LPunishment is not exactly 2, or an unknown
     * friend, fails the first. A non-VIP user fails the second. Each failure shows a toast and
     * disables the ask message, so a user failing both sees two toasts and the update runs twice.
     * Only passing both returns true.
     */
    fun checkScreenshotAskEnable(imBeanMessage: IMBeanMessage): Boolean {
        var isCanClear = true
        val friendInfo = IMFriendsManager.getInstance().getFriendInfo(imBeanMessage.chatId)
        if (friendInfo?.LPunishment != 2) {
            ToastUtil.showShort(StringUtils.getString(R.string.im_punish_closed_cnt_clear))
            isCanClear = false
            updateScreenshotAckMessageEnable(imBeanMessage, false)
        }
        if (!UserInfoUtils.getInstance().isVip) {
            ToastUtil.showShort(StringUtils.getString(R.string.im_vip_expired_cnt_clear))
            isCanClear = false
            updateScreenshotAckMessageEnable(imBeanMessage, false)
        }
        return isCanClear
    }

    fun bothClear() {
        // Without a conversation id no request is made.
        id ?: return

        addSubscribe(
            SingleSocketApi.bothClear(id!!)
                .setOnFail { msgCode: Int, errMsg: String, element: JsonElement? ->
                    mView?.renderBothClearFail(msgCode, errMsg)
                }
                .setOnSuss { data: BeanDoubleRevokeModel?, msg: String ->
                    mView?.renderBothClearSuccess()
                    // The local clear runs only after the server accepts. The returned model, if
                    // any, is stored as the double-recall mode.
                    bothClearSuccess()
                    data?.let {
                        ConfigManager.getInstance().doubleRecallMode = it.model
                    }
                },
        )
    }

    private fun bothClearSuccess() {
        // One timestamp serves both the read mark and the local delete, so both use the same
        // cutoff.
        val serverMillis = TimeUtils.getServerMillis()
        addSubscribe(
            ImOfflineApi.getInstance()
                .markSingleMessageRead(id!!, 0, serverMillis)
                .setOnSuss { code: Int?, msg: String ->
                    IMManagerExt.getInstance().messageManager.deleteMessageByTime(
                        id!!,
                        IMConversationType.Single,
                        serverMillis,
                    )
                    // After the server marks messages read up to that time, local messages up to
                    // it are deleted, listeners are told, and a local notice is added. A failure
                    // leaves the local messages untouched.
                    EventBusUtils.post(EventScreenshotDeleteMessage(id!!, serverMillis))
                    sendNormalSystemMessage(StringUtils.getString(R.string.im_you_both_clear_all_history))
                }
                .setOnFail { msgCode: Int, errMsg: String, element: JsonElement? ->

                },
        )
    }

    fun checkVipPermission(activity: AppCompatActivity, block: () -> Unit) {
        // block runs only when the permission check succeeds; on failure nothing happens.
        UserSocketApi.checkVipPermission().setOnSuss { _, _ ->
            block()
        }
    }
}
