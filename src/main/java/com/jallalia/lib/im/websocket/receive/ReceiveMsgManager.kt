/*
 * Turns socket callbacks into app-wide effects, mostly by posting EventBus events. Opening the
 * socket posts a connection event. An error marks authentication as failed, starts reconnection
 * and stops the chat send proxy. makeMsgContent dispatches each frame by its operation code to a
 * handler: heartbeat, chat messages, auth replies, send results, web login state, forced logout,
 * save-money offline data, or the IP-whitelist notice that shows a dialog and logs the user out.
 * Frames with any other code and a positive sequence id are handed to IMTaskManager as replies to
 * pending tasks.
 */
package com.jallalia.lib.im.websocket.receive

import android.text.TextUtils
import com.jallalia.im.basic.bean.BeanWebLoginStatus
import com.jallalia.im.basic.event.EventCon
import com.jallalia.im.basic.event.EventLogin
import com.jallalia.im.basic.event.EventRecordShutDown
import com.jallalia.im.basic.event.EventWebLogin
import com.jallalia.im.basic.event.EventWebOutLogin
import com.jallalia.lib.api.arouter.AroProviderApi
import com.jallalia.lib.app.AppManager
import com.jallalia.lib.arouter.AroProviderUtils
import com.jallalia.lib.arouter.AroUtils
import com.jallalia.lib.bean.EventOutLogin
import com.jallalia.lib.cons.HttpCons
import com.jallalia.lib.extend.show
import com.jallalia.lib.extend.toBoolean
import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.im.R
import com.jallalia.lib.im.IMManager
import com.jallalia.lib.im.offline.IMOfflineIdleManager
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.im.utils.offical.SaveMoneyAccount
import com.jallalia.lib.im.websocket.MsgResolve
import com.jallalia.lib.im.websocket.model.WsRecBody
import com.jallalia.lib.im.websocket.reconnect.ReConnectManager
import com.jallalia.lib.im.websocket.send.ChatMsgSendProxy
import com.jallalia.lib.im.websocket.send.SendResManager
import com.jallalia.lib.im.websocket.task.IMTaskManager
import com.jallalia.lib.oldsocket.IMWebSocket
import com.jallalia.lib.oldsocket.enums.WSConnect
import com.jallalia.lib.oldsocket.enums.WSEnum
import com.jallalia.lib.oldsocket.interfaces.IProtocolProcessor
import com.jallalia.lib.oldsocket.socket.HeartBeatManager
import com.jallalia.lib.scoket.BeanResponse2
import com.jallalia.lib.widget.dialog.ConfirmDialog
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.utlis.Base64Utils
import com.jallalia.utlis.Utils
import com.tencent.mars.xlog.Mloger
import org.greenrobot.eventbus.EventBus

/**
 * * @Description: 对websocket监听到的数据，都进行解析
 *
 */
class ReceiveMsgManager : IProtocolProcessor {

    /**
     * EventCon code 1 is posted on open; onSocketError posts code 2 instead, but only while
     * authentication is still in progress.
     */
    override fun onSocketOpen() {
        //网络普通状态变化
        EventBusUtils.post(EventCon(1))
    }

    /**
     * 正在连接时出错
     */
    override fun onSocketError(t: Throwable, code: Int?) {
        // Reports the failing socket address, throwable and code to HttpCons before the auth state
        // is reset below.
        HttpCons.changeDefaultAddr(HttpCons.getWebScoketAddr(), t, code)
        Mloger.d("retryEndPoint ReceiveMsgManager onSocketError:${t.message} code:$code")
        // The state is read here, before it is overwritten with FAIL. If authentication was in
        // progress, only an EventCon(2) is posted; otherwise the heartbeat is stopped in a
        // coroutine launched through mMain.
        if (IMWebSocket.getInstance().authStatus == WSConnect.ING) {
            //网络普通状态变化
            EventBus.getDefault().post(EventCon(2))
        } else {
            mMain.mLaunch {
                HeartBeatManager.getInstance().stop()
            }
        }
        IMWebSocket.getInstance().authStatus = WSConnect.FAIL
        // Reconnection is scheduled on every error, and the send proxy is stopped after it.
        ReConnectManager.getInstance().startReConnect("ThrowableManager")
        ChatMsgSendProxy.getInstance().stop()

    }


