/*
 * Pulls offline chat history in the background, one chat at a time, while the app is connected,
 * pacing each request with a random 3–5 s delay. startGetOffline sets the shared
 * isGetOfflineDataByErr flag on IMManager and calls getOfflineMsgData, which picks a chat from
 * IMOfflineTimerUtils and sends it to the single or group path. Each path takes the chat's time
 * range with the largest endTime, requests a page descending from it, turns the page's message
 * dates into a BeanOfflineTime through makeSingleMsg or makeGroupMsg, records the range and calls
 * itself again. The chain ends when a check fails, a request fails or no chat is left, and each of
 * those paths calls endGetOffline to clear the flag.
 */
package com.jallalia.lib.im.offline

import com.google.gson.JsonElement
import com.jallalia.im.basic.bean.BeanOfflineTime
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.lib.framework.extend.mDefault
import com.jallalia.lib.framework.extend.mDelay
import com.jallalia.lib.framework.extend.mLaunchJob
import com.jallalia.lib.im.IMConfig
import com.jallalia.lib.im.IMManager
import com.jallalia.lib.im.http.ImOfflineApi
import com.jallalia.lib.im.websocket.MsgResolve
import com.jallalia.lib.im.websocket.model.WsSendBody
import com.jallalia.lib.im.websocket.receive.MakeMsg
import com.jallalia.lib.utlis.UserInfoUtils
import com.tencent.mars.xlog.Mloger

class IMOfflineIdleManager {

    companion object {
        /**
         * Page size sent with every group history request, and the short-page threshold in
         * nextSingleOfflineMsg and both group callbacks.
         */
        const val DEFAULT_SIZE = 30

        @JvmStatic
        @get:JvmName("instance")
        val instance: IMOfflineIdleManager by lazy {
            IMOfflineIdleManager()
        }
        @JvmStatic fun getInstance() = instance
    }

    private var delayTime: Int = 3000 //开始挪后时间


    /****************************** 定时获取消息区域 ----------- start  ******************************/

    /**
     * 开始获取离线, 正在通过普通方法拉取离线时不处理
     */
    @Synchronized
    fun startGetOffline() {
        // When the normal offline pull is running, the background pull does not start at all.
        if (IMManager.getInstance().isGetOfflineData) {
            log(  "正在拉取正常离线消息,不继续")
            return
        }
        log(  "开始定时拉取---")

        // isGetOfflineDataByErr works as the "chain running" guard, so a second call returns while
        // a chain is active; @Synchronized makes this check-and-set atomic between callers of this
        // method.
        if (IMManager.getInstance().isGetOfflineDataByErr) {
            return
        }
        IMManager.getInstance().isGetOfflineDataByErr = true

        getOfflineMsgData()
    }

    /**
     * 结束获取离线
     */
    fun endGetOffline() {
        // Clearing the flag is what lets a later startGetOffline begin a new chain; every path
        // that ends the chain calls this.
        IMManager.getInstance().isGetOfflineDataByErr = false
    }

    /**
     * 介绍拉去 是否需要停止拉取
     *false:停止;true:继续
     */
    private fun isStopGetOffline(chatId: Long, convType: IMConversationType): Boolean {
        //正常检测
        if (IMManager.getInstance().isGetOfflineData) {
            // Returns true to carry on and false to stop; each false case clears the flag first.
            // Here a normal offline pull in progress takes priority.
            endGetOffline()
            return false
        }

        // A null user id is mapped to 0 and handled as no logged-in user.
        val userId = UserInfoUtils.getInstance().userId ?: 0L

        if (userId == 0L) {
            endGetOffline()
            return false
        }

        //在正当前的会话中
        if (IMConfig.CHATID != null && IMConfig.CHATID == chatId && IMConfig.TYPE == convType) {
            // Stops when the target chat has the same id and conversation type as IMConfig.CHATID
            // and IMConfig.TYPE.
            endGetOffline()
            log(  "------------正在当前会话,不继续")
            return false
        }

        //已经断开连接
        if (!IMManager.getInstance().isConnect()) {
            endGetOffline()
            log(  "------------已断开,不继续")
            return false
        }
        return true
    }


