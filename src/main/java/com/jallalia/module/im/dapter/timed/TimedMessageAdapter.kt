/*
 * Binds timed group messages into list rows, each showing the sender's avatar, a content preview
 * read from the message JSON, and a send time whose wording depends on how recent it is. Sender
 * details come from an in-adapter cache, the current user's own profile or the group manager, and
 * an async lookup fills the cache when none of these has an entry. A long-press turns on selection
 * mode for every row; taps then toggle task ids in mSelect, and the count is reported to a hosting
 * TimedMessageActivity. Outside selection mode, a tap opens either the detail screen or the edit
 * screen, depending on fPos, group ownership and who sent the message. The host reads the
 * selection through getSelectMessage and resets it through clearSelect.
 */
package com.jallalia.module.im.dapter.timed

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.blankj.utilcode.util.StringUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jallalia.im.basic.bean.IMBeanFriend
import com.jallalia.im.basic.bean.MsgAt
import com.jallalia.im.basic.bean.MsgText
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.visible
import com.jallalia.lib.framework.extend.mLaunchJob
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.framework.widget.adapter.CommonAdapter
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.im.IMGroupManager
import com.jallalia.lib.im.bean.BeanTimedMessage
import com.jallalia.lib.imageload.ImageLoader
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.lib.widget.face.QDQQFaceView
import com.jallalia.module.im.R
import com.jallalia.module.im.ui.group.timed_msg.AddTimedMsgActivity
import com.jallalia.module.im.ui.group.timed_msg.TimedMessageActivity
import com.jallalia.module.im.ui.group.timed_msg.TimedMessageDetailActivity
import com.jallalia.utlis.DensityUtil
import com.jallalia.utlis.JsonUtils
import com.jallalia.utlis.TimeUtils
import com.qmuiteam.qmui.widget.QMUIRadiusImageView2

import java.text.SimpleDateFormat
import java.util.Locale

/**
 * When fPos is 1, every tap outside selection mode opens the detail screen, whoever the sender is.
 */
