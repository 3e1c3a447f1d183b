/*
 * Keeps the process-wide state of one voice, group-voice or video call and drives its whole
 * lifecycle: placing and answering calls, opening the call screen, hanging up and releasing
 * resources. startRtc and receiveRtc build an RtcPeerConnection, then initRtc creates the timer
 * manager and the voice or video engine, and goRtcVoiceChat starts the service and opens the
 * matching activity. hangUp maps the current status to an end status for the engine, while
 * finishRtc clears all shared state, so a maintainer must keep finishRtc as the last step of any
 * ending. Incoming calls that arrive while the screen password is active, or before the app is
 * ready, are held in mTemporalData or behind the lock and private flags until goRtcCallChatByLock
 * or checkReceiveCall replays them. init must be called first, because almost every path calls the
 * registered IRtcMsgManager for signalling, contact data and the private-friend checks.
 */
package com.jallalia.module.rtcui

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.telephony.TelephonyManager
import android.text.TextUtils
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.PermissionUtils
import com.jallalia.lib.api.arouter.provider.ICallProvider
import com.jallalia.lib.api.rtc.BeanRtcMsg
import com.jallalia.lib.app.AppManager
import com.jallalia.lib.app.BaseApp
import com.jallalia.lib.arouter.AroProviderUtils
import com.jallalia.lib.bean.ContactEntity
import com.jallalia.lib.extend.setExtraType
import com.jallalia.lib.extend.show
import com.jallalia.lib.framework.extend.mDelay
import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.utlis.MMKVUtils
import com.jallalia.lib.utlis.PermissionHelper
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.lib.utlis.cache.CacheHelper
import com.jallalia.lib.widget.dialog.ConfirmCancelDialog
import com.jallalia.module.agora.AgoraVideoChat
import com.jallalia.module.gvoice.RtcVoiceChat
import com.jallalia.module.rtcui.listeners.IRtcMsgManager
import com.jallalia.module.rtcui.service.RtcGroupVoiceService
import com.jallalia.module.rtcui.service.RtcService
import com.jallalia.module.rtcui.ui.RtcGroupVoiceActivity
import com.jallalia.module.rtcui.ui.RtcSingleVoiceActivity
import com.jallalia.module.rtcui.ui.VideoCallActivity
import com.jallalia.module.rtcui.widget.RtcFloatManager
import com.jallalia.module.rtcui.widget.floatwindow.DokitViewManager
import com.jallalia.rtc.core.BeanRoomInfo
import com.jallalia.rtc.core.impl.AbstractRtcChat
import com.jallalia.rtc.core.status.RTCType
import com.jallalia.rtc.core.status.RtcStatus
import com.jallalia.rtc.feature.utils.RingtoneUtils
import com.jallalia.utlis.EncryptUtils
import com.jallalia.utlis.JsonUtils
import com.jallalia.utlis.TimeUtils
import com.jallalia.utlis.ToastUtil
import com.jallalia.utlis.extend.string
import com.tencent.mars.xlog.Mloger

/**
 * 所有实时通话开启或者接收通话都从这里
 */
object RtcStarer {

    /**
     * MMKV store name and key for the one-time hint about the voice call floating window; see
     * hasShowVoiceRtcFloatHint.
     */
    private const val MMKV_ID = "VoiceFloat"
    private const val K_SHOW_VOICE_FLOAT_HINT = "k_show_voice_float_hint"

    private var testGroupChatRoom = "88888888"
    private var testSingChatRoom = "999999"

    //RTC应用程序上下文，避免造成内存泄露，在开始通话的时候直接赋值就可以
    internal var mAppContext: Context? = null

    //RTC消息监听
    @Volatile
    private var mRtcMsgManager: IRtcMsgManager? = null

    /**
     * Engine of the current call, created in initRtc (RtcVoiceChat for voice, AgoraVideoChat for
     * video) and set to null in finishRtc; hangUp reports end statuses through it.
     */
    private var mRtcChat: AbstractRtcChat? = null

    private var mPermissionRequestDialog: ConfirmCancelDialog? = null

    /**
     * The active call session; null means no call. Almost every getter below reads it and falls
     * back to a default when it is null.
     */
    @Volatile
    internal var mPeerConnection: RtcPeerConnection? = null

    /**
     * An incoming call held back by recordReceiveData until checkReceiveCall replays it through
     * receiveRtc; finishRtc does not clear it.
     */
    internal var mTemporalData: RtcPeerConnection? = null

    //存储已经结束的通话 token
    private val mFinishedRtc = HashSet<String>()

    /**
     * Set by the visible call screen so status hints show inside it; when null,
     * showToastStatusHint falls back to a global toast.
     */
    private var mToastDelegate: IActivityToastDelegate? = null

    /**
     * Set by callers through setMeInitiativeFinishCall and reset to false in finishRtc.
     */
    private var mIsCallerInitiativeFinishCall = false

    /**
     * Members of a group call; initRtc appends one entry per member id and finishRtc clears the
     * list, so entries from an earlier call never carry over.
     */
    private val mGroupMembers = mutableListOf<RtcMemberInfo>()

