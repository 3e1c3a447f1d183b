/*
 * Shows and hides the floating call window for the current RTC call as a singleton. showCallFloat
 * notifies the chat of the window change and picks the video or voice view class from the current
 * call type. It hands an attach step through DokitViewManager to the overlay-permission check and
 * returns that check's result. removeCallFloat reverses this and detaches the class picked from
 * the call type at that moment. An atomic flag marks the window as shown, while isNeedFloat marks
 * that a float is wanted, which a non-real removal leaves set.
 */
package com.jallalia.module.rtcui.widget

import com.jallalia.lib.app.BaseApp
import com.jallalia.lib.extend.checkOverlayPermission
import com.jallalia.module.rtcui.RtcStarer
import com.jallalia.module.rtcui.widget.floatwindow.DokitIntent
import com.jallalia.module.rtcui.widget.floatwindow.DokitViewManager
import com.jallalia.module.rtcui.widget.remotecall.FloatVideoCallView
import com.jallalia.module.rtcui.widget.remotecall.FloatVoiceCallView
import com.jallalia.rtc.core.status.RTCType
import com.tencent.mars.xlog.Mloger

import java.util.concurrent.atomic.AtomicBoolean

object RtcFloatManager {

    /**
     * Set only inside the attach callback and cleared on every removal, so a repeated show call
     * returns true without attaching a second view.
     */
    private val mHasPermissionAndShow = AtomicBoolean(false)
    var isForeground = true

    private var isNeedFloat = false


    fun isNeedFloatShow(): Boolean {
        return isNeedFloat
    }

    @Synchronized
    fun showCallFloat(tag: String = ""): Boolean {
        Mloger.d("showVoiceFloat - ${mHasPermissionAndShow.get()} ")
        if (mHasPermissionAndShow.get()) return true
        RtcStarer.getRtcChat()?.onWindowChange(false)
        // Set before the permission check, so isNeedFloatShow reports true even when the check
        // returns false.
        isNeedFloat = true
        val currentClass = if (RtcStarer.getCurRtcType() == RTCType.VIDEO) FloatVideoCallView::class.java else FloatVoiceCallView::class.java
        Mloger.d("showVoiceFloat - 当前clazz   $currentClass")
        val isShow = checkWindowPermission {
            Mloger.d("showVoiceFloat - 申请通过")
            mHasPermissionAndShow.compareAndSet(false, true)
            val intent = DokitIntent(currentClass).apply { mode = 1 }
            DokitViewManager.getInstance().attach(intent)
        }
        Mloger.d("showVoiceFloat - $isShow")
        return isShow
    }

    @Synchronized
    fun removeCallFloat(isReal: Boolean = true) {
        Mloger.d("removeVoiceFloat - $mHasPermissionAndShow")
        try {
            RtcStarer.getRtcChat()?.onWindowChange(true)
            // With isReal false the window is hidden but isNeedFloat stays true, so
            // isNeedFloatShow still reports that a float is wanted.
            if (isReal) isNeedFloat = false
            // The class comes from the call type at removal time, so it matches the shown view
            // only while the type is the same as when it was shown.
            val clazz = if (RtcStarer.getCurRtcType() == RTCType.VIDEO) FloatVideoCallView::class.java else FloatVoiceCallView::class.java
            Mloger.d("removeVoiceFloat - 当前clazz   $clazz")
            DokitViewManager.getInstance().detach(clazz)
        } catch (e: Exception) {

        }
        // Reset after the try block, so the flag clears even when detach throws and the exception
        // is swallowed.
        mHasPermissionAndShow.set(false)
    }

    private fun checkWindowPermission(action: (() -> Unit)? = null): Boolean {
        return BaseApp.instance().checkOverlayPermission(action)
    }
}
