/*
 * Base for group-assistant message renderers. addView stores the context, has initView inflate the
 * subclass layout into the bubble, then passes that view to showMessage for binding. Subclasses
 * supply only the layout id and the binding.
 */
package com.jallalia.im.group_assistant.adapter.msg

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.jallalia.im.group_assistant.bean.BeanGSMessage
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder

abstract class GSBaseMessage(val message: BeanGSMessage) {
    protected var mContext: Context ?= null
    fun addView(bubbleView: FrameLayout, context: Context, holder: ViewHolder){
        mContext = context
        val view = initView(context, bubbleView)
        showMessage(view, context, holder)
    }
    protected open fun initView(context: Context, bubbleView: FrameLayout): View{
        // Clearing first leaves the bubble holding only this message's view; inflating with
        // attachToRoot false and then adding it gives exactly one child.
        bubbleView.removeAllViews()
        val view = LayoutInflater.from(context).inflate(getLayoutId(), bubbleView, false)
        bubbleView.addView(view)
        return view
    }
    protected abstract fun getLayoutId(): Int
    protected abstract fun showMessage(view: View,context: Context, holder: ViewHolder) // 数据显示
}
