/*
 * A group settings screen that lets the group owner, and managers to the extent of their granted
 * authority, view and toggle group options. initUI loads the group bean from the intent extra and
 * registers for EventBus events. Each onStart refreshes that bean from IMGroupManager and setData
 * picks which rows to show for the current user. initEventAndData copies the bean's flags into the
 * switches. Most click handlers flip a switch first, send the change through GroupSocketApi or
 * IMGroupManager, flip it back on failure and update the cached group info on success, while
 * EventBus subscribers keep switches in step with changes pushed from elsewhere.
 */
package com.jallalia.module.im.ui.group

import android.view.View
import android.widget.TextView
import com.google.gson.JsonElement
import com.jakewharton.rxbinding2.view.RxView
import com.jallalia.im.basic.bean.IMBeanGroup
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.event.EventAlbumUploadLimit
import com.jallalia.im.basic.event.EventGroupMessageInterval
import com.jallalia.im.basic.event.EventShutUp
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.extend.getExtraData
import com.jallalia.lib.extend.setOnDebouncedClickListener
import com.jallalia.lib.extend.show
import com.jallalia.lib.extend.toBoolean
import com.jallalia.lib.extend.toInt
import com.jallalia.lib.extend.visible
import com.jallalia.lib.im.IMDataCallBack
import com.jallalia.lib.im.IMGroupManager
import com.jallalia.lib.im.IMUserInfo
import com.jallalia.lib.im.http.GroupSocketApi
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.lib.widget.CusUserItem
import com.jallalia.lib.widget.CustomSwitch
import com.jallalia.lib.widget.dialog.ProgressDialog
import com.jallalia.module.im.R
import com.jallalia.module.im.bean.BeanNoManager
import com.jallalia.module.im.send.MessageClient
import com.jallalia.module.im.ui.friends.MessageIntervalDialogFragment
import com.jallalia.module.im.ui.group.member.GroupManagerListActivity
import com.jallalia.module.im.ui.group.member.GroupMemberAlbumActivity
import com.jallalia.module.im.ui.group.member.GroupMemberMuteActivity
import com.jallalia.module.im.ui.group.member.TransferOwnerActivity
import com.jallalia.module.im.utils.ChatInfoUtils
import com.jallalia.utlis.ToastUtil
import com.jallalia.utlis.Utils
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.activity_group_manage.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity

/**
 * Every handler reads the group id from mData, so the rest of the screen depends on initUI having
 * found a bean in the intent.
 */
class GroupManageActivity : BaseActivity() {

    /**
     * 群资料
     */
    private var mData: IMBeanGroup? = null


    /**
     * When the intent carries no IMBeanGroup the activity finishes and returns before registering
     * with EventBus.
     */
    override fun initUI() {

        mData = intent.getExtraData() as? IMBeanGroup

        if (mData == null) {
            finish()
            return

        }

        // Paired with the unregister call in onDestroy so the four onMessageEvent subscribers stop
        // receiving events once the screen is gone.
        EventBusUtils.register(this)

    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusUtils.unregister(this)
    }

    override fun onStart() {
        super.onStart()
        // Runs on every return to the screen, so rows reflect authority changes made while another
        // page was open; the elvis keeps the old bean when the group is not cached.
        mData = IMGroupManager.getInstance().getGroupInfoById(mData!!.id) ?: mData
        setData()
    }

