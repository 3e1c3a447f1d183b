/*
 * Runs a one-to-one video call on the TRTC engine behind the AbstractRtcChat contract: init
 * obtains the shared TRTCCloud and registers a listener, startCall or acceptCall enters the room,
 * and dispose leaves it and detaches the listener. Listener callbacks and exportStatus write
 * isConnected, mFromUid and mNetErrorCount. exchangeVideoShow reads those fields, together with
 * isFull and isSwitchVideo, to decide which container shows the local preview and which shows the
 * remote stream. Views are held only through weak references set by the container setters, so no
 * layout is bound until those setters have run.
 */
package com.jallalia.module.agora

import android.content.Context
import android.os.Bundle
import android.view.SurfaceView
import android.widget.FrameLayout
import com.jallalia.lib.app.AppManager
import com.jallalia.lib.app.BaseApp
import com.jallalia.lib.framework.extend.mDefault
import com.jallalia.lib.framework.extend.mDelay
import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.lib.framework.extend.mLaunchJob
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.rtc.core.BeanRoomInfo
import com.jallalia.rtc.core.impl.AbstractRtcChat
import com.jallalia.rtc.core.status.RtcFeatureStatusFactory
import com.jallalia.rtc.core.status.RtcFutureStatus
import com.jallalia.rtc.core.status.RtcMinStatus
import com.jallalia.rtc.core.status.RtcStatus
import com.jallalia.utlis.TimeUtils
import com.tencent.liteav.device.TXDeviceManager
import com.tencent.mars.xlog.Mloger
import com.tencent.rtmp.ui.TXCloudVideoView
import com.tencent.trtc.TRTCCloud
import com.tencent.trtc.TRTCCloudDef
import com.tencent.trtc.TRTCCloudListener
import java.lang.ref.WeakReference

class AgoraVideoChat : AbstractRtcChat() {
    /**
     * Id of the latest remote user to enter the room. It is set only in onRemoteUserEnterRoom, so
     * a later arrival replaces it. While it is null, the connected full-screen layouts bind
     * nothing.
     */
    private var mFromUid: String? = null
    /**
     * Read by every startLocalPreview call and by switchCamera, so a flip made before enterRoom
     * still decides which camera the next preview opens.
     */
    private var mIsFrontCamera = true
    private var mContext: Context? = null
    /**
     * Chooses between the two full-screen containers and the floating container in
     * exchangeVideoShow; only onWindowChange changes it.
     */
    private var isFull = true
    // 1 全屏远端/小窗本地 2 未接通全屏本地 3 小窗远端 4 小窗本地 5 全屏本地/小窗远端
    private var status = 0
    /**
     * Toggled by switchVideo. In connected full-screen mode, false puts the remote stream in the
     * big view and true puts the local view there.
     */
    private var isSwitchVideo = false
    /**
     * Written only in exportStatus: invite and ringing clear it, RTC_CONNECTED sets it, and every
     * other status leaves it unchanged.
     */
    private var isConnected = false
    /**
     * Counts network-quality callbacks that report quality 6. Only a local quality of 1 to 4, or
     * dispose, sets it back to 0.
     */
    private var mNetErrorCount = 0

    override fun initRtcFutureStatus(): RtcFutureStatus {
        return RtcFeatureStatusFactory.createWithVideo()
    }

    /**
     * Once a view has been collected, or the reference has been nulled, get() returns null and
     * exchangeVideoShow returns without binding.
     */
    private var mFullScreenVideoContainer: WeakReference<TXCloudVideoView>? = null
    private var mMinVideoContainer: WeakReference<TXCloudVideoView>? = null
    private var mFloatVideoContainer: WeakReference<TXCloudVideoView>? = null

    /**
     * Taken from the engine in enterRoom, so calling switchCamera before a room is entered only
     * flips mIsFrontCamera and never touches the device.
     */
    private var mTXDeviceManager: TXDeviceManager? = null


    override fun init(context: Context) {
        mContext = context
        log("initAgoraEngineAndJoinChannel")
        initializeAgoraEngine()
    }

    private fun setupLocalVideo() {
        log("setupLocalVideo ${mFullScreenVideoContainer?.get()}")

        mFullScreenVideoContainer?.get()?.apply {
            mCloud?.startLocalPreview(mIsFrontCamera, this)
        }
    }

    /**
     * Non-null from initializeAgoraEngine until exitRoom. Every engine call goes through ?., so
     * calls made outside that window are skipped without error.
     */
    private var mCloud: TRTCCloud? = null

