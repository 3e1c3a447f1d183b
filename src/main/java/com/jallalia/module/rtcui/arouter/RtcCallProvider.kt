package com.jallalia.module.rtcui.arouter

import com.alibaba.android.arouter.facade.annotation.Route
import android.app.Activity
import android.content.Context
import com.jallalia.lib.api.arouter.provider.ICallProvider
import com.jallalia.module.rtcui.RtcStarer
import com.jallalia.module.rtcui.ui.RtcGroupVoiceActivity
import com.jallalia.module.rtcui.ui.RtcSingleVoiceActivity
import com.jallalia.module.rtcui.ui.VideoCallActivity

/**
 * The call module as the others reach it through AroProviderApi.getCallApi(): the call state and the lifecycle
 * callbacks are RtcStarer's.
 */
@Route(path = "/i_call/call")
class RtcCallProvider : ICallProvider {
    override fun init(context: Context?) {}

    override fun isRtcCallIng(showTip: Boolean): Boolean = RtcStarer.checkIsInRtc(showTip)

    override fun isCallActivity(activity: Activity?): Boolean =
        activity is RtcSingleVoiceActivity || activity is VideoCallActivity || activity is RtcGroupVoiceActivity

    override fun addRtcLifecycleCallback(callback: ICallProvider.RtcLifecycleCallback) {
        RtcStarer.addRtcLifecycleCallback(callback)
    }

    override fun removeRtcLifecycleCallback(callback: ICallProvider.RtcLifecycleCallback) {
        RtcStarer.removeRtcLifecycleCallback(callback)
    }
}
