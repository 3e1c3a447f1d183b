/*
 * Loads a chat's image and video messages and passes them to the view. It offers three ways to
 * load: a first page around one message, a page from a timestamp, or whole months walked
 * backwards. Customer-service chat ids read from customerSevManager instead.
 */
package com.jallalia.module.im.presenter

import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.lib.framework.presenter.XPresenter
import com.jallalia.lib.im.IMConfig
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.im.utils.offical.KefuAccount
import com.jallalia.utlis.TimeUtils
import com.tencent.mars.xlog.Mloger

class ChatImageHistoryPresenter:XPresenter<ChatImageHistoryContract.View>() {



    /**
     * The message at dbId is the anchor, and media queries run on both sides of its create time.
     * If no message has that dbId, time stays 0. With nomore set, both queries are skipped.
     */
    fun getChatMediaFirstPage(chatId: Long, type: IMConversationType, dbId: Long,  size: Int, reverse:Boolean=false,nomore:Boolean=false) {
        val list= mutableListOf<IMBeanMessage>()
        if(chatId!=KefuAccount.officalId){
            val message = IMManagerExt.instance.messageManager.getMessageByDBId(dbId)
            var time=0L
            message?.apply {
                list.add(this)
                time=message.createTime?: 0L
            }
            if(!nomore){
                val gift = IMManagerExt.instance.messageManager.getMessageMedia(chatId, type, time, false,size, IMConfig.LOOKHE)
                // Both batches end up on either side of the anchor. With batches [g1,g2] and
                // [a1,a2], the default order is [a2,a1,anchor,g1,g2]; with reverse it is
                // [g2,g1,anchor,a1,a2].
                if(reverse){
                    list.addAll(0,gift.reversed())
                }else{
                    list.addAll(gift)
                }
                val ascList = IMManagerExt.instance.messageManager.getMessageMedia(chatId, type, time,true, size, IMConfig.LOOKHE)
                if(reverse){
                    list.addAll(ascList)
                }else{
                    list.addAll(0,ascList.reversed())
                }
            }
        }else{
            list.addAll(IMManagerExt.instance.customerSevManager.getImgAndVideoMsg(chatId))
        }
        view?.renderImageFirst(list)
    }



    /**
     * Fetches one page from time in the asc direction, using getMessageMedia's default page size.
     */
    fun nextChatMediaByTime(
            chatId: Long,
            type: IMConversationType,
            time: Long,
            asc:Boolean
    ) {
        val list = IMManagerExt.instance.messageManager.getMessageMedia(
                chatId,
                type,
                time,
                asc,
                lookHe = IMConfig.LOOKHE
        ).toMutableList()
        view.renderImageNext(list,asc)
    }


    fun getChatMediaForTime(chatId: Long, time: Long) {
        // When time is 0, the window runs from the start of this month to the current server time.
        // Otherwise it covers the month before time and ends at time.
        var monthStartTime = if (time == 0L) {
            TimeUtils.getMonthStartTime(TimeUtils.getServerMillis())
        } else {
            TimeUtils.getPreMonthStartTime(time)
        }
        val monthEndTime = if (time == 0L) {
            TimeUtils.getServerMillis()
        } else {
            time
        }
        Mloger.e("-------------------------------------monthStartTime==$monthStartTime----endTime==$monthEndTime");
        val list = arrayListOf<IMBeanMessage>()
        if (chatId != 10001L) {
            list.addAll(
                    IMManagerExt.instance.messageManager.getMessageMediaForTime(
                            chatId,
                            monthStartTime,
                            monthEndTime
                    )
            )
            // Load earlier months until 100 items are collected or 2018-01-01 (UTC+8) is reached
            while (list.size < 100) {
                if (monthStartTime <= 1514736000000) {
                    break
                }
                // The window steps back one month, with its end set to the old start. Results are
                // prepended, so older items stay ahead of newer ones.
                val endTime = monthStartTime
                monthStartTime =
                        TimeUtils.getPreMonthStartTime(monthStartTime)
                list.addAll(
                        0, IMManagerExt.instance.messageManager.getMessageMediaForTime(
                        chatId,
                        monthStartTime,
                        endTime
                )
                )
            }
        } else {
            list.addAll(IMManagerExt.instance.customerSevManager.getImgAndVideoMsg(chatId))
        }
        view?.renderImageFirst(list)
    }
}
