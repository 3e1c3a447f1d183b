/*
 * Shows and edits the settings of one single-chat friend: name, avatar, pin, mute, the
 * burn-after-read timer, screenshot notification, clearing history, and links to search, image
 * history and complaints. go puts the friend id and two scroll flags in the intent, and initUI
 * reads them back. onStart reloads `friend` from IMFriendsManager and initEventAndData draws it.
 * EventBus subscribers, registered in initUI and unregistered in onDestroy, patch `friend` and the
 * views when events for this chat arrive. Screenshot changes come from a row click through
 * subBurningAfterRead, or from the view model's state through setScreenshotPunish; both store the
 * status and post local system messages.
 */
package com.jallalia.module.im.ui.friends

import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.blankj.utilcode.util.StringUtils
import com.jallalia.im.basic.bean.IMBeanFriend
import com.jallalia.im.basic.bean.SystemMsg
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.enums.chat.IMSystemType
import com.jallalia.im.basic.enums.status.SendStatus
import com.jallalia.im.basic.event.EventChangeSessionStatus
import com.jallalia.im.basic.event.EventScreenshotPunishSetMe
import com.jallalia.im.basic.event.EventSingleDestroy
import com.jallalia.lib.api.bean.EventChangeAvatar
import com.jallalia.lib.api.constants.ContactActivityConstants
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.bean.BeanChatBg
import com.jallalia.lib.extend.getExtraId
import com.jallalia.lib.extend.observe
import com.jallalia.lib.extend.setExtraId
import com.jallalia.lib.extend.toBoolean
import com.jallalia.lib.extend.toInt
import com.jallalia.lib.extend.visibleOrGone
import com.jallalia.lib.extend.show
import com.jallalia.lib.extend.setOnDebouncedClickListener
import com.jallalia.lib.im.IMFriendsManager
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.im.extend.basic_extend.getFriendName
import com.jallalia.lib.im.http.SingleSocketApi
import com.jallalia.lib.im.offline.IMOfflineManager
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.im.utils.offical.OfficialManager
import com.jallalia.lib.utlis.CusAvatarView
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.lib.utlis.ProhibitionUtils
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.lib.widget.CusUserItem
import com.jallalia.lib.widget.CustomSwitch
import com.jallalia.lib.widget.dialog.SecondConfirmDialog
import com.jallalia.lib.widget.face.QDQQFaceView
import com.jallalia.module.im.R
import com.jallalia.module.im.extend.breath
import com.jallalia.module.im.model.SystemMessage
import com.jallalia.module.im.ui.chat.ChatClear
import com.jallalia.module.im.ui.chat.ChatImageHistoryActivity
import com.jallalia.module.im.ui.chat.ChatSearchActivity
import com.jallalia.module.im.ui.chat.ChatSendMsg
import com.jallalia.module.im.ui.complaint.ComplaintListActivity
import com.jallalia.module.im.ui.contact.NewContactInfoActivity
import com.jallalia.module.im.ui.group.member.CreateGroupActivity
import com.jallalia.module.im.utils.ChatInfoUtils
import com.jallalia.module.im.viewmodel.FriendInfoViewModel
import com.jallalia.module.login.utils.ConfigManager
import com.jallalia.utlis.TimeUtils
import com.jallalia.utlis.ToastUtil
import com.tencent.mars.xlog.Mloger
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity

/**
 * 聊天信息界面
 */
class FriendInfoActivity : BaseActivity() {

    /**
     * Holds the intent keys for the two scroll flags and the launcher that writes them, so the
     * keys used by go and initUI stay in one place.
     */
    companion object {

        const val SCROLL_TO_CLEAR = "scroll_to_clear"

        const val SCROLL_TO_SCREENSHOT = "scroll_to_screenshot"

        /**
         * The id goes in through setExtraId and is read back with getExtraId in initUI; an absent
         * flag reads as false there.
         */
        fun go(
            context: Context,
            friendId: Long,
            scrollToClear: Boolean,
            scrollToScreenShot: Boolean
        ) {
            val intent = Intent(context, FriendInfoActivity::class.java)
            intent.setExtraId(friendId)
            intent.putExtra(SCROLL_TO_CLEAR, scrollToClear)
            intent.putExtra(SCROLL_TO_SCREENSHOT, scrollToScreenShot)
            context.startActivity(intent)
        }
    }

