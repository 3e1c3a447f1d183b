package com.jallalia.lib.push.huawei

import com.huawei.hms.push.HmsMessageService
import com.jallalia.lib.push.cons.PushCons
import com.jallalia.utlis.SPUtils

class HuaWeiPushService:HmsMessageService() {

    /**
     * Each new token overwrites the previous one under the same key.
     */
    override fun onNewToken(token: String) {
        super.onNewToken(token)
        SPUtils.put(PushCons.SP_PUSH,PushCons.SP_PUSH_HUAWEI_TOKEN,token)
    }
}
