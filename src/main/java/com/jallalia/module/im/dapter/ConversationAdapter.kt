/*
 * Lists conversations through one ConversationNormalItemDelagate, created and registered at
 * construction with the isSecret flag, so every row uses that delegate's layout and binding.
 */
package com.jallalia.module.im.dapter

import android.app.Activity
import android.content.Context
import android.view.ViewGroup

import com.jallalia.im.basic.bean.IMBeanConversation
import com.jallalia.lib.framework.widget.adapter.MultiItemTypeAdapter
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.module.im.dapter.chat.ConversationNormalItemDelagate

import me.jessyan.autosize.AutoSize

class ConversationAdapter(
    mContext: Context,
    mDatas: List<IMBeanConversation>,
    val isSecret: Boolean = false
) :
    MultiItemTypeAdapter<IMBeanConversation>(mContext, mDatas) {
    private var conversationNormalItemDelagate: ConversationNormalItemDelagate? = null

    init {
        conversationNormalItemDelagate =
            ConversationNormalItemDelagate(mContext, isSecret)
        addItemViewDelegate(conversationNormalItemDelagate as ConversationNormalItemDelagate)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // mContext must be an Activity because of this cast. AutoSize recomputes the global
        // density before each holder is inflated.
        AutoSize.autoConvertDensityOfGlobal(mContext as Activity)
        return super.onCreateViewHolder(parent, viewType)
    }
}