    /**
     * 获取离线
     * 隔3s 5s拉取一次历史数据
     */
    private fun getOfflineMsgData() {
        // 只需要处理离线消息
        val map = IMOfflineTimerUtils.getOfflineMsgWithChatId()

        // Holds the chosen chatId-to-type entry; it stays null when the map is empty.
        var id: MutableMap.MutableEntry<Long, Int>? = null
        log(  "开始静默随机拉历史消息1---" + map)
        map?.let { offlineChats ->
            id = offlineChats.entries.minWithOrNull(compareBy {
                // Chooses the entry with the smallest type value; for example {7→2, 9→1} picks
                // chat 9. On ties minWithOrNull keeps the first entry it meets.
                it.value
            })
        } ?: kotlin.run {
            // A null map means nothing is pending, so the chain ends here and the method returns.
            log(  "开始静默随机拉历史消息2---结束")
            endGetOffline()
            return
        }

        id?.let { pair ->
            log(  "开始静默随机拉历史消息2---id:" + id)
            // Only the Single type goes to the single path; every other type value goes to the
            // group path.
            if (pair.value == IMConversationType.Single.type) {
                getSingleOfflineMsg(pair.key)
            } else {
                getGroupOfflineMsg(pair.key)
            }
        } ?: kotlin.run {
            // An empty map gives no entry, so the chain ends.
            log(  "开始静默随机拉历史消息3---没数据,离线没有")
            endGetOffline()
        }

    }

    private fun getDelayTime(): Long {
        val minValue = 3000L
        val maxValue = 5000L

        // Picks a random value in 3000..5000 inclusive by shuffling all 2001 values and taking the
        // last. Each round waits this many milliseconds.
        val delay = (minValue..maxValue).shuffled().last()
        log(  "开始静默拉取延时 delay:" + delay)
        return delay.toLong()
    }


    /****************************** 获取单聊消息 ----------- start  ******************************/

    /**
     * 获取单聊离线消息  拿到指定的返回
     */
    internal fun getSingleOfflineMsg(chatId: Long) {
        // Work runs in a job on mDefault. Each recursive call launches a new job, so the loop does
        // not deepen the call stack.
        mLaunchJob(mDefault) {
            log(  "开始静默拉取离线单聊---" + chatId)

            if (!isStopGetOffline(chatId, IMConversationType.Single)) {
                return@mLaunchJob
            }

            //------------------资源消耗---start
            val delay = getDelayTime()
            // The delay comes after the stop check, so the conditions are not checked again before
            // the request.
            mDelay(delay)
            //------------------资源消耗---end


            val timeData: BeanOfflineTime? = IMOfflineTimerUtils.getOfflineTimerData(
                chatId
            )?.maxByOrNull {
                // The range with the largest endTime is handled first; when the chat has no
                // ranges, timeData is null.
                it.endTime
            }

            if (null != timeData) {
                log(  "开始静默拉取离线单聊---chatId=" + chatId +
                        " startTime:" + timeData.startTime + ", lastTime:" + timeData.endTime + " isAsc:" + false
                )

                // Requests messages descending from the range's endTime, with no lower bound or
                // page size passed.
                ImOfflineApi.getInstance()
                    .getSingleChatHistory(chatId, timeData.endTime, false)
                    .setOnFail { i, s, data ->
                        log( "单聊离线数据请求失败 i=" + i + ";s=" + s)
                        // A failed request clears the flag and ends the chain without a retry.
                        endGetOffline()
                    }
                    .setOnSuss { datas, s ->
                        log(  "单聊(" + chatId + ")静默离线数据请求成功 数据:(" + datas?.size + ")")

                        // Results are processed only when the page is non-empty. makeSingleMsg
                        // calls back once every message has reported its date.
                        datas?.takeIf { it.isNotEmpty() }?.let {
                            makeSingleMsg(
                                chatId,
                                datas,
                                false,
                                {
                                    log(  "请求时间点(" + timeData + ")  完成时间点(" + it + ")")

                                    //endtime不能改
                                    it?.endTime = timeData.endTime
                                    // In this path a page shorter than 50 counts as the end of the
                                    // range, so the original startTime is restored and the whole
                                    // requested range is recorded as done.
                                    if (datas.size < 50) {
                                        //数据获取完毕 , 更新startTime
                                        it?.startTime = timeData.startTime
                                    } else {
                                        //消息整页要执行的
                                        //继续拉取
                                        if (it?.endTime == it?.startTime) {
                                            // endTime has already been set to the request's
                                            // endTime here, so this fires only on a full page
                                            // whose startTime equals that value. Paging then
                                            // continues from realStartTime and nothing is
                                            // recorded.
                                            nextSingleOfflineMsg(chatId, timeData, it?.realStartTime!!)
                                            return@makeSingleMsg
                                        }
                                    }

                                    log(  "单聊(" + chatId + ")离线解析完成时间段 " + it)
                                    // Records the covered range, then loops to the chat's next
                                    // range with the largest endTime.
                                    IMOfflineTimerUtils.recordOfflineNotTimeData(
                                        chatId,
                                        it, false
                                    )

                                    getSingleOfflineMsg(chatId)


                                })
                        } ?: kotlin.run {
                            // An empty page records the requested range unchanged and loops again.
                            Mloger.e("单聊(" + chatId + ")数据已经拉取完毕群聊------------------")

                            //判断数据获取不完整
                            IMOfflineTimerUtils.recordOfflineNotTimeData(chatId, timeData, false)

                            getSingleOfflineMsg(chatId)
                        }
                    }
            } else {
                // No ranges are left for this chat, so it is dropped from the pending map and the
                // next chat is chosen.
                IMOfflineTimerUtils.removeOfflineMsgWithChatId(chatId)

                getOfflineMsgData()
            }

        }
    }


