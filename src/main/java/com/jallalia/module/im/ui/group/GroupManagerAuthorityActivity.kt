/*
 * Shows and edits a group's administrator permission switches. initUI loads the cached group
 * record for the id in the intent and closes the screen if none is found. initCSView then copies
 * its managerAuthority fields onto the switches. Each row click flips one cached flag and passes
 * it to setPermission, which sends all ten values to GroupSocketApi.setAuthority. Only after the
 * server accepts does it write the changed flags back into mGroupInfo, persist them through
 * IMGroupManager and redraw the switches.
 */
package com.jallalia.module.im.ui.group

import android.view.View
import com.jallalia.im.basic.bean.IMBeanGroup
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.extend.getExtraId
import com.jallalia.lib.extend.toBoolean
import com.jallalia.lib.extend.toInt
import com.jallalia.lib.im.IMGroupManager
import com.jallalia.lib.im.http.GroupSocketApi
import com.jallalia.module.im.R
import com.jallalia.utlis.AppUtils
import com.jallalia.utlis.JsonUtils
import com.jallalia.utlis.ToastUtil
import kotlinx.android.synthetic.main.activity_group_manager_authority.*

/**
 * @Describe 群主动授权
 * @Class GroupManagerAuthorityActivity
 */
class GroupManagerAuthorityActivity : BaseActivity(){

    // Group id read from the intent extra in initUI; every setAuthority and updateGroupInfo call
    // uses it.
    var mGroupId: Long = 0L
    // Cached group record. Every click handler reads its managerAuthority, and only the success
    // callback changes it, so a failed request leaves it as it was.
    var mGroupInfo: IMBeanGroup? = null

    override fun getContentViewId(): Int {
        return R.layout.activity_group_manager_authority
    }

    override fun initEventAndData() {
    }

    override fun initUI() {
        mGroupId = intent.getExtraId() as Long
        mGroupInfo = IMGroupManager.getInstance().getGroupInfoById(mGroupId)
        // Without a group record there is nothing to show or edit, so the screen closes before any
        // view setup.
        if (mGroupInfo == null) {
            finish()
            return
        }
        initCSView()
    }

    // Called on start and after each successful save; it only updates the views and never contacts
    // the server.
    fun initCSView() {
        mGroupInfo?.managerAuthority?.apply {
            // The first three switches show the inverse of their stored flag, while the other
            // seven show the flag directly; keep this in mind when adding or moving a row.
            cs_delete_member.isChecked = !deleteMember.toBoolean()
            cs_screenshot_notice.isChecked = !screenShot.toBoolean()
            cs_timer_clear.isChecked = !timerClear.toBoolean()
            cs_custom_avatar.isChecked = changeIcon.toBoolean()
            cs_ann_manager.isChecked = ann.toBoolean()
            cs_member_mute.isChecked = shutUpMember.toBoolean()
            cs_member_album.isChecked = albumLimit.toBoolean()
            cs_timed_message.isChecked = timerMsg.toBoolean()
            cs_withdraw_msg.isChecked = revoke.toBoolean()
            cs_message_interval.isChecked = messageInterval.toBoolean()
            // Because the timer-clear switch is inverted, the screenshot row is enabled exactly
            // when timerClear reads true.
            var enable = !cs_timer_clear.isChecked
            item_screenshot_notice.isEnabled = enable
            cs_screenshot_notice.isEnabled = enable
        }
    }

