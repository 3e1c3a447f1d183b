/*
 * Base class for chat item delegates. It holds an optional item-click callback and a Point,
 * reachable both through setter functions and through the onItemListener/pointListener properties,
 * which share the same backing fields. convert wires the whole item to the callback. Subclasses
 * call showLongPressDialog to open a ChatLongPopup at mPoint, which posts delete and withdraw
 * events through EventBusUtils. The point should be set before a long press; if it is not, the
 * popup gets a default Point().
 */
package com.jallalia.module.im.dapter.chat.base

import android.graphics.Point
import android.view.View
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.im.basic.event.EventChatDelMsg
import com.jallalia.im.basic.event.EventWithDrawMsg
import com.jallalia.lib.cons.HttpCons
import com.jallalia.lib.framework.widget.adapter.base.ItemViewDelegate
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.im.utils.offical.SystemNotificationAccount
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.module.im.model.BaseMessage
import com.jallalia.module.im.ui.chat.utils.chatlongpopup.ChatLongPopup
import com.jallalia.utlis.ViratorUtils
import com.tencent.mars.xlog.Mloger

/**
 * Description: 基类
 *
 */
abstract class BaseChatItemViewDelegate : ItemViewDelegate<BaseMessage> {
    private var onItem: (() -> Unit)? = null
    fun setOnItemListener(onItem: (() -> Unit)?) {
        this.onItem = onItem
    }
    fun setPointListener(onPoint: Point) {
        this.mPoint = onPoint
    }

    /**
     * The JvmName renames are needed because the default accessors would be setOnItemListener and
     * setPointListener. Those have the same JVM signatures as the explicit functions above, since
     * nullability is erased, and would clash.
     */
    var onItemListener: (() -> Unit)?
        @JvmName("onItemListenerValue") get() = onItem
        @JvmName("onItemListenerValue") set(value) = setOnItemListener(value)

    var pointListener: Point?
        @JvmName("pointListenerValue") get() = mPoint
        @JvmName("pointListenerValue") set(value) {
            this.mPoint = value
        }

    /**
     * Written by setSelect; nothing in this class reads it.
     */
    internal var select = false
    protected var mPoint: Point? = null
    override fun convert(holder: ViewHolder, t: BaseMessage, position: Int) {
        // The listener reads onItem at click time, so a callback set after binding still takes
        // effect.
        holder.convertView.setOnClickListener {
            onItem?.let{ it() }
        }
    }

    protected fun showLongPressDialog(view: View, t: BaseMessage) {
        // The listener is still replaced here, returning false so the long click is not consumed.
        // This keeps a recycled view from keeping the popup listener of an earlier message.
        if (t.type == IMConversationType.CustomerSev || t.chatId == SystemNotificationAccount.officalId) {
            view.setOnLongClickListener {
                return@setOnLongClickListener false
            }
            return
        }
        view.setOnLongClickListener {
            // Voice messages call HttpCons.fetchSystemConfig before the popup opens.
            if (t.contentType == IMElemType.VoiceNew || t.contentType == IMElemType.Voice) {
                HttpCons.fetchSystemConfig()
            }
            Mloger.e("-------performHapticFeedback")
            ViratorUtils.oneShot(it.context)
            // The view stays disabled while the popup is up, and the dismiss callback re-enables
            // it and clears the pressed state.
            view.isEnabled = false
            // With no point set, the popup receives Point(), which is (0, 0).
            ChatLongPopup(it.context, t, mPoint ?: Point(),false, "",0, it).apply {
                setDelCallBack {
                    // The delete event carries the chatId, the message's dbId and the value 1.
                    EventBusUtils.post(EventChatDelMsg(t.chatId, t.message?.dbId!!, 1))
                }
                setWithdrawCallBack {
                    // The value handed to the withdraw callback is forwarded unchanged inside
                    // EventWithDrawMsg.
                    EventBusUtils.post(EventWithDrawMsg(it))
                }
                setDismissCallBack {
                    view.isEnabled = true
                    view.isPressed = false
                }
            }
            return@setOnLongClickListener true
        }
    }


    fun setSelect(sel: Boolean) {
        select = sel
    }
}
