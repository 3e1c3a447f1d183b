/*
 * Shows a customer-service auto-reply key message. getCard parses the message's msg JSON into a
 * BeanCSAuto, and both summaries and the bubble view read its title and content from that result.
 * Parsing is redone on every call. Empty or malformed text gives null, so the summaries become ""
 * and the inflated layout keeps its default text.
 */
package com.jallalia.module.im.model.customerservice

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.widget.RelativeLayout
import android.widget.TextView
import com.jallalia.im.basic.bean.BeanCSAuto
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.module.im.R
import com.jallalia.module.im.model.BaseMessage

class CSAutoKeyMessage(message: IMBeanMessage) : BaseMessage() {
    init {
        // Stored in the inherited field, which getCard reads through message?.msg.
        this.message = message
    }

    override fun getSummaryFull(): String {
        val intro = getCard()?.title
        return intro ?: ""
    }

    override fun getSummary(): String {
        val intro = getCard()?.title
        return intro ?: ""
    }

    fun getCard(): BeanCSAuto? {
        val beanCard =
            if (TextUtils.isEmpty(message?.msg)) null else try {
                JsonUtils.defaultGson.fromJson(message?.msg, BeanCSAuto::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        return beanCard
    }

    override fun showMessage(bubbleView: RelativeLayout, context: Context, holder: ViewHolder) {
        // Inflated without a parent, so the views get their layout params only when addView
        // attaches them to the bubble at the end.
        val rootView = LayoutInflater.from(context).inflate(R.layout.item_msg_cs_auto_key, null)
        val title = rootView.findViewById<TextView>(R.id.tv_title)
        val content = rootView.findViewById<TextView>(R.id.tv_content)

        val card = getCard()
        if (card != null) {
            title.text = card.title
            content.text = card.content
        }

        bubbleView.addView(rootView)
    }
}
