/*
 * Handles a chat text message whose msg is a JSON MsgText: the visible content plus, for long
 * texts, a bigUrl pointing at the full text. The text property re-parses msg on every access, so
 * edits to a returned object last only once they are serialised back into msg, as
 * setMessage(String) and readLocalPath do. showMessage collapses the text when bigUrl is set and
 * the text is not yet marked as downloaded. In that case it shows a load-more prompt, asks
 * MessageTextManager to load on tap, and also checks disk for an already cached gzip copy. Once
 * loaded, the expanded text is written into msg and the local database.
 */
package com.jallalia.module.im.model

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.widget.RelativeLayout
import android.widget.TextView

import com.blankj.utilcode.util.FileIOUtils
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.bean.MsgText
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.im.utils.MessageTextManager
import com.jallalia.lib.sticket.utils.EmojixUtils
import com.jallalia.lib.utlis.TimeUtils
import com.jallalia.lib.utlis.cache.SDCacheHelper
import com.jallalia.module.im.R
import com.jallalia.module.im.widget.linktext.AutoLinkMode
import com.jallalia.module.im.widget.linktext.AutoLinkTextView
import com.jallalia.utlis.FileUtils
import com.jallalia.utlis.GzipUtil
import com.jallalia.utlis.Utils

/**
 * 文本消息
 *
 * 1.文本消息需要判断是否超链接可点击
 * 2.文本消息需要判断转表情
 *
 * MsgText 类型消息 类容为 文字 和 大文本的地址
 * 由于大文本时直接点开加载的
 * 所以需要设置正文展示和点击张开更多文字
 */
open class TextMessageNew : SelectableMessage {

    override fun getSummaryFull(): String {
        return summary
    }

    override fun getSummary(): String {
        // Parses msg through text, so an empty or unparsable payload gives an empty summary.
        return text?.content ?: ""
    }

    constructor(message: IMBeanMessage) {
        setMessage(message)
    }

    /**
     * bigUrl defaults to empty, which makes showMessage treat the message as a short text;
     * msgSimple keeps the plain text beside the JSON body.
     */
    constructor(txt: String, bigUrl: String = "") {
        setMessage(IMBeanMessage())
        message?.msg = JsonUtils.getJsonStr(MsgText(txt, bigUrl))
        message?.contentType = IMElemType.TextNew
        message?.self = true
        message?.createTime = TimeUtils.getServerMillis()
        message?.msgSimple = txt
    }

    /**
     * Puts a bigUrl into the parsed payload and re-serialises it into msg; nothing happens when
     * msg cannot be parsed.
     */
    fun setMessage(bigUrl: String) {
        text?.let {
            it.bigUrl = bigUrl
            message?.msg = JsonUtils.getJsonStr(it)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun showMessage(bubbleView: RelativeLayout, context: Context, holder: ViewHolder) {
        val inflate = LayoutInflater.from(context).inflate(R.layout.item_msg_text, null)
        val textView = inflate.findViewById<AutoLinkTextView>(R.id.tv_msg)
        EmojixUtils.wrapView(textView)

        textView.isDestroy(false)
        textView.addAutoLinkMode(AutoLinkMode.MODE_URL, AutoLinkMode.MODE_PHONE)
        val obtainMessage = text

        //------正常文本颜色---------------
        setBubbleTextColor(textView)
        //------以下处理 大长文本 ---执行---------------
        if (!TextUtils.isEmpty(obtainMessage?.bigUrl) && (obtainMessage?.isDown == null || (obtainMessage != null && obtainMessage.isDown == false))) {
            // The load-more string is appended after a newline and is also passed separately to
            // this AutoLinkTextView setText overload.
            textView.setText("${obtainMessage?.content}\n" + Utils.getContext().getString(R.string.im_click_to_load_more), Utils.getContext().getString(R.string.im_click_to_load_more), TextView.BufferType.SPANNABLE)
            textView.setOnClickListener { MessageTextManager.getInstance().updateContentToAll(message) }
            textView.isClickable = true
            //再读本地 存在的 path
            readLocalPath(textView)
        } else {
            textView.setText(obtainMessage?.content, TextView.BufferType.SPANNABLE)
            textView.isClickable = false
        }

        bubbleView.addView(inflate)
        bubbleView.isClickable = true
        textView.isLongClickable = false
        textView.isDuplicateParentStateEnabled = true //将此属性为 true，那么textview设置selector或者color才会有点击效果)
        textView.setAutoLinkOnClickListener { autoLinkMode, url -> }
        // Long-press acts on the current parsed content, which is the expanded text after a load.
        dealWithLongClick(textView, bubbleView, text?.content ?: "", false)
        initTimerClear(holder)
    }

    val text: MsgText?
        get() {
            // Each call returns a new object; an empty or malformed msg is logged and gives null.
            val msg = message?.msg
            if (!TextUtils.isEmpty(msg)) {
                try {
                    return JsonUtils.getDefaultGson().fromJson(msg, MsgText::class.java)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            return null
        }

    private fun readLocalPath(textView: AutoLinkTextView) {
        val obtainMessage = text
        // The cache file name comes from bigUrl without its extension, so two URLs with the same
        // base name map to the same cache file.
        val fileNameNoExtension = FileUtils.getFileNameNoExtension(obtainMessage?.bigUrl)
        val saveBitTextPathToAll = SDCacheHelper.getInstance().getSaveBitTextPathToAll(fileNameNoExtension)
        if (FileUtils.isFileExists(saveBitTextPathToAll) && message != null) {
            // The cached file holds gzip text, which is uncompressed and then passed through
            // changeTextRN before it is shown.
            obtainMessage?.content = MessageTextManager.getInstance().changeTextRN(GzipUtil.uncompress(FileIOUtils.readFile2String(saveBitTextPathToAll)))
            // Setting isDown to true and writing the JSON back to msg and the database makes later
            // binds take the plain branch of showMessage.
            obtainMessage?.isDown = true
            val change = JsonUtils.getJsonStr(obtainMessage!!)
            message?.msg = change
            // Persists the new JSON and the expanded content for this message's row, keyed by
            // dbId.
            IMManagerExt.getInstance().messageManager.updateMessageInfo(message!!.dbId, null, null, change, null, null, null, null, null, null, obtainMessage.content)
            textView.text = obtainMessage.content
        }
    }
}