    /**
     * Created lazily in initRtc and kept for the whole call; finishRtc sets it to null so the next
     * call gets a new instance.
     */
    private var mRtcTimerManager: RtcTimerManager? = null

    /**
     * Listeners told about call start in initRtc (only for non-private chats) and about call end
     * in finishRtc (always).
     */
    private val mRtcStartCallbacks = mutableListOf<ICallProvider.RtcLifecycleCallback>()

    /**
     * Double-checked registration: the first manager passed in wins and every later call is
     * ignored, even with a different instance.
     */
    fun init(manager: IRtcMsgManager) {
        if (mRtcMsgManager != null) {
            return
        }
        synchronized(this) {
            if (mRtcMsgManager == null) {
                mRtcMsgManager = manager
            }
        }
    }

    fun getRtcMsgListener() = mRtcMsgManager

    fun getRtcTimerManager() = mRtcTimerManager

    /**
     * Tokens of calls whose real connection ended, added by updateRealRtcStatus(false) and emptied
     * by finishRtc.
     */
    fun getFinishedRtc() = mFinishedRtc

    fun getRtcChat() = mRtcChat

    fun getChatStatus() = mPeerConnection

    fun getGroupMembers() = mGroupMembers

    fun getLockCallData() = mTemporalData

    /**
     * True from the moment startRtc or receiveRtc builds a session until finishRtc clears it,
     * which is wider than isInRealRtc.
     */
    fun isNowInRtc(): Boolean = mPeerConnection != null

    /**
     * Set through updateRealRtcStatus once the call is really connected; reset in finishRtc.
     */
    private var mIsInRealRtc: Boolean = false

    fun isInRealRtc(): Boolean = mIsInRealRtc

    /**
     * Marks a call from a private friend that is ringing without a visible call screen; set by
     * receiveRtc and goRtcCallChatByLock and cleared when the screen opens or the call ends.
     */
    private var mIsInPrivateRtc: Boolean = false

    fun isInPrivateRtc(): Boolean = mIsInPrivateRtc

    /**
     * Marks an incoming call received while the screen password was active; goRtcCallChatByLock
     * and cancelPrivateRtc clear it.
     */
    var mIsInLockRtc: Boolean = false

    fun isInLockRtc(): Boolean = mIsInLockRtc

    fun isMeInitiativeFinishCall() = mIsCallerInitiativeFinishCall

    fun setMeInitiativeFinishCall(initiative: Boolean) {
        mIsCallerInitiativeFinishCall = initiative
    }

    /**
     * Updated only through updateAudioDevice.
     */
    private var mUseHeadset = false

    val isUseHeadset get() = mUseHeadset

    /**
     * Null until set elsewhere; finishRtc puts it back to null.
     */
    var isCallInvite: Boolean? = null

    var mClickTime = 0L

    /**
     * Set to true when goRtcVoiceChat opens a call screen and back to false in finishRtc.
     */
    var isOpenActivity = false

    // Property forms of the accessors above, for the callers that read them as properties.
    val rtcMsgListener @JvmName("rtcMsgListener") get() = getRtcMsgListener()
    val rtcTimerManager @JvmName("rtcTimerManager") get() = getRtcTimerManager()
    val rtcChat @JvmName("rtcChat") get() = getRtcChat()
    val chatStatus @JvmName("chatStatus") get() = getChatStatus()
    val rtcId @JvmName("rtcId") get() = getRtcId()
    val chatId @JvmName("chatId") get() = getChatId()
    val room @JvmName("room") get() = getRoom()
    val curStatus @JvmName("curStatus") get() = getCurStatus()
    val roomInfo @JvmName("roomInfo") get() = getRoomInfo()
    val calleeInfo @JvmName("calleeInfo") get() = getCalleeInfo()
    val curRtcType @JvmName("curRtcType") get() = getCurRtcType()
    val isNowInRtc @JvmName("isNowInRtcProp") get() = isNowInRtc()
    val isInRealRtc @JvmName("isInRealRtcProp") get() = isInRealRtc()
    val isCaller @JvmName("isCallerProp") get() = isCaller()
    val isGroupRtc @JvmName("isGroupRtcProp") get() = isGroupRtc()
    val isVoiceRtc @JvmName("isVoiceRtcProp") get() = isVoiceRtc()
    var isInRoom
        @JvmName("isInRoomProp") get() = isInRoom()
        @JvmName("setInRoomProp") set(value) = setInRoom(value)
    var isMeInitiativeFinishCall
        @JvmName("isMeInitiativeFinishCallProp") get() = isMeInitiativeFinishCall()
        @JvmName("setMeInitiativeFinishCallProp") set(value) = setMeInitiativeFinishCall(value)

    /**
     * Each getter below returns a neutral default when there is no session: an empty string, 0 or
     * false, except isVoiceRtc, which returns true.
     */
    fun getRtcId(): String {
        return mPeerConnection?.rtcId ?: ""
    }

