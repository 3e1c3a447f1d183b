/*
 * Pulls the messages a user missed while offline and saves them locally, one conversation at a
 * time. getOfflineMsgWithChatId fetches the list of chats with missed messages since the last
 * recorded offline time, then runs two chains side by side. friendIds is consumed head-first
 * through getOfflineMsgBySingle and groupIds through getOfflineMsgByGroup, and each request's
 * callback removes the head and calls its chain again. Each chain sets its end flag when its queue
 * runs dry, and endGetOffline(position) finishes the pull only when both flags are set, posting
 * the unread total and clearing the shared IMManager busy flag. Other methods fetch further
 * history pages on demand around stored time ranges, guarded by isGetOfflineToNext, and
 * getKeepUpdateMessage polls a group for its most recent seconds of messages.
 */
package com.jallalia.lib.im.offline

import android.util.Log
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.jallalia.im.basic.bean.BeanOfflineMsg
import com.jallalia.im.basic.bean.BeanOfflineRes
import com.jallalia.im.basic.bean.BeanOfflineTag
import com.jallalia.im.basic.bean.BeanOfflineTime
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.event.EventChatRefreshOffline
import com.jallalia.im.basic.event.EventConversationRes
import com.jallalia.im.basic.event.EventGetOffline
import com.jallalia.im.basic.event.EventGetOfflineRes
import com.jallalia.im.basic.event.EventPushOffline
import com.jallalia.im.basic.event.EventPushOfflineToChat
import com.jallalia.lib.arouter.AroUtils
import com.jallalia.lib.extend.subscribeBase
import com.jallalia.lib.framework.extend.mDefault
import com.jallalia.lib.framework.extend.mLaunchJob
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.im.IMConfig
import com.jallalia.lib.im.IMManager
import com.jallalia.lib.im.bean.IIMService
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.im.dbsel.saveConversationLastMsg
import com.jallalia.lib.im.dbsel.setUnReadNum
import com.jallalia.lib.im.http.IMApi
import com.jallalia.lib.im.http.ImOfflineApi
import com.jallalia.lib.im.utils.offical.SystemNotificationAccount
import com.jallalia.lib.im.websocket.MsgResolve
import com.jallalia.lib.im.websocket.model.BeanMsgBack
import com.jallalia.lib.im.websocket.receive.MakeMsg
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.utlis.JsonUtils
import com.jallalia.utlis.NetworkUtil
import com.jallalia.utlis.TimeUtils
import com.tencent.mars.xlog.Mloger
import kotlinx.coroutines.delay

class IMOfflineManager {
    // 是否是执行到了获取登录推送的步骤

    var hasLoginStep = false

    // 是否正在继续拉取离线数据
    internal var isGetOfflineToNext = false

    /**
     * Set by endMsgSave after each group page is saved, so it reflects only the last page
     * processed. The group chain's end reads it to decide whether to send the group notice, while
     * the single chain sends its notice regardless.
     */
    private var isHavMsg = false // 是否有消息数据

    private var isLoadingMore = false //正在加载

    /**
     * Sum of the tag counts added by both chains as each runs dry; repeated tags for one chat are
     * counted before tags are merged per chat. endGetOffline posts it in EventGetOfflineRes and
     * then sets it back to 0 for the next pull.
     */
    private var unReadNum = 0

    /**
     * ERROR_CODE is a start-time marker: makeGroupMsg hands a BeanOfflineTime whose startTime
     * equals it straight back, without fetching again.
     */
    companion object {

        // 错误code
        val ERROR_CODE = -1000L

        /**
         * Page size for group first pages and for history pages; the single chain's first page
         * asks for 50 instead.
         */
        val DEFAULT_SIZE = 30

        /**
         * by lazy uses Kotlin's default synchronized mode, so the instance is built once even if
         * two threads reach it first at the same moment; getInstance and the JvmName getter give
         * Java callers that same object.
         */
        @JvmStatic
        @get:JvmName("instance")
        val instance by lazy {
            IMOfflineManager()
        }
        @JvmStatic fun getInstance() = instance

    }

    /**

     * 获取登录通知

     */

    private fun getLoginNotification() {

        // Waits 500 ms on the main dispatcher before asking the server for the login notification.
        // The response body is ignored; the only effect here is the last callback setting
        // hasLoginStep.
        mLaunchJob(mMain) {

            delay(500)

            subscribeBase(

                IMApi.getInstance().loginNotification(), { _, _, _ -> }, { hasLoginStep = true }

            )

        }

    }

    // 是否获取单聊完毕

    private var isGetOfflineSingleEnd = true

    // 是否获取群聊完毕

    private var isGetOfflineGroupEnd = true

    /**
     * Tags of single chats (chat id plus first-message time), collected while the single chain
     * runs; they are read, sent as one notice and cleared when the chain's queue runs out.
     */
    private val singleOfflineTagIds = arrayListOf<BeanOfflineTag>()

    /**
     * Group counterpart of singleOfflineTagIds. It is internal, so code outside this class can add
     * to it, and it is merged, sent and cleared when the group queue empties.
     */
    internal val groupOfflineTagIds = arrayListOf<BeanOfflineTag>()

    // 好友id

    private val friendIds = ArrayList<Long>()

    // 群id

    private val groupIds = ArrayList<Long>()


    @Synchronized

