package com.jallalia.im.group_assistant.adapter.msg

import android.content.Context
import android.view.View
import com.jallalia.im.group_assistant.R
import com.jallalia.im.group_assistant.bean.BeanGSMessage
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder

/**
 * 不支持的消息
 */
class GSNoneMessage(msg: BeanGSMessage): GSBaseMessage(msg) {

    /**
     * Unsupported types have no layout of their own: they show the text bubble, left empty.
     */
    override fun getLayoutId(): Int = R.layout.item_gs_msg_text

    /**
     * Binds nothing. Types GSFactory does not map show no message data.
     */
    override fun showMessage(view: View, context: Context, holder: ViewHolder) {
        //根据需求显示
    }
}