    /**
     * 进行下一轮数据的拉取
     * @param timeData 前一次的时间段
     * @param realEndTime 下一次拉取的最后数据时间点
     */
    internal fun nextSingleOfflineMsg(chatId: Long, timeData: BeanOfflineTime, realEndTime: Long) {
        // Continues a full single-chat page from realEndTime. Unlike the first request, it uses
        // DEFAULT_SIZE as the threshold and overwrites endTime after the comparison.
        mLaunchJob(mDefault) {
            if (!isStopGetOffline(chatId, IMConversationType.Single)) {
                return@mLaunchJob
            }
            val delay = getDelayTime()
            //------------------资源消耗---start
            mDelay(delay)
            //------------------资源消耗---end

            ImOfflineApi.getInstance()
                .getSingleChatHistory(chatId, realEndTime, false)
                .setOnFail { i, s, data ->
                    Mloger.e(
                        "单聊(" + chatId + ")离线数据请求失败(需要继续拉取) i=" + i + ";s=" + s
                    )
                    endGetOffline()
                }
                .setOnSuss { datas, s ->
                    Mloger.e(
                        "单聊(" + chatId + ")离线数据请求成功(需要继续拉取) 数据:(" + datas?.size + ")"
                    )

                    datas?.takeIf { it.isNotEmpty() }?.let {
                        //保存消息信息
                        makeSingleMsg(
                            chatId,
                            datas,
                            false,
                            {
                                log( "(单聊(" + chatId + ")需要继续拉取) 请求时间点(" + timeData + ")  完成时间点(" + it + ")")
                                // Example: 12 messages is fewer than 30, so the range is closed
                                // back to timeData.startTime.
                                if (datas.size < DEFAULT_SIZE) {
                                    //数据获取完毕 , 更新startTime
                                    it?.startTime = timeData.startTime
                                } else {
                                    //消息整页要执行的
                                    if (it?.endTime == it?.startTime) {
                                        // A full page with equal start and end moves the request
                                        // bound to realStartTime again, keeping the same timeData.
                                        nextSingleOfflineMsg(chatId, timeData, it?.realStartTime!!)
                                        return@makeSingleMsg
                                    }
                                }

                                // The recorded range always ends at the first request's endTime,
                                // however many pages were chained.
                                it?.endTime = timeData.endTime
                                log(  "单聊(" + chatId + ")离线解析完成时间段(需要继续拉取) " + it)
                                IMOfflineTimerUtils.recordOfflineNotTimeData(
                                    chatId, it, false
                                )

                                getSingleOfflineMsg(chatId)
                            })
                    } ?: kotlin.run {
                        Mloger.e("单聊(" + chatId + ")数据已经拉取完毕群聊(需要继续拉取)------------------")

                        //判断数据获取不完整
                        IMOfflineTimerUtils.recordOfflineNotTimeData(chatId, timeData, false)
                        // After an empty page the original range is recorded, and the loop goes
                        // back to the normal single-chat entry point.
                        getSingleOfflineMsg(chatId)

                    }
                }
        }
    }