    /**
     * Its mStateLiveData is observed in initUI, and that state is the only route into
     * setScreenshotPunish.
     */
    private val mFriendInfoViewModel: FriendInfoViewModel by viewModels()

    /**
     * Stays 0 until initUI reads the intent; click handlers that run later use this id, while
     * others read friend?.getFriendId().
     */
    private var friendId: Long = 0L

    /**
     * 数据
     */
    internal var friend: IMBeanFriend? = null

    /**
     * Acts only when isUpdateScreenshotPunish is set and updateScreenshotPunish is non-null; the
     * Int is then passed to setScreenshotPunish.
     */
    private val mFriendInfoObserver = Observer<FriendInfoViewModel.ViewState> {
        if (it.isUpdateScreenshotPunish) {
            it.updateScreenshotPunish?.apply {
                setScreenshotPunish(this)
            }
        }
    }

    override fun initUI() {
        observe(mFriendInfoViewModel.mStateLiveData, mFriendInfoObserver)
        // The cast expects the extra that go stored as a Long.
        friendId = intent.getExtraId() as Long
        // 是否需要滚动到清除聊天记录
        val scrollToClear = intent.getBooleanExtra(SCROLL_TO_CLEAR, false)
        // 是否需要滚动到截屏通知
        val scrollToScreenShot = intent.getBooleanExtra(SCROLL_TO_SCREENSHOT, false)
        // Registered here so the MAIN-thread subscribers below receive events; paired with
        // unregister in onDestroy.
        EventBusUtils.register(this)
        // Re-anchors the arrow inside item_read to the top of tv_item_name: its bottom constraint
        // is unset and its top margin is zeroed.
        val arrowView =
            findViewById<CusUserItem>(R.id.item_read).findViewById<ImageView>(R.id.v_arrow)
                .layoutParams as ConstraintLayout.LayoutParams
        arrowView.topToTop = R.id.tv_item_name
        arrowView.bottomToBottom = ConstraintLayout.LayoutParams.UNSET
        arrowView.topMargin = 0
        // The item's top is only known after layout, so the scroll waits for the first global
        // layout; the listener removes itself so it scrolls only once.
        if (scrollToScreenShot) {
            findViewById<CusUserItem>(R.id.item_screen).viewTreeObserver.addOnGlobalLayoutListener(
                object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        scrollToView(findViewById<CusUserItem>(R.id.item_screen))
                        findViewById<CusUserItem>(R.id.item_screen).viewTreeObserver.removeOnGlobalLayoutListener(
                            this
                        )
                    }
                }
            )
        }
        // Same one-shot scroll-after-layout, for the clear/read row.
        if (scrollToClear) {
            findViewById<CusUserItem>(R.id.item_read).viewTreeObserver.addOnGlobalLayoutListener(
                object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        scrollToView(findViewById<CusUserItem>(R.id.item_read))
                        findViewById<CusUserItem>(R.id.item_read).viewTreeObserver.removeOnGlobalLayoutListener(
                            this
                        )
                    }
                }
            )
        }

        // Without privilege the screenshot, read and clear rows are gone, and notice and complaint
        // both take rect_white_bottom_5dp. With privilege, notice gets ripple_white and complaint
        // gets rect_white_5dp.
        val isPrivilege = UserInfoUtils.getInstance().isPrivilege
        findViewById<CusUserItem>(R.id.item_screen).visibleOrGone(isPrivilege)
        findViewById<CusUserItem>(R.id.item_read).visibleOrGone(isPrivilege)
        findViewById<CusUserItem>(R.id.item_clear).visibleOrGone(isPrivilege)
        findViewById<CusUserItem>(R.id.item_notice).setBackgroundResource(if (isPrivilege) R.drawable.ripple_white else R.drawable.rect_white_bottom_5dp)
        findViewById<CusUserItem>(R.id.item_complaint).setBackgroundResource(if (isPrivilege) R.drawable.rect_white_5dp else R.drawable.rect_white_bottom_5dp)
    }

    /**
     * Scrolls sv_content vertically to the item's top offset, then calls breath() on the item.
     */
    private fun scrollToView(itemView: View) {
        findViewById<ScrollView>(R.id.sv_content).smoothScrollTo(0, itemView.top)
        itemView.breath()
    }

    /**
     * Unregisters before super so no subscriber runs on a destroyed activity.
     */
    override fun onDestroy() {
        EventBusUtils.unregister(this)
        super.onDestroy()
    }

    /**
     * Runs only for the chat whose id matches event.chatId. It updates the timer text and
     * friend.destroy, and copies the switch state into friend.screen so showScreenItem re-renders
     * from current values; for example, a non-zero destroy with isOpenSDestroy on leaves the
     * switch checked and disabled.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventSingleDestroy) {
        if ((null != friend) && friend!!.getFriendId() == event.chatId) {
            findViewById<TextView>(R.id.tv_read_burned).text = ChatInfoUtils.getChatDestroyTimer(
                event.destroy
            )
            friend?.destroy = event.destroy
            friend?.screen = findViewById<CustomSwitch>(R.id.sh_screen).isChecked.toInt()
            showScreenItem(friend ?: return)
        }
    }

    /**
     * Matched by senderId. It stores rP in rPunishment and forces screen to 1 when rP is non-zero;
     * for example, rP = 2 shows the switch checked, enabled, at half alpha.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventScreenshotPunishSetMe) {
        if ((null != friend) && friend!!.getFriendId() == event.senderId) {
            friend?.rPunishment = event.rP
            if (event.rP != 0) {
                friend?.screen = 1
            }
            showScreenItem(friend ?: return)
        }
    }

    /**
     * Stores the new remarkIcon and redraws the whole header through initEventAndData.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventChangeAvatar) {
        if (friend?.getFriendId() == event.contactId) {
            friend?.remarkIcon = event.remarkIcon
            initEventAndData()
        }
    }

    /**
     * 设置聊天背景成功
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun chatBgSetSuc(event: BeanChatBg) {
        // Any successful chat-background change closes this screen.
        finish()
    }

    /**
     * 单聊会话状态变化时刷新置顶和免打扰开关
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventChangeSessionStatus) {
        // Matches only Single conversations whose changeInfo equals the friend id as text. The
        // switches are read from getFriendInfo, then `friend` is replaced by a fresh
        // getContactInfo copy.
        if ((null != friend) && event.type == IMConversationType.Single && (friend!!.getFriendId()
                .toString() == event.changeInfo)
        ) {
            val iFriend = IMFriendsManager.getInstance().getFriendInfo(friend!!.getFriendId())
            if (iFriend != null) {
                findViewById<CustomSwitch>(R.id.sh_top).isChecked = iFriend.top.toBoolean()
                findViewById<CustomSwitch>(R.id.sh_notice).isChecked = iFriend.notice.toBoolean()
            }
            friend = IMFriendsManager.getInstance().getContactInfo(friend!!.getFriendId())
        }
    }

    override fun onStart() {
        super.onStart()
        // Reloaded on every start so returning from other screens shows current data; if nothing
        // is loaded, initEventAndData draws nothing.
        friend = IMFriendsManager.getInstance().getContactInfo(friendId)
        initEventAndData()
    }

    override fun getContentViewId(): Int {
        return R.layout.activity_friend_info
    }

    override fun isUmengStatistics() = true

    override fun initEventAndData() {
        friend?.let {
            // Official accounts get the theme button colour on the name.
            if (OfficialManager.isIOfficialAccount(it.getFriendId())) {
                findViewById<QDQQFaceView>(R.id.tv_friend_name).setTextColor(
                    ContextCompat.getColor(
                        mActivity,
                        R.color.theme_btn_color
                    )
                )
            }
            findViewById<QDQQFaceView>(R.id.tv_friend_name).text = it.getFriendName()
            findViewById<CusAvatarView>(R.id.iv_friend_avatar).loadAvatarAndPendant(it.avatar, it.vipPendantId)
            findViewById<CustomSwitch>(R.id.sh_top).isChecked = it.top.toBoolean()
            findViewById<CustomSwitch>(R.id.sh_notice).isChecked = it.notice.toBoolean()
            findViewById<TextView>(R.id.tv_read_burned).text = ChatInfoUtils.getChatDestroyTimer(it.destroy)
            // Logs clearTime at error level.
            Mloger.e("--------------" + it.clearTime)
            showScreenItem(it)
        }
    }

    override fun initViewClick() {
        // Opens the contact page with the loaded user's id, name and icon; without a loaded friend
        // it only shows a toast.
        findViewById<CusAvatarView>(R.id.iv_friend_avatar).setOnDebouncedClickListener {
            val user = friend
            if (user == null) {
                //极小的机率 本地无user信息
                ToastUtil.showShort(getString(R.string.im_user_not_exist))
                return@setOnDebouncedClickListener
            }
            NewContactInfoActivity.go(
                mActivity,
                ContactActivityConstants.TYPE_FRIENDS,
                user.getFriendId(),
                user.getFriendName(),
                user.usericon,
                getString(R.string.im_add_chat),
                null,
                "fri_search",
                searchBy = "account"
            )
        }
        /**
         * 发起群聊
         */
        findViewById<ImageView>(R.id.iv_start_group_chat).setOnDebouncedClickListener {
            // When getProhibition is true the click does nothing.
            if (ProhibitionUtils.getProhibition()) {
                return@setOnDebouncedClickListener
            }
            CreateGroupActivity.go(this, friendId)
        }

        /**
         * 功能点击
         */
        findViewById<CusUserItem>(R.id.item_top).setOnClickListener {
            // The switch flips first, and its new state, converted with toInt, is what goes to
            // modifyFriendStar.
            findViewById<CustomSwitch>(R.id.sh_top).isChecked =
                !findViewById<CustomSwitch>(R.id.sh_top).isChecked
            IMFriendsManager.getInstance().modifyFriendStar(
                friendId, findViewById<CustomSwitch>(R.id.sh_top).isChecked.toInt()
            )
        }
        // Same flip-then-send pattern for mute through modifyFriendMute.
        findViewById<CusUserItem>(R.id.item_notice).setOnClickListener {
            findViewById<CustomSwitch>(R.id.sh_notice).isChecked =
                !findViewById<CustomSwitch>(R.id.sh_notice).isChecked
            IMFriendsManager.getInstance().modifyFriendMute(
                friendId, findViewById<CustomSwitch>(R.id.sh_notice).isChecked.toInt()
            )
        }

        findViewById<CusUserItem>(R.id.item_clear).setOnClickListener {
            showClearMsgDialog()
        }

        // Passes friendId and the Single type under the "extraId" and "extraType" keys.
        findViewById<ConstraintLayout>(R.id.cl_search_container).setOnClickListener {
            startActivity<ChatSearchActivity>(
                "extraId" to friendId,
                "extraType" to IMConversationType.Single
            )
        }

        findViewById<CusUserItem>(R.id.item_img).setOnClickListener {
            ChatImageHistoryActivity.go(mActivity, friendId)
        }

        findViewById<CusUserItem>(R.id.item_complaint).setOnClickListener {
            startActivity<ComplaintListActivity>(
                "extraId" to friendId,
                "extraType" to IMConversationType.Single,
            )
        }

        // The dialog's choice updates the timer text and friend.destroy and keeps friend.screen in
        // step with the switch. showScreenItem then decides whether the screenshot row stays
        // usable.
        findViewById<CusUserItem>(R.id.item_read).setOnClickListener {
            val fireDialog = FireDialogFragment()
            fireDialog.setChatData(friend?.getFriendId(), IMConversationType.Single)
            fireDialog.setOnChooseListener { integer ->
                findViewById<TextView>(R.id.tv_read_burned).text = ChatInfoUtils.getChatDestroyTimer(
                    integer
                )
                friend?.destroy = integer!!
                friend?.screen = findViewById<CustomSwitch>(R.id.sh_screen).isChecked.toInt()
                showScreenItem(friend ?: return@setOnChooseListener)
            }
            fireDialog.show(mActivity)
        }

        // 截屏通知功能
        findViewById<CusUserItem>(R.id.item_screen).setOnClickListener {
            // Toggling is allowed only when both punishment fields are 0. With no friend loaded,
            // null == 0 is false, so the toast is shown.
            if ((friend?.lPunishment == 0) && (friend?.rPunishment == 0)) {
                findViewById<CustomSwitch>(R.id.sh_screen).isChecked =
                    !findViewById<CustomSwitch>(R.id.sh_screen).isChecked
                // The switch is already flipped; on failure subBurningAfterRead restores it from
                // friend.screen, and on success it stores and announces the new value.
                subBurningAfterRead(findViewById<CustomSwitch>(R.id.sh_screen).isChecked.toInt())
            } else {
                ToastUtil.showShort(getString(R.string.im_open_punish_cnt_clost_screenshot))
            }
        }
    }

    /**
     * 设置截屏惩罚
     */
    private fun setScreenshotPunish(model: Int) {
        // Cases 1 and 2 check the switch; 0 writes lP twice, here and again in
        // sendScreenshotPunishSystemMessage. Any other value only re-renders the row.
        when (model) {
            0 -> {
                IMFriendsManager.getInstance().updateFriendStatus(friend?.getFriendId()!!, lP = model)
                sendScreenshotPunishSystemMessage(model)
            }
            1 -> {
                findViewById<CustomSwitch>(R.id.sh_screen).isChecked = true
                sendScreenshotPunishSystemMessage(model)
            }
            2 -> {
                findViewById<CustomSwitch>(R.id.sh_screen).isChecked = true
                sendScreenshotPunishSystemMessage(model)
            }
        }
        friend?.let { showScreenItem(it) }
    }

    /**
     * 产生 截屏通知 系统消息(send)
     */
    private fun sendScreenshotPunishSystemMessage(model: Int) {
        // Stores lPunishment locally and through updateFriendStatus. For 1 or 2, if the stored
        // friend does not already have screenshot notification on, setMessageData(1) turns it on
        // and posts its messages before the punishment message.
        friend?.lPunishment = model
        IMFriendsManager.getInstance().updateFriendStatus(friend?.getFriendId()!!, lP = model)
        if (model == 1 || model == 2) {
            friend?.getFriendId()?.let {
                val iFriend = IMFriendsManager.getInstance().getFriendInfo(it)
                if (iFriend?.screen?.toBoolean() != true) {
                    setMessageData(1)
                }
            }
        }
        sendScreenshotPunish(model)
    }

    /**
     * 发送截屏惩罚消息
     */
    private fun sendScreenshotPunish(model: Int) {
        // 0 gives the "closed" text and 2 the "ask" variant; 1 and every other value give the
        // plain punish text.
        val content = when (model) {
            0 -> getString(R.string.im_you_close_punish_screenshot)
            2 -> getString(R.string.im_you_punish_he_screenshot_ask)
            else -> getString(R.string.im_you_punish_he_screenshot)
        }
        sendSystemMessage(content, null)
    }

    /**
     * 发送消息
     */
    private fun setMessageData(screen: Int?) {
        // The manager is called even when screen is null; the local field and the messages change
        // only for a non-null value.
        IMFriendsManager.getInstance().updateFriendStatus(friend?.getFriendId()!!, screen = screen)
        if ((null != screen)) {
            friend?.screen = screen
        }
        if (screen != null) {
            val content = if (screen.toBoolean()) {
                getString(R.string.im_you_turned_on_screenshot_notify)
            } else {
                getString(R.string.im_you_turned_off_screenshot_notify)
            }
            // Builds the notice payload as JSON from SystemMsg.sysSingleTimerClear and sends it
            // typed IsOpenScreen alongside the readable text.
            val contentSysMessage = SystemMsg.sysSingleTimerClear(screen).let {
                JsonUtils.getJsonStr(it)
            }
            sendSystemMessage(
                content,
                SystemMessage(contentSysMessage, IMSystemType.IsOpenScreen)
            )
        }
    }

    /**
     * 发送系统消息、跟随正常的消息一起走
     *
     * @param content           文本消息
     * @param systemMessage     通知类消息
     */
    private fun sendSystemMessage(content: String, systemMessage: SystemMessage?) {
        // The text message is stamped with the friend as chat and contact, marked sent and unread,
        // and given a serverId from the server clock. It is stored in the database, its dbId kept,
        // and posted on EventBus.
        val contentMessage = SystemMessage(content).message // 文本消息
        contentMessage?.chatId = friend?.getFriendId()!!
        contentMessage?.contactId = friend?.getFriendId()!!
        contentMessage?.sendStatus = SendStatus.sendSuss // 状态
        contentMessage?.readStatus = 0
        contentMessage?.serverId = TimeUtils.getServerMillis()
        contentMessage?.type = IMConversationType.Single
        if (contentMessage != null) {
            contentMessage.dbId = IMManagerExt.getInstance().messageManager.createMessage(contentMessage)
        }
        EventBusUtils.post(contentMessage!!)
        if (systemMessage == null) {
            return
        }
        // The optional second message reuses the text message's serverId and the same status
        // fields. It is not stored here; it is posted wrapped in ChatSendMsg.
        systemMessage.message?.let {
            it.chatId = friend?.getFriendId()!!
            it.contactId = friend?.getFriendId()!!
            it.serverId = contentMessage.serverId
            it.sendStatus = SendStatus.sendSuss
            it.readStatus = 0
            it.type = IMConversationType.Single
        }
        EventBusUtils.post(ChatSendMsg(systemMessage.message!!))
    }

    /**
     * Sends only the screen value with destroy as null. On failure it shows the error and rebuilds
     * the row from `friend`: enabled if isOpenSDestroy is off or destroy is 0, alpha 0.5 when
     * destroy is non-zero, switch from friend.screen. For example, destroy 0 gives enabled at 1.0.
     * On success setMessageData stores and announces the value.
     */
    private fun subBurningAfterRead(screen: Int?) {
        SingleSocketApi.setFriendBurningAfterReading(
            rid = friend?.getFriendId()!!,
            destroy = null,
            screen = screen
        ).setOnFail { _, errMsg, _ ->
            ToastUtil.showLong(errMsg)
            findViewById<TextView>(R.id.tv_read_burned).text =
                ChatInfoUtils.getChatDestroyTimer(friend?.destroy)
            findViewById<CusUserItem>(R.id.item_screen).isEnabled =
                ConfigManager.getInstance().isOpenSDestroy.not() || friend?.destroy == 0
            findViewById<CusUserItem>(R.id.item_screen).setSubviewAlpha(if (friend?.destroy != 0) 0.5f else 1.0f)
            findViewById<CustomSwitch>(R.id.sh_screen).isChecked = friend?.screen.toBoolean()
        }.setOnSuss { _, _ ->
            setMessageData(screen)
        }
    }

    /**
     * Confirming clears the stored messages for friendId, posts ChatClear, deletes offline
     * messages when a friend is loaded and shows a success toast; cancelling changes nothing.
     */
    private fun showClearMsgDialog() {
        val confirmDialog = SecondConfirmDialog()
        confirmDialog.setTitle(StringUtils.getString(R.string.im_del_history_warn_tip))
            .setConfirm(StringUtils.getString(R.string.txt_confirm))
            .setConfirmListener {
                // 数据库中的记录需要删除
                IMManagerExt.getInstance().clearMsgCacheByChatId(
                    friendId,
                    IMConversationType.Single
                )
                EventBusUtils.post(ChatClear(friendId, IMConversationType.Single))
                if (friend?.getFriendId() != null) {
                    IMOfflineManager.getInstance().delAllOfflineMsgByChatId(
                        friend?.getFriendId()!!, IMConversationType.Single
                    )
                }
                ToastUtil.showShort(getString(R.string.im_del_chat_history_succ))
            }.show(this)
    }

    /**
     * Checks three cases in order. A non-zero destroy with isOpenSDestroy gives checked, disabled,
     * half alpha. Otherwise any non-zero punishment gives checked, enabled, half alpha, and the
     * click handler then toasts. Otherwise the row is enabled at full alpha with the switch from
     * info.screen. For example, destroy 0, lP 0, rP 1 takes the second case.
     */
    internal fun showScreenItem(info: IMBeanFriend) {
        if (info.destroy != 0 && ConfigManager.getInstance().isOpenSDestroy) {
            findViewById<CustomSwitch>(R.id.sh_screen).isChecked = true
            findViewById<CusUserItem>(R.id.item_screen).isEnabled = false
            findViewById<CusUserItem>(R.id.item_screen).setSubviewAlpha(0.5f)
            return
        }
        // This test reads the `friend` field rather than `info`; with no friend loaded, null != 0
        // is true and the second case applies.
        if ((friend?.lPunishment != 0) || (friend?.rPunishment != 0)) {
            findViewById<CustomSwitch>(R.id.sh_screen).isChecked = true
            findViewById<CusUserItem>(R.id.item_screen).isEnabled = true
            findViewById<CusUserItem>(R.id.item_screen).setSubviewAlpha(0.5f)
            return
        }
        findViewById<CusUserItem>(R.id.item_screen).isEnabled = true
        findViewById<CusUserItem>(R.id.item_screen).setSubviewAlpha(1.0f)
        findViewById<CustomSwitch>(R.id.sh_screen).isChecked = info.screen.toBoolean()
    }
}
