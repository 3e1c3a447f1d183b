/*
 * Connects the IM module to app-wide lifecycle callbacks received through IAppLifecycle2 under a
 * route path. onCreate sets up the IM manager, a foreground reconnect listener, and audio and
 * voice translation work. onAgreePolicy starts RTC, and onAccountLogin binds the user, wallet
 * callbacks, floating window and uploads. onAccountOutLogin clears that per-account state. Screen
 * lock state is handed to RtcCallManager through a shared flag that outlives any one call.
 */
package com.jallalia.module.im

import com.alibaba.android.arouter.facade.annotation.Route
import android.app.Application
import android.content.Context
import com.jallalia.lib.arouter.provider.IAppLifecycle2
import com.jallalia.lib.floatingwindow.FloatWindowManager
import com.jallalia.lib.framework.extend.mDefault
import com.jallalia.lib.framework.extend.mLaunchJob
import com.jallalia.lib.im.IMManager
import com.jallalia.lib.im.websocket.reconnect.ReConnectForeground
import com.jallalia.lib.red.WalletClient
import com.jallalia.lib.red.WalletClientV2
import com.jallalia.lib.sticket.utils.CustomerEmojiUtil
import com.jallalia.lib.upload.UpLoadManager
import com.jallalia.lib.utlis.Foreground
import com.jallalia.lib.utlis.IntlUtils
import com.jallalia.module.im.utils.CollectUtils
import com.jallalia.module.im.utils.PacketRedResBack
import com.jallalia.module.im.utils.VoiceTranslationUtils
import com.jallalia.module.im.utils.audioplay.AudioMgr
import com.jallalia.module.im.utils.kouling.GroupKouling
import com.jallalia.module.im.utils.rtc.RtcCallManager
import com.jallalia.module.login.utils.ConfigManager
import com.jallalia.module.rtcui.RtcStarer
import com.jallalia.utlis.TimeUtils
import com.tencent.mars.xlog.Mloger

@Route(path = "/i_im/app")
class IMLifecycle : IAppLifecycle2 {
    override fun attachBaseContext(base: Context?) {
    }

    override fun onScreenPwdChange(isLock: Boolean) {
        Mloger.d("锁屏状态       $isLock")
        // Call handling reads this flag; only an unlock (isLock false) goes on to open the RTC
        // call chat through RtcStarer.
        RtcCallManager.isScreenLocked = isLock
        if (!isLock) {
            RtcStarer.goRtcCallChatByLock()
        }
    }

    override fun onAgreePolicy(app: Application) {
        // RTC setup runs as a coroutine on the mDefault dispatcher, so onAgreePolicy returns
        // before RtcStarer is initialised.
        mLaunchJob(mDefault) {
            RtcStarer.init(RtcCallManager())
        }
    }

    override fun onIMSocketConnectSuss() {

    }

    override fun init(context: Context?) {

    }

    override fun onCreate(app: Application) {
        Mloger.d("-----------------------onCreate")
        TimeUtils.setLocaleProvider(IntlUtils)
        IMManager.instance.init(app)
        // The ReConnectForeground listener is registered on the same Foreground instance that init
        // returns for this app.
        Foreground.init(app).addListener(ReConnectForeground())
        // Audio and voice translation start in the background, so they may not be ready the moment
        // onCreate returns.
        mLaunchJob(mDefault) {
            AudioMgr.instance.init(app)
            VoiceTranslationUtils.instance.init()
        }
    }

    override fun onAccountLogin(userId: Long) {
        // The user id is set first, before the wallet, floating window and upload setup that
        // follow.
        IMManager.instance.setUserId(userId)
        // the wallet hands its transfer and red packet results to the chat
        PacketRedResBack().let {
            WalletClientV2.getInstance().initWallet(it)
            WalletClient.getInstance().initWallet(it)
        }
        FloatWindowManager.initFloat(null, true)
        mLaunchJob(mDefault) {
            UpLoadManager.instance.init()
        }
    }

    override fun onAccountOutLogin() {
        //退出删除资源
        CustomerEmojiUtil.instance.clear()
        CollectUtils.clear()
        IMManager.instance.logout(null)
        GroupKouling().clear()
        // Any ongoing call is force-ended before the floating window is closed and uploads are
        // cleared.
        RtcStarer.forceEndRtc()
        FloatWindowManager.exitFloatingWindow()
        UpLoadManager.instance.clear()
        ConfigManager.instance.setGetConfig(false)
    }
}
