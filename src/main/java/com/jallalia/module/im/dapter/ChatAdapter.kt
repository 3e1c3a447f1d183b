/*
 * Builds the chat message list from five item delegates. Each delegate gets the same item-click
 * callback, and the first three also get the shared Point. Every bind first resets screen density
 * and then reports the position and message time to an optional bind listener. Selection mode is
 * switched on or off on all delegates at once. When a row becomes visible, its message's countdown
 * is started.
 */
package com.jallalia.module.im.dapter

import android.content.Context
import android.graphics.Point
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.lib.framework.widget.adapter.MultiItemTypeAdapter
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.module.im.dapter.chat.MsgEncryItemDelagate
import com.jallalia.module.im.dapter.chat.MsgLatestItemDelagate
import com.jallalia.module.im.dapter.chat.MsgSysItemDelagate
import com.jallalia.module.im.dapter.chat.MsgToItemDelagate
import com.jallalia.module.im.model.BaseMessage
import me.jessyan.autosize.AutoSizeCompat

class ChatAdapter : MultiItemTypeAdapter<BaseMessage> {
    private var msgFromItemDelagate: MsgFromItemDelagate = MsgFromItemDelagate()
    private lateinit var msgToItemDelagate: MsgToItemDelagate
    private lateinit var msgSysItemDelagate: MsgSysItemDelagate
    private lateinit var msgEncryItemDelagate: MsgEncryItemDelagate
    private lateinit var msgLatestItemDelagate: MsgLatestItemDelagate
    private var selectResBack: ((bean: IMBeanMessage, checked: Boolean) -> Unit)? = null

    private var mBindListener: ((position: Int, timeMillis: Long) -> Unit)? = null

    /**
     * The three delegates before msgEncryItemDelagate receive the Point, while
     * msgEncryItemDelagate and msgLatestItemDelagate receive only the click callback.
     */
    constructor(context: Context, datas: MutableList<BaseMessage>, point: Point, onItem: (() -> Unit)) : super(context, datas) {
        msgFromItemDelagate.setPointListener(point)
        msgFromItemDelagate.setOnItemListener(onItem)
        addItemViewDelegate(msgFromItemDelagate)

        msgToItemDelagate = MsgToItemDelagate()
        msgToItemDelagate.setPointListener(point)
        msgToItemDelagate.setOnItemListener(onItem)
        addItemViewDelegate(msgToItemDelagate)

        msgSysItemDelagate = MsgSysItemDelagate()
        msgSysItemDelagate.setPointListener(point)
        msgSysItemDelagate.setOnItemListener(onItem)
        addItemViewDelegate(msgSysItemDelagate)

        msgEncryItemDelagate = MsgEncryItemDelagate()
        msgEncryItemDelagate.setOnItemListener(onItem)
        addItemViewDelegate(msgEncryItemDelagate)

        msgLatestItemDelagate = MsgLatestItemDelagate()
        msgLatestItemDelagate.setOnItemListener(onItem)
        addItemViewDelegate(msgLatestItemDelagate)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int, payloads: MutableList<Any?>) {
        // This has to run before super binds the row, so sizes are computed against a 405 design
        // width, with width as the base since the last argument is true.
        AutoSizeCompat.autoConvertDensity(mContext.resources, 405f, true)
        super.onBindViewHolder(holder, position, payloads)
        // A message with a null inner message reports time 0.
        mBindListener?.invoke(
            position,
            datas[position].message?.createTime ?: 0L
        )
    }

    /**
     * Every delegate must be updated here, or rows of the missed type would keep the old selection
     * state.
     */
    fun showSelView(select: Boolean) {
        msgFromItemDelagate.setSelect(select)
        msgToItemDelagate.setSelect(select)
        msgSysItemDelagate.setSelect(select)
        msgEncryItemDelagate.setSelect(select)
        msgLatestItemDelagate.setSelect(select)
    }

    fun setOnSelectResBack(listener: (bean: IMBeanMessage, checked: Boolean) -> Unit) {
        selectResBack = listener
    }

    fun setBindListener(listener: (position: Int, timeMillis: Long) -> Unit) {
        mBindListener = listener
    }

    override fun onViewAttachedToWindow(holder: ViewHolder) {
        super.onViewAttachedToWindow(holder)
        // This rejects -1 and positions that are past the end of the list when the row is
        // attached.
        if (holder.adapterPosition >= 0 && mDatas.size > holder.adapterPosition) {
            mDatas[holder.adapterPosition].startTimerDown()
        }
    }

}
