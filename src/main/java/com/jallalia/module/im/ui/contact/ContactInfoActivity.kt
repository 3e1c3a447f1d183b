/*
 * Shows one contact's profile and lets the user act on it according to a mode: accept a friend
 * request, send a friend application, lift a block, or open a chat. initUI reads the intent extras
 * packed by go, builds the greeting list and fills the screen from the locally cached contact;
 * onStart then asks the presenter for fresh data, which comes back through renderContactInfo into
 * setContactInfo. setContactInfo stores the contact in mData, may rewrite mType from the contact's
 * status and block flag, and ends in setType, which picks buttons and colours for that mode. Click
 * handlers read mData with non-null assertions, so they rely on setContactInfo having run, and
 * presenter results return through the render methods.
 */
package com.jallalia.module.im.ui.contact

import com.alibaba.android.arouter.facade.annotation.Route
import android.content.Context
import android.text.TextUtils
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.jallalia.im.basic.bean.IMBeanFriend
import com.jallalia.im.basic.bean.IMBeanGreetMsg
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.widgets.GreetAddFriendDialog
import com.jallalia.lib.arouter.AroUtils
import com.jallalia.lib.base.BaseMVPActivity
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.setExtConvertListener
import com.jallalia.lib.extend.show
import com.jallalia.lib.extend.toBoolean
import com.jallalia.lib.extend.toInt
import com.jallalia.lib.extend.visible
import com.jallalia.lib.extend.getExtraId
import com.jallalia.lib.extend.getExtraStatus
import com.jallalia.lib.extend.getExtraType
import com.jallalia.lib.extend.getExtraUrl
import com.jallalia.lib.extend.getExtraValue
import com.jallalia.lib.framework.extend.mDelay
import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.framework.presenter.factory.RequiresPresenter
import com.jallalia.lib.framework.widget.adapter.CommonAdapter
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.im.IMFriendsManager
import com.jallalia.lib.im.extend.basic_extend.getFriendName
import com.jallalia.lib.im.offline.IMOfflineManager
import com.jallalia.lib.im.utils.offical.OfficialManager
import com.jallalia.lib.imageload.ImageLoader
import com.jallalia.lib.utlis.JsonUtils
import com.jallalia.lib.utlis.LogUtil
import com.jallalia.lib.utlis.ProhibitionUtils
import com.jallalia.lib.utlis.ToastUtil
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.lib.widget.dialog.ConfirmCancelDialog
import com.jallalia.lib.widget.dialog.NiceDialog
import com.jallalia.lib.widget.dialog.ProgressDialog
import com.jallalia.lib.widget.face.QMUISelectTextGestureListener
import com.jallalia.module.im.R
import com.jallalia.module.im.model.CardMessage
import com.jallalia.module.im.presenter.ContactInfoContract
import com.jallalia.module.im.presenter.ContactInfoPresenter
import com.jallalia.module.im.ui.chat.ChatActivity
import com.jallalia.module.im.ui.chat.ChatImageAndVideoActivity
import com.jallalia.module.im.ui.complaint.ComplaintListActivity
import com.jallalia.module.im.utils.ForwardingUtils
import com.jallalia.module.im.utils.FriendRiskManager
import com.jallalia.utlis.IntentUtils
import com.jallalia.utlis.KeyBoardUtils

import kotlinx.android.synthetic.main.activity_contact_info.*

import org.jetbrains.anko.startActivity

/**
 * 联系人详情
 */
@RequiresPresenter(ContactInfoPresenter::class)
@Route(path = "/im/contact_info")
class ContactInfoActivity : BaseMVPActivity<ContactInfoPresenter>(), ContactInfoContract.View {

    // 类别
    private var mType: Int? = TYPE_NEW

    /**
     * Contact id from the extras; onStart asserts it is non-null for every refresh.
     */
    private var mId: Long? = null
    private var nickName: String? = null
    private var iconPath: String? = null
    /**
     * Source text shown in the source row for new requests and forwarded with friend applications.
     */
    private var mWay: String? = null
    /**
     * Zero when no group extra was sent; only a non-zero value enables the group nickname line and
     * the invite row.
     */
    var groupId: Long? = null
    /**
     * Passed unchanged to the presenter when accepting or applying.
     */
    var requestType: String? = null

