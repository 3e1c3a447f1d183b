/*
 * Runs the customer-service chat screen. Outgoing text, images and videos are stored in the
 * customer-service tables. Media is uploaded first. The content then goes to a human agent through
 * OfficialSocketApi, or, when no agent chat is active, it is used to ask for a keyword auto reply.
 * Each outgoing send passes through saveMessageInfo, which inserts the row and sets dbId, and then
 * reaches sendToCustomer, whose callbacks mark the row sent or failed and tell mView. Upload
 * callbacks run in stages: the start callback inserts the row and returns its dbId before the
 * success or failure callback updates it. History loading marks messages stuck in sending as
 * failed and can append a placeholder whose createTime is -100.
 */
package com.jallalia.module.im.presenter

import android.text.TextUtils
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.jallalia.im.basic.bean.BeanCSAuto
import com.jallalia.im.basic.bean.BeanCustomerSevRsp
import com.jallalia.im.basic.bean.CSAutoContent
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.bean.MsgVideo
import com.jallalia.im.basic.enums.chat.IMConversationType.CustomerSev
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.im.basic.enums.chat.IMSystemType
import com.jallalia.im.basic.enums.status.SendStatus
import com.jallalia.im.basic.event.EventChatDelMsg
import com.jallalia.im.basic.event.EventKefuRefreshMsg
import com.jallalia.im.basic.event.EventReceiveCustomerSevMsg
import com.jallalia.lib.framework.extend.mDefault
import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.im.IMDataCallBack
import com.jallalia.lib.im.dbsel.IMCustomerSevExt
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.im.http.OfficialSocketApi
import com.jallalia.lib.im.utils.MessageImageManager
import com.jallalia.lib.im.utils.MessageTextManager
import com.jallalia.lib.im.utils.SystemMsgUtils
import com.jallalia.lib.im.utils.offical.KefuAccount
import com.jallalia.lib.upload.UpEnum
import com.jallalia.lib.upload.utils.file.FileUpLoadUtils
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.lib.utlis.IntlUtils
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.module.im.R
import com.jallalia.module.im.model.BaseMessage
import com.jallalia.module.im.model.MessageFactory
import com.jallalia.module.im.model.VideoMessage
import com.jallalia.module.im.ui.chat.CustomerSevReceiveMsg
import com.jallalia.utlis.Base64Utils
import com.jallalia.utlis.JsonUtils
import com.jallalia.utlis.TimeUtils
import com.jallalia.utlis.Utils
import com.tencent.mars.xlog.Mloger
import kotlin.text.Charsets

class CustomerServiceChatPresenter : BaseChatPresenter() {

    /**
     * 自动回复
     * 第一次进入自动回复
     */
    fun getServiceFirstAutoReply() {
        // Failures are ignored, so no greeting appears when the request fails. A non-null but
        // empty list still yields a greeting that holds only the keyword entry.
        addSubscribe(OfficialSocketApi.getServiceFirstAutoReply()
                .setOnFail { _: Int, _: String, _: JsonElement? -> }
                .setOnSuss { any: MutableList<BeanCSAuto>?, _: String ->
                    if (any != null) {
                        val arrays = ArrayList<String>()
                        // In simplified Chinese the server titles become menu entries followed by
                        // the Chinese keyword. Other locales show only the English keyword, which
                        // getKeyAutoReply maps back to the Chinese one before querying.
                        if (IntlUtils.isSimplifiedChinese()) {
                            if (any.size > 1) {
                                // Higher rank comes first: ranks 1, 5, 3 give titles in the order
                                // 5, 3, 1.
                                any.sortByDescending { it.rank }
                            }
                            any.forEach {
                                arrays.add(it.title)
                            }
                            arrays.add(KEYWORD_CUSTOMER_SERVICE_CN)
                        } else {
                            arrays.add(KEYWORD_CUSTOMER_SERVICE_OTHER)
                        }


                        // The list is stored as a CSFirstAuto message with flag true. The
                        // conversation's last message is refreshed, and the event lets the open
                        // chat show it.
                        val message = KefuAccount.saveCSMessage(JsonUtils.toJsonData(CSAutoContent(arrays, true)), IMElemType.CSFirstAuto)
                        IMManagerExt.getInstance().conversationManager.saveConversationLastMsg(message.chatId, message.type)
                        EventBusUtils.post(EventReceiveCustomerSevMsg(message))
                    }
                })
    }