    fun getChatId(): Long {
        return mPeerConnection?.chatId ?: 0
    }

    fun isCaller(): Boolean {
        return mPeerConnection?.isCaller ?: false
    }

    fun isGroupRtc(): Boolean {
        return mPeerConnection?.isGroupRtc ?: false
    }

    fun isVoiceRtc(): Boolean {
        return mPeerConnection?.isVoiceRtc ?: true
    }

    fun getRoom(): String {
        return mPeerConnection?.room ?: ""
    }

    private fun getToken(): String {
        return mPeerConnection?.token ?: ""
    }

    fun getCurStatus(): RtcStatus? {
        return mPeerConnection?.curStatus
    }

    /**
     * Builds a new BeanRoomInfo on each call; without a session both room and token are empty
     * strings.
     */
    fun getRoomInfo(): BeanRoomInfo {
        return BeanRoomInfo(mPeerConnection?.room ?: "", mPeerConnection?.token ?: "")
    }

    /**
     * Looks the chat id up in the IM contact cache; null when there is no session or no cache.
     */
    fun getCalleeInfo(): ContactEntity? {
        return if (RtcStarer.isNowInRtc()) {
            AroProviderUtils.getInstance().getIMCache()?.getContactInfo(
                RtcStarer.mPeerConnection!!.chatId
            )
        } else null
    }

    /**
     * Same lookup by chat id as getCalleeInfo, used for the group contact; null without a session.
     */
    fun getGroupInfo(): ContactEntity? {
        return if (RtcStarer.isNowInRtc()) {
            AroProviderUtils.getInstance().getIMCache()?.getContactInfo(
                RtcStarer.mPeerConnection!!.chatId
            )
        } else null
    }

    /**
     * Needs an active session, since it dereferences mPeerConnection with !!; the listener fills
     * the shared mGroupMembers list for the current chat id.
     */
    suspend fun refreshGroupMemberInfo() {
        RtcStarer.getRtcMsgListener()?.getGroupMemberInfo(
            RtcStarer.mPeerConnection!!.chatId,
            RtcStarer.getGroupMembers()
        )
    }

    /**
     * Falls back to VOICE without a session, matching the default of isVoiceRtc.
     */
    fun getCurRtcType(): RTCType {
        return if (RtcStarer.isNowInRtc()) {
            RtcStarer.mPeerConnection!!.rtcType
        } else RTCType.VOICE
    }

    fun lastRtcStatus(): RtcStatus {
        return if (RtcStarer.isNowInRtc()) {
            RtcStarer.mPeerConnection!!.lastStatus
        } else RtcStatus.UNKNOWN
    }

    /**
     * 取消私密/锁屏中的通话
     */
    fun cancelPrivateRtc() {
        // Only a hidden private call or a lock-screen call is signalled as cancelled; an exception
        // thrown while sending, including the !! on a missing session, is ignored so the two flags
        // below are still cleared.
        if (RtcStarer.isInPrivateRtc() || RtcStarer.isInLockRtc()) {
            try {
                RtcStarer.getRtcMsgListener()?.cancelRtc(
                    RtcStarer.mPeerConnection!!.chatId,
                    RtcStarer.mPeerConnection!!.isCaller,
                    RtcStarer.getRtcId(),
                    RtcStarer.mPeerConnection!!.token,
                    RtcStarer.getCurRtcType().type
                )
            } catch (e: Exception) {
            }
        }
        RtcStarer.mIsInLockRtc = false
        RtcStarer.mIsInPrivateRtc = false
    }

    /**
     * 标记已经接通真实通话
     */
    fun updateRealRtcStatus(inRtc: Boolean) {
        mIsInRealRtc = inRtc
        if (!inRtc && mPeerConnection != null) mFinishedRtc.add(mPeerConnection!!.token)
    }

    /**
     * 更新通话状态
     */
    fun updateCurStatus(status: RtcStatus) {
        // Shifts the old current status into lastStatus before storing the new one; for example
        // CALLER_SEND_INVITE followed by RTC_CONNECTED leaves lastStatus = CALLER_SEND_INVITE.
        // Without a session nothing changes.
        mPeerConnection?.let {
            log("lastStatus0  lastStatus：" + it.lastStatus + "  curStatus：" + it.curStatus)
            it.lastStatus = it.curStatus
            it.curStatus = status
            log("lastStatus1  lastStatus：" + it.lastStatus + "  curStatus：" + it.curStatus)
        }
    }

    fun isInRoom(): Boolean {
        // True only when a session exists, it is marked in the room and the real call is
        // connected; any one missing gives false.
        return isNowInRtc() && mPeerConnection!!.isInRoom && isInRealRtc()
    }

    /**
     * Ignored when there is no session.
     */
    fun setInRoom(inRoom: Boolean) {
        mPeerConnection?.let {
            it.isInRoom = inRoom
        }
    }