    //******************* 获取单聊消息 ----------- end  *******************


    //******************* 获取群聊消息 ----------- start  *******************

    /**
     * 获取群聊离线消息  拿到指定的返回
     */

    internal fun getGroupOfflineMsg(chatId: Long) {
        // Group version of the loop. Unlike the single path, the request is bounded by both
        // startTime and endTime of the range.
        mLaunchJob(mDefault) {
            log(  "开始拉取离线群聊---" + chatId)
            if (!isStopGetOffline(chatId, IMConversationType.Group)) {
                return@mLaunchJob
            }
            //------------------资源消耗---start
            val delay = getDelayTime()
            mDelay(delay)
            //------------------资源消耗---end

            val timerDataList = IMOfflineTimerUtils
                .getOfflineTimerData(
                    chatId
                )
            // Uses the range with the largest endTime, the same choice as the single path.
            val timerData = timerDataList?.maxByOrNull {
                return@maxByOrNull it.endTime
            }

            if (null != timerData) {
                log( "开始拉取离线群聊---" + timerDataList)
                log(  "群离线定时拉取请求参数 chatId=" + chatId +
                        ";start=" + timerData.startTime +
                        ";end=" + timerData.endTime + ";isAsc=" + false +
                        ";size=80")

                // Asks for at most DEFAULT_SIZE messages in descending order between the range's
                // startTime and endTime.
                ImOfflineApi.getInstance()
                    .getGroupChatHistory(
                        chatId,
                        timerData.startTime,
                        timerData.endTime,
                        false,
                        DEFAULT_SIZE
                    )
                    .setOnFail { i, s, data ->
                        Mloger.e("群聊离线数据请求失败 i=" + i + ";s=" + s)
                        // A failed request stops the whole chain, not only this chat.
                        endGetOffline()
                    }
                    .setOnSuss { datas, s ->
                        Mloger.e(
                            "群聊离线数据请求成功 数据:" + datas?.size + ")"
                        )

                        datas?.takeIf { it.isNotEmpty() }?.let {   //保存消息信息
                            makeGroupMsg(chatId, datas) {
                                log(  "请求时间点(" + timerData + ")  完成时间点(" + it + ")")
                                // Example: range 1000–5000 returns 12 messages dated 4000–5000, so
                                // startTime becomes 1000 and 1000–5000 is recorded. If it returns
                                // 30 messages dated 4000–5000, 4000–5000 is recorded.
                                if (datas.size < DEFAULT_SIZE) {
                                    //数据获取完毕 , 更新startTime
                                    it?.startTime = timerData.startTime
                                } else {
                                    //数据达到最大数量要执行
                                    if (it?.endTime == it?.startTime) {
                                        // 30 messages sharing one timestamp give startTime equal
                                        // to endTime. Paging then goes on with realStartTime as
                                        // the new upper bound.
                                        nextGroupOfflineMsg(chatId, timerData, it?.realStartTime!!)
                                        return@makeGroupMsg
                                    }
                                }
                                //endtime不能改
                                it?.endTime = timerData.endTime

                                log(  "群离线解析完成时间段 $it")

                                // endTime was reset just above, so the recorded range always
                                // reaches the requested endTime.
                                IMOfflineTimerUtils.recordOfflineNotTimeData(chatId, it, false)

                                getGroupOfflineMsg(chatId)
                            }
                        } ?: kotlin.run {
                            Mloger.e("数据已经拉取完毕群聊------------------")
                            IMOfflineTimerUtils.recordOfflineNotTimeData(
                                chatId,
                                timerData,
                                false
                            )
                            getGroupOfflineMsg(chatId)
                        }


                    }

            } else {
                // No ranges remain, so the chat is removed from the pending map and the next chat
                // is picked.
                IMOfflineTimerUtils.removeOfflineMsgWithChatId(chatId)
                getOfflineMsgData()

            }
        }
    }