    fun getOfflineMsgWithChatId() {
        log("开始拉取离线 2025-03-20-14-51")

        if (IMManager.getInstance().isGetOfflineData) {

            log("正在拉取离线")

            return

        } else IMManager.getInstance().isGetOfflineData = true

        // Both end flags go false before either chain starts, so neither chain finishing can end
        // the pull while the other is still running.
        isGetOfflineSingleEnd = false

        isGetOfflineGroupEnd = false

        isHavMsg = false

        // Posted before any request, so listeners learn a pull is running; the matching false
        // event comes from endGetOffline.
        EventBusUtils.post(EventGetOffline(true))

        //组装参数

        val lastOfflineTime = IMOfflineTimerUtils.getLastOfflineTime()

        //拉取列表

        log("拉取离线会话列表 请求参数:${lastOfflineTime}")

        // Started independently of the conversation list request; because of its 500 ms delay, it
        // has no fixed order relative to that request.
        getLoginNotification()

        ImOfflineApi.getInstance().conversationsApp(lastOfflineTime).setOnFail { _, errMsg, _ ->

            log("拉取到离线会话列表失败 $errMsg")


            // On failure both chains are marked ended, so the single endGetOffline call below
            // finishes the pull at once.
            isGetOfflineSingleEnd = true

            isGetOfflineGroupEnd = true


            endGetOffline("异常结束")


        }.setOnSuss { beanOfflineChatId, _ ->


            if (beanOfflineChatId == null) {


                // A null body ends the pull the same way a failed request does.
                isGetOfflineSingleEnd = true

                isGetOfflineGroupEnd = true

                endGetOffline("异常结束")

            } else {
                // Saved as true here and set back to false in endGetOffline, so the stored status
                // stays true while a listed pull is being processed.
                IMOfflineTimerUtils.saveOfflineStatus(true)
                log("拉取到离线会话列表 ${JsonUtils.toJsonData(beanOfflineChatId)}")

                // Maps each chat id to its conversation type, skipping id 0. An id listed under
                // both friends and groups keeps the group type, because group entries are written
                // last: friendIds [7] and groupIds [7] give {7: Group}.
                val resultMap: HashMap<Long, Int?> = HashMap()

                beanOfflineChatId.friendIds?.forEach {

                    if (it == 0L) {

                        return@forEach

                    }

                    resultMap[it] = IMConversationType.Single.type

                }

                beanOfflineChatId.groupIds?.forEach {

                    if (it == 0L) {

                        return@forEach

                    }

                    resultMap[it] = IMConversationType.Group.type

                }


                // 离线消息ids

                IMOfflineTimerUtils.saveOfflineMsgWithChatId(resultMap)


                // 过滤好友为0的ids

                if (beanOfflineChatId.friendIds != null) {

                    // Zero ids are also removed from the response lists, so the queues below never
                    // hold 0. Each chain copies its list into its queue and starts only if the
                    // list was present.
                    beanOfflineChatId.friendIds?.removeAll { it == 0L }

                    friendIds.clear()

                    friendIds.addAll(beanOfflineChatId.friendIds!!)

                    getOfflineMsgBySingle()

                } else {

                    // A missing friend list ends the single chain at once. If both lists are
                    // missing, this call still finds the group flag false and does nothing, and
                    // the group branch's call below finishes the pull.
                    isGetOfflineSingleEnd = true

                    endGetOffline("单聊结束")

                }

                if (beanOfflineChatId.groupIds != null) {

                    beanOfflineChatId.groupIds?.removeAll { it == 0L }

                    groupIds.clear()

                    groupIds.addAll(beanOfflineChatId.groupIds!!)

                    getOfflineMsgByGroup()

                } else {

                    isGetOfflineGroupEnd = true

                    endGetOffline("群聊结束")

                }

            }


        }
    }

    /**
     * Resets the queues and both flags and clears the IMManager busy flag. It posts neither
     * EventGetOffline nor EventGetOfflineRes and leaves the stored offline status alone; the
     * private overload taking a position string is the one that reports the end.
     */
    fun endGetOffline() {

        friendIds.clear()

        groupIds.clear()

        isGetOfflineSingleEnd = true

        isGetOfflineGroupEnd = true

        IMManager.getInstance().isGetOfflineData = false

    }

    /**
     * Lets outside code close the group chain; the pull ends here only if the single chain has
     * already ended.
     */
    fun endGroupMsgList() {

        isGetOfflineGroupEnd = true
        endGetOffline("群聊结束")


    }


    /**
     * position only appears in the log. Each chain calls this when it runs dry, and the body runs
     * only once both end flags are set, so the second of the two calls does the work.
     */
    private fun endGetOffline(position: String) {
        log("l离线拉取要结束了---$position")
        if (isGetOfflineGroupEnd && isGetOfflineSingleEnd) {
            log("离线拉取结束了")
            // Posted before unReadNum is reset, so listeners receive this pull's total.
            EventBusUtils.post(EventGetOfflineRes(unReadNum))

            unReadNum = 0
            IMManager.getInstance().isGetOfflineData = false
            EventBusUtils.post(EventGetOffline(false))
            // After the busy flag is cleared, the idle manager's startGetOffline runs. Then the
            // stored offline status, the offline time and every first-unread time are reset, and
            // the package-level endGetOffline runs on the default dispatcher.
            IMOfflineIdleManager.getInstance().startGetOffline()
            IMOfflineTimerUtils.saveOfflineStatus(false)
            IMOfflineTimerUtils.recordOfflineTime(0)
            IMOfflineTimerUtils.clearAllFirstUnReadMsgTime()
            mLaunchJob(mDefault) {
                com.jallalia.lib.im.offline.endGetOffline()
            }
        }
    }

    fun getOfflineMsgByGroup() {

        log("groupIds.size = " + groupIds.size + " || " + groupIds + "")

        // Only the head of groupIds is ever fetched. Each result path removes index 0 and calls
        // back here, so groups are handled strictly one after another.
        if (groupIds.isNotEmpty()) {

            getOfflineMsgByGroupFirst(groupIds[0])

        } else {

            if (groupOfflineTagIds.isNotEmpty()) {

                // Counted before merging, so repeated tags for one chat each add one: tags for
                // chats 5, 5 and 9 add 3, while the notice lists 5 and 9.
                unReadNum += groupOfflineTagIds.size

                // sortBy is stable, so after sorting, distinctBy keeps the tag that was added
                // first for each chat id.
                groupOfflineTagIds.sortBy { it.chatId }

                val offlineTagIds = (groupOfflineTagIds.distinctBy { (it.chatId) })

                // Sent only if the last group page saved produced dates.
                if (isHavMsg) {


                    (AroUtils.get("/i_im/service").navigation() as? IIMService)?.sendOfflineMsgNotice(
                        EventPushOffline(offlineTagIds, IMConversationType.Group)
                    )

                }

                groupOfflineTagIds.clear()

            }



            isGetOfflineGroupEnd = true

            endGetOffline("群聊结束")

        }

    }

    /**
     * When groupMap is empty, it merges and sends the group tags and ends the group chain exactly
     * as getOfflineMsgByGroup does with an empty queue.
     */
    private fun makeOfflineGroupFirst(groupMap: HashMap<Long, Long>) {

        if (groupMap.isNotEmpty()) {


            val result = groupMap.entries.maxBy { itE -> itE.key }


        } else {

            if (groupOfflineTagIds.isNotEmpty()) {

                unReadNum += groupOfflineTagIds.size

                groupOfflineTagIds.sortBy { it.chatId }

                val offlineTagIds = (groupOfflineTagIds.distinctBy { (it.chatId) })

                if (isHavMsg) {

                    (AroUtils.get("/i_im/service").navigation() as? IIMService)?.sendOfflineMsgNotice(
                        EventPushOffline(offlineTagIds, IMConversationType.Group)
                    )

                }

                groupOfflineTagIds.clear()

            }


            isGetOfflineGroupEnd = true

            endGetOffline("群聊结束")

        }

    }

