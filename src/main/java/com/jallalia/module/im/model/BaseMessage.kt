/*
 * Binds one IMBeanMessage into a recycled chat-list row and leaves the message body to subclasses.
 * show is the entry point. getBubbleView fills the shared header (time label, avatar, sender name,
 * group role tag) and the own-message send status, clearView empties the bubble and tip
 * containers, and the subclass's showMessage then draws the content. Sender details are cached in
 * a private friend field, which the friendInfo getter fills lazily or group lookups fill later.
 * The companion caches the privilege flag that gates read icons, and a ChatDestroyTimerClear
 * drives the self-destruct countdown once initTimerClear has created it.
 */
package com.jallalia.module.im.model

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ClickUtils
import com.blankj.utilcode.util.StringUtils
import com.jakewharton.rxbinding2.view.RxView
import com.jallalia.im.basic.bean.IMBeanFriend
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.im.basic.enums.status.SendStatus
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.setOnDebouncedClickListener
import com.jallalia.lib.extend.show
import com.jallalia.lib.extend.toBoolean
import com.jallalia.lib.framework.extend.mDefault
import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.lib.framework.extend.mLaunchJob
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.im.IMFriendsManager
import com.jallalia.lib.im.IMGroupManager
import com.jallalia.lib.im.IMManager
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.im.utils.ChatMsgReadMarkManager
import com.jallalia.lib.im.utils.MessageTextManager
import com.jallalia.lib.utils.ChatBubbleUtils
import com.jallalia.lib.utlis.CusAvatarView
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.lib.widget.dialog.ConfirmCancelDialog
import com.jallalia.module.im.R
import com.jallalia.module.im.ui.chat.ChatActivity
import com.jallalia.module.im.ui.chat.ChatRenewSend
import com.jallalia.module.im.ui.chat.utils.timerclear.ChatDestroyTimerClear
import com.jallalia.module.im.ui.chat.utils.timerclear.OnTimerClearListener
import com.jallalia.module.im.ui.group.GroupMsgReadUsersActivity
import com.jallalia.module.im.utils.ChatInfoUtils
import com.jallalia.utlis.TimeUtils
import com.jallalia.utlis.Utils
import com.jallalia.utlis.extend.color
import com.jallalia.utlis.extend.dpx
import com.qmuiteam.qmui.widget.QMUIProgressBar
import com.tencent.mars.xlog.Mloger
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

abstract class BaseMessage {

    /**
     * isPrivilege is one cached copy of the user's privilege flag shared by every message, and
     * showStatus reads it for read icons. Those icons only follow a privilege change after
     * refreshPrivilegeStatus copies the live value in.
     */
    companion object {
        var isPrivilege = UserInfoUtils.getInstance().isPrivilege

        /**
         * While the top activity is a ChatActivity this returns the cached flag, so an open chat
         * sees one consistent value. Anywhere else it reads the live value from UserInfoUtils.
         */
        val globalPrivilege: Boolean
            get() {
                val topActivity = ActivityUtils.getTopActivity()
                return if (topActivity is ChatActivity) {
                    isPrivilege
                } else {
                    return UserInfoUtils.getInstance().isPrivilege
                }
            }


        /**
         * True only when the cached flag is set and the top activity is a ChatActivity. The live
         * value is not consulted.
         */
        fun isPrivilegeAndInChat(): Boolean {
            val topActivity = ActivityUtils.getTopActivity()
            return isPrivilege && topActivity is ChatActivity
        }

        /**
         *  true: 改变了
         *  false 没变化
         */
        fun refreshPrivilegeStatus(): Boolean {
            // On a mismatch the live value is copied into the cache before returning, so a second
            // call right after returns false.
            if (isPrivilege != UserInfoUtils.getInstance().isPrivilege) {
                isPrivilege = UserInfoUtils.getInstance().isPrivilege
                return true
            }
            return false
        }
    }


    /**
     * Cached sender details. Null means not resolved yet, so the friendInfo getter tries to look
     * them up again on its next read.
     */
    private var friend: IMBeanFriend? = null
    /**
     * The JvmName annotations give Java callers message()/message(x), so they don't clash with the
     * explicit getMessage/setMessage below, which read and write the same field.
     */
    var message: IMBeanMessage? = null
        @JvmName("message") get
        @JvmName("message") set

