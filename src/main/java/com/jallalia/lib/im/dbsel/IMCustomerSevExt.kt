/*
 * Adapts the customer-service message database manager for the IM layer. Most calls go straight to
 * the inherited CustomerSevDBManager queries. The suspend Async functions run their list query
 * inside mLaunch(mDefault) and await the result. Deleting a message first removes its local video
 * file. A message update can also refresh the customer-service conversation's last message for
 * KefuAccount.officalId, and then returns the row read back from the database. The class keeps no
 * state of its own.
 */
package com.jallalia.lib.im.dbsel

import android.text.TextUtils

import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.bean.MsgVideo
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.im.basic.enums.status.SendStatus
import com.jallalia.lib.db.mgr.CustomerSevDBManager
import com.jallalia.lib.framework.extend.mDefault
import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.lib.im.IMDataCallBack
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.im.utils.offical.KefuAccount
import com.jallalia.lib.utlis.LogUtil
import com.jallalia.lib.utlis.cache.SDCacheHelper
import com.jallalia.utlis.FileUtils

class IMCustomerSevExt : CustomerSevDBManager() {
    /**
     * Passes every argument to updateMsgSendStatus. Unless updateConversation is false, it then
     * saves the conversation's last message. Finally it reads the row again by dbId, so callers
     * get the stored state, or null when getMessageByDbId finds nothing.
     */
    fun updateMessageInfo(
        dbId: Long,
        sendStatus: SendStatus? = null,
        date: Long? = null,
        msg: String? = null,
        contentType: IMElemType? = null,
        serverId: Long?=null,
        msgChildType: IMElemType? = null,
        extra: String? = null,
        readStatus: Int?=null,
        updateConversation: Boolean = true,
        contactId: Long?=null
    ): IMBeanMessage? {
        super.updateMsgSendStatus(dbId, sendStatus, date, msg, contentType, serverId, msgChildType, extra, readStatus,contactId)
        // This runs after the message write, so the last message saved for the conversation
        // already includes this update.
        if (updateConversation) {
            IMManagerExt.getInstance().conversationManager.saveConversationLastMsg(
                KefuAccount.officalId,
                IMConversationType.CustomerSev
            )
        }
        return super.getMessageByDbId(dbId)
    }
    /**
     * onSuccess is called at once on the caller's thread; this function has no failure path.
     */
    fun getMessage(time: Long?, callBack: IMDataCallBack<List<IMBeanMessage>>) {
        callBack.onSuccess(super.getMessage(time))
    }

    /**
     * The query runs in mLaunch(mDefault) and the caller suspends on await() until the list is
     * ready.
     */
    suspend fun getMessageByTimeAfterAsync(time: Long?): List<IMBeanMessage> =
        mLaunch(mDefault) {
            super@IMCustomerSevExt.getMessageByTimeAfter(time)
        }.await()

    /**
     * The row is read first because delFile needs its content to find the video. When no row has
     * this dbId, nothing is deleted.
     */
    fun delMsgByDbId(dbId: Long) {
        super.getMessageByDbId(dbId)?.let { bean ->
            delFile(bean)
            super.delMsgByDbIdWithFalse(dbId)
        }
    }

    suspend fun getAllMessageAfterTimeAsync(time: Long): List<IMBeanMessage> =
        mLaunch(mDefault) {
            super@IMCustomerSevExt.getAllMessageAfterTime(time)
        }.await()

    /**
     * This does the same row check as delMsgByDbId, but any local video file is left in place.
     */
    fun delMsgByDbIdWithResend(dbId: Long) {
        super.getMessageByDbId(dbId)?.let {
            super.delMsgByDbIdWithFalse(dbId)
        }
    }

    fun getMessage(dbId: Long): IMBeanMessage? {
        return super.getMessageByDbId(dbId)
    }

    fun updateMsgRead(id: Long = KefuAccount.officalId, type: IMConversationType = IMConversationType.CustomerSev) {
        super.updateMsgUnReadStatus(id, type)
    }

    /**
     * JvmName gives Java callers lastMsgByUnRead() as the getter, and every read runs the query
     * again.
     */
    @get:JvmName("lastMsgByUnRead") val lastMsgByUnRead get() = getLastMsgByUnRead()

    fun getLastMsgByUnRead(): IMBeanMessage? {
        return super.getLastUnReadMsg()
    }
/**
 * 删除文件
 * */
    private fun delFile(msg: IMBeanMessage) {
        // Only Video messages touch disk: the msg JSON is parsed as MsgVideo and its videoPath
        // leads to the file. A null contentType or any other type deletes nothing.
        msg.contentType?.let {
            val contentType = it
            when (contentType) {
                IMElemType.Video -> {
                    val msgJsonStr = msg.msg
                    var msgBean: MsgVideo? = null
                    if (!TextUtils.isEmpty(msgJsonStr)) {
                        try {
                            // A parse failure is printed and swallowed, so delMsgByDbId still goes
                            // on to delete the database row.
                            msgBean = JsonUtils.getDefaultGson().fromJson(msgJsonStr, MsgVideo::class.java)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    val videoName = FileUtils.getFileName(msgBean?.videoPath)
                    LogUtil.e(videoName)
                    // Only the file name from the stored path is kept, and it is joined to the
                    // cache helper's current video directory.
                    val filePath = SDCacheHelper.getInstance().videoPath + "/" + videoName
                    //删除视频文件
                    FileUtils.deleteFile(filePath)
                }
                else -> {}
            }
        }
    }

    /**
     * This follows the same pattern as the other Async functions; both id bounds are passed
     * through unchanged.
     */
    suspend fun getMsgByIdScopeAsync(dbIdStart: Long, dbIdEnd: Long): List<IMBeanMessage> =
        mLaunch(mDefault) {
            super@IMCustomerSevExt.getMsgByIdScope(dbIdStart, dbIdEnd)
        }.await()
}
