/*
 * Renders the entries of a merged message bundle, one row per entry, with the sender's name and
 * time. An avatar appears only where a run of messages from one sender begins. Each row's content
 * area is filled by the entry's own obtainView, which receives this adapter, the container and the
 * position. Left margins differ for nested merge entries, and the final row gets its own spacing
 * and divider.
 */
package com.jallalia.module.im.dapter

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.invisible
import com.jallalia.lib.extend.visible
import com.jallalia.lib.framework.widget.adapter.CommonAdapter
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.imageload.ImageLoader
import com.jallalia.lib.utlis.TimeUtils
import com.jallalia.module.im.R
import com.jallalia.module.im.model.mergemsg.AbsractMergeMessage
import com.jallalia.utlis.DensityUtil

class MergeMsgAdapter(
    context: Context,
    mDatas: List<out AbsractMergeMessage>,
    val messageId: Long,
    val destroy: Int,
) : CommonAdapter<AbsractMergeMessage>(
    context, R.layout.item_merge_parent_msg, mDatas as List<AbsractMergeMessage>
) {


    override fun convert(holder: ViewHolder, t: AbsractMergeMessage, position: Int) {
        val flContent = holder.getView<FrameLayout>(R.id.fl_content)
        val tvNickName = holder.getView<TextView>(R.id.tv_nickname)
        val tvDate = holder.getView<TextView>(R.id.tv_date)
        val bottomLine = holder.getView<View>(R.id.bottomLine)
        val lastBottomLine = holder.getView<View>(R.id.lastBottomLine)
        val ivAvatar = holder.getView<ImageView>(R.id.iv_avatar)

        // Nested merge entries get a 6dp left margin; all other entries get 12dp.
        if (t.msgMergeChild.contentType == IMElemType.Merge) {
            (flContent.layoutParams as ConstraintLayout.LayoutParams).leftMargin = DensityUtil.dp2px(flContent.context, 6)
        } else {
            (flContent.layoutParams as ConstraintLayout.LayoutParams).leftMargin = DensityUtil.dp2px(flContent.context, 12)
        }
        // The avatar appears only when the sender changes. For senders A, A, B, rows 0 and 2 show
        // it. Row 1 uses invisible rather than gone, so it keeps the avatar's space and its
        // content stays aligned.
        if (position == 0 || mDatas[position - 1].msgMergeChild.userId != mDatas[position].msgMergeChild.userId) {
            ivAvatar.visible()
            ImageLoader.loadAvatar(t.msgMergeChild.userIcon, ivAvatar)
        } else {
            ivAvatar.invisible()
        }
        tvNickName.text = t.msgMergeChild.userName
        tvDate.text = TimeUtils.millis2String(t.msgMergeChild.createTime)
        flContent.run {
            // Clearing first stops a recycled row from keeping the previous entry's view alongside
            // the new one.
            removeAllViews()
            addView(t.obtainView(this@MergeMsgAdapter, this, position))
        }

        // Both branches set every margin and both lines, because a recycled holder keeps whatever
        // its last bound row left there. The last row gets 18dp inside, 50dp below the item and
        // the final-line style.
        if (position == mDatas.size -1) {
            (flContent.layoutParams as ConstraintLayout.LayoutParams).bottomMargin = DensityUtil.dp2px(flContent.context, 18)
            bottomLine.gone()
            lastBottomLine.visible()
            (holder.itemView.layoutParams as RecyclerView.LayoutParams).bottomMargin = DensityUtil.dp2px(flContent.context, 50)
        } else {
            (flContent.layoutParams as ConstraintLayout.LayoutParams).bottomMargin = DensityUtil.dp2px(flContent.context, 12)
            bottomLine.visible()
            lastBottomLine.gone()
            (holder.itemView.layoutParams as RecyclerView.LayoutParams).bottomMargin = DensityUtil.dp2px(flContent.context, 0)
        }
    }

}