    /**
     * 自动回复
     * 特定关键字回复
     */
    fun getKeyAutoReply(dbId: Long, key: String) {
        val customerSevManager = IMManagerExt.getInstance().customerSevManager
        Mloger.e("------------------------$key")
        // Queries always use the Chinese keyword for human service. Outside simplified Chinese the
        // English keyword is swapped for it, and any other text is sent unchanged.
        val keyNew = if (IntlUtils.isSimplifiedChinese()) {
            key
        } else {
            if (key == KEYWORD_CUSTOMER_SERVICE_OTHER) {
                KEYWORD_CUSTOMER_SERVICE_CN
            } else {
                key
            }
        }
        addSubscribe(OfficialSocketApi.getServiceAutoReplyKey(keyNew)
                .setOnFail { errCode: Int, errMsg: String, any: JsonElement? ->
                    if (errCode == 202) {
                        setNotAutoDis(customerSevManager, dbId)
                    } else if (errCode == 203) {
                        // Code 203 resets the staff id to 0, marks the user's message sent and
                        // sends an empty NONE message. Type NONE makes sendToCustomer call the
                        // agent endpoint even when isCSChatNow is false.
                        KefuAccount.setKefuStaffId(0L)
                        customerSevManager.updateMessageInfo(dbId, sendStatus = SendStatus.sendSuss)
                        mView?.renderMsgSuss(dbId, null, null)
                        sendToCustomer(-1L, "", IMElemType.NONE)
                    } else {
                        // Any other code marks the user's message failed, so sendMessageRenew can
                        // resend it.
                        val it = customerSevManager.updateMessageInfo(dbId, sendStatus = SendStatus.sendFail)
                        if (it != null) {
                            mView?.renderMsgFail(it.dbId, SendStatus.sendFail)
                        }
                    }
                }

                .setOnSuss { any: BeanCSAuto?, msg: String ->
                    customerSevManager.updateMessageInfo(dbId, sendStatus = SendStatus.sendSuss)
                    mView?.renderMsgSuss(dbId, null, null)
                    // The reply object is stored as a CSFirstAutoKey message after the user's
                    // message has been marked sent.
                    val message = KefuAccount.saveCSMessage(JsonUtils.toJsonData(any), IMElemType.CSFirstAutoKey)
                    IMManagerExt.getInstance().conversationManager.saveConversationLastMsg(message.chatId, message.type)
                    EventBusUtils.post(EventReceiveCustomerSevMsg(message))
                })

    }

    /**
     * Marks the user's message sent on the main dispatcher and saves a CSFirstAuto message whose
     * only entry is the im_word_kefu string, with flag false. It is used for keyword code 202, and
     * for images or videos sent while no agent chat is active.
     */
    private fun setNotAutoDis(manager: IMCustomerSevExt, dbId: Long) {
        mLaunch(mMain) {
            manager.updateMessageInfo(dbId, sendStatus = SendStatus.sendSuss)
            mView?.renderMsgSuss(dbId, null, null)
        }
        val message = KefuAccount.saveCSMessage(JsonUtils.toJsonData(CSAutoContent(mutableListOf(Utils.getContext().getString(R.string.im_word_kefu)), false)), IMElemType.CSFirstAuto)
        IMManagerExt.getInstance().conversationManager.saveConversationLastMsg(message.chatId, message.type)
        EventBusUtils.post(EventReceiveCustomerSevMsg(message))
    }


    override fun sendMessage(message: IMBeanMessage) {
        // The bubble id comes from the user profile only for VIP users; everyone else gets 0.
        message.bubbleId = if (UserInfoUtils.getInstance().isVip) {
            UserInfoUtils.getInstance().userInfo?.bubbleId ?: 0
        } else {
            0
        }
        // Order matters here. saveMessageInfo assigns dbId before the event posts the message and
        // before sendToCustomer uses that dbId to update the row.
        saveMessageInfo(message)
        EventBusUtils.post(CustomerSevReceiveMsg(message))
        sendToCustomer(message.dbId, message.msg, message.contentType)

    }

