/*
 * Runs one call session as a service. onCreate stops at once when RtcStarer has no chatStatus;
 * otherwise it registers with EventBus, the phone-call receiver, the audio manager, the shared
 * rtcChat and the timer manager, then promotes itself to the foreground. Signaling events reach
 * onRtcEvent on the main thread and are mostly turned into RtcStatus values through exportStatus;
 * onStateChanged, registered as rtcChat's listener, then drives ringing, timers, toasts and
 * RtcStarer's message listener. The call counts as connected only after both the self-in-room and
 * remote-in-room flags are set. Terminal statuses lead to endRtc, which releases everything and,
 * after a delay on the main thread, finishes RtcStarer and stops the service.
 */
package com.jallalia.module.rtcui.service

import android.Manifest
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.graphics.Color
import android.media.AudioManager
import android.net.Uri
import android.os.Build
import android.os.IBinder
import androidx.appcompat.app.AppCompatActivity
import com.blankj.utilcode.util.PermissionUtils
import com.blankj.utilcode.util.StringUtils
import com.jallalia.lib.app.AppManager
import com.jallalia.lib.app.BaseApp
import com.jallalia.lib.extend.setExtraType
import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.module.agora.http.AgoraSocketApi
import com.jallalia.module.rtcui.R
import com.jallalia.module.rtcui.RtcPeerConnection
import com.jallalia.module.rtcui.RtcStarer
import com.jallalia.module.rtcui.RtcTimerManager
import com.jallalia.module.rtcui.ScreenWakeHelper
import com.jallalia.module.rtcui.event.RtcEvent
import com.jallalia.module.rtcui.event.RtcEventEnum
import com.jallalia.module.rtcui.listeners.IRtcTimerListener
import com.jallalia.module.rtcui.ui.RtcGroupVoiceActivity
import com.jallalia.module.rtcui.ui.RtcSingleVoiceActivity
import com.jallalia.module.rtcui.ui.VideoCallActivity
import com.jallalia.module.rtcui.widget.RtcFloatManager
import com.jallalia.module.rtcui.widget.floatwindow.DokitViewManager
import com.jallalia.rtc.core.BeanRoomInfo
import com.jallalia.rtc.core.IRtcStatusListener
import com.jallalia.rtc.core.impl.AbstractRtcChat
import com.jallalia.rtc.core.status.RTCType
import com.jallalia.rtc.core.status.RtcMinStatus
import com.jallalia.rtc.core.status.RtcStatus
import com.jallalia.rtc.feature.receiver.PhoneCallReceiver
import com.jallalia.rtc.feature.receiver.PhoneCallStateListener
import com.jallalia.rtc.feature.utils.RTCAudioManager
import com.jallalia.utlis.extend.string
import com.tencent.mars.xlog.Mloger
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.delay
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class RtcService : Service(), IRtcStatusListener, IRtcTimerListener, PhoneCallStateListener, RTCAudioManager.AudioManagerEvents {
    /** 本地客户端的语音通话对象 */
    private lateinit var mPeerConnection: RtcPeerConnection

    /** 通话管理相关类 */
    private var mRtcChat: AbstractRtcChat? = null

    /** Rtc 计时管理 */
    private var mTimerManger: RtcTimerManager? = null

    /**
     * Created and started in onCreate with this service as its AudioManagerEvents receiver;
     * stopped and set to null in endRtc.
     */
    private var mRtcAudioManager: RTCAudioManager? = null

    /** 是否自己已经进入房间 */
    private var mIsSelfInRoom = AtomicBoolean(false)

    /** 是否对方已经进入房间 */
    private var mIsRemoteInRoom = AtomicBoolean(false)

    override fun onCreate() {
        super.onCreate()
        Mloger.d("onCreate")
        if (RtcStarer.chatStatus == null) {
            // Returning here leaves the lateinit mPeerConnection unassigned and skips every
            // registration, and mStart stays false.
            stopSelf()
            return
        }
        mStart = true
        mRtcAudioManager = RTCAudioManager.create(applicationContext)
        mRtcAudioManager?.start(this)

        DokitViewManager.getInstance().init(BaseApp.instance())
        PhoneCallReceiver.addStateListener(this)
        // Paired with updateRealRtcStatus(false) in endRtc.
        RtcStarer.updateRealRtcStatus(true)
        val chatStatus = RtcStarer.chatStatus!!
        mPeerConnection = chatStatus
        EventBusUtils.register(this)
        initForegroundService()
        mRtcChat = RtcStarer.rtcChat
        mRtcChat?.addRtcStatusListener(this)
        mTimerManger = RtcStarer.rtcTimerManager
        mTimerManger?.addListener(this)
        Mloger.d("初始化状态为 = ${mPeerConnection.curStatus} === mRtcChat = $mRtcChat mTimerManger = $mTimerManger ")
    }

    /**
     * Builds a minimum-importance, non-vibrating channel keyed by the package name and posts the
     * foreground notification. On API 30 and above, startForeground runs only when the needed
     * permissions are already granted; otherwise nothing is started, and checkPermission later
     * posts ON_RTC_START_FOREGROUND so this method runs again after the grant.
     */
    private fun initForegroundService() {
        // Tapping the notification fires ACTION_VIEW on this custom-scheme URI; SINGLE_TOP reuses
        // an existing top instance of the target activity.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("zwhl_scheme://chat.com/blank"))
        intent.setExtraType(999)
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)

        val contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE)

        val mSmallIcon = R.mipmap.ic_launcher

        // Falls back to an empty title when RtcStarer has no callee info or no friend name.
        val mContentTitle = RtcStarer.calleeInfo?.getFriendName()?.toString() ?: ""
        val mContent = if (mPeerConnection.isVoiceRtc) {
            string(R.string.rtc_ui_voice_call_connected_hint)
        } else {
            getString(R.string.rtc_ui_video_call_connected_hint)
        }
        val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        val id = packageName
        val name = getString(R.string.app_name)
        val importance = NotificationManager.IMPORTANCE_MIN
        val mChannel = NotificationChannel(id, name, importance)
        mChannel.enableLights(true)
        mChannel.lightColor = Color.RED
        mChannel.enableVibration(false)
        mChannel.setShowBadge(false)
        mChannel.vibrationPattern = longArrayOf(0L) // 禁止震动
        notificationManager.createNotificationChannel(mChannel)
        val builder: Notification.Builder = Notification.Builder(this, id)

        builder
                .setSmallIcon(mSmallIcon)
                .setContentTitle(mContentTitle)
                .setContentText(mContent)
                .setAutoCancel(true)
                .setContentIntent(contentIntent)
        if (Build.VERSION.SDK_INT >= 30) {
            // Voice calls need only RECORD_AUDIO; video calls need both RECORD_AUDIO and CAMERA.
            val isGranted = if (RtcStarer.isVoiceRtc) {
                PermissionUtils.isGranted(Manifest.permission.RECORD_AUDIO)
            } else {
                PermissionUtils.isGranted(Manifest.permission.RECORD_AUDIO) && PermissionUtils.isGranted(Manifest.permission.CAMERA)
            }
            if (isGranted) {
                val type: Int
                if (mPeerConnection.isVoiceRtc) {
                    type = ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE
                } else {
                    type = ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE or ServiceInfo.FOREGROUND_SERVICE_TYPE_CAMERA
                }
                // Both branches use the same notification id, so a repeated call replaces the
                // current foreground notification instead of adding one.
                startForeground(Int.MAX_VALUE, builder.build(), type)
            }
        } else {
            startForeground(Int.MAX_VALUE, builder.build())
        }
    }

    /**
     * All setup happens in onCreate, so a repeated start request only logs and returns the default
     * Service result.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Mloger.d("onStartCommand")
        return super.onStartCommand(intent, flags, startId)
    }

    /**
     * Only clears mStart; unregistering listeners and releasing resources happen in endRtc, not
     * here.
     */
    override fun onDestroy() {
        super.onDestroy()
        mStart = false
        Mloger.d("onDestroy")
    }

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    /**
     * Delivered on the main thread by EventBus. Most branches hand an RtcStatus to rtcChat through
     * exportStatus, and onStateChanged handles that status in turn.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRtcEvent(event: RtcEvent) {
        Mloger.d("onRtcEvent $event")
        when (event.event) {
            RtcEventEnum.ON_RTC_START_FOREGROUND -> {
                initForegroundService()
            }
            // 收到 Caller 取消通话
            RtcEventEnum.ON_CALLER_CANCEL -> {
                Mloger.d("收到 Caller 取消通话")
                mTimerManger?.resetTimer()
                // Only the callee passes the cancel on here, flagged not the caller, so nothing is
                // sent back. On the caller side the CANCEL_RTC branch already called cancelRtc.
                if (RtcStarer.isCaller.not()) {
                    RtcStarer.rtcMsgListener?.cancelRtc(mPeerConnection.chatId, mPeerConnection.isCaller, RtcStarer.rtcId, mPeerConnection.token, RtcStarer.curRtcType.type)
                }
                mRtcChat?.exportStatus(RtcStatus.RTC_CANCELED)
            }
            // 收到 已经对方加入房间
            RtcEventEnum.ON_REMOTE_JOIN_ROOM -> {
                Mloger.d("收到 对方已经 加入房间${isCallerStr()}")
                // The remote join and our own RTC_IN_ROOM can arrive in either order. If the
                // remote joins first, this call sees self=false and does nothing; the later
                // RTC_IN_ROOM then finds both flags true and exports RTC_CONNECTED.
                mIsRemoteInRoom.set(true)
                tryNextToConnected()
            }
            RtcEventEnum.ON_CALLEE_ACCEPT -> {
                Mloger.d("收到 Callee 接收邀请")
                mRtcChat?.exportStatus(RtcStatus.RTC_CONNECTING)
                RtcStarer.stopRing()
                // The caller joins with the room and token already held in mPeerConnection,
                // whereas the callee path in acceptCall fetches a fresh token first.
                mRtcChat?.startCall(BeanRoomInfo(mPeerConnection.room, mPeerConnection.token))
            }
            RtcEventEnum.ON_CALLEE_BUSY_LINE -> {
                Mloger.d("收到 Callee 忙线中")
                RtcStarer.rtcMsgListener?.onRtcBusyLine(RtcStarer.chatId, RtcStarer.isCaller, RtcStarer.rtcId, RtcStarer.curRtcType.type)
                mRtcChat?.exportStatus(RtcStatus.CALLEE_BUSY)
                mTimerManger?.resetTimer()
            }
            RtcEventEnum.ON_CALLEE_REFUSE -> {
                Mloger.d("收到 Callee 拒绝邀请")
                mTimerManger?.resetTimer()
                RtcStarer.rtcMsgListener?.onCalleeRefuseRtc(RtcStarer.chatId, RtcStarer.rtcId, RtcStarer.curRtcType.type)
                mRtcChat?.exportStatus(RtcStatus.CALLEE_REFUSED)
            }
            RtcEventEnum.ON_RTC_END -> {
                Mloger.d("收到 通话结束 ${isCallerStr()}")
                // Needs mTimerManger to still be set, which means endRtc has not yet run. The
                // second argument is false here, where the HANGUP_RTC branch passes true.
                RtcStarer.rtcMsgListener?.onRtcEnd(mPeerConnection.chatId, false, mPeerConnection.isCaller, mTimerManger!!.currentTimer, mPeerConnection.rtcType)
                mRtcChat?.exportStatus(RtcStatus.RTC_END)
                endRtc()
            }
            RtcEventEnum.ON_CALLEE_RING -> {
                Mloger.d("收到 Callee 为响铃")
                // The ring notice is acted on only by the caller; a callee receiving it changes
                // nothing.
                if (mPeerConnection.isCaller) {
                    mRtcChat?.exportStatus(RtcStatus.CALLER_WAITING)
                    // The toast hint is shown only for non-video calls.
                    if (RtcStarer.curRtcType != RTCType.VIDEO) {
                        RtcStarer.showToastStatusHint(StringUtils.getString(R.string.rtc_ui_callee_has_ringed))
                    }
                }
            }
            RtcEventEnum.ON_CALLEE_SILENT -> {
                Mloger.d("收到 Callee 为静音")
                mRtcChat?.exportStatus(RtcStatus.CALLER_WAITING)
                if (RtcStarer.curRtcType != RTCType.VIDEO) {
                    RtcStarer.showToastStatusHint(StringUtils.getString(R.string.rtc_ui_callee_has_muted))
                }
            }
            RtcEventEnum.ON_RTC_INTERRUPTED -> {
                Mloger.d("收到 通话被中断${isCallerStr()}")
                RtcStarer.rtcMsgListener?.interruptByOtherApp(mPeerConnection.chatId, mPeerConnection.isVoiceRtc, mPeerConnection.isGroupRtc)
                // An interruption maps to HANGUP_RTC once connected. Before that, a caller gets
                // CANCEL_RTC and a callee gets REFUSE_RTC, so the matching message is sent before
                // cleanup.
                if (mPeerConnection.curStatus == RtcStatus.RTC_CONNECTED) {
                    mRtcChat?.exportStatus(RtcStatus.HANGUP_RTC)
                } else {
                    if (mPeerConnection.isCaller) {
                        mRtcChat?.exportStatus(RtcStatus.CANCEL_RTC)
                    } else {
                        mRtcChat?.exportStatus(RtcStatus.REFUSE_RTC)
                    }
                }
                endRtc()
            }
            RtcEventEnum.ON_RTC_ERROR -> {
                mRtcChat?.exportStatus(RtcStatus.RTC_ERROR_TRIGGER)
            }
            else -> {}
        }
    }

    /**
     * Once RtcStarer.isInRoom is true, any further RTC_CONNECTED returns before updateCurStatus.
     * For example, the first RTC_CONNECTED calls setInRoom(true) and starts timing; a second one
     * is dropped, so the call timer is not reset.
     */
    override fun onStateChanged(status: RtcStatus) {
        Mloger.d("Rtc onStateChanged nextStatus = $status   ${Thread.currentThread().name}")
        if (RtcStarer.isInRoom && status == RtcStatus.RTC_CONNECTED) {
            return
        }

        // Recorded before the branch runs; startDialing re-reads RtcStarer.chatStatus?.curStatus
        // and dials only while it equals CALLER_SEND_INVITE.
        RtcStarer.updateCurStatus(status)

        Mloger.d("lastStatus = ${RtcStarer.lastRtcStatus()}")
        when (status) {
            RtcStatus.CALLER_SEND_INVITE -> {
                RtcStarer.isCallInvite = true
                Mloger.d("Caller 发起通话邀请")
                startDialing()
            }
            RtcStatus.CALLER_INVITE_TIMEOUT -> {
                Mloger.d("Caller 邀请超时")
                // The same timeout status shows "no response" to the caller and "refused" to the
                // callee.
                val errStr = if (mPeerConnection.isCaller) {
                    StringUtils.getString(R.string.rtc_ui_callee_no_response)
                } else {
                    StringUtils.getString(R.string.rtc_ui_callee_refused)
                }
                showToastAndKillSelf(errStr)
            }
            RtcStatus.CALLEE_RINGING -> {
                RtcStarer.isCallInvite = true
                Mloger.d("Callee 接收到通话邀请")
                startRing()
            }
            RtcStatus.CALLEE_ACCEPT_INVITE -> {
                Mloger.d("Callee 接受 Rtc 邀请 并加入房间 room:${mPeerConnection.room} ")
                RtcStarer.rtcMsgListener?.onCalleeAcceptInvite(mPeerConnection.chatId, mPeerConnection.rtcType)
                mRtcChat?.exportStatus(RtcStatus.RTC_CONNECTING)
                acceptCall()
            }
            RtcStatus.RTC_IN_ROOM -> {
                mIsSelfInRoom.set(true)
                tryNextToConnected()
                // Reported after tryNextToConnected, so an RTC_CONNECTED export triggered by this
                // join runs before onJoinRoom is sent.
                RtcStarer.rtcMsgListener?.onJoinRoom(mPeerConnection.chatId, mPeerConnection.isCaller, mPeerConnection.rtcType)
            }
            RtcStatus.RTC_CONNECTING -> {
                Mloger.d("连接中${isCallerStr()}")
                // Resets any running wait countdown before starting the connecting countdown;
                // onConnectingCountDown exports RTC_ERROR_TRIGGER when that countdown reports 15.
                mTimerManger?.resetTimer()
                mTimerManger?.connectingDownTime()
                RtcStarer.showToastStatusHint(StringUtils.getString(R.string.rtc_ui_connecting))
                RtcStarer.stopRing()
            }
            RtcStatus.RTC_CONNECTED -> {
                Mloger.d("已连接${isCallerStr()}")
                RtcStarer.showToastStatusHint(StringUtils.getString(R.string.rtc_ui_connected))
                mTimerManger?.resetTimer()
                // Setting this flag is what makes the guard at the top of onStateChanged ignore
                // later RTC_CONNECTED statuses.
                RtcStarer.setInRoom(true)
                mTimerManger?.startRtcTiming()
                // The screen wake lock is taken only when RtcFloatManager.isForeground is false.
                if (RtcFloatManager.isForeground.not()) {
                    ScreenWakeHelper.wakeLock()
                }
            }
            RtcStatus.CALLEE_BUSY -> {
                Mloger.d("Callee 忙线中")
                showToastAndKillSelf(StringUtils.getString(R.string.rtc_ui_busy_line))
            }
            RtcStatus.CALLEE_REFUSED -> {
                Mloger.d("通话已(被)拒绝${isCallerStr()}")
                val errStr = if (mPeerConnection.isCaller) {
                    if (mPeerConnection.isVoiceRtc) {
                        string(R.string.rtc_ui_callee_refuse_voice_call_hint)
                    } else {
                        string(R.string.rtc_ui_callee_refuse_video_call_hint)
                    }
                } else {
                    StringUtils.getString(R.string.rtc_ui_callee_refuse)
                }
                showToastAndKillSelf(errStr)
            }
            RtcStatus.RTC_END -> {
                Mloger.d("通话结束${isCallerStr()}")
                mTimerManger?.resetTimer()
                // isMeInitiativeFinishCall is set in the HANGUP_RTC branch before it exports
                // RTC_END, so a local hang-up shows "call ended" and a remote end shows the other
                // hint.
                val errStr = if (RtcStarer.isMeInitiativeFinishCall) {
                    StringUtils.getString(R.string.rtc_ui_call_ended)
                } else {
                    StringUtils.getString(R.string.rtc_ui_callee_refused)
                }
                RtcStarer.showToastStatusHint(errStr)
                endRtc()
            }
            RtcStatus.RTC_ERROR_TRIGGER -> {
                RtcStarer.showToastStatusHint(StringUtils.getString(R.string.rtc_ui_connect_time_out))
                // RTC_ERROR_TRIGGER comes from ON_RTC_ERROR or the 15 connecting countdown and
                // reports false. ERROR_TRIGGER, below, comes from a failed token fetch in
                // acceptCall and reports true.
                RtcStarer.rtcMsgListener?.onRtcError(mPeerConnection.chatId, mPeerConnection.rtcType, false)
                endRtc()
            }
            RtcStatus.ERROR_TRIGGER -> {
                Mloger.d("通话出现了异常${isCallerStr()}")
                RtcStarer.showToastStatusHint(StringUtils.getString(R.string.rtc_ui_connect_time_out))
                RtcStarer.rtcMsgListener?.onRtcError(mPeerConnection.chatId, mPeerConnection.rtcType, true)
                endRtc()
            }
            // A local hang-up marks itself as self-initiated, reports the elapsed timer, and
            // exports RTC_END; the RTC_END branch then does the toast and cleanup.
            RtcStatus.HANGUP_RTC -> {
                Mloger.d("通话结束${isCallerStr()}")
                RtcStarer.setMeInitiativeFinishCall(true)
                RtcStarer.rtcMsgListener?.onRtcEnd(mPeerConnection.chatId, true, mPeerConnection.isCaller, mTimerManger!!.currentTimer, mPeerConnection.rtcType)
                mRtcChat?.exportStatus(RtcStatus.RTC_END)
            }
            // Cancel flows as CANCEL_RTC, then RTC_CANCELED, then a toast and endRtc. Refuse flows
            // the same way as REFUSE_RTC, then CALLEE_REFUSED.
            RtcStatus.CANCEL_RTC -> {
                Mloger.d("Caller 取消通话 chatId:${mPeerConnection.chatId}")
                mTimerManger?.resetTimer()
                RtcStarer.rtcMsgListener?.cancelRtc(mPeerConnection.chatId, mPeerConnection.isCaller, RtcStarer.rtcId, mPeerConnection.token, RtcStarer.curRtcType.type)
                mRtcChat?.exportStatus(RtcStatus.RTC_CANCELED)
            }
            RtcStatus.RTC_CANCELED -> {
                Mloger.d("Caller 已经取消了邀请${isCallerStr()}")
                showToastAndKillSelf(StringUtils.getString(if (mPeerConnection.isCaller) R.string.rtc_ui_call_canceled else R.string.rtc_ui_callee_refused))
            }
            RtcStatus.REFUSE_RTC -> {
                Mloger.d("Callee 拒绝通话  ${RtcStarer.rtcMsgListener}   $mRtcChat")
                mTimerManger?.resetTimer()
                RtcStarer.rtcMsgListener?.refuseRtc(mPeerConnection.chatId, RtcStarer.rtcId, RtcStarer.curRtcType.type)
                mRtcChat?.exportStatus(RtcStatus.CALLEE_REFUSED)
            }
            RtcStatus.CALLER_WAITING, RtcStatus.UNKNOWN -> {
                Mloger.e("No impl status $status")
            }
            else -> {}
        }
    }

    private fun acceptCall() {
        // The call type sent is 1 for voice and 2 for video. A successful response with null data
        // logs and does nothing more, so the call stays in its current status.
        AgoraSocketApi.getAgoraToken(mPeerConnection.chatId, if (mPeerConnection.isVoiceRtc) 1 else 2)
                .setOnSuss { data, msg ->
                    Mloger.d("getAgoraToken data = $data, msg = $msg ")
                    if (null != data) {
                        Mloger.i("mPeerConnection-> room:${mPeerConnection.room} token:${mPeerConnection}.token  data->${data}  userId:${UserInfoUtils.getInstance().userId}")
                        mRtcChat?.acceptCall(BeanRoomInfo(data.channelName, data.token))
                    }
                }.setOnFail { code, msg, obj ->
                    Mloger.d("Rtc code $code, errMsg = $msg, errObj = $obj")
                    // A token fetch failure becomes ERROR_TRIGGER, which onStateChanged reports to
                    // the listener and follows with endRtc.
                    mRtcChat?.exportStatus(RtcStatus.ERROR_TRIGGER)
                }
    }

    override fun onMinStateChanged(status: RtcMinStatus) {
        when (status) {
            // 信号弱
            RtcMinStatus.RTC_NET_BAD -> {
                RtcStarer.showToastStatusHint(string(R.string.rtc_ui_connection_quality_poor))
            }
            RtcMinStatus.FROM_OFFLINE -> {
                // Going offline is routed as a remote call end, through onRtcEvent on the main
                // thread.
                EventBusUtils.post(RtcEvent(RtcEventEnum.ON_RTC_END))
            }
            else -> {}
        }
    }

    /**
     * Synchronized so the flag check runs one caller at a time. Each flag is set before this call,
     * so two callers may both see both flags true and export RTC_CONNECTED twice; the isInRoom
     * guard in onStateChanged drops the second.
     */
    @Synchronized
    private fun tryNextToConnected() {
        Mloger.d("是否双方都加入了房间 self - ${mIsSelfInRoom.get()} remote - ${mIsRemoteInRoom.get()}   ${Thread.currentThread().name}")
        if (mIsSelfInRoom.get() && mIsRemoteInRoom.get()) {
            mRtcChat?.exportStatus(RtcStatus.RTC_CONNECTED)
        }
    }

    private fun startDialing() {
        // Dials only while the current status is still CALLER_SEND_INVITE; the invite type is
        // VOICE or VIDEO depending on RtcStarer.isVoiceRtc.
        if (RtcStarer.chatStatus?.curStatus == RtcStatus.CALLER_SEND_INVITE) {
            initRing()
            RtcStarer.rtcMsgListener?.sendRtcInvite(RtcStarer.chatId, RtcStarer.roomInfo, (if (RtcStarer.isVoiceRtc) RTCType.VOICE else RTCType.VIDEO).type)
        }
    }

    private fun startRing() {
        // Tells the other side whether the local ringtone actually started playing.
        val isPlaySuss = initRing()
        RtcStarer.rtcMsgListener?.sendRingStatusMsg(RtcStarer.chatId, isPlaySuss, RtcStarer.curRtcType)
    }

    private fun initRing(): Boolean {
        // Third-party music is paused here and resumed by endRtc. The wait countdown started below
        // triggers the invite timeout when it reports 60.
        ThirdMusicService.stopThirdMusicPlayer(this)
        val isPlaySuss = RtcStarer.startRing()
        mTimerManger?.waitConnectDownTime()
        return isPlaySuss
    }

    override fun onWaitTimerCountDown(time: Long) {
        // Acts only on the exact tick 60, then resets the timer so the timeout is not reported
        // again.
        if (time == 60L) {
            Mloger.d("等待接听超时 isCaller = ${mPeerConnection.isCaller}")
            RtcStarer.rtcMsgListener?.onRtcInviteTimeout(mPeerConnection.chatId, mPeerConnection.isCaller, mPeerConnection.rtcType)
            mRtcChat?.exportStatus(RtcStatus.CALLER_INVITE_TIMEOUT)
            mTimerManger?.resetTimer()
        }
    }

    override fun onRtcChat(time: Long) {
        // A voiceLen of -1 means no limit. Otherwise, for example with voiceLen 300, the call is
        // hung up at the first chat tick of 300 or more.
        if (time >= mPeerConnection.voiceLen && mPeerConnection.voiceLen != -1L) {
            RtcStarer.hangUp()
        }
    }

    override fun checkPermission(context: Context, onGrantedCallback: (() -> Unit)?, onDenyCallback: (() -> Unit)?) {
        Mloger.d("----setupLocalVideo    权限   " + onGrantedCallback)
        // The context must be an AppCompatActivity or the cast throws. On grant on API 30 and
        // above, ON_RTC_START_FOREGROUND is posted so initForegroundService reruns with the
        // permission now present.
        RtcStarer.checkPermission(context as AppCompatActivity, {
            if (Build.VERSION.SDK_INT >= 30) {
                EventBusUtils.post(RtcEvent(RtcEventEnum.ON_RTC_START_FOREGROUND))
            }
            onGrantedCallback?.invoke()
        }, onDenyCallback = onDenyCallback, isVoice = RtcStarer.isVoiceRtc)
    }

    override fun onConnectingCountDown(time: Long) {
        Mloger.d("onConnectingCountDown   $time")
        // Fires on the exact tick 15 of the connecting countdown started in the RTC_CONNECTING
        // branch.
        if (time == 15L) {
            mRtcChat?.exportStatus(RtcStatus.RTC_ERROR_TRIGGER)
        }
    }

    /**
     * Every caller in this class uses the default delay. An exception inside try is logged and
     * skips the remaining release steps, but the coroutine below still runs, so the service stops
     * either way.
     */
    private fun endRtc(delay : Boolean = true) {
        try {
            mRtcChat?.hangUp(BeanRoomInfo(mPeerConnection.room, mPeerConnection.token))
            mTimerManger?.resetTimer()
            // Unregistering first means events posted after this point are no longer delivered to
            // this instance.
            EventBusUtils.unregister(this)

            PhoneCallReceiver.removeStateListener(this)
            RtcStarer.stopRing()
            RtcStarer.playInstantRing()

            mRtcChat?.removeRtcStatusListener(this)
            mRtcChat?.dispose()
            mRtcChat = null

            // After this, later mTimerManger?. calls do nothing.
            mTimerManger = null

            RtcStarer.updateRealRtcStatus(false)

            mRtcAudioManager?.stop()
            mRtcAudioManager = null
        } catch (e: Exception) {
            Mloger.e("error on endRtc ", e)
        }
        // Runs on the main thread. The 2000 ms wait gives the status toast and instant ring time
        // to show before finishRtc and stopSelf.
        mLaunch(mMain) {
            if (delay) {
                delay(2000)
            }
            ThirdMusicService.resumeThirdMusicPlayer(this@RtcService)
            RtcStarer.finishRtc()
            stopSelf()
        }
    }

    private fun showToastAndKillSelf(hint: String) {
        RtcStarer.showToastStatusHint(hint)
        endRtc()
    }

    private fun isCallerStr(): String {
        return " isCaller - ${mPeerConnection.isCaller}"
    }

    /*********************************************PhoneCallStateListener*********************************************/
    override fun onRing() {
        // When an incoming phone call starts ringing, the call float window is removed.
        RtcFloatManager.removeCallFloat()
    }

    override fun onIdle() {
        val topActivity = AppManager.getInstance().topActivity()
        // Shows the float when a top activity exists and either it is none of the three call
        // screens or RtcFloatManager.isForeground is false. For example, VideoCallActivity on top
        // with isForeground true shows no float.
        if (topActivity != null && (!(topActivity is VideoCallActivity || topActivity is RtcGroupVoiceActivity || topActivity is RtcSingleVoiceActivity) || RtcFloatManager.isForeground.not())) {
            RtcFloatManager.showCallFloat()
        }
    }

    override fun onDialing() {
        // An outgoing phone call counts as an interruption, which ends the call through the
        // ON_RTC_INTERRUPTED branch.
        EventBusUtils.post(RtcEvent(RtcEventEnum.ON_RTC_INTERRUPTED))
    }
    /*********************************************PhoneCallStateListener*********************************************/

    /*********************************************RTCAudioManager.AudioManagerEvents*********************************************/

    override fun onProximityChanged(nearEar: Boolean) {
        Mloger.v("是否靠近耳朵 $nearEar")
    }

    /**
     * Callback fired once audio device is changed or list of available audio devices changed.
     */
    override fun onAudioDeviceChanged(selectedAudioDevice: RTCAudioManager.AudioDevice?, availableAudioDevices: Set<RTCAudioManager.AudioDevice>) {
        Mloger.d("选中的音频输出设备为：$selectedAudioDevice 可用的设备为 $availableAudioDevices")
        if (selectedAudioDevice != null) {
            // enableSpeaker is true only for BLUETOOTH or WIRED_HEADSET; any other selected device
            // passes false. A null selection changes nothing.
            val enableSpeaker = selectedAudioDevice == RTCAudioManager.AudioDevice.BLUETOOTH || selectedAudioDevice == RTCAudioManager.AudioDevice.WIRED_HEADSET
            RtcStarer.updateAudioDevice(enableSpeaker)
            mRtcChat?.changeEnableSpeaker(enableSpeaker)
        }
    }

    fun changeToSpeaker() {
        Mloger.d("选中的音频输出设备为  外放")
        val audioManager = getSystemService(AUDIO_SERVICE) as AudioManager
        with(audioManager) {
            // Normal mode with SCO stopped before the speakerphone is switched on.
            mode = AudioManager.MODE_NORMAL
            stopBluetoothSco()
            isBluetoothScoOn = false
            isSpeakerphoneOn = true
        }
    }

    fun changeToBluetooth() {
        Mloger.d("选中的音频输出设备为  蓝牙")
        val audioManager = getSystemService(AUDIO_SERVICE) as AudioManager
        with(audioManager) {
            // Communication mode with the speakerphone off; SCO is started last, after the flag is
            // set.
            mode = AudioManager.MODE_IN_COMMUNICATION
            isSpeakerphoneOn = false
            isBluetoothScoOn = true
            startBluetoothSco()
        }
    }

    fun changeToWiredHeadset() {
        Mloger.d("选中的音频输出设备为  耳机")
        val audioManager = getSystemService(AUDIO_SERVICE) as AudioManager
        with(audioManager) {
            mode = AudioManager.MODE_IN_COMMUNICATION
            isBluetoothScoOn = false
            isSpeakerphoneOn = false
            stopBluetoothSco()
        }
    }


    /*********************************************RTCAudioManager.AudioManagerEvents*********************************************/

    companion object {
        /**
         * Process-wide flag: set in onCreate only after the chatStatus check passes, and cleared
         * in onDestroy.
         */
        private var mStart = false

        fun hasStarted() = mStart
    }
}