    /**
     * Created lazily on the first touch in dispatchTouchEvent.
     */
    private var mGestureDetector: GestureDetector? = null

    /**
     * Last contact given to setContactInfo; every click handler and render callback reads it.
     */
    var mData: IMBeanFriend? = null

    override fun getContentViewId(): Int {
        return R.layout.activity_contact_info
    }


    /**
     * Backing list shared with mAdapter; renderGreetMsgs replaces its contents wholesale.
     */
    private val mDatas = mutableListOf<IMBeanGreetMsg>()
    private lateinit var mAdapter: CommonAdapter<IMBeanGreetMsg>

    override fun initUI() {
        // The safe casts turn an extra of the wrong type into null instead of throwing; a null
        // mType matches no branch in setType or the tv_one handler.
        mType = intent.getExtraType() as? Int
        mId = intent.getExtraId() as? Long
        nickName = intent.getExtraValue() as? String
        iconPath = intent.getExtraUrl() as? String
        mWay = intent.getExtraStatus() as? String
        // getLongExtra returns 0 for a missing extra, which later code treats as no group.
        groupId = intent.getLongExtra("groupId", 0)
        requestType = intent.getStringExtra("requestType")

        recyclerView.layoutManager = LinearLayoutManager(mActivity)
        mAdapter = object : CommonAdapter<IMBeanGreetMsg>(mActivity, R.layout.item_msg_greet, mDatas) {
            override fun convert(holder: ViewHolder, t: IMBeanGreetMsg, position: Int) {

                // Each greeting is prefixed with the sender's nickname: the signed-in user's when
                // contactId is their own id, otherwise the contact's, e.g. "Alice: hello".
                val content = if (UserInfoUtils.instance.getUserInfo()?.id == t.contactId) {
                    UserInfoUtils.instance.getUserInfo()?.nickname
                } else {
                    mData?.nickname
                } + ": ${t.msg}"
                holder.setText(R.id.tv_greet, content)
            }
        }

        recyclerView.adapter = mAdapter

        // Shows the cached contact at once, before the network reply; a contact with relation set
        // gets status 0 so setContactInfo takes the friend branch instead of the stranger branch
        // (status 10).
        mId?.let {
            val data = IMFriendsManager.instance.getContactInfo(it)
            if (data != null) {
                LogUtil.e(JsonUtils.toJsonData(data) + "-----------------------" + data.status)
                if (data.relation) {
                    data.status = 0
                }
                setContactInfo(data)
            }
        }
    }

    override fun initEventAndData() {
        // Fills avatar and name from the extras; setContactInfo overwrites both with the contact's
        // own values whenever it runs.
        ImageLoader.loadAvatar(iconPath, iv_icon)
        tv_nick_name.text = nickName
    }

    override fun onStart() {
        super.onStart()
        // Requests the contact again on every start, so returning from a screen opened here
        // refreshes the profile.
        presenter.getContactData(mId!!, groupId)
    }