    override fun sendImageMess(message: IMBeanMessage) {
        // msg is rewritten into the ImageNew data string. The url parsed from it is the file that
        // gets uploaded, and an empty path is used when parsing yields null.
        message.msg = MessageImageManager.getMsgImageDataStr(message.contentType, message.msg)
        message.contentType = IMElemType.ImageNew
        val msgImage = MessageImageManager.getMsgImage(message.msg)
        FileUpLoadUtils.getInstance().uploadImageFile(UpEnum.CHATIMG, msgImage?.url
                ?: "", 10001L, false, object : FileUpLoadUtils.OnUpCallBack {
            // Runs when the upload starts. The path is kept in extra and the row is inserted here,
            // so message.dbId is set before onSuss or onFail read it.
            override fun onStartReturnKey(vararg path: String): Long {
                message.sendStatus = SendStatus.sendUpLoadIng
                message.extra = path[0]
                val saveDBId = saveMessageInfo(message)
                EventBusUtils.post(CustomerSevReceiveMsg(message))
                return saveDBId
            }

            override fun onSuss(vararg path: String) {
                // The uploaded location replaces the url and the data string is rebuilt. The
                // bubble is redrawn before the message is sent.
                msgImage?.url = path[0]
                message.msg = MessageImageManager.getMsgImageDataStr(msgImage)
                mView?.renderMsgChange(message.dbId, message.msg)
                sendToCustomer(message.dbId, message.msg, message.contentType)
            }

            override fun onFail(errMsg: String) {
                Mloger.e("-----------上传失败")
                // sendFailData marks a failed upload, and sendMessageRenew uploads again for this
                // status.
                IMManagerExt.getInstance().customerSevManager.updateMessageInfo(message.dbId, sendStatus = SendStatus.sendFailData)
                mLaunch(mMain) {
                    view.renderMsgFail(message.dbId, SendStatus.sendFailData)
                }
            }
        })
    }


    override fun sendVideoMessage(oldVideoPath: String, time: Int) {
        // videoMessage and videoBean are shared by every callback below. They carry the paths and
        // the duration from compression through upload to sending.
        val videoMessage = VideoMessage(oldVideoPath, "", time)
        val videoBean = MsgVideo(oldVideoPath, time, "")
        FileUpLoadUtils.getInstance().uploadLocalVideoFile(oldVideoPath, object : FileUpLoadUtils.OnUpCallBack {

            override fun onStartCompress(vararg path: String): Long {
                // path holds the video path, the snapshot and optionally a duration. The
                // compressed duration is used only when the caller passed 0: time 0 with path [v,
                // s, "12"] gives a duration of 12.
                if (time == 0 && path.size > 2) {
                    videoBean.duration = path[2].toInt()
                }
                videoBean.videoPath = path[0]
                videoBean.snapshot = path[1]
                videoMessage.setMessage(videoBean.videoPath, videoBean.snapshot, videoBean.duration)
                videoMessage.message?.extra = path[1]
                videoMessage.message?.sendStatus = SendStatus.sendCompression
                // The row is inserted only here, and later stages reuse this dbId. saveMessageInfo
                // sets sendIng, so sendCompression is set again on the in-memory message before it
                // is posted.
                val dbId = saveMessageInfo(videoMessage.message!!)
                videoMessage.message?.dbId = dbId
                videoMessage.message?.sendStatus = SendStatus.sendCompression
                EventBusUtils.post(CustomerSevReceiveMsg(videoMessage.message!!))
                return dbId
            }

            override fun onEndCompress(vararg path: String) {
                // The compressed file is uploaded with this same callback object. Its
                // onStartReturnKey, onSuss and onFail then continue the flow for the same row.
                FileUpLoadUtils.getInstance().uploadVideoFile(UpEnum.CHATVIDEO, path[0], KefuAccount.getOfficalId(), true, this)
            }

            // No new row is inserted. The existing dbId is returned and the bubble is refreshed
            // with the uploading status.
            override fun onStartReturnKey(vararg path: String): Long {
                videoMessage.setMessage(path[0], path[1], videoBean.duration)
                videoMessage.message?.sendStatus = SendStatus.sendUpLoadIng
                EventBusUtils.post(EventKefuRefreshMsg(videoMessage.message!!))
                return videoMessage.message?.dbId ?: 0L
            }

            override fun onSuss(vararg path: String) {
                // If the row was deleted while uploading, nothing is sent.
                IMManagerExt.getInstance().customerSevManager.getMessageByDbIdAndNoDelete(videoMessage.message?.dbId
                        ?: 0L) ?: return
                videoMessage.setMessage(path[0], path[1], videoBean.duration)
                videoMessage.message?.sendStatus = SendStatus.sendIng
                IMManagerExt.getInstance().customerSevManager.updateMessageInfo(videoMessage.message?.dbId!!, sendStatus = SendStatus.sendIng, msg = videoMessage.message?.msg!!)
                EventBusUtils.post(EventKefuRefreshMsg(videoMessage.message!!))
                // The server receives MsgVideo JSON built from the uploaded video url, the
                // duration and the uploaded snapshot url.
                sendToCustomer(videoMessage.message?.dbId!!, JsonUtils.toJsonData(MsgVideo(path[0], videoBean.duration, path[1])), videoMessage.contentType!!)
            }

            override fun onFail(errMsg: String) {
                val customerSevManager = IMManagerExt.getInstance().customerSevManager
                customerSevManager.updateMessageInfo(videoMessage.message?.dbId!!, sendStatus = SendStatus.sendFailData)
                mLaunch(mMain) {
                    mView?.renderMsgFail(videoMessage.message?.dbId!!, SendStatus.sendFailData)
                }
            }
        })
    }


