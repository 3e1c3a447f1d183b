/*
 * Runs one chat screen. The chat id and type are read from the intent before the base onCreate,
 * initUI wires the input bar, message list, multi-select bar and tips, and initChatInfo adds the
 * group- or friend-specific parts before the first page loads. Presenter results arrive through
 * the ChatContract.View render methods. Most of these pass messages to ChatDataController, which
 * calls back through ChatDataBack (refreshAdapter, scrollItem, refreshItem) to update mDatas and
 * the adapter. IMConfig and ChatInfoUtils fields mark the open chat between onResume and onPause
 * or onDestroy. EventBus events from other screens are checked against this chat's id and type
 * before they act.
 */
package com.jallalia.module.im.ui.chat

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Point
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.jallalia.im.basic.bean.BeanGroupTop
import com.jallalia.im.basic.bean.IMBeanGroup
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.bean.MsgSticker
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.im.basic.bean.MsgRedPacket
import com.jallalia.lib.im.websocket.send.ChatMsgSendProxy
import com.jallalia.lib.red.WalletClientV2
import com.jallalia.lib.red.bean.BeanMsgRedPacket
import com.jallalia.lib.red.ui.wallet.transfer.NewTransferActivity
import com.jallalia.im.basic.enums.status.SendStatus
import com.jallalia.im.basic.event.EventGroupTop
import com.jallalia.im.basic.event.EventForward
import com.jallalia.im.basic.event.EventPushOfflineToChat
import com.jallalia.im.basic.event.EventChatRefreshOffline
import com.jallalia.im.basic.event.EventGroupTopLoc
import com.jallalia.im.basic.event.EventGroupNotice
import com.jallalia.im.basic.event.EventChatItemChanged
import com.jallalia.im.basic.event.EventChatVoiceNextPlay
import com.jallalia.lib.arouter.AroConstants
import com.jallalia.lib.base.BaseMVPActivity
import com.jallalia.lib.bean.ContactEntity
import com.jallalia.lib.bean.EventRedSwitch
import com.jallalia.lib.extend.bottomInTransition
import com.jallalia.lib.extend.getExtraData
import com.jallalia.lib.extend.getExtraId
import com.jallalia.lib.extend.getExtraTime
import com.jallalia.lib.extend.getExtraType
import com.jallalia.lib.extend.getExtraUrl
import com.jallalia.lib.extend.getExtraValue
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.setExtraId
import com.jallalia.lib.extend.setExtraStatus
import com.jallalia.lib.extend.setExtraTime
import com.jallalia.lib.extend.setExtraType
import com.jallalia.lib.extend.setExtraValue
import com.jallalia.lib.extend.toBoolean
import com.jallalia.lib.extend.visible
import com.jallalia.lib.file.bean.FileBean
import com.jallalia.lib.file.ui.SelectFileActivity
import com.jallalia.lib.framework.presenter.factory.RequiresPresenter
import com.jallalia.lib.im.IMConfig
import com.jallalia.lib.im.IMFriendsManager
import com.jallalia.lib.im.IMGroupManager
import com.jallalia.lib.im.extend.basic_extend.getGroupName
import com.jallalia.lib.im.http.GroupSocketApi
import com.jallalia.lib.im.utils.offical.SaveMoneyAccount
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.lib.utlis.PermissionHelper
import com.jallalia.lib.utlis.cache.SDCacheHelper
import com.jallalia.lib.widget.CusActionBar
import com.jallalia.lib.widget.dialog.ConfirmDialog
import com.jallalia.module.im.R
import com.jallalia.module.im.dapter.ChatAdapter
import com.jallalia.module.im.extend.hideBannedGroupDialog
import com.jallalia.module.im.extend.showBannedGroupDialog
import com.jallalia.module.im.model.BaseMessage
import com.jallalia.module.im.model.StampTextMessage
import com.jallalia.module.im.model.VoiceMessage216
import com.jallalia.module.im.presenter.ChatContract
import com.jallalia.module.im.presenter.ChatPresenter
import com.jallalia.module.im.presenter.VoicecallPresenter
import com.jallalia.module.im.send.MessageClient
import com.jallalia.module.im.ui.chat.data.ChatDataBack
import com.jallalia.module.im.ui.chat.data.ChatDataController
import com.jallalia.module.im.ui.chat.data.MessageTipsLifecycle
import com.jallalia.module.im.ui.chat.utils.ChatDiffUtil
import com.jallalia.module.im.ui.chat.utils.ChatDialogUtils
import com.jallalia.module.im.ui.chat.utils.ChatMsgMultSelectUtils
import com.jallalia.module.im.ui.chat.utils.GroupTopMsgUtils
import com.jallalia.module.im.ui.chat.view.ChatBottomView
import com.jallalia.module.im.ui.favorite.FavoriteActivity
import com.jallalia.module.im.ui.friends.SelectFriendsActivity
import com.jallalia.module.im.ui.group.member.GroupAtMemberActivity
import com.jallalia.module.im.ui.group.member.RtcSelectMemberActivity
import com.jallalia.module.im.ui.group.timed_msg.TimedMessageActivity
import com.jallalia.module.im.utils.AudioOrderPlayer
import com.jallalia.module.im.utils.ChatInfoUtils
import com.jallalia.module.im.utils.GroupLimitHelper
import com.jallalia.module.im.utils.PushUtil
import com.jallalia.module.im.widget.CusRecyclerView
import com.jallalia.module.im.widget.chat.ChatView
import com.jallalia.module.im.widget.chat.chatinput.WeChatInput
import com.jallalia.module.im.widget.chat.chatinput.inputstate.NoneState
import com.jallalia.module.im.widget.chat.chatinput.inputstate.VoiceState
import com.jallalia.utlis.KeyBoardUtils
import com.jallalia.utlis.ToastUtil
import com.jallalia.utlis.image.ImageInfo
import com.luck.picture.lib.imagepicker.ImagePicker
import com.luck.picture.lib.imagepicker.ImagePickerConfig
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 聊天界面（单聊、群聊、官方号）。
 * Messages are kept by ChatDataController, loaded through ChatPresenter and sent through
 * MessageClient; the input bar is ChatBottomView (flt_chat) with its WeChatInput (chatInput).
 * Extras: extraId chat id, extraType IMConversationType, extraValue a message time to open at,
 * extraTime that message's dbId, "msg_from_group" a group message being replied to privately.
 */
@Route(path = AroConstants.ARO_IM_CHAT)
@RequiresPresenter(ChatPresenter::class)
class ChatActivity : BaseMVPActivity<ChatPresenter>(), ChatContract.View, ChatView, ChatDataBack {