    /**
     * Visibility is decided in layers. Owner-only rows are hidden first, then manager rows follow
     * managerAuthority (shutUpMember drives the ban and mute rows, albumLimit the album row,
     * messageInterval the interval row), and an owner has all rows turned back on. Example: a
     * manager with shutUpMember=1 and albumLimit=0 sees ban, mute, function-message and
     * invite-message rows but not the member album row.
     */
    fun setData() {
        if (null == mData) return
        // Falls back to an empty list, so the manager row reads a count of 0 when the cache has no
        // manager list.
        val manageList = IMGroupManager.getInstance().getMangerList(mData!!.id) ?: arrayListOf()
        findViewById<CusUserItem>(R.id.item_manager).value =
            Utils.getContext().getString(R.string.im_person, manageList.size.toString())
        findViewById<CusUserItem>(R.id.item_manager).visibility = View.GONE
        findViewById<CusUserItem>(R.id.item_transfer).visibility = View.GONE
        findViewById<CusUserItem>(R.id.item_look).visibility = View.GONE
        findViewById<CusUserItem>(R.id.item_review).visibility = View.GONE
        findViewById<CusUserItem>(R.id.item_group_name_edit).visibility = View.GONE
        findViewById<CusUserItem>(R.id.item_group_member_num).visibility = View.GONE
        findViewById<CusUserItem>(R.id.item_album_admin_limit).visibility = View.GONE
        item_group_member_show.visibility = View.GONE
        findViewById<CusUserItem>(R.id.item_show_group_func_message).visibility = View.VISIBLE
        findViewById<CusUserItem>(R.id.item_show_invite_message).visibility = View.VISIBLE
        findViewById<CusUserItem>(R.id.item_ban).visibility =
            if (mData?.managerAuthority?.shutUpMember.toBoolean()) View.VISIBLE else View.GONE
        findViewById<CusUserItem>(R.id.item_member_mute).visibility =
            if (mData?.managerAuthority?.shutUpMember.toBoolean()) View.VISIBLE else View.GONE
        findViewById<CusUserItem>(R.id.item_member_album).visibility =
            if (mData?.managerAuthority?.albumLimit.toBoolean()) View.VISIBLE else View.GONE
        findViewById<CusUserItem>(R.id.item_member_message_interval).visibility =
            if (mData?.managerAuthority?.messageInterval.toBoolean()) View.VISIBLE else View.GONE

        // Ownership here is checked with the id from UserInfoUtils. The click handlers check roles
        // with IMUserInfo's id.
        val isOwner = IMGroupManager.getInstance().isGroupOwner(mData?.id, UserInfoUtils.getInstance().userId)
        if (isOwner) {
            findViewById<CusUserItem>(R.id.item_manager).visibility = View.VISIBLE
            findViewById<CusUserItem>(R.id.item_transfer).visibility = View.VISIBLE

            findViewById<CusUserItem>(R.id.item_ban).visibility = View.VISIBLE
            findViewById<CusUserItem>(R.id.item_ban).setLineVisibility(true)

            findViewById<CusUserItem>(R.id.item_look).visibility = View.VISIBLE
            findViewById<CusUserItem>(R.id.item_review).visibility = View.VISIBLE

            findViewById<CusUserItem>(R.id.item_member_mute).setLineVisibility(true)
            item_member_mute.visible()

            item_member_album.visible()
            item_group_name_edit.visible()
            item_group_member_num.visible()
            item_album_admin_limit.visible()
            item_member_message_interval.visible()
            item_group_member_show.visible()
        }

        // Cloning the group is offered only to the owner.
        findViewById<CusUserItem>(R.id.item_clone_group).visibility = if (isOwner) View.VISIBLE else View.GONE
        // The interval label starts from the bean and is later overwritten by a successful
        // interval change or an EventGroupMessageInterval event.
        findViewById<TextView>(R.id.tv_message_interval).text =
            ChatInfoUtils.getMessageIntervalTimer(mData?.messageInterval)
    }