    /**
     * 根据时间获取消息
     */
    fun getSearchMessage(dbId: Long, time: Long) {
        //根据时间获取数据
        mLaunch(mMain) {
            val customerSevManager = IMManagerExt.getInstance().customerSevManager
            // Messages after time are walked from the end of the list back to the start, so
            // dataList holds them in reverse of the returned order.
            val all: List<IMBeanMessage> = customerSevManager.getAllMessageAfterTimeAsync(time)
            val dataList = mutableListOf<BaseMessage>()
            for (i in all.size - 1 downTo 0) {
                val it = all[i]
                // A message still sending more than 10 * 1000 ms after creation, by server time,
                // becomes sendFail in memory and in the table. For example, one created at
                // 1,000,000 is failed when the time is 1,012,000.
                if (it.sendStatus == SendStatus.sendIng && it.createTime!! < TimeUtils.getServerMillis() - 10 * 1000) {
                    it.sendStatus = SendStatus.sendFail
                    customerSevManager.updateMessageInfo(it.dbId, sendStatus = SendStatus.sendFail)
                }
                dataList.add(MessageFactory.getMessage(it))
            }
            if (dataList.size == 0) {
                // With no messages, a placeholder is shown with type ENCRYPTION, dbId -111 and
                // createTime -100.
                val createMessage = MessageFactory.getMessage(IMBeanMessage(dbId = -111L, chatId = KefuAccount.getOfficalId(), type = CustomerSev, contentType = IMElemType.ENCRYPTION, createTime = -100))
                dataList.add(createMessage)
            }
            mView.renderMsgList(dataList)
            if (dataList.size > 0) {
                // The target message is highlighted and scrolled to. The list always has at least
                // the placeholder at this point.
                val find = dataList.find { it.dbId == dbId }
                find?.setBreath(true)
                mView?.renderScrollById(dbId)
            }
            // Fewer than 20 items trigger loading older messages from the last item's time. For an
            // empty result the last item is the placeholder, so getMessage receives -100 and its
            // own check adds no second placeholder.
            if (dataList.size < 20) {
                getMessage(dataList.last().createTime)
            }

        }


    }

