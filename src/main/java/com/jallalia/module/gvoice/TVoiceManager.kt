/*
 * Keeps one lazily created TVoiceManager that owns the shared TRTCCloud engine and wraps entering
 * and leaving a voice room, microphone muting and earpiece or speaker routing. init must run
 * first. Until it stores the engine, every other call goes through a null engine and does nothing,
 * and the methods that return a value still return 0.
 */
package com.jallalia.module.gvoice

import android.app.Activity
import android.content.Context
import com.jallalia.lib.utlis.UserInfoUtils
import com.tencent.mars.xlog.Mloger
import com.tencent.trtc.TRTCCloud
import com.tencent.trtc.TRTCCloudDef

class TVoiceManager private constructor() {

    /**
     * Set once the engine is obtained. After that, later init calls only refresh the stored
     * activity and context.
     */
    var isEngineInit = false
        private set
    private var activity: Activity? = null
    private var appContext: Context? = null
    private var mVoiceEngine: TRTCCloud? = null

    private fun getIP(): String {
        Mloger.d("------------------------------------------------------------" + UserInfoUtils.getInstance().nowUserIp)
        var ip = IP_CN
        return ip
    }

    fun getVoiceEngine(): TRTCCloud? {
        return mVoiceEngine
    }

    fun getAppContext(): Context? {
        return appContext
    }

    /**
     * Returns 0 on success or when already initialized. Returns -1 if sharedInstance gives null,
     * which leaves isEngineInit false so a later call tries again.
     */
    fun init(context: Activity): Int {
        activity = context
        appContext = context.applicationContext
        if (!isEngineInit) {
            mVoiceEngine = TRTCCloud.sharedInstance(appContext)
            if (mVoiceEngine == null) {
                Mloger.d("初始化 GCloudVoiceEngine 失败")
                return -1
            }
            isEngineInit = true
        }
        return 0
    }

    /**
     * Starts local audio at speech quality and routes it to the earpiece before entering. It then
     * joins by the string room id with the numeric roomId set to 0, and the user id falls back to
     * "0" when no user info is present. It returns 0 whatever happens, and the join result arrives
     * later through the engine listener's onEnterRoom.
     */
    fun enterRoom(roomId: String, token: String): Int {
        GVoiceLog.d("enterRoom roomId = $roomId myId:${UserInfoUtils.getInstance().userInfo?.id?.toString() ?: "0"}")
        mVoiceEngine?.startLocalAudio(TRTCCloudDef.TRTC_AUDIO_QUALITY_SPEECH)
        mVoiceEngine?.setAudioRoute(TRTCCloudDef.TRTC_AUDIO_ROUTE_EARPIECE)
        val params = TRTCCloudDef.TRTCParams()
        params.sdkAppId = APP_ID //即 appId
        params.userId = UserInfoUtils.getInstance().userInfo?.id?.toString() ?: "0"
        params.roomId = 0
        params.strRoomId = roomId
        params.userSig = token
        mVoiceEngine?.enterRoom(params, TRTCCloudDef.TRTC_APP_SCENE_AUDIOCALL)
        return 0
    }

    fun exitRoom(): Int {
        mVoiceEngine?.exitRoom()
        return 0
    }

    /**
     * Inverts the flag, so passing true unmutes local audio and false mutes it.
     */
    fun enableMicrophone(enable: Boolean) {
        muteLocalAudio(!enable)
        GVoiceLog.d("是否是打开麦克风 = $enable ")
    }

    private fun muteLocalAudio(isMutedLocalAudio: Boolean) {
        mVoiceEngine?.muteLocalAudio(isMutedLocalAudio)
        GVoiceLog.d("是否静音麦克风 = $isMutedLocalAudio ")
    }

    /**
     * Passing false selects the earpiece, which is the same route that enterRoom sets.
     */
    fun enableSpeakerphone(enable: Boolean) {
        if (enable) {
            mVoiceEngine?.setAudioRoute(TRTCCloudDef.TRTC_AUDIO_ROUTE_SPEAKER)
        } else {
            mVoiceEngine?.setAudioRoute(TRTCCloudDef.TRTC_AUDIO_ROUTE_EARPIECE)
        }

        GVoiceLog.d("是否打开扬声器 = $enable ")
    }

    companion object {

        private const val IP_CN = "udp://cn.voice.gcloudcs.com:10001"

        private const val APP_ID = 0

        @get:JvmName("instance")
        val instance: TVoiceManager by lazy { TVoiceManager() }
        @JvmStatic fun getInstance() = instance
    }
}