    /**
     * Each switch takes its state from the matching nullable flag on the bean via toBoolean. The
     * two calls at the end then derive row enablement from those switch states.
     */
    override fun initEventAndData() {
        findViewById<CustomSwitch>(R.id.sh_ban).isChecked = mData?.status.toBoolean()
        findViewById<CustomSwitch>(R.id.sh_look).isChecked = mData?.protect.toBoolean()
        findViewById<CustomSwitch>(R.id.sh_review).isChecked = mData?.auth.toBoolean()
        findViewById<CustomSwitch>(R.id.sh_group_name_edit).isChecked = mData?.nameUpdate.toBoolean()
        findViewById<CustomSwitch>(R.id.sh_group_member_num).isChecked = mData?.groupMemberCountHide.toBoolean()
        findViewById<CustomSwitch>(R.id.sh_group_member_show).isChecked = mData?.showGroupMember.toBoolean()
        findViewById<CustomSwitch>(R.id.sh_album_admin_limit).isChecked = mData?.albumAdminLimit.toBoolean()
        findViewById<CustomSwitch>(R.id.sh_show_group_func_message).isChecked = mData?.showGroupFuncMessage.toBoolean()
        findViewById<CustomSwitch>(R.id.sh_show_invite_message).isChecked = mData?.showInviteMessage.toBoolean()
        checkAlbumMemberLimitEnable()
        // While the group-wide ban (status) is on, the per-member mute entry is disabled.
        setMemberEnable(!mData?.status.toBoolean())
    }

    /**
     * Reads the album admin-limit switch. When it is on, the member album row is dimmed to 0.3
     * alpha and disabled, and when it is off the row goes back to full alpha and enabled.
     */
    fun checkAlbumMemberLimitEnable() {
        val enable = findViewById<CustomSwitch>(R.id.sh_album_admin_limit).isChecked
        findViewById<CusUserItem>(R.id.item_member_album).fieldView.alpha =
            if (enable) 0.3f else 1f
        findViewById<CusUserItem>(R.id.item_member_album).isEnabled =
            !enable
    }

    /**
     * 设置成员禁言入口可用
     */
    private fun setMemberEnable(isEnable: Boolean) {
        // Disabled entries are dimmed to 0.3 alpha rather than hidden, so the row stays visible.
        item_member_mute.isEnabled = isEnable
        item_member_mute.fieldView.alpha = if (!isEnable) 0.3f else 1f
    }