    companion object {
        /** Request codes of the screens this one starts for a result. */
        const val REQUEST_PICTURE = 188
        const val REQUEST_VIDEO = 2222
        const val REQUEST_CARD = 111
        const val REQUEST_FILE = 112

        /**
         * Opening the chat is delegated to ChatActivityGoLambda, which receives the context, id,
         * type and any group message being replied to.
         */
        fun go(context: Context, id: Long, type: IMConversationType, msgFromGroup: IMBeanMessage? = null) {
            ChatActivityGoLambda(context, id, type, msgFromGroup).invoke(true)
        }

        /**
         * Opens the chat at one message (an @ message from the list of mentions): searchTime is its
         * time and dbId its local id; lastActivityFrom tells the presenter where the user came from.
         */
        fun go(context: Context, id: Long, type: IMConversationType, searchTime: Long?, lastActivityFrom: Int, dbId: Long) {
            BaseMessage.refreshPrivilegeStatus()
            val intent = Intent(context, ChatActivity::class.java)
            intent.setExtraId(id)
            intent.setExtraType(type)
            intent.setExtraValue(searchTime)
            intent.setExtraTime(dbId)
            intent.putExtra("last_activity_from", lastActivityFrom)
            // With CLEAR_TOP and SINGLE_TOP, an existing ChatActivity in the task is reused:
            // activities above it are finished and it receives onNewIntent instead of a new
            // instance being created.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            context.startActivity(intent)
        }
    }

    /**
     * Null until readIntent; initUI finishes the screen when this or type is missing. onNewIntent
     * replaces both when another chat is opened.
     */
    var identify: Long? = null
    var type: IMConversationType? = null
    var mGroupInfo: IMBeanGroup? = null
    var adapter: ChatAdapter? = null
    /**
     * Set in initUI; scrollItem and scrollToBottom read it.
     */
    lateinit var mLayoutManager: LinearLayoutManager

    /** Set once a "not connected" toast has been shown, until the network is back. */
    var connectFailToastFlag = false

    /** Cleared on press and set on lift or cancel, so true means no finger is down. */
    var isFingerActionUp = false

    /** Whether burn-after-reading and screenshot notices are already on (renderTitleAction). */
    var mShowBurnAfterReading = false
    var mShowScreenNotice = false

    private val dataController = ChatDataController()
    /**
     * The same list object is given to ChatAdapter and ChatMsgMultSelectUtils, so it is cleared
     * and refilled in place, never reassigned.
     */
    private val mDatas = mutableListOf<BaseMessage>()
    /**
     * Overwritten with the raw screen coordinates of every touch in dispatchTouchEvent; the
     * adapter holds this same instance.
     */
    private val point = Point()
    /**
     * Listeners are called by dispatchTouchEvent, which walks a copy of this list so that a
     * listener can remove itself while being called.
     */
    private val touchListeners = mutableListOf<View.OnTouchListener>()
    private var isRecordingVoice = false
    private var mFirstUnReadMsg: IMBeanMessage? = null
    private var mMessageTips: MessageTipsLifecycle? = null
    private var mGroupTopUtils: GroupTopMsgUtils? = null
    private var groupUpdateJob: Job? = null
    private var groupLimitJob: Job? = null
    /**
     * Created on first use, which happens only on API 34 and later in onStart; each capture sends
     * a screenshot message with the current mGroupInfo.
     */
    private val screenCaptureCallback by lazy { Activity.ScreenCaptureCallback { presenter.sendScreenshotMessage(mGroupInfo) } }
    private var chatDialog: ChatDialogUtils? = null

    /**
     * These view getters call findViewById on every access; nothing is cached.
     */
    private val xRecyclerView: CusRecyclerView
        get() = findViewById(R.id.xRecyclerView)
    private val fltChat: ChatBottomView
        get() = findViewById(R.id.flt_chat)
    private val chatInput: WeChatInput
        get() = findViewById(R.id.chatInput)
    private val cusActionBar: CusActionBar
        get() = findViewById(R.id.cusActionBar)

    override fun getContentViewId(): Int = R.layout.activity_chat

    override fun onCreate(savedInstanceState: Bundle?) {
        // The chat id and type are needed by initUI, which the base class runs inside onCreate.
        readIntent(intent)
        initTheme()
        super.onCreate(savedInstanceState)
    }

    private fun readIntent(intent: Intent) {
        // The as? casts give null for a missing extra or one of another type.
        identify = intent.getExtraId() as? Long
        type = intent.getExtraType() as? IMConversationType
    }