    /**
     *  发起通话
     */
    @Synchronized
    fun startRtc(
        context: Context,
        chatId: Long,
        room: String,
        voiceLen: Long = -1,
        isGroupRtc: Boolean = false,
        friendIds: MutableList<Long> = mutableListOf<Long>(),
        isVoiceRtc: Boolean = true,
        token: String = "",
    ) {
        // The @Synchronized lock covers only the checks below; the launched block runs later on
        // the main thread, outside it.
        synchronized(mClickTime) {
            log("开始拨打电话 $isVoiceRtc ")
            // A private-friend call still ringing unseen is rejected as busy and released, so the
            // new outgoing call can go ahead.
            if (isInPrivateRtc()) {
                if (mPeerConnection?.curStatus == RtcStatus.CALLEE_RINGING) {
                    if (getRtcMsgListener()?.isPrivateFriend(mPeerConnection?.chatId ?: 0) == true && isNowInRtc()) {
                        log("依据产品3.2.0的需求：当前处于私密通话，但是没有看到，还没接，所以直接挂掉")
                        getRtcMsgListener()?.onRtcBusyLine(mPeerConnection!!.chatId, false, getRtcId(), getCurRtcType().type)
                        finishRtc()
                    }
                }
            }
            // If a call is still active after that, nothing new is dialled; the existing call
            // screen is brought forward instead.
            if (isInRealRtc() || isInPrivateRtc()) {
                goRtcVoiceChat()
                return
            }
            log("进入通话初始化 $isVoiceRtc   ${getChatStatus()?.curStatus}  当前正在执行的房间号:${getRoom()}   将要发起的房间号:$room")
            mMain.mLaunch {
                // A non-empty room means the previous session has not been released yet, so the
                // new session waits two seconds before replacing it.
                if (!TextUtils.isEmpty(getRoom())) {
                    log("记录房间好不为空,则延长")
                    mDelay(2000L)
                }
                mAppContext = context.applicationContext

                // The room string fills the first constructor argument, where receiveRtc passes
                // rtcId. Type mapping: voice with group gives VOICE_GROUP, voice alone gives
                // VOICE, and video gives VIDEO whatever the group flag.
                mPeerConnection =
                    RtcPeerConnection(
                        room,
                        chatId = chatId,
                        room = room,
                        isCaller = true,
                        isGroupRtc = isGroupRtc,
                        isVoiceRtc = isVoiceRtc,
                        rtcType = if (isVoiceRtc) {
                            if (isGroupRtc) {
                                RTCType.VOICE_GROUP
                            } else {
                                RTCType.VOICE
                            }
                        } else {
                            RTCType.VIDEO
                        },
                        curStatus = RtcStatus.CALLER_SEND_INVITE,
                        voiceLen = voiceLen,
                        memberIds = friendIds,
                        token = token
                    )
                // initRtc must run before the screen opens, because it creates the engine and the
                // timer manager the call screens use.
                initRtc()

                goRtcVoiceChat()
            }
        }
    }

    /**
     *  接听通话
     */
    fun receiveRtc(
        context: Context,
        chatId: Long,
        room: String,
        rtcId: String,
        voiceLen: Long = -1,
        isGroupRtc: Boolean = false,
        friendIds: MutableList<Long> = mutableListOf<Long>(),
        isVoiceRtc: Boolean = true,
        token: String = "",
        msg: BeanRtcMsg? = null
    ) {
        // Any call already in progress, hidden or waiting behind the lock screen makes the new
        // invite get a busy reply and return, with the same type mapping as startRtc.
        if (isInRealRtc() || isInPrivateRtc() || isInLockRtc()) {
            getRtcMsgListener()?.onRtcBusyLine(
                chatId,
                false,
                rtcId,
                if (isVoiceRtc) {
                    if (isGroupRtc) {
                        RTCType.VOICE_GROUP
                    } else {
                        RTCType.VOICE
                    }
                } else {
                    RTCType.VIDEO
                }.type
            )
            return
        }
        mMain.mLaunch {
            if (!TextUtils.isEmpty(getRoom())) {
                log("记录房间好不为空,则延长")
                mDelay(2000L)
            }
            mAppContext = context.applicationContext
            mPeerConnection = RtcPeerConnection(
                rtcId,
                chatId = chatId,
                room = room,
                isCaller = false,
                isGroupRtc = isGroupRtc,
                isVoiceRtc = isVoiceRtc,
                rtcType = if (isVoiceRtc) {
                    if (isGroupRtc) {
                        RTCType.VOICE_GROUP
                    } else {
                        RTCType.VOICE
                    }
                } else {
                    RTCType.VIDEO
                },
                curStatus = RtcStatus.CALLEE_RINGING,
                voiceLen = voiceLen,
                memberIds = friendIds,
                token = token
            )
            // Closes the recorder and QR scanner screens before the call starts, unless the chat
            // is private.
            killTakePhotoAndVideo()
            initRtc()
            // With the screen password on, the call screen stays closed: non-private callers get
            // an invite notification built from msg as JSON, and the lock flag waits for
            // goRtcCallChatByLock.
            if (getRtcMsgListener()?.isScreenPwd() == true) {
                if (getRtcMsgListener()?.isPrivateFriend(chatId) == false){
                    RtcStarer.getRtcMsgListener()?.notifyInviteRtc(
                        chatId,
                        chatId,
                        isVoiceRtc,
                        false,
                        JsonUtils.toJsonData(msg)
                    )
                }
                RtcStarer.mIsInLockRtc = true
            } else {
                // 非私密好友的来电直接弹出通话页面
                if (getRtcMsgListener()?.isPrivateFriend(chatId) == false) {
                    goRtcVoiceChat()
                } else {
                    // A private friend's call is only marked, so it rings without showing any
                    // screen.
                    RtcStarer.mIsInPrivateRtc = true
                }
            }
        }
    }

