/*
 * Manages the JSON bodies of text-like chat messages. Each method parses msg.msg with
 * JsonUtils.defaultGson into the bean class that matches contentType, then reads or changes a
 * field and often writes the re-serialized JSON back. Long text is tracked through a bigUrl field:
 * a 1000-character check decides when to upload, getCutOffMsg trims the inline text,
 * saveTxtUploadUrl records the uploaded address and getContentFirst50 keeps a short preview.
 * saveMsg queues a MessageTask on one lazily started TaskQueue, and that task drops received
 * duplicates, normalizes received bodies, stores the record, raises @ notices and then fetches any
 * big text.
 */
package com.jallalia.lib.im.utils

import android.text.TextUtils
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.bean.MsgAt
import com.jallalia.im.basic.bean.MsgBaseText
import com.jallalia.im.basic.bean.MsgMerge
import com.jallalia.im.basic.bean.MsgReply
import com.jallalia.im.basic.bean.MsgReplyFromGroup
import com.jallalia.im.basic.bean.MsgReplyNew
import com.jallalia.im.basic.bean.MsgText
import com.jallalia.im.basic.bean.MsgVoice
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.lib.arouter.AroProviderUtils
import com.jallalia.lib.down.file.DownloadUtil
import com.jallalia.lib.framework.extend.mDefault
import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.lib.framework.queue.ITask
import com.jallalia.lib.framework.queue.TaskQueue
import com.jallalia.lib.im.IMDataCallBack
import com.jallalia.lib.im.IMUserInfo
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.im.dbsel.getMsgByServer
import com.jallalia.lib.im.dbsel.saveConversationLastMsg
import com.jallalia.lib.im.dbsel.updateMessageInfo
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.lib.utlis.SingleChatWarnKeywordManager
import com.jallalia.lib.utlis.UserInfoUtils

/**
 * The companion exposes one lazily built instance. The only mutable state is taskQueue, which
 * every saveMsg call on that instance shares.
 */
class MessageTextManager {

    // 给消息修改状态为重发
    fun markReSendMsg(msg: IMBeanMessage) {
        // 大于1000，需要字符串右侧被截取掉才行
        if (!checkMsgTextIsLength(msg)) {
            // The flag is set only when the text is longer than 1000 characters. For a TextNew of
            // exactly 1000 characters, checkMsgTextIsLength returns false and msg.msg is left
            // exactly as it was.
            return
        }
        // Each branch parses the body with its own bean type, sets isReSend = true and
        // re-serializes the bean. Because of the !!, the body must be non-empty and must parse at
        // this point. A true length check means the same string has already parsed once. VoiceNew
        // and all other types pass msg.msg through unchanged.
        val json = when (msg.contentType) {
            IMElemType.TextNew -> {
                val gson = msg.msg
                val msgData = if (TextUtils.isEmpty(gson)) {
                    null
                } else {
                    try {
                        // Every parse in this file has this shape. An empty string skips Gson
                        // entirely, and any exception is printed and turns into null, so callers
                        // only ever see a bean or null.
                        JsonUtils.defaultGson.fromJson(gson, MsgText::class.java)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        null
                    }
                }
                msgData?.isReSend = true
                JsonUtils.getJsonStr(msgData!!)
            }
            IMElemType.At -> {
                val gson = msg.msg
                val msgData = if (TextUtils.isEmpty(gson)) {
                    null
                } else {
                    try {
                        JsonUtils.defaultGson.fromJson(gson, MsgAt::class.java)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        null
                    }
                }
                msgData?.isReSend = true
                JsonUtils.getJsonStr(msgData!!)
            }
            IMElemType.Reply -> {
                val gson = msg.msg
                val msgData = if (TextUtils.isEmpty(gson)) {
                    null
                } else {
                    try {
                        JsonUtils.defaultGson.fromJson(gson, MsgReply::class.java)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        null
                    }
                }
                msgData?.isReSend = true
                JsonUtils.getJsonStr(msgData!!)
            }
            IMElemType.FromGroupReply -> {
                val gson = msg.msg
                val msgData = if (TextUtils.isEmpty(gson)) {
                    null
                } else {
                    try {
                        JsonUtils.defaultGson.fromJson(gson, MsgReplyFromGroup::class.java)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        null
                    }
                }
                msgData?.isReSend = true
                JsonUtils.getJsonStr(msgData!!)
            }
            IMElemType.ReplyNew -> {
                val gson = msg.msg
                val msgData = if (TextUtils.isEmpty(gson)) {
                    null
                } else {
                    try {
                        JsonUtils.defaultGson.fromJson(gson, MsgReplyNew::class.java)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        null
                    }
                }
                msgData?.isReSend = true
                JsonUtils.getJsonStr(msgData!!)
            }
            else -> {
                msg.msg
            }
        }
        // The JSON is written back only to the in-memory message. Nothing in this method stores it
        // in the database.
        msg.msg = json
    }

    // 是否是已标记重发的消息
    fun checkMsgIsReSend(msg: IMBeanMessage?): Boolean {
        // The result is false for a null message, for a type outside the listed ones, for an empty
        // or unparseable body, and for an unset isReSend. Here FromGroupReply bodies are read
        // through MsgReplyNew, the same class used for ReplyNew.
        return when (msg?.contentType) {
            IMElemType.TextNew -> {
                val gson = msg.msg
                val msgData = if (TextUtils.isEmpty(gson)) {
                    null
                } else {
                    try {
                        JsonUtils.defaultGson.fromJson(gson, MsgText::class.java)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        null
                    }
                }
                // isReSend is nullable, and changeTextContent sets it to null. A body built by
                // that method therefore reads as false here.
                msgData?.isReSend?:false
            }
            IMElemType.At -> {
                val gson = msg.msg
                val msgData = if (TextUtils.isEmpty(gson)) {
                    null
                } else {
                    try {
                        JsonUtils.defaultGson.fromJson(gson, MsgAt::class.java)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        null
                    }
                }
                msgData?.isReSend?:false
            }
            IMElemType.Reply -> {
                val gson = msg.msg
                val msgData = if (TextUtils.isEmpty(gson)) {
                    null
                } else {
                    try {
                        JsonUtils.defaultGson.fromJson(gson, MsgReply::class.java)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        null
                    }
                }
                msgData?.isReSend?:false
            }
            IMElemType.FromGroupReply, IMElemType.ReplyNew -> {
                val gson = msg.msg
                val msgData = if (TextUtils.isEmpty(gson)) {
                    null
                } else {
                    try {
                        JsonUtils.defaultGson.fromJson(gson, MsgReplyNew::class.java)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        null
                    }
                }
                msgData?.isReSend?:false
            }
            else -> {
                false
            }
        }
    }

