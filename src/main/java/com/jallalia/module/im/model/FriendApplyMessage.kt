/*
 * Renders a friend-request chat message whose payload is a JSON BeanFriendApp stored in the
 * message's msg text. The friendApp getter parses that JSON on every access, so showMessage copies
 * it into a local once and builds a card from its name, icon and greeting. A tap on the bubble
 * resets the stored request's read status and looks up the friend and apply records by friendId.
 * It then opens the contact screen in a mode derived from those records, and getSummary supplies
 * the one-line text.
 */
package com.jallalia.module.im.model

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.app.hubert.guide.util.LogUtil
import com.jallalia.im.basic.bean.BeanFriendApp
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.im.IMFriendsManager
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.im.dbsel.updateFriendApplyStatus
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.imageload.ImageLoader
import com.jallalia.module.im.R
import com.jallalia.module.im.ui.contact.NewContactInfoActivity
import com.jallalia.utlis.DensityUtil
import com.jallalia.utlis.Utils
import com.tencent.mars.xlog.Mloger

class FriendApplyMessage(message: IMBeanMessage) : BaseMessage() {

    init {
        setMessage(message)
    }

    override fun getSummary(): String {
            return friendApp?.name +
                   Utils.getContext().getString(R.string.im_he_request_add_you)
        }

    override fun showMessage(bubbleView: RelativeLayout, context: Context, holder: ViewHolder) {
        val view = LayoutInflater.from(context).inflate(R.layout.item_msg_friend_apply, null)
        val ivIcon = view.findViewById<ImageView>(R.id.iv_icon)
        val tvName = view.findViewById<TextView>(R.id.tv_name)
        val tvGreet = view.findViewById<TextView>(R.id.tv_greet)
        val friendApp = friendApp
        tvName.text = friendApp?.name
        ImageLoader.loadAvatar(friendApp?.icon, ivIcon)
        if (friendApp?.applyMsg != null) tvGreet.text = friendApp?.applyMsg
        bubbleView.addView(view)
        // This runs after addView because a view inflated with a null root has no layout params
        // until the parent supplies them. The width is the screen width minus 40dp, so a 1080px
        // screen at density 3 gives 960px.
        view.layoutParams.width = DensityUtil.getScreenWidth(context) - DensityUtil.dp2px(context, 40)
        bubbleView.setOnClickListener {
            if (friendApp != null) {
                // Runs on every tap, before the friend and apply records below are read.
                IMManagerExt.getInstance().friendsManager.updateFriendApplyStatus(friendApp.friendId, readStatus = 0)
                val friend = IMFriendsManager.getInstance().getFriendInfo(friendApp.friendId)
                val apply = IMFriendsManager.getInstance().getFriendApplyById(friendApp.friendId)
                // 1: pending request; for an existing friend 3 if the request was accepted, otherwise 4
                var type = 1
                if (friend != null && (apply == null || apply.status != 1)) {
                    // For example, no friend record gives 1. A friend with apply status 2 gives 3.
                    // A friend with no apply record, or a status other than 1 or 2, gives 4. A
                    // friend with status 1 stays 1.
                    type = if (apply != null && apply.status == 2) 3 else 4
                }
                // Falls back to fri_cmd when there is no apply record or it has no method;
                // isApplyExpire is null whenever there is no apply record.
                val requestType = apply?.method ?: "fri_cmd"
                LogUtil.d("---------------requestType--------------------$requestType")
                NewContactInfoActivity.go(
                    context, type, friendApp.friendId, friendApp.name, friendApp.icon, friendApp.way,
                    requestType = requestType, isApplyExpire = apply?.day3check()
                )
            }
        }
    }

    val friendApp: BeanFriendApp?
        get() {
            Mloger.d("${message?.msg}")
            val msg = message?.msg
            // An empty or null msg and malformed JSON both yield null rather than throwing.
            return if (!TextUtils.isEmpty(msg)) {
                try {
                    JsonUtils.getDefaultGson().fromJson(msg, BeanFriendApp::class.java)
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
            } else null
        }
}
