/*
 * Runs token authentication for the shared IMWebSocket connection: connect first fetches
 * connection data over HTTP, then opens the socket, and EventBus handlers carry the attempt
 * forward. An EventCon with status 2 fails the attempt; any other status sends an auth frame with
 * the token and device details, and an EventLogin then records success or failure. The authStatus
 * field on IMWebSocket is shared state that makes a second attempt back off while one is running.
 * Each instance registers on EventBus when built and unregisters on every path that ends its
 * attempt, so it serves a single attempt.
 */
package com.jallalia.lib.im.websocket.send

import android.text.TextUtils
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.GsonUtils
import com.jallalia.im.basic.constants.IMConstant
import com.jallalia.im.basic.event.EventCon
import com.jallalia.im.basic.event.EventLogin
import com.jallalia.lib.cons.HttpCons
import com.jallalia.lib.extend.subscribeRes
import com.jallalia.lib.framework.extend.mDefault
import com.jallalia.lib.framework.extend.mDelay
import com.jallalia.lib.framework.extend.mLaunchJob
import com.jallalia.lib.im.IMFriendsManager
import com.jallalia.lib.im.IMGroupManager
import com.jallalia.lib.im.IMLoginCallBack
import com.jallalia.lib.im.IMUserInfo
import com.jallalia.lib.im.http.IMApi
import com.jallalia.lib.im.http.SingleSocketApi
import com.jallalia.lib.im.offline.IMCustomerOfflineManager
import com.jallalia.lib.im.utils.offical.KefuAccount
import com.jallalia.lib.im.websocket.mo.EventConnect
import com.jallalia.lib.im.websocket.mo.WSConstants
import com.jallalia.lib.im.websocket.reconnect.ReConnectManager
import com.jallalia.lib.oldsocket.IMWebSocket
import com.jallalia.lib.oldsocket.enums.WSConnect
import com.jallalia.lib.oldsocket.enums.WSEnum
import com.jallalia.lib.oldsocket.socket.HeartBeatManager
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.lib.utlis.SensitiveWordManager
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.utlis.SPUtils
import com.jallalia.utlis.TimeUtils
import com.tencent.mars.xlog.Mloger
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.HashMap

/**
 * token认证
 */
class AuthUserManager(var tokenId: String, var way: String? = null) {
    /**
     * Set this before connect, because the early-return paths in connect report through it at
     * once; the tokenId-mismatch path below reports nothing at all.
     */
    private var loginCallBack: IMLoginCallBack? = null

    init {
        // Registered at construction so the two onMessageEvent handlers receive events even before
        // connect is called.
        EventBusUtils.register(this)
    }

    fun setLoginCallBack(callBack: IMLoginCallBack?) {
        loginCallBack = callBack
    }

    fun connect() {
        //已经连接过不需要操作
        if (IMWebSocket.getInstance().isConnect()) {
            loginCallBack?.onAlreadySuccess()
            // No events are expected on this path, so the instance leaves EventBus immediately.
            EventBusUtils.unregister(this)
            return
        }
        //正在请求
        if (IMWebSocket.getInstance().authStatus == WSConnect.ING) {
            loginCallBack?.onAuthIng()
            EventBusUtils.unregister(this)
            return
        }
        // Marked ING before any asynchronous work, so a connect call made during the HTTP request
        // or the socket handshake takes the onAuthIng branch above.
        IMWebSocket.getInstance().authStatus = WSConnect.ING
        EventBusUtils.post(EventConnect(WSConnect.ING))

        HttpCons.isGetDefaultAddr {
            AuthUserManager@ this.log("请求token认证连接")
            IMApi.getInstance()
                    .loginByTokenDc()
                    .subscribeRes({ code, msg, _ ->
                                AuthUserManager@ this.log("token请求失败 ${code}  $msg")
                                // The cached socket value is overwritten with an empty string,
                                // then the same handler as a socket failure runs (status 2 sets
                                // FAIL, calls onError and unregisters) before a reconnect is
                                // requested.
                                SPUtils.put(IMConstant.SP_IM, IMConstant.SP_SOCKET, "")
                                onMessageEvent(EventCon(2))
                                ReConnectManager.getInstance().startReConnect("loginByTokenDc")
                            },
                            {
                                AuthUserManager@ this.log("请求token认证连接成功")
                                // The instance stays registered here so that the handlers below
                                // can finish the attempt after the socket connects.
                                SPUtils.put(IMConstant.SP_IM, IMConstant.SP_SOCKET, it.socket)
                                IMCustomerOfflineManager.getInstance().lastOfflineTime = it.disc_time
                                TimeUtils.recordServerMillis(it.now)
                                IMWebSocket.getInstance().connect(HttpCons.getWebScoketAddr())
                            })
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventCon) {
        Mloger.d("[notify] onMessageEvent $event")
        // Status 2 is the failure signal, posted both by the socket and by the token-request
        // failure above.
        if (event.status == 2) {
            IMWebSocket.getInstance().authStatus = WSConnect.FAIL
            loginCallBack?.onError(2, "连接服务器失败")
            EventBusUtils.unregister(this)
            return
        }
        Mloger.e("进入方式----$way")
        // The attempt is dropped without a callback if the stored user token differs from the one
        // this instance was built with, so an old token is never sent.
        if (!TextUtils.equals(tokenId, UserInfoUtils.getInstance().getTokenId())) {
            Mloger.e(way + "----------tokenId不一样 " + tokenId + "----" + UserInfoUtils.getInstance().getTokenId())
            EventBusUtils.unregister(this)
            return
        }
        // The auth frame is a JSON map with the token, the device model and the Android ID;
        // nothing is unregistered, so the EventLogin handler can record the outcome.
        val map = HashMap<String, String>()
        map["token"] = tokenId
        map["device_name"] = DeviceUtils.getModel()
        map["device"] = DeviceUtils.getAndroidID()
        IMWebSocket.getInstance().sendMsg(WSEnum.opAuthSend, GsonUtils.toJson(map))
    }


    /**
     * token认证信息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventLogin) {
        Mloger.d("[notify] onMessageEvent EventLogin $event")
        // On success the status becomes SUSS and the token is saved before the heartbeat starts
        // and the follow-up loading and notifications run.
        if (event.code == WSConstants.WS_AUTH_SUSS) {
            loginCallBack?.onSuccess()
            IMWebSocket.getInstance().authStatus = WSConnect.SUSS
            IMUserInfo.getInstance().saveUserTokenId(tokenId)
            HeartBeatManager.getInstance().start()
            mDefault.mLaunchJob {
                // Group and friend lists are fetched on the mDefault scope after a 500 ms delay,
                // so they do not block the rest of this handler.
                mDelay(500)
                //拉取用户数据
                IMGroupManager.getInstance().getServerGroups()
                IMFriendsManager.getInstance().getServerFriend()
            }
            EventBusUtils.post(EventConnect(WSConnect.SUSS))
            KefuAccount.setCSChatEnd()
            SingleSocketApi.taggedFriendTips()

            //初始化敏感词
            SensitiveWordManager.getInstance().initWhenConnected()
        } else {
            loginCallBack?.onError(event.code, event.msg!!)
            IMWebSocket.getInstance().authStatus = WSConnect.FAIL
            EventBusUtils.post(EventConnect(WSConnect.FAIL))
        }
        // Reached on both branches, so after any EventLogin this instance stops receiving events.
        EventBusUtils.unregister(this)
    }

    fun log(d: String) {
        Mloger.d("认证开始:  $d")
    }

}