class TimedMessageAdapter(
    val context: Context,
    val gid: Long,
    list: List<BeanTimedMessage>,
    val fPos: Int
) : CommonAdapter<BeanTimedMessage>(context, R.layout.item_timed_message, list) {

    private var mSelect = mutableListOf<Long>()
    /**
     * Keyed by sender id and written only by the async lookup in convert.
     */
    private val mFriendMap = mutableMapOf<Long, IMBeanFriend>()

    /**
     * Only the long-press handler sets this; nothing in this class turns it off.
     */
    var isSelectStatus = false

    override fun convert(holder: ViewHolder, t: BeanTimedMessage, position: Int) {
        val ivCheck = holder.getView<ImageView>(R.id.iv_check)
        val ivAvatar = holder.getView<QMUIRadiusImageView2>(R.id.iv_avartar)
        val tvContent = holder.getView<QDQQFaceView>(R.id.tv_content)
        val tvDate = holder.getView<TextView>(R.id.tv_date)
        val clItem = holder.getView<ConstraintLayout>(R.id.cl_item)
        var friendInfo: IMBeanFriend? = null
        val userId = t.sender_id
        tvDate.text = formatString(t.send_time)

        friendInfo = getFriendInfo(userId, gid)
        if (friendInfo == null) {
            // If the lookup returns null, nothing is cached and the avatar is left as it is, so
            // the next bind for this sender asks again.
            mLaunchJob(mMain) {
                val groupMemberRemark2 = IMGroupManager.getInstance().getGroupMemberInfoAsync(gid, userId).await()
                if (groupMemberRemark2 != null) {
                    mFriendMap[userId] = groupMemberRemark2
                    ImageLoader.loadAvatar(groupMemberRemark2.avatar, ivAvatar)
                }
            }
        } else {
            ImageLoader.loadAvatar(friendInfo.avatar, ivAvatar)
        }

        // At and TextNew messages are both JSON carrying a content field; an empty or unparsable
        // msg leaves the text view untouched.
        if (t.message.contentType == IMElemType.At.type) {
            val msg = t.message.msg as String?
            val parse: MsgAt? = if (!TextUtils.isEmpty(msg)) {
                try {
                    Gson().fromJson<MsgAt>(msg, object : TypeToken<MsgAt>() {}.type)
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
            } else {
                null
            }
            if (parse != null) {
                tvContent.text = parse?.content
            }
        } else if (t.message.contentType == IMElemType.TextNew.type) {
            val msg = t.message.msg as String?
            val parse: MsgText? = if (!TextUtils.isEmpty(msg)) {
                try {
                    Gson().fromJson<MsgText>(msg, object : TypeToken<MsgText>() {}.type)
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
            } else {
                null
            }
            if (parse != null) {
                tvContent.text = parse?.content
            }
        } else {
            // Any other content type shows a hint string in place of a preview.
            tvContent.text = StringUtils.getString(R.string.im_version_update_hint)
        }

        if (isSelectStatus) {
            ivCheck.visible()
            // The group owner may tick any row, while other users may tick only their own
            // messages; a disabled check makes the click handler ignore the tap.
            val isGroupAdmin = IMGroupManager.getInstance().isGroupOwner(gid, UserInfoUtils.getInstance().userId)
            ivCheck.isEnabled = if (isGroupAdmin) true else t.sender_id == UserInfoUtils.getInstance().userId
            ivCheck.isSelected = mSelect.contains(t.task_id)
            // The end margin is 0 in selection mode and 16dp otherwise; assigning the params back
            // makes the row lay out again.
            val lp = clItem.layoutParams
            if (lp is ViewGroup.MarginLayoutParams) {
                lp.setMarginEnd(0)
            }
            clItem.layoutParams = lp

        } else {
            ivCheck.gone()
            val lp = clItem.layoutParams
            if (lp is ViewGroup.MarginLayoutParams) {
                lp.setMarginEnd(DensityUtil.dp2px(context, 16))
            }
            clItem.layoutParams = lp
        }

        // Returning true consumes the long-press so no click follows it, and notifyDataSetChanged
        // rebinds every row with its check box shown.
        clItem.setOnLongClickListener {
            isSelectStatus = true
            notifyDataSetChanged()
            if (context is TimedMessageActivity) {
                context.selectTimedMessage()
            }
            true
        }
        // The last tap time is kept per bind and shared by the row and its check box, so two taps
        // 500 ms apart open only one screen because 500 is below 800.
        var time = 0L
        val click: (View) -> Unit = {
            if (!isSelectStatus) {
                if (System.currentTimeMillis() - time >= 800) {
                    time = System.currentTimeMillis()
                    // Outside fPos 1, the owner always gets the edit screen, a non-owner gets it
                    // for their own message, and everyone else gets the detail screen.
                    if (fPos == 1) {
                        TimedMessageDetailActivity.go(context, gid, JsonUtils.getJsonStr(t))
                    } else {
                        val isGroupAdmin =
                            IMGroupManager.getInstance().isGroupOwner(gid, UserInfoUtils.getInstance().userId)
                        if (isGroupAdmin) {
                            AddTimedMsgActivity.go(context, gid, JsonUtils.getJsonStr(t))
                        } else {
                            if (t.sender_id == UserInfoUtils.getInstance().userId) {
                                AddTimedMsgActivity.go(context, gid, JsonUtils.getJsonStr(t))
                            } else {
                                TimedMessageDetailActivity.go(context, gid, JsonUtils.getJsonStr(t))
                            }
                        }
                    }


                }
            } else {
                // Toggles membership in mSelect and the check state together, then reports the new
                // size to the host.
                if (ivCheck.isEnabled) {
                    if (!mSelect.contains(t.task_id)) {
                        mSelect.add(t.task_id)
                        ivCheck.isSelected = true
                    } else {
                        mSelect.remove(t.task_id)
                        ivCheck.isSelected = false
                    }
                    if (context is TimedMessageActivity) {
                        context.notifySelectItemCount(mSelect.size)
                    }
                }
            }
        }
        clItem.setOnClickListener(click)
        ivCheck.setOnClickListener(click)
    }

    /**
     * A time from today reads as the today string plus HH:mm, a time from earlier this year uses
     * the format without a year, and any older time uses the format with the year.
     */
    private fun formatString(time: Long): String {
        val when2Str: String
        if (TimeUtils.isToday(time)) {
            when2Str = StringUtils.getString(R.string.utils_today) + " " + TimeUtils.millis2String(
                time,
                SimpleDateFormat("HH:mm", Locale.getDefault())
            )
        } else {
            if (TimeUtils.isThisYear(time)) {
                when2Str = TimeUtils.millis2String(time, TimeUtils.LOCALE_FORMAT_CH_HM_NOYEAR)
            } else {
                when2Str = TimeUtils.millis2String(time, TimeUtils.LOCALE_FORMAT_CH_HM)
            }
        }
        return when2Str
    }


    /**
     * Only empties the set; rows keep their ticks on screen until they are rebound.
     */
    fun clearSelect() {
        mSelect.clear()
    }

    /**
     * Returns the cached member if there is one, the own profile for the current user, otherwise
     * the group manager's entry. The result
     * is not added to the cache here.
     */
    fun getFriendInfo(userId: Long, groupId: Long): IMBeanFriend? {
        var friendInfo: IMBeanFriend? = mFriendMap[userId]
        if (friendInfo == null) {
            // The current user's entry is built fresh on each call from the stored profile, and
            // any field missing there keeps the IMBeanFriend default.
            if (userId == UserInfoUtils.getInstance().userId) {
                val friend = IMBeanFriend()
                UserInfoUtils.getInstance().userInfo?.let { userInfo ->
                    userInfo.userIcon?.let {
                        friend.usericon = it
                    }
                    userInfo.nickname?.let {
                        friend.nickname = it
                    }
                    userInfo.id?.let {
                        friend.friendId = it
                    }
                    friend.vip = userInfo.vip
                    friend.pendantId = userInfo.pendantId
                    friend.concealAccount = userInfo.concealAccount
                }
                friendInfo = friend
            } else {
                // This synchronous lookup may return null, which is what triggers the async fetch
                // in convert.
                friendInfo = IMGroupManager.getInstance().getGroupMemberInfo(groupId, userId)
            }
        }
        return friendInfo
    }

    /**
     * Returns the adapter's own list, so changes the caller makes to it alter the selection here.
     */
    fun getSelectMessage(): MutableList<Long> {
        return mSelect
    }
}
