package jx

import android.app.Application
import com.blankj.utilcode.util.AppUtils
import com.jallalia.lib.http.websocket.SocketMsgCallBack
import com.jallalia.lib.http.websocket.SocketMsgConf
import com.jallalia.lib.scoket.SocketClient
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.module.login.broadcast.ScreenBroadcastReceiver
import com.jallalia.module.setting.utils.screenpwd.ScreenPwdForegroundListener
import com.jallalia.module.setting.utils.screenpwd.ScreenPwdUtils
import com.tencent.mars.xlog.Mloger

/**
 * 应用启动初始化: constructed once with the application from MainLifecycle.onCreate.
 */
class AppInitManger(private val app: Application) {

    init {
        initLog()
        initSocket()
        initScreenLock()
    }

    /**
     * 应用锁: the lock shows again after the screen goes off or the app comes back from the
     * background.
     */
    private fun initScreenLock() {
        app.registerReceiver(ScreenBroadcastReceiver(), ScreenPwdUtils.screenBroadcastFilter())
        AppUtils.registerAppStatusChangedListener(ScreenPwdForegroundListener())
    }

    /**
     * 日志
     */
    private fun initLog() {
        Mloger.init(app)
    }

    /**
     * 长链接(LS): the configuration and message callback are set first; a signed-in user connects at
     * once, later sign-ins connect when MainActivity opens.
     */
    private fun initSocket() {
        SocketClient.init(SocketMsgConf())
        SocketClient.setMsgCallBack(SocketMsgCallBack())
        if (UserInfoUtils.getInstance().isLogin()) {
            SocketClient.connect(app)
        }
    }
}