    /**
     * 进行下一轮数据的拉取
     * @param chatId 当前聊天的id
     * @param timeData 前一次的时间段
     * @param realEndTime 下一次拉取的最后数据时间点
     */
    internal fun nextGroupOfflineMsg(
        chatId: Long,
        timeData: BeanOfflineTime,
        realEndTime: Long
    ) {
        // Keeps the original startTime as the lower bound and uses realEndTime as the upper bound
        // of the next page.
        mLaunchJob(mDefault) {
            if (!isStopGetOffline(chatId, IMConversationType.Group)) {
                return@mLaunchJob
            }

            //------------------资源消耗---start
            val delay = getDelayTime()
            mDelay(delay)
            //------------------资源消耗---end


            ImOfflineApi.getInstance()
                .getGroupChatHistory(
                    chatId,
                    timeData.startTime,
                    realEndTime,
                    false,
                    DEFAULT_SIZE
                )
                .setOnFail { i, s, data ->
                    Mloger.e(
                        "群聊离线数据请求失败(需要继续拉取) i=" + i + ";s=" + s
                    )
                    endGetOffline()
                }
                .setOnSuss { datas, s ->
                    Mloger.e(
                        "群聊离线数据请求成功(需要继续拉取) 数据:(" + datas?.size + ")"
                    )


                    datas?.takeIf { it.isNotEmpty() }?.let {
                        //保存消息信息
                        makeGroupMsg(chatId, datas) { it ->
                            log(  "(需要继续拉取) 请求时间点(" + timeData + ")  完成时间点(" + it + ")")

                            // Same rule as the first group request: a short page closes the range
                            // back to timeData.startTime.
                            if (datas.size < DEFAULT_SIZE) {
                                //数据获取完毕 , 更新startTime
                                it?.startTime = timeData.startTime
                            } else {
                                //消息整页要执行的
                                //继续拉取
                                if (it?.endTime == it?.startTime) {
                                    nextGroupOfflineMsg(chatId, timeData, it?.realStartTime!!)
                                    return@makeGroupMsg
                                }
                            }

                            it?.endTime = timeData.endTime
                            log(  "群离线解析完成时间段(需要继续拉取) $it")

                            IMOfflineTimerUtils.recordOfflineNotTimeData(chatId, it, false)

                            getGroupOfflineMsg(chatId)
                        }
                    } ?: kotlin.run {
                        Mloger.e("数据已经拉取完毕群聊(需要继续拉取)------------------")
                        IMOfflineTimerUtils.recordOfflineNotTimeData(chatId, timeData, false)
                        getGroupOfflineMsg(chatId)
                    }
                }
        }
    }

