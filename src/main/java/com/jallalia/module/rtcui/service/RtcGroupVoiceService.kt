/*
 * Runs a group voice call as a foreground service that reacts to two inputs: EventBus RtcEvent
 * messages that carry signaling from the other side, and onStateChanged callbacks from the RTC
 * chat object. Many event branches only call exportStatus with a new RtcStatus, which returns
 * through onStateChanged, where the side effects happen: ringing, sending invite, cancel or refuse
 * messages through RtcStarer.rtcMsgListener, starting the call timer, or tearing the call down.
 * Call state such as the current status, room and caller role lives in RtcStarer and the shared
 * RtcPeerConnection. The service itself keeps only two flags that record whether this device and
 * the remote side have joined the room. endRtc releases the listeners, disposes the chat and stops
 * the service after an optional pause.
 */
package com.jallalia.module.rtcui.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.graphics.Color
import android.os.IBinder

import com.blankj.utilcode.util.StringUtils
import com.jallalia.lib.app.BaseApp
import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.module.rtcui.R
import com.jallalia.module.rtcui.RtcPeerConnection
import com.jallalia.module.rtcui.RtcStarer
import com.jallalia.module.rtcui.RtcTimerManager
import com.jallalia.module.rtcui.event.RtcEvent
import com.jallalia.module.rtcui.event.RtcEventEnum
import com.jallalia.module.rtcui.listeners.IRtcTimerListener
import com.jallalia.module.rtcui.ui.RtcSingleVoiceActivity
import com.jallalia.module.rtcui.widget.RtcFloatManager
import com.jallalia.module.rtcui.widget.floatwindow.DokitViewManager
import com.jallalia.rtc.core.BeanRoomInfo
import com.jallalia.rtc.core.IRtcStatusListener
import com.jallalia.rtc.core.impl.AbstractRtcChat
import com.jallalia.rtc.core.status.RTCType
import com.jallalia.rtc.core.status.RtcStatus
import com.jallalia.rtc.feature.receiver.PhoneCallReceiver
import com.jallalia.rtc.feature.receiver.PhoneCallStateListener
import com.jallalia.rtc.feature.utils.RTCAudioManager
import com.jallalia.rtc.feature.utils.RTCAudioManager.AudioDevice
import com.jallalia.rtc.feature.utils.RTCAudioManager.AudioManagerEvents
import com.jallalia.utlis.extend.string
import com.tencent.mars.xlog.Mloger

import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.coroutines.delay

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 语音多人通话功能的业务逻辑类
 */
