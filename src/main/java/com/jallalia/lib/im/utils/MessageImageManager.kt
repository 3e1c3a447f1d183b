/*
 * Reads and builds the image, video and sender data carried in chat message strings, chosen by the
 * message's IMElemType. A plain Image message holds its URL as raw text, while ImageNew holds a
 * MsgImage JSON object; the other methods turn both into one MsgImage JSON form. Share and reply
 * messages are parsed with the shared Gson instance to reach the media inside them. Any empty
 * input or JSON parse failure gives an empty string, null or 0 rather than throwing, except in
 * updateMsg.
 */
package com.jallalia.lib.im.utils

import android.text.TextUtils
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.bean.MsgImage
import com.jallalia.im.basic.bean.MsgReplyNew
import com.jallalia.im.basic.bean.MsgShare
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.lib.utlis.UserInfoUtils

object MessageImageManager {

    val THUMBNAIL_CLEAR = " ${"|"}*${"/"}.*| "

    /**
     * 检查图片是否已经上传成功
     */
    fun checkIsUpLoad(msg: String): Boolean {
        // A URL with an http or https scheme counts as uploaded, so a local file path returns
        // false, as does unparsable JSON or a missing url.
        val msgImage = getMsgImage(msg) ?: return false
        val url = msgImage.url ?: return false
        return url.startsWith("https://") || url.startsWith("http://")
    }

    fun getMsgImageUrl(type: IMElemType?, msg: String?): String {
        return when (type) {
            IMElemType.Image -> {
                // Image messages keep the URL itself as the message text, so it is returned
                // unparsed.
                msg ?: ""
            }
            IMElemType.ImageNew -> {
                getMsgImageUrl(msg)
            }
            else -> {
                ""
            }
        }
    }

    fun getMsgImageDataStr(type: IMElemType?, msg: String?): String {
        if (TextUtils.isEmpty(msg)) return ""
        return when (type) {
            IMElemType.Image -> {
                // A raw Image URL is wrapped into MsgImage JSON with width, height, size and the
                // last field all 0.
                getMsgImageJson(msg!!)
            }
            IMElemType.ImageNew -> {
                msg!!
            }
            IMElemType.Share -> {
                val share = if (TextUtils.isEmpty(msg)) null else try {
                    JsonUtils.getDefaultGson().fromJson(msg, MsgShare::class.java)
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
                // The share's mi field is treated as a plain URL and wrapped the same way; a
                // failed parse wraps an empty URL.
                getMsgImageJson(share?.mi ?: "")
            }
            IMElemType.FromGroupReply,
            IMElemType.ReplyNew -> {
                val mrn = if (TextUtils.isEmpty(msg)) null else try {
                    JsonUtils.getDefaultGson().fromJson(msg, MsgReplyNew::class.java)
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
                // Replies already carry their media data string in sendContent, so it is returned
                // unchanged.
                mrn?.sendContent ?: ""
            } else -> {
                ""
            }
        }
    }

    fun getMsgVideoDataStr(type: IMElemType?, msg: String?): String {
        if (TextUtils.isEmpty(msg)) return ""
        return when (type) {
            IMElemType.FromGroupReply,
            IMElemType.ReplyNew -> {
                val mrn = if (TextUtils.isEmpty(msg)) null else try {
                    JsonUtils.getDefaultGson().fromJson(msg, MsgReplyNew::class.java)
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
                mrn?.sendContent ?: ""
            }
            IMElemType.Video -> {
                msg!!
            } else -> {
                ""
            }
        }
    }

    fun getMsgMediaDataSenderId(msg: IMBeanMessage?): Long {
        if (msg == null) return 0L
        // Only ReplyNew reads a sender from the body; FromGroupReply falls to the else branch.
        return when (msg.contentType) {
            IMElemType.ReplyNew -> {
                val mrn = msg.msg.let {
                    if (TextUtils.isEmpty(it)) null else try {
                        JsonUtils.getDefaultGson().fromJson(it, MsgReplyNew::class.java)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        null
                    }
                }
                mrn?.senderId ?: 0L
            }
            else -> {
                // Own messages use the logged-in user's id (0 if absent); others use the contact
                // id.
                if (msg.isSelf) (UserInfoUtils.getInstance().getUserId()) ?: 0L else msg.contactId
            }
        }
    }

    fun getMsgImageDataStr(msg: MsgImage?): String {
        if (msg == null) return ""
        return JsonUtils.getJsonStr(msg)
    }

    fun getMsgImageUrl(msg: String?): String {
        val image = if (TextUtils.isEmpty(msg)) null else try {
            JsonUtils.getDefaultGson().fromJson(msg, MsgImage::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
        return image?.url ?: ""
    }

    fun getMsgImage(msg: String?): MsgImage? {
        // Returns null for empty text or JSON Gson cannot parse.
        return if (TextUtils.isEmpty(msg)) null else try {
            JsonUtils.getDefaultGson().fromJson(msg, MsgImage::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    fun getMsgImageJson(url: String, w: Int = 0, h: Int = 0, s: Long = 0, o: Int = 0): String {
        return JsonUtils.getJsonStr(MsgImage(url, w, h, s, o))
    }

    fun updateMsg(msg: String, url: String) : String {
        val msgImage = getMsgImage(msg)
        msgImage?.url = url
        // The input must parse as MsgImage JSON, otherwise the non-null assertion throws a
        // NullPointerException; all other fields are kept.
        return JsonUtils.getJsonStr(msgImage!!)
    }
}
