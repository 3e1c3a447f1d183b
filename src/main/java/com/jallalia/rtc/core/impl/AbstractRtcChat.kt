/*
 * Shared base for call engines. It keeps a copy-on-write listener list, the last call status, and
 * a feature-status object built by the subclass. Subclasses push state through exportStatus or
 * exportMinStatus, which notify each listener. Video, window and speaker hooks are empty here and
 * are meant to be overridden.
 */
package com.jallalia.rtc.core.impl

import android.content.Context

import com.jallalia.rtc.core.IRtcChat
import com.jallalia.rtc.core.IRtcStatusListener
import com.jallalia.rtc.core.status.FeatureStatus
import com.jallalia.rtc.core.status.RtcFutureStatus
import com.jallalia.rtc.core.status.RtcMinStatus
import com.jallalia.rtc.core.status.RtcStatus
import com.tencent.rtmp.ui.TXCloudVideoView

import java.util.concurrent.CopyOnWriteArrayList

abstract class AbstractRtcChat : IRtcChat {

    protected val mStatusListeners = CopyOnWriteArrayList<IRtcStatusListener>()
    /**
     * Initialized during base-class construction, so a subclass's initRtcFutureStatus runs before
     * that subclass's own fields are set and cannot rely on them.
     */
    protected val mRtcFeatureStatus = initRtcFutureStatus()
    /**
     * Null until the first call to exportStatus.
     */
    protected var mCallStatus: RtcStatus? = null

    abstract fun initRtcFutureStatus(): RtcFutureStatus

    override fun addRtcStatusListener(listener: IRtcStatusListener) {
        // Keeps each listener at most once, so adding it twice does not double its notifications.
        if (!mStatusListeners.contains(listener)) {
            mStatusListeners.add(listener)
        }
    }

    override fun removeRtcStatusListener(listener: IRtcStatusListener) {
        mStatusListeners.remove(listener)
    }

    fun getStatusListenerCount(): Int {
        return mStatusListeners.size
    }

    fun exportStatus(action: (IRtcStatusListener) -> Unit) {
        mStatusListeners.forEach {
            action.invoke(it)
        }
    }

    @Synchronized
    open fun exportStatus(status: RtcStatus) {
        this.mCallStatus = status
        // Iterates over a snapshot, so a listener can remove itself inside onStateChanged without
        // breaking the loop.
        mStatusListeners.forEach {
            it.onStateChanged(status)
        }
    }

    open fun exportMinStatus(status: RtcMinStatus) {
        mStatusListeners.forEach {
            it.onMinStateChanged(status)
        }
    }

    override fun getRtcStatusListener(): List<IRtcStatusListener> {
        // Returns the live list itself, not a copy.
        return mStatusListeners
    }

    override fun enableMicrophone(enable: Boolean) {
        // Only records the choice in the feature object; no audio device is touched here.
        mRtcFeatureStatus.microphone = (
            if (enable) {
                FeatureStatus.ENABLED
            } else {
                FeatureStatus.DISABLED
            }
        )
    }

    override fun enableSpeakerphone(enable: Boolean) {
        mRtcFeatureStatus.speakerphone = (
            if (enable) {
                FeatureStatus.ENABLED
            } else {
                FeatureStatus.DISABLED
            }
        )
    }

    override fun getRtcFeatureStatus(): RtcFutureStatus {
        return mRtcFeatureStatus
    }

    override fun dispose() {
        // Drops the listeners only; mCallStatus and the feature status keep their values.
        mStatusListeners.clear()
    }

    open fun setFloatVideoContainer(fltVideo: TXCloudVideoView) {}

    open fun setFullScreenVideoContainer(fltVideo: TXCloudVideoView, minVideo: TXCloudVideoView) {}

    open fun onWindowChange(isFull: Boolean) {}

    open fun switchVideo() {

    }

    open fun removeView() {}

    open fun checkPermission(context: Context, onGrantedCallback: (() -> Unit)?, onDenyCallback: (() -> Unit)?) {
        // Delegates to every listener, so if none is registered, neither callback runs.
        mStatusListeners.forEach {
            it.checkPermission(context, onGrantedCallback, onDenyCallback)
        }
    }

    open fun changeEnableSpeaker(change: Boolean) {}
}