    fun getMessage(): IMBeanMessage? = message

    fun setMessage(message: IMBeanMessage?) {
        this.message = message
    }

    /**
     * Pass-through to the bound message. It reads 0 when no message is bound, and a write is
     * dropped in that case.
     */
    var dbId: Long
        get() = message?.dbId ?: 0L
        set(value) {
            message?.dbId = value
        }

    /**
     * Same pass-through rule as dbId: 0 with no message, and the write is dropped.
     */
    var serverId: Long
        get() = message?.serverId ?: 0L
        set(value) {
            message?.serverId = value
        }
    var refreshTime: Long = 0L
    var isMultSel: Boolean = false
    /**
     * When true, the time label is shown even if setHasTime decided to hide it.
     */
    var isLatest: Boolean = false

    /**
     * Alias of isLatest; Java sees it under the latestValue name.
     */
    var latest: Boolean
        @JvmName("latestValue") get() = isLatest
        @JvmName("latestValue") set(value) {
            isLatest = value
        }
    var breath: Boolean = false
        @JvmName("breathValue") set

    fun setBreath(breath: Boolean) {
        this.breath = breath
    }

    var isBreath: Boolean
        @JvmName("isBreathValue") get() = breath
        @JvmName("isBreathValue") set(value) {
            breath = value
        }
    /**
     * Starts true, so the time label shows until setHasTime finds the message within a minute of
     * the one before it.
     */
    private var hasTime: Boolean = true
    var audioStatus: Int = 0
        @JvmName("audioStatusValue") set

    fun setAudioStatus(status: Int) {
        audioStatus = status
    }
    /**
     * 0 means no custom bubble. setBubbleTextColor then falls back to the default 252527 color
     * instead of asking ChatBubbleUtils.
     */
    fun getBubbleId(): Int {
        return message?.bubbleId ?: 0
    }

    /**
     * 设置聊天文本颜色
     */
    fun setBubbleTextColor(text: TextView) {
        text.setTextColor(
            if (getBubbleId() == 0) color(R.color.color_252527) else ChatBubbleUtils.getChatTextColor(
                getBubbleId()
            )
        )
    }

    /**
     * getBubbleView binds header and status and returns the rl_msg container. clearView then
     * strips children and the click listener left over from the row's previous message. Only after
     * that does the subclass draw. clearView looks the container up through getBubbleView as well,
     * so header and status binding run twice per show. A row without rl_msg is bound but not
     * drawn.
     */
    public fun show(viewHolder: ViewHolder) {
        val bubbleGroup = getBubbleView(viewHolder)
        clearView(viewHolder)
        if (bubbleGroup == null) {
            return
        }
        val context = bubbleGroup.context
        showMessage(bubbleGroup, context, viewHolder)
    }

    /**
     * The tip container is emptied as well, so a tip from the message previously bound to this
     * recycled row doesn't stay visible.
     */
    protected fun clearView(viewHolder: ViewHolder) {
        val bubbleGroup = getBubbleView(viewHolder)
        bubbleGroup?.removeAllViews()
        bubbleGroup?.setOnClickListener(null)
        getTipView(viewHolder)?.removeAllViews()
    }

    /**
     * Subclasses draw the message body into the emptied bubble. The context passed in is the
     * bubble view's own context.
     */
    abstract fun showMessage(
        bubbleView: RelativeLayout,
        context: Context,
        holder: ViewHolder
    )