    /**
     * Callbacks that change status or mFromUid, or that export a status, do that work inside a
     * mMain launch. mNetErrorCount is the exception: it is changed directly in the callback.
     */
    private val mCloudListener =object : TRTCCloudListener() {
        override fun onEnterRoom(result: Long) {
            super.onEnterRoom(result)
            val log = if (result > 0) {
                "OnJoinRoom 成功\t 耗时：" + result + "ms "
            } else {
                //发生了错误
                "OnJoinRoom 遇到问题\tCode: $result"
            }

            // Only a positive result, logged as the time taken in milliseconds, exports
            // RTC_IN_ROOM. Zero or a negative code is only logged.
            if (result > 0) {
                log("rtcEvent 通话开始 ${TimeUtils.getNowString()} 成功进入 onJoinChannelSuccess $result")
                mLaunch(mMain) {
                    exportStatus(RtcStatus.RTC_IN_ROOM)
                }
            }
            log("onEnterRoom $log")
        }

        override fun onRemoteUserEnterRoom(userId: String?) {
            super.onRemoteUserEnterRoom(userId)
            log("onRemoteUserEnterRoom  $userId")

            mLaunch(mMain) {
                mFromUid = userId
                // Status 1 or 5 was set for a remote user that may not have been bound yet. Resetting
                // it lets exchangeVideoShow bind the remote view now that mFromUid is known.
                if (status == 1 || status == 5) {
                    status = 0;
                }
                exchangeVideoShow("onUserJoined")
            }
        }

        override fun onRemoteUserLeaveRoom(userId: String?, reason: Int) {
            super.onRemoteUserLeaveRoom(userId, reason)
            log("onRemoteUserLeaveRoom userId：$userId reason：$reason")
            mLaunchJob(mMain) {
                // Only reason 1 is mapped, to FROM_OFFLINE; any other reason is logged and
                // otherwise ignored.
                when (reason) {
                    1 -> {
                        exportMinStatus(RtcMinStatus.FROM_OFFLINE)
                    }
                }
            }
        }

        override fun onUserVideoAvailable(userId: String?, available: Boolean) {
            super.onUserVideoAvailable(userId, available)
            log("onUserVideoAvailable userId：${userId} available:$available")
        }

        override fun onNetworkQuality(
            localQuality: TRTCCloudDef.TRTCQuality?,
            remoteQuality: ArrayList<TRTCCloudDef.TRTCQuality>?
        ) {
            super.onNetworkQuality(localQuality, remoteQuality)
            log("onNetworkQuality localQuality：$localQuality remoteQuality：${remoteQuality}")
            // The quality-5 check comes first and looks only at the local value and the first
            // remote entry. A local 5 with a remote 6 therefore exports RTC_NET_BAD, and the
            // counter is neither raised nor reset.
            if (localQuality?.quality == 5 || remoteQuality?.firstOrNull()?.quality == 5) {
                mLaunch(mMain) {
                    exportMinStatus(RtcMinStatus.RTC_NET_BAD)
                }
            } else if (localQuality?.quality == 6 || remoteQuality?.firstOrNull()?.quality == 6) {
                mNetErrorCount++
                log("rtcEvent 网络错误累加 $mNetErrorCount")
                // Equality makes the hang-up fire once. Five readings of 6 in a row export
                // HANGUP_RTC, a sixth raises the count to 6 with no new export, and only a reset
                // lets it fire again.
                if (mNetErrorCount == 5) {
                    mLaunch(mMain) {
                        exportStatus(RtcStatus.HANGUP_RTC)
                    }
                }
            } else if (localQuality?.quality == 1 || localQuality?.quality == 2 || localQuality?.quality == 3 || localQuality?.quality == 4) {
                // Only the local quality resets the counter; a good remote reading on its own
                // leaves it unchanged.
                mNetErrorCount=0
            }
        }

        override fun onError(errCode: Int, errMsg: String?, extraInfo: Bundle?) {
            super.onError(errCode, errMsg, extraInfo)
            log("OnError errCode:$errCode errMsg:$errMsg extraInfo:$extraInfo")
        }
    }

    private fun initializeAgoraEngine() {
        // The guard stops the listener from being added twice to the shared instance. Because
        // exitRoom nulls mCloud, an init after dispose fetches the instance and registers again.
        if (mCloud != null) return
        // Any exception during setup is logged and swallowed, which can leave mCloud set without
        // its listener or render params.
        try {
            mCloud = TRTCCloud.sharedInstance(BaseApp.instance())
            mCloud?.addListener(mCloudListener)
            val myRenderParams = TRTCCloudDef.TRTCRenderParams().apply {
                fillMode = 0
                mirrorType = 0
            }
            mCloud?.setLocalRenderParams(myRenderParams)
            val deviceManager = mCloud?.deviceManager
            if (deviceManager?.isAutoFocusEnabled == true) {
                deviceManager.enableCameraAutoFocus(true)
            }
        } catch (e: Exception) {
            log("$e")
        }
    }