    /**
     * 检查网络
     */
    fun checkNetWorkData(
        context: Context,
        isDialog: Boolean = true,
        back: (agree: Boolean) -> Unit,
    ) {
        // With isDialog false the network is not checked at all and the callback gets true at
        // once.
        if (!isDialog) {
            Mloger.d("已经在通话...不需要网络提示")
            back.invoke(true)
            return
        }
        // On mobile data the user confirms first; confirm passes true and cancel passes false. On
        // any other network the callback gets true at once.
        if (NetworkUtils.isMobileData()) {
            ConfirmCancelDialog()
                .setContent(R.string.rtc_ui_video_net_tig.string())
                .setCancel(R.string.txt_cancel.string())
                .setConfirm(R.string.txt_ok.string())
                .setConfirmListener {
                    back.invoke(true)
                }.setCancelListener {
                    back.invoke(false)
                }.show(context)
        } else {
            back.invoke(true)
        }
    }

    /**
     * 检查权限
     */
    fun checkPermission(
        context: Activity,
        onGrantedCallback: (() -> Unit)? = null,
        onDenyCallback: (() -> Unit)? = null,
        onPermissionDialogDismiss: (() -> Unit)? = null,
        isVoice: Boolean = true
    ) {
        log("setupLocalVideo   $onGrantedCallback")
        var permissions = arrayOf<String>()
        if (isVoice) {
            permissions = arrayOf(Manifest.permission.RECORD_AUDIO)
        } else {
            permissions = arrayOf(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)
        }
        // Voice needs only the microphone, while video asks for camera and microphone; on denial
        // the deny callback runs first and then the dismiss callback.
        if (isVoice) {
            PermissionHelper.requestRecordPermission(onGranted = { onGrantedCallback?.invoke() }, onDenied = {
                onDenyCallback?.invoke()
                onPermissionDialogDismiss?.invoke()
            })
        } else {
            PermissionHelper.requestCameraAudioPermission(onGranted = { onGrantedCallback?.invoke() }, onDenied = {
                onDenyCallback?.invoke()
                onPermissionDialogDismiss?.invoke()
            })
        }
    }

    fun setToastDelegate(delegate: IActivityToastDelegate) {
        // Setting the same delegate again does nothing.
        if (mToastDelegate == delegate) {
            return
        }
        mToastDelegate = delegate
    }

    fun resetToastDelegate() {
        mToastDelegate = null
    }

    fun addRtcLifecycleCallback(callback: ICallProvider.RtcLifecycleCallback) {
        mRtcStartCallbacks.add(callback)
    }

    fun removeRtcLifecycleCallback(callback: ICallProvider.RtcLifecycleCallback) {
        mRtcStartCallbacks.remove(callback)
    }

    fun dismissPermissionRequestDialog() {
        // Dismisses the dialog if one is showing and drops the reference.
        mPermissionRequestDialog?.dismiss()
        mPermissionRequestDialog = null
    }