    /**
     * With no message bound, nothing is bound here, but the rl_msg container is still returned and
     * drawn into.
     */
    private fun getBubbleView(holder: ViewHolder): RelativeLayout? {
        val message = this.message
        if (message != null) {
            // The label is visible when setHasTime allowed it or the item is the latest one. A
            // missing createTime is formatted as 0.
            holder.setVisible(R.id.tv_time, hasTime || isLatest)
            holder.setText(
                R.id.tv_time, TimeUtils.getNewChatTime(message.createTime ?: 0L, true)
            )
            val head = holder.getView<CusAvatarView>(R.id.head)
            if (head != null) {
                // The avatar is tagged with this exact message object. The async member lookup
                // below compares this tag to tell whether the row was rebound to another message
                // before the lookup finished.
                head.setTag(R.id.head, message)
                if (message.isSelf) {
                    loadAvatar(
                        UserInfoUtils.getInstance().userInfo?.userIcon,
                        UserInfoUtils.getInstance().userInfo?.vipPendantId,
                        head
                    )
                    // Own messages hide the pb_pro progress bar.
                    val pbPro = holder.getView<QMUIProgressBar?>(R.id.pb_pro)
                    pbPro?.gone()
                } else {
                    // Name and role tag start hidden. Only the group branch turns the name back
                    // on, and refreshGroupMemberLabel decides on the tag.
                    holder.setVisible(R.id.tv_name, false)
                    holder.setVisible(R.id.tv_manage_tag, false)
                    if (type == IMConversationType.Group) {
                        holder.setVisible(R.id.tv_name, true)
                        // This reads friendInfo, which for group messages is only non-null after a
                        // member was stored earlier by the branches below.
                        val friendInfo = this.friendInfo
                        if (friendInfo != null) {
                            refreshGroupMemberLabel(holder, message.chatId, friendInfo)
                            holder.setText(R.id.tv_name, friendInfo.friendOrGroupName)
                            loadAvatar(friendInfo.avatar, friendInfo.vipPendantId, head)
                        } else {
                            // Second try: a synchronous member lookup by group and sender. A hit
                            // is cached through setFriendInfo, so the next bind takes the first
                            // branch.
                            val bean =
                                IMGroupManager.getInstance()
                                    .getGroupMemberInfo(chatId, message.contactId)
                            if (bean != null) {
                                refreshGroupMemberLabel(holder, message.chatId, bean)
                                setFriendInfo(bean)
                                holder.setText(R.id.tv_name, bean.friendOrGroupName)
                                loadAvatar(bean.avatar, bean.vipPendantId, head)
                            } else {
                                // Last resort: fetch the member on the main dispatcher and await
                                // the result. Any non-null result is cached on this message. The
                                // row is only updated when the avatar's tag is still this same
                                // message instance, compared by identity, because a recycled row
                                // may show another message by then.
                                mLaunchJob(mMain){
                                    val data = IMGroupManager.getInstance()
                                        .getGroupMemberInfoAsync(chatId, message.contactId).await()
                                    if (data!=null){
                                        setFriendInfo(data)
                                        if (head.getTag(R.id.head) === message) {
                                            refreshGroupMemberLabel(holder, message.chatId, data)
                                            holder.setText(R.id.tv_name, data.friendOrGroupName)
                                            loadAvatar(data.avatar, data.vipPendantId, head)
                                        }
                                    }
                                }
                            }
                        }
                    } else if (type == IMConversationType.CustomerSev) {
                        // For customer-service chats the getter resolves the contact through
                        // IMFriendsManager. Avatars here are loaded with pendant id 0, so no
                        // pendant is shown.
                        val friendInfo = this.friendInfo
                        if (friendInfo != null) {
                            friendInfo.nickname = ""
                            loadAvatar(friendInfo.avatar, 0, head)
                            Mloger.e("--------------------1" + friendInfo.nickname)
                            holder.setVisible(R.id.tv_name, !TextUtils.isEmpty(friendInfo.nickname))
                            holder.setText(R.id.tv_name, friendInfo.nickname)
                        } else {
                            // No contact found: a friend is built from the service agent's icon
                            // and name and cached. If no agent is found either, null is stored,
                            // and the getter retries on the next read.
                            val sevMan =
                                IMManagerExt.getInstance().customerSevManager.getSevMan(
                                    message.contactId
                                )
                            var sevFriend: IMBeanFriend? = null
                            if (sevMan != null) {
                                loadAvatar(sevMan.icon, 0, head)
                                Mloger.e("--------------------2" + sevMan.name)
                                sevFriend = IMBeanFriend(
                                    usericon = sevMan.icon,
                                    nickname = sevMan.name
                                )
                            }
                            setFriendInfo(sevFriend)
                        }
                    } else {
                        // Single chats: the getter resolves the contact. When none is found, the
                        // avatar is not reloaded and keeps what the view already showed.
                        val friendInfo = this.friendInfo
                        if (friendInfo != null) {
                            loadAvatar(friendInfo.avatar, friendInfo.vipPendantId, head)
                        }
                    }
                }
            }
            // Only own messages get send status. Text that MessageTextManager counts as long uses
            // the long-text panel instead of the normal indicators.
            if (message.isSelf) {
                if (MessageTextManager.getInstance()
                        .checkMsgTextIsLength(this.message)
                ) {
                    showLongTextStatus(holder)
                } else {
                    showStatus(holder)
                }
            }
        }
        return holder.getView<RelativeLayout>(R.id.rl_msg)
    }