    override fun initViewClick() {
        item_send.setOnClickListener {
            // The card needs id, nickname and avatar (asserted non-null); a missing account
            // becomes "" and a missing number type 0.
            val data = CardMessage(
                mData!!.friendId!!,
                mData!!.nickname!!,
                mData!!.usericon!!,
                mData?.account ?: "",
                mData?.numberType ?: 0
            )
            // The message is recorded before the recent-chat picker opens, so the picker has
            // something to forward.
            ForwardingUtils.instance.recordMsg(data.message)
            ForwardingUtils.instance.goSelectSendRecentActivity(mActivity)
        }

        item_del.setOnClickListener { showDelDialog() }
        // Not blocked: asks for confirmation through addBlack. Blocked: removes the block straight
        // away without a dialog or progress indicator.
        item_add_black.setOnClickListener {
            if (!mData?.isblack.toBoolean()) {
                addBlack()
            } else {
                presenter.removeBlackList(mData!!.friendId!!)
            }
        }

        // Same toggle as item_add_black, except that removal here also shows the progress dialog
        // first.
        tv_two.setOnClickListener {
            // 移除黑名单，添加黑名单
            if (mData?.isblack.toBoolean()) {
                ProgressDialog.instance.showPro(mActivity)
                presenter.removeBlackList(mData!!.friendId!!)
            } else {
                addBlack()
            }
        }

        tv_complain.setOnClickListener {

            startActivity<ComplaintListActivity>(
                "extraId" to mId!!, "extraType" to IMConversationType.Single
            )
        }

        // 相册
        item_album.setOnClickListener { AroUtils.goTaAlbumActivity(mId!!) }

        // 备注信息
        item_remark.setOnClickListener { startActivity<ContactRemarkActivity>("extraData" to mData) }
        // 手机号
        item_phone.setOnClickListener {
            // The dialler opens only after the user confirms the dialog.
            ConfirmCancelDialog().setTitle(getString(R.string.im_whether_to_make_a_call)).setConfirmListener {
                mActivity.startActivity(IntentUtils.getDialIntent(mData?.cellphone))
            }.show(mActivity)
        }

        // 邀请详情 根据id 查看该id userinfo
        item_group_invite.setOnClickListener {
            // Join types 231 and 121, and a contact who invited themselves, are the cases
            // setContactInfo shows with fixed grey text, so only other cases open the inviter's
            // profile in search mode with the group as source.
            if (mData != null && mData!!.groupJoinType == 231) {

            } else {
                if ((mData != null && mData!!.groupJoinType == 121) || mData?.friendId == mData?.inviterId) {

                } else {
                    NewContactInfoActivity.go(
                        mActivity,
                        ContactInfoActivity.TYPE_SEARCH,
                        mData!!.inviterId!!,
                        mData?.inviterName,
                        null, mActivity.getString(R.string.add_friend_way_group),
                        groupId, "fri_group"
                    )
                }
            }
        }

        // Acts on the current mType, which setContactInfo may have changed from the mode the
        // screen was opened with.
        tv_one.setOnClickListener {
            when (mType) {
                TYPE_NEW -> {
                    // While the prohibition flag is set, accepting does nothing and shows nothing.
                    if (ProhibitionUtils.prohibition) {
                        return@setOnClickListener
                    }
                    // Result arrives in renderAgreeFriendSuss or renderAgreeFriendFail.
                    presenter.subFriendAgree(mData!!.friendId!!, mData!!.nickname!!, requestType)
                }
                TYPE_BLACK -> {
                    ProgressDialog.instance.showPro(mActivity)
                    presenter.removeBlackList(mData!!.friendId!!)
                }
                TYPE_FRIENDS -> {
                    ChatActivity.go(mActivity, mData!!.friendId!!, IMConversationType.Single)
                }

                TYPE_SEARCH -> {

                    if (ProhibitionUtils.prohibition) {
                        return@setOnClickListener
                    }

                    // The dialog's confirm value is passed as the last argument of the
                    // application; dismissing it hides the keyboard.
                    GreetAddFriendDialog().setOnDismiss {
                        mLaunch(mMain) {
                            // Waits 100 ms on the main dispatcher before hiding the soft keyboard.
                            mDelay(100)
                            KeyBoardUtils.hideSoftInput(tv_one)
                        }
                    }.setOnConfirm {
                        ProgressDialog.instance.show(mActivity)
                        presenter.subSendFriendApply(
                            mData!!.friendId!!,
                            mData!!.getFriendName()!!,
                            mWay,
                            groupId,
                            requestType,
                            it
                        )
                    }.show(mActivity)
                }
            }
        }

        iv_icon.setOnClickListener { v ->
            mData?.usericon.takeIf { !it.isNullOrEmpty() }?.let {
                ChatImageAndVideoActivity.startActivity(
                    mActivity, 0L, null, 0L, it, "", 0, v, false
                )
            }
        }
    }

    /**
     * Asks for confirmation, then shows progress and requests the block; renderAddBlackSuss or
     * renderAddBlackFail dismisses the progress.
     */
    private fun addBlack() {
        ConfirmCancelDialog().setTitle(getString(R.string.im_add_friend_to_blacklist_tip)).setConfirmListener {
            ProgressDialog.instance.show(mActivity)
            presenter.addBlackList(mData!!.friendId!!)
        }.show(mActivity)
    }

