/*
 * Shows a customer-service auto-reply menu message. getCard parses the msg JSON into a
 * CSAutoContent whose isFirst flag and data list drive both the summary text and the bubble. The
 * bubble gets a title, an optional tag and one tappable button per key in data. Buttons are packed
 * two per row by addFloatText. Tapping a button posts an EventCSKeyAuto with that key's text on
 * EventBus, and the chat screen reacts to it. The JSON is reparsed on each call, and a null card
 * leaves the summary empty and the bubble without keys.
 */
package com.jallalia.module.im.model.customerservice

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.jallalia.im.basic.bean.CSAutoContent
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.visible
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.lib.utlis.IntlUtils
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.module.im.R
import com.jallalia.module.im.model.BaseMessage
import com.jallalia.module.im.ui.chat.EventCSKeyAuto
import com.jallalia.utlis.DensityUtil
import com.jallalia.utlis.Utils

class CSAutoMessage(message: IMBeanMessage) : BaseMessage() {
    init {
        this.message = message
    }

    override fun getSummaryFull(): String = getIntro()

    override fun getSummary(): String = getIntro()

    /**
     * A first card gives an empty intro for VIP users and the first-auto string for everyone else.
     * Any later card gives the auto-key-not string, and a missing card gives "".
     */
    private fun getIntro(): String {
        var intro = ""
        val card = getCard()
        if (card != null) {
            intro = if (card.isFirst) {
                if (UserInfoUtils.getInstance().isVip()) ""
                else Utils.getContext().getString(R.string.txt_cs_first_auto)
            } else {
                Utils.getContext().getString(R.string.txt_cs_auto_key_not)
            }
        }
        return intro
    }

    /**
     * Returns null when msg is empty or when Gson throws while parsing it.
     */
    fun getCard(): CSAutoContent? {
        val beanCard =
            if (TextUtils.isEmpty(message?.msg)) null else try {
                JsonUtils.defaultGson.fromJson(message?.msg, CSAutoContent::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        return beanCard
    }

    override fun showMessage(bubbleView: RelativeLayout, context: Context, holder: ViewHolder) {
        val rootView = LayoutInflater.from(context).inflate(R.layout.item_msg_cs_auto, null)
        val title = rootView.findViewById<TextView>(R.id.tv_title)
        val llFlow = rootView.findViewById<LinearLayout>(R.id.ll_flow)

        val card = getCard()
        if (card != null) {
            if (card.isFirst) {
                // The tag is shown first and then hidden again at the next step unless the locale
                // is simplified Chinese, so it stays visible only in that case.
                rootView.findViewById<TextView>(R.id.tv_tag)?.visible()
                title.text = if (UserInfoUtils.getInstance()
                        .isVip()
                ) "" else Utils.getContext().getString(R.string.txt_cs_first_auto)
                if (!IntlUtils.isSimplifiedChinese()) rootView.findViewById<TextView>(R.id.tv_tag)?.gone()
            } else {
                rootView.findViewById<TextView>(R.id.tv_tag)?.gone()
                title.setText(R.string.txt_cs_auto_key_not)
            }
            // The running index tells addFloatText whether a key starts a new row. For five keys
            // the rows come out as [0,1], [2,3], [4].
            var index = 0
            for (key in card.data) {
                addFloatText(llFlow, key, index)
                index++
            }
        }

        bubbleView.addView(rootView)
    }

    /**
     * Builds one key button and places it in llParent. An even i wraps it in a new horizontal row,
     * and an odd i appends it to the last row added.
     */
    private fun addFloatText(llParent: LinearLayout, text: String, i: Int) {
        // Keys are laid out two per row: even positions start a new row
        val left = i % 2

        val tvItem = TextView(llParent.context)
        tvItem.setBackgroundResource(R.drawable.rect_green_00ab78_stroke1_round100)
        tvItem.setTextColor(ContextCompat.getColor(llParent.context, R.color.green_00ab78))
        // For VIP users these two exact key texts get a suffix on screen only. The click listener
        // still posts the unmodified text.
        if (text == "人工客服" && UserInfoUtils.getInstance().isVip()) {
            tvItem.text = "$text(会员优先服务)"
        } else if (text == "Customer service" && UserInfoUtils.getInstance().isVip()) {
            tvItem.text = "$text(VIP priority)"
        } else {
            tvItem.text = text
        }
        tvItem.maxLines = 1
        tvItem.ellipsize = TextUtils.TruncateAt.END

        // padding_v is reused as the gap between buttons: it becomes the top margin of every
        // button and the left margin of the second button in a row.
        val padding_h = DensityUtil.dp2px(llParent.context, 12)
        val padding_v = DensityUtil.dp2px(llParent.context, 10)

        tvItem.setPadding(padding_h, padding_v, padding_h, padding_v)
        tvItem.setOnClickListener {
            EventBusUtils.post(EventCSKeyAuto(text))
        }

        val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT)
        if (left != 0) {
            params.leftMargin = padding_v
        }
        params.topMargin = padding_v
        tvItem.layoutParams = params

        if (left == 0) {
            val hor = LinearLayout(llParent.context)
            hor.orientation = LinearLayout.HORIZONTAL
            hor.addView(tvItem)
            llParent.addView(hor)
        } else if (llParent.childCount > 0) {
            val hor = llParent.getChildAt(llParent.childCount - 1)
            if (hor is LinearLayout) {
                hor.addView(tvItem)
            }
        }
    }
}
