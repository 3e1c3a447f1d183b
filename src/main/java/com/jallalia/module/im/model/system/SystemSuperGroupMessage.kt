/*
 * Shows a fixed system notice in a chat: the summary and the body both come from string resources,
 * not from the wrapped message. The body's text size is read from the theme on the first call to
 * showMessageText and kept in textSize for later calls.
 */
package com.jallalia.module.im.model.system

import android.content.Context
import android.util.TypedValue
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.lib.extend.visible
import com.jallalia.lib.widget.BabushkaText
import com.jallalia.module.im.R
import com.jallalia.module.im.model.BaseSystemMessage
import com.jallalia.utlis.extend.string

class SystemSuperGroupMessage(message: IMBeanMessage) : BaseSystemMessage() {

    /**
     * 0 means the size has not been read from the theme yet.
     */
    private var textSize=0

    init {
        this.message = message
    }

    override fun getSummary(): String {
        return string(R.string.im_super_group_owner)
    }

    override fun showMessageText(text: BabushkaText, context: Context) {
        if(textSize==0) {
            val value = TypedValue()
            val attro: IntArray = intArrayOf(R.attr.SSmallTextSize)
            val vark = context.obtainStyledAttributes(value.data, attro)
            // If the theme does not define the attribute, 12 px is used.
            textSize= vark.getDimensionPixelSize(0, 12)
            vark.recycle()
        }
        text.visible()
        text.reset()
        text.setAutoBabushaText(string(R.string.im_super_group_owner_msg1), textSize, R.color.theme_sub_text_color,false);
        text.display();
    }
}