    /**
     * Bottom-sheet dialog whose text names the contact; only the delete button reaches the
     * presenter.
     */
    private fun showDelDialog() {
        NiceDialog.init().setLayoutId(R.layout.dialog_contact_info_del)
            .setExtConvertListener { holder, dialog ->
                holder.setLayoutParentRadius(R.id.qmui_ll, 16)
                holder.setText(
                    R.id.tv_del_all, getString(R.string.txt_del_content, mData?.nickname)
                )

                holder.setOnClickListener(R.id.tv_del) {
                    // Deletion result comes back in renderDelFriendSuss or renderDelFriendFail;
                    // the sheet closes immediately either way.
                    presenter.delContact(mData!!.friendId!!)
                    dialog.dismiss()
                }

                holder.setOnClickListener(R.id.tv_cancel) {
                    dialog.dismiss()
                }
            }.setShowBottom(true).show(mActivity)
    }


    /**
     * Code -233 closes the screen after the toast; any other code leaves it open.
     */
    override fun renderAgreeFriendFail(code: Int, msg: String) {
        ProgressDialog.instance.dismiss()
        ToastUtil.showShort(msg)
        when (code) {
            -233 -> finish()
        }
    }

    override fun renderAgreeFriendSuss() {
        ProgressDialog.instance.dismiss()
        // mType is switched before finishing, then the profile reopens in friends mode for the
        // same contact.
        mType = TYPE_FRIENDS
        finish()
        NewContactInfoActivity.go(
            mActivity, ContactInfoActivity.TYPE_FRIENDS, mData!!.friendId!!, mData?.getFriendName(),
            mData?.usericon, ""
        )
    }

    override fun renderApplyFriendSuss() {
        ProgressDialog.instance.dismiss()
        ToastUtil.showShort(getString(R.string.im_friend_request_succ))
        finish()
    }


    override fun renderContactInfo(user: IMBeanFriend) {
        setContactInfo(user)
    }

    override fun renderDelFriendSuss() {
        ToastUtil.showShort(getString(R.string.im_friend_del_succ))
        // Clears stored offline messages of the one-to-one chat with this contact before returning
        // to the main screen.
        mData?.friendId?.let { IMOfflineManager.instance.delAllOfflineMsgByChatId(it, IMConversationType.Single) }
        AroUtils.goMainActivity()
        finish()
    }


    override fun renderDelFriendFail(msg: String) {
        ToastUtil.showShort(msg)
    }

    override fun renderAddBlackFail(msg: String) {
        ProgressDialog.instance.dismiss()
        ToastUtil.showShort(msg)
    }

    override fun renderAddBlackSuss() {
        ProgressDialog.instance.dismiss()
        // The block flag is stored as an int through toInt; re-rendering updates both blacklist
        // labels and the delete row.
        mData?.isblack = true.toInt()
        setContactInfo(mData)
    }


    override fun renderRemoveBlackSuss() {
        ProgressDialog.instance.dismiss()
        // 关闭掉页面
        mData?.isblack = false.toInt()
        // A screen opened from the blacklist closes after removal; in other modes it re-renders
        // with the block lifted.
        if (mType == TYPE_BLACK) {
            finish()
        }
        ToastUtil.showShort(getString(R.string.im_removed_from_blacklist))
        setContactInfo(mData)
    }

    override fun renderGreetMsgs(datas: MutableList<IMBeanGreetMsg>) {
        // The list is hidden when the contact has no greetings and shown otherwise.
        if (datas.isEmpty()) {
            recyclerView.gone()
        } else {
            recyclerView.visible()
        }
        mDatas.clear()
        mDatas.addAll(datas)
        mAdapter.notifyDataSetChanged()
    }

    companion object {

        // 新的好友
        const val TYPE_NEW = 0x1
        // 黑名单
        const val TYPE_BLACK = 0x2
        // 好友
        const val TYPE_FRIENDS = 0x3
        // 查找 扫一扫
        const val TYPE_SEARCH = 0x4

        const val TYPE_INVITE = 0x5

        /**
         * Packs the arguments as extras for initUI; way, groupId and requestType default to null.
         */
        fun go(
            context: Context, type: Int, contactId: Long, nickName: String?, icon: String?,
            way: String? = null,
            groupId: Long? = null,
            requestType: String? = null
        ) {
            context.startActivity<ContactInfoActivity>(
                "extraType" to type,
                "extraId" to contactId,
                "extraValue" to nickName,
                "extraUrl" to icon,
                "extraStatus" to way,
                "groupId" to groupId,
                "requestType" to requestType
            )
        }
    }

