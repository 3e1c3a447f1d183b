/*
 * Shows and edits one group chat's settings screen: name, avatar, member strip, pin and
 * notification switches, self-destruct timer, screenshot notice, punishment, and the leave and
 * dissolve actions. Each onStart asks the presenter for the group. Its callback renderGroupInfo
 * merges the result with the IMGroupManager cache into mData, works out isOwner and isManager, and
 * then requests members, which come back through renderGroupMemberData to build the strip. Switch
 * clicks change the view first, then call IMGroupManager, GroupSocketApi or GroupInfoViewModel,
 * and their results are redrawn through checkManageFunc. EventBus subscribers, registered in
 * initUI and removed in onDestroy, reload mData from the cache when the same group changes
 * elsewhere.
 */
package com.jallalia.module.im.ui.group

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.StringUtils
import com.jallalia.im.basic.bean.EventGroupAlbum
import com.jallalia.im.basic.bean.IMBeanGroup
import com.jallalia.im.basic.bean.IMBeanGroupAuthority
import com.jallalia.im.basic.bean.IMBeanGroupMember
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.event.EventChangeSessionStatus
import com.jallalia.im.basic.event.EventGroupDestroy
import com.jallalia.im.basic.event.EventGroupIconRefresh
import com.jallalia.im.basic.event.EventGroupMemberCountHide
import com.jallalia.im.basic.event.EventGroupMemberShow
import com.jallalia.im.basic.event.EventGroupNameRefresh
import com.jallalia.im.basic.event.EventMember
import com.jallalia.im.basic.event.EventRefreshGroupManger
import com.jallalia.lib.api.arouter.AroProviderApi
import com.jallalia.lib.api.bean.EventChangeAvatar
import com.jallalia.lib.app.AppManager
import com.jallalia.lib.base.BaseMVPActivity
import com.jallalia.lib.bean.BeanChatBg
import com.jallalia.lib.extend.getExtraId
import com.jallalia.lib.extend.getExtraStatus
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.observe
import com.jallalia.lib.extend.setOnDebouncedClickListener
import com.jallalia.lib.extend.show
import com.jallalia.lib.extend.toBoolean
import com.jallalia.lib.extend.toInt
import com.jallalia.lib.extend.visible
import com.jallalia.lib.extend.visibleOrGone
import com.jallalia.lib.framework.presenter.factory.RequiresPresenter
import com.jallalia.lib.im.IMDataCallBack
import com.jallalia.lib.im.IMGroupManager
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.im.extend.basic_extend.getGroupName
import com.jallalia.lib.im.http.GroupSocketApi
import com.jallalia.lib.imageload.ImageLoader
import com.jallalia.lib.upload.UpLoadClient
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.lib.utlis.PermissionHelper
import com.jallalia.lib.utlis.ProhibitionUtils
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.lib.utlis.cache.SDCacheHelper
import com.jallalia.lib.widget.CusUserItem
import com.jallalia.lib.widget.CustomSwitch
import com.jallalia.lib.widget.dialog.BaseNiceDialog
import com.jallalia.lib.widget.dialog.BottomInputDialog
import com.jallalia.lib.widget.dialog.CenterListDialog
import com.jallalia.lib.widget.dialog.ConfirmCancelDialog
import com.jallalia.lib.widget.dialog.ProgressDialog
import com.jallalia.lib.widget.dialog.SecondConfirmDialog
import com.jallalia.module.im.R
import com.jallalia.module.im.dapter.GroupMemberAdapter
import com.jallalia.module.im.model.SystemMessageFactory
import com.jallalia.module.im.presenter.GroupInfoContract
import com.jallalia.module.im.presenter.GroupInfoPresenter
import com.jallalia.module.im.ui.album.ChatGroupImageActivity
import com.jallalia.module.im.ui.chat.ChatActivity
import com.jallalia.module.im.ui.chat.ChatClear
import com.jallalia.module.im.ui.chat.ChatImageHistoryActivity
import com.jallalia.module.im.ui.chat.ChatSearchActivity
import com.jallalia.module.im.ui.chat.ChatSendMsg
import com.jallalia.module.im.ui.complaint.ComplaintListActivity
import com.jallalia.module.im.ui.friends.FireDialogFragment
import com.jallalia.module.im.ui.group.member.DeleteMemberActivity
import com.jallalia.module.im.ui.group.member.GroupAddMemberActivity
import com.jallalia.module.im.ui.group.member.GroupMemberAllActivity
import com.jallalia.module.im.utils.ChatInfoUtils
import com.jallalia.module.im.viewmodel.GroupInfoViewModel
import com.jallalia.module.login.utils.ConfigManager
import com.jallalia.utlis.AppUtils
import com.jallalia.utlis.ClipboardUtils
import com.jallalia.utlis.DensityUtil
import com.jallalia.utlis.FileUtils
import com.jallalia.utlis.ToastUtil
import com.jallalia.utlis.Utils
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.imagepicker.AlbumPicker
import com.tencent.mars.xlog.Mloger
import java.lang.ref.WeakReference
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity

/**
 * The annotation names GroupInfoPresenter as the presenter behind the presenter property; its
 * results come back through the GroupInfoContract.View callbacks such as renderGroupInfo,
 * renderGroupMemberData, editGroupNameSuccess and renderFail.
 */
@RequiresPresenter(GroupInfoPresenter::class)
class GroupInfoActivity : BaseMVPActivity<GroupInfoPresenter>(), GroupInfoContract.View {

    /**
     * Id of the group shown, read from the launching intent in initUI; it stays 0 until then, so
     * every handler that uses it assumes initUI has already run.
     */
    var groupId: Long = 0
    /**
     * Role flags for the current user, recomputed in setGroupInfoData and on
     * EventRefreshGroupManger. They gate the timer, screenshot and punishment items, the manage
     * button, the member-strip placeholders and the dissolve button.
     */
    private var isManager = false
    private var isOwner = false
    /**
     * Renders mList; it is created in initUI with that same list object, so notifyMemberChanged
     * edits mList in place and then notifies the adapter.
     */
    private lateinit var mAdapter: GroupMemberAdapter
    /**
     * Group state read by the handlers: the cached IMGroupManager entry, overlaid with remark,
     * auth and punishment from the last presenter result. It is null before the first
     * renderGroupInfo or when the cache has no entry, and then most click handlers do nothing.
     */
    var mData: IMBeanGroup? = null
    /**
     * Set by notifyMemberChanged when the member count has reached the group's limit, so no add
     * entry is shown; it is forwarded to GroupMemberAllActivity.
     */
    private var mIsWithGroupLimit = false
    /**
     * Holds the open group-name dialog so that editGroupName cannot open a second one; it is
     * cleared on dismiss and after a successful rename.
     */
    private var nickNameDialog: BaseNiceDialog? = null
    private val mGroupInfoViewModel by viewModels<GroupInfoViewModel>()

