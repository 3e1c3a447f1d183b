/*
 * Turns a chat id, conversation type and element type into an outgoing IMBeanMessage and hands it
 * to MessageManager. BuilderType is the entry point: each as* method serializes a payload to JSON,
 * picks the element type, and returns a new Builder. The Builder collects optional settings
 * through chained calls that each return the same instance. Its send constructs a MessageBuilder,
 * whose init block copies those settings into mIBeanMessage before MessageManager receives it.
 * Text and @ payloads, and messages passed to asMessage whose type is TextNew, At, ReplyNew or
 * FromGroupReply, go through SensitiveWordFilter before they are stored.
 */
package com.jallalia.module.im.send.config

import android.text.TextUtils

import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.bean.MsgAt
import com.jallalia.im.basic.bean.MsgCard
import com.jallalia.im.basic.bean.MsgFile
import com.jallalia.im.basic.bean.MsgGroupAlbum
import com.jallalia.im.basic.bean.MsgImage
import com.jallalia.im.basic.bean.MsgReply
import com.jallalia.im.basic.bean.MsgReplyFromGroup
import com.jallalia.im.basic.bean.MsgReplyNew
import com.jallalia.im.basic.bean.MsgSticker
import com.jallalia.im.basic.bean.MsgText
import com.jallalia.im.basic.bean.MsgVideo
import com.jallalia.im.basic.bean.MsgVoice
import com.jallalia.im.basic.bean.SpecialMsg
import com.jallalia.im.basic.bean.SystemMsg
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.im.basic.enums.chat.IMSpecialType
import com.jallalia.im.basic.enums.chat.IMSystemType
import com.jallalia.im.basic.enums.status.SendStatus
import com.jallalia.lib.im.bean.BeanLocation
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.module.im.send.MessageManager
import com.jallalia.module.im.send.SensitiveWordFilter
import com.jallalia.utlis.FileUtils
import com.jallalia.utlis.ImageUtils
import com.jallalia.utlis.TimeUtils

@Suppress("unused")
class MessageBuilder(builder: Builder) {

    /**
     * The message handed to MessageManager. It is declared above the init block so it already
     * exists when init fills it in, because Kotlin runs property initializers and init blocks in
     * declaration order.
     */
    val mIBeanMessage = IMBeanMessage()

    /**
     * Starts false and is overwritten from the Builder in init; it travels with this object for
     * MessageManager to read.
     */
    var mIsDirect = false

    var mCompress = false  //是否压缩

    /**
     * Set only when reSendId was called on the Builder; stays null for a first send.
     */
    var mOldMsgDbId: Long? = null  //重发的原始数据库id


    /**
     * Hands this whole object, not just mIBeanMessage, to MessageManager, so the direct, compress
     * and resend values travel with the message.
     */
    fun send() {
        MessageManager.getInstance().send(this)
    }


    /**
     * Copies the Builder's state once; later changes to that Builder do not reach this instance.
     */
    init {
        mIsDirect = builder.mIsDirect
        mCompress = builder.mCompress
        // The toLong() call leaves the Long value as it is.
        builder.mOldDbId?.apply {
            mOldMsgDbId = this.toLong()
        }
        // chatId, type, contentType, createTime and self are always copied. The nullable settings
        // below only overwrite the bean when the Builder set them; otherwise the bean keeps
        // whatever IMBeanMessage gives by default.
        mIBeanMessage.chatId = builder.mId
        mIBeanMessage.type = builder.mConversationType
        mIBeanMessage.contentType = builder.mImelemType
        mIBeanMessage.createTime = builder.mCreateTime
        mIBeanMessage.self = builder.mIsSelf
        // The bubble id comes from the current user at build time, not from the Builder: a
        // non-VIP, or a VIP whose user info or bubbleId is null, gets 0.
        val bubbleId = if (UserInfoUtils.getInstance().isVip)
            UserInfoUtils.getInstance().userInfo?.bubbleId ?: 0
        else
            0
        mIBeanMessage.bubbleId = bubbleId
        builder.mServerId?.apply {
            mIBeanMessage.serverId = this.toLong()
        }
        builder.mExtra?.apply {
            mIBeanMessage.extra = this
        }
        builder.mStatus?.apply {
            mIBeanMessage.sendStatus = this
        }
        builder.mMsg?.apply {
            mIBeanMessage.msg = this
        }

    }


