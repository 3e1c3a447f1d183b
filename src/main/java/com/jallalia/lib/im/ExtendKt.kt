/*
 * loginBy and loginByWIng wrap IMManager.login with a callback. On success they start the
 * post-login sync and then call the caller's success. Error code 10919 signs the user out and
 * opens login, and any other error goes to the optional error lambda. loginByWIng also forwards
 * the authenticating state to ing. The sync in nextGetData runs as one job on mDefault.
 */
package com.jallalia.lib.im

import com.jallalia.lib.app.AppLifeCycleManager
import com.jallalia.lib.arouter.AroProviderUtils
import com.jallalia.lib.arouter.AroUtils
import com.jallalia.lib.framework.extend.mDefault
import com.jallalia.lib.framework.extend.mLaunchJob
import com.jallalia.lib.im.offline.IMCustomerOfflineManager
import com.jallalia.lib.im.offline.IMOfflineManager
import com.jallalia.lib.im.utils.ChatMsgReadMarkManager
import com.jallalia.lib.im.utils.offical.SaveMoneyAccount
import com.jallalia.lib.im.utils.offical.SystemNotificationAccount
import com.jallalia.lib.im.websocket.send.ChatMsgSendProxy
import com.jallalia.lib.im.websocket.task.IMTaskManager
import com.jallalia.lib.oldsocket.IMWebSocket
import com.jallalia.lib.oldsocket.enums.WSEnum
import com.jallalia.lib.utlis.UserInfoUtils
import com.tencent.mars.xlog.Mloger

/**
 * IM的登录扩展方法
 */
fun IMManager.loginBy(
    tokenId: String?,  success: (() -> Unit),
    error: ((Int, String) -> Unit)? = null,
    way:String?=null
) {
    // way is also passed to login, and it is prefixed to the success log, where a null way prints
    // as the text null.
    login(tokenId, object : IMLoginCallBack {
        override fun onSuccess() {
            Mloger.e(way+"--------------------------------loginBy")
            // The sync is started before the caller's success callback runs.
            nextGetData()
            success()
        }

        override fun onError(code: Int, msg: String?) {
           // 10919 ends the session: the user is signed out and sent to login, and error is not
           // called for this code.
           if(code==10919){
               UserInfoUtils.getInstance().outLogin()
               AroUtils.goLoginActivity()
           }else{
               // A null message reaches the caller as an empty string, and with no error lambda
               // the failure is dropped.
               error?.invoke(code,msg ?: "")
           }
        }

        // Nothing happens here, so neither success nor the sync runs when login reports it is
        // already done.
        override fun onAlreadySuccess() {
        }
    },way)
}
/**
 * Same flow as loginBy, but ing is called while authentication is in progress, and way is not
 * logged.
 */
fun IMManager.loginByWIng(
    tokenId: String?,
    success: (() -> Unit),
    error: ((Int, String) -> Unit)? = null,
    ing:( ()->Unit)?=null,
    way:String?=null

) {
    login(tokenId, object : IMLoginCallBack {
        override fun onSuccess() {
            Mloger.e("--------------------------------loginByWIng" )
            nextGetData()
            success()
        }

        override fun onError(code: Int, msg: String?) {
            if(code==10919){
                UserInfoUtils.getInstance().outLogin()
                AroUtils.goLoginActivity()
            }else{
                error?.invoke(code,msg ?: "")
            }
        }

        override fun onAuthIng() {
            Mloger.d("[notify] onAuthIng")
            ing?.invoke()

        }
    },way)
}
/**
 * Runs the steps in order: offline chats, friends, groups, notices, offline text and customer
 * messages, the send proxy, config, web login, tasks and read marks.
 */
private fun nextGetData(){
    mLaunchJob(mDefault) {
        //获取所有本地离线 聊天记录
        IMOfflineManager.getInstance().getOfflineMsgWithChatId()
        //更新本地好友列表
        IMFriendsManager.getInstance().updateSessionFriendsList()

        //更新本地群组列表
        IMGroupManager.getInstance().updateSessionGroupList()
        //请求通知消息
        SystemNotificationAccount.getHttpNotice()
        //请求收到红包消息
        SaveMoneyAccount.getOfflineTextMsg()
        //客服离线消息
        IMCustomerOfflineManager.getInstance().getCustomerOffline()
        //启动网络消息发送管理
        ChatMsgSendProxy.getInstance().start()
        AroProviderUtils.getInstance().getIMCache()?.getConfigSwitch()

         // Sends opWebLoginSend with an empty body once the pulls above have been issued.
         IMWebSocket.getInstance().sendMsg(WSEnum.opWebLoginSend,"")
        //任务管理
        IMTaskManager.getInstance().sendTaskWithWait()
        //标记消息阅读
        ChatMsgReadMarkManager.getInstance().sendMsgReadStatus()
        // Read status goes out for private chats first, then for groups.
        ChatMsgReadMarkManager.getInstance().sendGroupMsgReadStatus()
        //IM长连接成功
        AppLifeCycleManager.onIMSocketConnectSuss()
    }


}