    /**
     * 核心方法，创建通信协议体
     * @param operation 指令
     * @param sequenceId 指令序列号
     * @param result 响应实体
     */
    override fun makeMsgContent(operation: Int, sequenceId: Long, result: String) {
        // The int code is mapped through WSEnum.convert; codes without their own branch fall to
        // the else branch.
        when (WSEnum.convert(operation)) {
            WSEnum.opHeartBeatReceive -> {
                // Each heartbeat reply refreshes the last keep-alive time and also triggers a
                // fetch of offline messages.
                HeartBeatManager.getInstance().updateLastGetKeepTimeWithServer()
                IMOfflineIdleManager.getInstance().startGetOffline()
            }
            WSEnum.opMsgReceive -> {
                //对消息体进行预处理，方便做解析
                dealWithConvarsation(result)

            }
            WSEnum.opAuthReceive -> {
                //鉴权
                dealWithAuth(result)
            }
            // The send result is handled by constructing SendResManager with the sequence id and
            // raw result; the instance is not kept here.
            WSEnum.opMsgSendStatusRes -> {
                //发送消息到指定接受方
                SendResManager(sequenceId, result)
            }
            // This notification is received but nothing is done with it.
            WSEnum.opOfflineMsgNot -> {
                //通知客户端来拉离线消息
            }
            WSEnum.opWebLoginReceive -> {
                //处理网页登录状态
                dealWithWebLogin(WSEnum.opWebLoginReceive, result)
            }
            WSEnum.opWebOutLoginReceive -> {
                //处理网页登录状态
                dealWithWebLogin(WSEnum.opWebOutLoginReceive, result)
            }
            WSEnum.opOutLoginReceiver->{
                // Posted without reading the result body.
                EventBusUtils.post(EventOutLogin(true))
            }
            // Parse errors are only printed. Only a code 200 response is used: its data is
            // Base64-decoded into a UTF-8 String, with null data decoded as an empty string.
            // Failures in decoding or in resolveOffline are swallowed by the outer catch.
            WSEnum.opSaveMoneyOffline -> {
                try {
                    var response2: BeanResponse2? = null
                    if (!TextUtils.isEmpty(result)) {
                        try {
                            response2 = JsonUtils.getDefaultGson().fromJson(result, BeanResponse2::class.java)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    if (response2?.code == 200) {
                        SaveMoneyAccount.resolveOffline(String(Base64Utils.decode(response2.data ?: "")))
                    }
                } catch (e: Exception) {
                }
            }
            WSEnum.opNoIpWhiteList->{
                try {
                    var response2: BeanResponse2? = null
                    if (!TextUtils.isEmpty(result)) {
                        try {
                            response2 = JsonUtils.getDefaultGson().fromJson(result, BeanResponse2::class.java)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    // The dialog and logout happen only when the parsed response carries a
                    // non-null msg, which becomes the dialog text.
                    response2?.msg?.apply {
                        otherDeviceLogin(this)
                    }
                }catch (e:Exception){
                    Mloger.e(e.message.toString())
                }
            }
            else -> {
                // Only positive sequence ids are routed. For example, a frame with sequence id 0
                // is dropped. If parsing fails, response2 stays null and the task gets null. If
                // receiveTaskRes itself throws, it is called again with null.
                if (sequenceId > 0) {
                    try {
                        var response2: BeanResponse2? = null
                        if (!TextUtils.isEmpty(result)) {
                            try {
                                response2 = JsonUtils.getDefaultGson().fromJson(result, BeanResponse2::class.java)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                        IMTaskManager.getInstance().receiveTaskRes(sequenceId, response2)
                    } catch (e: Exception) {
                        IMTaskManager.getInstance().receiveTaskRes(sequenceId, null)
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    //异地登录
    private  fun otherDeviceLogin(msg: String){
        // With no top activity, the method returns before showing the dialog, posting the shutdown
        // event or logging out.
        var top = AppManager.getInstance().topActivity() ?: return
        //通话界面，不管
        AroProviderApi.getCallApi()?.apply {
            if (isCallActivity(top)) {
                // A call screen is skipped by using the activity one below it. For example, with a
                // count of 3 this takes index 1. If that slot is empty, the method returns.
                top = AppManager.getInstance().getActivity(AppManager.getInstance().count - 2) ?: return
            }
        }

        // 退出
        mMain.mLaunch {
            // The dialog cannot be dismissed by touching outside it. Confirming it opens the login
            // screen and, when the provider is present, finishes the other activities.
            ConfirmDialog()
                    .setTitle(Utils.getContext().getString(R.string.im_account_band_tip))
                    .setContent(msg)
                    .setConfirm(Utils.getContext().getString(R.string.im_i_got_it))
                    .setConfirmListener {
                        AroUtils.goLoginActivity()
                        val inLogin = AroProviderUtils.getInstance().getIMOutLogin()
                        inLogin?.apply {
                            finishOtherActivity()
                        }
                    }.setOutCancel(false)
                    .show(top)
        }
        // These run as soon as the dialog is scheduled, not when it is confirmed.
        EventBusUtils.post(EventRecordShutDown())
        UserInfoUtils.getInstance().outLogin()


    }

    /**
     * 处理鉴权
     */
    private fun dealWithAuth(body: String?) {
        log("[notify] dealWithAuth ${body.toString()}")

        // Gson returns null for a null or empty body, which leads to the EventLogin code 10919
        // branch below.
        val bodyJson = JsonUtils.getSendGson().fromJson<WsRecBody<*>>(body, WsRecBody::class.java)
        log("[notify] dealWithAuth ${bodyJson.toString()}")

        if (bodyJson != null) {
            // The server's status and message are forwarded unchanged to login listeners.
            EventBusUtils.post(EventLogin(bodyJson.status, bodyJson.msg))
            return
        } else {
            EventBusUtils.post(EventLogin(10919, "网络连接超时"))
        }
    }

    /**
     * 预处理消息结构体
     */
    private fun dealWithConvarsation(body: String?) {
        val bodyJson = MsgResolve.fromBodyReceiveJson(body)
        // A new MakeMsg is created for every incoming message body.
        MakeMsg().dealWithWsBody(bodyJson)

    }

    private fun dealWithWebLogin(type:WSEnum,result:String){
        // A parse failure yields null, so neither the web-login flag nor any event is touched.
        val status = try {
            JsonUtils.getDefaultGson().fromJson<BeanWebLoginStatus>(
                result, BeanWebLoginStatus::class.java
            )
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
        status?.apply {
            // Both login and logout frames update the flag from webIsLogin. Login posts
            // webIsLogin, while logout posts kickOutSuccess.
            IMManager.getInstance().isWebLogin = webIsLogin.toBoolean()
            if (type == WSEnum.opWebLoginReceive) {
                EventBusUtils.post(EventWebLogin(webIsLogin))
            } else {
                EventBusUtils.post(EventWebOutLogin(kickOutSuccess))
            }
        }

    }

    fun log(d: String) {
        // Writes to the debug level of Mloger.
        Mloger.d(d)
    }

}