    /**
     * Holds one message's settings. The id, conversation type and element type are fixed at
     * construction, and every other setting has a default.
     */
    class Builder(
        id: Long,
        type: IMConversationType,
        imelemType: IMElemType
    ) {

        /**
         * Fields are internal so MessageBuilder's init can read them directly.
         */
        internal var mId: Long = id
        internal var mConversationType: IMConversationType = type
        internal var mImelemType: IMElemType = imelemType
        internal var mIsDirect = false
        internal var mCompress = false  //是否压缩
        internal var mOldDbId: Long? = null
        internal var mExtra: String? = null
        internal var mStatus: SendStatus? = null
        internal var mMsg: String? = null
        /**
         * Defaults to true, so messages are marked as the user's own unless self(false) is called.
         */
        internal var mIsSelf = true
        internal var mServerId: Long? = null
        /**
         * Captured when the Builder is created, not when send runs, so a Builder kept for a while
         * sends with its creation time.
         */
        internal var mCreateTime = TimeUtils.getServerMillis()


        /**
         * Each setter stores one value and returns this so calls can be chained, e.g.
         * builder.direct(true).compress(false).send().
         */
        fun compress(compress: Boolean): Builder {
            mCompress = compress
            return this

        }

        fun direct(direct: Boolean): Builder {
            mIsDirect = direct
            return this
        }

        /**
         * Marks the message as a resend; the id ends up in mOldMsgDbId.
         */
        fun reSendId(dbId: Long): Builder {
            mOldDbId = dbId
            return this
        }

        /**
         * Passing null clears any earlier extra, and MessageBuilder then leaves the bean's extra
         * untouched.
         */
        fun extra(extra: String?): Builder {
            mExtra = extra
            return this
        }

        /**
         * The field starts null, so without this call the bean's sendStatus stays at the
         * IMBeanMessage default.
         */
        fun status(status: SendStatus): Builder {
            mStatus = status
            return this
        }

        fun self(isSelf: Boolean): Builder {
            mIsSelf = isSelf
            return this
        }

        fun msg(msg: String): Builder {
            mMsg = msg
            return this
        }

        /**
         * As with extra, a null here means the bean's serverId is not set.
         */
        fun serverId(serverId: Long?): Builder {
            mServerId = serverId
            return this
        }

        /**
         * Builds and sends in one step. Each call creates a new MessageBuilder, so calling it
         * twice sends twice.
         */
        fun send() {
            MessageBuilder(this).send()
        }

    }


    /**
     * Creates Builders that share one chat id and conversation type; each as* method sets the
     * element type and a JSON msg body for it.
     */
    class BuilderType(val id: Long, val type: IMConversationType) {

        // 过滤消息中的敏感词汇
        private fun filterSensitiveWordsInMessage(message: IMBeanMessage) {
            // Each branch parses msg into the payload class for its type and filters one text
            // field. It writes msg back only if filtering changed that text, so unchanged messages
            // keep their exact JSON. An empty or null msg, a parse failure, or a null text field
            // leaves the message as it was. Other element types are not touched.
            when (message.contentType) {
                IMElemType.TextNew -> {
                    // 处理文本消息
                    val msgText = message.msg?.let {
                        if (TextUtils.isEmpty(it)) null else {
                            try {
                                JsonUtils.getDefaultGson().fromJson(it, MsgText::class.java)
                            } catch (e: Exception) {
                                e.printStackTrace()
                                null
                            }
                        }
                    }
                    msgText?.let {
                        it.content?.let { content ->
                            val filteredContent = SensitiveWordFilter.filterContent(content)
                            if (filteredContent != content) {
                                it.content = filteredContent
                                // msg is replaced on the passed-in message itself, so the caller's
                                // IMBeanMessage object changes too.
                                message.msg = JsonUtils.getJsonStr(it)
                            }
                        }
                    }
                }
                IMElemType.At -> {
                    // 处理@消息
                    val atMsg = message.msg?.let {
                        if (TextUtils.isEmpty(it)) null else {
                            try {
                                JsonUtils.getDefaultGson().fromJson(it, MsgAt::class.java)
                            } catch (e: Exception) {
                                e.printStackTrace()
                                null
                            }
                        }
                    }
                    atMsg?.let {
                        it.content?.let { content ->
                            val filteredContent = SensitiveWordFilter.filterContent(content)
                            if (filteredContent != content) {
                                it.content = filteredContent
                                message.msg = JsonUtils.getJsonStr(it)
                            }
                        }
                    }
                }
                // For replies only replyContent is filtered; the other reply fields are written
                // back as parsed.
                IMElemType.ReplyNew -> {
                    // 处理回复消息
                    val replyMsg = message.msg?.let {
                        if (TextUtils.isEmpty(it)) null else {
                            try {
                                JsonUtils.getDefaultGson().fromJson(it, MsgReplyNew::class.java)
                            } catch (e: Exception) {
                                e.printStackTrace()
                                null
                            }
                        }
                    }
                    replyMsg?.let {
                        it.replyContent?.let { content ->
                            val filteredContent = SensitiveWordFilter.filterContent(content)
                            if (filteredContent != content) {
                                it.replyContent = filteredContent
                                message.msg = JsonUtils.getJsonStr(it)
                            }
                        }
                    }
                }
                IMElemType.FromGroupReply -> {
                    // 处理群组回复消息
                    val replyFromGroupMsg = message.msg?.let {
                        if (TextUtils.isEmpty(it)) null else {
                            try {
                                JsonUtils.getDefaultGson().fromJson(it, MsgReplyFromGroup::class.java)
                            } catch (e: Exception) {
                                e.printStackTrace()
                                null
                            }
                        }
                    }
                    replyFromGroupMsg?.let {
                        it.replyContent?.let { content ->
                            val filteredContent = SensitiveWordFilter.filterContent(content)
                            if (filteredContent != content) {
                                it.replyContent = filteredContent
                                message.msg = JsonUtils.getJsonStr(it)
                            }
                        }
                    }
                }
                else -> {}
            }
        }


