/*
 * Shows a group-join confirmation system message to a group owner or manager, lets them approve
 * it, and then marks the message as confirmed. initUI takes the message from the intent.
 * initEventAndData checks the user's role, sets up the confirm button and the member grid, then
 * calls initData. initData reads the message's JSON, either in the newer systemGroupAuthNew format
 * or the older comma-separated id format, and fills the applicant, title and invited-member views.
 * The confirm click reads the JSON again and calls the presenter's subGroupManagerAgree. The
 * presenter answers through the render callbacks, and the success paths end in inviteSuss, which
 * writes the confirmed flag to the stored message(s), posts a refresh event and closes the screen.
 * State shared across these steps is mData, authNew, authType and inviteMembers.
 */
package com.jallalia.module.im.ui.group

import android.text.TextUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.jallalia.im.basic.bean.IMBeanContactName
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.bean.SystemMsg
import com.jallalia.im.basic.bean.SystemMsg.systemGroupAuth
import com.jallalia.im.basic.bean.SystemMsg.systemGroupAuthNew
import com.jallalia.im.basic.bean.SystemMsg.systemInfo
import com.jallalia.im.basic.enums.chat.IMSystemType
import com.jallalia.im.basic.event.EventChatRefreshData
import com.jallalia.lib.base.BaseMVPActivity
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.getExtraData
import com.jallalia.lib.extend.show
import com.jallalia.lib.extend.toInt
import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.framework.presenter.factory.RequiresPresenter
import com.jallalia.lib.framework.widget.adapter.CommonAdapter
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.im.IMFriendsManager
import com.jallalia.lib.im.IMGroupManager
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.im.extend.basic_extend.getFriendName
import com.jallalia.lib.im.http.UserSocketApi
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.imageload.ImageLoader
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.lib.widget.CusActionBar
import com.jallalia.lib.widget.dialog.ConfirmDialog
import com.jallalia.lib.widget.dialog.ProgressDialog
import com.jallalia.lib.widget.face.QDQQFaceView
import com.jallalia.module.im.R
import com.jallalia.module.im.presenter.AddGroupContract
import com.jallalia.module.im.presenter.AddGroupPresenter
import com.jallalia.utlis.DensityUtil
import com.jallalia.utlis.ToastUtil
import com.jallalia.utlis.Utils
import com.jallalia.utlis.extend.string
import kotlinx.android.synthetic.main.activity_group_invite.*

@RequiresPresenter(AddGroupPresenter::class)
class GroupInviteActivity : BaseMVPActivity<AddGroupPresenter>(), AddGroupContract.View {
    // Cell size set in initUI. height is set equal to width, so each cell is square.
    var width: Int = 0
    var height: Int = 0
    // The system message this screen handles, set once in initUI. Every later step reads its
    // chatId, contactId, msg JSON and extra from here.
    private var mData: IMBeanMessage? = null
    // True when the applicant asked to join themselves (by key, QR code and similar). False when a
    // member invited others. Set by initData or makeOldAuth.
    private var isSelf = false
    // Assigned only in makeOldAuth, so it is set only for messages that are not GroupAuthNew.
    private lateinit var auth: systemGroupAuth
    // The new-format payload parsed in initData. inviteSuss compares its user_ids with those of
    // other unconfirmed messages.
    private var authNew: systemGroupAuthNew? = null
    // Backing list of the grid adapter. getInviteContact replaces its contents when the user
    // lookup succeeds.
    private val inviteMembers = mutableListOf<IMBeanContactName>()
    // Join type sent to the presenter for old-format messages: 4 for key auth, 2 for other
    // self-joins, 0 for invitations.
    private var authType = 0
    override fun getContentViewId(): Int {
        return R.layout.activity_group_invite
    }

    override fun initUI() {
        // A missing extra, or one that is not an IMBeanMessage, becomes null here and the screen
        // closes.
        mData = intent.getExtraData() as? IMBeanMessage
        if (mData == null) {
            finish()
            return
        }
        // Screen width minus 24dp padding on each side and eight 11dp gaps, split over four
        // columns. Example: if the screen is 1080px and dp2px gives 72 for 24 and 33 for 11, then
        // (1080 − 144 − 264) / 4 = 168.
        width =
            (
                DensityUtil.getScreenWidth(mActivity) - DensityUtil.dp2px(mActivity, 24) * 2 -
                    DensityUtil.dp2px(
                        mActivity,
                        11
                    ) * 8
                ) / 4
        height = width
    }

