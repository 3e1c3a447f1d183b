/*
 * Handles logout steps for the IM module: it sends the logout operation over the IM websocket with
 * the user's token id. If a call is active, it ends the call first. Separately, it closes every
 * activity except LoginActivity.
 */
package com.jallalia.module.im

import com.alibaba.android.arouter.facade.annotation.Route
import android.content.Context
import com.jallalia.lib.app.AppManager
import com.jallalia.lib.arouter.provider.ILogOut
import com.jallalia.lib.framework.extend.mDelay
import com.jallalia.lib.framework.extend.mLaunchJob
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.oldsocket.IMWebSocket
import com.jallalia.lib.oldsocket.enums.WSEnum
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.module.login.ui.login.LoginActivity
import com.jallalia.module.rtcui.RtcStarer
import com.tencent.mars.xlog.Mloger

@Route(path = "/i_im/out")
class IMOutLogin : ILogOut {
    override fun init(context: Context?) {
    }

    //向IM发送登出
    override fun sendOutLoginMsg() {
        Mloger.d("--------------通话状态  ${RtcStarer.isNowInRtc()}")
        // During a call, ending it and sending happen in a main-dispatcher coroutine with a 500 ms
        // gap between them.
        if (RtcStarer.isNowInRtc()) {
            mLaunchJob(mMain) {
                RtcStarer.forceEndRtc()
                mDelay(500)
                // The non-null assertion on the token id throws here, inside the coroutine, if no
                // token is stored.
                IMWebSocket.instance.sendMsg(WSEnum.opOutLoginSend, UserInfoUtils.instance.getTokenId()!!)
            }
        } else {
            // With no call, the send runs at once, and a missing token id throws straight out of
            // sendOutLoginMsg.
            IMWebSocket.instance.sendMsg(WSEnum.opOutLoginSend, UserInfoUtils.instance.getTokenId()!!)
        }
    }


    //关闭登录相关所有的Activity，只剩下一个Login
    override fun finishOtherActivity() {
        AppManager.instance.finishOthersActivitys(LoginActivity::class.java)
    }
}