        /**
         * The text is filtered before it is serialized, so the stored msg never holds the
         * unfiltered string. The second MsgText argument is an empty string.
         */
        fun asTextNew(txt: String): Builder {
            // 过滤敏感词汇
            val filteredTxt = SensitiveWordFilter.filterContent(txt)
            return this.builder(IMElemType.TextNew).msg(
                JsonUtils.getJsonStr(
                    MsgText(
                        filteredTxt,
                        ""
                    )
                )
            )

        }


        /**
         * Every "-1" substring is removed from userId, e.g. "-1" becomes an empty string. The span
         * is not serialized; it is kept as given in extra.
         */
        fun asAtText(txt: String, userId: String, span: String): Builder {
            // 过滤敏感词汇
            val filteredTxt = SensitiveWordFilter.filterContent(txt)
            return this.builder(IMElemType.At)
                .msg(
                    JsonUtils.getJsonStr(
                        MsgAt(
                            filteredTxt,
                            userId.replace("-1", "")
                        )
                    )
                )
                .extra(span)
        }


        /**
         * Serializes cover and count into a group album payload without filtering.
         */
        fun asGroupAlbum(count: Int, cover: String): Builder {
            return this.builder(IMElemType.GroupAlbum).msg(
                JsonUtils.getJsonStr(
                    MsgGroupAlbum(
                        cover,
                        count
                    )
                )
            )
        }


        @Deprecated("3.6.0废弃")
        fun asReply(msgReply: MsgReply): Builder {
            return this.builder(IMElemType.Reply).msg(
                JsonUtils.getJsonStr(
                    msgReply
                )
            )
        }

        /**
         * Reply payloads here are serialized as given. Unlike asMessage, these methods do not run
         * the sensitive-word filter.
         */
        fun asReplyNew(msgReply: MsgReplyNew): Builder {
            return this.builder(IMElemType.ReplyNew).msg(
                JsonUtils.getJsonStr(
                    msgReply
                )
            )
        }


        fun asReplyFromGroup(msgReply: MsgReplyFromGroup): Builder {
            return this.builder(IMElemType.FromGroupReply).msg(
                JsonUtils.getJsonStr(
                    msgReply
                )
            )
        }


        fun asSticker(msgSticker: MsgSticker): Builder {
            return this.builder(IMElemType.Sticker).msg(
                JsonUtils.getJsonStr(
                    msgSticker
                )
            )
        }

        /**
         * numType and concealAccount default to 0 and are passed straight into MsgCard in that
         * order.
         */
        fun asCard(
            contactId: Long,
            name: String,
            icon: String,
            account: String,
            numType: Int = 0,
            concealAccount: Int = 0
        ): Builder {
            return this.builder(IMElemType.Card).msg(
                JsonUtils.getJsonStr(
                    MsgCard(
                        contactId,
                        name,
                        icon, account, numType, concealAccount
                    )
                )
            )
        }