    // Each handler negates the cached flag, not the switch state. For example, a cached
    // deleteMember that reads true sends (!true).toInt() as delete_member.
    override fun initViewClick() {
        item_delete_member.setOnClickListener {
            val isOpen = mGroupInfo?.managerAuthority?.deleteMember?.toBoolean() ?: false
            setPermission(delete_member = (!isOpen).toInt())
        }
        item_screenshot_notice.setOnClickListener {
            val isOpen = mGroupInfo?.managerAuthority?.screenShot?.toBoolean() ?: false
            setPermission(screen_shot = (!isOpen).toInt())
        }
        // On the Huawei channel the timer-clear row is hidden, though its click listener is still
        // attached.
        item_timer_clear.visibility = if(AppUtils.isHuaweiChannel())  View.GONE else  View.VISIBLE
        item_timer_clear.setOnClickListener {
            val isOpen = mGroupInfo?.managerAuthority?.timerClear?.toBoolean() ?: false
            setPermission(timer_clear = (!isOpen).toInt())
        }
        item_custom_avatar.setOnClickListener {
            val isOpen = mGroupInfo?.managerAuthority?.changeIcon?.toBoolean() ?: false
            setPermission(change_icon = (!isOpen).toInt())
        }
        item_ann_manager.setOnClickListener {
            val isOpen = mGroupInfo?.managerAuthority?.ann?.toBoolean() ?: false
            setPermission(ann = (!isOpen).toInt())
        }
        item_member_mute.setOnClickListener {
            val isOpen = mGroupInfo?.managerAuthority?.shutUpMember?.toBoolean() ?: false
            setPermission(shut_up_member = (!isOpen).toInt())
        }
        item_member_album.setOnClickListener {
            val isOpen = mGroupInfo?.managerAuthority?.albumLimit?.toBoolean() ?: false
            setPermission(alumLimit = (!isOpen).toInt())
        }
        item_timed_message.setOnClickListener {
            val isOpen = mGroupInfo?.managerAuthority?.timerMsg?.toBoolean() ?: false
            setPermission(timer_msg = (!isOpen).toInt())
        }
        item_withdraw_msg.setOnClickListener {
            val isOpen = mGroupInfo?.managerAuthority?.revoke?.toBoolean() ?: false
            setPermission(revoke = (!isOpen).toInt())
        }
        item_message_interval.setOnClickListener {
            val isOpen = mGroupInfo?.managerAuthority?.messageInterval?.toBoolean() ?: false
            setPermission(messageInterval = (!isOpen).toInt())
        }
    }

    // A null argument means the value is unchanged. The request still carries all ten values,
    // filling each gap from the cache, or 0 when the cache has no value.
    private fun setPermission(
        delete_member: Int? = null, screen_shot: Int? = null, timer_clear: Int? = null,
        change_icon: Int? = null, ann: Int? = null, timer_msg: Int? = null, shut_up_member: Int? = null,
        alumLimit: Int? = null, revoke: Int? = null, messageInterval: Int? = null
    ) {
        // A timer-clear value of 0 forces the screenshot value to 0 in the same request, whatever
        // screen_shot was passed.
        GroupSocketApi.setAuthority(
            mGroupId,
            delete_member ?: mGroupInfo?.managerAuthority?.deleteMember ?: 0,
            if (timer_clear == 0) 0 else screen_shot ?: mGroupInfo?.managerAuthority?.screenShot ?: 0,
            timer_clear ?: mGroupInfo?.managerAuthority?.timerClear ?: 0,
            change_icon ?: mGroupInfo?.managerAuthority?.changeIcon ?: 0,
            ann ?: mGroupInfo?.managerAuthority?.ann ?: 0,
            timer_msg ?: mGroupInfo?.managerAuthority?.timerMsg ?: 0,
            shut_up_member ?: mGroupInfo?.managerAuthority?.shutUpMember ?: 0,
            alumLimit ?: mGroupInfo?.managerAuthority?.albumLimit ?: 0,
            revoke ?: mGroupInfo?.managerAuthority?.revoke ?: 0,
            messageInterval ?: mGroupInfo?.managerAuthority?.messageInterval ?: 0
        ).setOnSuss { _, _ ->
            delete_member?.apply { mGroupInfo?.managerAuthority?.deleteMember = this }
            screen_shot?.apply { mGroupInfo?.managerAuthority?.screenShot = this }
            // Mirrors the request: when timer-clear is saved as 0, screenShot is also set to 0 so
            // the cache matches what was sent.
            timer_clear?.apply {
                if (this == 0) mGroupInfo?.managerAuthority?.screenShot = this
                mGroupInfo?.managerAuthority?.timerClear = this
            }
            change_icon?.apply { mGroupInfo?.managerAuthority?.changeIcon = this }
            ann?.apply { mGroupInfo?.managerAuthority?.ann = this }
            timer_msg?.apply { mGroupInfo?.managerAuthority?.timerMsg = this }
            shut_up_member?.apply { mGroupInfo?.managerAuthority?.shutUpMember = this }
            alumLimit?.apply { mGroupInfo?.managerAuthority?.albumLimit = this }
            revoke?.apply { mGroupInfo?.managerAuthority?.revoke = this }
            messageInterval?.apply { mGroupInfo?.managerAuthority?.messageInterval = this }
            // Stores the updated permissions as JSON so other readers of IMGroupManager see the
            // new state.
            IMGroupManager.getInstance().updateGroupInfo(
                groupId = mGroupId,
                managerAuthority = JsonUtils.toJsonData(mGroupInfo?.managerAuthority)
            )
            // Redraws every switch, including the screenshot row's enabled state, from the updated
            // cache.
            initCSView()
        }.setOnFail { _, msg, _ ->
            ToastUtil.showShort(msg)
        }
    }
}