    /**
     * True while group ids remain in the queue, including the head that is being fetched.
     */
    val isProcessingGroupOfflineMsgs
        get() = groupIds.isNotEmpty()

    /**
     * Fetches the first page of a group's missed messages: offset 0 and DEFAULT_SIZE messages,
     * starting at the stored first-unread time for that group.
     */
    fun getOfflineMsgByGroupFirst(groupId: Long) {

        val firstTime =
            IMOfflineTimerUtils.getFirstUnReadMsgTime(groupId)

        log("群聊消息列表第一页拉取参数 groupId=${groupId}; lastMsgTime:(firstUnTime=${firstTime})")

        ImOfflineApi.getInstance().getGroupChatOverview(

            groupId, 0, firstTime, DEFAULT_SIZE

        ).setOnFail { i, s, e ->

            log("群聊消息列表第一页拉取失败  code:$i msg:$s")


            // A failed group is dropped from the queue without clearing its stored time or marking
            // it read, and the chain moves on.
            if (groupIds.isNotEmpty()) groupIds.removeAt(0)

            getOfflineMsgByGroup()

        }.setOnSuss { msg, e ->

            log("群聊消息列表第一页 $msg")


            // A null page means there is nothing to fetch: the stored first-unread time is
            // cleared, the group is marked read on the server, and the chain moves on.
            if (msg == null) {

                IMOfflineTimerUtils.clearFirstUnReadMsgTime(groupId)

                delAllOfflineMsgByChatId(groupId,IMConversationType.Group)

                if (groupIds.isNotEmpty()) groupIds.removeAt(0)

                getOfflineMsgByGroup()


                return@setOnSuss

            }


            disGroupData(groupId, msg, firstTime)

        }

    }

    /**
     * A null or empty message list is handled like a null page in getOfflineMsgByGroupFirst.
     * Otherwise the chain advances only inside makeGroupMsg's callback.
     */
    private fun disGroupData(

        groupId: Long, offlineMsg: BeanOfflineMsg, lastTime: Long

    ) {

        log(" >>> it.msgs = ${offlineMsg.msgs}")


        if (offlineMsg.msgs == null || offlineMsg.msgs?.size == 0) {

            IMOfflineTimerUtils.clearFirstUnReadMsgTime(groupId)

            delAllOfflineMsgByChatId(groupId,IMConversationType.Group )

            if (groupIds.isNotEmpty()) groupIds.removeAt(0)

            getOfflineMsgByGroup()

        } else {
            // the next group, or the pull's end that names the open chat by its tag, waits for this group's copies and tag
            makeGroupMsg(groupId, offlineMsg, false) {

                disGroupDataCallback(groupId, offlineMsg, lastTime)(it)

                if (groupIds.isNotEmpty()) groupIds.removeAt(0)

                getOfflineMsgByGroup()

            }

        }

    }

    /**
     * Public entry for a server overview page. It sets the group's unread count and mention mark
     * and saves the messages. Then it either hands back the page's time range or fetches more when
     * that range cannot be used.
     */
    fun makeGroupMsg(

        groupId: Long, offlineMsg: BeanOfflineMsg, isAsc: Boolean, back: (BeanOfflineTime?) -> Unit

    ) {

        // With no message list, back gets null at once and the unread count is not touched.
        if (offlineMsg.msgs == null) {

            back(null)

            return

        }

        val totalUnread = offlineMsg.total_unread

        // The unread count is left alone for the group the user has open, which IMConfig.CHATID
        // and IMConfig.TYPE identify.
        if (IMConfig.CHATID != groupId || IMConfig.TYPE != IMConversationType.Group) {

            // the server's unread mentions of the user (at_msg), stored as offline messages, count as the chat's @ mark
            IMManagerExt.getInstance().conversationManager.setUnReadNum(

                groupId, IMConversationType.Group, totalUnread, offlineMsg.atMsg?.size ?: 0

            )


        }

        offlineMsg.msgs?.let {

            makeGroupMsg(groupId, it, isAsc) {
                log("群聊(groupId=${groupId})消息处理完成 ${it}")


                // A startTime equal to ERROR_CODE is passed through unchanged.
                if (it != null && it.startTime == ERROR_CODE) {

                    back(it)

                } else {

                    // A startTime of -1 starts over from the range's endTime with another history
                    // page.
                    if (it != null && it.startTime == -1L) {

                        log("过滤-----要从新开始")

                        nextGetOfflineByNull(groupId, it.endTime, isAsc, back)

                    } else if (it?.startTime == it?.endTime) {

                        // Equal start and end times, for example a page whose messages all have
                        // date 1000, trigger a further history page from realStartTime instead of
                        // returning the range.
                        nextGetOfflineByNull(groupId, it?.realStartTime!!, isAsc, back)

                    } else {

                        // Only a range whose two ends differ refreshes the conversation list
                        // before it is handed back.
                        EventBusUtils.post(EventConversationRes())

                        back(it)

                    }

                }


            }

        }

    }

    /**
     * Saves a list of message JSON elements on the default dispatcher and reports the time range
     * of their data.date values through endMsgSave. onMsg sees each message's save result, and
     * isAddUnReadStatus is passed through to dealWithWsBody.
     */
    private fun makeGroupMsg(

        groupId: Long,
        msgs: List<JsonElement>,
        isAsc: Boolean,
        isAddUnReadStatus: Boolean = true,
        onMsg: (BeanMsgBack) -> Unit = { },
        back: (BeanOfflineTime?) -> Unit

    ) {

        mLaunchJob(mDefault) {

            // One MakeMsg serves the whole list.
            val makeMsg = MakeMsg()

            val dates = ArrayList<TimeData>()

            // the step goes on once each message is stored (text saves run on MessageTextManager's queue), so the row's
            // last message and the list's refresh after it read the newest one; a message that never reports back (a
            // name lookup that fails reports nothing) holds it 10 s at most
            val saved = java.util.concurrent.CountDownLatch(msgs.size)

            (if (isAsc) msgs else msgs.reversed()).forEach { element ->

                val wsBody = MsgResolve.fromBodyReceiveJson(element)

                // The latch counts down from the save callback rather than after the call returns,
                // because saving can finish later on another queue.
                makeMsg.dealWithWsBody(wsBody, true, false, isAddUnReadStatus) { onMsg(it); saved.countDown() }

                // A message without data.date contributes 0, which then becomes the page's start
                // time in endMsgSave.
                val date = element.asJsonObject?.get("data")?.asJsonObject?.get("date")?.asLong ?: 0L

                dates.add(TimeData(date, 0))

            }

            // await returns early once every message has counted down; with an empty list the
            // count starts at 0 and there is no wait.
            saved.await(10, java.util.concurrent.TimeUnit.SECONDS)

            // back runs on this background coroutine, not on the main thread.
            back(endMsgSave(groupId, dates))

        }

    }

