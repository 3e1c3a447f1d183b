/*
 * Fetches customer-service messages that arrived while offline, starting just after the newest
 * locally stored message for the official account. A busy flag lets only one pull run at a time.
 * Each fetched body is parsed and handed to MakeMsg. Once every message has reported back, it
 * posts a conversation-list refresh and passes the earliest message date to the IIMService.
 * endCustomerOffline clears the flag on success, failure or an empty result.
 */
package com.jallalia.lib.im.offline

import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.event.EventConversationRes
import com.jallalia.lib.arouter.AroUtils
import com.jallalia.lib.framework.extend.mDefault
import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.lib.im.bean.IIMService
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.im.http.OfficialSocketApi
import com.jallalia.lib.im.utils.offical.KefuAccount
import com.jallalia.lib.im.websocket.MsgResolve
import com.jallalia.lib.im.websocket.model.BeanMsgBack
import com.jallalia.lib.im.websocket.receive.MakeMsg
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.lib.utlis.LogUtil

class IMCustomerOfflineManager {

    companion object {
        @JvmStatic
        @get:JvmName("instance")
        val instance: IMCustomerOfflineManager by lazy { IMCustomerOfflineManager() }
        @JvmStatic fun getInstance() = instance
    }

    //最后一条消息的时间
    var lastOfflineTime: Long = 0

    //是否允许离线拉取
    private var isGetOfflineEnd = true

    @Synchronized
    fun getCustomerOffline() {
        log("离线拉取状态---$isGetOfflineEnd")
        // The check-and-set of the flag runs under the instance lock, so a call made while a pull
        // is running returns at once.
        if (isGetOfflineEnd.not()) return
        isGetOfflineEnd = false
        mLaunch(mDefault) {
            val lastMsg: IMBeanMessage? = IMManagerExt.getInstance().customerSevManager.getLastMsgByCustomer(
                KefuAccount.getOfficalId()
            )
            // Falls back to lastOfflineTime when no stored message exists for the official
            // account.
            var time = lastMsg?.createTime ?: lastOfflineTime
            log("最后一条消息:${lastMsg}\n  " + "最后时间:$time")
            // Asking from one past the last time skips the message already held; for example, time
            // 1700 requests from "1701".
            OfficialSocketApi.getKefuOfflineMsg(time.plus(1).toString()).setOnFail { _, _, _ ->
                endCustomerOffline()
            }.setOnSuss { t, _ ->
                t.apply {
                    if (this != null && this.isNotEmpty()) {
                        val timeList = ArrayList<Long>()
                        val makeMsg = MakeMsg()
                        for (bean in this) {
                            makeMsg.dealWithWsBody(
                                MsgResolve.fromBodyReceiveJson(bean),
                                true,
                                false,
                                false
                            ) { back: BeanMsgBack ->
                                timeList.add(back.date)
                                // Completion is found by counting callbacks: with 3 fetched
                                // messages, the refresh and notice run only after the third
                                // callback.
                                if (timeList.size == this.size) {
                                    //刷新所有会话列表
                                    EventBusUtils.post(EventConversationRes())
                                    (AroUtils.get("/i_im/service").navigation() as? IIMService)
                                        ?.sendOfflineMsgNoticeByCustomer(timeList.min())
                                    endCustomerOffline()
                                }
                            }
                        }
                    } else {
                        endCustomerOffline()
                    }
                }
            }
        }
    }

    /**
     * Every finishing path must call this, or later calls to getCustomerOffline keep returning
     * early.
     */
    fun endCustomerOffline() {
        isGetOfflineEnd = true
    }


    /**
     * Adds a fixed prefix so these debug lines can be found together.
     */
    fun log(v: String) {
        LogUtil.d("客服离线拉取  $v")
    }

}
