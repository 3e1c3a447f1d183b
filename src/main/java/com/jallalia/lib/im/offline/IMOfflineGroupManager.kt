/*
 * Pulls a group chat's offline message history page by page, passes each page to message
 * processing, and records which time spans have been covered. The public entry first checks that
 * the chat is marked as a group with pending offline data. getOffline then keeps taking the stored
 * span with the latest end time and requests up to DEFAULT_SIZE messages in it. makeGroupMsg
 * processes every message and reports the earliest and latest message dates. Those dates decide
 * whether the span is recorded and the next one fetched, or whether nextGroupOfflineMsg pages
 * further back inside the same span. The loop ends with true when no span list remains, or with
 * false when a request throws MOErrorException.
 */
package com.jallalia.lib.im.offline

import com.google.gson.JsonElement
import com.jallalia.im.basic.bean.BeanOfflineTime
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.lib.framework.extend.mDefault
import com.jallalia.lib.framework.extend.mLaunchJob
import com.jallalia.lib.http.MOErrorException
import com.jallalia.lib.im.http.ImOfflineApi
import com.jallalia.lib.im.websocket.MsgResolve
import com.jallalia.lib.im.websocket.model.WsSendBody
import com.jallalia.lib.im.websocket.receive.MakeMsg
import com.tencent.mars.xlog.Mloger

class IMOfflineGroupManager {
    /**
     * Page size for every history request. A page with fewer items is taken to mean the requested
     * span was fully fetched.
     */
    private val DEFAULT_SIZE = 50


    /**
     * 获取指定群的离线消息
     */
    fun getGroupOfflineMsgByGroupId(chatId: Long, onStart: () -> Unit, onResult: (Boolean) -> Unit) {
        // Proceeds only when the chat's stored conversation type equals the group type. An absent
        // map, an absent entry or any other type reports true without making a request.
        IMOfflineTimerUtils.offlineMsgWithChatId?.get(chatId)?.takeIf { it == IMConversationType.Group.type }?.also {
            //开始走离线
            onStart()
            log("开始走离线")
            getOffline(chatId, onResult)
        } ?: run {
            log("无离线消息")
            onResult(true)
        }
    }

    private fun getOffline(chatId: Long, back: (Boolean) -> Unit) {
        mLaunchJob {
            // 取结束时间最晚的离线时间段
            val timeData = IMOfflineTimerUtils.getOfflineTimerData(chatId)?.maxBy { it.endTime }
            // With no span list for the chat, its pending entry is removed and the loop finishes
            // successfully.
            if (timeData == null) {
                log("无时间,离线结束")
                IMOfflineTimerUtils.removeOfflineMsgWithChatId(chatId)
                back(true)
                return@mLaunchJob
            }
            try {
                val res = ImOfflineApi.getInstance().syncGetGroupChatHistory(
                    chatId, startTime = timeData.startTime, lastTime = timeData.endTime,
                    size = DEFAULT_SIZE
                )
                //拉取完成
                if (res == null) {
                    Mloger.e("数据已经拉取完毕群聊------------------")
                    // A null response records the whole requested span, then span selection starts
                    // again from getOffline.
                    IMOfflineTimerUtils.recordOfflineNotTimeData(
                        chatId, timeData, false
                    )
                    getOffline(chatId, back)

                    return@mLaunchJob
                }

                makeGroupMsg(chatId, res) {
                    log("请求时间点($timeData)  完成时间点($it)")
                    // For a span of 100..500 that returns 20 messages dated 300..450, the bean is
                    // 300..450 and is widened here and below to 100..500 before recording. A full
                    // page dated 250..500 keeps its start of 250 and only takes the span's end. A
                    // full page whose messages share one date instead pages back, using the bean's
                    // realStartTime as the new upper bound.
                    if (res.size < DEFAULT_SIZE) {
                        it?.startTime = timeData.startTime
                        //不需要截取,可以走了
                    } else if (it == null || (it.endTime == it.startTime)) {
                        //需要截取,继续拉取
                        nextGroupOfflineMsg(chatId, timeData, it?.realStartTime!!, back)
                        return@makeGroupMsg
                    }
                    it?.endTime = timeData.endTime
                    log("群离线解析完成时间段 $it")

                    IMOfflineTimerUtils.recordOfflineNotTimeData(
                        chatId, it, false
                    )
                    getOffline(chatId, back)
                }
            } catch (e: MOErrorException) {
                log(" 异常结束  ${e.errorMsg}")
                back(false)
            }

        }
    }