    /**
     * Derives the page's range from the collected dates: times 300, 100 and 200 give start 100 and
     * end 300. An empty list gives 0 for both.
     */
    internal fun endMsgSave(

        groupId: Long, dates: List<TimeData>

    ): BeanOfflineTime {


        log("转时间---开始数量 ${dates.size}")

        val start = (dates.minByOrNull { da -> da.time }?.time) ?: 0L

        val end = (dates.maxByOrNull { da -> da.time }?.time) ?: 0L

        // Below, isHavMsg becomes true when any date has a status other than 2. makeGroupMsg
        // always adds status 0, so for its pages this simply means the list was not empty.
        val nowData = BeanOfflineTime(0, 0, start, end)

        //判断是否有数据

        isHavMsg = (dates.firstOrNull { it.status != 2 } != null)

        log("转时间---移除后数量 ${dates.size}  (false)")

        // Both branches return nowData; the non-empty branch writes the same min and max into
        // startTime and endTime.
        return if (dates.isNotEmpty()) {

            nowData.startTime = dates.minByOrNull { da -> da.time }!!.time

            nowData.endTime = dates.maxByOrNull { da -> da.time }!!.time

            log("转时间---移除后数量1 ${dates.size} if (${nowData})")

            nowData

        } else {

            log("转时间---移除后数量2 ${dates.size} else (${nowData})")

            nowData

        }

    }

    /**
     * Fetches a history page after makeGroupMsg found the range unusable. A failed or empty page
     * hands back null. Otherwise the page goes through the private makeGroupMsg, whose range is
     * handed back unchecked, so this does not loop.
     */
    internal fun nextGetOfflineByNull(

        groupId: Long, createTime: Long, isAsc: Boolean, back: (BeanOfflineTime?) -> Unit

    ) {

        val size = DEFAULT_SIZE

        log("群聊消息列表拉取到空继续拉取参 groupId=${groupId}; lastTime=${createTime}; isAsc=${isAsc}; size=${size}")


        ImOfflineApi.getInstance().getGroupChatHistory(groupId, null, createTime, isAsc, size).setOnFail { i, s, e ->

            log("群聊消息列表拉取到失败 i=${i};  s=${s}")

            back(null)

        }.setOnSuss { data, e ->

            log("群聊消息列表拉取到成功 列表(${data?.size})")


            if (data.isNullOrEmpty()) back(null)

            else {

                makeGroupMsg(groupId, data, isAsc, back = { nowData -> back(nowData) })

            }

        }


    }

    //领取单聊离线消息

    private fun getOfflineMsgBySingle() {

        // Works only on the head of friendIds. Every result path removes index 0 and calls this
        // method again, so friends are fetched one at a time.
        if (friendIds.isNotEmpty()) {

            val friendId = friendIds[0]

            val firstUnTime = IMOfflineTimerUtils.getFirstUnReadMsgTime(friendId)

            log("单聊(friendId=${friendId})消息列表第一页拉取参数 (firstUnTime=${firstUnTime};;)")

            // The first single page asks for 50 messages from offset 0, starting at the stored
            // first-unread time; disSingleData's full-page test uses the same 50.
            ImOfflineApi.getInstance().getSingleChatOverview(friendId, 0, firstUnTime, 50).setOnFail { i, s, e ->

                log("单聊(friendId=${friendId})首次消息列表拉取失败 $i   $s")

                // The isNotEmpty check keeps removeAt from throwing if the queue was cleared in
                // the meantime, for example by the public endGetOffline.
                if (friendIds.isNotEmpty()) {

                    friendIds.removeAt(0)

                }

                getOfflineMsgBySingle()


            }.setOnSuss { msg, e ->

                log("单聊(friendId=${friendId})首次消息列表拉取成功 ${msg?.msgs?.size}")


                if (msg == null) {

                    log("单聊(friendId=${friendId})首次消息列表拉取成功 无数据")

                    IMOfflineTimerUtils.clearFirstUnReadMsgTime(friendId)

                    delAllOfflineMsgByChatId(friendId,IMConversationType.Single)

                    if (friendIds.isNotEmpty()) {

                        friendIds.removeAt(0)

                    }

                    getOfflineMsgBySingle()

                } else {

                    log("单聊(friendId=${friendId})消息 继续处理")


                    disSingleData(friendId, msg, firstUnTime)

                }

            }


        } else {

            if (singleOfflineTagIds.isNotEmpty()) {

                // Unlike the group chain, the notice goes out whenever tags were collected,
                // without checking isHavMsg.
                unReadNum += singleOfflineTagIds.size

                singleOfflineTagIds.sortBy { it.chatId }

                val offlineTagIds = (singleOfflineTagIds.distinctBy { (it.chatId) })

                log("单聊的id-----------------$offlineTagIds")

                (AroUtils.get("/i_im/service").navigation() as? IIMService)?.sendOfflineMsgNotice(
                    EventPushOffline(
                        offlineTagIds, IMConversationType.Single
                    )
                )

                singleOfflineTagIds.clear()

            }


            isGetOfflineSingleEnd = true


            endGetOffline("单聊结束")

        }

    }