    override fun initUI() {
        super.initUI()
        val id = identify
        val chatType = type
        // Finishing here skips every registration below, including the EventBus one.
        if (id == null || chatType == null) {
            finish()
            return
        }
        EventBusUtils.register(this)
        // The presenter must know the chat before any load below is started.
        presenter.setConversationInfo(id, chatType)
        presenter.setLastActivityFrom(intent.getIntExtra("last_activity_from", 0))

        dataController.setChatData(id, chatType)
        dataController.setChatDataBack(this)
        lifecycle.addObserver(dataController)

        // Input bar
        fltChat.setChatData(id, chatType)
        lifecycle.addObserver(fltChat)
        chatInput.setChatListener(this)
        fltChat.initClickView()
        // When the keyboard opens, the list jumps to the newest message.
        cusActionBar.setOnKeyboardListener { isPop, height ->
            chatInput.onKeyboardPop(isPop, height)
            if (isPop) startEnter()
        }

        // Message list
        adapter = ChatAdapter(this, mDatas, point) { fltChat.setInputModeNone() }
        mLayoutManager = LinearLayoutManager(this)
        xRecyclerView.layoutManager = mLayoutManager
        xRecyclerView.adapter = adapter
        xRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // 拖动聊天列表时收起键盘和面板
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING && chatInput.mInputState !is VoiceState) {
                    fltChat.setInputModeNone()
                }
                // Reaching the bottom clears the new-message count.
                if (xRecyclerView.isSlideToBottom()) mMessageTips?.clearNewMsg()
            }
        })
        // Rows whose createTime is null or 0 are skipped; with none left, null is passed as the
        // time.
        xRecyclerView.onRefreshListener {
            // Older messages are loaded relative to the oldest one shown.
            getMessageList(mDatas.firstOrNull { (it.createTime ?: 0L) > 0L }?.createTime)
        }
        // A check adds the shown row with the same dbId (null when none matches); an uncheck
        // removes by serverId.
        adapter?.setOnSelectResBack { bean, checked ->
            if (checked) {
                ChatMsgMultSelectUtils.getInstance().addSelMsg(mDatas.firstOrNull { it.dbId == bean.dbId })
            } else {
                ChatMsgMultSelectUtils.getInstance().removeSelMsg(bean.serverId)
            }
        }
        // The first callback locates a tapped @ or pinned message; the second scrolls smoothly to
        // the newest.
        mMessageTips = MessageTipsLifecycle(findViewById(R.id.rl_parent), { locateMessage(it) }, { scrollToBottom(true) })
        lifecycle.addObserver(mMessageTips!!)

        // Multi-select bar
        ChatMsgMultSelectUtils.getInstance().init(this, id, chatType)
        ChatMsgMultSelectUtils.getInstance().setChatMsgData(mDatas)
        ChatMsgMultSelectUtils.getInstance().setBtnView(
            findViewById(R.id.iv_forward), findViewById(R.id.iv_delete), findViewById(R.id.iv_album)
        )
        // Showing the bar hides the input bar. Hiding it clears isMultSel on every row; either way
        // the whole list is redrawn.
        ChatMsgMultSelectUtils.getInstance().setMsgMultSelChangeListener { show ->
            adapter?.showSelView(show)
            if (show) {
                ShowSelectLayoutAction(this).invoke()
                fltChat.gone()
            } else {
                findViewById<LinearLayout>(R.id.clt_sel).gone()
                fltChat.visible()
                mDatas.forEach { it.isMultSel = false }
            }
            adapter?.notifyDataSetChanged()
        }
        // A null start is ignored. With no end, the list only scrolls to the start row if it is
        // loaded; otherwise the presenter loads the range under the current LOOKHE filter.
        ChatMsgMultSelectUtils.getInstance().setMsgSearchListener { startDbId, endDbId ->
            if (startDbId == null) return@setMsgSearchListener
            if (endDbId == null) renderScrollById(startDbId)
            else presenter.getSearchMessageById(startDbId, endDbId, IMConfig.LOOKHE)
        }
        findViewById<TextView>(R.id.tv_sel_cancel).setOnClickListener { hideMultiSelect() }
        findViewById<TextView>(R.id.tv_look_he_exit).setOnClickListener { exitLookHe() }

        // A private reply to a group message is shown once the input bar is laid out.
        fltChat.viewTreeObserver.addOnGlobalLayoutListener(ReplyFromGroupLayoutListener(intent, this))

        // initChatInfo runs before loadFirstPage, so group info and title are set before messages
        // arrive.
        initChatInfo()
        loadFirstPage(intent)
    }

    /** Title, input state and the per-type extras (group limit, group polling, pinned message). */
    private fun initChatInfo() {
        val id = identify ?: return
        if (type == IMConversationType.Group) {
            val group = IMGroupManager.getInstance().getGroupInfoById(id)
            mGroupInfo = group
            chatDialog = ChatDialogUtils(id, IMConversationType.Group).also { lifecycle.addObserver(it) }
            fltChat.setChatInfo(null, group)
            renderTitle()
            presenter.getTitleAction(groupInfo = group)
            if (group != null) {
                presenter.getGroupLimitInfo(group.peoplenum ?: 0, group.owner ?: 0L)
                // A non-empty ban reason shows the ban dialog; otherwise any ban dialog is hidden
                // and the group notice is checked.
                if (group.bannedReason.isNotEmpty()) showBannedGroupDialog(id, group.bannedReason) else { hideBannedGroupDialog(); chatDialog?.checkGroupNotice() }
            }
            // Earlier jobs are cancelled first, so switching from one group to another does not
            // leave two collectors or pollers running.
            groupLimitJob?.cancel()
            groupLimitJob = lifecycleScope.launch { presenter.groupLimitInfo.collect(GroupLimitCollector(this@ChatActivity)) }
            groupUpdateJob?.cancel()
            groupUpdateJob = lifecycleScope.launch { periodicNetworkRequest(this@ChatActivity, id) }
            // The pinned message is fetched from the server on every entry and shown through
            // renderGroupTopMsg.
            GroupSocketApi.getGroupStick(id).setOnSuss { data, _ -> renderGroupTopMsg(data) }
        } else {
            groupUpdateJob?.cancel()
            groupUpdateJob = null
            groupLimitJob?.cancel()
            groupLimitJob = null
            mGroupInfo = null
            chatDialog?.let { lifecycle.removeObserver(it); it.onDestroy() }
            chatDialog = null
            hideBannedGroupDialog()
            renderGroupTopMsg(null)
            val friend = IMFriendsManager.getInstance().getContactInfo(id)
            fltChat.setChatInfo(friend, null)
            renderTitle()
            presenter.getTitleAction(friendInfo = friend)
        }
        presenter.maidian(id)
        fltChat.initChatInfo()
        // For SaveMoneyAccount.officalId, its menu and greeting are requested and
        // SaveMoneyAccount.removeWhenEnterSaveMoney is called.
        if (id == SaveMoneyAccount.officalId) {
            SaveMoneyAccount.getMenuAndGreet()
            SaveMoneyAccount.removeWhenEnterSaveMoney()
        }
    }

    /**
     * Group titles come from groupTitle; friend titles come from the contact's name, or are empty
     * when the contact is unknown.
     */
    private fun renderTitle() {
        val id = identify ?: return
        val title = if (type == IMConversationType.Group) {
            groupTitle(mGroupInfo)
        } else {
            IMFriendsManager.getInstance().getContactInfo(id)?.getFriendOrGroupName() ?: ""
        }
        cusActionBar.setTitleText(title)
        // The more button hides the keyboard, then opens the SaveMoneyAccount float dialog, the
        // group info or the friend info, in that order of checks.
        cusActionBar.getMore().setOnClickListener {
            KeyBoardUtils.hideSoftInput(this)
            if (id == SaveMoneyAccount.officalId) SaveMoneyAccount.showAddFloatDialog(this)
            else if (type == IMConversationType.Group) OpenGroupInfoAction(this).invoke(true)
            else OpenFriendInfoAction(this).invoke(true)
        }
    }

    /**
     * A group named "Team" with peoplenum 12 gives "Team(12)", a null peoplenum gives "Team(0)"
     * and a null group gives "". chatGroupUpdate compares against this text.
     */
    private fun groupTitle(group: IMBeanGroup?) = if (group == null) "" else "${group.getGroupName()}(${group.peoplenum ?: 0})"

    /** First page: at a searched message when one was given, otherwise the newest messages. */
    private fun loadFirstPage(intent: Intent) {
        presenter.autoTimerClearMsg()
        // Both extras are read with as? Long, so a missing one is null; a missing dbId is sent as
        // 0.
        val searchTime = intent.getExtraValue() as? Long
        val searchDbId = intent.getExtraTime() as? Long
        if (searchTime != null) {
            presenter.getSearchMessage(searchTime, 0L, searchDbId ?: 0L)
        } else {
            presenter.getMessage(null)
        }
        // The unread @ list is requested in both cases.
        presenter.getAtMeListInUnread()
    }

    override fun initEventAndData() {
    }

    override fun onNewIntent(newIntent: Intent) {
        super.onNewIntent(newIntent)
        // setIntent makes later intent reads, such as in initUI's listeners, see the new extras.
        setIntent(newIntent)
        val newId = newIntent.getExtraId() as? Long
        val newType = newIntent.getExtraType() as? IMConversationType
        // A missing id or type counts as the same chat. Another chat gets a full reset, the same
        // chat with a search time reloads at that message, and any other intent only adds the
        // reply listener below.
        if (newId != null && newType != null && (newId != identify || newType != type)) {
            // Another chat replaces this one: start over with its data.
            identify = newId
            type = newType
            presenter.setConversationInfo(newId, newType)
            // Old rows are dropped from the controller before it is pointed at the new chat, and
            // mDatas is emptied so the adapter shows nothing until the new page arrives.
            dataController.clear()
            dataController.setChatData(newId, newType)
            mDatas.clear()
            adapter?.notifyDataSetChanged()
            fltChat.setChatData(newId, newType)
            ChatMsgMultSelectUtils.getInstance().init(this, newId, newType)
            initChatInfo()
            loadFirstPage(newIntent)
        } else if (newIntent.getExtraValue() is Long) {
            dataController.clear()
            mDatas.clear()
            adapter?.notifyDataSetChanged()
            loadFirstPage(newIntent)
        }
        // Each new intent adds its own ReplyFromGroupLayoutListener with that intent.
        fltChat.viewTreeObserver.addOnGlobalLayoutListener(ReplyFromGroupLayoutListener(newIntent, this))
    }

    override fun onResume() {
        super.onResume()
        // These globals tell code outside this screen which chat is open; the push notifications
        // of this chat are reset as it comes into view.
        IMConfig.CHATID = identify
        IMConfig.TYPE = type ?: IMConversationType.NONE
        IMConfig.ISCHAT = true
        ChatInfoUtils.isChatActivity = true
        ChatInfoUtils.identity = identify
        ChatInfoUtils.type = type ?: IMConversationType.NONE
        identify?.let { PushUtil.getInstance().reset(it) }
        val id = identify
        val chatType = type
        // The first clear is getAtMeListInUnread's, after its lookup of the unread @ messages.
        if (id != null && chatType != null && presenter.hasUpdateAllUnread()) presenter.updateAllReaded(id, chatType)
    }

    override fun onStart() {
        super.onStart()
        // Registered in onStart and unregistered in onStop, so screenshots are reported only while
        // the screen is visible, and only on API 34 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) registerScreenCaptureCallback(mainExecutor, screenCaptureCallback)
    }

    override fun onStop() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) unregisterScreenCaptureCallback(screenCaptureCallback)
        super.onStop()
    }

    override fun onPause() {
        super.onPause()
        // Only ISCHAT and isChatActivity are cleared here; the open chat's id stays set until
        // onDestroy.
        IMConfig.ISCHAT = false
        ChatInfoUtils.isChatActivity = false
        KeyBoardUtils.hideSoftInput(this)
    }

    override fun onDestroy() {
        if (identify == SaveMoneyAccount.officalId) SaveMoneyAccount.addBackFloatWhenLeave()
        groupUpdateJob?.cancel()
        EventBusUtils.unregister(this)
        // The globals are cleared only if they still hold this chat's id, so a newer chat screen
        // that set its own id in onResume keeps it.
        if (IMConfig.CHATID == identify) {
            IMConfig.CHATID = 0L
            IMConfig.TYPE = IMConversationType.NONE
            IMConfig.LOOKHE = null
            ChatInfoUtils.identity = 0L
            ChatInfoUtils.type = IMConversationType.NONE
        }
        // The multi-select singleton is reset for the next screen that uses it.
        ChatMsgMultSelectUtils.getInstance().reset()
        mGroupTopUtils?.dismiss()
        super.onDestroy()
    }

    override fun onBackPressed() {
        // Back first closes multi-select, then leaves the LOOKHE filter, and only then leaves the
        // screen.
        if (ChatMsgMultSelectUtils.getInstance().isShowIng()) {
            hideMultiSelect()
            return
        }
        if (IMConfig.LOOKHE != null) {
            exitLookHe()
            return
        }
        super.onBackPressed()
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> isFingerActionUp = false
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> isFingerActionUp = true
        }
        // The message delegates read where the latest press landed to place their popups.
        point.x = ev.rawX.toInt()
        point.y = ev.rawY.toInt()
        // Every listener is called with a null view, but result keeps only the last listener's
        // answer: listeners returning true then false let the event reach the views; when the
        // final answer is true, super is not called.
        var result = false
        touchListeners.toList().forEach {
            result = it.onTouch(null, ev)
        }
        return if (result) true else super.dispatchTouchEvent(ev)
    }

    fun addTouchListener(t: View.OnTouchListener) {
        touchListeners.add(t)
    }

    fun removeTouchListener(t: View.OnTouchListener) {
        touchListeners.remove(t)
    }

    /**
     * Returns the shared Point itself, which changes with every touch.
     */
    fun getPoint(): Point = point

    fun isRecordingVoice(): Boolean = isRecordingVoice

    fun setRecordingVoice(recording: Boolean) {
        isRecordingVoice = recording
    }

    fun checkGroupStatus(): Boolean = chatInput.checkGroupStatus()

    /**
     * The list's visible area in global (window) coordinates; the rect is empty-valued when
     * nothing of the list is visible.
     */
    fun getRecyclerViewVisibleRect(): Rect {
        val rect = Rect()
        xRecyclerView.getGlobalVisibleRect(rect)
        return rect
    }

    // region 发送

    override fun sendText() {
        // After the input bar sends, the list jumps straight to the bottom without animation.
        fltChat.sendText()
        scrollToBottom(false)
    }

    /** Sends text that did not come from the input box (a voice transcription). */
    fun sendText(text: String) {
        val id = identify ?: return
        // type must be set whenever identify is; the !! throws otherwise.
        MessageClient.with(id, type!!).asTextNew(text).send()
    }

    fun sendVoice(duration: Long, filePath: String, txt: String) {
        val id = identify ?: return
        MessageClient.with(id, type!!).asVoice(duration, filePath, txt).send()
    }

    /** Inserts the empty bubble that a recorded voice flies into before it is sent. */
    fun sendPlaceholder(height: Int, isClick: Boolean) {
        // The placeholder reaches the list through the controller, and scrollItem(-4) brings it
        // into view.
        dataController.addPlaceholder(height, isClick)
    }

    fun sendScreenshotDeleteMessage(deleteMessage: IMBeanMessage, askMessage: IMBeanMessage) {
        presenter.sendSystemMsgSeq(deleteMessage, askMessage)
    }

    override fun sendStamp() {
        val id = identify ?: return
        // Returns when the new StampTextMessage has no message object.
        val stamp = StampTextMessage().message ?: return
        MessageClient.with(id, type!!).asMessage(stamp).send()
    }

    override fun sendCard() {
        // The chosen contact is sent as a card in onActivityResult under REQUEST_CARD.
        startActivityForResult(Intent(this, SelectFriendsActivity::class.java), REQUEST_CARD)
    }

    override fun sendSticker(stickerBody: MsgSticker) {
        val id = identify ?: return
        MessageClient.with(id, type!!).asSticker(stickerBody).send()
    }

    override fun sendImage(include: Boolean) {
        // The gallery allows up to 9 items including videos; include decides whether a camera
        // entry is offered. Results come back under REQUEST_PICTURE and go to
        // ChatActivityResultHandler.
        PermissionHelper.requestAlbumPermission {
            ImagePicker.pick(
                this, ImagePickerConfig(
                    maxNum = 9,
                    pickVideo = true,
                    isOriginalControl = true,
                    enablePreview = true,
                    isCamera = include,
                    compressSavePath = SDCacheHelper.getInstance().getImagePath(),
                    requestCode = REQUEST_PICTURE,
                    isFromChat = true,
                )
            )
        }
    }

    override fun sendPhoto() {
        // Camera only, one shot, with the gallery closed; the result takes the same
        // REQUEST_PICTURE path as the gallery.
        PermissionHelper.requestImageCameraPermission {
            ImagePicker.pick(
                this, ImagePickerConfig(
                    maxNum = 1,
                    openGallery = false,
                    isCamera = true,
                    compressSavePath = SDCacheHelper.getInstance().getImagePath(),
                    outputCameraPath = SDCacheHelper.getInstance().getImagePath(),
                    requestCode = REQUEST_PICTURE,
                    isFromChat = true,
                )
            )
        }
    }

    override fun sendVideo() {
        startActivityForResult(Intent(this, VideoRecorderActivity::class.java), REQUEST_VIDEO)
    }

    override fun voiceCall() {
        val id = identify ?: return
        if (type == IMConversationType.Group) {
            // In groups, members are picked first; the owner id is passed, or 0 when group info is
            // missing.
            RtcSelectMemberActivity.goForResult(this, id, mGroupInfo?.owner ?: 0L)
        } else {
            VoicecallPresenter().goRtcSingleVoice(this, id, "session", IMElemType.Call)
        }
    }

    /** Red packet from the "+" panel: the wallet's create screen; the packet it makes is sent into this chat. */
    override fun createCoinsRed() {
        val id = identify ?: return
        val chatType = type ?: return
        // Runs when the wallet returns a created packet. Its group id field is this chat's id for
        // groups and 0 for single chats.
        val send: (BeanMsgRedPacket) -> Unit = {
            ChatMsgSendProxy.getInstance().sendWalletRed(id, chatType, MsgRedPacket(
                it.orderNo, it.amount, it.status, it.remark, it.receiverId, it.receiverName,
                if (chatType == IMConversationType.Group) id else 0L, it.packetType, it.receiverStatus
            ))
        }
        if (chatType == IMConversationType.Group) {
            // A null peoplenum is passed on unchanged when group info is missing.
            WalletClientV2.getInstance().goCreateGroupRed(this, id, mGroupInfo?.peoplenum, send)
        } else {
            WalletClientV2.getInstance().goCreateSingleRed(this, id, send)
        }
    }

    /** Transfer from the "+" panel (single chats): the wallet's transfer screen to this friend. */
    override fun createCoinsTransfer() {
        val id = identify ?: return
        // Transfers are offered only in single chats; a group chat returns here.
        if (type == IMConversationType.Group) return
        startActivity(Intent(this, NewTransferActivity::class.java).setExtraId(id))
    }

    /** Collect from the "+" panel: the favourites in chat mode, whose tapped one is forwarded into this chat (EventForward). */
    override fun sendFavorite() {
        startActivity(Intent(this, FavoriteActivity::class.java).setExtraType(FavoriteActivity.TYPE_CHAT))
        bottomInTransition()
    }

    /** File from the "+" panel: the file picker for this chat; the files it returns are sent in onActivityResult. */
    override fun createFile() {
        val id = identify ?: return
        // The raw value of the chat type, the chat id and the group's isSuper flag (false when
        // there is no group info) go to the picker.
        val intent = Intent(this, SelectFileActivity::class.java).setExtraId(id).setExtraType(type!!.type)
        startActivityForResult(intent.setExtraStatus(mGroupInfo?.isSuper ?: false), REQUEST_FILE)
        bottomInTransition()
    }

    override fun goGroupTimedMsg() {
        identify?.let { TimedMessageActivity.go(this, it) }
    }

    override fun startSelectAit(startWithAt: Boolean) {
        val id = identify ?: return
        if (type != IMConversationType.Group) return
        // Whether the user is owner or manager is passed on, and startWithAt chooses between the
        // two request codes.
        val isManager = IMGroupManager.getInstance().isGroupOwnerOrMangerToSelf(id)
        GroupAtMemberActivity.goForResult(
            this, id, isManager,
            if (startWithAt) GroupAtMemberActivity.REQUEST_AT_SPECIFIED else GroupAtMemberActivity.REQUEST_AT_SPECIFIED_FROM_SUPER_GROUP
        )
    }

    override fun startEnter() {
        scrollToBottom(false)
    }

    override fun slidView() {
        scrollToBottom(false)
    }

    override fun delOutGroup() {
        finish()
    }

    override fun bothClear() {
        presenter.bothClear()
    }

    override fun onClickSuperGroupLimit(maxNum: Int, superMaxNum: Int) {
        val id = identify ?: return
        // The dialog is recorded as shown for this group before it is displayed; the title
        // includes both limits.
        GroupLimitHelper.markHasShowLimitDialog(id)
        ConfirmDialog()
            .setTitle(getString(R.string.im_group_limit_reached, maxNum, superMaxNum))
            .setConfirm(getString(R.string.im_i_got_it))
            .show(this)
    }

    /**
     * Called every 3 s from periodicNetworkRequest on an IO thread: refreshes the group from the
     * server on the first call, fetches the last seconds of its history (messages the socket
     * missed) and shows any change of name, member count or mute state.
     */
    fun chatGroupUpdate(groupId: Long, isFirst: Boolean) {
        if (isFirst) IMGroupManager.getInstance().refreshGroupInfo(groupId)
        // The first call refreshes the stored group before the history request. After the request,
        // the group is read back from the store, and a missing group returns without touching the
        // UI.
        KeepUpdateRequest(groupId, kotlin.jvm.internal.Ref.BooleanRef().apply { element = isFirst }).request()
        val group = IMGroupManager.getInstance().getGroupInfoById(groupId) ?: return
        runOnUiThread {
            // The IO call may finish after the screen has closed or onNewIntent switched chats, so
            // stale results are dropped.
            if (isFinishing || groupId != identify) return@runOnUiThread
            val old = mGroupInfo
            mGroupInfo = group
            // The store updates the group in place (old is often the same object), so the title is compared with what it shows.
            if (cusActionBar.getTitleText() != groupTitle(group)) renderTitle()
            // The input bar is reconfigured only on the first result or when killStatus or status
            // changes.
            if (old == null || old.killStatus != group.killStatus || old.status != group.status) fltChat.setChatInfo(null, group)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The input bar sees every result first, whatever its code.
        fltChat.onActivityResult(requestCode, resultCode, data)
        // the recorder (REQUEST_VIDEO) answers Use with its own codes: 2222 for a clip, 273 for a photo
        if (resultCode != Activity.RESULT_OK && requestCode != REQUEST_VIDEO) return
        val id = identify ?: return
        when (requestCode) {
            REQUEST_PICTURE -> ChatActivityResultHandler(data, this).handle()
            // A REQUEST_VIDEO result with any code other than 273 takes the video path, including
            // a cancel. Without a URL extra it returns at the path check.
            REQUEST_VIDEO -> if (resultCode == 273) {
                val image = data?.getExtraData() as? ImageInfo ?: return
                MessageClient.with(id, type!!).asImageNew(image.imgPath, image.width, image.height, image.size).send()
            } else {
                val path = data?.getExtraUrl() as? String ?: return
                // A missing or non-Int duration is sent as 0.
                val duration = data.getExtraValue() as? Int ?: 0
                MessageClient.with(id, type!!).asVideo(path, duration, true).send()
            }
            REQUEST_CARD -> {
                val contact = data?.getExtraData() as? ContactEntity ?: return
                MessageClient.with(id, type!!).asCard(
                    contact.friendId, contact.nickName, contact.icon, contact.account,
                    contact.numberType, contact.concealAccount
                ).send()
            }
            REQUEST_FILE -> {
                (data?.getExtraData() as? List<*>)?.filterIsInstance<FileBean>()?.forEach {
                    MessageClient.with(id, type!!).asFile(it.filePath, it.originaSize).send()
                }
                (data?.getExtraValue() as? String)?.takeIf { it.isNotEmpty() }?.let { sendText(it) }
            }
        }
    }

    // endregion

    // region ChatContract.View

    override fun renderMsgList(datas: List<BaseMessage?>?) {
        // Ends the pull-to-refresh state before rendering. Null entries are dropped, and a null
        // list is rendered as empty.
        xRecyclerView.onNextRefresh()
        dataController.renderMsgList(datas?.filterNotNull() ?: emptyList())
    }

    override fun renderUnreadNum(num: Int, firstMsg: IMBeanMessage?) {
        // Only the first unread message is kept; num is not used. The controller reads it back
        // through getFirstUnReadMsg.
        mFirstUnReadMsg = firstMsg
    }

    override fun renderOfflineMsgByAt(datas: List<IMBeanMessage>, atTime: Long) {
        dataController.renderOfflineMsgByAt(datas, atTime)
    }

    override fun renderOfflineMsgCenter(datas: List<IMBeanMessage>) {
        dataController.renderOfflineMsgCenter(datas)
    }

    override fun renderOfflineMsgList(datas: List<IMBeanMessage>?) {
        if (datas.isNullOrEmpty()) return
        // Whether the list is at the bottom is read before the new rows are added, because adding
        // them moves the bottom. Only then are the new rows counted in the tip.
        val atBottom = xRecyclerView.isSlideToBottom()
        val (_, newCount) = dataController.renderOfflineMsgList(datas)
        if (!atBottom) mMessageTips?.addNewMsg(newCount)
    }

    override fun renderTimeScopeMsgList(datas: List<IMBeanMessage>?, t: Int) {
        // The refresh state ends even when the result is empty.
        xRecyclerView.onNextRefresh()
        if (datas.isNullOrEmpty()) return
        dataController.renderTimeScopeMsgList(datas, t)
    }

    override fun renderTitleAction(showBurnAfterReading: Boolean, showScreenNotice: Boolean) {
        mShowBurnAfterReading = showBurnAfterReading
        mShowScreenNotice = showScreenNotice
        adapter?.notifyDataSetChanged()
    }

    override fun renderMsgChange(dbId: Long, msg: String) {
        // The body is changed in place in the last row with this dbId and only that row is
        // redrawn; no row matching is a no-op.
        val index = mDatas.indexOfLast { it.dbId == dbId }
        if (index == -1) return
        mDatas[index].message?.msg = msg
        adapter?.notifyItemChanged(index)
    }

    override fun renderMsgSuss(dbId: Long, severId: Long?, date: Long?) {
        dataController.renderMsgSuss(dbId, severId, date)
    }

    override fun renderMsgFail(dbId: Long, status: SendStatus?, date: Long?) {
        // A null status is shown as sendFail.
        dataController.renderMsgFail(dbId, status ?: SendStatus.sendFail, date)
    }

    override fun renderMsgLocationFail(type: Int) {
        ToastUtil.showShort(getString(R.string.im_msg_location_fail))
    }

    override fun updateAskMessage(msg: IMBeanMessage) {
        dataController.updateAskMessage(msg)
    }

    override fun renderScrollById(dbId: Long) {
        val index = mDatas.indexOfLast { it.dbId == dbId }
        // A found index is never negative, so scrollItem takes its plain-position branch.
        if (index != -1) scrollItem(index)
    }

    override fun renderStopSmartRefresh() {
        xRecyclerView.onNextRefresh()
    }

    override fun renderCustomerSevUnread(num: Int) {
        // Positive counts show as text on the back button; 0 or less clears it.
        cusActionBar.setBackText(if (num > 0) num.toString() else "")
    }

    override fun renderBothClearSuccess() {
        ToastUtil.showShort(getString(R.string.im_you_both_clear_all_history))
    }

    override fun renderBothClearFail(code: Int, errMsg: String) {
        ToastUtil.showShort(errMsg)
    }

    override fun renderDelGroup() {
        finish()
    }

    override fun renderDelGroupTopSuss() {
        renderGroupTopMsg(null)
    }

    override fun renderDelGroupTopFail(msg: String?) {
        msg?.let { ToastUtil.showShort(it) }
    }

    override fun renderSelectCheck(startDbId: Long) {
        // The row is marked, added to the selection, and the whole list is redrawn; an unknown
        // dbId does nothing.
        mDatas.firstOrNull { it.dbId == startDbId }?.let {
            it.isMultSel = true
            ChatMsgMultSelectUtils.getInstance().addSelMsg(it)
            adapter?.notifyDataSetChanged()
        }
    }

    override fun renderGoAuth() {
        ToastUtil.showShort(getString(R.string.im_group_owner_need_real_auth))
    }

    /** 群置顶消息条：点开看全文，长按或关闭按钮取消置顶（群主、管理员） */
    override fun renderGroupTopMsg(groupTop: BeanGroupTop?) {
        // null hides the bar and dismisses any open pinned dialog.
        val bar = findViewById<LinearLayout>(R.id.ll_group_top)
        if (groupTop == null) {
            mGroupTopUtils?.dismiss()
            bar.gone()
            return
        }
        // An existing helper is reused with the new data; otherwise one is created.
        val utils = mGroupTopUtils?.apply { refreshData(groupTop) } ?: GroupTopMsgUtils(this, groupTop)
        mGroupTopUtils = utils
        findViewById<TextView>(R.id.tv_group_top).text = utils.getContent()
        bar.visible()
        bar.setOnClickListener { utils.showDialog() }
        // With no chat id, the bar is shown but the close button is left as it was.
        val id = identify ?: return
        val canRemove = IMGroupManager.getInstance().isGroupOwnerOrMangerToSelf(id)
        // Only the owner or a manager sees the close button; its listener is set either way.
        findViewById<View>(R.id.iv_group_top_close).visibility = if (canRemove) View.VISIBLE else View.GONE
        findViewById<View>(R.id.iv_group_top_close).setOnClickListener { presenter.clearGroupTopMsg(id) }
    }

    override fun getMessageTipsLifecycle(): MessageTipsLifecycle? = mMessageTips

    // endregion

    // region ChatDataBack

    override fun startGetAtMsg(size: Int) {
        // size is not used; the unread @ list is fetched again.
        presenter.getAtMeListInUnread()
    }

    override fun refreshAdapter(datas: MutableList<BaseMessage>) {
        // The old rows are copied before mDatas is cleared, because the diff must compare against
        // them. mDatas holds the new rows before the updates are dispatched, so rebinding reads
        // the new content.
        val old = ArrayList(mDatas)
        val result = DiffUtil.calculateDiff(ChatDiffUtil(old, datas))
        mDatas.clear()
        mDatas.addAll(datas)
        adapter?.let { result.dispatchUpdatesTo(it) }
    }

    override fun refreshAdapterByNotify(datas: MutableList<BaseMessage>?, isFirst: Boolean) {
        // A null list keeps mDatas and only redraws; isFirst then jumps to the bottom without
        // animation.
        if (datas != null) {
            mDatas.clear()
            mDatas.addAll(datas)
        }
        adapter?.notifyDataSetChanged()
        if (isFirst) scrollToBottom(false)
    }

    override fun scrollItem(index: Int) {
        // Nothing to scroll when the list is empty; otherwise negative indexes are codes, not
        // positions.
        if (mDatas.isEmpty()) return
        when (index) {
            // Own new message or a placeholder: always show the newest.
            -1, -4 -> scrollToBottom(true)
            // A message arrived or offline messages were merged: follow only when already at the
            // bottom, otherwise count it in the new-message tip.
            -2, -3 -> {
                // "Near the bottom" means the last visible row is within the last 3: with 50 rows,
                // last visible 47 follows, but 46 does not. Then a -2 adds 1 to the tip and a -3
                // adds nothing.
                if (xRecyclerView.isSlideToBottom() || mLayoutManager.findLastVisibleItemPosition() >= mDatas.size - 3) {
                    scrollToBottom(true)
                } else if (index == -2) {
                    mMessageTips?.addNewMsg(1)
                }
            }
            else -> {
                // Any other index is clamped, so an unknown negative code shows the top row and a
                // too-large one shows the last.
                val position = index.coerceIn(0, mDatas.size - 1)
                mLayoutManager.scrollToPositionWithOffset(position, 0)
            }
        }
    }

    override fun getFirstUnReadMsg(): IMBeanMessage? = mFirstUnReadMsg

    override fun dealReceiveNewMsg(msg: IMBeanMessage) {
        val id = identify ?: return
        // Each received message from someone else marks the whole open chat as read.
        if (!msg.isSelf) presenter.updateAllReaded(id, type!!)
    }

    override fun refreshItem(index: Int, item: BaseMessage) {
        // Out-of-range indexes are ignored; the row is replaced and redrawn alone.
        if (index < 0 || index >= mDatas.size) return
        mDatas[index] = item
        adapter?.notifyItemChanged(index)
    }

    override fun hideMultiSelect() {
        ChatMsgMultSelectUtils.getInstance().hideSelView()
    }

    override fun getMessageList(time: Long?) {
        // The current LOOKHE filter is passed, so loading older messages keeps showing only that
        // sender.
        presenter.getMessage(time, null, IMConfig.LOOKHE)
    }

    override fun dealWithDrawMsg(msg: IMBeanMessage) {
        // A reply quote of the withdrawn message is dropped from the input bar, and the message is
        // removed from the @ tips.
        fltChat.checkWithDrawReply(msg.contactId, msg.serverId)
        mMessageTips?.removeAtMe(msg.serverId)
    }

    override fun dealWithDrawMsgNotCurrentChatId(msg: IMBeanMessage) {
        // A notification of another chat may still show the withdrawn text.
        PushUtil.getInstance().reset(msg.chatId)
    }

    override fun groupDismiss(chatId: Long) {
        // chatId is not used. The dialog cannot be dismissed by tapping outside, and its confirm
        // button closes the screen.
        ConfirmDialog()
            .setTitle(getString(R.string.im_group_has_been_dismissed))
            .setConfirm(getString(R.string.im_i_got_it))
            .setConfirmListener { finish() }
            .setOutCancel(false)
            .show(this)
    }

    // endregion

    private fun scrollToBottom(smooth: Boolean) {
        // Uses the adapter's item count, not mDatas; an empty adapter returns before the tip count
        // is cleared.
        val last = (adapter?.itemCount ?: 0) - 1
        if (last < 0) return
        if (smooth) xRecyclerView.smoothScrollToPosition(last) else mLayoutManager.scrollToPositionWithOffset(last, 0)
        mMessageTips?.clearNewMsg()
    }

    /** Brings a message (an @ or a pinned one) into view, loading it first when it is not shown. */
    private fun locateMessage(msg: IMBeanMessage) {
        // Matched by serverId. A shown row gets its breath flag and is redrawn before scrolling;
        // otherwise the presenter looks it up by id and time, sending 0 for a null createTime.
        val index = mDatas.indexOfFirst { it.serverId == msg.serverId }
        if (index != -1) {
            mDatas[index].breath = true
            adapter?.notifyItemChanged(index)
            scrollItem(index)
        } else {
            presenter.getMsgLocationByMsgIdAndTime(msg.serverId, msg.createTime ?: 0L)
        }
    }

    private fun exitLookHe() {
        // The filter is cleared before the reload, so getMessage loads the newest messages of
        // everyone.
        IMConfig.LOOKHE = null
        findViewById<LinearLayout>(R.id.ll_look_he).gone()
        dataController.clear()
        mDatas.clear()
        adapter?.notifyDataSetChanged()
        presenter.getMessage(null)
    }

    // region 事件

    /** 设置页等发来的系统消息（群管理员、群头像、阅后即焚…），发送到当前聊天 */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: ChatSendMsg) {
        // A chatId of 0 means the event is meant for whichever chat is open.
        if (event.msg.chatId != 0L && event.msg.chatId != identify) return
        presenter.sendSystemMsg(event.msg)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: ChatSendTop) {
        val msg = event.msg ?: return
        // Pinning is only done in group chats whose id matches this chat.
        if (msg.chatId == identify && type == IMConversationType.Group) presenter.addGroupTopMsg(msg)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: ChatRenewSend) {
        if (event.item.chatId == identify) presenter.sendMessageRenew(event.item)
    }

    /** A message forwarded into this open chat (a favourite tapped in chat mode, the forward dialog). */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventForward) {
        // Only the chat the event names sends it; the tip text follows the forwarded message.
        if (event.id != identify || event.type != type) return
        MessageClient.with(event.id, event.type).asMessage(event.forwardMsg).send()
        event.tip?.takeIf { it.isNotEmpty() }?.let { sendText(it) }
    }

    /** Offline messages of this chat fetched after it loaded (PushService, or a group chat's 3 s poll) are added to it. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventPushOfflineToChat) {
        if (event.chatId == identify && event.type == type) presenter.getOfflineMsg(event.date)
    }

    /** The sign-in sync stored this chat's offline messages while it was open (IMOfflineManager): shown from its oldest row on. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventChatRefreshOffline) {
        // Loads from the oldest shown row with a time, or from 0 when no row has one.
        if (event.chatId == identify && event.type == type) presenter.getOfflineMsg(mDatas.firstOrNull { (it.createTime ?: 0L) > 0L }?.createTime ?: 0L)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: ChatClear) {
        // Rows are dropped from both the controller and the adapter's list, and no reload follows.
        if (event.chatId != identify || event.type != type) return
        dataController.clear()
        mDatas.clear()
        adapter?.notifyDataSetChanged()
    }

    /** 听筒 / 扬声器切换 */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: ChatVoicePlay) {
        // true means earpiece, false speaker.
        ToastUtil.showShort(getString(if (event.type) R.string.im_switched_to_earpiece else R.string.im_switched_to_speaker))
    }

    /** A voice clip's play state changed (AudioOrderPlayer): its row is drawn again. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventChatItemChanged) {
        // The last row with that dbId is redrawn; an unknown dbId does nothing.
        val index = mDatas.indexOfLast { it.dbId == event.dbId }
        if (index != -1) adapter?.notifyItemChanged(index)
    }

    /** An unread voice clip ended (AudioOrderPlayer): the next unread voice after it plays. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventChatVoiceNextPlay) {
        // Picks the first row in list order that isn't the user's own, is newer than the event's
        // time, has msgReadStatusMark set and is a Voice or VoiceNew message.
        mDatas.firstOrNull {
            !it.isSelf() && (it.createTime ?: 0L) > event.time && it.message?.msgReadStatusMark.toBoolean() &&
                (it.contentType == IMElemType.Voice || it.contentType == IMElemType.VoiceNew)
        }?.let { AudioOrderPlayer.instance.play(it) }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventChatMultSel) {
        // In a group chat, multi-select waits until group info has loaded; the event's message, if
        // any, is pre-selected.
        if (type == IMConversationType.Group && mGroupInfo == null) return
        event.msg?.let {
            it.isMultSel = true
            ChatMsgMultSelectUtils.getInstance().addSelMsg(it)
        }
        ChatMsgMultSelectUtils.getInstance().showSelView()
    }

    /** 只看他（她）的消息 */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventChatLookHe) {
        val sender = event.msg.sender
        // The sender becomes the global filter; the list is emptied and reloaded with only that
        // sender's newest messages. A missing friendInfo shows an empty name.
        IMConfig.LOOKHE = sender
        val name = event.msg.friendInfo?.getFriendOrGroupName() ?: ""
        findViewById<TextView>(R.id.tv_look_he).text = getString(R.string.im_only_look_someone, name)
        findViewById<LinearLayout>(R.id.ll_look_he).visible()
        dataController.clear()
        mDatas.clear()
        adapter?.notifyDataSetChanged()
        presenter.getMessage(null, null, sender)
    }

    /** 语音转文字 / 收起文字 */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventChatTrant) {
        // Only VoiceMessage216 rows are refreshed; any other row, or a dbId that isn't shown, is
        // ignored.
        val msg = event.msg ?: return
        val index = mDatas.indexOfLast { it.dbId == msg.dbId }
        if (index == -1) return
        val item = mDatas[index]
        if (item is VoiceMessage216) VoiceReadRefresh(item, this, index).update()
    }

    /** The red packet screens were refused (801/803): red packets are off. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventRedSwitch) {
        chatInput.updateRedSwitch()
    }

    /** A new group notice (ResolveGroupMsg, or the check on entering) pops up for a member who isn't the owner. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventGroupNotice) {
        // The notice pops up only for this group, and the read update follows only after the first
        // clear has happened.
        if (event.groupId == identify) chatDialog?.showGroupNotice(this, event.notice)
        // Seen here, its "@All" row is read as a message received here is (dealReceiveNewMsg), after the first clear (onResume).
        if (event.groupId == identify && presenter.hasUpdateAllUnread()) presenter.updateAllReaded(event.groupId, type!!)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventGroupTop) {
        // A true type shows event.top; false hides the bar.
        if (event.groupId == identify) renderGroupTopMsg(if (event.type) event.top else null)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventGroupTopLoc) {
        // Events for other groups are ignored. A pinned message already shown is scrolled to;
        // otherwise the presenter locates it by id and time.
        if (event.groupId != identify) return
        val index = mDatas.indexOfFirst { it.serverId == event.msgId }
        if (index != -1) scrollItem(index) else presenter.getMsgLocationByMsgIdAndTime(event.msgId, event.msgTime)
    }

    // endregion
}
