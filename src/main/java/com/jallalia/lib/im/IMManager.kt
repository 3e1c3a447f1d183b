/*
 * Singleton that runs the IM session: it stores the application context, checks the user's phone
 * and then authenticates over the websocket on login, sets up per-user storage and caches once a
 * user id arrives, and tears all of it down on logout. init must come before setUserId, because
 * setUserId hands the lateinit mContext to ChatMsgSendProxy. The private isLogin flag is shared by
 * setUserId, logout and the delayed coroutine that logout starts. It decides whether per-user
 * setup runs and whether the database gets closed.
 */
package com.jallalia.lib.im

import android.app.Application
import android.content.Context
import android.text.TextUtils
import com.blankj.utilcode.util.StringUtils
import com.jallalia.lib.arouter.AroUtils
import com.jallalia.lib.arouter.provider.IIMCache
import com.jallalia.lib.cons.SassCons
import com.jallalia.lib.db.core.DBManager
import com.jallalia.lib.framework.extend.mDefault
import com.jallalia.lib.framework.extend.mDelay
import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.im.http.ImOfflineApi
import com.jallalia.lib.im.offline.IMCustomerOfflineManager
import com.jallalia.lib.im.offline.IMOfflineTimerUtils
import com.jallalia.lib.im.utils.BadgerManager
import com.jallalia.lib.im.utils.IMSPUtils
import com.jallalia.lib.im.websocket.mo.EventConnect
import com.jallalia.lib.im.websocket.receive.ReceiveMsgManager
import com.jallalia.lib.im.websocket.send.AuthUserManager
import com.jallalia.lib.im.websocket.send.ChatMsgSendProxy
import com.jallalia.lib.oldsocket.IMWebSocket
import com.jallalia.lib.oldsocket.enums.WSConnect
import com.jallalia.lib.oldsocket.socket.HeartBeatManager
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.lib.utlis.cache.CacheHelper
import com.jallalia.lib.utlis.cache.SDCacheHelper
import com.tencent.mars.xlog.Mloger
import kotlin.jvm.JvmStatic

class IMManager private constructor() {

    var isWebLogin: Boolean = false
    /**
     * A plain method named setWebLogin would clash on the JVM with the setter Kotlin generates for
     * isWebLogin, so it is exported as changeWebLogin.
     */
    @JvmName("changeWebLogin") fun setWebLogin(login: Boolean) { isWebLogin = login }
    private var userConfig: IMUserConfig? = null
    private lateinit var mContext: Context

    /**
     * Blocks setUserId from repeating its setup. Only logout sets it back to false.
     */
    private var isLogin: Boolean = false
    var isGetOfflineData: Boolean = false
    var isGetOfflineDataByErr: Boolean = false

    companion object {
        /**
         * The getter of instance would compile to getInstance() and clash with the function below,
         * so it is exported as instance().
         */
        @get:JvmName("instance")
        val instance by lazy { IMManager() }

        @JvmStatic
        fun getInstance(): IMManager {
            return instance
        }

        /**
         * Runs once, when the companion is first loaded, so one ReceiveMsgManager is registered
         * per process.
         */
        init {
            IMWebSocket.addProtocolProcessor(ReceiveMsgManager())
        }

    }

    fun init(context: Application) {
        mContext = context
        IMSPUtils.init(mContext)
    }

    /**
     * bbCheck is given the user's phone, or "" when it is null. When its callback gets true, login
     * fails with code -100, marks the socket auth FAIL and posts the failure event; when it gets
     * false, login goes on to realLogin.
     */
    fun login(tokenId: String?, callback: IMLoginCallBack?, way: String? = null) {
        SassCons.bbCheck(UserInfoUtils.getInstance().getUserPhone() ?: "") {
            if (it) {
                callback?.onError(-100, StringUtils.getString(R.string.txt_net_error))
                IMWebSocket.getInstance().authStatus = WSConnect.FAIL
                EventBusUtils.post(EventConnect(WSConnect.FAIL))
            } else {
                realLogin(tokenId, callback, way)
            }
        }
    }