    private fun nextGroupOfflineMsg(
        chatId: Long, timeData: BeanOfflineTime, realEndTime: Long, back: (Boolean) -> Unit
    ) {
        // Applies the same decisions as getOffline, but the request's upper bound is realEndTime
        // rather than the span end. Recording still uses the original span's start and end.
        mLaunchJob(mDefault) {
            // Only the request is guarded here. A failure reports false and stops the chain.
            val res = try {
                ImOfflineApi.getInstance().syncGetGroupChatHistory(
                    chatId, startTime = timeData.startTime, lastTime = realEndTime,
                    size = DEFAULT_SIZE
                )
            } catch (e: MOErrorException) {
                log(" 异常结束  ${e.errorMsg}")
                back(false)
                return@mLaunchJob
            }

            Mloger.e("群聊离线数据请求成功(需要继续拉取) 数据:(${res?.size})")
            //拉取完成
            if (res == null) {
                Mloger.e("数据已经拉取完毕群聊(需要继续拉取)------------------")
                IMOfflineTimerUtils.recordOfflineNotTimeData(
                    chatId, timeData, false
                )

                getOffline(chatId, back)
                return@mLaunchJob
            }

            //拉取完成
            makeGroupMsg(chatId, res) {
                log("(需要继续拉取) 请求时间点($timeData)  完成时间点($it)")
                if (res.size < DEFAULT_SIZE) {
                    it?.startTime = timeData.startTime
                    //不需要截取,可以走了
                } else if (it == null || (it.endTime == it.startTime)) {
                    //需要截取,继续拉取
                    nextGroupOfflineMsg(chatId, timeData, it?.realStartTime!!, back)
                    return@makeGroupMsg
                }
                it?.endTime = timeData.endTime
                log("群离线解析完成时间段(需要继续拉取) $it")


                IMOfflineTimerUtils.recordOfflineNotTimeData(
                    chatId, it, false
                )

                getOffline(chatId, back)
            }
        }


    }


    private fun makeGroupMsg(
        groupId: Long, it: List<JsonElement>, back: (BeanOfflineTime?) -> Unit
    ) {
        mLaunchJob(mDefault) {
            // Every JSON item is parsed up front, so the body count used for completion is known
            // before any processing starts.
            val msgSingleJsons = ArrayList<WsSendBody<JsonElement>>()
            val dates = ArrayList<IMOfflineManager.TimeData>()
            it.forEach {
                msgSingleJsons.add(MsgResolve.fromBodyReceiveJson(it))
            }
            log("准备开始-------------${groupId}")


            val msg = MakeMsg()
            msgSingleJsons.forEachIndexed { index, body ->
                msg.dealWithWsBody(body, true, false, addUnReaded = false) {
                    mLaunchJob(mDefault) {
                        log("继续中--位置:(${index})---$body")
                        val done = synchronized(dates) {
                            dates.add(IMOfflineManager.TimeData(it.date, it.status))
                            dates.size == msgSingleJsons.size
                        }
                        if (done) {
                            log("数量相同,开始换时间")
                            back(endMsgSave(groupId, dates))
                        } else {

                            log("数量不相同=====(${dates.size}) : (${msgSingleJsons.size})")
                        }
                    }
                }
            }

        }

    }

    private fun endMsgSave(groupId: Long, dates: List<IMOfflineManager.TimeData>): BeanOfflineTime {
        log("转时间---开始数量 ${dates.size}")
        // Start is the earliest collected date and end the latest; for example, dates 300, 120 and
        // 450 give 120..450. The block below assigns the same values again.
        val beanOfflineTime = BeanOfflineTime(
            startTime = dates.minBy { it.time }.time, endTime = dates.maxBy { it.time }.time
        )

        log("转时间---移除后数量 ${dates.size}")
        if (dates.isNotEmpty()) {
            beanOfflineTime.startTime = dates.minBy { it.time }.time
            beanOfflineTime.endTime = dates.maxBy { it.time }.time
        }
        return beanOfflineTime
    }


    fun log(v: String) {
        // Writes debug output, wrapping the message in a fixed prefix.
        Mloger.d("指定离线消息----($v)")
    }

}
