/*
 * Binds a chat message row for the delegates that extend this class. It runs the base binding,
 * wires the long-press dialog, and lets the message fill its own content. It then adjusts margins
 * and visibility for the `select` mode. While selecting, the gesture layout sends touches to the
 * checkbox, which adds or removes the message in the shared multi-select registry. A message
 * flagged `breath` gets a delayed background flash, posted on a main-thread handler that is
 * created lazily. The pending runnable is kept as a view tag so that a later rebind of the holder
 * can cancel it.
 */
package com.jallalia.module.im.dapter.chat.base

import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import com.jallalia.im.basic.enums.status.SendStatus
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.im.utils.ChatMsgReadMarkManager
import com.jallalia.lib.widget.bubble.CusRelativeLayout
import com.jallalia.module.im.R
import com.jallalia.module.im.dapter.CusGestureLayout
import com.jallalia.module.im.dapter.MsgFromItemDelagate
import com.jallalia.module.im.model.BaseMessage
import com.jallalia.module.im.ui.chat.utils.ChatMsgMultSelectUtils
import com.jallalia.utlis.DensityUtil

abstract class BaseFromToItemViewDelegate : BaseChatItemViewDelegate() {
    // Used to flash the background of a highlighted message
    private var mAnimatorHandler: Handler? = null

    /**
     * Order matters here: the base binding runs first, and `t.show(holder)` must come before the
     * selection-specific views are overridden below.
     */
    override fun convert(holder: ViewHolder, t: BaseMessage, position: Int) {
        super.convert(holder, t, position)
        val clsLayout = holder.getView<CusGestureLayout>(R.id.clsLayout)
        val relativeLayout = holder.getView<CusRelativeLayout>(R.id.rl_msg)
        showLongPressDialog(relativeLayout, t)

        relativeLayout.setUseTransparent(false)

        t.show(holder)

        holder.setVisible(R.id.checkbox, select)
        val checkBox = holder.getView<CheckBox?>(R.id.checkbox)

        val ff59 = DensityUtil.dp2px(relativeLayout.context, 59)
        val ff25 = DensityUtil.dp2px(relativeLayout.context, 25)
        // The end margin is changed only for `MsgFromItemDelagate` instances. For example, the
        // bubble's end gap is 25dp while selecting and 59dp otherwise, converted to pixels for the
        // current density.
        if (checkBox != null && this is MsgFromItemDelagate) {
            val params: ViewGroup.LayoutParams? = relativeLayout.layoutParams
            if (params is ViewGroup.MarginLayoutParams) {
                if (select) {
                    params.marginEnd = ff25
                } else {
                    params.marginEnd = ff59
                }
            }
            // Assigning the params back is what makes the view apply the changed margin and lay
            // itself out again.
            relativeLayout.layoutParams = params
        }
        // The tip is only shown for successfully sent messages outside multi-select
        holder.setVisible(R.id.fl_tip, !select && t.sendStatus == SendStatus.sendSuss)

        // Show if you have a read status
        val readStatusView = holder.convertView.findViewById<AppCompatImageView>(R.id.iv_read_status)
        // The icon hides while selecting or when `isPrivilege` is false. Otherwise it shows if
        // either the private or the group read check passes for the message.
        readStatusView?.visibility = if (select || !BaseMessage.isPrivilege) {
            View.GONE
        } else {
            if (ChatMsgReadMarkManager.isShowReadIcon(t.message)
                || ChatMsgReadMarkManager.isShowGroupReadStatus(t.message)) View.VISIBLE else View.GONE
        }

        holder.setChecked(R.id.checkbox, t.isMultSel)
        holder.setOnClickListener(R.id.checkbox, View.OnClickListener {
            // The flag is flipped before the registry call, so the branch sees the new state.
            // Removal is keyed by `serverId`, which is null when `message` is null.
            t.isMultSel = !t.isMultSel
            if (t.isMultSel) {
                ChatMsgMultSelectUtils.getInstance().addSelMsg(t)
            } else {
                ChatMsgMultSelectUtils.getInstance().removeSelMsg(t.message?.serverId)
            }
        })

        clsLayout.setTouch(select)
        // Every touch becomes a checkbox click. The result of `performClick` becomes the
        // listener's return value, which is true when a click listener ran, so the touch is
        // consumed.
        clsLayout.setOnTouchListener {
            holder.getView<CheckBox>(R.id.checkbox).performClick()
        }

        // A flash still pending for whatever this holder showed before is dropped on rebind.
        val cglBreath = holder.getView<View?>(R.id.cgl_breath)
        (cglBreath?.getTag(R.id.cgl_breath) as? Runnable)?.let { mAnimatorHandler?.removeCallbacks(it) }
        cglBreath?.setTag(R.id.cgl_breath, null)

        if (t.breath && cglBreath != null) {
            if (mAnimatorHandler == null) {
                mAnimatorHandler = Handler(Looper.getMainLooper())
            }

            // Clearing `t.breath` keeps a later rebind of the same message from flashing again.
            // Clearing the tag marks that nothing is pending.
            val breathTask = Runnable {
                t.breath = false
                cglBreath.setTag(R.id.cgl_breath, null)
                breathAnim(cglBreath)
            }
            cglBreath.setTag(R.id.cgl_breath, breathTask)
            // The flash starts 500ms after binding.
            mAnimatorHandler?.postDelayed(breathTask, 500)
        }
    }

    /**
     * Paints the row gray, then resets it to transparent 1000ms later on the same handler.
     */
    private fun breathAnim(cgl_breath: View) {
        cgl_breath.setBackgroundColor(
            ContextCompat.getColor(cgl_breath.context, R.color.gray_d7dce8))
        if (mAnimatorHandler == null) {
            mAnimatorHandler = Handler(Looper.getMainLooper())
        }

        mAnimatorHandler?.postDelayed({
            cgl_breath.setBackgroundColor(Color.TRANSPARENT)
        }, 1000)
    }
}