    /**
     * 时间点的放回
     * @param groupId 群聊id
     * @param datasJson
     */
    internal fun makeGroupMsg(
        groupId: Long,
        datasJson: List<JsonElement>,
        back: (BeanOfflineTime?) -> Unit
    ) {
        // Runs in a job on mDefault. All JSON is parsed before any message is handled, so
        // datas.size is the final count the callbacks compare against.
        mLaunchJob(mDefault) {
            val datas = mutableListOf<WsSendBody<JsonElement>>()
            val backDatas = mutableListOf<IMOfflineManager.TimeData>()

            datasJson.forEach {
                // Each element becomes a WsSendBody through MsgResolve; the callbacks later read
                // its date and status.
                datas.add(MsgResolve.fromBodyReceiveJson(it))
            }

            log(  "准备开始-------------" + groupId)

            MakeMsg().let { it ->
                datas.forEachIndexed { index, user ->
                    it.dealWithWsBody(user, true, false, false) { msgBack ->
                        mLaunchJob(mDefault) {
                            log(  "继续中--位置:($index)---" + user)
                            // Callbacks may run in parallel jobs, so adding and counting happen
                            // under one lock. Only the callback whose add brings the count to
                            // datas.size gets true, so back fires once. If any message never calls
                            // back, back is never called and the chain waits.
                            val allBack = synchronized(backDatas) {
                                backDatas.add(IMOfflineManager.TimeData(msgBack.date, msgBack.status))
                                backDatas.size == datas.size
                            }
                            if (allBack) {
                                log(  "数量相同,开始换时间")
                                // endMsgSave turns the collected dates into the range handed to
                                // the group callback.
                                back.invoke(
                                    endMsgSave(groupId, backDatas)
                                )
                            } else {
                                log(  "数量不相同=====(" + backDatas.size + ") : (" + datas.size + ")")
                            }
                        }
                    }

                }
            }
        }
    }

    internal fun endMsgSave(groupId: Long, datas: MutableList<IMOfflineManager.TimeData>): BeanOfflineTime {
        // Example: dates 100, 300, 200 give realStartTime = startTime = 100 and realEndTime =
        // endTime = 300. An empty list throws at the first !!.
        log(  "转时间---开始数量 " + datas.size)

        //数据要最小的
        val miniTime = datas.minByOrNull {
            it.time
        }?.time!!

        val maxTime = datas.maxByOrNull {
            it.time
        }?.time!!
        // realStartTime is the bound the next-page methods read when a full page repeats one
        // timestamp.
        val timeData = BeanOfflineTime(realStartTime = miniTime, realEndTime = maxTime)

        log(  "转时间---移除后数量 " + datas.size + " ")

        // This check always passes, because the !! calls above have already thrown on an empty
        // list.
        if (datas.isNotEmpty()) {
            datas.minByOrNull {
                it.time
            }?.let {
                timeData.startTime = it.time
            }

            datas.maxByOrNull {
                it.time
            }?.let {
                timeData.endTime = it.time
            }

        }
        return timeData
    }


    //******************* 获取群聊消息 ----------- end  *******************


    internal fun makeSingleMsg(
        friendId: Long, data: MutableList<JsonElement>, isAsc: Boolean,
        back: (BeanOfflineTime?) -> Unit
    ) {
        // Collects one date per callback; its size is compared with data.size to detect
        // completion.
        val time = mutableListOf<Long>()
        MakeMsg().apply {
            if (!isAsc) {
                // Reverses the caller's list in place when isAsc is false, so the caller's datas
                // also changes order.
                data.reverse()
            }
            data.forEach {
                val body = MsgResolve.fromBodyReceiveJson(it)
                log(  "单聊（friendId=" + friendId + "）处理中:" + body)
                // time gathers each callback's date.

                this.dealWithWsBody(body, true, false) {
                    // Each callback adds its date and checks for completion. makeSingleBack sees
                    // the same shared list each time.
                    time.add(it.date)
                    makeSingleBack(time, data, friendId, back)
                }
            }
        }
    }

    @Synchronized
    internal fun makeSingleBack(
        time: List<Long>, data: List<JsonElement>, friendId: Long,
        back: (BeanOfflineTime?) -> Unit
    ) {
        // Returns at once when no date has arrived yet.
        if (time.isEmpty()) {
            return
        }
        // Fires back only when the count equals data.size. Example: with 30 messages, the 30th
        // callback passes min and max of the 30 dates to BeanOfflineTime.
        if (time.size == data.size) {
            back.invoke(BeanOfflineTime(time.minOrNull()!!, time.maxOrNull()!!))
        }
    }

    fun log(v: String) {
        // Every message from this manager goes to Mloger at debug level with a shared prefix.
        Mloger.d("离线定时消息----($v)")
    }
}