    override fun startCall(room: BeanRoomInfo) {
        log("[rtc]  startCall  ${room.channel}")
        enterRoom(room)
    }

    override fun acceptCall(room: BeanRoomInfo) {
        log("[rtc]  acceptCall   ${room.channel}")
        enterRoom(room)
    }

    /**
     * startCall and acceptCall both end here, so caller and callee join the same way. Local audio
     * starts before the room request, and the room is named through strRoomId from room.channel,
     * with room.token as the signature.
     */
    private fun enterRoom(room: BeanRoomInfo) {
        log("  enterRoom   ${room.channel}")
        mTXDeviceManager = mCloud?.deviceManager
        mCloud?.startLocalAudio(1)
        val param = TRTCCloudDef.TRTCParams()
        param.sdkAppId = 0 // TRTC SDKAppID
        // The user id is the logged-in user's id as text, or "0" when the user info or its id is
        // null.
        val userSig = UserInfoUtils.getInstance().userInfo?.id?.toString() ?: "0"
        param.userId = userSig
        param.roomId = 0
        param.strRoomId = room.channel
        param.userSig = room.token
        mCloud?.enterRoom(param, 0)

    }


    override fun hangUp(room: BeanRoomInfo) {
        log("  hangUp")
    }

    override fun previewLocal() {
        log("  previewLocal")
    }

    override fun switchCamera() {
        log("  switchCamera")
        //key 这个是True是前置摄像头
        mIsFrontCamera = !mIsFrontCamera
        mTXDeviceManager?.switchCamera(mIsFrontCamera)
    }

    override fun enableSelfCamera(enable: Boolean) {
        log("  enableSelfCamera")
    }

    @Synchronized
    override fun exportStatus(status: RtcStatus) {
        log("    exportStatus1   $status  " + Thread.currentThread().name)
        when (status) {
            RtcStatus.CALLER_SEND_INVITE -> {
                isConnected = false
                exchangeVideoShow("exportStatus")
            }

            RtcStatus.CALLEE_RINGING -> {
                isConnected = false
                exchangeVideoShow("exportStatus")
            }

            RtcStatus.RTC_CONNECTED -> {
                isConnected = true
                exchangeVideoShow("exportStatus")
            }

            else -> {
            }
        }

        // The base handling runs for every status after any layout update has been queued,
        // including statuses the when ignores, such as RTC_IN_ROOM and HANGUP_RTC.
        super.exportStatus(status)
        log("    exportStatus2   ${status}")
    }

    /**
     * The base dispose runs first. Then the views and the error count are cleared and the room is
     * left, after which init must run again before another call.
     */
    override fun dispose() {
        super.dispose()
        log("释放")
        mFullScreenVideoContainer = null
        mMinVideoContainer = null
        mFloatVideoContainer = null
        mNetErrorCount = 0
        exitRoom()
    }

    private fun exitRoom() {
        // Capture is stopped before leaving the room, and the listener is removed last, so the
        // shared engine no longer holds or calls it.
        if (mCloud != null) {
            mCloud?.stopLocalAudio()
            mCloud?.stopLocalPreview() // 停止本地视频采集预览。
            mCloud?.exitRoom() // 退出房间。
            mCloud?.removeListener(mCloudListener)
        }
        mCloud = null
    }

    /**
     * Both full-screen containers are replaced. Local preview starts in the big view only if the
     * permission check passes; a refusal exports REFUSE_RTC. topActivity() must return an activity
     * here, or the !! throws.
     */
    override fun setFullScreenVideoContainer(
        fltVideo: TXCloudVideoView,
        minVideo: TXCloudVideoView
    ) {
        log(" 全屏显示")
        mFullScreenVideoContainer?.clear()
        mFullScreenVideoContainer = WeakReference(fltVideo)
        mMinVideoContainer?.clear()
        mMinVideoContainer = WeakReference(minVideo)
        val topActivity = AppManager.getInstance().topActivity()!!
        checkPermission(topActivity, {
            log("setFullScreenVideoContainer  权限请求成功")
            mCloud?.startLocalPreview(mIsFrontCamera, fltVideo)
        }, {
            exportStatus(RtcStatus.REFUSE_RTC)
        })
    }

    /**
     * Only stores the view. Nothing is bound to it until exchangeVideoShow runs with isFull false,
     * for example through onWindowChange(false).
     */
    override fun setFloatVideoContainer(fltVideo: TXCloudVideoView) {
        log(" 悬浮小窗口")
        mFloatVideoContainer?.clear()
        mFloatVideoContainer = WeakReference(fltVideo)
    }