class RtcGroupVoiceService : Service(), IRtcStatusListener, IRtcTimerListener, PhoneCallStateListener,
    AudioManagerEvents {
    /**
     * Returning null means the service can only be started, never bound.
     */
    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    /**
     * Set when this device reports RTC_IN_ROOM; together with mIsRemoteInRoom it gates
     * tryNextToConnected.
     */
    private val mIsSelfInRoom: AtomicBoolean = AtomicBoolean()
    /**
     * Set when ON_REMOTE_JOIN_ROOM arrives from the other side.
     */
    private val mIsRemoteInRoom: AtomicBoolean = AtomicBoolean()
    /**
     * Created and started in onCreate with this service as its event sink, then stopped and
     * cleared in onDestroy.
     */
    private var mRtcAudioManager: RTCAudioManager? = null
    /**
     * Taken from RtcStarer in onCreate and set to null by endRtc, so the ?. calls made after
     * teardown do nothing.
     */
    private var mTimerManger: RtcTimerManager? = null
    private var mRtcChat: AbstractRtcChat? = null
    /**
     * Assigned in onCreate only after RtcStarer.chatStatus has been checked for null; on the
     * early-return path it stays unset.
     */
    private lateinit var mPeerConnection: RtcPeerConnection

    override fun onCreate() {
        super.onCreate()
        Mloger.d("onCreate")
        // With no chat status there is no call to serve, so the service stops before it registers
        // any listener.
        if (RtcStarer.chatStatus == null) {
            stopSelf()
            return
        }
        mRtcAudioManager = RTCAudioManager.create(applicationContext)
        mRtcAudioManager?.start(this)
        DokitViewManager.getInstance().init(BaseApp.instance())
        PhoneCallReceiver.addStateListener(this)
        // Marks the call as really running; endRtc sets this back to false.
        RtcStarer.updateRealRtcStatus(true)
        mPeerConnection = RtcStarer.chatStatus!!
        // Events are delivered to onRtcEvent from here until endRtc unregisters.
        EventBusUtils.register(this)
        initForegroundService()
        mRtcChat = RtcStarer.rtcChat
        mRtcChat?.addRtcStatusListener(this)
        mTimerManger = RtcStarer.rtcTimerManager
        mTimerManger?.addListener(this)
        Mloger.d("初始化状态为 = ${mPeerConnection.curStatus} === mRtcChat = $mRtcChat mTimerManger = $mTimerManger ")
        // A call that starts on the caller side shows the encrypted-call hint once, at service
        // start.
        if (mPeerConnection.curStatus == RtcStatus.CALLER_SEND_INVITE) {
            RtcStarer.showToastStatusHint(StringUtils.getString(R.string.rtc_ui_call_encrypted_hint))
        }
    }

    /**
     * 防止被KILL
     */
    private fun initForegroundService() {
        // Tapping the notification opens RtcSingleVoiceActivity; FLAG_IMMUTABLE keeps the
        // PendingIntent from being altered by whoever fires it.
        val intent = Intent()
        intent.setClass(
            this,
            RtcSingleVoiceActivity::class.java
        )
        val pendingIntent = PendingIntent.getActivity(
            this, 0, intent,
            PendingIntent.FLAG_IMMUTABLE
        )
        val iconId: Int = R.mipmap.ic_launcher
        // The notification title is the callee's friend name, or an empty string when calleeInfo
        // or its name is null.
        val str = RtcStarer.calleeInfo?.getFriendName()?.toString().orEmpty()
        val notificationManager =
            getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        // The channel id is the package name, so repeated calls (also from
        // ON_RTC_START_FOREGROUND) reuse one channel instead of adding new ones.
        val channelId = packageName
        val channelNm = getString(R.string.app_name)
        val notificationChannel =
            NotificationChannel(channelId, channelNm, NotificationManager.IMPORTANCE_MIN)
        notificationChannel.enableLights(true)
        notificationChannel.lightColor = Color.RED
        notificationChannel.enableVibration(false)
        notificationChannel.setShowBadge(false)
        notificationChannel.vibrationPattern = longArrayOf(0)
        notificationManager.createNotificationChannel(notificationChannel)
        val notification = Notification.Builder(this, channelId)
            .setSmallIcon(iconId)
            .setContentTitle(str)
            .setContentText("语音通话中")
            .setAutoCancel(true)
            .setContentIntent(pendingIntent)
            .build()

        // A fixed id means each repeated call replaces the same foreground notification.
        startForeground(Int.MAX_VALUE, notification)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Mloger.d("onStartCommand")
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onDestroy() {
        super.onDestroy()
        Mloger.d("onDestroy")
        // Only audio routing is released here; events, the timer and the chat are released by
        // endRtc.
        mRtcAudioManager?.stop()
        mRtcAudioManager = null
    }

    /**
     * Runs on the main thread and turns incoming signaling events into status changes or direct
     * teardown.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRtcEvent(event: RtcEvent) {
        Mloger.d("onRtcEvent $event")
        when (event.event) {
            RtcEventEnum.ON_RTC_START_FOREGROUND -> {
                initForegroundService()
            }
            RtcEventEnum.ON_CALLER_CANCEL -> {
                Mloger.d("收到 Caller 取消通话")
                // The timer is reset before RTC_CANCELED is exported; the handler for that status
                // shows a hint and ends the call.
                mTimerManger?.resetTimer()
                mRtcChat?.exportStatus(RtcStatus.RTC_CANCELED)
                // Only the callee passes the cancel on here, flagged not the caller, so nothing is
                // sent back. On the caller side, cancelRtc is sent from CANCEL_RTC or the countdown timeout.
                if (!RtcStarer.isCaller) {
                    RtcStarer.rtcMsgListener?.cancelRtc(
                        mPeerConnection.chatId,
                        mPeerConnection.isCaller,
                        RtcStarer.rtcId,
                        RtcStarer.curRtcType.type
                    )
                    RtcStarer.rtcMsgListener?.notifyWhenCallerCancel(
                        RtcStarer.chatId,
                        RtcStarer.chatId,
                        RtcStarer.isVoiceRtc,
                        RtcStarer.isGroupRtc
                    )
                }
            }
            // A remote join only sets its flag; the call counts as connected once this device has
            // also reached RTC_IN_ROOM, whichever of the two comes first.
            RtcEventEnum.ON_REMOTE_JOIN_ROOM ->{
                Mloger.d("收到 对方已经 加入房间$isCallerStr")
                mIsRemoteInRoom.set(true)
                tryNextToConnected()
            }
            RtcEventEnum.ON_CALLEE_ACCEPT -> {
                event.msg?.let { Mloger.d("收到 群成员 ${it.selfId} 接收邀请, 并且加入了房间") }
                mRtcChat?.exportStatus(RtcStatus.RTC_CONNECTED)
                if (RtcStarer.isCaller) {
                }
            }
            RtcEventEnum.ON_CALLEE_BUSY_LINE -> {
                Mloger.d("收到 群成员 忙线中 （需要刷新UI）")
                mRtcChat?.exportStatus(RtcStatus.CALLEE_BUSY)
            }
            RtcEventEnum.ON_CALLEE_REFUSE -> {
                Mloger.d("收到 Callee 拒绝邀请")
                mRtcChat?.exportStatus(RtcStatus.CALLEE_REFUSED)
            }
            // Reports the end with false as the second argument, where the local HANGUP_RTC path
            // passes true, then exports RTC_END.
            RtcEventEnum.ON_RTC_END -> {
                Mloger.d("收到 通话结束 $isCallerStr")
                RtcStarer.rtcMsgListener?.onRtcEnd(
                    mPeerConnection.chatId, false,
                    mPeerConnection.isCaller,
                    mTimerManger!!.currentTimer
                )
                mRtcChat?.exportStatus(RtcStatus.RTC_END)
                endRtc()
            }
            RtcEventEnum.ON_CALLEE_RING, RtcEventEnum.ON_CALLEE_SILENT -> {
                Mloger.d("收到 群聊本不该收到的状态")
            }
            // The way out depends on progress. A connected call is hung up; before connection a
            // caller cancels and a callee refuses. Each of these statuses sends its own message in
            // onStateChanged before the interruption is reported and the call ends.
            RtcEventEnum.ON_RTC_INTERRUPTED -> {
                Mloger.d("收到 通话被中断$isCallerStr")
                if (mPeerConnection.curStatus == RtcStatus.RTC_CONNECTED) {
                    mRtcChat?.exportStatus(RtcStatus.HANGUP_RTC)
                } else if (mPeerConnection.isCaller) {
                    mRtcChat?.exportStatus(RtcStatus.CANCEL_RTC)
                } else {
                    mRtcChat?.exportStatus(RtcStatus.REFUSE_RTC)
                }
                RtcStarer.rtcMsgListener?.interruptByOtherApp(
                    mPeerConnection.chatId,
                    mPeerConnection.isVoiceRtc,
                    mPeerConnection.isGroupRtc
                )
                endRtc()
            }
            // The hint, the error report and the teardown for this status all happen in
            // onStateChanged.
            RtcEventEnum.ON_RTC_ERROR -> {
                mRtcChat?.exportStatus(RtcStatus.RTC_ERROR_TRIGGER)
            }
            else -> {}
        }
    }

    override fun onStateChanged(status: RtcStatus) {
        Mloger.d("Rtc onStateChanged nextStatus = $status")
        // The first RTC_CONNECTED sets RtcStarer.isInRoom at its handler below, so any later
        // RTC_CONNECTED (from RTC_IN_ROOM, tryNextToConnected or ON_CALLEE_ACCEPT) returns here
        // without restarting the timer or repeating the hint.
        if (RtcStarer.isInRoom && status == RtcStatus.RTC_CONNECTED) return
        RtcStarer.updateCurStatus(status)
        Mloger.d("lastStatus = ${RtcStarer.lastRtcStatus()}")
        when (status) {
            RtcStatus.CALLER_SEND_INVITE -> {
                Mloger.d("Caller 发起通话邀请")
                startDialing()
            }
            RtcStatus.CALLEE_RINGING -> {
                Mloger.d("Callee 接收到通话邀请")
                startRing()
            }
            // The accepting callee moves to connecting first, then joins the room stored in the
            // peer connection.
            RtcStatus.CALLEE_ACCEPT_INVITE -> {
                Mloger.d("Callee 接受 Rtc 邀请 并加入房间 ${mPeerConnection.room}")
                mRtcChat?.exportStatus(RtcStatus.RTC_CONNECTING)
                mRtcChat?.acceptCall(BeanRoomInfo(mPeerConnection.room))
            }
            RtcStatus.RTC_CONNECTING -> {
                Mloger.d("连接中$isCallerStr")
                RtcStarer.showToastStatusHint(StringUtils.getString(R.string.rtc_ui_connecting))
                RtcStarer.stopRing()
            }
            RtcStatus.RTC_CONNECTED -> {
                Mloger.d("已连接$isCallerStr")
                RtcStarer.showToastStatusHint(StringUtils.getString(R.string.rtc_ui_connected))
                RtcStarer.isInRoom = true
                // Call timing starts here, and currentTimer is later passed to onRtcEnd.
                mTimerManger?.startRtcTiming()
            }
            RtcStatus.CALLEE_BUSY -> {
                Mloger.d("Callee 忙线中")
                showToastAndKillSelf(StringUtils.getString(R.string.rtc_ui_busy_line))
            }
            RtcStatus.RTC_CANCELED -> {
                Mloger.d("Caller 已经取消了邀请$isCallerStr")
                // The same status gives a role-dependent hint: the caller sees that the call was
                // canceled, the callee sees the refused hint.
                showToastAndKillSelf(
                    StringUtils.getString(
                        if (mPeerConnection.isCaller) {
                            R.string.rtc_ui_call_canceled
                        } else {
                            R.string.rtc_ui_callee_refused
                        }
                    )
                )
            }
            RtcStatus.CALLER_INVITE_TIMEOUT -> {
                Mloger.d("Caller 邀请超时")
                showToastAndKillSelf(
                    StringUtils.getString(
                        if (mPeerConnection.isCaller) {
                            R.string.rtc_ui_callee_no_response
                        } else {
                            R.string.rtc_ui_callee_refused
                        }
                    )
                )
            }
            RtcStatus.CALLEE_REFUSED -> {
                Mloger.d("通话已(被)拒绝$isCallerStr")
                // The caller sees a refusal hint that matches voice or video; the callee sees a
                // generic one.
                showToastAndKillSelf(
                    if (mPeerConnection.isCaller) {
                        if (mPeerConnection.isVoiceRtc) {
                            string(R.string.rtc_ui_callee_refuse_voice_call_hint)
                        } else {
                            string(R.string.rtc_ui_callee_refuse_video_call_hint)
                        }
                    } else {
                        StringUtils.getString(R.string.rtc_ui_callee_refuse)
                    }
                )
            }
            RtcStatus.RTC_END -> {
                Mloger.d("通话结束$isCallerStr")
                mTimerManger?.resetTimer()
                RtcStarer.showToastStatusHint(
                    if (RtcStarer.isMeInitiativeFinishCall) {
                        StringUtils.getString(R.string.rtc_ui_call_ended)
                    } else {
                        StringUtils.getString(R.string.rtc_ui_callee_refused)
                    }
                )
                endRtc()
            }
            RtcStatus.HANGUP_RTC -> {
                Mloger.d("通话结束$isCallerStr")
                // A local hang-up sets the flag before RTC_END is exported, so the RTC_END handler
                // picks the ended hint; it reports with true and the elapsed timer.
                RtcStarer.isMeInitiativeFinishCall = true
                RtcStarer.rtcMsgListener?.onRtcEnd(
                    mPeerConnection.chatId, true,
                    mPeerConnection.isCaller, mTimerManger!!.currentTimer
                )
                mRtcChat?.exportStatus(RtcStatus.RTC_END)
            }
            // The caller's local cancel sends the cancel message, then exports RTC_CANCELED to
            // show the hint and end the call.
            RtcStatus.CANCEL_RTC -> {
                Mloger.d("Caller 取消通话")
                mTimerManger?.resetTimer()
                RtcStarer.rtcMsgListener?.cancelRtc(
                    mPeerConnection.chatId, mPeerConnection.isCaller,
                    RtcStarer.rtcId, RtcStarer.curRtcType.type
                )
                mRtcChat?.exportStatus(RtcStatus.RTC_CANCELED)
            }
            // The callee's local refusal sends the refuse message, then exports CALLEE_REFUSED,
            // whose handler shows a hint and ends the call.
            RtcStatus.REFUSE_RTC -> {
                Mloger.d("Callee 拒绝通话")
                mTimerManger?.resetTimer()
                RtcStarer.rtcMsgListener?.refuseRtc(
                    mPeerConnection.chatId,
                    RtcStarer.rtcId,
                    RtcStarer.curRtcType.type
                )
                mRtcChat?.exportStatus(RtcStatus.CALLEE_REFUSED)
            }
            // Reports the error with true and keeps the call running, while RTC_ERROR_TRIGGER
            // reports false and ends it.
            RtcStatus.ERROR_TRIGGER -> {
                Mloger.d("通话出现了异常$isCallerStr")
                RtcStarer.rtcMsgListener?.onRtcError(
                    mPeerConnection.chatId, mPeerConnection.rtcType, true
                )
            }
            RtcStatus.RTC_ERROR_TRIGGER -> {
                RtcStarer.showToastStatusHint(StringUtils.getString(R.string.rtc_ui_connect_time_out))
                RtcStarer.rtcMsgListener?.onRtcError(
                    mPeerConnection.chatId, mPeerConnection.rtcType, false
                )
                endRtc()
            }
            RtcStatus.RTC_IN_ROOM -> {
                mIsSelfInRoom.set(true)
                // A callee reports acceptance only once it is actually in the room, not when it
                // taps accept.
                if (!RtcStarer.isCaller) {
                    RtcStarer.rtcMsgListener?.onCalleeAcceptInvite(
                        mPeerConnection.chatId, mPeerConnection.rtcType
                    )
                }
                mRtcChat?.exportStatus(RtcStatus.RTC_CONNECTED)
                tryNextToConnected()
            }
            RtcStatus.CALLER_WAITING, RtcStatus.UNKNOWN -> Mloger.e("No impl status $status")
            else -> {}
        }
    }

    @Synchronized
    private fun tryNextToConnected(){
        Mloger.d("是否双方都加入了房间 self - ${mIsSelfInRoom.get()} remote - ${mIsRemoteInRoom.get()}")
        if(mIsSelfInRoom.get() && mIsRemoteInRoom.get()){
            mRtcChat?.exportStatus(RtcStatus.RTC_CONNECTED)
        }
    }

    private fun startDialing() {
        // Acts only while the status is still CALLER_SEND_INVITE. It plays the dialing ring, sends
        // the group voice invite, then starts the call in RtcStarer.room.
        if (RtcStarer.chatStatus?.curStatus == RtcStatus.CALLER_SEND_INVITE) {
            initRing()
            //发送邀请
            RtcStarer.rtcMsgListener?.sendRtcInvite(
                RtcStarer.chatId,
                RtcStarer.roomInfo,
                RTCType.VOICE_GROUP.type
            )
            mRtcChat?.startCall(BeanRoomInfo(RtcStarer.room))
        }
    }

    private fun startRing() {
        // The boolean from initRing, passed back from RtcStarer.startRing, is sent to the caller
        // as the ring status.
        val res = initRing()
        RtcStarer.rtcMsgListener?.sendRingStatusMsg(
            RtcStarer.chatId, res, RtcStarer.curRtcType
        )
    }

    private fun initRing(): Boolean {
        // Other apps' music is paused before the ring; endRtc resumes it.
        ThirdMusicService.stopThirdMusicPlayer(this)
        return RtcStarer.startRing()
    }

    override fun onConnectingCountDown(countDownSecond: Long) {
        // The check matches only when the countdown value is exactly 60. An unanswered call is
        // then dropped: in an invite state the caller posts ON_CALLER_CANCEL and sends a cancel,
        // and a ringing callee posts ON_CALLEE_REFUSE and sends a refuse. Any other status is
        // ignored.
        if (countDownSecond == 60L) {
            when (RtcStarer.chatStatus?.curStatus) {
                RtcStatus.CALLER_SEND_INVITE, RtcStatus.CALLER_WAITING -> {
                    EventBusUtils.post(RtcEvent(RtcEventEnum.ON_CALLER_CANCEL))
                    RtcStarer.rtcMsgListener?.cancelRtc(
                        RtcStarer.chatId, RtcStarer.isCaller, RtcStarer.rtcId,
                        RtcStarer.curRtcType.type
                    )
                }
                RtcStatus.CALLEE_RINGING -> {
                    EventBusUtils.post(RtcEvent(RtcEventEnum.ON_CALLEE_REFUSE))
                    RtcStarer.rtcMsgListener?.refuseRtc(
                        RtcStarer.chatId,
                        RtcStarer.rtcId,
                        RtcStarer.curRtcType.type
                    )
                }
                else -> {}
            }
        }
    }

    override fun onWaitTimerCountDown(countDownSecond: Long) {
    }

    override fun onRtcChat(rtcSeconds: Long) {
    }

    private fun endRtc(delay:Boolean = true) {
        // Teardown order: leave the room, reset the timer, unregister from events and phone-state
        // callbacks so nothing more arrives, stop the ring, play a short tone, then dispose the
        // chat and drop both references.
        mRtcChat?.hangUp(BeanRoomInfo(mPeerConnection.room))
        mTimerManger?.resetTimer()
        EventBusUtils.unregister(this)
        PhoneCallReceiver.removeStateListener(this)
        RtcStarer.stopRing()
        RtcStarer.playInstantRing()
        mRtcChat?.dispose()
        mRtcChat = null
        mTimerManger = null
        RtcStarer.updateRealRtcStatus(false)
        // The rest runs in a main-thread coroutine. By default it waits 2000 ms, and every call in
        // this class uses the default, before resuming other music, finishing the call in
        // RtcStarer and stopping the service.
        mLaunch(mMain) {
            if(delay){
                delay(2000)
            }
            ThirdMusicService.resumeThirdMusicPlayer(this@RtcGroupVoiceService)
            RtcStarer.finishRtc()
            stopSelf()
        }
    }

    /**
     * 提示原因后，结束自身，该提示原因，可能 不是真的是本地前折原因，仅有展示作用
     */
    private fun showToastAndKillSelf(reason: String) {
        RtcStarer.showToastStatusHint(reason)
        // The hint is shown before endRtc starts its default 2000 ms pause, so it is shown during
        // teardown.
        endRtc()
    }

    /**
     * Appended to log lines to tell the caller's records from the callee's.
     */
    private val isCallerStr: String
        get() = " isCaller - ${mPeerConnection.isCaller}"

    /**
     * 电话监听，自身去接听逻辑
     */
    override fun onRing() {
        // An incoming phone call removes the call float window, and onIdle shows it again
        // afterwards.
        RtcFloatManager.removeCallFloat()
    }

    override fun onIdle() {
        RtcFloatManager.showCallFloat()
    }

    override fun onDialing() {
        // Dialing out on the phone posts ON_RTC_INTERRUPTED, which hangs up, cancels or refuses
        // the call and ends it.
        EventBusUtils.post(RtcEvent(RtcEventEnum.ON_RTC_INTERRUPTED))
    }

    /**
     * 耳机设备监听
     */

    override fun onProximityChanged(isNearEar: Boolean) {
        Mloger.v("是否靠近耳朵 $isNearEar")
    }

    override fun onAudioDeviceChanged(
        selectedAudioDevice: AudioDevice?,
        availableAudioDevices: Set<AudioDevice>
    ) {
        Mloger.d("选中的音频输出设备为：${selectedAudioDevice} 可用的设备为 $availableAudioDevices")
        // A Bluetooth or wired headset counts as a headset (true); any other device, such as the
        // speaker, gives false. A null selection leaves the setting unchanged.
        selectedAudioDevice?.let {
            RtcStarer.updateAudioDevice(
                it == AudioDevice.BLUETOOTH || it == AudioDevice.WIRED_HEADSET
            )
        }
    }
}
