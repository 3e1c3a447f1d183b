/*
 * Keeps @-mention records, which hold only a message's database id, and turns them into full
 * messages through the message manager. The suspend functions run their database work in mLaunch
 * on mDefault. getAllAtMsg reads records a page at a time, deletes records whose message no longer
 * loads or counts as expired, and returns either the page of messages or a time to continue from.
 */
package com.jallalia.lib.im.dbsel

import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.lib.db.mgr.AtMessageDBManager
import com.jallalia.lib.framework.extend.mDefault
import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.utlis.TimeUtils

class IMAtMessageExt {

    val atMsgDBManager = AtMessageDBManager()

    suspend fun addAtMsg(msg: IMBeanMessage, dbId: Long) = mLaunch(mDefault) {
        atMsgDBManager.addAtMsg(msg, dbId)
    }.await()

    /**
     * 获取所有@消息
     * 返回@消息列表;如果本页没有有效消息,返回最后一条@记录的时间,供下次调用继续查询
     * */
    suspend fun getAllAtMsg(
        startTime: Long = 0L, limit: Int = 20
    ) = mLaunch(mDefault) {
        //如果是第一页,清除七天前的@消息
        if (startTime == 0L) {
            // Only the first page, where startTime is 0, runs this cleanup.
            atMsgDBManager.deleteAtMsgBeforeSevenDay()
        }
        //查询所有@消息,只查询出消息数据库id,然后从db里面取消息数据
        val atDbMsgEntity =
            atMsgDBManager.getAllAtMsgLimit(
                if (startTime == 0L) TimeUtils.getServerMillis() else startTime, limit
            )
        // The loop below walks these ids, so the result keeps record order rather than the order
        // the query returns.
        val msgDbIds = atDbMsgEntity.map { it.msgDbId }
        //根据消息数据库id查询@消息
        val atMsgList = IMManagerExt.instance.messageManager.queryAtMessageByIds(msgDbIds)

        val msgList = arrayListOf<IMBeanMessage>()
        // 先过滤掉已过期的消息,然后按id判断取出来的结果中有没有此消息,如果没有则删除
        val validList = atMsgList.filter {
            // Status 2 means deleted or expired, while system messages (status 1) are kept.
            getAtMsgStatus(it) != 2
        }.toList()
        msgDbIds.forEach { dbId ->
            run {
                // An id with no valid message, either missing from the db or filtered out as
                // expired, loses its @ record.
                validList.find { it.dbId == dbId }?.let {
                    msgList.add(it)
                } ?: let {
                    //该@消息未查询出,表示在db里面已经删除了的消息,进行删除@提醒
                    atMsgDBManager.deleteAtMsg(dbId)
                }
            }
        }
        // If all records point at expired messages, the caller gets the last record's laterAddTime
        // to use as the next startTime; with no records at all, an empty list is returned.
        if (msgList.isEmpty() && atDbMsgEntity.isNotEmpty()) {
            //未获取到消息,返回最后一条@记录的时间,供下次调用
            return@mLaunch atDbMsgEntity.last().laterAddTime
        }
        return@mLaunch msgList

    }.await()

    /**
     * 删除单条@消息
     * @param dbId 消息数据库id, 一条@消息存储数据库id
     * */
    suspend fun deleteAtMsgById(dbId: Long) = mLaunch(mDefault) {
        atMsgDBManager.deleteAtMsg(dbId)
    }

    /**
     * The checks run in this order, so a deleted system message still returns 1.
     */
    fun getAtMsgStatus(message: IMBeanMessage): Int {

        var status = 0

        if (message.contentType == IMElemType.System) {
            status = 1
            return status
        }
        if (message.delStatus == 2) {
            status = 2
            return status
        }
        if (message.destroy == 1) {
            if (message.lookTime > 0) {
                status = 2
                return status
            }
        }

        if (message.destroy > 0) {
            if (message.lookTime > 0) {
                // destroy is counted in seconds. With destroy 30, a message looked at 40000 ms ago
                // gives 40 > 30, which is status 2.
                if ((((TimeUtils.getServerMillis() - message.lookTime) / 1000).toInt()) > message.destroy) {
                    status = 2
                    return status
                }
            }
        }
        return status
    }

    /**
     * 获取所有@消息
     * */
    suspend fun getAllAt() = mLaunch(mDefault) {
        val atDbMsgEntity = atMsgDBManager.getAllAtMsg().map { it.msgDbId }
        IMManagerExt.instance.messageManager.queryUnreadAtMeMessage(atDbMsgEntity)
    }.await()
}