    override fun initViewClick() {

        // Users who are neither manager nor owner only get a warning toast. Otherwise the interval
        // dialog opens, and the chosen value is sent through manageGroupFunc with only
        // messageInterval set.
        item_member_message_interval.setOnDebouncedClickListener {
            if (!IMGroupManager.getInstance()
                    .isGroupManager(mData?.id ?: 0, IMUserInfo.getInstance().userId) && !IMGroupManager.getInstance()
                    .isGroupOwner(mData?.id ?: 0, IMUserInfo.getInstance().userId)
            ) {
                ToastUtil.showLong(getString(R.string.warning_group_timer_clear))
            } else {
                mData?.let { bean ->
                    MessageIntervalDialogFragment().run {
                        setChatData(mData?.id, IMConversationType.Group)
                        setOnChooseListener { interval ->
                            manageGroupFunc(bean.id, messageInterval = interval)
                        }
                        show(this@GroupManageActivity.mActivity)
                    }
                }
            }
        }

        // A manager's current authority is re-read from the cache rather than from mData. If the
        // group is gone or shutUpMember has been withdrawn, a toast is shown and the screen
        // closes.
        findViewById<CusUserItem>(R.id.item_member_mute).setOnClickListener {
            if (IMGroupManager.getInstance().isGroupManager(mData?.id ?: 0, IMUserInfo.getInstance().userId)) {
                val groupInfo = IMGroupManager.getInstance().getGroupInfoById(mData?.id ?: 0)
                if (groupInfo == null) {
                    ToastUtil.showShort(R.string.im_sg_close_manager_authority)
                    finish()
                    return@setOnClickListener
                }
                if( groupInfo.managerAuthority?.shutUpMember.toBoolean()) {

                }else{
                    ToastUtil.showShort(R.string.im_sg_close_manager_authority)
                    finish()
                    return@setOnClickListener
                }
            }

            // A final owner-or-manager check guards the mute page, which receives the bean under
            // the "extraData" key.
            if (!IMGroupManager.getInstance()
                    .isGroupOwnerOrManger(mData?.id ?: 0, IMUserInfo.getInstance().userId)
            ) {
                ToastUtil.showShort(R.string.im_sg_close_manager_authority)
                finish()

            }else{
                startActivity<GroupMemberMuteActivity>("extraData" to mData!!)
            }
        }
        findViewById<CusUserItem>(R.id.item_member_album).setOnClickListener {
            // The whole click is ignored while the album switch says uploads are limited to admins.
            // That matches the row being disabled by checkAlbumMemberLimitEnable.
            if (!findViewById<CustomSwitch>(R.id.sh_album_admin_limit).isChecked) {
                // The same manager check as the mute row, here gated on the albumLimit authority.
                if (IMGroupManager.getInstance()
                        .isGroupManager(mData?.id ?: 0, IMUserInfo.getInstance().userId)
                ) {
                    val groupInfo = IMGroupManager.getInstance().getGroupInfoById(mData?.id ?: 0)
                    if (groupInfo == null) {
                        ToastUtil.showShort(R.string.im_sg_close_manager_authority)
                        finish()
                        return@setOnClickListener
                    }
                    if (groupInfo.managerAuthority?.albumLimit.toBoolean()) {

                    }else{
                        ToastUtil.showShort(R.string.im_sg_close_manager_authority)
                        finish()
                        return@setOnClickListener
                    }
                }

                if (!IMGroupManager.getInstance()
                        .isGroupOwnerOrManger(mData?.id ?: 0, IMUserInfo.getInstance().userId)
                ) {
                    ToastUtil.showShort(R.string.im_sg_close_manager_authority)
                    finish()
                }else{
                    startActivity<GroupMemberAlbumActivity>("extraData" to mData!!)
                }
            }
        }

        // Opens the manager list for the current bean; the row is reachable only when setData
        // showed it to the owner.
        findViewById<CusUserItem>(R.id.item_manager).setOnClickListener {
            startActivity<GroupManagerListActivity>("extraData" to mData!!)
        }

        // Same authority check as the mute row, since both depend on shutUpMember.
        findViewById<CusUserItem>(R.id.item_ban).setOnClickListener {
            if (IMGroupManager.getInstance()
                    .isGroupManager(mData?.id ?: 0, IMUserInfo.getInstance().userId)
            ) {
                val groupInfo = IMGroupManager.getInstance().getGroupInfoById(mData?.id ?: 0)
                if (groupInfo == null) {
                    ToastUtil.showShort(R.string.im_sg_close_manager_authority)
                    finish()
                    return@setOnClickListener
                }
                if (groupInfo.managerAuthority?.shutUpMember.toBoolean()) {

                }else{
                    ToastUtil.showShort(R.string.im_sg_close_manager_authority)

                    finish()
                    return@setOnClickListener
                }
            }


            if (!IMGroupManager.getInstance()
                    .isGroupOwnerOrManger(mData?.id ?: 0, IMUserInfo.getInstance().userId)
            ) {
                ToastUtil.showShort(R.string.im_sg_close_manager_authority)
                finish()
            }else{
                // The switch is flipped before the request so setMemberEnable and setChatBan both
                // see the new state; setChatBan flips it back if the request fails.
                findViewById<CustomSwitch>(R.id.sh_ban).isChecked = !findViewById<CustomSwitch>(R.id.sh_ban).isChecked
                setMemberEnable(!findViewById<CustomSwitch>(R.id.sh_ban).isChecked)
                setChatBan(findViewById<CustomSwitch>(R.id.sh_ban).isChecked)
            }

        }
        // throttleFirst passes the first click and drops further clicks for the next 1000 ms, so
        // rapid taps cannot send several opposite protect changes.
        RxView.clicks(item_look)
            .throttleFirst(1000, TimeUnit.MILLISECONDS)
            .subscribe {
                findViewById<CustomSwitch>(R.id.sh_look).isChecked = !findViewById<CustomSwitch>(R.id.sh_look).isChecked
                // Sends the new state as 1 or 0. Success changes nothing further, while onError
                // shows the message and inverts the switch back to its previous state.
                IMGroupManager.getInstance().modifyGroupProtect(
                    mData?.id!!,
                    findViewById<CustomSwitch>(R.id.sh_look).isChecked.toInt(),
                    object : IMDataCallBack<Any?> {
                        override fun onSuccess(data: Any?) {
                        }

                        override fun onError(code: Int, msg: String) {
                            ToastUtil.showShort(msg)
                            findViewById<CustomSwitch>(R.id.sh_look).isChecked =
                                !findViewById<CustomSwitch>(R.id.sh_look).isChecked
                        }
                    }
                )
            }

        // Throttled the same way as the protect row; setReview handles sending and rollback.
        RxView.clicks(item_review)
            .throttleFirst(1000, TimeUnit.MILLISECONDS)
            .subscribe {
                findViewById<CustomSwitch>(R.id.sh_review).isChecked = !findViewById<CustomSwitch>(R.id.sh_review).isChecked
                setReview(findViewById<CustomSwitch>(R.id.sh_review).isChecked)
            }

        // Sends only nameUpdate, leaving the other manageGroupFunc parameters null so they are not
        // touched.
        item_group_name_edit.setOnClickListener {
            mData?.let {
                val group_id = mData!!.id
                findViewById<CustomSwitch>(R.id.sh_group_name_edit).isChecked =
                    !findViewById<CustomSwitch>(R.id.sh_group_name_edit).isChecked
                manageGroupFunc(group_id, nameUpdate = findViewById<CustomSwitch>(R.id.sh_group_name_edit).isChecked.toInt())
            }
        }

        // Member-count hiding goes through its own API call instead of manageGroupFunc.
        item_group_member_num.setOnClickListener {
            mData?.let {
                val group_id = mData!!.id
                findViewById<CustomSwitch>(R.id.sh_group_member_num).isChecked =
                    !findViewById<CustomSwitch>(R.id.sh_group_member_num).isChecked
                serGroupMemberCountHide(group_id, findViewById<CustomSwitch>(R.id.sh_group_member_num).isChecked.toInt())
            }

        }


        item_group_member_show.setOnClickListener {
            mData?.let {
                val group_id = mData!!.id
                findViewById<CustomSwitch>(R.id.sh_group_member_show).isChecked =
                    !findViewById<CustomSwitch>(R.id.sh_group_member_show).isChecked
                manageGroupFunc(group_id, showGroupMember = findViewById<CustomSwitch>(R.id.sh_group_member_show).isChecked.toInt())
            }
        }

        item_album_admin_limit.setOnClickListener {
            mData?.let {
                val group_id = mData!!.id
                findViewById<CustomSwitch>(R.id.sh_album_admin_limit).isChecked =
                    !findViewById<CustomSwitch>(R.id.sh_album_admin_limit).isChecked
                manageGroupFunc(group_id, albumAdminLimit = findViewById<CustomSwitch>(R.id.sh_album_admin_limit).isChecked.toInt())
            }
        }
        // Transfer opens only when the bean names an owner; otherwise the click does nothing.
        item_transfer.setOnClickListener {
            mData?.let { it1 ->
                if (it1.owner != null) {
                    TransferOwnerActivity.go(this, mData!!.id, it1.owner!!)
                }

            }


        }

        // Returns early when no bean is loaded, otherwise opens the clone screen with the bean
        // under "extraData".
        findViewById<CusUserItem>(R.id.item_clone_group).setOnDebouncedClickListener {
            val group = mData ?: return@setOnDebouncedClickListener
            startActivity<GroupCloneActivity>("extraData" to group)
        }

        item_show_group_func_message.setOnClickListener {
            mData?.let {
                val group_id = mData!!.id
                findViewById<CustomSwitch>(R.id.sh_show_group_func_message).isChecked =
                    !findViewById<CustomSwitch>(R.id.sh_show_group_func_message).isChecked
                manageGroupFunc(group_id, showGroupFuncMessage = findViewById<CustomSwitch>(R.id.sh_show_group_func_message).isChecked.toInt())
            }
        }

        item_show_invite_message.setOnClickListener {
            mData?.let {
                val group_id = mData!!.id
                findViewById<CustomSwitch>(R.id.sh_show_invite_message).isChecked =
                    !findViewById<CustomSwitch>(R.id.sh_show_invite_message).isChecked
                manageGroupFunc(group_id, showInviteMessage = findViewById<CustomSwitch>(R.id.sh_show_invite_message).isChecked.toInt())
            }
        }

    }