    internal fun killTakePhotoAndVideo() {
        mMain.mLaunch {
            //判断是否是私密聊天
            try {
                // Screens are closed by class name and only for non-private chats; any exception
                // is printed and the call goes on.
                if (getRtcMsgListener()?.isPrivateFriend(getChatId()) == false) {
                    AppManager.getInstance().finishActivity("com.jallalia.module.im.ui.chat.VideoRecorderActivity")
                    AppManager.getInstance().finishActivity("com.jallalia.module.login.ui.QRCodeScanActivity")
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    internal fun initRtc() {
        // The timer manager is created once per call and reused until finishRtc clears it.
        if (mRtcTimerManager == null) {
            mRtcTimerManager = RtcTimerManager()
        }
        // Start callbacks are told only when the chat is not private, so hidden private calls stay
        // invisible to them.
        mRtcStartCallbacks.forEach { call ->
            log("检查私密会话状态   ${getChatId()}  ${getRtcMsgListener()?.isPrivateFriend(getChatId())}")
            if (getRtcMsgListener()?.isPrivateFriend(getChatId()) == false) {
                call.onRtcStart()
            }
        }
        mAppContext?.let { context ->
            RingtoneUtils.init(context)
        }
        // The listener gets chat id, room, rtcId and token before the engine exists.
        getRtcMsgListener()?.update(
            getChatId(),
            getRoom(),
            getRtcId(),
            getToken()
        )
        if (isVoiceRtc()) {
            // 音频聊天
            mRtcChat = RtcVoiceChat()
            if (isGroupRtc()) {
                // Member ids are turned into RtcMemberInfo entries and also passed to the
                // listener.
                mPeerConnection?.memberIds?.forEach {
                    mGroupMembers.add(RtcMemberFactory.createMemberWithId(it))
                }
                getRtcMsgListener()?.updateMembers(mPeerConnection!!.memberIds)

                log("群聊成员 ID = ${mPeerConnection?.memberIds}")
            }
        } else {
            mRtcChat = AgoraVideoChat()
        }
    }

    private fun generateRtcId(chatId: Long): String {
        return EncryptUtils.encryptMD5ToString(
            "${UserInfoUtils.getInstance().userId}" +
                "$chatId" + TimeUtils.getServerMillis()
        )
    }

    fun goRtcVoiceChatWithCheckScreenPwd() {
        // Opens the fixed in-app deep link as a new task from the application context; nothing
        // happens before mAppContext is set by a call.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("zwhl_scheme://chat.com/blank"))
        intent.setExtraType(999)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        mAppContext?.startActivity(intent)
    }

    fun goRtcCallChatByLock() {
        // Clears the lock flag at once, then after 500 ms shows the call if it still exists:
        // non-private calls open the screen, and private ones are only marked as private.
        if (RtcStarer.isInLockRtc()) {
            RtcStarer.mIsInLockRtc = false
            mMain.mLaunch {
                mDelay(500L)
                if (RtcStarer.mPeerConnection == null) {
                } else {
                    if (RtcStarer.getRtcMsgListener()?.isPrivateFriend(RtcStarer.mPeerConnection!!.chatId) == false) {
                        goRtcVoiceChat()
                    } else {
                        mIsInPrivateRtc = true
                    }
                }
            }
        }
    }

    fun goRtcVoiceChat() {
        // Opening the screen ends the hidden private state.
        mIsInPrivateRtc = false
        // The call service is started once: group voice uses RtcGroupVoiceService, single voice
        // and video use RtcService.
        if (!RtcService.hasStarted()) {
            mAppContext?.apply {
                if (isVoiceRtc()) {
                    //语音通话
                    if (isGroupRtc()) {
                        startService(Intent(this, RtcGroupVoiceService::class.java))
                    } else {
                        startService(Intent(this, RtcService::class.java))
                    }
                } else {
                    // 视频通话
                    startService(Intent(this, RtcService::class.java))
                }
            }
        }

        // The activity class follows the session: group voice, single voice or video call screen.
        mPeerConnection?.also {
            isOpenActivity = true
            val intent: Intent = if (it.isVoiceRtc) {
                if (it.isGroupRtc) {
                    Intent(
                        mAppContext,
                        RtcGroupVoiceActivity::class.java
                    )
                } else {
                    Intent(
                        mAppContext,
                        RtcSingleVoiceActivity::class.java
                    )
                }
            } else {
                Intent(
                    mAppContext,
                    VideoCallActivity::class.java
                )
            }
            // The top activity decides whether a call screen is already showing.
            val activity = AppManager.getInstance().topActivity()
            val lInRtcActivity: Boolean = activity is RtcSingleVoiceActivity ||
                activity is RtcGroupVoiceActivity ||
                activity is VideoCallActivity

            log("lInRtcActivity 1   $activity")

            // 已在通话页面时只把应用切回前台
            if (lInRtcActivity && (activity == null || !activity.isFinishing) && (activity == null || !activity.isDestroyed)) {
                if (!RtcFloatManager.isForeground) {
                    ForegroundHelper.moveAppToFront(BaseApp.instance().applicationContext) {
                        if (!lInRtcActivity) {
                            try {
                                activity?.startActivity(intent)
                            } catch (e: Exception) {
                                log("获取异常  ${e.message}")
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                                mAppContext?.startActivity(intent)
                            }
                        }
                    }
                }
            } else activity?.also {
                // Otherwise the screen starts from the top activity; if that throws, it falls back
                // to the application context with NEW_TASK and SINGLE_TOP.
                try {
                    activity?.startActivity(intent)
                } catch (e: Exception) {
                    e.printStackTrace()
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    mAppContext?.startActivity(intent)
                }
            }
        }
    }

    @Synchronized
    fun hangUp() {
        log("isNowInRtc() = ${isNowInRtc()}  $mRtcChat")
        if (!isNowInRtc()) return
        log("chatStatus = ${mPeerConnection?.curStatus}")
        mPeerConnection?.also {
            // Maps the current status to the end status the engine reports: a connected call is
            // hung up, and an invite the caller is still waiting on is cancelled.
            when (it.curStatus) {
                RtcStatus.RTC_CONNECTED -> {
                    mRtcChat?.exportStatus(RtcStatus.HANGUP_RTC)
                }
                RtcStatus.CALLER_SEND_INVITE,
                RtcStatus.CALLER_WAITING,
                -> {
                    mRtcChat?.exportStatus(RtcStatus.CANCEL_RTC)
                }
                RtcStatus.CALLEE_RINGING,
                RtcStatus.CALLEE_REFUSED,
                -> {
                    log("isNowInRtc() =   $mRtcChat   ${isInLockRtc()}")
                    // A ringing callee refuses through the engine when it has status listeners; a
                    // lock-screen call with no listeners refuses straight through the signalling
                    // listener.
                    if ((mRtcChat?.getStatusListenerCount() ?: 0) > 0) mRtcChat?.exportStatus(RtcStatus.REFUSE_RTC)
                    else if (isInLockRtc()) {
                        getRtcMsgListener()?.refuseRtc(getChatId(), getRtcId(), getCurRtcType().type)
                    }
                }
                RtcStatus.RTC_CONNECTING,
                RtcStatus.RTC_IN_ROOM,
                -> {
                    // While connecting or in the room, the caller cancels and the callee refuses.
                    if (isCaller()) mRtcChat?.exportStatus(RtcStatus.CANCEL_RTC)
                    else mRtcChat?.exportStatus(RtcStatus.REFUSE_RTC)
                }
                else -> {
                    // Any other status has nothing to signal, so the session is released directly.
                    finishRtc()
                }
            }
        }
    }

    /**
     * 释放响应资源
     */
    fun finishRtc() {
        // Order matters: the float window goes first and end callbacks run while the session still
        // exists, and mPeerConnection is set to null near the end, after the listener is reset.
        synchronized(mClickTime) {
            log("开始释放资源")
            RtcFloatManager.removeCallFloat()
            mRtcStartCallbacks.forEach {
                it.onRtcEnd()
            }
            mRtcTimerManager = null
            isOpenActivity = false
            mRtcChat = null
            mIsCallerInitiativeFinishCall = false
            playEndTime = 0L
            mIsInPrivateRtc = false
            mIsInRealRtc = false
            mGroupMembers.clear()
            DokitViewManager.getInstance().clearDikitViewPosAll()
            getRtcMsgListener()?.reset()
            isCallInvite = null
            mPeerConnection = null
            // mAppContext, the toast delegate, the lifecycle callbacks and mTemporalData survive
            // the reset.
            mFinishedRtc.clear()
            log("结束释放资源")
        }
    }

    fun showToastStatusHint(hint: String) {
        // With no delegate, a global toast of 2000 ms is shown unless the screen password activity
        // is on top.
        mToastDelegate?.show(hint)
            ?: let {
                if (!isTopScreenActivity(AppManager.getInstance().topActivity())) {
                    ToastUtil.show(hint, 2000, true)
                }
                it
            }
    }

    /**
     * 开始铃声
     */
    fun startRing(): Boolean {
        // Sound follows the callSound setting, and vibration only for the callee with
        // callVibration on. A caller with sound off and vibration on gets false.
        var isRing = false
        if (couldRing()) {
            RingtoneUtils.playRingSound()
            isRing = true
        }

        if (!isCaller() && couldVibrate()) {
            RingtoneUtils.playVibrate(true)
            isRing = true
        }
        return isRing
    }

    /**
     * 关闭铃声
     */
    fun stopRing() {
        RingtoneUtils.stopPlay()
        RingtoneUtils.stopVibrate()
    }

    /**
     * 播放结束提示声
     */
    private var playEndTime = 0L
    fun playInstantRing() {
        // Throttled to once per second on server time: last play at 10,000 and now 10,600 skips
        // it, while 11,200 plays and stores 11,200.
        if (!isNowInRtc()) return
        playEndTime.apply {
            val current = TimeUtils.getServerMillis()
            log("playStartOrEndHintVoice $current")
            if (current - this < 1000) return
            playEndTime = current
            // 播放提示声
            if (couldRing()) RingtoneUtils.playRejectSound()
            if (couldVibrate()) RingtoneUtils.playVibrate(false)
        }
    }

    private fun couldRing(): Boolean {
        // The notice settings are read again on each call, so changes apply to the next ring.
        val noticeSet = CacheHelper.getInstance().getNoticeSet()
        log("couldRing ${noticeSet.callSound} ${noticeSet.callVibration}")
        return noticeSet.callSound
    }

    private fun couldVibrate(): Boolean {
        val noticeSet = CacheHelper.getInstance().getNoticeSet()
        log("couldVibrate ${noticeSet.callSound} ${noticeSet.callVibration}")
        return noticeSet.callVibration
    }

    /**
     * False until updateVoiceRtcFloatHintStatus stores true; nothing here sets it back.
     */
    fun hasShowVoiceRtcFloatHint(): Boolean = MMKVUtils.getBool(MMKV_ID, K_SHOW_VOICE_FLOAT_HINT, false)

    fun updateVoiceRtcFloatHintStatus() {
        MMKVUtils.put(MMKV_ID, K_SHOW_VOICE_FLOAT_HINT, true)
    }

    /**
     * Reports a real call in progress; with isVoice given, a call of the other kind counts as not
     * in a call. For example, isVoice = true during a video call returns false, and the toast only
     * shows when the result stays true.
     */
    fun checkIsInRtc(isToast: Boolean = true, isVoice: Boolean? = null): Boolean {
        var isInRtc = isInRealRtc()
        when {
            isInRtc && isVoice == false && isVoiceRtc() -> isInRtc = false
            isInRtc && isVoice == true && !isVoiceRtc() -> isInRtc = false
            isInRtc && isToast -> showToastStatusHint(R.string.rtc_ui_in_dialing_tip.string())
        }
        return isInRtc
    }

    fun updateAudioDevice(useHeadset: Boolean) {
        mUseHeadset = useHeadset
    }

    /**
     * hangUp first lets the engine report the right end status for the current state, then
     * finishRtc releases everything whatever hangUp did.
     */
    fun forceEndRtc(): Boolean {
        hangUp()
        finishRtc()
        return mRtcChat != null && isNowInRtc()
    }

    fun isTopScreenActivity(topActivity: Activity?): Boolean {
        // A null activity never matches, so the result is false.
        return TextUtils.equals(
            "com.jallalia.module.setting.ui.safe.screenpwd.ScreenPwdActivity", topActivity?.componentName?.className
        )
    }

    fun log(v: String) {
        Mloger.d("Call   $v")
    }

    fun recordReceiveData(
        chatId: Long,
        room: String,
        rtcId: String,
        voiceLen: Long = -1,
        isGroupRtc: Boolean = false,
        friendIds: MutableList<Long> = mutableListOf<Long>(),
        isVoiceRtc: Boolean = true,
        token: String = ""
    ) {
        // Only the first incoming call is held, and only when no real or private call is active;
        // any other invite gets a busy reply.
        if (mTemporalData == null && !isInRealRtc() && !isInPrivateRtc()) {
            mTemporalData = RtcPeerConnection(
                rtcId,
                chatId = chatId,
                room = room,
                isCaller = false,
                isGroupRtc = isGroupRtc,
                isVoiceRtc = isVoiceRtc,
                rtcType = if (isVoiceRtc) {
                    if (isGroupRtc) {
                        RTCType.VOICE_GROUP
                    } else {
                        RTCType.VOICE
                    }
                } else {
                    RTCType.VIDEO
                },
                curStatus = RtcStatus.CALLEE_RINGING,
                voiceLen = voiceLen,
                memberIds = friendIds,
                token = token
            )
        } else {
            getRtcMsgListener()?.onRtcBusyLine(
                chatId,
                false,
                rtcId,
                if (isVoiceRtc) {
                    if (isGroupRtc) {
                        RTCType.VOICE_GROUP
                    } else {
                        RTCType.VOICE
                    }
                } else {
                    RTCType.VIDEO
                }.type
            )
        }
    }

    fun checkReceiveCall(context: Context) {
        // After a 500 ms delay the held call goes through receiveRtc and is then cleared; null
        // member ids become an empty list.
        if (mTemporalData != null) {
            mMain.mLaunch {
                mDelay(500L)
                // chatId, room, rtcId, voiceLen, the group flag, member ids, the voice flag and
                // token are replayed.
                receiveRtc(
                    context,
                    mTemporalData!!.chatId,
                    mTemporalData!!.room,
                    mTemporalData!!.rtcId,
                    voiceLen = mTemporalData!!.voiceLen,
                    isGroupRtc = mTemporalData!!.isGroupRtc,
                    friendIds = mTemporalData!!.memberIds?.toMutableList() ?: mutableListOf(),
                    isVoiceRtc = mTemporalData!!.isVoiceRtc,
                    token = mTemporalData!!.token
                )
                mTemporalData = null
            }
        }
    }

    /**
     * True when the held call matches chatId; with isRes it is also cleared. For example, with
     * chat 42 held, checkLockCall(42, true) returns true and empties it, while checkLockCall(7)
     * returns false.
     */
    fun checkLockCall(chatId: Long, isRes: Boolean = false): Boolean {
        mTemporalData?.let {
            if (it.chatId == chatId) {
                if (isRes) {
                    mTemporalData = null
                }
                return true
            }
        }

        return false
    }

    fun isTelephonyCalling(context: Context): Boolean {
        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        // Without READ_PHONE_STATE this always returns false; with it, an off-hook or ringing
        // phone call shows a long toast and returns true.
        if (PermissionUtils.isGranted(Manifest.permission.READ_PHONE_STATE)) {
            if ((TelephonyManager.CALL_STATE_OFFHOOK == telephonyManager.callState) || (TelephonyManager.CALL_STATE_RINGING == telephonyManager.callState)) {
                ToastUtil.showLong(R.string.rtc_ui_telephony_call.string())
                return true
            }
        }
        return false
    }

    /**
     * Implemented by a call screen so showToastStatusHint can show hints inside it.
     */
    interface IActivityToastDelegate {
        fun show(text: String)
    }
}
