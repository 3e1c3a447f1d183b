/*
 * Shows one scheduled group message read-only, built from a group id and a JSON-encoded timed
 * message passed in the launch intent. initEventAndData decodes the message and closes the screen
 * if that yields nothing; otherwise showTimedMessage fills the content text, the sender header and
 * the send-time subtitle. Sender details come from the current user's profile when the sender is
 * the current user, or from a group member lookup for anyone else. When that lookup returns
 * nothing, an asynchronous member request on the main coroutine scope fills the header once it
 * resolves.
 */
package com.jallalia.module.im.ui.group.timed_msg

import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView

import com.blankj.utilcode.util.StringUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jallalia.im.basic.bean.IMBeanFriend
import com.jallalia.im.basic.bean.MsgAt
import com.jallalia.im.basic.bean.MsgText
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.extend.getExtraData
import com.jallalia.lib.extend.getExtraId
import com.jallalia.lib.extend.visible
import com.jallalia.lib.framework.extend.mLaunchJob
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.im.IMGroupManager
import com.jallalia.lib.im.bean.BeanTimedMessage
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.imageload.ImageLoader
import com.jallalia.lib.sticket.utils.EmojixUtils
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.lib.widget.CusAppActionLayout
import com.jallalia.module.im.R
import com.jallalia.utlis.DensityUtil
import com.jallalia.utlis.TimeUtils

import org.jetbrains.anko.startActivity

class TimedMessageDetailActivity : BaseActivity() {
    companion object {
        /**
         * @param messageJson JSON of a [BeanTimedMessage]
         */
        fun go(context: Context, groupId: Long, messageJson: String) {
            // initEventAndData reads these extras back through getExtraId and getExtraData and
            // casts them to Long and String.
            context.startActivity<TimedMessageDetailActivity>("extraId" to groupId, "extraData" to messageJson)
        }
    }

    override fun getContentViewId(): Int = R.layout.activity_timed_message_detail

    override fun initEventAndData() {
        // Both casts require the extras to be present with these exact types; a missing or
        // differently typed extra throws here.
        val jsonStr = intent.getExtraData() as String
        val groupId = intent.getExtraId() as Long
        var btm: BeanTimedMessage? = null
        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                // Malformed JSON is caught and logged, leaving btm null so the screen closes
                // below.
                btm = Gson().fromJson<BeanTimedMessage>(jsonStr, object : TypeToken<BeanTimedMessage>() {}.type)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        if (btm == null) {
            // finish() does not stop this method, so the null-safe let below is what skips
            // rendering.
            finish()
        }
        btm?.let {
            showTimedMessage(groupId, btm)
        }
    }

    private fun showTimedMessage(gid: Long, btm: BeanTimedMessage) {
        // Only TextNew and At messages yield text: their msg JSON is decoded and its content used,
        // while any other type yields null.
        val content = btm.message.let {
            return@let when(it.contentType){
                IMElemType.TextNew.type->{
                    val json = it.msg
                    var msg: MsgText? = null
                    if (!TextUtils.isEmpty(json)) {
                        try {
                            msg = JsonUtils.defaultGson.fromJson(json, MsgText::class.java)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    // An empty or unparsable payload gives "", which still overwrites the text
                    // view, unlike the null case.
                    msg?.content ?:""
                }

                IMElemType.At.type ->{
                    val json = it.msg
                    var msg: MsgAt? = null
                    if (!TextUtils.isEmpty(json)) {
                        try {
                            msg = JsonUtils.defaultGson.fromJson(json, MsgAt::class.java)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    msg?.content ?:""
                }
                else->null
            }
        }
        // Other content types leave the text view untouched
        if (content != null) {
            findViewById<TextView>(R.id.tv_content).text = content
        }
        findViewById<CusAppActionLayout>(R.id.cusAppActionBar).let {
            val senderId = btm.sender_id

            it.setIconVisibility(true)
            // For the current user this is never null; for other members it is null when the
            // lookup has no entry.
            val friendInfo = getFriendInfo(senderId, gid)
            if (null == friendInfo) {
                // Not cached locally: load the member remotely
                mLaunchJob(mMain) {
                    val result = IMGroupManager.instance.getGroupMemberInfoAsync(gid, senderId)
                    val imBeanFriend = result.await()
                    if (imBeanFriend != null) {
                        ImageLoader.loadAvatar(imBeanFriend.avatar, it.icon)

                        val is_me_timed_msg = StringUtils.getString(R.string.im_who_timed_msg)
                        it.setTitleText(imBeanFriend.friendOrGroupName)
                        it.endTitle.text = is_me_timed_msg
                    }
                }
            } else {
                // Same header filling as the asynchronous branch, done synchronously from the
                // available info.
                ImageLoader.loadAvatar(friendInfo.avatar, it.icon)
                val is_me_timed_msg = StringUtils.getString(R.string.im_who_timed_msg)
                it.setTitleText(friendInfo.friendOrGroupName)
                it.endTitle.text = is_me_timed_msg

            }
        }
        EmojixUtils.wrapView(findViewById<TextView>(R.id.tv_content))

        findViewById<CusAppActionLayout>(R.id.cusAppActionBar).let {
            val t = it.subtitle
            t.visible()
            // send_time is passed to millis2String, so it is read as epoch milliseconds.
            t.text = TimeUtils.millis2String(btm.send_time, TimeUtils.DEFAULT_FORMAT2)
            // The subtitle's alpha follows every value the action bar reports, so it fades with
            // the bar.
            it.setAlphaListener {
                t.alpha = it
            }
            // The cast requires the subtitle to sit in a FrameLayout; it is pinned to bottom-start
            // with a 32 dp start margin converted to pixels.
            val params = t.layoutParams as FrameLayout.LayoutParams
            params.gravity = Gravity.START or Gravity.BOTTOM
            params.marginStart = DensityUtil.dp2px(mActivity, 32)
        }
    }

    /**
     * Returns a freshly built object for the current user, copying icon, nickname and id only when
     * non-null; if the profile is null the object stays unfilled but is still returned.
     */
    fun getFriendInfo(userId: Long, groupId: Long): IMBeanFriend? {
        val selfUserId = UserInfoUtils.instance.userId
        if (selfUserId != null && userId == selfUserId) {
            // The sender is the current user: build the info from the own profile
            val friendInfo = IMBeanFriend()
            val userInfo = UserInfoUtils.instance.userInfo
            userInfo?.let {
                userInfo.userIcon?.let {
                    friendInfo.usericon = it
                }
                userInfo.nickname?.let {
                    friendInfo.nickname = it
                }
                userInfo.id?.let {
                    friendInfo.friendId = it
                }
                friendInfo.vip = it.vip
                friendInfo.pendantId = it.pendantId
                friendInfo.concealAccount = it.concealAccount
            }
            return friendInfo
        }
        // Any other sender, or a null own user id, goes to the group member lookup, whose null
        // result triggers the remote load.
        return IMGroupManager.instance.getGroupMemberInfo(groupId, userId)
    }

}
