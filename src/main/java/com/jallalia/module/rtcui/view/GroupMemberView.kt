/*
 * Shows one member as an inflated layout with an avatar image and a cover image that is visible
 * while the member is outside the room. setMemberInfo must run first, because it fills the
 * lateinit field that refreshMember reads; calling refreshMember earlier throws. After that,
 * refreshMember compares incoming data with the stored state and redraws only the avatar or only
 * the cover when that field differs.
 */
package com.jallalia.module.rtcui.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.request.RequestOptions
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.visible
import com.jallalia.lib.imageload.GlideApp
import com.jallalia.module.rtcui.R
import com.jallalia.module.rtcui.RtcMemberInfo

/**
 * 成员的view
 */
class GroupMemberView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * 成员信息
     */
    private lateinit var mMemberInfo: RtcMemberInfo

    /**
     * Inflating with this view as root attaches the layout's children here, so findViewById can
     * reach iv_avatar and iv_cover.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.rtc_ui_group_member, this)
    }

    /**
     * 更新用户头像信息
     */
    private fun updateUserAvatar() {
        // Shows default_head until the image loads, and also when the URL fails to load.
        GlideApp.with(context)
            .load(mMemberInfo.avatarUrl)
            .apply(RequestOptions().placeholder(R.drawable.default_head))
            .into(findViewById<ImageView>(R.id.iv_avatar))
    }

    /**
     * 刷新覆盖图,不在房间内时显示
     */
    private fun updateRoomStatus() {
        // An in-room member hides the cover; anyone else shows it.
        if (mMemberInfo.isInRoom) {
            findViewById<ImageView>(R.id.iv_cover).gone()
        } else {
            findViewById<ImageView>(R.id.iv_cover).visible()
        }
    }


    fun refreshMember(memberInfo: RtcMemberInfo) {

        // TextUtils.equals treats two nulls as equal, so a URL that stays null causes no reload.
        if (!TextUtils.equals(mMemberInfo.avatarUrl, memberInfo.avatarUrl)) {
            //头像发生改变的时候
            mMemberInfo.avatarUrl = memberInfo.avatarUrl
            updateUserAvatar()
        }

        // Only the stored flag is updated before redrawing, so updateRoomStatus reads the new
        // value.
        if (memberInfo.isInRoom != mMemberInfo.isInRoom) {
            //加入房间发生改变
            mMemberInfo.isInRoom = memberInfo.isInRoom
            updateRoomStatus()
        }

    }


    /**
     * 初始化成员的数据
     */
    fun setMemberInfo(memberInfo: RtcMemberInfo) {
        // Both updates run here so a freshly bound view is fully drawn without waiting for a
        // refreshMember difference.
        mMemberInfo = memberInfo.copy()
        updateUserAvatar()
        updateRoomStatus()
    }
}
