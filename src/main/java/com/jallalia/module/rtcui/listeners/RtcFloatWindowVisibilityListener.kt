/*
 * Decides on each activity resume whether the in-call floating window should be shown or removed.
 * It reads app-wide call state from RtcStarer and the current top activity from AppManager. Only
 * onActivityResumed does any work, and init must run before any decision is made. The window is
 * shown when neither the top activity nor the resumed one is a call screen, or when a call screen
 * on top is finishing.
 */
package com.jallalia.module.rtcui.listeners

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.jallalia.lib.app.AppManager
import com.jallalia.module.rtcui.RtcStarer
import com.jallalia.module.rtcui.ui.RtcGroupVoiceActivity
import com.jallalia.module.rtcui.ui.RtcSingleVoiceActivity
import com.jallalia.module.rtcui.ui.VideoCallActivity
import com.jallalia.module.rtcui.widget.RtcFloatManager
import com.tencent.mars.xlog.Mloger

class RtcFloatWindowVisibilityListener : Application.ActivityLifecycleCallbacks {

    /**
     * Until this registration runs, no resume triggers a float decision.
     */
    fun init(application: Application) {
        application.registerActivityLifecycleCallbacks(this)
    }



    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {

    }

    override fun onActivityStarted(activity: Activity) {

    }

    override fun onActivityResumed(activity: Activity) {
        val topActivity = AppManager.instance.topActivity()
        Mloger.d(" ${activity.componentName?.className} - onActivityResumed topActivity - $topActivity}}")
        Mloger.d("onActivityResumed  ${RtcStarer.rtcMsgListener?.isScreenPwd()}")
        // A pending call-screen open leaves the float exactly as it is, because no show or remove
        // call follows.
        if (RtcStarer.isOpenActivity) return
        if (topActivity == null) return
        // The null check runs before the !! call, and || short-circuits, so isScreenPwd is only
        // called on a non-null listener. Outside a real call, or in screen-password mode, the
        // float is always removed.
        if (!RtcStarer.isInRealRtc || RtcStarer.rtcMsgListener == null
            || RtcStarer.rtcMsgListener!!.isScreenPwd()
        ) {
            RtcFloatManager.removeCallFloat()
            return
        }
        // Only these three activity classes count as call screens.
        val isTopRtcActivity = topActivity is RtcSingleVoiceActivity || topActivity is
                RtcGroupVoiceActivity || topActivity is VideoCallActivity
        val isCurRtcActivity = activity is RtcSingleVoiceActivity || activity is
                RtcGroupVoiceActivity || activity is VideoCallActivity
        // A top activity that is finishing or already destroyed is treated as leaving, even though
        // it still reports as top.
        val isTopWillBeDestroyed = topActivity.isFinishing || topActivity.isDestroyed
        val topActivityIsCurActivity = topActivity == activity

        Mloger.d("isTopRtcActivity - $isTopRtcActivity isCurRtcActivity - $isCurRtcActivity" +
                " isTopWillBeDestroyed $isTopWillBeDestroyed topActivityIsCurActivity $topActivityIsCurActivity")
        // For example, if VideoCallActivity is on top but finishing while a chat screen resumes,
        // the float is shown; if it is still alive on top, the float is removed.
        if (isTopRtcActivity) { //顶部是，当前可能是，可能不是。只显示在其它界面

            //顶部音视频界面被销毁，当前是其它界面
            if (isTopWillBeDestroyed) RtcFloatManager.showCallFloat()
            else RtcFloatManager.removeCallFloat()

        } else if (isCurRtcActivity) {//顶部不是，当前是，只显示在拨号界面
            // Every other case in this branch leaves the float unchanged.
            if (!topActivityIsCurActivity && isTopWillBeDestroyed)
                //顶部界面已结束且不是当前界面，隐藏浮窗
                RtcFloatManager.removeCallFloat()
        } else {//顶部和当前都不是，显示在其它界面
            // For example, a settings screen resuming over a chat screen during a call shows the
            // float.
            RtcFloatManager.showCallFloat()
        }
    }

    override fun onActivityPaused(activity: Activity) {

    }

    override fun onActivityStopped(activity: Activity) {

    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {

    }

    override fun onActivityDestroyed(activity: Activity) {

    }
}