    /**
     * 根据时间获取消息
     */
    override fun getMessage(time: Long?) {

        IMManagerExt.getInstance().customerSevManager.getMessage(time, object : IMDataCallBack<List<IMBeanMessage>> {
            override fun onSuccess(obj: List<IMBeanMessage>) {
                val all: List<IMBeanMessage> = obj
                val dataList = mutableListOf<BaseMessage>()
                all.forEach { it ->
                    if (it.sendStatus == SendStatus.sendIng && it.createTime!! < TimeUtils.getServerMillis() - 10 * 1000) {
                        it.sendStatus = SendStatus.sendFail
                        IMManagerExt.getInstance().customerSevManager.updateMessageInfo(it.dbId, sendStatus = SendStatus.sendFail)
                    }
                    dataList.add(MessageFactory.getMessage(it))
                }
                // A page shorter than 30 gets the createTime -100 placeholder appended at the end.
                // A time of -100 is skipped because that call comes from getSearchMessage, whose
                // placeholder is already shown.
                if (dataList.size < 30 && time != -100L) {

                    val createMessage = MessageFactory.getMessage(IMBeanMessage(chatId = KefuAccount.getOfficalId(), type = CustomerSev, contentType = IMElemType.ENCRYPTION, createTime = -100))
                    dataList.add(createMessage)
                }
                mView?.renderMsgList(dataList)
            }

            // Load errors are ignored and nothing is rendered.
            override fun onError(errCode: Int, errMsg: String) {}
        })

    }

    /**
     * 获取离线消息
     */
    fun getOfflineMsg(after: Long) {
        Mloger.e("离线的消息内容---$after")
        mLaunch(mMain) {
            val manager = IMManagerExt.getInstance().customerSevManager
            val list = manager.getMessageByTimeAfterAsync(after)
            // Only a non-empty result is rendered.
            if (list.isNotEmpty()) {
                mView.renderOfflineMsgList(list)
            }
        }
    }

    /**
     * 重发消息
     */
    override fun sendMessageRenew(oldMsg: IMBeanMessage) {
        // The old row is deleted and a deletion event is posted, so a resend appears as a new row
        // with a new dbId.
        IMManagerExt.getInstance().customerSevManager.delMsgByDbIdWithResend(oldMsg.dbId)
        EventBusUtils.post(EventChatDelMsg(oldMsg.chatId, oldMsg.dbId, 1))
        // createTime is reset before copy so that the copy carries the new time.
        oldMsg.createTime = TimeUtils.getServerMillis()
        val message = oldMsg.copy()
        when {
            //发送失败
            oldMsg.sendStatus == SendStatus.sendFail -> {
                if (oldMsg.contentType == IMElemType.ImageNew && !oldMsg.msg.contains("https://") && !oldMsg.msg.contains("http://")) {
                    sendImageMess(message)
                } else if (oldMsg.contentType == IMElemType.Video && !oldMsg.msg.contains("https://") && !oldMsg.msg.contains("http://")) {
                    val videoMessage = MessageFactory.getMessage(oldMsg) as VideoMessage
                    // A video resend builds a new VideoMessage from the stored path and duration
                    // instead of using the copy.
                    videoMessage.video?.let { sendVideoMessage(it.videoPath, it.duration) }
                } else {
                    sendMessage(message)
                }
            }
            //发送成功，文件上传失败
            oldMsg.sendStatus == SendStatus.sendFailData -> {
                // For sendFailData only images and videos are uploaded again; other types send
                // nothing further.
                when (oldMsg.contentType) {
                    IMElemType.ImageNew -> {
                        sendImageMess(message)
                    }
                    IMElemType.Video -> {
                        val videoMessage = MessageFactory.getMessage(oldMsg) as VideoMessage
                        videoMessage.video?.let { sendVideoMessage(it.videoPath, it.duration) }
                    }
                    else -> {
                    }
                }
            }
        }
    }