    /**
     * The tag is hidden first, so a recycled row doesn't keep the previous member's tag while the
     * lookups run. On IO the group owner is checked first; a match shows the green owner tag and
     * stops. Otherwise the manager ids are checked.
     */
    private fun refreshGroupMemberLabel(
        holder: ViewHolder,
        chatId: Long,
        bean: IMBeanFriend
    ) {
        mLaunchJob(mMain) {
            holder.setVisible(R.id.tv_manage_tag, false)

            val groupOwner = withContext(Dispatchers.IO) {
                IMGroupManager.getInstance().getGroupOwner(chatId)
            }
            Mloger.d("refreshGroupMemberLabel chatId: $chatId friendId：${bean.friendId} ${groupOwner?.nickname} ${groupOwner?.friendId}")
            if (groupOwner != null && groupOwner.friendId == bean.friendId) {
                holder.setVisible(R.id.tv_manage_tag, true)
                holder.setText(R.id.tv_manage_tag, StringUtils.getString(R.string.im_group_owner))
                holder.setBackgroundRes(
                    R.id.tv_manage_tag,
                    R.drawable.rect_green_4dp
                )
                return@mLaunchJob
            }

            // A null manager list counts as no managers.
            val manageIds = withContext(Dispatchers.IO) {
                IMGroupManager.getInstance().getManagerIds(chatId)
            } ?: emptyList()
            Mloger.d("refreshGroupMemberLabel manageIds: $manageIds")

            // Manager ids are strings, so friendId is formatted to a string for the comparison.
            // For example, friendId 42 matches an entry "42".
            if (manageIds.contains("${bean.friendId}")) {
                holder.setVisible(R.id.tv_manage_tag, true)
                holder.setText(R.id.tv_manage_tag, StringUtils.getString(R.string.im_manager))
                holder.setBackgroundRes(
                    R.id.tv_manage_tag,
                    R.drawable.rect_77c8a7_round4
                )
            }
        }
    }

    fun getTipView(viewHolder: ViewHolder): FrameLayout? {
        return viewHolder.getView<FrameLayout>(R.id.fl_tip)
    }

    private fun loadAvatar(avatar: String?, vipPendantId: Int?, head: CusAvatarView) {
        head.loadAvatarUrl(avatar)
        head.loadPendant(vipPendantId)
    }

    /**
     * Passing null clears the cache, so the next friendInfo read resolves it again.
     */
    fun setFriendInfo(info: IMBeanFriend?) {
        this.friend = info
    }
    @JvmName("obtainFriendInfo") fun getFriendInfo() = friendInfo

    /**
     * The getter resolves only while the cache is null. For own messages it builds a friend from
     * the logged-in profile, copying icon, nickname and id only when they are non-null. Single and
     * customer-service chats ask IMFriendsManager by contactId. Group messages are never resolved
     * here. With no message bound it returns null without caching, and a null lookup is retried on
     * each read.
     */
    var friendInfo: IMBeanFriend?
        @JvmName("assignFriendInfo") set(info) { setFriendInfo(info) }
        get() {
            Mloger.d("getFriendInfo :" + message)
            if (friend == null) {
                val message = this.message ?: return null
                if (message.isSelf) {
                    friend = IMBeanFriend()
                    val userInfo = UserInfoUtils.getInstance().userInfo
                    if (userInfo != null) {
                        userInfo.userIcon?.let { friend?.usericon = it }
                        userInfo.nickname?.let { friend?.nickname = it }
                        userInfo.id?.let { friend?.friendId = it }
                        friend?.vip = userInfo.vip
                        friend?.pendantId = userInfo.pendantId
                        friend?.concealAccount = userInfo.concealAccount
                    }
                } else if (message.type == IMConversationType.Single) {
                    friend = IMFriendsManager.getInstance()
                        .getContactInfo(message.contactId)
                } else if (message.type == IMConversationType.CustomerSev) {
                    friend = IMFriendsManager.getInstance()
                        .getContactInfo(message.contactId)
                }
            }
            return friend
        }

