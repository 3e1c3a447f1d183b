/*
 * Renders a system message as a card: it inflates a fixed layout into the chat bubble, looks up
 * its text views and widens the card to nearly the screen width, with an empty summary for
 * conversation lists. Theme text sizes are resolved on the first showMessage call and kept in
 * fields for later calls.
 */
package com.jallalia.module.im.model.system

import android.content.Context
import android.util.TypedValue
import android.view.LayoutInflater
import android.widget.RelativeLayout
import android.widget.TextView

import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.module.im.R
import com.jallalia.module.im.model.BaseSystemMessage
import com.jallalia.utlis.DensityUtil

class ChangeSystemMessage(message: IMBeanMessage) : BaseSystemMessage() {
    init {
        this.message = message
    }

    private var SSmallTextSize = 0
    private var NormalTextSize = 0

    override fun getSummary(): String {
        return ""
    }

    override fun showMessage(bubbleView: RelativeLayout?, text: ViewHolder, context: Context) {
        // Zero marks the sizes as not yet loaded, so each instance resolves them once; a theme
        // size that resolved to zero would be looked up again on every call.
        if (SSmallTextSize == 0) {
            SSmallTextSize = getValueOfTextSizeAttr(context, R.attr.SSmallTextSize)
            NormalTextSize = getValueOfTextSizeAttr(context, R.attr.NormalTextSize)
        }

        val groupLayout = LayoutInflater.from(context).inflate(
            R.layout.item_msg_change_recharge, null
        )
        val title = groupLayout.findViewById<TextView>(R.id.tv_title)
        val amount = groupLayout.findViewById<TextView>(R.id.btv_amount)
        val miniTitle = groupLayout.findViewById<TextView>(R.id.tv_mini_title)
        val contentField = groupLayout.findViewById<TextView>(R.id.tv_content_field)
        val contentValue = groupLayout.findViewById<TextView>(R.id.tv_content_value)
        val checkDetail = groupLayout.findViewById<TextView>(R.id.tvCheckDetail)
        bubbleView?.addView(groupLayout)
        // Inflated without a parent, the view gets layout params only when addView attaches it, so
        // the width is set afterwards; e.g. a 1080 px screen at density 3 gives 1080 - 120 = 960
        // px.
        groupLayout.layoutParams.width =
            DensityUtil.getScreenWidth(context) - DensityUtil.dp2px(context, 40)

        bubbleView?.setOnClickListener {
        }
    }

    fun getValueOfTextSizeAttr(context: Context, value: Int): Int {
        val outValue = TypedValue()
        val textSizeAttr = intArrayOf(value)
        context.obtainStyledAttributes(
            outValue.data,
            textSizeAttr
        ).apply {
            // The dimension, with 12 as the fallback when the attribute is missing, is read before
            // recycle, so recycling the TypedArray first loses nothing; px2sp then converts that
            // pixel value.
            with(getDimension(0, 12f)) {
                recycle()
                return DensityUtil.px2sp(context, this)
            }
        }
    }

}