    /**
     * 保存消息
     */
    private fun saveMessageInfo(msg: IMBeanMessage): Long {
        // Each outgoing row starts as sendIng in chat 10001, of type CustomerSev, with read state
        // 0, whatever the caller set. The generated dbId is written back into msg so that callers
        // and callbacks can update the row.
        msg.sendStatus = SendStatus.sendIng
        msg.chatId = 10001L
        msg.type = CustomerSev
        msg.readStatus = 0
        val dbId = IMManagerExt.getInstance().customerSevManager.createMessage(msg)
        msg.dbId = dbId
        IMManagerExt.getInstance().conversationManager.saveConversion(msg.chatId, msg.type)
        IMManagerExt.getInstance().conversationManager.saveConversationLastMsg(msg.chatId, msg.type)
        return dbId
    }


    /**
     * 发送消息至客服
     */
    private fun sendToCustomer(dbId: Long, msg: String, type: IMElemType) {

        val customerSevManager = IMManagerExt.getInstance().customerSevManager
        // Content goes to the agent endpoint only while an agent chat is active, or for type NONE.
        // Otherwise the else branch tries the auto-reply paths.
        if (KefuAccount.isCSChatNow() || type == IMElemType.NONE) {
            Mloger.e("客服to------------$type--------------$msg-----------$dbId")
            addSubscribe(OfficialSocketApi.sendToKf(content = msg, type = type.type, userId = KefuAccount.getKefuStaffId())
                    .setOnFail { errCode: Int, errMsg: String, any: JsonElement? ->
                        if (errCode == 201 || errCode == 400 || errCode == 2333) {
                            val serverMillis = TimeUtils.getServerMillis()
                            val it = customerSevManager.updateMessageInfo(dbId, sendStatus = SendStatus.sendSuss, serverId = serverMillis, date = serverMillis)
                            if (it != null) {
                                mView?.renderMsgSuss(it.dbId, it.serverId, TimeUtils.getServerMillis())
                            }
                            Mloger.e("---------------errMsg--$errMsg ---- any ==>$any")
                            if (any != null) {
                                // The payload is Base64-decoded to UTF-8 JSON and parsed as
                                // BeanCustomerSevRsp. Empty JSON or a parse error falls back to
                                // the plain error text.
                                val json = Base64Utils.decode(any.toString()).toString(charset = Charsets.UTF_8)
                                val rsp = if (!TextUtils.isEmpty(json)) {
                                    try {
                                        Gson().fromJson(json, BeanCustomerSevRsp::class.java)
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                        null
                                    }
                                } else {
                                    null
                                }
                                if (rsp != null) {
                                    // For VIP users the response text is cleared before the red
                                    // system message is stored.
                                    if (UserInfoUtils.getInstance().isVip) {
                                        rsp.msg = ""
                                    }
                                    addSystemMsg(JsonUtils.toJsonData(rsp), IMSystemType.NormalRed)
                                } else {
                                    // VIP users pass an empty text, which sendSystemTips drops, so
                                    // they see no notice.
                                    sendSystemTips(if (UserInfoUtils.getInstance().isVip) {
                                        ""
                                    } else {
                                        errMsg
                                    }, errCode)
                                }
                            } else {
                                sendSystemTips(if (UserInfoUtils.getInstance().isVip) {
                                    ""
                                } else {
                                    errMsg
                                }, errCode)
                            }
                        } else {
                            // Any other code marks the row failed.
                            val it = customerSevManager.updateMessageInfo(dbId, sendStatus = SendStatus.sendFail)
                            if (it != null) {
                                mView?.renderMsgFail(it.dbId, SendStatus.sendFail)
                            }
                        }
                    }
                    .setOnSuss { rsp: BeanCustomerSevRsp?, msg: String ->
                        if (rsp != null) {
                            // The agent id from the reply is kept for the next sendToKf call. The
                            // stored date comes from the response, while serverId is
                            // TimeUtils.getServerMillis.
                            KefuAccount.setKefuStaffId(rsp.clientId)
                            val serverMillis = TimeUtils.getServerMillis()
                            val it = customerSevManager.updateMessageInfo(dbId, sendStatus = SendStatus.sendSuss, serverId = serverMillis, date = rsp.date)
                            if (it != null) {
                                mView?.renderMsgSuss(it.dbId, it.serverId, TimeUtils.getServerMillis())
                            }
                        }
                    })
        } else {
            when (type) {
                IMElemType.TextNew -> {
                    // Text is expanded to its full content and checked as a possible auto-reply
                    // keyword; a null result becomes an empty string.
                    val contentAll = MessageTextManager.getInstance().getContentAll(type, msg)
                    //检测是否为关键字文本
                    getKeyAutoReply(dbId, contentAll ?: "")
                }
                IMElemType.ImageNew,
                IMElemType.Video,
                -> {
                    // Images and videos get no auto reply. The message is marked sent and the
                    // default prompt is shown. Other types do nothing.
                    setNotAutoDis(customerSevManager, dbId)
                }
                else -> {
                }
            }
        }

    }