    /**
     * Shows a progress dialog for the request. On failure it dismisses the dialog, toasts the
     * server message, inverts sh_ban back and re-derives the mute entry. On success it only
     * dismisses, and the optimistic switch state stands until an EventShutUp resyncs it.
     */
    private fun setChatBan(open: Boolean) {
        ProgressDialog.getInstance().show(mActivity)
        GroupSocketApi.setGroupShutup(mData?.id!!, open.toInt())
            .setOnFail { _: Int, errMsg: String, _: JsonElement? ->
                ProgressDialog.getInstance().dismiss()
                ToastUtil.showShort(errMsg)
                findViewById<CustomSwitch>(R.id.sh_ban).isChecked = !findViewById<CustomSwitch>(R.id.sh_ban).isChecked
                setMemberEnable(!findViewById<CustomSwitch>(R.id.sh_ban).isChecked)
            }.setOnSuss { _: Any?, _: String ->
                ProgressDialog.getInstance().dismiss()
            }
    }

    /**
     * Sends the auth flag as 1 or 0. On failure the toast is shown and sh_review is inverted back.
     */
    private fun setReview(review: Boolean) {

        GroupSocketApi.setGroupAuth(mData?.id!!, review.toInt())
            .setOnFail { _: Int, errMsg: String, _: JsonElement? ->
                ProgressDialog.getInstance().dismiss()
                ToastUtil.showShort(errMsg)
                findViewById<CustomSwitch>(R.id.sh_review).isChecked = !findViewById<CustomSwitch>(R.id.sh_review).isChecked
            }
            .setOnSuss { _: Any?, _: String ->
                ProgressDialog.getInstance().dismiss()
                // The announcement text is picked from the switch state when the success callback
                // runs, not from the review argument.
                val tips = if (findViewById<CustomSwitch>(R.id.sh_review).isChecked) {
                    getString(R.string.im_condition_temp_group_auth_open)
                } else {
                    getString(R.string.im_condition_temp_group_auth_close)
                }
                // After a successful change a system message announcing the new review setting is
                // sent into the group conversation.
                MessageClient.with(mData?.id!!, IMConversationType.Group)
                    .asSystem(msg = tips)
                    .send()
            }
    }