    /**
     * Saves a friend's first page, then decides whether older history must be fetched before the
     * chat counts as finished.
     */
    private fun disSingleData(

        friendId: Long, offlineMsg: BeanOfflineMsg, lastTime: Long

    ) {

        if (offlineMsg.msgs == null || offlineMsg.msgs?.size == 0) {

            IMOfflineTimerUtils.clearFirstUnReadMsgTime(friendId)

            // 删除好友离线

            delAllOfflineMsgByChatId(friendId,IMConversationType.Single)


            if (friendIds.isNotEmpty()) friendIds.removeAt(0)

            getOfflineMsgBySingle()

        } else {

            val totalUnread = offlineMsg.total_unread

            log("单聊(friendId=${friendId})->totalUnread $totalUnread")

            // With isAsc false, makeSingleMsg reverses offlineMsg.msgs in place; afterwards only
            // the list's size is read.
            makeSingleMsg(friendId, offlineMsg.msgs!!, false) {
                log("单聊(friendId=${friendId})消息列表处理完成 lastTime:${lastTime} nowData:${it}")

                // set once the copies are saved (a live text queued before them has counted, and the total holds it), then shown
                if ((IMConfig.CHATID != friendId || IMConfig.TYPE != IMConversationType.Single) && friendId != SystemNotificationAccount.officalId) {

                    // The official notification account and the open chat keep their own unread
                    // count.
                    IMManagerExt.getInstance().conversationManager.setUnReadNum(

                        friendId, IMConversationType.Single, totalUnread

                    )
                    EventBusUtils.post(EventConversationRes())

                }


                // The date of offlineMsg.first becomes the tag time. The not-yet-fetched range
                // starts at the later of lastTime and that date: lastTime 500 with date 800
                // records from 800 when 50 messages came back, and nothing is recorded for 49.
                val key = offlineMsg.first

                if (key != null) {

                    log("单聊(friendId=${friendId})有第一条消息 $key")

                    val json: JsonObject? = key.asJsonObject

                    if (json != null) {


                        val data = json.get("data")

                        if (data != null) {

                            val date = data.asJsonObject?.get("date")

                            if (date != null) {

                                var tempTime = date.asLong

                                log("单聊(friendId=${friendId})有第一条消息 $tempTime")


                                // only a full page (50 asked) can leave messages after lastTime unfetched
                                if (offlineMsg.msgs!!.size >= 50) IMOfflineTimerUtils.recordOfflineNotTimeData(

                                    friendId,

                                    if (lastTime > tempTime) lastTime else tempTime,

                                    it

                                )

                                // The stored first-unread time is cleared only when first carries
                                // a date; otherwise it stays for the next pull.
                                IMOfflineTimerUtils.clearFirstUnReadMsgTime(friendId)

                                singleOfflineTagIds.add(

                                    BeanOfflineTag(friendId, tempTime)

                                )

                            }

                        }


                    }


                }


                // lastTime 0 means there was no stored first-unread time. In that case, if the
                // local database holds no message for this friend, older pages are fetched from
                // the page's start time until one is stored; otherwise the friend is finished.
                if (lastTime == 0L) {

                    val lastMessage = IMManagerExt.getInstance().messageManager.getLastMessage(

                        friendId, IMConversationType.Single

                    )

                    log("单聊(friendId=${friendId})数据库最后一条消息:${lastMessage}")


                    if (lastMessage == null) {

                        // A null range starts at 0, which nextGetOfflineBySingleTimer sends as 1.
                        nextGetFirstSingleMsg(friendId, it?.startTime ?: 0)

                    } else {

                        nextOfflineSingleMsg(friendId)

                    }

                } else {

                    nextOfflineSingleMsg(friendId)

                }

            }

        }

    }

    /**

     * 获取离线单聊,数据库中没有一条数据的处理

     * @param friendId Long

     * @param lastMsgTime Long

     */

    private fun nextGetFirstSingleMsg(

        friendId: Long, lastMsgTime: Long

    ) {

        // Fetches the page before lastMsgTime (isAsc false) without marking messages unread. It
        // repeats from each page's start time until the database holds a message for the friend.
        nextGetOfflineBySingleTimer(

            friendId, lastMsgTime, false, DEFAULT_SIZE,isAddUnReadStatus = false

        ) {

            // A failed request passes a null start and end, read here as 0, so a failure ends the
            // loop and finishes the friend.
            if ((it.startTime ?: 0L) == 0L && (it.endTime ?: 0L) == 0L) {

                nextOfflineSingleMsg(friendId)

                return@nextGetOfflineBySingleTimer

            }


            val key = IMManagerExt.getInstance().messageManager.getLastMessage(

                friendId, IMConversationType.Single

            )

            log("单聊(friendId=${friendId})数据库最后一条消息:${key}")


            if (key == null) {

                // 继续获取

                nextGetFirstSingleMsg(friendId, it.startTime ?: 0)

            } else {

                nextOfflineSingleMsg(friendId)

            }

        }

    }

    /**

     * 继续单聊线下

     * @param friendId Long

     */

    private fun nextOfflineSingleMsg(friendId: Long) {

        // Finishes a friend: writes the conversation's last message, tells an open chat to
        // refresh, and advances the queue. The last message is saved before the refresh event is
        // posted.
        IMManagerExt.getInstance().conversationManager.saveConversationLastMsg(

            friendId, IMConversationType.Single

        )

        EventBusUtils.post(EventChatRefreshOffline(friendId, IMConversationType.Single))


        if (friendIds.isNotEmpty()) friendIds.removeAt(0)

        getOfflineMsgBySingle()

    }


    /**
     * Unlike the group version, this calls the saves on the calling thread and gathers results
     * through callbacks. makeSingleBack reports the range once every message has called back, or
     * after 10 s.
     */
    private fun makeSingleMsg(

        friendId: Long, offlineMsg: List<JsonElement>, isAsc: Boolean, isAddUnReadStatus: Boolean = true,

        back: (BeanOfflineTime?) -> Unit
    ) {

        val makeMsg = MakeMsg()

        val datas = ArrayList<Long>()

        val len = offlineMsg.size

        var count = 0

        // the step goes on once every message reports back; one that never does holds it 10 s at most
        val ended = java.util.concurrent.atomic.AtomicBoolean(false)

        // once lets only the first of two events deliver back: the last save callback or the
        // timeout.
        val once: (BeanOfflineTime?) -> Unit = { if (ended.compareAndSet(false, true)) back(it) }

        // 倒序时直接反转原列表
        if (!isAsc) {

            (offlineMsg as MutableList<JsonElement>).reverse()

        }

        // When isAsc is false, the caller's list was reversed in place just above, so the caller
        // sees the reversed order afterwards.
        offlineMsg

            .forEach { element ->

                val wsBody = MsgResolve.fromBodyReceiveJson(

                    element

                )

                log("单聊(friendId=${friendId})开始处理消息--$element")

                // count and datas are updated from the save callbacks, and each check goes through
                // the @Synchronized makeSingleBack.
                makeMsg.dealWithWsBody(wsBody, true, false, isAddUnReadStatus) {

                    count++

                    datas.add(element.asJsonObject?.get("data")?.asJsonObject?.get("date")?.asLong ?: 0L)

                    makeSingleBack(datas, len, count, friendId, once)

                }

            }

        mLaunchJob(mDefault) {

            delay(10000)

            if (!ended.get()) {

                // The timeout passes a copy of the dates gathered so far together with that copy's
                // own size, so the size test in makeSingleBack passes. Three messages with two
                // saved after 10 s report the range of those two; none saved reports null. An
                // empty list also reports null, but only after the full 10 s.
                val got = datas.toMutableList()

                makeSingleBack(got, got.size, count, friendId, once)

            }

        }

    }

