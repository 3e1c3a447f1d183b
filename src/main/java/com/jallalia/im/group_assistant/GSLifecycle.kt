/*
 * Reacts to app lifecycle callbacks registered under an ARouter provider path. On the first IM
 * socket connection after start or logout, it resends pending group-send records. It also asks the
 * server for the free card-send quota, and the result is kept in MMKV flags. Logout clears the
 * records and resets the connection flag, so the next connection repeats this work. Most other
 * callbacks are empty.
 */
package com.jallalia.im.group_assistant

import android.app.Application
import android.content.Context
import com.jallalia.im.group_assistant.http.GSSocketApi
import com.jallalia.im.group_assistant.utils.GroupSendManager
import com.jallalia.lib.arouter.provider.IAppLifecycle2
import com.jallalia.lib.utlis.MMKVUtils
import com.alibaba.android.arouter.facade.annotation.Route

@Route(path = "/i_gs/app")
class GSLifecycle : IAppLifecycle2 {

    /**
     * Set by the first socket connection and cleared only on logout, so later reconnects in the
     * same session do nothing.
     */
    private var isHavConnect = false
    override fun attachBaseContext(base: Context?) {
    }

    override fun init(context: Context) {
    }

    override fun onCreate(app: Application) {
    }

    override fun onAccountLogin(userId: Long) {
    }

    override fun onAccountOutLogin() {
        isHavConnect = false
        GroupSendManager.getInstance().clearSendRecord()
    }

    override fun onAgreePolicy(app: Application) {
    }

    override fun onScreenPwdChange(isLock: Boolean) {}

    override fun onIMSocketConnectSuss() {
        if (isHavConnect) return
        isHavConnect = true
        GroupSendManager.getInstance().againSendRecord()

        //获取免费加群 发送卡片次数
        getFreeSendCard()
    }

    //获取免费加群 发送卡片次数
    private fun getFreeSendCard() {
        //判断是否获取过剩余次数
        if (MMKVUtils.getInt("guide_gs", "guide_gs_contact", 0) != 0) {
            // Any non-zero flag skips the request: 1 after success, 2 after failure code 600.
            // Other failure codes leave 0, so the request is tried again on a later first
            // connection.
            return
        }

        GSSocketApi.getMassSendCard().setOnSuss { any, msg ->
            MMKVUtils.put("guide_gs", "guide_gs_contact", 1)
            MMKVUtils.put("guide_gs", "guide_gs_main", 1)
        }.setOnFail { code, errMsg, result ->
            if (code == 600) {
                MMKVUtils.put("guide_gs", "guide_gs_contact",2)
                MMKVUtils.put("guide_gs", "guide_gs_main",2)
            }
        }
    }
}