    /**
     * On failure the switch is inverted back. On success it is set explicitly from the sent value
     * and the cached group info gets the new groupMemberCountHide.
     */
    private fun serGroupMemberCountHide(group_id: Long, int: Int) {

        GroupSocketApi.serGroupMemberCountHide(group_id, int)
            .setOnFail { _: Int, errMsg: String, _: JsonElement? ->
                findViewById<CustomSwitch>(R.id.sh_group_member_num).isChecked =
                    !findViewById<CustomSwitch>(R.id.sh_group_member_num).isChecked
                ToastUtil.showShort(errMsg)
            }
            .setOnSuss { _: Any?, _: String ->
                findViewById<CustomSwitch>(R.id.sh_group_member_num).isChecked = int.toBoolean()
                IMGroupManager.getInstance().updateGroupInfo(
                    group_id,
                    groupMemberCountHide = int
                )
            }
    }


    /**
     * Sends a partial settings update in which only the non-null arguments are meant to change.
     * Both callbacks act only on the arguments that were supplied.
     */
    private fun manageGroupFunc(
        group_id: Long,
        nameUpdate: Int? = null,
        albumAdminLimit: Int? = null,
        messageInterval: Int? = null,
        showGroupMember: Int? = null,
        showGroupFuncMessage: Int? = null,
        showInviteMessage: Int? = null
    ) {
        GroupSocketApi.manageGroupFuncs(
            group_id,
            nameUpdate = nameUpdate,
            albumAdminLimit = albumAdminLimit,
            messageInterval = messageInterval,
            showGroupMember = showGroupMember,
            showGroupFuncMessage = showGroupFuncMessage,
            showInviteMessage = showInviteMessage
        )
            .setOnFail { _: Int, errMsg: String, _: JsonElement? ->
                // 失败时恢复开关状态
                ToastUtil.showShort(errMsg)
                // Rollback sets each affected switch to the opposite of the value that was sent.
                // Example: albumAdminLimit = 1 fails, so sh_album_admin_limit is set to false.
                // messageInterval has no switch, so a failed interval change leaves the label as
                // it was.
                nameUpdate?.let {
                    findViewById<CustomSwitch>(R.id.sh_group_name_edit).isChecked = !it.toBoolean()
                }
                albumAdminLimit?.let {
                    findViewById<CustomSwitch>(R.id.sh_album_admin_limit).isChecked = !it.toBoolean()
                }
                showGroupMember?.let {
                    findViewById<CustomSwitch>(R.id.sh_group_member_show).isChecked = !it.toBoolean()
                }
                showGroupFuncMessage?.let {
                    findViewById<CustomSwitch>(R.id.sh_show_group_func_message).isChecked = !it.toBoolean()
                }
                showInviteMessage?.let {
                    findViewById<CustomSwitch>(R.id.sh_show_invite_message).isChecked = !it.toBoolean()
                }
            }
            .setOnSuss { _: Any?, _: String ->
                albumAdminLimit?.let { checkAlbumMemberLimitEnable() }
                // The interval label changes only after the server accepts the value, using the
                // same formatter as setData.
                messageInterval?.let {
                    findViewById<TextView>(R.id.tv_message_interval).text =
                        ChatInfoUtils.getMessageIntervalTimer(it)
                }
                // Writes the accepted values into the IMGroupManager cache, so the refresh in the
                // next onStart reads them back instead of stale ones.
                IMGroupManager.getInstance().updateGroupInfo(
                    group_id,
                    nameUpdate = nameUpdate,
                    albumAdminLimit = albumAdminLimit,
                    messageInterval = messageInterval,
                    showGroupMember = showGroupMember,
                    showGroupFuncMessage = showGroupFuncMessage,
                    showInviteMessage = showInviteMessage
                )
            }
    }