    override fun onWindowChange(full: Boolean) {
        log("    onWindowChange   $full")
        isFull = full
        exchangeVideoShow("onWindowChange")
    }

    /**
     * Drops the full-screen references, so the full-screen branch of exchangeVideoShow returns
     * early until setFullScreenVideoContainer runs again.
     */
    override fun removeView() {
        mFullScreenVideoContainer = null
        mMinVideoContainer = null
    }


    override fun switchVideo() {
        isSwitchVideo = !isSwitchVideo
        exchangeVideoShow("switchVideo")
    }

    /**
     * Example, full screen and not connected: the first call sets status 2 and moves the local
     * view to the big container, and a repeat call returns at the status check. After
     * RTC_CONNECTED, with isSwitchVideo false and mFromUid set, status becomes 1, local video goes
     * to the small view and remote video to the big one. switchVideo then sets status 5 with the
     * views swapped. Exceptions are printed and swallowed.
     */
    @Synchronized
    fun exchangeVideoShow(tag: String) {
        mLaunchJob(mMain) {
            try {
                log("exchangeVideoShow:" + tag + " 视频切换中 isFull：$isFull   isConnected：$isConnected  status：$status")
                //是否大窗口显示
                if (isFull) {
                    log(
                        "exchangeVideoShow  fullScreenContainer = ${mFullScreenVideoContainer?.get()}" +
                                " floatContainer = ${mMinVideoContainer?.get()}" +
                                " fromUid = ${mFromUid}"
                    )
                    // Both the big and the small full-screen containers must still exist. If
                    // either is gone, the call returns before status changes.
                    val fullScreenContainer = mFullScreenVideoContainer?.get() ?: return@mLaunchJob
                    val floatContainer = mMinVideoContainer?.get() ?: return@mLaunchJob
                    //通话中
                    if (isConnected) {
                        log(" exchangeVideoShow 对比id   ${fullScreenContainer.tag}  $mFromUid")
                        log(" exchangeVideoShow 继续  $status    $isSwitchVideo")
                        //通话中另一方有可能还没有进来
                        if (isSwitchVideo) {
                            if (status == 5) return@mLaunchJob
                            // status is set before the uid check. A call made before the remote
                            // user arrives still counts as done; onRemoteUserEnterRoom resets
                            // status 1 or 5 to 0 so the next call binds the remote view.
                            status = 5
                            if (mFromUid == null) return@mLaunchJob
                            mCloud?.updateLocalView(fullScreenContainer)
                            mCloud?.startRemoteView(
                                mFromUid,
                                TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG,
                                floatContainer
                            )
                        } else {
                            if (status == 1) return@mLaunchJob
                            status = 1
                            if (mFromUid == null) return@mLaunchJob
                            mCloud?.updateLocalView(floatContainer)
                            mCloud?.startRemoteView(
                                mFromUid,
                                TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG,
                                fullScreenContainer
                            )
                        }
                    } else {
                        if (status == 2) return@mLaunchJob
                        status = 2
                        log(" exchangeVideoShow 继续  $status")
                        mCloud?.updateLocalView(fullScreenContainer)
                    }
                } else {
                    // The float branch sets status 3 or 4 on every call and has no early return,
                    // so each call binds again. A later return to full screen then meets a status
                    // other than 1, 2 or 5 and rebinds.
                    val floatContainer = mFloatVideoContainer?.get() ?: return@mLaunchJob
                    log("exchangeVideoShow  小窗显示 ${floatContainer}  ")
                    if (isConnected) {
                        status = 3
                        log("exchangeVideoShow 继续  $status")
                        mCloud?.startRemoteView(
                            mFromUid,
                            TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG,
                            floatContainer
                        )
                    } else {
                        status = 4
                        log("exchangeVideoShow 继续  $status")
                        mCloud?.startLocalPreview(mIsFrontCamera, floatContainer)

                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun removeContainerView(container: FrameLayout) {
        mLaunchJob(mMain) {
            mDelay(200)
            if (container?.childCount!! > 1) {
                log("移除---")
                container.removeViewAt(1)
            }
        }
    }

    override fun changeEnableSpeaker(change: Boolean) {
        mLaunch(mDefault) {
            mDelay(100)
        }
    }

    private fun getSelfSurFaceView(): SurfaceView? {
        return null
    }

    private fun getRemoteSurFaceView(): SurfaceView? {
        return null
    }

    /**
     * Every message from this class goes to Mloger at debug level with a fixed prefix.
     */
    fun log(string: String) {
        Mloger.d("视频通话 $string")
    }
}
