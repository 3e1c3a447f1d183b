/*
 * Shows one contact's profile screen and runs the actions the user can take on that contact:
 * accept a request, send a friend request, chat, call, block or unblock, delete, and edit the
 * remark. initUI reads the launch extras, turns requestType into a source label in mWay, and
 * paints any cached IMBeanFriend. onStart then asks ContactInfoPresenter for fresh data, and
 * renderContactInfo passes it to setContactInfo, which stores mData, rewrites mType from the
 * relation status and calls setType to pick the visible buttons. Every click handler reads mType
 * and mData, so each acts on whatever setContactInfo last stored. EventBus subscribers keep the
 * avatar and friend-group labels in step with other screens, and a separate VoicecallPresenter
 * serves only the call button.
 */
package com.jallalia.module.im.ui.contact

import com.alibaba.android.arouter.facade.annotation.Route
import android.animation.Animator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.view.GestureDetector
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ClipboardUtils
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.StringUtils
import com.jallalia.im.basic.bean.BeanFriendGroup
import com.jallalia.im.basic.bean.IMBeanFriend
import com.jallalia.im.basic.bean.IMBeanGreetMsg
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.event.EventUpdateFriendGroups
import com.jallalia.lib.api.arouter.AroProviderApi
import com.jallalia.lib.api.bean.EventAfterBlockRefreshCircle
import com.jallalia.lib.api.bean.EventBothClearFinishActivity
import com.jallalia.lib.api.bean.EventChangeAvatar
import com.jallalia.lib.arouter.AroUtils
import com.jallalia.lib.base.BaseMVPActivity
import com.jallalia.lib.bean.EventContactAvatar
import com.jallalia.lib.extend.*
import com.jallalia.lib.framework.extend.*
import com.jallalia.lib.framework.presenter.factory.RequiresPresenter
import com.jallalia.lib.im.IMConfig
import com.jallalia.lib.im.IMFriendsManager
import com.jallalia.lib.im.IMGroupManager
import com.jallalia.lib.im.bean.BeanAlbumItem
import com.jallalia.lib.im.extend.basic_extend.*
import com.jallalia.lib.im.offline.IMOfflineManager
import com.jallalia.lib.im.utils.offical.OfficialManager
import com.jallalia.lib.imageload.ImageLoader
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.lib.utlis.ProhibitionUtils
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.lib.widget.dialog.ConfirmCancelDialog
import com.jallalia.lib.widget.dialog.NiceDialog
import com.jallalia.lib.widget.dialog.ProgressDialog
import com.jallalia.lib.widget.face.QDQQFaceView
import com.jallalia.module.im.presenter.ContactInfoContract
import com.jallalia.module.im.presenter.ContactInfoPresenter
import com.jallalia.module.im.presenter.VoicecallContract
import com.jallalia.module.im.presenter.VoicecallPresenter
import com.jallalia.module.im.ui.chat.ChatActivity
import com.jallalia.module.im.ui.complaint.ComplaintListActivity
import com.jallalia.module.im.ui.image.ContactAvatarActivity
import com.jallalia.module.im.utils.ChatInfoUtils
import com.jallalia.module.im.utils.FriendRiskManager
import com.jallalia.module.login.utils.ConfigManager
import com.jallalia.module.rtcui.RtcStarer
import com.jallalia.utlis.JsonUtils
import com.jallalia.utlis.ToastUtil
import com.jallalia.utlis.Utils
import com.jallalia.utlis.extend.color
import com.jallalia.utlis.extend.string
import com.tencent.mars.xlog.Mloger
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter
import kotlinx.android.synthetic.main.activity_new_contact_info.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import kotlin.jvm.internal.Ref
import org.jetbrains.anko.internals.AnkoInternals
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.textColor
import com.jallalia.module.im.R

/**
 * 通信录联系人详情
 */