    override fun getContentViewId(): Int = R.layout.activity_group_manage


    /**
     * 不再是管理员时关闭页面
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: BeanNoManager) {
        finish()
    }



    /**
     * 消息间隔变更
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventGroupMessageInterval) {
        // The event carries the group id as a string, so the bean's id is converted before
        // comparing. Events for other groups are ignored.
        if (event.groupId == mData?.id.toString()) {
            findViewById<TextView>(R.id.tv_message_interval).text =
                ChatInfoUtils.getMessageIntervalTimer(event.messageInterval)
        }
    }

    /**
     * 全员禁言状态变更
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventShutUp) {
        // The new ban state is taken from the refreshed cache entry, not from the event. Then the
        // switch and the mute entry are updated together, as in initEventAndData.
        mData = IMGroupManager.getInstance().getGroupInfoById(mData!!.id) ?: mData
        findViewById<CustomSwitch>(R.id.sh_ban).isChecked = mData?.status.toBoolean()
        setMemberEnable(!mData?.status.toBoolean())
    }


    /**
     * Keeps the album admin-limit switch and the member album row in step when the upload-limit
     * setting changes for this group.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventAlbumUploadLimit) {
        // Matched by string id like the interval event. The switch takes the event's status and
        // the album row is re-derived from it.
        if (mData?.id.toString() == event.groupId) {
            findViewById<CustomSwitch>(R.id.sh_album_admin_limit).isChecked = event.status.toBoolean()
            checkAlbumMemberLimitEnable()
        }
    }


}