    val contentType: IMElemType?
        get() = message?.contentType

    /**
     * Falls back to Single when no message is bound, so callers never get null.
     */
    val type: IMConversationType
        get() = message?.type ?: IMConversationType.Single
    @JvmName("obtainType") fun getType() = type

    val isSelf: Boolean
        /**
         * Requires a bound message; the non-null assertion throws otherwise.
         */
        @JvmName("isSelfValue") get() = message?.isSelf!!

    fun isSelf(): Boolean = isSelf

    /**
     * Own messages use the logged-in user id and others use contactId. It throws if the chosen id
     * is null.
     */
    val sender: Long
        get() {
            val userId = if (isSelf) {
                UserInfoUtils.getInstance().userId
            } else {
                message?.contactId
            }
            return userId!!
        }

    val chatId: Long
        get() = message?.chatId ?: 0L

    val createTime: Long?
        get() = message?.createTime

    val sendStatus: SendStatus?
        get() = message?.sendStatus

    /**
     * Null means there is no earlier message, so the label is shown. Otherwise the label shows
     * only when this message is more than 60000 ms newer. For example, createTime 1000000 against
     * a previous 950000 gives a gap of 50000, so hasTime is false. This needs createTime to be
     * set.
     */
    fun setHasTime(time: Long?) {
        hasTime = if (time == null) {
            true
        } else {
            message?.createTime!! - time > 60000L
        }
    }

    fun setHasTime(hasTime: Boolean) {
        this.hasTime = hasTime
    }

    fun isHasTime(): Boolean {
        return hasTime
    }

    /**
     * Subclasses override the summaries. The defaults are empty, and summaryFull and summary only
     * forward to these methods under Java-visible names.
     */
    open fun getSummaryFull(): String = ""

    val summaryFull: String
        @JvmName("summaryFull") get() = getSummaryFull()

    open fun getSummaryTag(): String = ""

    /**
     * Every subclass must supply the short summary, which is also reachable through the summary
     * property.
     */
    abstract fun getSummary(): String

    val summary: String
        @JvmName("summary") get() = getSummary()

    /**
     * Subclasses return false to skip the read mark that startTimerDown sends.
     */
    open fun isReadStatusMark(): Boolean {
        return true
    }

    /**
     * Created on the first initTimerClear for this message object and reused on later binds.
     */
    private var mTimerClear: ChatDestroyTimerClear? = null
    /**
     * When there is no countdown, the info view is hidden and the method returns before a timer is
     * ever created. Otherwise the listener is rewired to the current viewHolder on every bind,
     * since the row may have been recycled. Whisper messages get the listener but skip init.
     */
    protected open fun initTimerClear(viewHolder: ViewHolder) {
        if (!isTimerClear()) {
            viewHolder.getView<View>(R.id.tv_timer_clear_info).gone()
            return
        }
        if (mTimerClear == null) {
            mTimerClear = ChatDestroyTimerClear()
        }
        mTimerClear?.setMsgViewListener(object : OnTimerClearListener {
            override fun isMsgViewDefaultBg(): Boolean {
                return onClearTimerViewBg(viewHolder)
            }

            override fun isStartTimerDown(): Boolean {
                return onStartClearTimerDown(viewHolder)
            }

        })
        if (message?.contentType != IMElemType.Whisper) {
            mTimerClear?.init(viewHolder, message)
        }
    }

    fun isTimerClear(): Boolean {
        // True when no message is bound or destroy is anything other than 0. A bound message with
        // destroy 0 is the only case without a countdown.
        return !(message != null && message?.destroy == 0)
    }

