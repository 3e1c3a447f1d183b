/*
 * Wraps a chat message whose body is a JSON-encoded MsgShare and renders it as a link card that
 * opens a web page when tapped. Received messages are adopted as they are. The five-argument
 * constructor packs an app key, icon, title, content and URL into a new outgoing message. The
 * share getter parses the body on demand. showMessage lays out the title, text and a rounded image
 * from it and hands the tap to goWeb, which records the share before navigating.
 */
package com.jallalia.module.im.model

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.bean.MsgShare
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.lib.arouter.AroUtils
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.imageload.ImageLoader
import com.jallalia.module.im.R
import com.jallalia.module.open.utils.MUnionUtil
import com.jallalia.utlis.DensityUtil
import com.jallalia.utlis.TimeUtils
import com.jallalia.utlis.Utils

open class MUnionMessage : BaseMessage {

    constructor(message: IMBeanMessage) {
        this.message = message
    }

    /**
     * The arguments map to MsgShare fields: icon to mi, title to mt, content to mc, url to web and
     * appKey to ak.
     */
    constructor(appKey: String, icon: String, title: String, content: String, url: String) {
        this.message = IMBeanMessage().apply {
            msg = JsonUtils.getJsonStr(MsgShare().apply {
                mi = icon
                mt = title
                mc = content
                web = url
                ak = appKey
            })
            contentType = IMElemType.MUnion
            self = true
            createTime = TimeUtils.getServerMillis()
        }
    }

    /**
     * Returns null for an empty or unparsable body; the exception is printed, not thrown.
     */
    val share: MsgShare?
        get() {
            message?.msg.let {
                if (!TextUtils.isEmpty(it)) {
                    try {
                        return JsonUtils.getDefaultGson().fromJson(it, MsgShare::class.java)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
            return null
        }


    override fun showMessage(bubbleView: RelativeLayout, context: Context, holder: ViewHolder) {
        val share = share
        // Inflated without a parent, so it has no layout params until addView gives it the
        // container's defaults.
        val messageMUnion = LayoutInflater.from(context).inflate(R.layout.item_msg_munion, null)
        messageMUnion.findViewById<TextView>(R.id.tv_title)!!.text = share?.mt
        messageMUnion.findViewById<TextView>(R.id.tv_content)!!.text = share?.mc
        ImageLoader.with().url(share?.mi).asRounded(5).into(messageMUnion.findViewById<ImageView>(R.id.iv_img))
        bubbleView.addView(messageMUnion)
        // Read only after addView, which is what makes these params exist. Width becomes the
        // screen width minus 100dp, for example 1080px minus 300px at density 3, giving 780px.
        val layoutParams = messageMUnion.layoutParams
        layoutParams.width = DensityUtil.getScreenWidth(context) - DensityUtil.dp2px(context, 100)
        bubbleView.setOnClickListener {
            // web 跳转
            goWeb(share)
        }
        initTimerClear(holder)
    }

    /**
     * Does nothing when the share is null. Otherwise it records the icon, title, content and URL,
     * then opens the URL with the title as the page title.
     */
    private fun goWeb(share: MsgShare?) {
        share?.let {
            MUnionUtil.getInstance().recordShareContent(it.mi, it.mt, it.mc, it.web)
            AroUtils.goWebActivity(it.web, it.mt, false)
        }
    }


    override fun onClearTimerViewBg(viewHolder: ViewHolder): Boolean {
        return false
    }

    /**
     * The preview is the localized link label followed by the share title, which is empty when the
     * body does not parse; getSummaryFull returns the same text.
     */
    override fun getSummary(): String {
        return Utils.getContext().getString(R.string.im_summary_link) + (share?.mt ?: "")
    }

    override fun getSummaryFull(): String {
        return Utils.getContext().getString(R.string.im_summary_link) + (share?.mt ?: "")
    }
}
