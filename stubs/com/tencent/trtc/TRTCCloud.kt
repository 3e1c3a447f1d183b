// Stand-in for Tencent TRTC (com.tencent.trtc.TRTCCloud, native-only). Audio/video calls run over Tencent's network,
// a service that is not rebuilt here: entering a room reports onEnterRoom with the time it took and exiting reports
// onExitRoom, on the main thread to every registered listener, as the SDK does; local audio, mute, audio route and
// the streams bound to video views are kept as state (each TXCloudVideoView shows which stream it holds). No remote
// user ever joins, so no remote events follow.
package com.tencent.trtc

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import com.tencent.liteav.device.TXDeviceManager
import com.tencent.rtmp.ui.TXCloudVideoView
import java.util.concurrent.CopyOnWriteArrayList

class TRTCCloud private constructor(private val context: Context) {

    private val main = Handler(Looper.getMainLooper())
    private val listeners = CopyOnWriteArrayList<TRTCCloudListener>()
    val deviceManager = TXDeviceManager()

    var params: TRTCCloudDef.TRTCParams? = null
        private set
    var isInRoom = false
        private set
    var isLocalAudioOn = false
        private set
    var isLocalAudioMuted = false
        private set
    var audioRoute = TRTCCloudDef.TRTC_AUDIO_ROUTE_SPEAKER
        private set
    private var renderParams = TRTCCloudDef.TRTCRenderParams()
    private var localView: TXCloudVideoView? = null
    private val remoteViews = HashMap<String, TXCloudVideoView>()

    /** Adds a listener (null is ignored). */
    fun addListener(listener: TRTCCloudListener?) {
        if (listener != null && !listeners.contains(listener)) listeners.add(listener)
    }

    fun removeListener(listener: TRTCCloudListener?) {
        listeners.remove(listener)
    }

    fun enterRoom(params: TRTCCloudDef.TRTCParams, scene: Int) {
        val started = SystemClock.elapsedRealtime()
        this.params = params
        main.post {
            isInRoom = true
            val took = (SystemClock.elapsedRealtime() - started).coerceAtLeast(1)
            listeners.forEach { it.onEnterRoom(took) }
        }
    }

    fun exitRoom() {
        main.post {
            val wasIn = isInRoom
            isInRoom = false
            params = null
            remoteViews.values.forEach { it.showStream(null) }
            remoteViews.clear()
            if (wasIn) listeners.forEach { it.onExitRoom(0) }
        }
    }

    fun startLocalAudio(quality: Int) {
        isLocalAudioOn = true
        main.post { listeners.forEach { it.onMicDidReady() } }
    }

    fun stopLocalAudio() {
        isLocalAudioOn = false
    }

    fun muteLocalAudio(mute: Boolean) {
        isLocalAudioMuted = mute
    }

    fun setAudioRoute(route: Int) {
        val old = audioRoute
        audioRoute = route
        if (old != route) main.post { listeners.forEach { it.onAudioRouteChanged(route, old) } }
    }

    fun setLocalRenderParams(params: TRTCCloudDef.TRTCRenderParams) {
        renderParams = params
    }

    fun startLocalPreview(frontCamera: Boolean, view: TXCloudVideoView?) {
        deviceManager.switchCamera(frontCamera)
        updateLocalView(view)
        main.post { listeners.forEach { it.onCameraDidReady() } }
    }

    fun updateLocalView(view: TXCloudVideoView?) {
        localView?.takeIf { it !== view && it.streamName == LOCAL }?.showStream(null)
        localView = view
        view?.showStream(LOCAL)
    }

    fun stopLocalPreview() {
        localView?.showStream(null)
        localView = null
    }

    fun startRemoteView(userId: String?, streamType: Int, view: TXCloudVideoView?) {
        userId ?: return
        remoteViews.remove(userId)?.takeIf { it !== view }?.showStream(null)
        if (view != null) {
            remoteViews[userId] = view
            view.showStream(userId)
        }
    }

    companion object {
        private const val LOCAL = "local"
        @Volatile
        private var instance: TRTCCloud? = null

        @JvmStatic
        fun sharedInstance(context: Context?): TRTCCloud =
            instance ?: synchronized(this) { instance ?: TRTCCloud(context!!.applicationContext ?: context).also { instance = it } }
    }
}