@RequiresPresenter(ContactInfoPresenter::class)
@Route(path = "/im/new_contact_info")
class NewContactInfoActivity : BaseMVPActivity<ContactInfoPresenter>(),
        ContactInfoContract.View, VoicecallContract.View {

    /**
     * Starts as 1 (TYPE_NEW) but is replaced by the "extraType" extra. setContactInfo and
     * renderAgreeFriendSuss rewrite it later. The safe cast gives null when the extra is not an
     * Int, and then setType matches no branch and leaves every action hidden.
     */
    private var mType: Int? = 1//类型（申请，好友，搜索，黑名单）
    /**
     * Read with !! in onStart, in onActivityResult and in renderContactInfo's reload paths, so the
     * screen must be launched with a Long in "extraId".
     */
    private var mId: Long? = null//联系人id
    /**
     * initUI reads this with getLongExtra and a default of 0, so after initUI it holds 0 rather
     * than null when no group was passed. The rest of the code treats 0 as "no group".
     */
    private var groupId: Long? = null//群id
    private var mGestureDetector: GestureDetector? = null

    /**
     * Source text shown as "source from …" for TYPE_NEW and type 5, and sent with the friend
     * request. initUI may replace it according to requestType.
     */
    private var mWay: String? = null
    private var nickName: String? = null//姓名
    private var iconPath: String? = null//头像
    /**
     * Tag for how this contact was reached, such as "fri_card" or "fri_group". It picks mWay, is
     * forwarded to the agree and apply calls, and "fri_card" also lets
     * EventBothClearFinishActivity close the screen.
     */
    private var requestType: String? = null

    /**
     * Second presenter, created and attached in initUI and destroyed in onDestroy. It is used only
     * by the call button.
     */
    private lateinit var mVoicecallPresenter: VoicecallPresenter
    private var searchBy: String? = null
    /**
     * When true, the account row is hidden for non-friends in setContactInfo.
     */
    private var isHideAppid = false
    /**
     * When true, setType shows the accept button for a new request as disabled, with expired text
     * and grey styling.
     */
    private var isApplyExpire = false
    /**
     * Contact last passed to setContactInfo. It stays null until cached or network data arrives.
     * Many handlers read friendId from it with !!, so they throw if tapped before any data has
     * loaded.
     */
    var mData: IMBeanFriend? = null
    /**
     * When true, renderDelFriendSuss skips the jump to the main activity after a delete.
     */
    private var isGroupChat = false
    /**
     * Relation status that setContactInfo treats as "not a friend". The cached path in initUI
     * forces status 0 for known friends so they never match this value.
     */
    private val RELATION_NO_FRIEND = 10
    /**
     * Sharer name formatted into the source text when requestType is "fri_card".
     */
    private var whoShare: String? = ""

    /**
     * go() packs these keys into the launch intent and initUI reads them back by the same keys, so
     * a key must change on both sides together.
     */
    companion object {
        const val HIDE_APP_ID = "isHideAppid"
        const val APPLY_EXPIRE = "isApplyExpire"
        const val GROUP_CHAT_EXPIRE = "isGroupChat"
        /**
         * Each type code has a replacement named in ContactActivityConstants. setType also handles
         * a literal 5, which has no constant here.
         */
        @Deprecated("Please use ContactActivityConstants.TYPE_NEW", ReplaceWith("ContactActivityConstants.TYPE_NEW", "com.jallalia.lib.api.constants.ContactActivityConstants"))
        const val TYPE_NEW = 1
        @Deprecated("Please use ContactActivityConstants.TYPE_BLACK", ReplaceWith("ContactActivityConstants.TYPE_BLACK", "com.jallalia.lib.api.constants.ContactActivityConstants"))
        const val TYPE_BLACK = 2
        @Deprecated("Please use ContactActivityConstants.TYPE_FRIENDS", ReplaceWith("ContactActivityConstants.TYPE_FRIENDS", "com.jallalia.lib.api.constants.ContactActivityConstants"))
        const val TYPE_FRIENDS = 3
        @Deprecated("Please use ContactActivityConstants.TYPE_SEARCH", ReplaceWith("ContactActivityConstants.TYPE_SEARCH", "com.jallalia.lib.api.constants.ContactActivityConstants"))
        const val TYPE_SEARCH = 4
        /**
         * onActivityResult reloads the contact when a RESULT_OK arrives with this request code, so
         * remark or tag edits show up at once.
         */
        const val REQUST_CODE_REMARK = 1415

        /**
         * type and contactId are required and every other argument defaults to null. initUI reads
         * the first five back through the extraType, extraId, extraValue, extraUrl and extraStatus
         * intent properties, and the rest by their literal keys.
         */
        fun go(context: Context, type: Int, contactId: Long, nickName: String?, icon: String?, way: String? = null, groupId: Long? = null, requestType: String? = null, isHideAppid: Boolean? = null, isApplyExpire: Boolean? = null, isGroupChat: Boolean? = null, whoShare: String? = null, searchBy: String? = null) {
            AnkoInternals.internalStartActivity(context, NewContactInfoActivity::class.java, arrayOf(
                    "extraType" to type, "extraId" to contactId, "extraValue" to nickName,
                    "extraUrl" to icon, "extraStatus" to way, "groupId" to groupId,"requestType" to requestType,HIDE_APP_ID to isHideAppid,APPLY_EXPIRE to isApplyExpire, GROUP_CHAT_EXPIRE to isGroupChat,"whoShare" to whoShare,"searchBy" to searchBy))
        }
    }

    /**
     * Fills tv_chat with the incoming greeting messages, one per line, and hides it when the list
     * is empty. For example, ["Hi", "It's me"] becomes "Hi\nIt's me". setContactInfo requests
     * these only for TYPE_NEW, and it hides tv_chat at its start, so a later re-render hides the
     * greetings again.
     */
    override fun renderGreetMsgs(datas: MutableList<IMBeanGreetMsg>) {
        if (datas.isEmpty()) {
            tv_chat.gone()
        } else {
            tv_chat.visible()
        }
        var content = ""
        datas.forEach {
            // The first message starts the text, so the result has no leading newline.
            if (content.isEmpty()) {
                content = it.msg
            } else {
                content = content + "\n" + it.msg
            }
        }
        tv_chat.text = content
    }

    override fun getContentViewId(): Int {
        return R.layout.activity_new_contact_info
    }


    override fun initUI() {
        // Registered here and unregistered in onDestroy. The three @Subscribe handlers depend on
        // this pairing.
        EventBusUtils.register(this)
        super.initUI()
        cusActionBar.setImmersionBar(this)
        mType = intent.extraType as? Int
        mId = intent.extraId as? Long
        nickName = intent.extraValue as? String
        iconPath = intent.extraUrl as? String
        mWay = intent.extraStatus as? String
        searchBy =  intent.getStringExtra("searchBy")
        isHideAppid = intent.getBooleanExtra(HIDE_APP_ID,false)
        isApplyExpire = intent.getBooleanExtra(APPLY_EXPIRE,false)
        isGroupChat = intent.getBooleanExtra(GROUP_CHAT_EXPIRE,false)
        // Because of the default of 0, groupId is never null from here on. Checks such as groupId
        // != null in onActivityResult therefore pass even for non-group opens.
        groupId = intent.getLongExtra("groupId", 0)
        requestType = intent.getStringExtra("requestType")
        whoShare = intent.getStringExtra("whoShare")
        Mloger.d("----------requestType--------------$requestType $mWay")
        // Attached by hand so that its view callbacks reach this activity alongside the annotated
        // ContactInfoPresenter.
        mVoicecallPresenter = VoicecallPresenter()
        mVoicecallPresenter.attachView(this)
        // Maps requestType to the source text. Most tags set a fixed string. "fri_cmd" clears it,
        // "fri_invite" keeps the passed value or an empty one, "fri_book" keeps it unchanged, and
        // "fri_card" uses the sharer name only when whoShare is non-null. Any tag not listed
        // leaves mWay as it was passed.
        when (requestType) {
            "fri_card" -> whoShare?.let { mWay = getString(R.string.add_friend_way_share, it) }
            "fri_cmd" -> mWay = ""
            "fri_rank" -> mWay = getString(R.string.base_vip_rank)
            "fri_invite" -> mWay = mWay ?: ""
            "fri_search" -> mWay = getString(R.string.add_friend_way_search)
            "fri_qr" -> mWay = getString(R.string.add_friend_way_scan)
            "fri_group" -> mWay = getString(R.string.add_friend_way_group)
            "fri_book" -> mWay = mWay
            "fri_assistant" -> mWay = getString(R.string.add_friend_way_sq)
            "fri_getBack" -> mWay = getString(R.string.add_friend_way_getback)
        }

        //来自添加申请
        if (mType == TYPE_NEW && requestType != null && !requestType.isNullOrEmpty()) {
            // The background is white only for a new request that carries a non-empty requestType.
            // renderAgreeFriendSuss switches it to color_B6 after accepting.
            ll_parent.setBackgroundColor(ColorUtils.getColor(R.color.white))
        }

        cusActionBar.setMoreImg(R.drawable.nav_icon_more_black)
        //获取缓存数据
        mId?.let {
            // The cached contact is shown at once with isNet=false, so setContactInfo won't
            // promote mType to TYPE_FRIENDS from cache alone. The network copy fetched in onStart
            // does that.
            IMFriendsManager.getInstance().getContactInfo(it)?.let { info ->
                Mloger.e("${JsonUtils.toJsonData(info)}-----------------------${info.status}")
                //如果是好友，强制关系值为0
                if (info.relation) {
                    // Forcing status 0 keeps a cached friend out of the RELATION_NO_FRIEND branch
                    // even if the cached status is out of date.
                    info.status = 0
                }
                setContactInfo(info, false)
            }

        }
        BarUtils.addMarginTopEqualStatusBarHeight(cusActionBar)
        BarUtils.setStatusBarColor(this, ColorUtils.getColor(R.color.white))
    }

    /**
     * Fallback display from the launch extras, used only when initUI found no cached contact.
     * Passing pendant id 0 still loads a pendant, unlike null.
     */
    override fun initEventAndData() {
        if (mData == null) {
            loadAvatarAndPendant(iconPath, 0)
            tv_nick_name.text = nickName
        }
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, including returns from the chat, remark or avatar screens, so
        // changes made there are refetched. The !! throws if the screen was opened without an id.
        presenter.getContactData(mId!!, groupId)
    }

    /**
     * 删除好友
     */
    internal fun showDelDialog() {
        // Bottom-sheet confirmation. Confirming calls delContact with mData's friendId, and the
        // outcome arrives in renderDelFriendSuss or renderDelFriendFail.
        NiceDialog.init().setLayoutId(R.layout.dialog_contact_info_del).setExtConvertListener { holder, dialog ->
            holder.setLayoutParentRadius(R.id.qmui_ll, 16)
            holder.setText(R.id.tv_del_all, getString(R.string.txt_del_content, mData?.nickname))
            holder.setOnClickListener(R.id.tv_del) { view ->
                presenter.delContact(mData?.friendId!!)
                dialog.dismiss()
            }
            holder.setOnClickListener(R.id.tv_cancel) {
                dialog.dismiss()
            }
        }.setShowBottom(true).show(mActivity)
    }


    override fun initViewClick() {

        // Toggles the blacklist from the current isblack flag. Unblocking starts at once behind a
        // progress dialog, while blocking first asks for confirmation in addBlack.
        tv_two?.setOnClickListener{
        //移除黑名单
            if (mData?.isblack.toBoolean()) {
                ProgressDialog.getInstance().showPro(mActivity)
                presenter.removeBlackList(mData?.friendId!!)
            } else {
                addBlack()
            }

        }
        tv_complain?.setOnClickListener{
            // Opens the complaint list for this contact as a single-chat conversation.
            startActivity<ComplaintListActivity>("extraId" to mId!!, "extraType" to IMConversationType.Single)
        }

        item_remark?.setOnClickListener{
            // The debounce guard stops a double tap from opening two remark screens. The
            // presenter's current friend-group list is passed so the remark screen starts from the
            // groups shown here.
            if (DebouncingUtils.isValid(it)) {
                ContactRemarkActivity.go(this, mData, presenter.userInFriendGroups)
            }
        }

        item_phone?.setOnClickListener{
            // After confirmation, it opens the dialer with mData.realCellphone through
            // ACTION_DIAL, which only pre-fills the number and places no call.
            ConfirmCancelDialog().setTitle(getString(R.string.im_whether_to_make_a_call)).setConfirmListener {
                startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:${mData?.realCellphone}")))
            }.show(mActivity)

        }

        // The invite row navigates only when the join has a real inviter. The three groupJoinType
        // values that setContactInfo labels with fixed join text return early, and so does a
        // self-invite. Otherwise the screen reopens as TYPE_SEARCH for the inviter, with
        // "fri_group" as the source.
        item_group_invite?.setOnClickListener{
            if (mData?.groupJoinType == 231) {
                return@setOnClickListener
            }
            if (mData?.groupJoinType == 232) {
                return@setOnClickListener
            }

            if (mData?.groupJoinType == 121) {
                return@setOnClickListener
            }
            //如果邀请人是自己
            if (mData?.friendId == mData?.inviterId) {
                return@setOnClickListener
            }

            go(mActivity, TYPE_SEARCH,
                    mData?.inviterId!!,
                    mData?.inviterName,
                    null,
                    mActivity.getString(R.string.add_friend_way_group),
                    groupId, "fri_group")
        }
        // The action depends on mType as last set by setContactInfo: add for search, accept for a
        // new request, chat for a friend, unblock for the blacklist.
        tv_one?.setOnClickListener{
            //申请，同意
            if (mType == TYPE_SEARCH) {
                // While ProhibitionUtils.prohibition is true, both adding and accepting do
                // nothing.
                if (ProhibitionUtils.prohibition) {
                    //不发送消息
                    return@setOnClickListener
                }

                // A blocked contact can't be added. The user is told to remove the block first.
                if (mData?.isblack.toBoolean()) {
                    ToastUtil.showShort(getString(R.string.str_add_fail_plz_remove))
                    return@setOnClickListener
                }
                // The greeting screen returns the typed text in the "send" extra, and
                // onActivityResult then sends the request.
                startActivityForResult<GreetAddFriendActivity>(GreetAddFriendActivity.REQUEST_CODE, "extraType" to 1)
                overridePendingTransition(R.anim.slide_in_right, 0)

            } else if (mType == TYPE_NEW) { //同意添加
                if (ProhibitionUtils.prohibition) {
                    //不发送消息
                    return@setOnClickListener
                }
                // Accepting forwards requestType. Success arrives in renderAgreeFriendSuss and
                // failure in renderAgreeFriendFail.
                presenter.subFriendAgree(mData?.friendId!!, mData?.nickname!!, requestType)
            } else if (mType == TYPE_FRIENDS) { //好友
                ChatActivity.go(mActivity, mData?.friendId!!, IMConversationType.Single)
            } else if (mType == TYPE_BLACK) { //黑名单
                ProgressDialog.getInstance().showPro(mActivity)
                presenter.removeBlackList(mData?.friendId!!)
            }
        }

        // Opens the avatar viewer with mData.avatar when it is non-empty, otherwise with the
        // launch icon path or "". Nothing happens without an id.
        iv_icon.setOnClickListener{
            //群聊跳转需要群id，单聊不需要
            mId?.let { id ->
                ContactAvatarActivity.startActivity(mActivity,
                        if (mData?.avatar.isNullOrEmpty()) iconPath
                                ?: "" else mData?.avatar ?: "", id, groupId, it)
            }
        }

        // Opens the single chat and finishes this screen, so pressing back from the chat skips
        // this screen.
        bt_send_msg.setOnClickListener {
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_bottom)//转场动画
            ChatActivity.go(mActivity, mData?.friendId!!, IMConversationType.Single)
            finish()
        }

        // The call button follows two config flags. Voice only shows voice text and icon, video
        // only shows video text and icon, both show the combined text with the video icon, and
        // neither hides the button.
        val isRtcSingleVoice = ConfigManager.getInstance().isRtcSingleVoiceEnable
        val isRtcSingleVideo = ConfigManager.getInstance().isRtcSingleVideoEnable
        if (isRtcSingleVoice || isRtcSingleVideo) {
            if (!isRtcSingleVideo) {
                bt_send_voicecall.setText(R.string.im_voice_calls)
                bt_send_voicecall.setCompoundDrawablesWithIntrinsicBounds(R.drawable.rtc_ui_voice_rtc, 0, 0, 0)
            } else if (!isRtcSingleVoice) {
                bt_send_voicecall.setText(R.string.im_videocall_call)
                bt_send_voicecall.setCompoundDrawablesWithIntrinsicBounds(R.drawable.rtc_ui_video_rtc, 0, 0, 0)
            } else {
                bt_send_voicecall.setText(R.string.im_voice_or_video_calls)
                bt_send_voicecall.setCompoundDrawablesWithIntrinsicBounds(R.drawable.rtc_ui_video_rtc, 0, 0, 0)
            }
            bt_send_voicecall.visible()
            bt_send_voicecall.setOnClickListener {
                // Every call goes through the voice-call presenter with the "person" type. The
                // presenter decides between voice and video.
                mVoicecallPresenter.goRtcSingleVoice(mActivity, mData?.friendId!!, "person")
            }
        } else {
            bt_send_voicecall.gone()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a RESULT_OK from the greeting screen that carries data sends a friend request.
        if (data != null && resultCode == Activity.RESULT_OK && requestCode == GreetAddFriendActivity.REQUEST_CODE) {
            val tip = data.getStringExtra("send")
            // If checkGroupProtect returns true for this group and contact, no request is sent.
            if (groupId != null) {
                if (IMGroupManager.getInstance().checkGroupProtect(groupId, mData?.friendId!!, this)) {
                    return
                }
            }
            Mloger.d("----------------------$searchBy")
            mLaunchJob(mMain) {
                AroProviderApi.redApi?.addVipExperience(4)
                mDelay(500)
                presenter.subSendFriendApply(
                        mData?.friendId!!, mData?.friendName!!, mWay, groupId, requestType,
                        if (tip.isNullOrEmpty())
                            getString(R.string.im_hello_i_am,
                                    UserInfoUtils.getInstance().userInfo?.nickname) else tip, searchBy,whoShare)
            }
        }
        //修改备注或标签成功
        if (resultCode == Activity.RESULT_OK && requestCode == REQUST_CODE_REMARK) {
            // Remark or tag edits returned with REQUST_CODE_REMARK trigger a full reload of the
            // contact.
            presenter.getContactData(mId!!, groupId)
        }
    }

    /**
     * 加入黑名单
     */
    private fun addBlack() {
        // Confirm first, then show progress and call addBlackList. The result comes back in
        // renderAddBlackSuss or renderAddBlackFail.
        ConfirmCancelDialog()
                .setTitle(getString(R.string.im_add_black))
                .setContent(getString(R.string.im_add_friend_to_blacklist_tip))
                .setConfirmListener {
                    ProgressDialog.getInstance().show(mActivity)
                    presenter.addBlackList(mData?.friendId!!)
                }.show(mActivity)
    }

    override fun renderAgreeFriendSuss() {
        // The progress dialog closes 500 ms later, on the main dispatcher.
        mLaunchJob(mMain) {
            mDelay(500)
            ProgressDialog.getInstance().dismiss()

        }
        // The friend state is switched locally before the reload, so the network render that
        // follows keeps TYPE_FRIENDS and shows the friend actions.
        mType = TYPE_FRIENDS
        requestType = "fri_cmd"
        presenter.getContactData(mId!!, groupId)
        ll_parent.setBackgroundColor(ColorUtils.getColor(R.color.color_B6))
        ToastUtil.showShort(getString(R.string.im_apply_succ))
    }

    override fun renderAgreeFriendFail(code: Int, msg: String) {
        Mloger.d("---------------agree--------$code")
        ToastUtil.showShort(msg)
        // Error code -233 closes the screen. Any other failure code only shows the message.
        if (code == -233) {
            finish()
        }
    }

    /**
     * 添加好友成功
     */
    override fun renderApplyFriendSuss() {
        // After a 500 ms delay on the main dispatcher, it closes progress, shows the success toast
        // and finishes.
        mLaunchJob(mMain) {
            mDelay(500)
            ProgressDialog.getInstance().dismiss()
            ToastUtil.showShort(getString(R.string.im_friend_request_succ))
            finish()
        }
    }

    override fun renderContactInfo(user: IMBeanFriend) {
        Mloger.e("--------------------旧数据: $mData   新数据:$user")
        // Avatar, pendant, nickname or remark-icon changes against the previous mData are
        // broadcast so other screens refresh. The very first load, with no earlier mData, posts
        // nothing.
        if (mData!=null){
            if (mData!!.usericon !=user.usericon || mData!!.vipPendantId!=user.vipPendantId || mData!!.nickname!=user.nickname || mData!!.remarkIcon != user.remarkIcon) {
                postEventAvatar(user.usericon,user.nickname,user.vipPendantId,user.remarkIcon)
            }
        }

        // Chooses the detail row in this order: cellphone, then realCellphone, then mail, then
        // realMail, then realLoginAccount. For example, with both phones empty and only realMail
        // set, the row reads "邮箱：<realMail>". The copy button copies the same value, and url stays
        // "" when the row is hidden.
        var url: String? = ""
        if (!user.realCellphone.isNullOrEmpty() || !user.cellphone.isNullOrEmpty()) {
            if (!user.cellphone.isNullOrEmpty()) {
                tv_q_detail.text = "手机号：${user.cellphone}"
                url = user.cellphone
            } else {
                tv_q_detail.text = "手机号：${user.realCellphone}"
                url = user.realCellphone
            }
        } else if (!user.realMail.isNullOrEmpty() || !user.mail.isNullOrEmpty()) {
            if (!user.mail.isNullOrEmpty()) {
                tv_q_detail.text = "邮箱：${user.mail}"
                url = user.mail
            } else {
                tv_q_detail.text = "邮箱：${user.realMail}"
                url = user.realMail
            }
        } else if (!user.realLoginAccount.isNullOrEmpty()) {
            tv_q_detail.text = "帐号：${user.realLoginAccount}"
            url = user.realLoginAccount
        } else {
            ll_detail.visibility = View.GONE
        }
        phone_copy.setOnDebouncedClickListener {
            ClipboardUtils.copyText(url)
        }

        // isNet takes its default of true here, so this render may promote mType to TYPE_FRIENDS.
        setContactInfo(user)

        if (mType == TYPE_FRIENDS) {
            mData?.isblack.toBoolean()
        }

        //获取好友分组标签
        user.let { presenter.getFriendGroups(it.friendId) }
    }


    override fun renderContactFail(code: Int, msg: String) {
        // For code 60404, a placeholder contact with the nickname "用户已注销" is cached and announced
        // with an EventChangeAvatar carrying flag 1. Every failure then shows the message and
        // closes the screen.
        if (code == 60404) {
            mId?.let {
                val newFriend = IMBeanFriend(friendId = it, nickname = "用户已注销")
                IMFriendsManager.getInstance().saveContactInfo(newFriend, "tag")
                EventBusUtils.post(EventChangeAvatar(mId, newFriend.usericon, newFriend.nickname, newFriend.vipPendantId, groupId,newFriend.remarkIcon, 1))
            }
        }
        ToastUtil.showShort(msg)
        finish()
    }

    override fun renderDelFriendFail(msg: String) {
        ToastUtil.showShort(msg)
    }

    /**
     * 删除成功
     */
    override fun renderDelFriendSuss() {
        // After a delete, it clears the friend's offline messages, ends an active call with them,
        // returns to the main activity unless opened from a group chat, and finishes after 500 ms.
        ToastUtil.showShort(getString(R.string.im_friend_del_succ))
        //清除该好友所有离线消息
        mData?.friendId?.let { IMOfflineManager.getInstance().delAllOfflineMsgByChatId(it, IMConversationType.Single) }
        // Only the call whose chat id matches this friend is ended.
        if (mData != null && RtcStarer.chatId == mData?.friendId) {
            RtcStarer.forceEndRtc()
        }

        if (!isGroupChat) {
            AroUtils.goMainActivity(-1)
        }
        mData?.let {
            Mloger.d("删除好友时备注头像: ${it.remarkIcon}")
            // When a remark icon existed, an avatar event with an empty remark is posted so other
            // screens drop the remark icon and show usericon.
            if (it.remarkIcon.isNotEmpty()) {
                val avatar = EventChangeAvatar(mData?.friendId,
                        it.usericon, null,
                        null, groupId, "")
                EventBusUtils.post(avatar)
            }
        }

        mLaunch(mMain) {
            mDelay(500)
            finish()
        }
    }

    override fun renderAddBlackSuss() {
        // Marks the contact blocked in memory and in the friend cache, ends a call with them,
        // posts a refresh for the moments feed, and re-renders.
        ToastUtil.showShort(getString(R.string.im_add_to_blacklist_succ))
        mLaunchJob(mMain) {
            dismissAddBlackSussProgress()
        }
        mData?.isblack = true.toInt()
        if (mData != null && RtcStarer.chatId == mData?.friendId) {
            RtcStarer.forceEndRtc()
        }

        mData?.let {
            IMFriendsManager.getInstance().updateFriendStatus(it.friendId, isBlack = 1)

            //发送刷新朋友圈的通知
            EventBusUtils.post(EventAfterBlockRefreshCircle())

            // setContactInfo pushes the new isblack flag to the presenter through
            // updateFriendBlack.
            setContactInfo(mData)
        }
    }

    override fun renderAddBlackFail(msg: String) {
        mLaunchJob(mMain) {
            dismissAddBlackFailProgress()
        }
        ToastUtil.showShort(msg)
    }

    override fun renderRemoveBlackSuss() {
        mLaunchJob(mMain) {
            dismissRemoveBlackSussProgress()
        }
        // The flag is cleared in memory first, so the re-render below shows the unblocked state.
        mData?.isblack = false.toInt()
        // finish() does not return from this method, so the cache update, toast and re-render
        // still run when the screen was opened from the blacklist.
        if (mType == TYPE_BLACK) {
            finish()
        }
        mData?.let {
            IMFriendsManager.getInstance().updateFriendStatus(it.friendId, isBlack = 0)
            ToastUtil.showShort(getString(R.string.im_remove_black_success))
            setContactInfo(mData)
        }
    }


    /**
     * Central render. It stores the contact in mData, fills every profile row, resolves mType from
     * status and the launch type, updates the friend cache, and ends with setType. isNet is false
     * only for the cached data in initUI.
     */
    private fun setContactInfo(data: IMBeanFriend?, isNet: Boolean = true) {
        data?.let { it ->
            tv_chat.gone()
            // mData is replaced before anything is drawn so that click handlers act on this
            // contact.
            mData = it
            val isIOfficialAccount = OfficialManager.isIOfficialAccount(it.friendId)
            loadAvatarAndPendant(it.avatar, it.vipPendantId)
            tv_nick_name.text = it.friendName
            tv_name_official.gone()
            iv_gender.gone()
            // Official accounts show the official tag instead of the gender and VIP icons. Gender
            // 1 shows the women icon and any other value the man icon.
            if (!isIOfficialAccount) {
                iv_gender.visible()
                iv_gender.setImageResource(if (it.gender == 1) R.drawable.contact_icon_women else R.drawable.contact_icon_man)
                ChatInfoUtils.showVipIcon(tv_nick_name, tv_nick_name, it.isVip, it.vipExperience, it.vipColor)
            } else {
                tv_name_official.visible()
            }

            val listStr: MutableList<String> = arrayListOf()
            // Since groupId is 0 when none was passed, the group nickname line appears only when
            // the screen was opened with a group id.
            if (groupId == null || groupId != 0L) {
                if (!TextUtils.isEmpty(it.userGroupRemark)) {
                    listStr.add(Utils.getContext().getString(R.string.im_group_nickname_to) + it.userGroupRemark)
                }
            }
            // When a remark exists, the real nickname is listed beneath the remark-based name.
            if (!TextUtils.isEmpty(it.remark)) {
                listStr.add(Utils.getContext().getString(R.string.im_nickname1) + it.nickname)
            }

            // The account row is filled only when the remark or the group remark is empty. With
            // both set, it keeps whatever it showed before.
            if (TextUtils.isEmpty(it.remark) || TextUtils.isEmpty(it.userGroupRemark)) {
                // Other users' VIP profiles with concealAccount 1 show only the concealed-account
                // text, with no copy action. Your own profile always shows your account, falling
                // back to the logged-in user's account.
                if (mId != UserInfoUtils.getInstance().userId && it.isVip && it.concealAccount == 1) {
                    scfv_q_account.text = string(R.string.base_vip_conceal_account)
                    scfv_q_account.setTextColor(color(R.color.theme_sub_text_color))
                    iv_liang.gone()
                } else {
                    val account = if (!it.account.isNullOrEmpty()) {
                        it.account
                    } else {
                        if (mId == UserInfoUtils.getInstance().userId) {
                            UserInfoUtils.getInstance().userInfo?.account ?: ""
                        } else {
                            ""
                        }
                    }
                    scfv_q_account.text = getString(R.string.txt_account, account)
                    ll_account.visible()
                    // numberType 1 shows the account in green with the iv_liang badge.
                    if (it.numberType == 1) {
                        scfv_q_account.setTextColor(color(R.color.green_00d394))
                        iv_liang.visible()
                    } else {
                        scfv_q_account.setTextColor(color(R.color.theme_sub_text_color))
                        iv_liang.gone()
                    }
                    // CopyAccountAction receives the account wrapped in a Ref.ObjectRef, together
                    // with this activity.
                    scfv_q_account.setOnDebouncedClickListener(action = CopyAccountAction(Ref.ObjectRef<String?>().apply { element = account }, this))
                }
            }
            //先隐藏
            tv_ip_location.gone()

            // Joins the collected lines with newlines. For example, a group nickname and a remark
            // give two lines, and no lines hides the view.
            if (listStr.isEmpty()) {
                tv_q_account.gone()
            } else {
                tv_q_account.visible()
            }
            tv_q_account.text = listStr.joinToString("\n")

            //来源
            if (groupId == null || groupId == 0L || it.groupJoinType == 0) {
                // The source row is hidden without a group, when groupJoinType is 0, and for your
                // own profile. Otherwise it is built from styled spans.
                item_group_invite.visibility = View.GONE
            } else {
                //自己不显示
                if (it.friendId == UserInfoUtils.getInstance().userId) {
                    item_group_invite.visibility = View.GONE
                } else {
                    item_group_invite.visibility = View.VISIBLE
                    // Reset before appending, so a re-render does not stack spans from an earlier
                    // pass.
                    btv_invite.reset()
                    Mloger.e("--------------data.groupJoinType==>" + it.groupJoinType)
                    if (it.groupJoinType == 231) {
                        btv_invite.setAutoBabushaText(" ${getString(R.string.im_join_group_by_codde)}", 14, R.color.gray_a1)
                    } else if (it.groupJoinType == 232) {
                        btv_invite.setAutoBabushaText(" ${getString(R.string.im_join_group_by_search)}", 14, R.color.gray_a1)
                    } else if (it.groupJoinType == 121 || it.friendId == it.inviterId) {
                        btv_invite.setAutoBabushaText(" ${getString(R.string.im_join_group_by_qrcode)}", 14, R.color.gray_a1)
                    } else {
                        btv_invite.setAutoBabushaText(it.inviterName, 14, R.color.theme_btn_color)
                        btv_invite.setAutoBabushaText(" ${getString(R.string.im_join_group_by_invite)}", 14, R.color.gray_a1)
                    }
                    btv_invite.display()
                }
            }

            //如果是自己，展示的就是自己的信息，不展示底部按钮
            if (it.friendId == UserInfoUtils.getInstance().userId) {
                // On your own profile, this return skips the phone, description, status, blacklist
                // sync, star, relation handling, cache update, menu and setType below.
                ll_bottom.gone()
                tv_one.gone()
                ll_friend_behavior.gone()
                return
            }

            // Shows the displayed cellphone, while the phone click dials realCellphone.
            if (it.cellphone.isNotEmpty()) {
                item_phone.visibility = View.VISIBLE
                item_phone_value.text = it.cellphone
            } else {
                item_phone.visibility = View.GONE//没有的时候隐藏
                item_phone_value.text = ""
            }

            if (!TextUtils.isEmpty(it.describe)) {
                item_des.visibility = View.VISIBLE
                item_des_value.text = it.describe
            } else {
                item_des.visibility = View.GONE//没有的时候隐藏
                item_des_value.text = ""
            }

            if (!it.statusMessage.isNullOrEmpty()) {
                ll_status_message.visibility = View.VISIBLE
                tv_q_status_message.text = it.statusMessage
            } else {
                ll_status_message.visibility = View.GONE//没有的时候隐藏
            }

            val friendRiskManager = FriendRiskManager(mData)

            Mloger.d("it.isblack : ${it.isblack}")
            // The presenter receives the current blacklist flag on every render, whether cached or
            // from the network.
            presenter.updateFriendBlack(data.friendId, it.isblack)

            // The star icon is reset here and shown again only in the friend branch for starred
            // friends.
            hideStarFriendView()

            // For a non-friend, TYPE_NEW and TYPE_BLACK are kept and any other type becomes
            // TYPE_SEARCH. For example, a screen opened as TYPE_FRIENDS whose status is 10
            // switches to showing the add button.
            if (it.status == RELATION_NO_FRIEND) {//非好友

                if (isHideAppid) {
                    ll_account.gone()
                } else {
                    ll_account.visible()
                }

                if (mType == TYPE_NEW || mType == TYPE_BLACK) {
                    //被拉黑了，说明在黑名单
                    if (mType != TYPE_NEW && it.isblack.toBoolean()) {
                        mType = TYPE_BLACK
                    }
                } else {
                    mType = TYPE_SEARCH
                }
                // Greeting messages are fetched only for an incoming request.
                if (mType == TYPE_NEW) {
                    presenter.getGreetList(mData?.friendId!!)
                }

                // Risk tips are drawn with false for a non-friend and true for a friend.
                friendRiskManager.riskTips(tv_account_risk, false)

            } else {
                if (it.isStarFriend) {
                    iv_star.visible()
                }

                ll_account.visible()

                //来自黑名单
                if (mType != TYPE_BLACK && isNet) {
                    mType = TYPE_FRIENDS
                }
                friendRiskManager.riskTips(tv_account_risk, true)

            }
            //先更新状态值
            IMFriendsManager.getInstance().updateFriendStatus(it.friendId, icon = it.usericon, nickname = it.nickname,
                    remark = it.remark, vip = it.vip, vipColor = it.vipColor, vipExperience = it.vipExperience,
                    pendantId = it.pendantId, concealAccount = it.concealAccount,
                    signType = it.signType,riskStatus = it.riskStatus,riskTime = it.riskTime)



            // The more button opens the friend's menu: star or unstar, send card, delete.
            cusActionBar.more.setOnDebouncedClickListener(action = ContactOptionsAction(it, this))

            //按钮
            setType()
        }
    }

    //黑名单、好友，采用底部按钮
    private fun setType() {
        // Every view that this method manages is hidden first, then the branch for mType turns on
        // its own set. A null or unlisted mType leaves them all hidden.
        ll_bottom.gone()
        tv_two.visibility = View.GONE
        ll_friend_behavior.gone()
        item_remark.gone()
        tv_one.gone()
        tv_black.gone()
        cusActionBar.setMoreVisibility(false)
        tv_private_conversation.gone()

        when (mType) {

            TYPE_NEW -> {
                // The source line appears only when mWay is non-empty.
                if (TextUtils.isEmpty(mWay)) {
                    item_source.gone()
                } else {
                    item_source.text = StringUtils.getString(R.string.im_source_from, mWay)
                    item_source.visible()
                }
                tv_one.visible()
                tv_one.text = StringUtils.getString(R.string.im_approved)
                // An expired request keeps the button visible but disabled, so tapping it does
                // nothing.
                if (isApplyExpire) {
                    tv_one.text = StringUtils.getString(R.string.im_expired)
                    tv_one.isEnabled = false
                    tv_one.textColor = ContextCompat.getColor(mActivity, R.color.theme_sub_text_color)
                    tv_one.setBackgroundResource(R.drawable.rect_gray_eeeeef_30dp)
                }
                ll_bottom.visible()
                item_album.gone()
            }
            TYPE_SEARCH -> {
                item_album.gone()
                tv_one.visible()
                tv_one.text = StringUtils.getString(R.string.im_add_friend)
                ll_bottom.gone()
            }
            TYPE_FRIENDS -> {
                // A private-conversation friend shows the private-conversation tag instead of the
                // chat and call row.
                if (mData?.privateConversation.toBoolean()) {
                    ll_friend_behavior.gone()
                    tv_private_conversation.visible()
                } else {
                    ll_friend_behavior.visible()
                }
                cusActionBar.setMoreVisibility(true)

                // tv_black shows only when the friend is currently blocked.
                tv_black.visibility = if (mData?.isblack.toBoolean()) View.VISIBLE else View.GONE

                // Official accounts have no remark entry.
                if (OfficialManager.isIOfficialAccount(mId)) {
                    item_remark.gone()
                } else {
                    item_remark.visible()
                }
            }
            TYPE_BLACK -> {
                tv_one.visible()
                tv_one.text = StringUtils.getString(R.string.im_remove_black_op)
            }
            // Type 5 has no constant here. It only updates the source row and leaves all action
            // buttons hidden.
            5 -> {
                if (TextUtils.isEmpty(mWay)) {
                    item_source.visibility = View.GONE
                } else {
                    item_source.visibility = View.VISIBLE
                    item_source.text = StringUtils.getString(R.string.im_source_from, mWay)
                }
            }
        }
    }

    //获取TA相册
    @Deprecated("3.34.0,删除朋友圈入口")
    private fun getAlbum() {
        // Requests the album only when the id is known. The result arrives in renderTaAlbum.
        if (mId != null) {
            presenter.getFriendAlbum(mId!!)
        }
    }

    override fun renderTaAlbum(allAlbumList: List<BeanAlbumItem>) {
        // An empty list leaves the RecyclerView untouched, with no adapter or layout manager set.
        if (allAlbumList.isEmpty()) {
            return
        }
        recyclerView.layoutManager = LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false)
        val mAdapter = AlbumAdapter(allAlbumList.toMutableList(), mActivity, R.layout.item_ta_album_pre)
        //item点击
        mAdapter.setOnItemClickListener(object : MultiItemTypeAdapter.OnItemClickListener {
            // Every item opens the same social page for this contact, whatever position was
            // tapped.
            override fun onItemClick(v: View, holder: RecyclerView.ViewHolder, position: Int) {
                mId?.let {
                    AroUtils.goTaSocialActivity(it, mData?.friendName ?: "")
                }
            }

            override fun onItemLongClick(v: View, holder: RecyclerView.ViewHolder, position: Int): Boolean {
                // Returning false leaves long presses unconsumed.
                return false
            }
        })

        recyclerView.adapter = mAdapter
    }


    override fun renderFriendGroups(list: List<BeanFriendGroup>) {
        // Rebuilds the group chips from scratch. The flow layout's private mLineCount field is
        // reset to 0 through reflection, so line counting starts fresh for the new children.
        fl_friend_group.removeAllViews()
        val c = fl_friend_group.javaClass
        val mLineCount = c.getDeclaredField("mLineCount")
        mLineCount.isAccessible = true
        mLineCount.setInt(fl_friend_group, 0)
        for (item in list) {
            val label = QDQQFaceView(this)
            label.setTextSize(SizeUtils.sp2px(12f))
            label.text = item.groupName
            label.setTextColor(ContextCompat.getColor(this, R.color.theme_sub_text_color))
            label.setBackgroundResource(R.drawable.rect_gray_eeeeef_100dp)
            label.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            label.setPadding(SizeUtils.dp2px(8f), SizeUtils.dp2px(2f), SizeUtils.dp2px(8f), SizeUtils.dp2px(2f))
            fl_friend_group.addView(label)
        }
        //水平居中
        fl_friend_group.setGravity(Gravity.CENTER_HORIZONTAL)
        // When the listener reports an itemCount of at least 2, the private measuredChildCount
        // field is read to see how many chips fit. For example, with 6 groups and 4 measured, the
        // children at indices 5 and 4 are removed, a second check expecting 5 is scheduled, and a
        // "..." chip is appended.
        fl_friend_group.setOnLineCountChangeListener { lineCount: Int, itemCount: Int ->
            Mloger.d("setOnLineCountChangeListener -------- >$itemCount")
            if (itemCount >= 2) {
                val measuredChildCount = c.getDeclaredField("measuredChildCount")
                measuredChildCount.isAccessible = true
                val count = measuredChildCount.getInt(fl_friend_group)
                if (count < list.size) {
                    for (i in fl_friend_group.childCount - 1 downTo count) {
                        fl_friend_group.removeViewAt(i)
                    }
                    //second check
                    friendGroupSecondCheck(fl_friend_group.childCount + 1)
                    fl_friend_group.addView(ellipsis)
                }
            }
        }
    }

    private val ellipsis: QDQQFaceView
        get() {
            val label = QDQQFaceView(this)
            label.setTextSize(SizeUtils.sp2px(12f))
            label.text = "..."
            label.setTextColor(ContextCompat.getColor(this, R.color.theme_sub_text_color))
            label.setBackgroundResource(R.drawable.rect_gray_eeeeef_100dp)
            label.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            label.setPadding(SizeUtils.dp2px(8f), SizeUtils.dp2px(2f), SizeUtils.dp2px(8f), SizeUtils.dp2px(2f))
            return label
        }

    /**
     * 清掉没有显示完全的最后一个数据
     */
    private fun friendGroupSecondCheck(childCount: Int) {
        // After the next layout, and only once because the listener removes itself, the measured
        // count is compared with the expected count. For example, an expected 5 against 4 measured
        // removes the child at index 3. Index 0 is never removed.
        Mloger.d("fl_friend_group -> ${fl_friend_group.lineCount}")
        val c = fl_friend_group.javaClass
        fl_friend_group.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                fl_friend_group.viewTreeObserver.removeOnGlobalLayoutListener(this)
                val measuredChildCount = c.getDeclaredField("measuredChildCount")
                measuredChildCount.isAccessible = true
                val count = measuredChildCount.getInt(fl_friend_group)
                //查询真子数量，做对比
                if (count < childCount) {
                    if (count - 1 > 0) {
                        fl_friend_group.removeViewAt(count - 1)
                    }
                }
            }
        })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventContactAvatar) {
        // Handles avatar changes for this contact only. It updates mData.usericon, reloads the
        // avatar while leaving the pendant as it is, and re-broadcasts the path with no nickname,
        // pendant or remark.
        val cId = mId
        val eId = event.contactId
        if (cId != null && cId == eId) {
            Mloger.e("------------------------onMessageEvent==$event")
            //刷新头像
            val path = event.path
            mData?.let {
                it.usericon = path
            }
            loadAvatarAndPendant(path, null)
            postEventAvatar(path, null, null,null)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventBothClearFinishActivity) {
        // Closes the screen only when the global chat id matches the event, the conversation is
        // single, and the screen was opened from a shared card.
        if (IMConfig.CHATID != null && IMConfig.CHATID == event.chatId && IMConfig.TYPE == IMConversationType.Single && requestType == "fri_card") {
            finish()
        }
    }

    /**
     * 更新好友分组
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventUpdateFriendGroups) {
        // Replaces the presenter's group list, which the remark screen receives, and then redraws
        // the chips for this contact only.
        val cId = mId
        val eId = event.userId
        if (cId != null && cId == eId) {

            presenter.userInFriendGroups.clear()
            presenter.userInFriendGroups.addAll(event.list)

            renderFriendGroups(event.list)
        }
    }

    /**
     * 发送头像事件
     */
    private fun postEventAvatar(path: String?, nickName: String? = null, vipPendantId: Int? = null, remark: String? = null) {
        // The cache is updated only after a contact has loaded, but the event is always posted
        // when the id is known. A null path or remark becomes "" in the event.
        mId?.let { id ->
            if (mData != null) {
                IMFriendsManager.getInstance().updateFriendStatus(id, icon = path,remarkIcon = remark)
            }
            val avatar = EventChangeAvatar(id, path ?: "", nickName, vipPendantId, groupId,remark ?: "")
            EventBusUtils.post(avatar)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters from EventBus after the base teardown and destroys the voice-call presenter
        // that initUI attached.
        EventBusUtils.unregister(this)
        mVoicecallPresenter.destroy()
    }

    override fun renderStarSuccess(star: Boolean, time: Long) {
        // The returned time is stored in loveStar for both starring and unstarring.
        mData?.loveStar = time
        if (star) {
            // Starring plays the star animation and, when it ends, swaps to the static star icon.
            // Unstarring hides both.
            lav_star.visible()
            lav_star.setAnimation(R.raw.anim_star_friend)
            lav_star.playAnimation()
            lav_star.addAnimatorListener(object : Animator.AnimatorListener {
                override fun onAnimationEnd(animation: Animator) {
                    lav_star.gone()
                    iv_star.visible()
                }

                override fun onAnimationRepeat(animation: Animator) {
                }

                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationStart(animation: Animator) {
                }
            })
        } else {
            hideStarFriendView()
        }

    }

    override fun renderStarFail() {

    }

    private fun hideStarFriendView() {
        iv_star.gone()
        lav_star.gone()
    }

    private fun loadAvatarAndPendant(path: String?, pendantId: Int?) {
        // A null pendantId leaves the current pendant untouched, while any number, including 0,
        // loads that pendant.
        ImageLoader.loadAvatar(path, iv_icon)
        if (pendantId != null) {
            cusAvatarView.loadPendant(pendantId)
        }
    }

}