    val isTimerClear: Boolean
        @JvmName("isTimerClearValue") get() = isTimerClear()

    /**
     * The default keeps the default message background during the countdown; subclasses may
     * override it.
     */
    open fun onClearTimerViewBg(viewHolder: ViewHolder): Boolean {
        return true
    }

    /**
     * By default the countdown may start only once the message has been sent successfully.
     */
    open fun onStartClearTimerDown(viewHolder: ViewHolder): Boolean {
        return message?.sendStatus == SendStatus.sendSuss
    }

    /**
     * The timer starts under the same condition as isTimerClear, and this does nothing if
     * initTimerClear never created one. The read mark then goes out only while a chat screen is
     * showing and the subclass allows it.
     */
    fun startTimerDown() {
        if (message == null || message?.destroy != 0) {
            mTimerClear?.startTimer()
        }
        if (ChatInfoUtils.isChatActivity() && isReadStatusMark()) {
            markReadStatus()
        }
    }

    fun showTimerDown() {
        mTimerClear?.showTimeClear()
    }

    fun hideTimerDown() {
        mTimerClear?.hideTimeClear()
    }

    /**
     * Runs on the default dispatcher. Only a successfully sent clear-time message whose lookTime
     * is still 0 gets handled: the current server time is stored as lookTime in memory and in the
     * database, then the countdown starts on the main thread. Because lookTime is no longer 0,
     * later calls skip this.
     */
    open fun startUpDateTimeDown() {
        mLaunch(mDefault){
            message?.let {
                if (it.isClearTime && it.lookTime == 0L && message?.sendStatus == SendStatus.sendSuss) {
                    val time = TimeUtils.getServerMillis()
                    /* save lookTime */
                    it.lookTime = time
                    IMManagerExt.getInstance().messageManager.updateMessageInfo(
                        it.dbId,
                        lookTime = time
                    )

                    launch(mMain){
                        startTimerDown()
                    }
                }
            }
        }
    }