    private fun realLogin(tokenId: String?, callback: IMLoginCallBack?, way: String? = null) {
        // TextUtils.isEmpty is true for null as well, so the tokenId!! below is never reached with
        // null.
        if (TextUtils.isEmpty(tokenId)) {
            callback?.onError(10919, "")
            return
        }
        // Offline times are recorded only for a logged-in user who is not already fetching offline
        // messages. With no last message the recorded time is 0.
        if (UserInfoUtils.getInstance().isLogin()) {  //登陆成功才记录
            if (!IMOfflineTimerUtils.getOfflineStatus()) { //不是中断断线获取离线消息过程中的就就记录
                //记录离线时间
                val lastMsgTime: Long = IMOfflineTimerUtils.getLastMessage()?.createTime ?: 0L
                IMOfflineTimerUtils.recordOfflineTime(lastMsgTime)
                IMOfflineTimerUtils.recordFirstUnReadMsgTime()
            }
        }
        Mloger.d("[notify] login way:$way callback:$callback")

        // Each login builds its own AuthUserManager. The callback is attached before connect so
        // that the result reaches it.
        AuthUserManager(tokenId!!, way).apply {
            setLoginCallBack(callback)
            connect()
        }
    }

    /**
     * Runs its body only once until logout clears isLogin. The database is initialised before the
     * group, friend and message calls that follow. SDCacheHelper reads the id from UserInfoUtils
     * and not from the id argument.
     */
    fun setUserId(id: Long) {
        if (!isLogin) { //避免重复登录
            isGetOfflineDataByErr = false
            isGetOfflineData = false
            IMWebSocket.getInstance().isLogin = true
            IMUserInfo.getInstance().saveUserId(id)
            CacheHelper.getInstance().init(id)
            SDCacheHelper.getInstance().init { UserInfoUtils.getInstance().getUserId() }
            DBManager.getInstance().initDB()
            IMGroupManager.getInstance().getAllGroupCacheList()
            IMFriendsManager.getInstance().friendsList
            ChatMsgSendProxy.getInstance().init(mContext)
            isLogin = true
            IMManagerExt.getInstance().delDBMsgWithTrue() //删除本地数据库app绑定id的数据
            (AroUtils.get("/i_im/msg").navigation() as? IIMCache)?.checkMsgIngAndSend()
        }
    }


    fun setUserConfig(userConfig: IMUserConfig) {
        this.userConfig = userConfig
    }

    /**
     * Setting isLogin to false lets the next setUserId run its setup again. The two isRequest
     * flags are set to true, as setUserId leaves them.
     */
    fun logout(callback: IMCallBack?) {
        IMWebSocket.getInstance().isLogin = false
        IMSPUtils.clear()
        IMFriendsManager.getInstance().clearChace()
        IMGroupManager.getInstance().clearChace()
        IMManagerExt.getInstance().conversationManager.clearConversationWithCacheByAll()
        IMManagerExt.getInstance().clearMessageManager()
        IMWebSocket.getInstance().disConnect()
        IMUserInfo.getInstance().clearUser()
        ChatMsgSendProxy.getInstance().clearJob()
        CacheHelper.getInstance().clearPath()
        isLogin = false
        HeartBeatManager.getInstance().stop()
        IMGroupManager.getInstance().isRequestGroups = true
        IMFriendsManager.getInstance().isRequestFriend = true

        // The flags are reset and the DB closed one second later on the default dispatcher, not
        // before logout returns, unless a new login has happened by then.
        mLaunch(mDefault) {
            mDelay(1000)
            if (!isLogin) {
                isGetOfflineDataByErr = false
                isGetOfflineData = false
                DBManager.getInstance().close()
            }
        }

        //角标信息初始化
        BadgerManager.setDesktopBadger(0)
        BadgerManager.clearNotificationAll()
        //结束所有客服排队
        IMCustomerOfflineManager.getInstance().endCustomerOffline()
        ImOfflineApi.getInstance().clearMarkReadFlows()
    }

    fun isConnect(): Boolean {
        return IMWebSocket.getInstance().isConnect()
    }

    /**
     * The getter of this property would compile to isConnect() and clash with the function above,
     * so it is exported as connected().
     */
    @get:JvmName("connected")
    val isConnect: Boolean get() = isConnect()
}
