/*
 * Renders a group-invitation chat card from a MsgGroupInvite parsed out of the message's msg JSON.
 * showMessage fills in the group name, an inviter line, the group avatar and a super badge, then
 * attaches the card to the bubble. The invite getter re-parses on each access, so the method keeps
 * one local copy. When parsing fails, the card is still attached with its layout defaults and the
 * direction-based background, but no click handler is set. The class is open, so subclasses
 * inherit this rendering.
 */
package com.jallalia.module.im.model

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.bean.MsgGroupInvite
import com.jallalia.lib.extend.toBoolean
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.im.IMFriendsManager
import com.jallalia.lib.im.extend.basic_extend.getFriendName
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.imageload.ImageLoader
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.lib.widget.face.QDQQFaceView
import com.jallalia.module.im.R
import com.jallalia.module.im.ui.group.GroupInviteDetailActivity
import com.jallalia.module.im.utils.ChatInfoUtils
import com.jallalia.utlis.Utils

open class GroupInviteMessage(message: IMBeanMessage) : BaseMessage() {

    init {
        setMessage(message)
    }

    override fun getSummaryFull(): String = summary

    override fun getSummary(): String = Utils.getContext().getString(R.string.im_someone_invite_you_join_group)

    override fun showMessage(bubbleView: RelativeLayout, context: Context, holder: ViewHolder) {
        // Passing bubbleView with attachToRoot false gives the card RelativeLayout layout params
        // without attaching it; it is added later, after the background is set.
        val view = LayoutInflater.from(context).inflate(R.layout.msg_group_invite, bubbleView, false)
        val detailView = view.findViewById<QDQQFaceView>(R.id.tvDetail)
        val middleTextView = view.findViewById<TextView>(R.id.tv_official)
        val textView = view.findViewById<QDQQFaceView>(R.id.tvInviteHint)
        val avatarImageView = view.findViewById<ImageView>(R.id.imgGroupAvatar)
        val invite = invite

        if (invite != null) {
            // The inviter is either the current user or a friend
            val inviterName = if (message?.contactId == UserInfoUtils.getInstance().userId) {
                UserInfoUtils.getInstance().userInfo?.nickname
            } else {
                IMFriendsManager.getInstance().getFriendInfo(message?.contactId ?: 0L)?.getFriendName()
            }
            val inviteMessage = StringBuilder()
                .append("\"")
                .append(inviterName ?: "")
                .append("\"")
                .append(textView.context.getString(R.string.im_someone_invite_you_join_group))
                .toString()

            textView.text = invite.group_name
            detailView.text = inviteMessage
            // A truthy avatar_type loads one avatar URL, and an empty avatar shows default_head.
            // Otherwise avatar is a comma-separated list, so "a,b,c" becomes three entries
            // composed with group_id.
            if (invite.avatar_type.toBoolean()) {
                ImageLoader.loadAvatar(invite.avatar, avatarImageView)
            } else if (TextUtils.isEmpty(invite.avatar)) {
                ImageLoader.loadAvatar("", avatarImageView, integer = R.drawable.default_head)
            } else {
                ChatInfoUtils.loadGroupIcon(
                    avatarImageView,
                    invite.group_id, invite.avatar.split(",").toTypedArray()
                )
            }

            ChatInfoUtils.showSuperIcon(middleTextView, invite.isSuper)

            bubbleView.setOnClickListener {
                GroupInviteDetailActivity.go(
                    context,
                    invite,
                    message?.dbId ?: 0L,
                    message?.createTime ?: 0L
                )
            }
        }

        // Applied whether or not the invite parsed; own messages and others use different card
        // drawables.
        if (isSelf) bubbleView.setBackgroundResource(R.drawable.layer_card_to)
        else bubbleView.setBackgroundResource(R.drawable.layer_card_from)

        bubbleView.addView(view)
        initTimerClear(holder)
    }

    val invite: MsgGroupInvite?
        get() {
            // Null or empty msg and malformed JSON both return null, which skips the whole filling
            // block above.
            val msg = message?.msg
            return if (!TextUtils.isEmpty(msg)) {
                try {
                    JsonUtils.getDefaultGson().fromJson(msg, MsgGroupInvite::class.java)
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
            } else {
                null
            }
        }
}