    override fun initEventAndData() {
        // If the group is not found locally, let skips the role check and the screen goes on.
        IMGroupManager.getInstance().getGroupInfoById(mData?.chatId)?.let { group ->
            // 仅群主或管理员可确认入群
            if (!IMGroupManager.getInstance().isGroupOwnerOrManger(group.id, UserInfoUtils.getInstance().userId)) {
                ToastUtil.showShort(getString(R.string.im_group_no_permission_desc))
                finish()
                return
            }
        }

        // A non-empty extra means the message was already confirmed, since inviteSuss writes into
        // extra. The button is then disabled and greyed out; otherwise it stays active.
        if (!TextUtils.isEmpty(mData?.extra)) {
            btnClone.isEnabled = false
            btnClone.setBackgroundResource(R.drawable.rect_gray_100dp)
            btnClone.setTextColor(ContextCompat.getColor(mActivity, R.color.gray_a1))
            btnClone.text =
                Utils.getContext().getString(R.string.im_confirmed)
        } else {
            btnClone.isEnabled = true
            btnClone.setBackgroundResource(R.drawable.app_btn_bg)
            btnClone.setTextColor(ContextCompat.getColor(mActivity, R.color.white))
            btnClone.text = getString(R.string.confirm_join_group)
        }
        // Four columns, matching the divide-by-four in initUI.
        recyclerView.layoutManager = GridLayoutManager(mActivity, 4)
        recyclerView.adapter =
            object : CommonAdapter<IMBeanContactName>(
                mActivity,
                R.layout.item_group_invite,
                inviteMembers
            ) {
                override fun convert(
                    holder: ViewHolder,
                    t: IMBeanContactName,
                    position: Int
                ) {
                    val imageView = holder.getView<ImageView>(R.id.shadowWrapper)
                    holder.setText(R.id.tv_name, t.friendName)
                    // Prefers the avatar from the local friend record and falls back to the
                    // userIcon returned with the member list.
                    val avatar = IMFriendsManager.getInstance().getFriendInfo(t.id)?.avatar
                    ImageLoader.loadAvatar(avatar ?: t.userIcon, imageView)
                }
            }
        // Runs after the adapter is attached because getInviteContact notifies that adapter.
        initData()
    }

