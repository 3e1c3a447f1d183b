package com.jallalia.module.im.model

import android.content.Context
import android.view.View
import android.widget.RelativeLayout
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.event.EventPlaceholderLocation
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.module.im.R
import com.jallalia.utlis.Utils

/**
 * 占位消息：自己发送语音前插入列表的空白气泡（ChatDataController.addPlaceholder）。
 * extra holds the bubble height in px. Once laid out, the bubble's right edge and top on screen
 * are posted as EventPlaceholderLocation, so the voice panel can fly the recording onto it; the
 * real voice message replaces it when it arrives.
 */
class PlaceholderMessage(msg: IMBeanMessage) : BaseMessage() {

    companion object {
        /** 位置无效（占位气泡不在屏幕上） */
        const val POSITION_INVALID = Int.MIN_VALUE
    }

    /** The location is posted once per placeholder. */
    private var located = false

    init {
        this.message = msg
    }

    override fun showMessage(bubbleView: RelativeLayout, context: Context, holder: ViewHolder) {
        val height = message?.extra?.toIntOrNull() ?: 0
        bubbleView.background = null
        val space = View(context)
        bubbleView.addView(space, RelativeLayout.LayoutParams(height, height))
        if (located) return
        located = true
        bubbleView.post {
            val location = IntArray(2)
            if (bubbleView.isAttachedToWindow && bubbleView.isShown) {
                bubbleView.getLocationOnScreen(location)
                // Right edge of the bubble, as the receivers expect.
                location[0] += bubbleView.width
            } else {
                location[0] = POSITION_INVALID
                location[1] = POSITION_INVALID
            }
            EventBusUtils.post(EventPlaceholderLocation(location))
        }
    }

    override fun getSummary(): String = Utils.getContext().getString(R.string.im_summary_voice)
}