    /**
     * Resets the bottom bar, source row and remark row to hidden, then shows what the current
     * mType needs.
     */
    private fun setType() {
        ll_bottom.gone()
        item_source.visibility = View.GONE
        item_remark.gone()
        when (mType) {
            TYPE_NEW -> {
                ll_parent.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.white))

                // The source row appears only when a non-empty source text was passed in.
                if (TextUtils.isEmpty(mWay)) {
                    item_source.gone()
                } else {
                    item_source.setValue(mWay)
                    item_source.visible()
                }
                tv_one.visibility = View.VISIBLE
                tv_one.text = getString(R.string.im_pass_application)

                ll_bottom.visible()
                // The second button's label mirrors the block flag, matching the toggle in
                // tv_two's click handler.
                if (!mData?.isblack.toBoolean()) {
                    tv_two.text = getString(R.string.im_add_black)
                } else {
                    tv_two.text = getString(R.string.im_remove_blacklist)
                }
            }
            TYPE_BLACK -> {
                ll_parent.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.white))
                tv_one.visibility = View.VISIBLE
                tv_one.text = getString(R.string.im_remove_blacklist)
            }
            TYPE_SEARCH -> {

                ll_parent.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.white))
                tv_one.visibility = View.VISIBLE
                tv_one.text = getString(R.string.im_add_friend)
                ll_bottom.gone()
            }
            TYPE_FRIENDS -> {
                ll_parent.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.theme_bg_color))
                tv_one.visibility = View.VISIBLE
                tv_one.text = getString(R.string.im_send_msg)
                item_more.visibility = View.VISIBLE

                // The blocked marker shows only for a friend who is blocked.
                tv_black.visibility = if (mData?.isblack.toBoolean()) {
                    View.VISIBLE
                } else {
                    View.GONE
                }

                if (OfficialManager.isIOfficialAccount(mId)) {
                    // 不能有备注
                    item_remark.gone()
                } else {
                    item_remark.visible()
                }
            }
        }
    }

    /**
     * Does nothing for null; otherwise stores the contact in mData and rebuilds every profile row
     * from it.
     */
    private fun setContactInfo(data: IMBeanFriend?) {

        if (data != null) {
            // Hidden first; the stranger branch below requests greetings again and renderGreetMsgs
            // shows the list when it is non-empty.
            recyclerView.gone()
            this.mData = data
            // 系统官方帐号
            val isIOfficialAccount = OfficialManager.isIOfficialAccount(data.friendId)
            val locUrl = data.usericon
            ImageLoader.loadAvatar(locUrl, iv_icon)
            tv_nick_name.text = data.getFriendName()
            tv_name_official.gone()

            if (!isIOfficialAccount) {
                // Regular accounts get a gender icon (gender 1 gives the women icon, anything else
                // the man icon) and grey text; official accounts get the badge and blue text
                // instead.
                tv_nick_name.setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    0, if (data.gender == 1) R.drawable.icon_women else R.drawable.icon_man, 0
                )
                tv_nick_name.setTextColor(ContextCompat.getColor(mActivity, R.color.gray_23242B))
            } else {
                tv_name_official.visible()
                tv_nick_name.setTextColor(ContextCompat.getColor(mActivity, R.color.blue_0447bc))
            }

            val list = mutableListOf<String>()

            // The group nickname line needs a non-zero group and a non-empty group remark; the
            // nickname line appears whenever a remark is set.
            if (groupId != 0L && !TextUtils.isEmpty(data.userGroupRemark)) {
                list.add(getString(R.string.im_group_nickname_format, data.userGroupRemark))

            }

            if (!TextUtils.isEmpty(data.remark)) {
                list.add(getString(R.string.im_nickname_format, data.nickname))
            }
            // The account line is shown when either remark is empty and is never hidden by this
            // method.
            if (TextUtils.isEmpty(data.remark) || TextUtils.isEmpty(data.userGroupRemark)) {
                scfv_q_account.text = getString(R.string.txt_account, data.account)
                scfv_q_account.visible()
            }

            if (list.isEmpty()) {
                tv_q_account.gone()
            } else {
                tv_q_account.visible()
            }
            // Lines are joined with newlines, so a contact with both a group remark and a remark
            // shows two lines.
            tv_q_account.text = list.joinToString(separator = "\n")


            // 邀请详情
            if (groupId != null && groupId != 0L && data.groupJoinType != 0) {
                // The invite row is hidden on the signed-in user's own profile.
                if (data.friendId!! != UserInfoUtils.instance.getUserId()) {
                    item_group_invite.visibility = View.VISIBLE

                    btv_invite.reset()

                    if (data.groupJoinType == 121 || data.friendId == data.inviterId) {
                        btv_invite.setAutoBabushaText(
                            " ${getString(R.string.im_join_group_by_qrcode)}",
                            16,
                            R.color.gray_a1
                        )
                    } else if (data.groupJoinType == 231) {
                        btv_invite.setAutoBabushaText(
                            " ${getString(R.string.im_join_group_by_codde)}",
                            16,
                            R.color.gray_a1
                        )
                    } else {
                        btv_invite.setAutoBabushaText(
                            data.inviterName, 16, R.color.blue_428
                        )
                        btv_invite.setAutoBabushaText(
                            " ${getString(R.string.im_join_group_by_invite)}",
                            16,
                            R.color.gray_a1
                        )
                    }

                    btv_invite.display()

                } else {
                    item_group_invite.visibility = View.GONE
                }
            } else {
                item_group_invite.visibility = View.GONE
            }

            // 自己
            if (data.friendId!! == UserInfoUtils.instance.getUserId()) {
                tv_one.gone()
            } else {
                // 手机号为空时隐藏
                if (data.cellphone!!.isEmpty()) {
                    item_phone.visibility = View.GONE
                    item_phone.setValue("")
                } else {
                    item_phone.visibility = View.VISIBLE
                    item_phone.setValue(data.cellphone)
                }

                if (!TextUtils.isEmpty(data.describe)) {
                    item_des.visibility = View.VISIBLE
                    item_des.setValue(data.describe)
                } else {
                    item_des.visibility = View.GONE
                    item_des.setValue("")
                }

                // Built from mData, which is the same object as data after the assignment above.
                val friendRiskUtil = FriendRiskManager(mData)

                // For a stranger: a screen opened as NEW stays NEW unless the contact is blocked,
                // which gives BLACK; BLACK stays BLACK; FRIENDS or SEARCH becomes SEARCH.
                if (data.status == 10) { // 陌生人
                    mType = if (mType == TYPE_NEW || mType == TYPE_BLACK) {
                        if (mType == TYPE_FRIENDS) {
                            TYPE_NEW
                        } else {
                            if (data.isblack.toBoolean()) {
                                TYPE_BLACK
                            } else {
                                mType
                            }
                        }
                    } else {
                        TYPE_SEARCH
                    }
                    presenter.getGreetList(mData!!.friendId!!)
                    friendRiskUtil.riskTips(tv_account_risk, false)
                } else { // 好友
                    // A friend keeps BLACK if opened from the blacklist and otherwise becomes
                    // FRIENDS; the cached friend record is updated with the fresh avatar, names
                    // and risk fields.
                    mType = if (mType == TYPE_BLACK) TYPE_BLACK else TYPE_FRIENDS

                    IMFriendsManager.instance.updateFriendStatus(
                        data.friendId, null, null, data.usericon, data.nickname, data.remark,
                        null, null, null, null, null, data.riskStatus, data.riskTime
                    )

                    friendRiskUtil.riskTips(tv_account_risk, true)
                }

                // A blocked contact gets the remove label and no delete row.
                if (data.isblack.toBoolean()) {
                    item_add_black.setField(getString(R.string.im_remove_blacklist))
                    item_del.visibility = View.GONE
                } else {
                    // 添加黑名单
                    item_del.visibility = View.VISIBLE
                    item_add_black.setField(getString(R.string.im_add_black))
                }

                // Runs last so the layout uses the mType and block flag settled above.
                setType()
            }
        }
    }

    /**
     * Every touch is fed to the detector for text selection on the account line, then dispatched
     * normally; the detector's result never consumes the event.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (mGestureDetector == null) {
            mGestureDetector =
                GestureDetector(
                    this, QMUISelectTextGestureListener(scfv_q_account)
                )
        }
        ev?.let {
            mGestureDetector?.onTouchEvent(ev)
        }
        return super.dispatchTouchEvent(ev)
    }
}