    /**
     * Applies the screenshot-punishment result from the view model. Turning punishment on also
     * forces screen to 1, both in mData and in the stored group info. Turning it off stores only
     * punishment 0 and leaves screen as it was. checkManageFunc then redraws both switches from
     * mData.
     */
    private val mGroupInfoObserver = Observer<GroupInfoViewModel.ViewState> { viewState ->
        if (viewState.isUpdateScreenshotPunish) {
            // A null punishment in the state counts as 0.
            mData?.punishment = viewState.punishment ?: 0
            if (mData?.punishment == 1) {
                mData?.screen = 1
                IMGroupManager.getInstance().updateGroupInfo(
                    groupId = groupId,
                    screen = 1,
                    punishment = 1
                )
            } else {
                IMGroupManager.getInstance().updateGroupInfo(
                    groupId = groupId,
                    punishment = 0
                )
            }
            checkManageFunc(mData?.destroy ?: 0, mData?.screen ?: 0)
        }
    }
    /**
     * mOldList keeps every member from the last load in received order. mList is the strip's
     * display list, at most seven entries, and includes the add (-1) and delete (-2) placeholder
     * members.
     */
    private val mList: MutableList<IMBeanGroupMember> = ArrayList()
    private val mOldList: MutableList<IMBeanGroupMember> = ArrayList()
    private var tempAnnouncement: String? = ""

    override fun getContentViewId(): Int {
        return R.layout.activity_group_info
    }