    /**
     * Reports once dates holds size entries. It posts EventConversationRes, then passes the min
     * and max date (dates 800, 500 and 900 give 500 and 900), or null when there were none.
     */
    @Synchronized
    internal fun makeSingleBack(

        dates: MutableList<Long>,

        size: Int,

        count: Int,

        friendId: Long,
        back: (BeanOfflineTime?) -> Unit
    ) {

        if (dates.size == size) {

            log("单聊(friendId=${friendId})数据相同,结束")

            EventBusUtils.post(EventConversationRes())

            if (dates.isNotEmpty()) {

                val min = dates.min()

                val max = dates.max()

                log("单聊(friendId=${friendId})全部处理完毕->min=$min;max=$max")

                back(BeanOfflineTime(min, max))

            } else {

                back(null)

            }

        }

    }

    /**
     * Fetches one more page for a chat, starting just past the latest stored range, and throws
     * when no ranges are stored. It returns false when offline and on every other path, so results
     * arrive only through back.
     */
    @Throws(Exception::class)
    fun loadMore(

        chatId: Long,
        type: IMConversationType,
        createTime: Long,
        isAsc: Boolean? = null,
        size: Int = DEFAULT_SIZE,
        isAddUnReadStatus: Boolean = false,
        back: ((BeanOfflineRes) -> Unit)? = null,
    ): Boolean {

        if (!NetworkUtil.isNetworkAvailable()) return false

        val offlineNotTimeData = IMOfflineTimerUtils.getOfflineTimerData(chatId)

        Mloger.i("comparedOfflineNotTimeData json:$offlineNotTimeData size:${offlineNotTimeData?.size}")

        val data =
            offlineNotTimeData?.maxBy { it.endTime } ?: throw Exception("已经获取完毕")


        // With stored ranges 100..200 and 300..450, the range with the largest end is 300..450, so
        // the request starts at 451 with isAsc false.
        var realTime = data.endTime + 1

        log("在时间点内----向上拉取-----startTime:${data.startTime}(${TimeUtils.millis2String(data.startTime)})---endTime:${data.endTime}:(${TimeUtils.millis2String(
            data.endTime
        )})-----createTime:${createTime}(${TimeUtils.millis2String(createTime)})")

        // 单人
        if (type == IMConversationType.Single) {

            nextGetOfflineBySingleTimer(chatId, realTime, false, size, isAddUnReadStatus, back)

        } else {

            nextGetOfflineByGroupTimer(chatId, realTime, false, size, isAddUnReadStatus, back)

        }


        return false


    }

    /**

     * 当前数据是否在时间点内

     * @param chatId Long

     * @param type IMConversationType

     * @param createTime Long

     * @return Boolean

     */

    fun comparedOfflineNotTimeData(

        chatId: Long,
        type: IMConversationType,
        createTime: Long,
        isAsc: Boolean? = null,
        size: Int = DEFAULT_SIZE,
        isAddUnReadStatus: Boolean = false,
        back: ((BeanOfflineRes) -> Unit)? = null,
    ): Boolean {

        if (!NetworkUtil.isNetworkAvailable()) return false


        if (type == IMConversationType.Single || type == IMConversationType.Group) return false

        val offlineNotTimeData = IMOfflineTimerUtils.getOfflineTimerData(chatId)

        Mloger.i("comparedOfflineNotTimeData json:$offlineNotTimeData size:${offlineNotTimeData?.size}")

        // Checks each stored range in order. The first range that matches a direction decides the
        // result, and a range matching neither direction is skipped. If a range matches while
        // isGetOfflineToNext is set, the method returns false without fetching.
        offlineNotTimeData?.forEach {


            // The bounds differ by direction. For range 100..200, createTime 100 matches only
            // downward and 200 only upward, while 150 with isAsc null goes downward because that
            // test comes first.
            if (it.startTime <= createTime && createTime < it.endTime && (isAsc == null || isAsc)) {// 向下


                log("在时间点内----向下拉取----startTime:${it.startTime}(${TimeUtils.millis2String(it.startTime)})---${it.endTime}:(${TimeUtils.millis2String(
                    it.endTime
                )})-----createTime:${createTime}(${TimeUtils.millis2String(createTime)})")

                if (!isGetOfflineToNext) {

                    isGetOfflineToNext = true

                    // 单人
                    if (type == IMConversationType.Single) {

                        nextGetOfflineBySingleTimer(chatId, createTime, true, size, isAddUnReadStatus, back)


                    } else {

                        //群组

                        nextGetOfflineByGroupTimer(chatId, createTime, true, size, isAddUnReadStatus, back)

                    }

                    return true

                }

                log("正在拉取中,不再拉取")


            } else if (

                it.startTime < createTime && createTime <= it.endTime && (isAsc == null || !isAsc)

            ) { // 向上

                log("在时间点内----向上拉取-----startTime:${it.startTime}(${TimeUtils.millis2String(it.startTime)})---endTime:${it.endTime}:(${TimeUtils.millis2String(
                    it.endTime
                )})-----createTime:${createTime}(${TimeUtils.millis2String(createTime)})")

                if (!isGetOfflineToNext) {

                    isGetOfflineToNext = true

                    // 单人
                    if (type == IMConversationType.Single) {

                        nextGetOfflineBySingleTimer(chatId, createTime, false, size, isAddUnReadStatus, back)


                    } else {

                        //群组

                        nextGetOfflineByGroupTimer(chatId, createTime, false, size, isAddUnReadStatus, back)

                    }

                    return true

                }

                log("正在拉取中,不再拉取")


            } else {


                log("不在时间点内------${it.startTime}:(${TimeUtils.millis2String(it.startTime)})---${it.endTime}(${TimeUtils.millis2String(
                    it.endTime
                )})--------${createTime}:(${TimeUtils.millis2String(createTime)})")

                return@forEach

            }

            // This return leaves the whole function, not just the lambda.
            return false

        }

        return false

    }

    /**

     * 群聊消息拉取继续离线消息列表

     * @param groupId Long

     * @param createTime Long

     * @param isAsc Boolean

     * @param back 拉取结果回调

     */

    internal fun nextGetOfflineByGroupTimer(

        groupId: Long,
        createTime: Long,
        isAsc: Boolean,
        size: Int,
        isAddUnReadStatus: Boolean = false,
        back: ((BeanOfflineRes) -> Unit)?

    ) {

        // Fetches a group history page from createTime and saves it. Every outcome clears
        // isGetOfflineToNext and answers back once. The last field of BeanOfflineRes is true for a
        // full page: size 30 with 30 messages gives true, 12 gives false, and a failure gives
        // false.
        log("群聊离线数据继续拉取请求参数  groupId=${groupId};  lastTime=${createTime}; isAsc=${isAsc} size=${size}")


        ImOfflineApi.getInstance().getGroupChatHistory(groupId, null, createTime, isAsc, size).setOnFail { i, s, e ->

            log("群聊离线数据继续拉取异常  $i $s")


            isGetOfflineToNext = false

            back?.invoke(BeanOfflineRes(isAsc, null, null, false))

        }.setOnSuss { msg, e ->

            log("群聊离线数据继续拉取成功 ${msg?.size}")


            // A null list means nothing more in that direction. An ascending request records from
            // createTime up to the current server time; a descending one records from 0 up to
            // createTime.
            if (msg == null) {

                isGetOfflineToNext = false

                log("数据已经拉取完毕------------------")

                val currentTime = if (isAsc) {

                    //最晚的时间

                    BeanOfflineTime(
                        createTime, TimeUtils.getServerMillis()
                    )

                } else {

                    //最早的时间

                    BeanOfflineTime(0, createTime)

                }

                IMOfflineTimerUtils.recordOfflineNotTimeData(groupId, currentTime, isAsc)


                back?.invoke(BeanOfflineRes(isAsc))

                return@setOnSuss

            }


            // The saved page's range is recorded for the chat before back runs.
            makeGroupMsg(

                groupId,

                msg,

                isAsc,
                isAddUnReadStatus
            ) { nowData ->

                isGetOfflineToNext = false

                if (nowData != null) {

                    IMOfflineTimerUtils.recordOfflineNotTimeData(groupId, nowData, isAsc)

                }

                back?.invoke(BeanOfflineRes(isAsc, nowData?.startTime, nowData?.endTime, msg.size >= size))

            }

        }


    }

    /**
     * Same as nextGetOfflineByGroupTimer, except the request starts at realTime while an exhausted
     * direction is still recorded from createTime.
     */
    internal fun nextGetOfflineByGroupTimerTo(

        groupId: Long, createTime: Long, realTime: Long, isAsc: Boolean, size: Int, isAddUnReadStatus: Boolean = false, back: ((BeanOfflineRes) -> Unit)?

    ) {

        log("(需要继续拉取)群聊离线数据继续拉取请求参数  groupId=${groupId};  lastTime=${createTime};realTime=${realTime}; isAsc=${isAsc} size=${size}")


        ImOfflineApi.getInstance().getGroupChatHistory(groupId, null, realTime, isAsc, size).setOnFail { i, s, e ->

            log("(需要继续拉取)群聊离线数据继续拉取异常  $i $s")


            isGetOfflineToNext = false

            back?.invoke(BeanOfflineRes(isAsc, null, null, false))

        }.setOnSuss { msg, e ->

            log("(需要继续拉取)群聊离线数据继续拉取成功 ${msg?.size}")


            if (msg == null) {

                isGetOfflineToNext = false

                log("(需要继续拉取)数据已经拉取完毕------------------")

                val currentTime = if (isAsc) {

                    //最晚的时间

                    BeanOfflineTime(
                        createTime, TimeUtils.getServerMillis()
                    )

                } else {

                    //最早的时间

                    BeanOfflineTime(0, createTime)

                }

                IMOfflineTimerUtils.recordOfflineNotTimeData(groupId, currentTime, isAsc)


                back?.invoke(BeanOfflineRes(isAsc))

                return@setOnSuss

            }


            makeGroupMsg(

                groupId,

                msg,

                isAsc,
                isAddUnReadStatus
            ) { nowData ->

                isGetOfflineToNext = false

                if (nowData != null) {

                    IMOfflineTimerUtils.recordOfflineNotTimeData(groupId, nowData, isAsc)

                }

                back?.invoke(BeanOfflineRes(isAsc, nowData?.startTime, nowData?.endTime, msg.size >= size))

            }

        }


    }

    /**

     * 单聊消息拉取继续离线消息列表

     * @param friendId Long

     * @param createTime Long

     * @param isAsc Boolean

     * @param back 拉取结果回调

     */

    internal fun nextGetOfflineBySingleTimer(
        friendId: Long,
        createTime: Long,
        isAsc: Boolean,
        size: Int,
        isAddUnReadStatus: Boolean = false,
        back: ((BeanOfflineRes) -> Unit)?

    ) {

        // Single-chat counterpart of nextGetOfflineByGroupTimer. An empty list counts as exhausted
        // just like null, and createTime 0 is sent as 1.
        log("单聊(friendId=${friendId})离线数据拉取1 friendId=${friendId}; lastTime=${createTime}; isAsc=${isAsc} size=${size}")

        ImOfflineApi.getInstance().getSingleChatHistory(

            friendId, if (createTime == 0L) 1 else createTime, isAsc, size

        ).setOnFail { i, s, e ->

            log("单聊(friendId=${friendId})离线数据拉取1异常  $i $s")


            isGetOfflineToNext = false

            back?.invoke(BeanOfflineRes(isAsc, null, null, false))

        }.setOnSuss { msg, msgNum ->

            log("单聊(friendId=${friendId})离线数据拉取1成功 ${msg?.size}")


            if (msg == null || msg.size == 0) {

                isGetOfflineToNext = false

                log("单聊(friendId=${friendId})离线数据拉取1完毕(it==null)------------------")

                val currentTime = if (isAsc) {

                    BeanOfflineTime(
                        createTime, TimeUtils.getServerMillis()
                    )

                } else {

                    BeanOfflineTime(0, createTime)

                }

                IMOfflineTimerUtils.recordOfflineNotTimeData(friendId, currentTime, isAsc)


                back?.invoke(BeanOfflineRes(isAsc))

                return@setOnSuss

            }


            // Saves through makeSingleMsg, so back may wait up to 10 s for saves that never
            // report.
            makeSingleMsg(

                friendId,

                msg,

                isAsc,
                isAddUnReadStatus
            ) { nowData ->

                isGetOfflineToNext = false

                if (nowData != null) {

                    IMOfflineTimerUtils.recordOfflineNotTimeData(friendId, nowData, isAsc)

                }

                back?.invoke(BeanOfflineRes(isAsc, nowData?.startTime, nowData?.endTime, msg.size >= size))

            }

        }

    }

    /**
     * Like nextGetOfflineBySingleTimer, but it requests from realTime, sends 0 unchanged, and
     * records an exhausted direction from createTime.
     */
    internal fun nextGetOfflineBySingleTimerTo(
        friendId: Long, createTime: Long, realTime: Long, isAsc: Boolean, size: Int, isAddUnReadStatus: Boolean = false, back: ((BeanOfflineRes) -> Unit)?
    ) {

        log("(需要继续拉取)单聊离线数据继续拉取2  friendId=${friendId};  lastTime=${createTime};realTime=${realTime}; isAsc=${isAsc} size=${size}")

        ImOfflineApi.getInstance().getSingleChatHistory(friendId, realTime, isAsc, size).setOnFail { i, s, e ->

            log("(需要继续拉取)群单聊离线数据继续拉取异常2  $i $s")


            isGetOfflineToNext = false

            back?.invoke(BeanOfflineRes(isAsc, null, null, false))

        }.setOnSuss { msg, msgNum ->

            log("(需要继续拉取)单聊离线数据继续拉取成功2 ${msg?.size}")


            if (msg == null || msg.size == 0) {

                isGetOfflineToNext = false

                log("(需要继续拉取)数据已经拉取完毕2------------------")

                val currentTime = if (isAsc) {

                    BeanOfflineTime(
                        createTime, TimeUtils.getServerMillis()
                    )

                } else {

                    BeanOfflineTime(0, createTime)

                }

                IMOfflineTimerUtils.recordOfflineNotTimeData(friendId, currentTime, isAsc)


                back?.invoke(BeanOfflineRes(isAsc))

                return@setOnSuss

            }


            makeSingleMsg(
                friendId, msg, isAsc, isAddUnReadStatus
            ) { nowData ->

                isGetOfflineToNext = false

                if (nowData != null) {

                    IMOfflineTimerUtils.recordOfflineNotTimeData(friendId, nowData, isAsc)

                }

                back?.invoke(BeanOfflineRes(isAsc, nowData?.startTime, nowData?.endTime, msg.size >= size))

            }

        }

    }


    //删除离线消息

    fun delAllOfflineMsgByChatId(chatId: Long, type: IMConversationType) {


        // Marks a chat read on the server from 0 up to the current server time; nothing is deleted
        // locally here. Results are ignored apart from a debug log on success for single chats.
        if (type == IMConversationType.Single) {

            log("删除指定好友离线 $chatId")

            ImOfflineApi.getInstance().markSingleMessageRead(chatId, 0, TimeUtils.getServerMillis()).setOnFail(

                { _, _, _ -> }

            ).setOnSuss(

                { _, _ -> Mloger.d("markSingleMessageRead $chatId") }

            )

        } else {


            ImOfflineApi.getInstance().markGroupMessageRead(chatId, 0, TimeUtils.getServerMillis()).setOnFail(

                { _, _, _ -> }

            ).setOnSuss(

                { _, _ -> }

            )

        }

    }

    //删除离线时间段

    fun delOfflineTimeByChatId(chatId: Long, type: IMConversationType, time: Long) {

        // A time of 0 is ignored; otherwise the range 0..time is recorded for the chat with isAsc
        // false.
        if (time == 0L) return

        IMOfflineTimerUtils.recordOfflineNotTimeData(chatId, BeanOfflineTime(0, time), false)

    }

    /**
     * Delegates to IMOfflineTimerUtils.getOfflineTimeStart.
     */
    fun getOfflineFirstTime(chatId: Long, firstTime: Long): Long {


        return IMOfflineTimerUtils.getOfflineTimeStart(chatId, firstTime)
    }

    /**
     * Logs at debug level with the tag prepended. The one-argument form below, used throughout,
     * logs at error level with a fixed prefix.
     */
    fun log(tag: String, v: String) {

        Mloger.d("${tag} $v")

    }

    fun log(v: String) {

        Mloger.e("离线消息----($v)")

    }


    /**
     * status is always 0 where makeGroupMsg builds these; endMsgSave treats status 2 as carrying
     * no data.
     */
    data class TimeData(

        var time: Long, var status: Int

    )