    /**
     * The read icon loses its click listener, and for non-system messages it is hidden before the
     * status is chosen. Rows without iv_error skip the status part entirely.
     */
    fun showStatus(viewHolder: ViewHolder) {
        val iv = viewHolder.getView<ImageView?>(R.id.iv_read_status)
        iv?.setOnClickListener(null)
        if (message?.contentType != IMElemType.System) {
            viewHolder.setVisible(R.id.iv_read_status, false)
        }
        Mloger.d("[serverId]" + message?.serverId + " [msg]" + message?.msg)
        val currentMessage = message ?: return
        if (viewHolder.getView<View>(R.id.iv_error) != null) {
            when (currentMessage.sendStatus) {
                // Compressing or uploading shows no indicator at all.
                SendStatus.sendCompression, SendStatus.sendUpLoadIng -> {
                    viewHolder.setVisible(R.id.iv_error, false)
                    viewHolder.setVisible(R.id.tv_resend, false)
                    viewHolder.setVisible(R.id.pb_send, false)
                }
                SendStatus.sendReIng, SendStatus.sendIng -> {
                    // Voice messages show the spinner at once, without the delay check below.
                    if (message?.contentType == IMElemType.VoiceNew) {
                        viewHolder.setVisible(R.id.iv_error, false)
                        viewHolder.setVisible(R.id.tv_resend, false)
                        viewHolder.setVisible(R.id.pb_send, true)
                    } else {
                        // A send younger than 200 ms on a live connection hides the spinner now
                        // and shows it after 200 ms only if the message is still sendIng, so quick
                        // sends never flash it. For example, created at 10000 and now 10050 means
                        // delayed; now 10300 means the spinner shows at once.
                        val systemTime = TimeUtils.getServerMillis()
                        if (systemTime - (message?.createTime ?: 0L) < 200L && IMManager.getInstance().isConnect) {
                            viewHolder.setVisible(R.id.iv_error, false)
                            viewHolder.setVisible(R.id.tv_resend, false)
                            viewHolder.setVisible(R.id.pb_send, false)
                            (viewHolder.getView<ProgressBar>(R.id.pb_send)).postDelayed({
                                if (message?.sendStatus == SendStatus.sendIng) {
                                    viewHolder.setVisible(R.id.iv_error, false)
                                    viewHolder.setVisible(R.id.tv_resend, false)
                                    viewHolder.setVisible(R.id.pb_send, true)
                                }
                            }, 200L)
                        } else {
                            Mloger.e("--------------------不延迟")
                            viewHolder.setVisible(R.id.iv_error, false)
                            viewHolder.setVisible(R.id.tv_resend, false)
                            viewHolder.setVisible(R.id.pb_send, true)
                        }
                    }
                }
                SendStatus.sendSuss -> {
                    viewHolder.setVisible(R.id.iv_error, false)
                    viewHolder.setVisible(R.id.tv_resend, false)
                    viewHolder.setVisible(R.id.pb_send, false)
                    if (currentMessage.contentType != IMElemType.System) {
                        when (currentMessage.type) {
                            // Single chats show the icon only with privilege and when
                            // ChatMsgReadMarkManager allows it. A true msgReadStatusMark picks the
                            // send-success drawable; otherwise the read_status_pre drawable is
                            // used.
                            IMConversationType.Single -> {
                                //显示单聊已读logo
                                viewHolder.setVisible(
                                    R.id.iv_read_status,
                                    isPrivilege && ChatMsgReadMarkManager.isShowReadIcon(message)
                                )
                                viewHolder.setImageResource(
                                    R.id.iv_read_status,
                                    if (currentMessage.msgReadStatusMark.toBoolean()) R.drawable.icon_message_status_send_success
                                    else R.drawable.icon_message_read_status_pre
                                )
                            }
                            // Group chats also need privilege plus the manager's check. A message
                            // another member has read gets read_status_pre, while an unread one
                            // gets the send-success drawable.
                            IMConversationType.Group -> {
                                val showGroupReadStatus =
                                    ChatMsgReadMarkManager.isShowGroupReadStatus(message)
                                Mloger.d("[showGroupReadStatus]$showGroupReadStatus [serverId]${currentMessage.serverId} [msg]${currentMessage.msg}")
                                viewHolder.setVisible(
                                    R.id.iv_read_status,
                                    isPrivilege && showGroupReadStatus
                                )
                                viewHolder.setImageResource(
                                    R.id.iv_read_status,
                                    if (currentMessage.isGroupMsgBeenRead) R.drawable.icon_message_read_status_pre
                                    else R.drawable.icon_message_status_send_success
                                )
                                // The tap area grows by 8dp on each side. Tapping opens the reader
                                // list for this chat and serverId.
                                viewHolder.getView<ImageView?>(R.id.iv_read_status)?.let {
                                    ClickUtils.expandClickArea(it, dpx(8), dpx(8), dpx(8), dpx(8))
                                    it.setOnDebouncedClickListener {
                                        GroupMsgReadUsersActivity.go(
                                            currentMessage.chatId,
                                            currentMessage.serverId
                                        )
                                    }
                                }
                            }
                            else -> {
                                viewHolder.setVisible(R.id.iv_read_status, false)
                            }
                        }
                    }
                    // A successful send starts the countdown, if this message has one.
                    mTimerClear?.startTimer()
                }
                SendStatus.sendFailData, SendStatus.sendFail -> {
                    viewHolder.setVisible(R.id.iv_error, false)
                    viewHolder.setVisible(R.id.tv_resend, true)
                    viewHolder.setVisible(R.id.pb_send, false)
                    // Taps within one second of the last accepted tap are dropped. Confirming the
                    // dialog posts ChatRenewSend with the message bound at that moment.
                    RxView.clicks(viewHolder.getView<View>(R.id.tv_resend))
                        .throttleFirst(1L, TimeUnit.SECONDS)
                        .subscribe {
                            ConfirmCancelDialog()
                                .setTitle(Utils.getContext().getString(R.string.im_resend_msg_hint))
                                .setConfirm(Utils.getContext().getString(R.string.im_send))
                                .setConfirmListener {
                                    EventBusUtils.post(ChatRenewSend(message!!))
                                }
                                .show(viewHolder.convertView.context)
                        }
                }
                // A sensitive-content rejection shows the error icon and offers no resend.
                SendStatus.sendSensitiveFail -> {
                    viewHolder.setVisible(R.id.iv_error, true)
                    viewHolder.setVisible(R.id.tv_resend, false)
                    viewHolder.setVisible(R.id.pb_send, false)
                }
                else -> {}
            }
        }
    }