        /**
         * Width, height, size and o default to 0, so asImageNew(path) sends an image payload with
         * only the url set. Its extra becomes "false" through asImageMsg.
         */
        fun asImageNew(
            url: String,
            w: Int = 0,
            h: Int = 0,
            size: Long = 0L,
            o: Int = 0
        ): Builder = this.asImageMsg(
            JsonUtils.getJsonStr(
                MsgImage(
                    url,
                    w,
                    h,
                    size,
                    o
                )
            )
        )


        /**
         * extra holds the original flag as text, "true" or "false", next to the already-serialized
         * image msg.
         */
        fun asImageMsg(msg: String, original: Boolean = false): Builder =
            this.builder(IMElemType.ImageNew)
                .msg(msg)
                .extra(original.toString())


        /**
         * Only contentType and msg are taken from the given message; its other fields, such as
         * extra or serverId, are not copied. The filtering changes imBeanMessage before msg is
         * read, so the filtered text is what gets sent.
         */
        fun asMessage(imBeanMessage: IMBeanMessage): Builder {
            // 过滤消息中的敏感词汇
            filterSensitiveWordsInMessage(imBeanMessage)
            return this.builder(imBeanMessage.contentType).msg(imBeanMessage.msg)
        }

        /**
         * Sends msg as given, with no filtering or serialization.
         */
        fun asMessageStr(type: IMElemType, msg: String): Builder {
            return this.builder(type).msg(msg)
        }


        /**
         * The translate text goes into MsgVoice's txt field and defaults to empty.
         */
        fun asVoice(time: Long, path: String, translate: String = ""): Builder = this.builder(
            IMElemType.VoiceNew
        )
            .msg(JsonUtils.getJsonStr(MsgVoice(path, time, txt = translate)))


        /**
         * compress is set on the Builder rather than in the payload; the third MsgVideo argument
         * is always an empty string.
         */
        fun asVideo(path: String, duration: Int, compress: Boolean = false, w: Int = 0, h: Int = 0): Builder {
            return this.builder(IMElemType.Video)
                .msg(JsonUtils.getJsonStr(MsgVideo(path, duration, "", w, h)))
                .compress(compress)
        }

        fun asLocation(location: BeanLocation): Builder =
            this.builder(IMElemType.Location).msg(JsonUtils.getJsonStr(location))


        /**
         * The path decides the type: the image check runs before the video check, and anything
         * else becomes a file message.
         */
        fun asFile(path: String, size: Long): Builder {

            return when {
                ImageUtils.isImage(path) -> {
                    // The size argument is not passed on here, so the image payload carries size
                    // 0.
                    asImageNew(path)
                }

                ImageUtils.isVideo(path) -> {
                    // Videos chosen by file path get duration 0 and compression turned on.
                    asVideo(path, 0, true)
                }

                else -> {
                    // Reads the file at path to compute its MD5 and stamps the current server
                    // time; the given size is stored as passed.
                    this.builder(IMElemType.File).msg(
                        JsonUtils.getJsonStr(
                            MsgFile(
                                FileUtils.getFileName(path),
                                size,
                                FileUtils.getFileMD5ToString(path),
                                path, TimeUtils.getServerMillis()
                            )
                        )
                    )

                }
            }
        }


        /**
         * type has a default but msg does not, so callers that skip type must pass msg by name,
         * e.g. asSystem(msg = text).
         */
        fun asSystem(type: IMSystemType = IMSystemType.Normal, msg: String): Builder {

            return this.builder(IMElemType.System).msg(
                JsonUtils.getJsonStr(
                    SystemMsg.systemInfo(type, msg)
                )
            )
        }


        //特殊系统消息
        fun asSpecial(spType: IMSpecialType = IMSpecialType.NONE, msg: String): Builder {

            // Follows the asSystem pattern, with the payload built by SpecialMsg.specialInfo.
            return this.builder(IMElemType.Special).msg(
                JsonUtils.getJsonStr(
                    SpecialMsg.specialInfo(spType, msg)
                )
            )
        }


        /**
         * Returns a new Builder on every call, so settings made on one returned Builder never
         * affect another from the same BuilderType.
         */
        fun builder(imElemType: IMElemType): Builder {
            return Builder(id, type, imElemType)
        }


    }


}
