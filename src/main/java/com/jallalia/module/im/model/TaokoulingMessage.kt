/*
 * Shows a chat message whose body is a JSON payload, rendered as a card with a rounded picture, a
 * title and an intro. Construction parses the payload once into mData, then passes the parsed
 * object to SaveMoneyAccount.checkTaokoulingHasSale. Each time a bubble is bound, showMessage
 * reads that cached object, and tapping the bubble opens a web page at its uiUrl. If parsing
 * failed, the card layout is still added, but it stays empty and has no click action.
 */
package com.jallalia.module.im.model

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.jallalia.im.basic.bean.BeanTaokouling
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.lib.arouter.AroUtils
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.im.utils.offical.SaveMoneyAccount
import com.jallalia.lib.imageload.ImageLoader
import com.jallalia.module.im.R
import com.jallalia.utlis.Utils

class TaokoulingMessage(message: IMBeanMessage) : BaseMessage() {
    private var mData: BeanTaokouling? = null

    /**
     * An empty msg skips parsing, and a malformed payload is only logged, which leaves mData null.
     */
    init {
        setMessage(message)
        val msg = message.msg
        if (!TextUtils.isEmpty(msg)) {
            try {
                mData = JsonUtils.getDefaultGson().fromJson(msg, BeanTaokouling::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Kotlin runs initializers in declaration order, so mData is already parsed when this block
     * runs; nothing is checked when parsing failed.
     */
    init {
        mData?.let {
            SaveMoneyAccount.checkTaokoulingHasSale(it)
        }
    }

    override fun showMessage(bubbleView: RelativeLayout, context: Context, holder: ViewHolder) {
        val inflate = LayoutInflater.from(context).inflate(R.layout.item_msg_tao_link, null)
        val tvTitle = inflate.findViewById<TextView>(R.id.tv_title)
        val tvIntro = inflate.findViewById<TextView>(R.id.tv_intro)
        val ivIcon = inflate.findViewById<ImageView>(R.id.iv_icon)
        mData?.let {
            // A missing itemInfo or picture URL falls back to an empty URL string; the load is not
            // skipped.
            ImageLoader.with().url(it.itemInfo?.pictUrl
                    ?: "").zoom().asRounded(5).into(ivIcon)
            tvTitle.text = it.uiTitle
            tvIntro.text = it.uiIntro

            // The lambda captures the parsed object, so the page opened is the uiUrl parsed at
            // construction time.
            bubbleView.setOnClickListener { _ -> AroUtils.goWebActivity(it.uiUrl) }
        }

        // The layout was inflated without a parent, so the bubble supplies full-width, wrap-height
        // layout params here.
        bubbleView.addView(inflate, RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
    }

    override fun getSummary(): String {
        return Utils.getContext().getString(R.string.im_summary_link)
    }
}