    private fun initData() {
        // If the JSON fails to parse, the exception is printed and systemInfo stays null.
        var systemInfo: systemInfo? = null
        try {
            systemInfo =
                if (!TextUtils.isEmpty(mData?.msg)) {
                    JsonUtils.defaultGson.fromJson(mData?.msg, SystemMsg.systemInfo::class.java)
                } else {
                    null
                }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Anything other than GroupAuthNew goes to the old-format handler, including an empty or
        // unparsable msg, in which case it gets null.
        if (systemInfo?.sysType?.equals(IMSystemType.GroupAuthNew) != true) {
            makeOldAuth(systemInfo)
            return
        }
        // sysMsg is a second JSON document nested inside the first. A parse failure yields null.
        authNew = try {
            if (!TextUtils.isEmpty(systemInfo.sysMsg)) {
                JsonUtils.defaultGson.fromJson(systemInfo.sysMsg, systemGroupAuthNew::class.java)
            } else {
                null
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
        // A join_type not listed below, or a null one, leaves the layout unfilled.
        val type = authNew?.join_type
        when (type) {
            // 邀请好友进群
            0 -> {
                isSelf = false
                // The inviter lookup is awaited in a coroutine, so the avatar and name appear only
                // when it completes. The member count and member fetch below run straight away.
                mLaunch(mMain) {
                    val friend = IMGroupManager.getInstance().getGroupMemberInfoAsync(mData!!.chatId, mData!!.contactId).await()

                    findViewById<ImageView>(R.id.shadowWrapper).apply {
                        ImageLoader.loadAvatar(
                            friend?.avatar,
                            this
                        )
                    }
                    findViewById<QDQQFaceView>(R.id.tv_name).text = friend?.getFriendName()
                }

                // Example: user_ids [11, 12, 13] gives the count "3" here and "11,12,13" for
                // getInviteContact.
                findViewById<TextView>(R.id.tv_member_all).text =
                    getString(
                        R.string.im_invite_friend_join_group,
                        authNew?.user_ids?.size?.toString()
                    )
                getInviteContact(authNew?.user_ids?.joinToString(","))
            }

            // 口令、二维码、网页、群号进群
            4, 2, 6, 7 -> {
                isSelf = true
                val friend = IMFriendsManager.getInstance().getContactInfo(mData?.contactId ?: 0L)
                findViewById<ImageView>(R.id.shadowWrapper).apply {
                    ImageLoader.loadAvatar(friend?.avatar, this)
                }
                findViewById<QDQQFaceView>(R.id.tv_name).text = friend?.getFriendName()
                findViewById<TextView>(R.id.tv_invite_title).text = when (type) {
                    4 -> getString(R.string.im_kl_join_group)
                    2 -> getString(R.string.im_group_join_qr_want)
                    7 -> getString(R.string.im_group_join_group_id_want)
                    else -> getString(R.string.im_join_group_chat_by_web)
                }
                findViewById<LinearLayout>(R.id.ll_member).gone()
                findViewById<RecyclerView>(R.id.recyclerView).gone()
                // Moves the avatar 110dp down to fill the space left by the hidden member list.
                val layoutParams = findViewById<ImageView>(R.id.shadowWrapper).layoutParams as ConstraintLayout.LayoutParams
                layoutParams.topMargin = DensityUtil.dp2px(mActivity, 110)
                findViewById<ImageView>(R.id.shadowWrapper).layoutParams = layoutParams
            }
        }
    }

    private fun makeOldAuth(systemInfo: systemInfo?) {
        // In the old format, sysMsg is a comma-separated id list. A null sysMsg passes null to
        // systemGroupAuth.
        auth = systemGroupAuth(systemInfo?.sysMsg?.split(","))

        when {
            // && binds tighter than ||, so this branch runs when the only listed id is the
            // sender's contactId, or when the type is GroupKeyAuth. Example: sysMsg "42" with
            // contactId 42 counts as a self-join with authType 2.
            auth.idNames?.size == 1 && auth.idNames?.get(0) == mData?.contactId.toString() || systemInfo?.sysType?.equals(IMSystemType.GroupKeyAuth) == true ->
            {
                isSelf = true
                val friend = IMFriendsManager.getInstance().getContactInfo(mData?.contactId ?: 0L)
                findViewById<ImageView>(R.id.shadowWrapper).apply {
                    ImageLoader.loadAvatar(friend?.avatar, this)
                }
                findViewById<QDQQFaceView>(R.id.tv_name).text = friend?.getFriendName()
                findViewById<TextView>(R.id.tv_invite_title).text =
                    if (systemInfo?.sysType?.equals(IMSystemType.GroupKeyAuth) == true) {
                        authType = 4
                        getString(R.string.im_kl_join_group)
                    } else {
                        authType = 2
                        getString(R.string.im_group_join_qr_want)
                    }
                findViewById<LinearLayout>(R.id.ll_member).gone()
                findViewById<RecyclerView>(R.id.recyclerView).gone()
                val layoutParams = findViewById<ImageView>(R.id.shadowWrapper).layoutParams as ConstraintLayout.LayoutParams
                layoutParams.topMargin = DensityUtil.dp2px(mActivity, 110)
                findViewById<ImageView>(R.id.shadowWrapper).layoutParams = layoutParams
            }
            else -> {
                // Invitation case: the title gets no count argument, and the whole sysMsg string
                // is passed as the id list.
                authType = 0
                isSelf = false
                mLaunch(mMain) {
                    val friend = IMGroupManager.getInstance().getGroupMemberInfoAsync(mData!!.chatId, mData!!.contactId).await()

                    findViewById<ImageView>(R.id.shadowWrapper).apply {
                        ImageLoader.loadAvatar(
                            friend?.avatar,
                            this
                        )
                    }
                    findViewById<QDQQFaceView>(R.id.tv_name).text = friend?.getFriendName()
                }
                findViewById<TextView>(R.id.tv_member_all).text =
                    getString(R.string.im_invite_friend_join_group)
                getInviteContact(systemInfo?.sysMsg)
            }
        }
    }

    override fun initViewClick() {
        btnClone.setOnClickListener {
            // Reads mData again instead of using the authNew field, so the request depends only on
            // the message.
            var systemInfo: systemInfo? = null
            try {
                systemInfo =
                    if (!TextUtils.isEmpty(mData?.msg)) {
                        JsonUtils.defaultGson.fromJson(mData?.msg, SystemMsg.systemInfo::class.java)
                    } else {
                        null
                    }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // The progress dialog opens before validation. Each early return below dismisses it,
            // and otherwise the render callbacks close it.
            ProgressDialog.getInstance().showPro(mActivity)

            if (systemInfo?.sysType == IMSystemType.GroupAuthNew) {
                // 新版邀请
                var authNew: systemGroupAuthNew? = null
                authNew = try {
                    if (!TextUtils.isEmpty(systemInfo?.sysMsg)) {
                        JsonUtils.defaultGson.fromJson(systemInfo?.sysMsg, systemGroupAuthNew::class.java)
                    } else {
                        null
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
                // Ids are sent as one comma-joined string. A missing payload or id list stops the
                // request.
                val userIds = authNew?.user_ids?.joinToString(",")
                if (authNew == null || userIds == null) {
                    ProgressDialog.getInstance().dismiss()
                    return@setOnClickListener
                }
                // Sends the payload's notify_id. Only join_type 4 adds a condition string.
                presenter.subGroupManagerAgree(
                    mData!!.chatId,
                    userIds,
                    mData?.contactId?.toString() ?: "",
                    authNew.join_type,
                    if (authNew.join_type == 4) {
                        getString(R.string.im_condition_kouling_join_group)
                    } else {
                        null
                    },
                    authNew.notify_id
                )
            } else {
                // Old format: sends the raw id string from sysMsg, the authType chosen in
                // makeOldAuth, and 0L as the notify id.
                val sysMsg = systemInfo?.sysMsg
                if (sysMsg == null) {
                    ProgressDialog.getInstance().dismiss()
                    return@setOnClickListener
                }
                presenter.subGroupManagerAgree(
                    mData!!.chatId,
                    sysMsg,
                    mData?.contactId?.toString() ?: "",
                    authType,
                    if (systemInfo?.sysType?.equals(IMSystemType.GroupKeyAuth) == true) {
                        getString(R.string.im_condition_kouling_join_group)
                    } else {
                        null
                    },
                    0L
                )
            }
        }
    }

    private fun getInviteContact(ids: String?) {
        // A null or empty id string leaves the grid empty.
        if (TextUtils.isEmpty(ids)) return
        // On success the member list is replaced wholesale; a null result clears it.
        UserSocketApi.userUserInfos(ids!!).setOnSuss { list, _ ->
            inviteMembers.clear()
            inviteMembers.addAll(list ?: mutableListOf())
            recyclerView.adapter?.notifyDataSetChanged()
        }
    }

    override fun renderAddFail(
        msg: String,
        errorCode: Int?,
        resend: (() -> Unit)?
    ) {
        // Closes the progress dialog that the click opened and shows the server message.
        ProgressDialog.getInstance().dismiss()
        ToastUtil.showShort(msg)
    }

    override fun renderAddSuss(groupId: Long) {
        inviteSuss()
    }

    // An "already handled" reply shows its message and then follows the same completion path as
    // success.
    override fun renderAddHav(msg: String) {
        ToastUtil.showShort(msg)
        inviteSuss()
    }

    // Writes the confirmed flag to the database, copies it into the in-memory extra that
    // initEventAndData checks, posts EventChatRefreshData so chat views redraw, then closes the
    // progress dialog and the screen.
    private fun inviteSuss() {
        mLaunch(mMain) {
            var systemInfo: systemInfo? = null
            try {
                systemInfo =
                    if (!TextUtils.isEmpty(mData?.msg)) {
                        JsonUtils.defaultGson.fromJson(mData?.msg, SystemMsg.systemInfo::class.java)
                    } else {
                        null
                    }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            val type = systemInfo?.sysType
            // The GroupAuthNew path also marks the other unconfirmed messages of the same batch.
            if (type == IMSystemType.GroupAuthNew) {
                // Gets stored unconfirmed messages for the same chat, sender and system type.
                // mData itself is marked only if this query returns it.
                val unConfirmList = IMManagerExt.getInstance().messageManager.getGroupAuthUnConfirmMsg(mData!!.chatId, mData!!.contactId, type.type)
                unConfirmList.forEach { unConfirm ->
                    var authUnConfirmInfo: systemInfo? = null
                    try {
                        authUnConfirmInfo =
                            if (!TextUtils.isEmpty(unConfirm.msg)) {
                                JsonUtils.defaultGson.fromJson(unConfirm.msg, SystemMsg.systemInfo::class.java)
                            } else {
                                null
                            }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    var unAuthNew: systemGroupAuthNew? = null
                    unAuthNew = try {
                        if (!TextUtils.isEmpty(authUnConfirmInfo?.sysMsg)) {
                            JsonUtils.defaultGson.fromJson(authUnConfirmInfo?.sysMsg, systemGroupAuthNew::class.java)
                        } else {
                            null
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        null
                    }

                    // Matches messages with the same id set in any order. Example: [1,2] against
                    // [2,1] matches; [1,2] against [1] does not, because the sizes differ.
                    if (authNew != null && unAuthNew != null &&
                        authNew?.user_ids?.containsAll(unAuthNew.user_ids!!) == true &&
                        authNew?.user_ids?.size == unAuthNew.user_ids?.size
                    ) {
                        // 同一批成员的入群确认消息，标记为已确认
                        IMManagerExt.getInstance().messageManager.updateMessageInfo(
                            unConfirm.dbId,
                            null,
                            null,
                            null,
                            null,
                            null,
                            null,
                            true.toInt().toString(),
                            null, null, null, null, null, null
                        )
                        unConfirm?.extra = true.toInt().toString()
                        EventBusUtils.post(EventChatRefreshData(unConfirm))
                    }
                }
                ProgressDialog.getInstance().dismiss()
                finish()
            } else {
                // Old format: only this message is marked.
                mData?.let { msg ->
                    IMManagerExt.getInstance().messageManager.updateMessageInfo(
                        msg.dbId,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        true.toInt().toString(),
                        null, null, null, null, null, null
                    )
                    msg.extra = true.toInt().toString()
                    EventBusUtils.post(EventChatRefreshData(msg))
                }
                ProgressDialog.getInstance().dismiss()
                finish()
            }
        }
    }

    override fun renderAddLimit(
        groupId: Long,
        msg: String,
        opSuccess: Boolean
    ) {
        // On failure the progress dialog closes now and confirming the dialog does nothing. On
        // success it stays up until the user confirms, and then inviteSuss closes it.
        if (!opSuccess) ProgressDialog.getInstance().dismiss()
        // The dialog is delayed 500ms by posting through the action bar view.
        findViewById<CusActionBar>(R.id.cusActionBar).postDelayed({
            msg.let {
                ConfirmDialog()
                    .setTitle(it)
                    .setConfirm(getString(R.string.im_i_konw))
                    .setConfirmListener {
                        if (opSuccess) inviteSuss()
                    }
                    .show(mActivity)
            }
        }, 500)
    }

    // Member-limit failure: after 200ms the progress dialog closes and a bottom-aligned failure
    // dialog shows the message. The screen stays open.
    override fun renderMemberLimit(msg: String) {
        findViewById<CusActionBar>(R.id.cusActionBar).postDelayed({
            ProgressDialog.getInstance().dismiss()
            ConfirmDialog()
                .setTitle(string(R.string.im_join_group_fail))
                .setContent(msg)
                .setConfirm(getString(R.string.im_i_got_it))
                .setLayoutToBottom(true)
                .show(mActivity)
        }, 200)
    }
}