/**
 * 定时获取群聊最近的消息
 * @param groupId Long
 */

fun getKeepUpdateMessage(groupId: Long,first:Boolean) {
    /**
     * Polls a group for recent messages, at most 100. The window ends at the current server time
     * and starts 15 s earlier on the first call and 5 s earlier otherwise, so server time 100000
     * gives 85000 or 95000. Messages go through the private makeGroupMsg in ascending order, and
     * its endMsgSave still updates isHavMsg.
     */
    val api = ImOfflineApi.getInstance()
    val endTime = TimeUtils.getServerMillis()
    val startTime = if (first) TimeUtils.getServerMillis() - 15000 else TimeUtils.getServerMillis() - 5000
    api.getGroupChatHistory(groupId,
        startTime,
        endTime,
        null,
        100).setOnSuss { data, e ->
        Log.i("KeepUpdateMessage", "定時更新檢測")
        // Only a non-empty list is saved.
        if (data != null) {
            if (data.size > 0) {
                log("定時更新 ${data}")
                // a message newly stored (after its save; a copy already stored comes back as 2) goes to the open chat
                makeGroupMsg(groupId, data, true, onMsg = { if (it.status == 0 && it.type != null) EventBusUtils.post(EventPushOfflineToChat(it.chatId, IMConversationType.Group, it.date)) }, back = { })
            }
        }
    }
}
}