    // 判断消息是不是字符串是否大于1000的文字类型
    fun checkMsgTextIsLength(msg: IMBeanMessage?): Boolean {
        // A null message never counts as long.
        if (msg == null) {
            return false
        }
        // Picks the field that holds the message text. That is content for TextNew and At, rc for
        // Reply, replyContent for FromGroupReply and ReplyNew (both read as MsgReplyNew), and txt
        // for VoiceNew. Any other type maps to an empty string, which can never pass the length
        // test.
        val msgContentStr = when (msg.contentType) {
            IMElemType.TextNew -> {
                val gson = msg.msg
                val msgData = if (TextUtils.isEmpty(gson)) {
                    null
                } else {
                    try {
                        JsonUtils.defaultGson.fromJson(gson, MsgText::class.java)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        null
                    }
                }
                msgData?.content
            }
            IMElemType.At -> {
                val gson = msg.msg
                val msgData = if (TextUtils.isEmpty(gson)) {
                    null
                } else {
                    try {
                        JsonUtils.defaultGson.fromJson(gson, MsgAt::class.java)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        null
                    }
                }
                msgData?.content
            }
            IMElemType.Reply -> {
                val gson = msg.msg
                val msgData = if (TextUtils.isEmpty(gson)) {
                    null
                } else {
                    try {
                        JsonUtils.defaultGson.fromJson(gson, MsgReply::class.java)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        null
                    }
                }
                msgData?.rc
            }
            IMElemType.FromGroupReply, IMElemType.ReplyNew -> {
                val gson = msg.msg
                val msgData = if (TextUtils.isEmpty(gson)) {
                    null
                } else {
                    try {
                        JsonUtils.defaultGson.fromJson(gson, MsgReplyNew::class.java)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        null
                    }
                }
                msgData?.replyContent
            }
            IMElemType.VoiceNew -> {
                val gson = msg.msg
                val msgData = if (TextUtils.isEmpty(gson)) {
                    null
                } else {
                    try {
                        JsonUtils.defaultGson.fromJson(gson, MsgVoice::class.java)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        null
                    }
                }
                msgData?.txt
            }
            else -> {
                ""
            }
        }
        // The test is strictly greater than 1000: 1000 characters gives false and 1001 gives true.
        // A null field, or a body that failed to parse, gives false.
        return msgContentStr?.let {
            it.length > 1000
        } ?: false
    }

    // 判断消息是不是字符串是否大于1000的字符串
    fun checkMsgMaxLength(msg: String): Boolean {
        // Applies the same limit as checkMsgTextIsLength to a raw string, so text can be tested
        // before it is wrapped in JSON.
        return msg.length > 1000
    }

