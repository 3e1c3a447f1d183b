/*
 * Renders a reply bubble whose quoted message came from a group chat, reusing the reply layout and
 * behaviour of ReplyMessageNew. viewChildReply adjusts the layout it is given: it shows the time
 * and group-name rows and stretches the containers to full width. When the payload is a
 * MsgReplyFromGroup, it fills in the send time, the group name and the sender name, and colours
 * them by message direction. isNeedResetLayout then decides whether the time can share the
 * sender's row. getReplyText supplies the parsed payload and returns null when the JSON is empty
 * or invalid.
 */
package com.jallalia.module.im.model

import android.graphics.Paint
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.StringUtils
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.bean.MsgReplyFromGroup
import com.jallalia.im.basic.bean.MsgReplyNew
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.visible
import com.jallalia.lib.im.IMGroupManager
import com.jallalia.lib.im.extend.basic_extend.getGroupName
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.lib.widget.face.QDQQFaceView
import com.jallalia.module.im.R
import com.jallalia.module.im.widget.linktext.AutoLinkTextView
import com.jallalia.utlis.TimeUtils
import com.jallalia.utlis.Utils

import org.jetbrains.anko.singleLine
import org.jetbrains.anko.textColor

class ReplyFromGroupMessage(message: IMBeanMessage) : ReplyMessageNew(message) {
    /**
     * Expanded state of the quoted text, kept per message object; it starts expanded here, unlike
     * ReplyMessage where it starts collapsed.
     */
    private var isShowAll = true

    override fun isShowAll(): Boolean {
        return isShowAll
    }

    override fun setShowAll(isShowAll: Boolean) {
        this.isShowAll = isShowAll
    }