    /**
     * 系统文本
     */
    private fun sendSystemTips(errMsg: String, errorCode: Int) {
        // Empty text adds nothing. Code 201 makes addSystemMsg record the new row as the transfer
        // dbId.
        if (!TextUtils.isEmpty(errMsg) && !TextUtils.isEmpty(errMsg)) {
            addSystemMsg(errMsg, IMSystemType.Normal, errorCode == 201)
        }
    }


    /**
     * 系统消息
     */
    private fun addSystemMsg(msg: String, type: IMSystemType, saveDBId: Boolean = false) {
        // Builds a system message in the official chat that is already marked sent and self-owned.
        // Its text is formatted through SystemMsgUtils with the given type.
        val message = IMBeanMessage()
        message.msg = SystemMsgUtils.getMsg(msg, type = type)

        message.contentType = IMElemType.System
        message.createTime = TimeUtils.getServerMillis()
        message.chatId = KefuAccount.getOfficalId()
        message.contactId = 0
        message.isSelf = true

        message.sendStatus = SendStatus.sendSuss
        message.readStatus = 0
        message.type = CustomerSev

        message.dbId = IMManagerExt.getInstance().customerSevManager.createMessage(message)
        Mloger.d("----------------保存的dbID->${message.dbId}")
        // When saveDBId is set, the stored row's dbId is recorded in KefuAccount as the transfer
        // id.
        if (saveDBId) {
            KefuAccount.setTransferDBId(message.dbId)
        }
        IMManagerExt.getInstance().conversationManager.saveConversationLastMsg(KefuAccount.getOfficalId(), CustomerSev)
        EventBusUtils.post(EventReceiveCustomerSevMsg(message))
    }


    /**
     * 获取未读消息数
     */
    fun getUnreadNum() {
        // Renders the total unread count together with the earliest unread message id, which can
        // be null.
        val allUnReadNum = IMManagerExt.getInstance().customerSevManager.getAllUnReadNum()
        mView.renderUnreadNum(allUnReadNum, getEarliestUnreadMsgId())
    }

    /**
     * 查找最早的未读数据
     */
    private fun getEarliestUnreadMsgId(): Long? {
        return IMManagerExt.getInstance().customerSevManager.earliestUnreadMsg
    }

    /**
     * 设置消息为已读
     */
    fun updateAllReaded() {
        // The unread count is cleared in a coroutine on mDefault rather than on the caller's
        // thread.
        mLaunch(mDefault) {
            IMManagerExt.getInstance().clearUnReadNum(KefuAccount.getOfficalId(), CustomerSev)
        }
    }

    fun getMsgByIdScope(start: Long, end: Long) {
        mLaunch(mMain) {
            val customerSevManager = IMManagerExt.getInstance().customerSevManager
            val msgByIdScope = customerSevManager.getMsgByIdScopeAsync(start, end)
            // Messages in the id range are rendered in reverse of the order they were returned.
            mView.renderTimeScopeMsgList(msgByIdScope.reversed(), 0)
        }
    }

    /**
     * KEYWORD_CUSTOMER_SERVICE_CN ends the Chinese auto-reply menu and is always the keyword
     * queried. KEYWORD_CUSTOMER_SERVICE_OTHER is shown in other locales and mapped back to the
     * Chinese keyword in getKeyAutoReply.
     */
    companion object {
        const val KEYWORD_CUSTOMER_SERVICE_CN = "人工客服"
        const val KEYWORD_CUSTOMER_SERVICE_OTHER = "Customer service"
    }

}