    /**
     * A long-text variant that reports resend state in the rl_long_text panel. The assertion on
     * sendStatus throws when no message or status is present.
     */
    private fun showLongTextStatus(holder: ViewHolder) {
        Mloger.e("-----------------------showLongTextStatus-------isResend==" + message?.sendStatus)
        if (holder.getView<View>(R.id.iv_error) != null) {
            holder.setVisible(R.id.tv_resend, false)
            when (message?.sendStatus!!) {
                SendStatus.sendCompression, SendStatus.sendUpLoadIng -> {
                    Mloger.e("-----------------------showLongTextStatus-------SendStatus.sendUpLoadIng")
                    holder.setVisible(R.id.iv_error, false)
                    holder.setVisible(R.id.pb_send, false)
                    holder.setVisible(R.id.rl_long_text, false)
                }
                // Resending shows the panel with the resending text and its progress, and hides
                // the resend button.
                SendStatus.sendReIng -> {
                    Mloger.e("-----------------------showLongTextStatus-------SendStatus.sendIng")
                    holder.setVisible(R.id.iv_error, false)
                    holder.setVisible(R.id.pb_send, false)
                    holder.setVisible(R.id.rl_long_text, true)
                    holder.setVisible(R.id.tv_send_failure, true)
                    holder.setText(
                        R.id.tv_send_failure,
                        Utils.getContext().getString(R.string.im_msg_resending)
                    )
                    holder.setVisible(R.id.pd_long_sendding, true)
                    holder.setVisible(R.id.tv_long_resend, false)
                }
                SendStatus.sendIng -> {
                    Mloger.e("-----------------------showLongTextStatus-------SendStatus.sendIng")
                    if (message?.sendStatus != SendStatus.sendReIng) {
                        holder.setVisible(R.id.iv_error, false)
                        holder.setVisible(R.id.pb_send, true)
                        holder.setVisible(R.id.rl_long_text, false)
                    }
                }
                // A successful send hides the panel and starts the countdown, if one exists.
                SendStatus.sendSuss -> {
                    holder.setVisible(R.id.iv_error, false)
                    holder.setVisible(R.id.pb_send, false)
                    holder.setVisible(R.id.rl_long_text, false)
                    mTimerClear?.startTimer()
                }
                // A failure shows the panel with failure text and a resend button in place of the
                // progress.
                SendStatus.sendFailData, SendStatus.sendFail -> {
                    Mloger.e("-----------------------showLongTextStatus-------SendStatus.sendFail")
                    holder.setVisible(R.id.iv_error, false)
                    holder.setVisible(R.id.pb_send, false)
                    holder.setVisible(R.id.rl_long_text, true)
                    holder.setVisible(R.id.tv_send_failure, true)
                    holder.setText(
                        R.id.tv_send_failure,
                        Utils.getContext().getString(R.string.im_this_send_fail)
                    )
                    holder.setVisible(R.id.tv_long_resend, true)
                    holder.setVisible(R.id.pd_long_sendding, false)
                    // Unlike showStatus, this resends directly without a confirmation dialog. Taps
                    // within one second of the last accepted tap are dropped.
                    RxView.clicks(holder.getView<View>(R.id.tv_long_resend))
                        .throttleFirst(1L, TimeUnit.SECONDS)
                        .subscribe {
                            EventBusUtils.post(ChatRenewSend(message!!))
                        }
                }
                SendStatus.sendSensitiveFail -> {
                    holder.setVisible(R.id.iv_error, true)
                    holder.setVisible(R.id.pb_send, false)
                    holder.setVisible(R.id.rl_long_text, false)
                }
                else -> {}
            }
        }
    }

    /**
     * 标记消息已读
     */
    protected fun markReadStatus() {
        // Called from startTimerDown while a chat screen is open; the message is passed to the
        // manager as-is.
        ChatMsgReadMarkManager.getInstance().markMsgReadStatus(message)
    }
}