    /**
     * Runs before any group data arrives. It registers this screen on EventBus, starts observing
     * the view model, and reads groupId and mMaxUserNum from the intent; the as casts throw if
     * those extras hold other types.
     */
    override fun initUI() {
        EventBusUtils.register(this)
        // Ties the view model's state to mGroupInfoObserver for this screen's lifecycle.
        observe(mGroupInfoViewModel.mStateLiveData, mGroupInfoObserver)
        groupId = intent.getExtraId() as Long
        mMaxUserNum = intent.getExtraStatus() as Int

        (findViewById<CusUserItem>(R.id.item_read_burned).findViewById<ImageView>(R.id.v_arrow).layoutParams as ConstraintLayout.LayoutParams).apply {
            topToTop = R.id.tv_item_name
            bottomToBottom = ConstraintLayout.LayoutParams.UNSET
            topMargin = 0
        }
        // 处理华为渠道相关逻辑
        if (AppUtils.isHuaweiChannel()) {
            // The timer item is hidden for the distribution channel that AppUtils reports and
            // shown otherwise.
            findViewById<CusUserItem>(R.id.item_read_burned).gone()
        } else {
            findViewById<CusUserItem>(R.id.item_read_burned).visible()
        }
        // Horizontal strip of member avatars.
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
            LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false)
        mAdapter = GroupMemberAdapter(this, mList)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter
        // The adapter reports a tapped placeholder by its id: -1 starts the add-member flow, -2
        // opens member deletion. For deletion, a non-owner also passes mangerIds, while the owner
        // passes null.
        mAdapter.setCallBack { data ->
            if (data as Long == -1L) {
                jumpAdd()
            } else if (data == -2L) {
                mData?.run {
                    owner?.let { ownerId ->
                        DeleteMemberActivity.go(
                                mActivity,
                                id,
                                ownerId,
                                if (mData?.owner != UserInfoUtils.getInstance().userId) {
                                    mData?.mangerIds
                                } else {
                                    null
                                }
                        )
                    }
                }
            }
        }
        // The header opens GroupBasicInfoActivity with groupId and mMaxUserNum.
        findViewById<ConstraintLayout>(R.id.layout1).setOnDebouncedClickListener {
            startActivity<GroupBasicInfoActivity>(
                    "extraId" to groupId,
                    "extraStatus" to mMaxUserNum
            )
        }
        // Users whose role is not privileged never see the screenshot and punishment items. If
        // userInfo or role is null, nothing is hidden.
        UserInfoUtils.getInstance().userInfo?.role?.run {
            if (!isPrivilege) {
                findViewById<CusUserItem>(R.id.item_screenshot_notice).visibility = View.GONE
                findViewById<CusUserItem>(R.id.item_punishment).visibility = View.GONE
            }
        }
    }

    /**
     * Opens the add-member screen unless ProhibitionUtils showed its dialog, which stops the flow.
     * mOldList goes along as the full member list. The expiry value comes from the group last
     * handed to the adapter, 0 when absent.
     */
    private fun jumpAdd() {
        if (ProhibitionUtils.showProhibitionDialog(mActivity)) {
            return
        }
        mData?.run {
            GroupAddMemberActivity.go(
                this@GroupInfoActivity, id,
                mOldList,
                mAdapter.group?.superExpired ?: 0L
            )
        }
    }

    /**
     * Maps the notice code onto the two switches. 1: main switch on, at-only item shown and off.
     * 2: main switch on, at-only item shown and on. 3: main switch off, at-only item hidden but
     * still checked. Any other value, such as 0: both switches off and the at-only item hidden.
     */
    private fun checkNoticeStatus(notice: Int) {
        when (notice) {
            1 -> {
                findViewById<CustomSwitch>(R.id.sh_notice).isChecked = true
                findViewById<CusUserItem>(R.id.item_notice_only_at).visible()
                findViewById<CustomSwitch>(R.id.sh_notice_only_at).isChecked = false
            }

            2 -> {
                findViewById<CustomSwitch>(R.id.sh_notice).isChecked = true
                findViewById<CusUserItem>(R.id.item_notice_only_at).visible()
                findViewById<CustomSwitch>(R.id.sh_notice_only_at).isChecked = true
            }

            3 -> {
                findViewById<CustomSwitch>(R.id.sh_notice).isChecked = false
                findViewById<CusUserItem>(R.id.item_notice_only_at).gone()
                findViewById<CustomSwitch>(R.id.sh_notice_only_at).isChecked = true
            }

            else -> {
                findViewById<CustomSwitch>(R.id.sh_notice).isChecked = false
                findViewById<CusUserItem>(R.id.item_notice_only_at).gone()
                findViewById<CustomSwitch>(R.id.sh_notice_only_at).isChecked = false
            }
        }
    }

    /**
     * Wires every click handler; the handlers read groupId and mData directly, so this relies on
     * initUI having run.
     */
    override fun initViewClick() {
        editGroupNickname()
        editGroupNotice()
        // Pin toggle: flips the switch locally and then sends the new state as 1 or 0.
        findViewById<CusUserItem>(R.id.item_top).setOnClickListener {
            findViewById<CustomSwitch>(R.id.sh_top).isChecked =
                    !findViewById<CustomSwitch>(R.id.sh_top).isChecked
            IMGroupManager.getInstance().modifyGroupStar(
                    groupId,
                    findViewById<CustomSwitch>(R.id.sh_top).isChecked.toInt()
            )
        }
        // Main notification switch; the new code keeps the at-only choice across the toggle.
        // Turning on gives 2 from 3 and 1 from anything else. Turning off gives 3 from 2 and 0
        // from anything else. Example: notice 2, switch on, tap: the switch goes off, 2 becomes 3,
        // the at-only item is hidden and 3 is sent.
        findViewById<CusUserItem>(R.id.item_notice).setOnClickListener {
            findViewById<CustomSwitch>(R.id.sh_notice).isChecked =
                    !findViewById<CustomSwitch>(R.id.sh_notice).isChecked
            val notice = if (findViewById<CustomSwitch>(R.id.sh_notice).isChecked) {
                if (mData?.notice == 3) {
                    2
                } else {
                    1
                }
            } else {
                if (mData?.notice == 2) {
                    3
                } else {
                    0
                }
            }
            mData?.notice = notice
            checkNoticeStatus(notice)
            IMGroupManager.getInstance().modifyGroupMute(groupId, notice)
        }
        // The at-only item is visible only for codes 1 and 2, so this toggle only chooses between
        // 2 and 1. The main switch stays on, so checkNoticeStatus is not needed.
        findViewById<CusUserItem>(R.id.item_notice_only_at).setOnClickListener {
            findViewById<CustomSwitch>(R.id.sh_notice_only_at).isChecked =
                    !findViewById<CustomSwitch>(R.id.sh_notice_only_at).isChecked
            val notice = if (findViewById<CustomSwitch>(R.id.sh_notice_only_at).isChecked) 2 else 1
            mData?.notice = notice
            IMGroupManager.getInstance()
                    .modifyGroupMute(
                            groupId,
                            notice
                    )
        }
        // Opens the in-chat search for this group.
        findViewById<ConstraintLayout>(R.id.cl_search_container).setOnClickListener {
            mData?.run {
                startActivity<ChatSearchActivity>(
                        "extraId" to id,
                        "extraType" to IMConversationType.Group,
                        "extraStatus" to true
                )
            }
        }
        // Group management opens only when group data is loaded and bannedReason is empty. A
        // non-empty bannedReason is shown as a toast instead, and with mData null nothing happens.
        findViewById<TextView>(R.id.iv_group_manage).setOnClickListener {
            if (mData != null && TextUtils.isEmpty(mData?.bannedReason)) {
                startActivity<GroupManageActivity>(
                        "extraData" to mData
                )
            } else if (!TextUtils.isEmpty(mData?.bannedReason)) {
                ToastUtil.showLong(mData?.bannedReason ?: "")
            }
        }
        // The clear-history item is shown only for privileged users.
        findViewById<CusUserItem>(R.id.item_clear).visibleOrGone(UserInfoUtils.getInstance().isPrivilege)
        findViewById<CusUserItem>(R.id.item_clear).setOnClickListener {
            showClearMsgDialog()
        }
        // Opens the complaint list for this group.
        findViewById<CusUserItem>(R.id.item_complaint).setOnClickListener {
            mData?.run {
                startActivity<ComplaintListActivity>(
                        "extraId" to id,
                        "extraType" to IMConversationType.Group
                )
            }
        }
        // Opens the full member list with the group and the limit flag worked out by
        // notifyMemberChanged.
        findViewById<LinearLayout>(R.id.llt_member).setOnClickListener {
            mData?.run {
                startActivity<GroupMemberAllActivity>(
                        "extraData" to mData,
                        "extraStatus" to mIsWithGroupLimit
                )
            }
        }
        // Chat image history and the group album both open by groupId.
        findViewById<TextView>(R.id.iv_group_image).setOnClickListener {
            ChatImageHistoryActivity.go(mActivity, groupId)
        }
        findViewById<TextView>(R.id.iv_group_groupImage).setOnClickListener {
            ChatGroupImageActivity.go(mActivity, groupId)
        }
        // Leaving asks for confirmation first; outGroup runs only on confirm.
        findViewById<TextView>(R.id.bt_out).setOnClickListener {
            SecondConfirmDialog().setTitle(StringUtils.getString(R.string.im_quit_group_warn_tip))
                    .setConfirm(StringUtils.getString(R.string.txt_ok)).setConfirmListener {
                        outGroup()
                    }.show(this)
        }
        // Timer item: plain members get a toast. A manager of a super group is also refused when
        // the timerClear flag of managerAuthority is set. Otherwise FireDialogFragment picks a
        // value, and a positive choice is posted as EventGroupDestroy, which this activity also
        // receives to refresh the timer label.
        findViewById<CusUserItem>(R.id.item_read_burned).setOnClickListener {
            if (!isManager && !isOwner) {
                ToastUtil.showLong(getString(R.string.warning_group_timer_clear))
                return@setOnClickListener
            }
            if (isManager && mData?.isSuper == true && mData?.managerAuthority?.timerClear?.toBoolean() == true) {
                ToastUtil.showLong(getString(R.string.im_sg_close_manager_authority))
                return@setOnClickListener
            }
            mData?.run {
                FireDialogFragment().apply {
                    setChatData(this@run.id, IMConversationType.Group)
                    setOnChooseListener { d ->
                        if ((d ?: 0) > 0) {
                            EventBusUtils.post(EventGroupDestroy(this@run.id, IMConversationType.Group, d!!))
                        }
                    }
                }.show(mActivity)
            }
        }
        // Screenshot notice uses the same role checks as the timer item, with the screenShot flag.
        // It is locked while punishment is 1, because punishment forces screen to 1 in
        // mGroupInfoObserver. The switch is flipped before the request, and manageGroupFunc
        // restores it on failure.
        findViewById<CusUserItem>(R.id.item_screenshot_notice).setOnClickListener {
            if (!isManager && !isOwner) {
                ToastUtil.showLong(getString(R.string.warning_group_timer_clear))
                return@setOnClickListener
            }
            if (isManager && mData?.isSuper == true && mData?.managerAuthority?.screenShot?.toBoolean() == true) {
                ToastUtil.showLong(getString(R.string.im_sg_close_manager_authority))
                return@setOnClickListener
            }
            if (mData?.punishment == 1) {
                ToastUtil.showShort(R.string.im_open_punish_cnt_clost_screenshot)
                return@setOnClickListener
            }
            mData?.run {
                findViewById<CustomSwitch>(R.id.sh_screenshot_notice).isChecked =
                        !findViewById<CustomSwitch>(R.id.sh_screenshot_notice).isChecked
                manageGroupFunc(
                        id,
                        shot = findViewById<CustomSwitch>(R.id.sh_screenshot_notice).isChecked.toInt()
                )
            }
        }
        // Punishment is for owners and managers only. The switch is not flipped here: the
        // requested value is the opposite of its current state, and the switch changes only when
        // the view model reports back through mGroupInfoObserver.
        findViewById<CusUserItem>(R.id.item_punishment).setOnClickListener {
            if (!isManager && !isOwner) {
                ToastUtil.showLong(getString(R.string.warning_group_set_limit))
                return@setOnClickListener
            }
            mData?.run {
                setPunishment(
                        mData!!.id,
                        (!findViewById<CustomSwitch>(R.id.sh_punishment).isChecked).toInt()
                )
            }
        }
        //复制 超群Id
        findViewById<TextView>(R.id.tv_super_account).setOnDebouncedClickListener {
            ClipboardUtils.copyText(mData?.superAccount)
            ToastUtil.showShort(R.string.wp_sg_super_account_cope_suss)
        }
        // Dissolving is offered only to the owner; setGroupInfoData also hides the button for
        // everyone else.
        findViewById<TextView>(R.id.bt_dissolution).setOnDebouncedClickListener {
            if (isOwner) {
                ConfirmCancelDialog()
                        .setTitle(getString(R.string.im_group_dissolution))
                        .setContent(getString(R.string.im_group_dissolution_content))
                        .setConfirm(getString(R.string.txt_ok))
                        .setConfirmListener {
                            dissolutionGroup()
                        }.setLayoutToBottom(true).show(mActivity)
            }
        }

    }

    /**
     * Delegates to the view model; the result arrives through mGroupInfoObserver.
     */
    private fun setPunishment(groupId: Long, punishment: Int) {
        mGroupInfoViewModel.updateScreenshotPunish(groupId, punishment)
    }

    override fun initEventAndData() {

    }


    /**
     * Attaches the announcement entry, which opens GroupNoticeActivity for groupId.
     */
    private fun editGroupNotice() {
        findViewById<TextView>(R.id.iv_group_notice).setOnClickListener {
            GroupNoticeActivity.go(this@GroupInfoActivity, groupId)
        }
    }

    /**
     * Sends the timer and screenshot settings, passing null arguments through as null. If the call
     * fails and shot was given, screen is set to the opposite of shot, which undoes the switch
     * flip: shot 1 failing leaves screen 0 and the switch off. On success screen becomes shot and
     * is written to IMGroupManager. Both paths end in checkManageFunc.
     */
    private fun manageGroupFunc(groupId: Long, clear: Int? = null, shot: Int? = null) {
        GroupSocketApi
                .manageGroupFuncs(groupId, timeClear = clear, shot = shot)
                .setOnFail { _, _, _ ->
                    if (mData != null) {
                        if (shot != null) {
                            mData!!.screen = (!shot.toBoolean()).toInt()
                            findViewById<CustomSwitch>(R.id.sh_screenshot_notice).isChecked =
                                    mData?.screen.toBoolean()
                        }
                        checkManageFunc(mData!!.destroy, mData?.screen ?: 0)
                    }

                }.setOnSuss { _, _ ->
                    if (shot != null) {
                        mData?.screen = shot
                    }
                    mData?.run {
                        IMGroupManager.getInstance().updateGroupInfo(
                                groupId = groupId,
                                screen = screen
                        )
                        checkManageFunc(destroy, mData?.screen ?: 0)
                    }
                }

    }

    override fun isUmengStatistics() = true

    /**
     * Reloads the group each time the screen becomes visible, so changes made in screens opened
     * from here show up on return.
     */
    override fun onStart() {
        super.onStart()
        getGroupInfo()
    }

    /**
     * On confirm, clears the locally cached messages of this group and posts ChatClear for it
     * before showing the success toast.
     */
    private fun showClearMsgDialog() {
        SecondConfirmDialog().setTitle(StringUtils.getString(R.string.im_del_history_warn_tip))
                .setConfirm(StringUtils.getString(R.string.txt_ok)).setConfirmListener({
                    IMManagerExt.getInstance().clearMsgCacheByChatId(
                            groupId,
                            IMConversationType.Group
                    )
                    EventBusUtils.post(ChatClear(groupId, IMConversationType.Group))
                    ToastUtil.showShort(getString(R.string.im_del_chat_history_succ))
                }).show(this)
    }

    /**
     * Leaves the group. On success it closes ChatActivity through AppManager as well as this
     * screen; on error it shows the returned message.
     */
    private fun outGroup() {
        IMGroupManager.getInstance().quiteGroup(
                groupId,
                object : IMDataCallBack<Long> {
                    override fun onSuccess(id: Long) {
                        ToastUtil.showShort(getString(R.string.im_quit_group_succ))
                        AppManager.getInstance().finishFinishActivity(ChatActivity::class.java)
                        finish()
                    }

                    override fun onError(errCode: Int, errMsg: String) {
                        ToastUtil.showShort(errMsg)
                    }
                })
    }

    /**
     * Same close-down as outGroup, for dissolving the group, without a success toast.
     */
    private fun dissolutionGroup() {
        IMGroupManager.getInstance().dissolutionGroup(
                groupId,
                object : IMDataCallBack<Long> {
                    override fun onSuccess(id: Long) {
                        AppManager.getInstance().finishFinishActivity(ChatActivity::class.java)
                        finish()
                    }

                    override fun onError(errCode: Int, errMsg: String) {
                        ToastUtil.showShort(errMsg)
                    }
                })
    }

    private fun getGroupInfo() {
        presenter.getGroupInfo(groupId)
    }

    /**
     * Presenter callback. The adapter gets the raw group before setGroupInfoData rebuilds mData,
     * and jumpAdd reads superExpired from this object.
     */
    override fun renderGroupInfo(data: IMBeanGroup) {
        mAdapter.group = data
        setGroupInfoData(data)
    }


    /**
     * Rebuilds all group views from a presenter result and ends by requesting members.
     */
    private fun setGroupInfoData(obj: IMBeanGroup) {
        // mData comes from the local cache, with remark, auth and punishment taken from the fresh
        // result; most fields shown below are still read from obj.
        mData = IMGroupManager.getInstance().getGroupInfoById(obj.id)
        mData?.remark = obj.remark
        mData?.auth = obj.auth
        mData?.punishment = obj.punishment
        isOwner = obj.owner == UserInfoUtils.getInstance().userId
        // Splits mangerIds on commas and needs an exact match with the user id text: with "12,34",
        // user 34 matches but user 3 does not.
        isManager = mData?.mangerIds?.split(",")?.contains(UserInfoUtils.getInstance().userId.toString()) == true
        // 如果是开启了隐藏群成员 且是非群管理时不显示按钮
        if (obj.showGroupMember.toBoolean() && !isManager && !isOwner) {
            // When showGroupMember is on, only owners and managers see the member row.
            findViewById<LinearLayout>(R.id.llt_member).visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.llt_member).visibility = View.VISIBLE
        }
        // checkManageFunc reads punishment from mData, which was just set from obj, so both
        // switches match this result.
        findViewById<CustomSwitch>(R.id.sh_top).isChecked = obj.top.toBoolean()
        checkNoticeStatus(obj.notice)
        checkManageFunc(obj.destroy, obj.screen ?: 0)
        // Draws the icon without member avatars first; renderGroupMemberData draws it again with
        // up to four of them.
        ChatInfoUtils.loadGroupIcon(findViewById<AppCompatImageView>(R.id.iv_group_avatar), obj.id)

        tempAnnouncement = obj.announcement
        findViewById<CusUserItem>(R.id.item_nick_name).value = obj.remark
        // Falls back to the generic group-chat label when mData is null or getGroupName gives
        // null.
        findViewById<TextView>(R.id.tv_group_name).text = mData?.getGroupName()
                ?: Utils.getContext().getString(R.string.im_group_chat)
        if (obj.groupMemberCountHide.toBoolean()) {
            findViewById<TextView>(R.id.tv_member_count).text = ""
        } else {
            findViewById<TextView>(R.id.tv_member_count).text =
                    obj.showGroupMemberCount.toString()
        }
        //显示知识库icon 普通群知识库；超级群普通用户不展示知识库icon
        findViewById<TextView>(R.id.tv_group_name).setCompoundDrawablesRelativeWithIntrinsicBounds(
                0,
                0,
                if (!obj.isSuper && obj.knowledge.toBoolean()) R.drawable.icon_group_knowledge else 0,
                0
        )
        // The album entry is always shown here; EventGroupAlbum may hide it later.
        setGroupAlbumView()
        setGroupManagerView()

        // 解散群按钮
        if (isOwner) {
            findViewById<TextView>(R.id.bt_dissolution).visible()
        } else {
            findViewById<TextView>(R.id.bt_dissolution).gone()
        }
        setItemGroupAvatar()
        //设置超群号数据
        findViewById<TextView>(R.id.tv_super_account).text =
                getString(R.string.wp_sg_account, obj.superAccount)
        // Members are requested last, so the role flags that notifyMemberChanged reads are already
        // current.
        getGroupMemberList(obj)
    }

    private fun setGroupAlbumView() {
        findViewById<TextView>(R.id.iv_group_groupImage).visible()
    }

    /**
     * Owners always see the manage entry. Managers see it only in super groups, and only when at
     * least one of shutUpMember, albumLimit or messageInterval in managerAuthority is true.
     * Managers of ordinary groups and plain members never see it.
     */
    private fun setGroupManagerView() {
        if (isOwner) {
            findViewById<TextView>(R.id.iv_group_manage).visible()
        } else if (isManager) {
            if (mData?.isSuper == true) {
                if (mData?.managerAuthority?.shutUpMember.toBoolean()) {
                    findViewById<TextView>(R.id.iv_group_manage).visible()
                    return
                }
                if (mData?.managerAuthority?.albumLimit.toBoolean()) {
                    findViewById<TextView>(R.id.iv_group_manage).visible()
                    return
                }
                if (mData?.managerAuthority?.messageInterval.toBoolean()) {
                    findViewById<TextView>(R.id.iv_group_manage).visible()
                    return
                }
            }
            findViewById<TextView>(R.id.iv_group_manage).gone()
        } else {
            findViewById<TextView>(R.id.iv_group_manage).gone()
        }
    }

    /**
     * Shared redraw after timer or screenshot changes: the timer label comes from destroy, the
     * punishment switch from mData (off when null), and the screenshot switch from screen, after
     * which the switch is made visible.
     */
    private fun checkManageFunc(destroy: Int, screen: Int) {
        findViewById<TextView>(R.id.tv_read_burned).text = ChatInfoUtils.getChatDestroyTimer(destroy)
        Mloger.e("-----checkManageFunc()--enable==" + (!ConfigManager.getInstance().isOpenDestroy || destroy == 0)
                + " " + screen)
        findViewById<CustomSwitch>(R.id.sh_punishment).isChecked = mData?.punishment?.toBoolean() ?: false
        findViewById<CustomSwitch>(R.id.sh_screenshot_notice).isChecked = screen.toBoolean()
        findViewById<CustomSwitch>(R.id.sh_screenshot_notice).visible()
    }

    private fun getGroupMemberList(obj: IMBeanGroup) {
        presenter.getGroupMemberList(obj)
    }

    /**
     * Presenter callback for members. It rebuilds the strip, refreshes the count, and redraws the
     * group icon from the first four members' icons, using an empty string where an icon is
     * missing.
     */
    override fun renderGroupMemberData(members: List<IMBeanGroupMember>) {
        setMemberData(members)
        if (mData?.groupMemberCountHide.toBoolean()) {
            findViewById<TextView>(R.id.tv_member_count).text = ""
        } else {
            findViewById<TextView>(R.id.tv_member_count).text =
                    (mData?.showGroupMemberCount).toString()
        }
        val avatars = members.take(4).map { it.userIcon ?: "" }.toTypedArray()
        mData?.run {
            ChatInfoUtils.loadGroupIcon(findViewById<AppCompatImageView>(R.id.iv_group_avatar), id, avatars)
        }
    }

    /**
     * Keeps the full list in received order; notifyMemberChanged derives the display list from it.
     */
    private fun setMemberData(obj: List<IMBeanGroupMember>) {
        mOldList.clear()
        mOldList.addAll(obj)
        notifyMemberChanged()
    }

    /**
     * Builds the strip: members are sorted online first, then the owner is moved to the front.
     */
    private fun notifyMemberChanged() {
        mList.clear()
        val list = ArrayList<IMBeanGroupMember>()
        list.addAll(mOldList)
        if (list.size > 1) {
            list.sortByDescending { it.isOnline }
        }

        // 群主排在最前
        if (list.size > 1) {
            // The sort is stable, so non-owners keep their online order. Comparing t1's flag
            // before o's puts the owner first: o owner and t1 not gives compareValues(false, true)
            // = -1.
            list.sortWith { o, t1 ->
                compareValues(t1.id == mData?.owner, o.id == mData?.owner)
            }
        }

        // Adds the -1 add entry while there is room. Super groups compare against superMaxNumber,
        // and other groups against maxNumber, with 10000 when that is missing. When the group is
        // full, mIsWithGroupLimit becomes true instead.
        mIsWithGroupLimit = false
        if (mData?.isSuper == true) {
            if (list.size < mData!!.superMaxNumber) {
                mList.add(IMBeanGroupMember((-1).toLong()))
            } else {
                mIsWithGroupLimit = true
            }
        } else {
            if (list.size < (mData?.maxNumber ?: 10000)) {
                mList.add(IMBeanGroupMember((-1).toLong()))
            } else {
                mIsWithGroupLimit = true
            }
        }
        // The -2 delete entry goes to owners, to managers of ordinary groups, and to managers of
        // super groups whose managerAuthority is loaded and has deleteMember false. A null
        // authority adds nothing.
        if (isOwner) {
            mList.add(IMBeanGroupMember((-2).toLong()))
        } else if (isManager) {
            if (mData?.isSuper == true) {
                val managerAuthority = mData?.managerAuthority
                if (managerAuthority != null && !managerAuthority.deleteMember.toBoolean()) {
                    mList.add(IMBeanGroupMember((-2).toLong()))
                }
            } else {
                mList.add(IMBeanGroupMember((-2).toLong()))
            }
        }
        // Members fill the front so that the strip never exceeds seven entries. Example: an owner
        // of a group with room has two placeholders, so five members come first, then add and
        // delete. A plain member of a full group has no placeholders and sees seven members.
        mList.addAll(
                0,
                list.take((7 - mList.size))
        ) // Returns a list containing first $n elements
        mAdapter.notifyDataSetChanged()
    }

    /**
     * Opens a bottom input, prefilled with the current name or empty, limited to 15 characters.
     * The name is submitted only if checkEditPermission lets it through, and the presenter also
     * gets the old name.
     */
    fun editGroupName(view: View) { //修改群名
        if (nickNameDialog == null) {
            nickNameDialog = BottomInputDialog().setTitle(getString(R.string.im_group_nickname))
                    .setHint(getString(R.string.im_plz_input_group_name))
                    .setNeedEmpty(false)
                    .setContent(
                            if (mData?.groupname == null) {
                                ""
                            } else {
                                mData!!.groupname!!
                            }
                    )
                    .setMaxInputLength(15)
                    .setHideSoftInput(false)
                    .setInputCallback { name ->
                        checkEditPermission {
                            presenter.editGroupName(groupId, name, mData?.groupname)
                        }
                    }.setOnDismissListener {
                        nickNameDialog = null
                    }.show(supportFragmentManager)
        }
    }

    /**
     * 检测编辑权限
     */
    private fun checkEditPermission(block: () -> Unit) {
        // Re-reads the group from the cache instead of using mData. When nameUpdate is set, only
        // the owner or a manager (the cached isManager) runs block, and others get a toast. When
        // it is not set, or no cached group exists, block runs.
        val manager = IMGroupManager.getInstance()
        manager.getGroupInfoById(mData?.id)?.let {
            val isOwner = it.owner == UserInfoUtils.getInstance().userId
            val isManager = it.isManager

            if (it.nameUpdate.toBoolean()) {
                if (isOwner || isManager) {
                    block()
                } else {
                    ToastUtil.showCenterShort(getString(R.string.im_only_group_owner_or_manager_can_edit_nickname))
                }
            } else {
                block()
            }
        } ?: block()
    }


    /**
     * Closes the dialog and shows the new name; an empty name leaves the label and mData
     * unchanged.
     */
    override fun editGroupNameSuccess(nn: String) {
        nickNameDialog?.dismiss()
        nickNameDialog = null

        if (nn.isNotEmpty()) {
            findViewById<TextView>(R.id.tv_group_name).text = nn
            mData?.groupname = nn
        }
    }

    /**
     * Member limit passed in by the launcher and forwarded to GroupBasicInfoActivity; it is 10000
     * only until initUI reads the intent.
     */
    private var mMaxUserNum = 10000
    /**
     * 编辑昵称
     */
    private fun editGroupNickname() {

        // Opens GroupNickNameActivity with the user id (0 when missing) and the current remark.
        findViewById<CusUserItem>(R.id.item_nick_name).setOnClickListener {
            mData?.run {
                GroupNickNameActivity.go(
                        this@GroupInfoActivity,
                        id,
                        UserInfoUtils.getInstance().userId ?: 0L,
                        mData?.remark ?: ""
                )
            }
        }
    }


    /**
     * Also called directly when the nickname is unchanged. The label and mData.remark are updated
     * in a runnable posted to the item's queue, not at once.
     */
    override fun editNicknameSuccess(nn: String) {
        ProgressDialog.getInstance().dismiss()
        nickNameDialog?.dismiss()
        nickNameDialog = null

        findViewById<CusUserItem>(R.id.item_nick_name).post {
            findViewById<CusUserItem>(R.id.item_nick_name).value = nn
            mData?.remark = nn
        }

    }


    /**
     * Dismisses the progress dialog 200 ms later through the nickname item's handler; the name
     * dialog is left open.
     */
    override fun renderFail(msg: String) {
        WeakReference(findViewById<CusUserItem>(R.id.item_nick_name)).get()?.run {
            postDelayed({ ProgressDialog.getInstance().dismiss() }, 200)
        }
    }

    override fun renderGroupKey(key: String) {
    }

    /**
     * Each subscriber runs on the main thread and ignores events for other groups. This one
     * reloads mData and shows the count, 0 when missing, unless the count is now hidden.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventGroupMemberCountHide) {
        if (event.groupId == mData?.id) {
            mData = IMGroupManager.getInstance().getGroupInfoById(mData?.id)
            if (!mData?.groupMemberCountHide.toBoolean()) {
                findViewById<TextView>(R.id.tv_member_count).text =
                        (mData?.showGroupMemberCount ?: 0).toString()
            } else {
                findViewById<TextView>(R.id.tv_member_count).text = ""
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventGroupMemberShow) {
        // The event id is compared as text with mData's id. The role flags are not recomputed
        // here, only the member row's visibility.
        if (event.groupId == mData?.id.toString()) {
            mData = IMGroupManager.getInstance().getGroupInfoById(mData?.id)
            // 判断是否是群管理更新数据显示
            if (mData?.showGroupMember.toBoolean() && !isManager && !isOwner) {
                findViewById<LinearLayout>(R.id.llt_member).visibility = View.GONE
            } else {
                findViewById<LinearLayout>(R.id.llt_member).visibility = View.VISIBLE
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventRefreshGroupManger) {
        // Recomputes both role flags after a manager change, the same way setGroupInfoData does,
        // and re-applies the member row's visibility.
        if (mData != null && event.groupId == mData?.id) {
            mData = IMGroupManager.getInstance().getGroupInfoById(mData?.id)
            isOwner = mData?.owner == UserInfoUtils.getInstance().userId
            isManager =
                    mData?.mangerIds?.split(",")?.contains(UserInfoUtils.getInstance().userId.toString()) == true
            // 判断是否是群管理更新数据显示
            if (mData?.showGroupMember.toBoolean() && !isManager && !isOwner) {
                findViewById<LinearLayout>(R.id.llt_member).visibility = View.GONE
            } else {
                findViewById<LinearLayout>(R.id.llt_member).visibility = View.VISIBLE
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventGroupNameRefresh) {
        if (event.groupId == mData?.id) {
            mData = IMGroupManager.getInstance().getGroupInfoById(mData?.id)
            // Updates only the name label from the reloaded cache entry.
            findViewById<TextView>(R.id.tv_group_name).text = mData?.getGroupName()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventGroupIconRefresh) {
        // Reloads the icon without member avatars; if the cache has no entry, mData becomes null.
        if (event.groupId == mData?.id) {
            mData =
                IMGroupManager.getInstance().getGroupInfoById(mData?.id)
                    ?.apply {
                        ChatInfoUtils.loadGroupIcon(
                            findViewById<AppCompatImageView>(R.id.iv_group_avatar), id
                        )
                    }

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventGroupDestroy) {
        // Applies a timer change, including the one this screen posts. screen is read back from
        // the switch so that checkManageFunc keeps the current screenshot state.
        if (mData?.id == event.chatId) {
            mData?.destroy = (event.destroy)
            mData?.screen = findViewById<CustomSwitch>(R.id.sh_screenshot_notice).isChecked.toInt()
            checkManageFunc(mData?.destroy ?: 0, mData?.screen ?: 0)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventChangeAvatar) {
        // Refreshes the strip only when the contact whose avatar changed is among the entries
        // shown; the presenter reloads the cached members.
        var flag = false
        for (bean in mList) {
            if (bean.id == event.contactId) {
                flag = true
                break
            }
        }
        if (flag) {
            mData?.run {
                presenter.getGroupMemberCache(id)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: IMBeanGroupAuthority) {
        Mloger.d("onMessageEvent: $event")
        // A new managerAuthority can change the delete entry and the manage button, so the strip
        // and the manage view are rebuilt.
        if (mData != null && mData?.id == event.groupId) {
            mData?.managerAuthority = event
            if (mData != null) {
                setItemGroupAvatar()
                notifyMemberChanged()
                setGroupManagerView()
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGroupAlbumEvent(event: EventGroupAlbum) {
        // Shows or hides the album entry as the event says, whatever group it names.
        if (event.visible) {
            findViewById<TextView>(R.id.iv_group_groupImage).visible()
        } else {
            findViewById<TextView>(R.id.iv_group_groupImage).gone()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventChangeSessionStatus) {
        // Pin or notice changed elsewhere; changeInfo carries the group id as text, and the
        // switches are redrawn from the cache.
        if (mData != null && event.type == IMConversationType.Group && mData?.id.toString() == event.changeInfo) {
            mData = IMGroupManager.getInstance().getGroupInfoById(mData?.id)
                    ?.apply {
                        findViewById<CustomSwitch>(R.id.sh_top).isChecked = top.toBoolean()
                        checkNoticeStatus(notice)
                    }
        }
    }

    override fun onDestroy() {
        // Unregisters before super, pairing with the register call in initUI.
        EventBusUtils.unregister(this)
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK results are handled. Code 101 reloads members, RESULT_TYPE_PICTURE
        // uploads each compressed pick, and 1000 carries a nickname in extraData.
        if (Activity.RESULT_OK == resultCode) {
            if (101 == requestCode) {
                mData?.run {
                    getGroupMemberList(this)
                }

            } else if (RESULT_TYPE_PICTURE == requestCode) {
                val selectImages = PictureSelector.obtainMultipleResult(data)
                for (media in selectImages) {
                    //压缩状态
                    if (media.isCompressed) {
                        // Only compressed picks are uploaded; the others are skipped.
                        val compressPath = media.compressPath
                        updateIcon(compressPath)
                    }
                }
            } else if (requestCode == 1000) {
                val returnedNickname = data?.getStringExtra("extraData")
                        ?: ""
                if (mData != null) {
                    // All spaces are removed, so " a b " becomes "ab". An unchanged result skips
                    // the request and finishes through editNicknameSuccess.
                    val newNickname = returnedNickname.replace(" ", "")
                    val groupNickname = if (mData == null) "" else mData!!.remark
                    if (newNickname == groupNickname) { //没有修改
                        editNicknameSuccess(newNickname)
                        return
                    }
                    ProgressDialog.getInstance().show(this)
                    presenter.editGroupNickname(mData!!.id, newNickname)
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventMember) {
        // A member change in this group reloads members through the presenter.
        if (event.groupId == mData?.id) {
            if (mData != null) {
                getGroupMemberList(mData!!)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun chatBgSetSuc(event: BeanChatBg) {
        finish()
    }


    private fun showSelectImg() {
        CenterListDialog(true).setTitle(getString(R.string.im_items))
                .setContent(
                        Pair(getString(R.string.im_take_picture), 0),
                        Pair(getString(R.string.im_select_from_album), 0)
                ).setItemProListener { position, context ->
                    when (position) {
                        0 -> openCamera()
                        1 -> openAlbum()
                    }
                }.show(mActivity)
    }

    private fun openCamera() {
        // Camera picker for one 1:1 crop, 150 dp on each side. It does nothing when no call
        // provider exists or isRtcCallIng reports a call, and the picture returns under
        // RESULT_TYPE_PICTURE.
        AroProviderApi.getCallApi()?.run {
            if (!isRtcCallIng()) {
                PermissionHelper.requestImageCameraPermission {
                    AlbumPicker.Builder(this@GroupInfoActivity)
                        .maxNum(1)
                        .openGallery(false)
                        .enableCompress(true)
                        .enableCrop(true)
                        .cropWidth(DensityUtil.dp2px(mActivity, 150))
                        .cropHeight(DensityUtil.dp2px(mActivity, 150))
                        .isOriginalControl(false)
                        .isSingleDirectReturn(true)
                        .showCropGrid(false)
                        .aspectRatioX(1)
                        .aspectRatioY(1)
                        .requestCode(RESULT_TYPE_PICTURE)
                        .pick()
                }
            }
        }

    }

    /**
     * 本地相册
     */
    private fun openAlbum() {
        // Same as openCamera, but picks from the gallery and shows a crop frame.
        AroProviderApi.getCallApi()?.run {
            if (!isRtcCallIng()) {
                PermissionHelper.requestAlbumPermission {
                    AlbumPicker.Builder(this@GroupInfoActivity)
                        .maxNum(1)
                        .enableCompress(true)
                        .enableCrop(true)
                        .cropWidth(DensityUtil.dp2px(mActivity, 150))
                        .cropHeight(DensityUtil.dp2px(mActivity, 150))
                        .isOriginalControl(false)
                        .isSingleDirectReturn(true)
                        .showCropGrid(false)
                        .showCropFrame(true)
                        .aspectRatioX(1)
                        .aspectRatioY(1)
                        .requestCode(RESULT_TYPE_PICTURE)
                        .pick()
                }
            }
        }

    }

    /**
     * Uploads the chosen image under a name built from the file's MD5, OSS_GROUP_ICON + "/" + md5
     * + ".jpg", so the same file always gets the same name. The progress dialog stays up until the
     * upload fails or modifyGroupAvatar finishes.
     */
    private fun updateIcon(compressPath: String) {
        ProgressDialog.getInstance().show(mActivity)
        val name =
                SDCacheHelper.OSS_GROUP_ICON + "/" + FileUtils.getFileMD5ToString(compressPath) + ".jpg"
        UpLoadClient.with()
                .asGroupAvatar()
                .name(name)
                .path(compressPath)
                .suss { url -> modifyGroupAvatar(url.url) }
                .fail { ProgressDialog.getInstance().dismiss() }
                .start()
    }

    /**
     * Sets the uploaded url as the group head and needs mData to be non-null. On success it also
     * records the change as a system message and loads the url into the avatar view.
     */
    private fun modifyGroupAvatar(url: String) {
        GroupSocketApi
                .setGroupHead(mData!!.id, url)
                .setOnFail { _, _, _ ->
                    ProgressDialog.getInstance().dismiss()
                }
                .setOnSuss { pId, code ->
                    ToastUtil.showShort(Utils.getContext().getString(R.string.im_change_succ))
                    saveGroupIconRecord(url)
                    val imageView = findViewById<ImageView>(R.id.iv_group_avatar)
                    ImageLoader.loadAvatar(url, imageView)
                    ProgressDialog.getInstance().dismiss()
                }
    }

    private fun saveGroupIconRecord(url: String) {
        // Posts ChatSendMsg carrying a group-icon system message built by SystemMessageFactory.
        val message = SystemMessageFactory.newGroupIcon(url).message
        EventBusUtils.post(ChatSendMsg(message!!))
    }

    private fun setItemGroupAvatar() {
    }

    companion object {
        /**
         * Request code for image picks, shared by both pickers and onActivityResult.
         */
        val RESULT_TYPE_PICTURE = 0x0111
    }
}