    // 判断消息是否需要大文件上传
    fun checkMsgBigUpload(msg: String): Boolean {
        // text大于 1000，文件上传
        val textData = if (TextUtils.isEmpty(msg)) {
            null
        } else {
            try {
                // The body is read through MsgBaseText whatever its content type, and only its
                // bigUrl is inspected.
                JsonUtils.defaultGson.fromJson(msg, MsgBaseText::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }
        return textData?.bigUrl?.startsWith("http") ?: false
    }


    // 判断消息是否需要大文件上传
    fun checkMsgMergeUpload(msg: String): Boolean {
        val mergeData = if (TextUtils.isEmpty(msg)) {
            null
        } else {
            try {
                // Merge bodies keep their uploaded address in url rather than bigUrl.
                // saveTxtUploadUrl writes that field, and the same "http" prefix test decides the
                // result.
                JsonUtils.defaultGson.fromJson(msg, MsgMerge::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }
        return mergeData?.url?.startsWith("http") ?: false
    }

    // 判断消息是否需要大文件上传
    fun checkMsgBigUploadByUrl(bigUrl: String): Boolean {
        // text大于 1000，文件上传
        return bigUrl.startsWith("http")
    }

    // 获取需要上传的字符串
    fun getNeedUploadMsg(msg: IMBeanMessage): String? {
        // Builds the string that is uploaded as big text. TextNew and At upload their bare
        // content. Reply, FromGroupReply and ReplyNew upload a MsgR pair, so the reply text and
        // the quoted text go up together. Other types give "", and a TextNew or At body that fails
        // to parse gives null.
        return when (msg.contentType) {
            IMElemType.TextNew -> {
                val gson = msg.msg
                val msgData = if (TextUtils.isEmpty(gson)) {
                    null
                } else {
                    try {
                        JsonUtils.defaultGson.fromJson(gson, MsgText::class.java)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        null
                    }
                }
                msgData?.content
            }
            IMElemType.At -> {
                val gson = msg.msg
                val msgData = if (TextUtils.isEmpty(gson)) {
                    null
                } else {
                    try {
                        JsonUtils.defaultGson.fromJson(gson, MsgAt::class.java)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        null
                    }
                }
                msgData?.content
            }
            IMElemType.Reply -> {
                val gson = msg.msg
                val msgData = if (TextUtils.isEmpty(gson)) {
                    null
                } else {
                    try {
                        JsonUtils.defaultGson.fromJson(gson, MsgReply::class.java)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        null
                    }
                }
                // A Reply with rc "ok" and a null sc becomes MsgR("ok", "") before it is
                // serialized. A failed parse gives a pair of two empty strings.
                JsonUtils.getJsonStr(MsgR(msgData?.rc?:"",msgData?.sc?:""))
            }
            IMElemType.FromGroupReply, IMElemType.ReplyNew -> {
                val gson = msg.msg
                val msgData = if (TextUtils.isEmpty(gson)) {
                    null
                } else {
                    try {
                        JsonUtils.defaultGson.fromJson(gson, MsgReplyNew::class.java)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        null
                    }
                }
                // For FromGroupReply and ReplyNew, replyContent goes into rc and sendContent into
                // sc of the pair.
                JsonUtils.getJsonStr(MsgR(msgData?.replyContent?:"",msgData?.sendContent?:""))
            }
            else -> {
                ""
            }
        }
    }

    // 获取截取后的消息
    fun getCutOffMsg(msg: String, type: IMElemType, maxLength: Int): String {
        // The first pass only reads the field that checkMsgTextIsLength measures, to decide
        // whether trimming is needed. VoiceNew and other types give "", so they are never trimmed
        // here.
        val content = when (type) {
            IMElemType.TextNew -> {
                if (TextUtils.isEmpty(msg)) null else {
                    try {
                        JsonUtils.defaultGson.fromJson(msg, MsgText::class.java)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        null
                    }
                }?.run { content }
            }
            IMElemType.At -> {
                if (TextUtils.isEmpty(msg)) null else {
                    try {
                        JsonUtils.defaultGson.fromJson(msg, MsgAt::class.java)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        null
                    }
                }?.run { content }
            }
            IMElemType.Reply -> {
                if (TextUtils.isEmpty(msg)) null else {
                    try {
                        JsonUtils.defaultGson.fromJson(msg, MsgReply::class.java)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        null
                    }
                }?.run { rc }
            }
            IMElemType.FromGroupReply, IMElemType.ReplyNew -> {
                if (TextUtils.isEmpty(msg)) null else {
                    try {
                        JsonUtils.defaultGson.fromJson(msg, MsgReplyNew::class.java)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        null
                    }
                }?.run { replyContent }
            }
            else -> {
                ""
            }
        }
        // 假如早已经存在大于maxLength的消息，先截取，后更新显示的内容
        if (!TextUtils.isEmpty(content) && content!!.length > maxLength) {
            // With maxLength 1000 and 1500 characters of content, the first 1000 characters
            // (indices 0 to 999) are kept. Every branch resets bigUrl to "", so checkMsgBigUpload
            // reports false for the result until saveTxtUploadUrl stores a new address.
            val cutOffStr = content.substring(0, maxLength)
            // The body is parsed a second time into its concrete bean, so the trimmed text goes
            // into the right field. Here FromGroupReply is read as MsgReplyFromGroup, although its
            // length was measured through MsgReplyNew. The !! requires this second parse to give a
            // bean.
            return when (type) {
                IMElemType.TextNew -> {
                    if (TextUtils.isEmpty(msg)) null else {
                        try {
                            JsonUtils.defaultGson.fromJson(msg, MsgText::class.java)
                        } catch (e: Exception) {
                            e.printStackTrace()
                            null
                        }
                    }?.run {
                        this.content = cutOffStr
                        this.bigUrl = ""
                        JsonUtils.getJsonStr(this)
                    }!!
                }
                IMElemType.At -> {

                    if (TextUtils.isEmpty(msg)) null else {
                        try {
                            JsonUtils.defaultGson.fromJson(msg, MsgAt::class.java)
                        } catch (e: Exception) {
                            e.printStackTrace()
                            null
                        }
                    }?.run {
                        this.content = cutOffStr
                        this.bigUrl = ""
                        JsonUtils.getJsonStr(this)
                    }!!
                }
                IMElemType.Reply -> {
                    if (TextUtils.isEmpty(msg)) null else {
                        try {
                            JsonUtils.defaultGson.fromJson(msg, MsgReply::class.java)
                        } catch (e: Exception) {
                            e.printStackTrace()
                            null
                        }
                    }?.run {
                        this.rc = cutOffStr
                        this.bigUrl = ""
                        JsonUtils.getJsonStr(this)
                    }!!
                }
                IMElemType.FromGroupReply -> {
                    if (TextUtils.isEmpty(msg)) null else {
                        try {
                            JsonUtils.defaultGson.fromJson(msg, MsgReplyFromGroup::class.java)
                        } catch (e: Exception) {
                            e.printStackTrace()
                            null
                        }
                    }?.run {
                        this.replyContent = cutOffStr
                        this.bigUrl = ""
                        JsonUtils.getJsonStr(this)
                    }!!
                }
                IMElemType.ReplyNew -> {
                    if (TextUtils.isEmpty(msg)) null else {
                        try {
                            JsonUtils.defaultGson.fromJson(msg, MsgReplyNew::class.java)
                        } catch (e: Exception) {
                            e.printStackTrace()
                            null
                        }
                    }?.run {
                        this.replyContent = cutOffStr
                        this.bigUrl = ""
                        JsonUtils.getJsonStr(this)
                    }!!
                }
                else -> {
                    ""
                }
            }
        }
        // The original string comes back unchanged for bodies at or under maxLength, for empty or
        // unparseable bodies, and for every content type outside the five trimmed ones.
        return msg
    }

    // 大文本上传成功，对字符串进行赋值和存储bigUrl
    fun saveTxtUploadUrl(msg: IMBeanMessage, path: String) {
        // Runs once a big text upload has succeeded. For the five text types and VoiceNew, the
        // path goes into bigUrl and isDown becomes true, so the local copy counts as already
        // fetched. Merge stores the path in url instead. Each branch uses !!, so the body must
        // parse.
        val json = when (msg.contentType) {
            IMElemType.TextNew -> {
                val gson = msg.msg
                val msgData = if (TextUtils.isEmpty(gson)) {
                    null
                } else {
                    try {
                        JsonUtils.defaultGson.fromJson(gson, MsgText::class.java)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        null
                    }
                }
                msgData?.bigUrl = path
                msgData?.isDown = true
                JsonUtils.getJsonStr(msgData!!)
            }
            IMElemType.At -> {
                val gson = msg.msg
                val msgData = if (TextUtils.isEmpty(gson)) {
                    null
                } else {
                    try {
                        JsonUtils.defaultGson.fromJson(gson, MsgAt::class.java)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        null
                    }
                }
                msgData?.bigUrl = path
                msgData?.isDown = true
                JsonUtils.getJsonStr(msgData!!)
            }
            IMElemType.Reply -> {
                val gson = msg.msg
                val msgData = if (TextUtils.isEmpty(gson)) {
                    null
                } else {
                    try {
                        JsonUtils.defaultGson.fromJson(gson, MsgReply::class.java)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        null
                    }
                }
                msgData?.bigUrl = path
                msgData?.isDown = true
                JsonUtils.getJsonStr(msgData!!)
            }
            IMElemType.FromGroupReply -> {
                val gson = msg.msg
                val msgData = if (TextUtils.isEmpty(gson)) {
                    null
                } else {
                    try {
                        JsonUtils.defaultGson.fromJson(gson, MsgReplyFromGroup::class.java)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        null
                    }
                }
                msgData?.bigUrl = path
                msgData?.isDown = true
                JsonUtils.getJsonStr(msgData!!)
            }
            IMElemType.ReplyNew -> {
                val gson = msg.msg
                val msgData = if (TextUtils.isEmpty(gson)) {
                    null
                } else {
                    try {
                        JsonUtils.defaultGson.fromJson(gson, MsgReplyNew::class.java)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        null
                    }
                }
                msgData?.bigUrl = path
                msgData?.isDown = true
                JsonUtils.getJsonStr(msgData!!)
            }
            IMElemType.VoiceNew -> {
                val gson = msg.msg
                val msgData = if (TextUtils.isEmpty(gson)) {
                    null
                } else {
                    try {
                        JsonUtils.defaultGson.fromJson(gson, MsgVoice::class.java)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        null
                    }
                }
                msgData?.bigUrl = path
                msgData?.isDown = true
                JsonUtils.getJsonStr(msgData!!)
            }
            IMElemType.Merge -> {
                val gson = msg.msg
                val msgData = if (TextUtils.isEmpty(gson)) {
                    null
                } else {
                    try {
                        JsonUtils.defaultGson.fromJson(gson, MsgMerge::class.java)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        null
                    }
                }
                msgData?.url = path
                // extra is cleared on the message before the database update below, so the stored
                // row also gets the empty extra.
                msg.extra = ""
                JsonUtils.getJsonStr(msgData!!)
            }
            else -> {
                ""
            }
        }
        // Types outside the listed branches yield "", and that value is assigned and stored too.
        // The in-memory message and the row found by dbId receive the same JSON string.
        msg.msg = json
        // 存储到数据库中
        IMManagerExt.instance.messageManager.updateMessageInfo(
            dbId = msg.dbId,
            msg = json, extra = msg.extra
        )
    }

    // 文本下载成功，标记已下载
    fun changeTextDownStatus(msg: IMBeanMessage) {
        // Marks a fetched big text with isDown = true and changes only msg.msg. Unlike
        // saveTxtUploadUrl, it leaves bigUrl and the database alone. The !! requires the body to
        // parse.
        val jsonStr = when (msg.contentType) {
            IMElemType.TextNew->{
                val gson = msg.msg
                val msgData = if (TextUtils.isEmpty(gson)) {
                    null
                } else {
                    try {
                        JsonUtils.defaultGson.fromJson(gson, MsgText::class.java)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        null
                    }
                }?.run {
                    this.isDown = true
                    JsonUtils.getJsonStr(this)
                }!!
                msgData
            }
            IMElemType.At->{
                val gson = msg.msg
                val msgData = if (TextUtils.isEmpty(gson)) {
                    null
                } else {
                    try {
                        JsonUtils.defaultGson.fromJson(gson, MsgAt::class.java)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        null
                    }
                }?.run {
                    this.isDown = true
                    JsonUtils.getJsonStr(this)
                }!!
                msgData
            }
            IMElemType.Reply->{
                val gson = msg.msg
                val msgData = if (TextUtils.isEmpty(gson)) {
                    null
                } else {
                    try {
                        JsonUtils.defaultGson.fromJson(gson, MsgReply::class.java)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        null
                    }
                }?.run {
                    this.isDown = true
                    JsonUtils.getJsonStr(this)
                }!!
                msgData
            }
            IMElemType.FromGroupReply->{
                val gson = msg.msg
                val msgData = if (TextUtils.isEmpty(gson)) {
                    null
                } else {
                    try {
                        JsonUtils.defaultGson.fromJson(gson, MsgReplyFromGroup::class.java)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        null
                    }
                }?.run {
                    this.isDown = true
                    JsonUtils.getJsonStr(this)
                }!!
                msgData
            }
            IMElemType.ReplyNew->{
                val gson = msg.msg
                val msgData = if (TextUtils.isEmpty(gson)) {
                    null
                } else {
                    try {
                        JsonUtils.defaultGson.fromJson(gson, MsgReplyNew::class.java)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        null
                    }
                }?.run {
                    this.isDown = true
                    JsonUtils.getJsonStr(this)
                }!!
                msgData
            }
            else -> {
                // VoiceNew and every other type leave the function here, which skips the
                // assignment to msg.msg below.
                return
            }
        }
        msg.msg = jsonStr
    }

    // 是否是需要修改消息的状态
    fun isChangeContentType(type: IMElemType) = type == IMElemType.TextNew || type == IMElemType.At
            || type == IMElemType.Reply || type == IMElemType.ReplyNew
            || type == IMElemType.FromGroupReply || type == IMElemType.VoiceNew

    // 显示截取内容，删掉任意一个状态，down = null, isReSend =null
    fun changeTextContent(msg: IMBeanMessage): String {
        // Builds a display copy of the body and does not assign it to msg. The isDown and isReSend
        // flags are set to null, and every text field goes through getContentFirst50, so a body
        // with a bigUrl keeps only a 50-character preview. Types outside the six branches return
        // msg.msg as it is.
        return when (msg.contentType) {
            IMElemType.TextNew -> {
                val gson = msg.msg
                val msgData = if (TextUtils.isEmpty(gson)) {
                    null
                } else {
                    try {
                        JsonUtils.defaultGson.fromJson(gson, MsgText::class.java)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        null
                    }
                }?.run {
                    this.isDown = null
                    this.isReSend = null
                    this.content = getContentFirst50(content, bigUrl)
                    JsonUtils.getJsonStr(this)
                }!!
                msgData
            }
            IMElemType.At -> {
                val gson = msg.msg
                val msgData = if (TextUtils.isEmpty(gson)) {
                    null
                } else {
                    try {
                        JsonUtils.defaultGson.fromJson(gson, MsgAt::class.java)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        null
                    }
                }?.run {
                    this.isDown = null
                    this.isReSend = null
                    this.content = getContentFirst50(content, bigUrl)
                    JsonUtils.getJsonStr(this)
                }!!
                msgData
            }
            IMElemType.Reply -> {
                val gson = msg.msg
                val msgData = if (TextUtils.isEmpty(gson)) {
                    null
                } else {
                    try {
                        JsonUtils.defaultGson.fromJson(gson, MsgReply::class.java)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        null
                    }
                }?.run {
                    this.isDown = null
                    this.isReSend = null
                    // Both sides of a reply are shortened against the same bigUrl: the reply text
                    // and the quoted text.
                    this.rc = getContentFirst50(rc, bigUrl)
                    this.sc = getContentFirst50(sc, bigUrl)
                    JsonUtils.getJsonStr(this)
                }!!
                msgData
            }
            IMElemType.FromGroupReply -> {
                val gson = msg.msg
                val msgData = if (TextUtils.isEmpty(gson)) {
                    null
                } else {
                    try {
                        JsonUtils.defaultGson.fromJson(gson, MsgReplyFromGroup::class.java)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        null
                    }
                }?.run {
                    this.isDown = null
                    this.isReSend = null
                    this.replyContent = getContentFirst50(replyContent, bigUrl)
                    this.sendContent = getContentFirst50(sendContent, bigUrl)
                    JsonUtils.getJsonStr(this)
                }!!
                msgData
            }
            IMElemType.ReplyNew -> {
                val gson = msg.msg
                val msgData = if (TextUtils.isEmpty(gson)) {
                    null
                } else {
                    try {
                        JsonUtils.defaultGson.fromJson(gson, MsgReplyNew::class.java)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        null
                    }
                }?.run {
                    this.isDown = null
                    this.isReSend = null
                    this.replyContent = getContentFirst50(replyContent, bigUrl)
                    this.sendContent = getContentFirst50(sendContent, bigUrl)
                    JsonUtils.getJsonStr(this)
                }!!
                msgData
            }
            IMElemType.VoiceNew -> {
                val gson = msg.msg
                val msgData = if (TextUtils.isEmpty(gson)) {
                    null
                } else {
                    try {
                        JsonUtils.defaultGson.fromJson(gson, MsgVoice::class.java)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        null
                    }
                }?.run {
                    this.isDown = null
                    this.isReSend = null
                    this.txt = getContentFirst50(txt, bigUrl)
                    JsonUtils.getJsonStr(this)
                }!!
                msgData
            }
            else -> {
                msg.msg
            }
        }
    }


    // 有大文本地址时，内容只保留前50个字
    fun getContentFirst50(txt: String?, bigUrl: String?): String {
        // Text is shortened only when both bigUrl and txt are non-empty. With bigUrl set, 120
        // characters gives the first 50 and 30 characters gives all 30. With an empty bigUrl, 120
        // characters come back whole. A null txt always becomes "".
        return if (!TextUtils.isEmpty(bigUrl) && !TextUtils.isEmpty(txt)) {
            if (txt!!.length > 50) {
                txt.substring(0,50)
            } else {
                txt
            }
        } else {
            if (txt == null) {
                ""
            } else {
                txt
            }
        }
    }

    /**
     * 获取消息的完整文本内容
     */
    fun getContentAll(
        type: IMElemType,
        msg: String) = when (type) {
        // Returns the full inline text for a content type, or null when a JSON body is empty or
        // fails to parse. FromGroupReply is read through MsgReplyNew, as in the length check.
        // Plain Text bodies are not JSON and are returned as given, and types without text give
        // "".
        IMElemType.TextNew -> {
            if (TextUtils.isEmpty(msg)) null else {
                try {
                    JsonUtils.defaultGson.fromJson(msg, MsgText::class.java)
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
            }?.run {
                content
            }
        }
        IMElemType.At->{
            if (TextUtils.isEmpty(msg)) null else {
                try {
                    JsonUtils.defaultGson.fromJson(msg, MsgAt::class.java)
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
            }?.run {
                content
            }
        }
        IMElemType.Reply->{
            if (TextUtils.isEmpty(msg)) null else {
                try {
                    JsonUtils.defaultGson.fromJson(msg, MsgReply::class.java)
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
            }?.run {
                rc
            }
        }
        IMElemType.FromGroupReply, IMElemType.ReplyNew->{
            if (TextUtils.isEmpty(msg)) null else {
                try {
                    JsonUtils.defaultGson.fromJson(msg, MsgReplyNew::class.java)
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
            }?.run {
                replyContent
            }
        }
        IMElemType.VoiceNew->{
            if (TextUtils.isEmpty(msg)) null else {
                try {
                    JsonUtils.defaultGson.fromJson(msg, MsgVoice::class.java)
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
            }?.run {
                txt
            }
        }
        IMElemType.Text->{
            msg
        }
        else -> {
            ""
        }
    }

    // 旧的文本消息转换为TextNew格式
    fun changeOldToNewText(msg: IMBeanMessage) {
        // The type is switched first and the body is then wrapped as a MsgText, both only in
        // memory. Unlike the receive path in MessageTask, \r is not converted here.
        msg.contentType = IMElemType.TextNew
        msg.msg = JsonUtils.getJsonStr(MsgText(msg.msg))
    }

    // 保存消息，更新消息类别以及内容json
    fun saveMsg(msg: IMBeanMessage, isReceive: Boolean = false, callBack: IMDataCallBack<Long>?) {
        // The queue is created and started only on the first call, and later calls just add to it.
        // Each MessageTask carries the message, whether it was received, and the callback that
        // gets the stored record or an error.
        if (taskQueue == null) {
            taskQueue = TaskQueue(1)
            taskQueue?.start()
        }
        taskQueue?.add(MessageTask(msg, isReceive, callBack))
    }

    // 字符串中的\r->\n
    fun changeTextRN(txt: String?): String {
        // Every \r becomes \n, so "a\r\nb" turns into "a\n\nb", not "a\nb". A null input gives "".
        return txt?.run {
            replace("\r", "\n")
        } ?: ""
    }

    /**
     * Stays null until the first saveMsg. After that, the same started queue takes every later
     * task, and the field is never reset.
     */
    private var taskQueue: TaskQueue? = null

    fun sendMsg(msg: IMBeanMessage) {
    }

    /**
     * 重新获取大文本内容
     */
    fun updateContentToAll(message: IMBeanMessage?) {
        // A null message does nothing.
        if (message == null) {
            return
        }
        // Parses the body and asks the synchronized getBigContent to fetch its bigUrl. The
        // matching Update...ContentCallback gets the parsed bean, this manager and the message. An
        // empty bigUrl runs the callback at once with "". VoiceNew, other types and unparseable
        // bodies start no fetch.
        when (message.contentType) {
            IMElemType.TextNew -> {
                val gson = message.msg
                if (TextUtils.isEmpty(gson)) null else {
                    try {
                        JsonUtils.defaultGson.fromJson(gson, MsgText::class.java)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        null
                    }
                }?.run {
                    getBigContent(bigUrl, UpdateTextContentCallback(this, this@MessageTextManager, message))
                }
            }
            IMElemType.At->{
                val gson = message.msg
                if (TextUtils.isEmpty(gson)) null else {
                    try {
                        JsonUtils.defaultGson.fromJson(gson, MsgAt::class.java)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        null
                    }
                }?.run {
                    getBigContent(bigUrl, UpdateAtContentCallback(this, this@MessageTextManager, message))
                }
            }
            IMElemType.Reply->{
                val gson = message.msg
                if (TextUtils.isEmpty(gson)) null else {
                    try {
                        JsonUtils.defaultGson.fromJson(gson, MsgReply::class.java)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        null
                    }
                }?.run {
                    getBigContent(bigUrl, UpdateReplyContentCallback(this, this@MessageTextManager, message))
                }
            }
            IMElemType.FromGroupReply->{
                val gson = message.msg
                if (TextUtils.isEmpty(gson)) null else {
                    try {
                        JsonUtils.defaultGson.fromJson(gson, MsgReplyFromGroup::class.java)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        null
                    }
                }?.run {
                    getBigContent(bigUrl, UpdateReplyFromGroupContentCallback(this, this@MessageTextManager, message))
                }
            }
            IMElemType.ReplyNew->{
                val gson = message.msg
                if (TextUtils.isEmpty(gson)) null else {
                    try {
                        JsonUtils.defaultGson.fromJson(gson, MsgReplyNew::class.java)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        null
                    }
                }?.run {
                    getBigContent(bigUrl, UpdateReplyNewContentCallback(this, this@MessageTextManager, message))
                }
            }
            else -> {
                //不处理
            }
        }
    }

    /**
     * Performs one queued save. run does the whole job in order: duplicate check, receive-side
     * rewriting of the body, storage, @ notices, then the big-text step. mCallBack is internal,
     * not private, so code in the same module that is handed this task can read it.
     */
    inner class MessageTask(val msg: IMBeanMessage, val isReceive: Boolean, internal val mCallBack: IMDataCallBack<Long>?): ITask {

        override fun add() {

        }

        override fun run() {
            // For received messages only: if a row with the same chatId, type, serverId and
            // contactId already exists, the callback gets onError(0, ""). Nothing is rewritten or
            // stored.
            if (isReceive && IMManagerExt.instance.messageManager.getMsgByServer(
                    msg.chatId,
                    msg.type,
                    msg.serverId,
                    contactId = msg.contactId
                ) != null) {
                mCallBack?.onError(0,"")
                return
            }
            // The receive branch rewrites msg in place before createMessage, so the stored body is
            // the normalized one.
            if (isReceive) {
                // 接收的消息，转换内容格式
                when (msg.contentType) {
                    IMElemType.VoiceNew -> {
                        val content = msg.msg
                        val msgData = if (TextUtils.isEmpty(content)) {
                            null
                        } else {
                            try {
                                JsonUtils.defaultGson.fromJson(content, MsgVoice::class.java)
                            } catch (e: Exception) {
                                e.printStackTrace()
                                null
                            }
                        }
                        msgData?.run {
                            // A voice body with an empty txt gets status 1, and a non-empty txt
                            // gets 0.
                            this.status = if (TextUtils.isEmpty(this.txt)) {
                                1
                            } else {
                                0
                            }
                            // The status goes into the JSON body, not into a field of msg.
                            msg.msg = JsonUtils.getJsonStr(this)
                        }
                    }
                    IMElemType.Text -> {
                        // Old plain Text becomes TextNew when received, with \r turned into \n, so
                        // storage never sees the plain form from this path.
                        msg.contentType = IMElemType.TextNew
                        msg.msg = JsonUtils.getJsonStr(MsgText(changeTextRN(msg.msg)))
                    }
                    IMElemType.TextNew -> {
                        val content = msg.msg
                        val msgData = if (TextUtils.isEmpty(content)) {
                            null
                        } else {
                            try {
                                JsonUtils.defaultGson.fromJson(content, MsgText::class.java)
                            } catch (e: Exception) {
                                e.printStackTrace()
                                null
                            }
                        }
                        msgData?.run {
                            this.content = changeTextRN(msgData.content)
                            msg.msg = JsonUtils.getJsonStr(this)
                        }
                    }
                    IMElemType.At -> {
                        // Only messages from someone else are inspected here. Messages whose
                        // contactId is the current user keep their body and readStatus.
                        if (msg.contactId != IMUserInfo.instance.userId) {
                            val content = msg.msg
                            val msgData = if (TextUtils.isEmpty(content)) {
                                null
                            } else {
                                try {
                                    JsonUtils.defaultGson.fromJson(content, MsgAt::class.java)
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                    null
                                }
                            }
                            msgData?.run {
                                // readStatus becomes 2 when memberId is empty, or when its
                                // comma-split list holds an empty entry or the user id. With user
                                // id 34, both "12,34" and "12," mark the message, while "12,56"
                                // does not.
                                if (TextUtils.isEmpty(memberId)) {
                                    msg.readStatus = 2
                                } else {
                                    val memberIdList = memberId.split(",").toList()
                                    if (memberIdList.contains("") || memberIdList.contains(
                                            IMUserInfo.instance.userId.toString()
                                        )
                                    ) {
                                        msg.readStatus = 2
                                    }
                                }
                                // The \r conversion applies to every At body from others, whether
                                // or not it was marked.
                                this.content = changeTextRN(msgData.content)
                                msg.msg = JsonUtils.getJsonStr(this)
                            }
                        }
                    }
                    IMElemType.Reply -> {
                        if (msg.contactId != IMUserInfo.instance.userId) {
                            val content = msg.msg
                            val msgData = if (TextUtils.isEmpty(content)) {
                                null
                            } else {
                                try {
                                    JsonUtils.defaultGson.fromJson(content, MsgReply::class.java)
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                    null
                                }
                            }
                            msgData?.run {
                                // A Reply counts as an @ when its ct is At. readStatus becomes 2
                                // when mid is empty or its text contains the user id. The Reply
                                // body itself is not rewritten.
                                if (ct == IMElemType.At) {
                                    if (mid == "" || mid.contains(
                                            IMUserInfo.instance.userId.toString()
                                        )
                                    ) {
                                        msg.readStatus = 2
                                    }
                                    // The child type is set to At for every At-type reply from
                                    // others, whether or not the user is named.
                                    msg.msgChildType = IMElemType.At
                                }
                            }
                        }
                    }
                    IMElemType.FromGroupReply, IMElemType.ReplyNew -> {
                        if (msg.contactId != IMUserInfo.instance.userId) {
                            val content = msg.msg
                            val msgData = if (TextUtils.isEmpty(content)) {
                                null
                            } else {
                                try {
                                    JsonUtils.defaultGson.fromJson(
                                        content,
                                        MsgReplyNew::class.java
                                    )
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                    null
                                }
                            }
                            msgData?.run {
                                // FromGroupReply and ReplyNew follow the same rule using replyType
                                // and atId. A null atId never sets readStatus, but the child type
                                // still becomes At.
                                if (msgData.replyType == IMElemType.At) {
                                    if (msgData.atId?.let { it == "" || it.contains(IMUserInfo.instance.userId.toString()) } == true) {
                                        msg.readStatus = 2
                                    }
                                    msg.msgChildType = IMElemType.At
                                }
                            }
                        }
                    }
                    else -> {

                    }
                }
            }
            // 存储
            val messageDBBean = IMManagerExt.instance.messageManager.createMessage(msg)
            // Runs after createMessage, so the notice work receives the stored record
            // messageDBBean. The At branch looks for the user id as a whole entry of the
            // comma-split memberId.
            if (isReceive && (msg.contactId != IMUserInfo.instance.userId)) {
                // 别人发来的消息，检查是否@了自己
                when (msg.contentType) {
                    IMElemType.At -> {
                        val content = msg.msg
                        val msgData = if (TextUtils.isEmpty(content)) {
                            null
                        } else {
                            try {
                                JsonUtils.defaultGson.fromJson(content, MsgAt::class.java)
                            } catch (e: Exception) {
                                e.printStackTrace()
                                null
                            }
                        }
                        msgData?.run {
                            // An empty memberId marks the message read-status 2 above but raises
                            // no notice here. Only a memberId that lists the user id as an entry does.
                            // Reply and FromGroupReply raise no notice in this block.
                            if (!this.memberId.isNullOrEmpty()) {
                                // @一些人包括自己
                                if (this.memberId.split(",").contains(IMUserInfo.instance.userId.toString())) {
                                    // The save is started through mLaunch(mDefault) with this task
                                    // and the stored record.
                                    mLaunch(mDefault) {
                                        AddAtMsgSaver(this@MessageTask, messageDBBean).save()
                                    }
                                }
                            }
                        }
                    }
                    IMElemType.ReplyNew -> {
                        val content = msg.msg
                        val msgData = if (TextUtils.isEmpty(content)) {
                            null
                        } else {
                            try {
                                JsonUtils.defaultGson.fromJson(content, MsgReplyNew::class.java)
                            } catch (e: Exception) {
                                e.printStackTrace()
                                null
                            }
                        }
                        msgData?.run {
                            // Unlike the At branch, ReplyNew tests the raw atId string with
                            // contains instead of splitting it on commas.
                            if (this.replyType == IMElemType.At) {
                                if (!this.atId.isNullOrEmpty()) {
                                    // @一些人包括自己
                                    if (this.atId!!.contains(IMUserInfo.instance.userId.toString())) {
                                        // The ReplyNew notice goes through AtMsgIdFetcher, not
                                        // AddAtMsgSaver, and is again given this task and the
                                        // stored record.
                                        mLaunch(mDefault) {
                                            AtMsgIdFetcher(this@MessageTask, messageDBBean).fetch()
                                        }
                                    }
                                }
                            }
                        }
                    }
                    else -> {

                    }
                }
            }
            // The last step depends on direction. A sent message reports messageDBBean to
            // onSuccess at once. A received one passes the parsed bean, this manager, this task
            // and the record to a type-specific callback through getBigContent. Inside MessageTask
            // that name resolves to the private copy below, not to the manager's synchronized one.
            if (isReceive) {
                when (msg.contentType) {
                    IMElemType.VoiceNew -> {
                        val content = msg.msg
                        val msgData = if (TextUtils.isEmpty(content)) {
                            null
                        } else {
                            try {
                                JsonUtils.defaultGson.fromJson(content, MsgVoice::class.java)
                            } catch (e: Exception) {
                                e.printStackTrace()
                                null
                            }
                        }
                        // An unparseable voice body ends run here, before the voice preload and
                        // before any callback gets the record.
                        if (msgData == null) {
                            return
                        }
                        // 预加载声音
                        AroProviderUtils.instance.getIMCache()?.preloadVoiceFile(msg.chatId, msgData.path)

                        // Voice bodies go through the same big-text step as text, using their own
                        // bigUrl. An empty bigUrl calls back with "" straight away.
                        getBigContent(msgData.bigUrl, VoiceMsgCallback(msgData, this@MessageTextManager, this@MessageTask, messageDBBean))
                    }
                    IMElemType.TextNew -> {
                        val content = msg.msg
                        if (TextUtils.isEmpty(content)) null else {
                            try {
                                JsonUtils.defaultGson.fromJson(content, MsgText::class.java)
                            } catch (e: Exception) {
                                e.printStackTrace()
                                null
                            }
                        }?.run {
                            // A body that fails to parse skips getBigContent, so no callback is
                            // built for it. The same holds for the At and reply branches below.
                            getBigContent(bigUrl, TextMsgCallback(this, this@MessageTextManager, this@MessageTask, messageDBBean))
                        }
                    }
                    IMElemType.At->{
                        val content = msg.msg
                        if (TextUtils.isEmpty(content)) null else {
                            try {
                                JsonUtils.defaultGson.fromJson(content, MsgAt::class.java)
                            } catch (e: Exception) {
                                e.printStackTrace()
                                null
                            }
                        }?.run {
                            getBigContent(bigUrl, AtMsgCallback(this, this@MessageTextManager, this@MessageTask, messageDBBean))
                        }
                    }
                    IMElemType.Reply ->{
                        val content = msg.msg
                        if (TextUtils.isEmpty(content)) null else {
                            try {
                                JsonUtils.defaultGson.fromJson(content, MsgReply::class.java)
                            } catch (e: Exception) {
                                e.printStackTrace()
                                null
                            }
                        }?.run {
                            getBigContent(bigUrl, ReplyMsgCallback(this, this@MessageTextManager, this@MessageTask, messageDBBean))
                        }
                    }
                    IMElemType.FromGroupReply ->{
                        val content = msg.msg
                        if (TextUtils.isEmpty(content)) null else {
                            try {
                                JsonUtils.defaultGson.fromJson(content, MsgReplyFromGroup::class.java)
                            } catch (e: Exception) {
                                e.printStackTrace()
                                null
                            }
                        }?.run {
                            getBigContent(bigUrl, ReplyFromGroupMsgCallback(this, this@MessageTextManager, this@MessageTask, messageDBBean))
                        }
                    }
                    IMElemType.ReplyNew -> {
                        val content = msg.msg
                        if (TextUtils.isEmpty(content)) null else {
                            try {
                                JsonUtils.defaultGson.fromJson(content, MsgReplyNew::class.java)
                            } catch (e: Exception) {
                                e.printStackTrace()
                                null
                            }
                        }?.run {
                            getBigContent(bigUrl, ReplyNewMsgCallback(this, this@MessageTextManager, this@MessageTask, messageDBBean))
                        }
                    }
                    else -> {
                        //不处理
                    }
                }
            } else {
                // Sent messages skip the duplicate check, the rewriting and the notices, and
                // finish here.
                mCallBack?.onSuccess(messageDBBean)
            }
        }
        internal fun checkHaveSensitiveChatWord(msg: IMBeanMessage, text: String) {
            // The warn-keyword check runs only for single chats, and only for messages whose
            // contactId differs from the user id from UserInfoUtils.
            if (msg.type == IMConversationType.Single) {
                // 判断是不是自己的消息
                if (msg.contactId != UserInfoUtils.instance.getUserId()) {
                    // The friend's stored words are one newline-separated string, so "a\nb"
                    // becomes [a, b]. A null or empty value gives an empty mutable list that can
                    // still be added to.
                    val sensitiveWords = IMManagerExt.instance.friendsManager
                        .getFriendSensitiveWord(msg.contactId)
                        ?.takeIf { it.isNotEmpty() }
                        ?.split("\n")
                        ?.toMutableList() ?: mutableListOf()
                    val result = SingleChatWarnKeywordManager.instance.checkWarnKeyword(text, sensitiveWords)
                    // On a match, the reported keyword is appended when it is non-empty. The whole
                    // list is then written back joined by newlines, so the next check sees it.
                    if (result.matched) {
                        if (result.keyword.isNotEmpty()) {
                            sensitiveWords.add(result.keyword)
                        }
                        IMManagerExt.instance.friendsManager
                            .updateFriendSensitiveWord(msg.contactId, sensitiveWords.joinToString("\n"))
                        val warnContent = result.warnContent
                        if (warnContent.isNotEmpty()) {
                            // The warning is stamped one unit later than the message, so
                            // createTime 5000 gives 5001. A null createTime gives 1, which is
                            // turned into 0.
                            val time = (msg.createTime ?: 0L) + 1
                            val saveTime = if (time == 1L) 0L else time
                            val dbMsg = SystemMsgUtils.saveSystemMsg(
                                msg.chatId,
                                msg.type,
                                warnContent,
                                createTime = saveTime
                            )
                            // The saved system message is first posted on the event bus, and then
                            // the conversation's last message is refreshed from its chatId and
                            // type.
                            EventBusUtils.post(dbMsg)
                            IMManagerExt.instance.conversationManager.saveConversationLastMsg(dbMsg.chatId, dbMsg.type)
                        }
                    }
                }
            }
        }

        /**
         * This copy reports through MessageTaskBigContentListener. An empty bigUrl calls back
         * synchronously with "".
         */
        private fun getBigContent(bigUrl: String?, back: (String) -> Unit) {
            if (!TextUtils.isEmpty(bigUrl)) {
                // Unlike the manager's version, this one is not @Synchronized, and its listener is
                // built from back alone, without the URL.
                DownloadUtil.get().download(bigUrl, MessageTaskBigContentListener(back))
            } else {
                back("")
            }
        }
    }

    @Synchronized
    fun getBigContent(bigUrl: String?, back: (String) -> Unit) {
        if (!TextUtils.isEmpty(bigUrl)) {
            DownloadUtil.get().download(bigUrl, BigContentDownloadListener(bigUrl, back))
        } else {
            // An empty or null bigUrl calls back with "" on the caller's thread, without touching
            // DownloadUtil.
            back("")
        }
    }

    /**
     * A pair built only by getNeedUploadMsg: rc holds the reply text and sc the quoted text, and
     * it is serialized by JsonUtils for upload.
     */
    internal data class MsgR(
        val rc: String,
        val sc: String
    )

    companion object {

        @get:JvmName("instance")
        val instance: MessageTextManager by lazy {
            // by lazy builds the manager on first access, using Kotlin's default synchronized lazy
            // mode, so every caller gets one instance.
            MessageTextManager()
        }
        @JvmStatic fun getInstance() = instance
    }
}