    override fun viewChildReply(view: View, msg: MsgReplyNew) {
        val ivScrollIndex = view.findViewById<ImageView>(R.id.iv_scroll_index)
        val viewScrollIndex = view.findViewById<View>(R.id.view_scroll_index)
        val tvThisTime = view.findViewById<TextView>(R.id.tv_this_time)
        val ftSend = view.findViewById<FrameLayout>(R.id.ft_send)
        val tvSender = view.findViewById<TextView>(R.id.tv_sender)
        val qdfvGroupName = view.findViewById<QDQQFaceView>(R.id.qdfv_group_name)
        val clReference = view.findViewById<ConstraintLayout>(R.id.cl_reference)
        val llReplyParent = view.findViewById<ConstraintLayout>(R.id.ll_reply_parent)
        val ivOpen = view.findViewById<ImageView>(R.id.iv_open)
        val tvReplyC = view.findViewById<AutoLinkTextView>(R.id.tv_reply_c)
        // The time and group-name rows are forced visible and the expand arrow and scroll index
        // are hidden, so this variant always shows the quote fully without a toggle.
        tvThisTime.visible()
        qdfvGroupName.visible()
        ivOpen.gone()
        ivScrollIndex.gone()
        viewScrollIndex.setOnClickListener {

        }
        // Reference block, reply container and reply text are all set to MATCH_PARENT, so the
        // bubble takes the full available width instead of wrapping its content.
        clReference.layoutParams = clReference.layoutParams.apply {
            width = ConstraintLayout.LayoutParams.MATCH_PARENT
        }
        llReplyParent.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        tvReplyC.layoutParams?.apply {
            width = ConstraintLayout.LayoutParams.MATCH_PARENT
            tvReplyC.layoutParams = this
        }

        // The sender name may wrap onto several lines, because a group remark can be long.
        tvSender.apply {
            maxLines = Int.MAX_VALUE
            singleLine = false
        }

        (msg as? MsgReplyFromGroup)?.let {
            // Only a MsgReplyFromGroup payload fills these rows; any other MsgReplyNew leaves them
            // with whatever the layout already held.
            val sendTime = TimeUtils.getNewChatTime(it.sendTime, true)
            tvThisTime.text = sendTime
            val group = IMGroupManager.getInstance().getGroupInfoById(it.groupId)
            // The locally cached group info is preferred, so a renamed group shows its current
            // name; the name stored in the message is the fallback when the group is not cached.
            val groupName = group?.getGroupName() ?: it.groupName
            qdfvGroupName.text = StringUtils.getString(R.string.im_from_group) + groupName
            // The remark lookup uses chatId for sent messages, and otherwise the logged-in user's
            // id, or 0 when that id is null.
            val userId = if (isSelf()) chatId else UserInfoUtils.getInstance().userId?.toLong() ?: 0L
            var userRemark = IMGroupManager.getInstance().getGroupMemberRemark(it.groupId, userId)
            // When no group-member remark exists, the friend nickname carried in the payload is
            // displayed instead.
            if (userRemark.isNullOrEmpty()) {
                userRemark = it.friendNickname
            }
            tvSender.text = userRemark
            if (isSelf()) {
                qdfvGroupName.setTextColor(ContextCompat.getColor(Utils.getContext(), R.color.green_547980_70))
                tvThisTime.setTextColor(ContextCompat.getColor(Utils.getContext(), R.color.green_547980_70))
                tvSender.textColor = ContextCompat.getColor(Utils.getContext(), R.color.green_284057_65)
            } else {
                qdfvGroupName.setTextColor(ContextCompat.getColor(Utils.getContext(), R.color.theme_sub_text_color))
                tvThisTime.setTextColor(ContextCompat.getColor(Utils.getContext(), R.color.theme_sub_text_color))
                tvSender.textColor = ContextCompat.getColor(Utils.getContext(), R.color.theme_text_color2)
            }
            // If name and time fit on one line, the time is re-anchored to the sender's row. Its
            // top and bottom are aligned to tv_sender and its end to the parent (id 0), and the
            // quoted content is moved directly below the sender.
            if (isNeedResetLayout(userRemark, sendTime, tvSender.textSize, tvThisTime.textSize)) {
                tvThisTime.layoutParams = (tvThisTime.layoutParams as ConstraintLayout.LayoutParams).apply {
                    width = ConstraintLayout.LayoutParams.WRAP_CONTENT
                    topToTop = R.id.tv_sender
                    bottomToBottom = R.id.tv_sender
                    topToBottom = ConstraintLayout.NO_ID
                    bottomToTop = ConstraintLayout.NO_ID
                    startToEnd = ConstraintLayout.NO_ID
                    startToStart = ConstraintLayout.NO_ID
                    endToEnd = 0
                }
                ftSend.layoutParams = (ftSend.layoutParams as ConstraintLayout.LayoutParams).apply {
                    topToBottom = tvSender.id
                }
            }
        }
    }

    /**
     * Measures both strings with a Paint at each view's text size. It returns true when their
     * combined width is less than the screen width minus 189dp of fixed margins. For example, on a
     * 1080px screen at density 3, 1080 − 567 = 513px; a 200px name plus a 150px time is 350px, so
     * the result is true.
     */
    private fun isNeedResetLayout(name: String, time: String, nameSize: Float, timeSize: Float): Boolean {
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.textSize = nameSize
        val nameLength = paint.measureText(name)
        paint.textSize = timeSize
        val timeLength = paint.measureText(time)
        val messageScreenWidth = ScreenUtils.getScreenWidth() - SizeUtils.dp2px((60 + 60 + 54 + 15).toFloat())
        return nameLength + timeLength < messageScreenWidth
    }

    /**
     * Parses the message JSON as MsgReplyFromGroup; an empty string or a parse exception yields
     * null.
     */
    override fun getReplyText(): MsgReplyFromGroup? {
        val json = this.message?.msg
        if (!TextUtils.isEmpty(json)) {
            try {
                return JsonUtils.getDefaultGson().fromJson(json, MsgReplyFromGroup::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return null
    }
}
