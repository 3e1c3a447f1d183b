package com.jallalia.lib.push.huawei

import com.huawei.hms.push.HmsMessageService
import com.jallalia.lib.push.cons.PushCons
import com.jallalia.module.login.utils.PushUtils
import com.jallalia.utlis.SPUtils

class HuaWeiPushService:HmsMessageService() {

    /**
     * Each new token overwrites the previous one under the same key, and goes to the server (for a
     * signed-in user).
     */
    override fun onNewToken(token: String) {
        super.onNewToken(token)
        SPUtils.put(PushCons.SP_PUSH,PushCons.SP_PUSH_HUAWEI_TOKEN,token)
        PushUtils().checkPushIdChange()
    }
}
