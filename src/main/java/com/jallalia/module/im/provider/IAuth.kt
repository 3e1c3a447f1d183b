/*
 * Routed provider that records authorizations per key in the local auth database and checks
 * whether a stored one falls within a 30-day window.
 */
package com.jallalia.module.im.provider

import com.alibaba.android.arouter.facade.annotation.Route
import android.content.Context
import com.jallalia.lib.arouter.provider.IIAuth
import com.jallalia.lib.db.mgr.AuthDBManager
import com.jallalia.lib.utlis.LogUtil
import com.jallalia.lib.utlis.TimeUtils

@Route(path = "/i_im/auth")
class IAuth : IIAuth {

    override fun init(context: Context) {}

    override fun isAuthOutTime(key: String): Boolean {
        // With no stored record for the key, the result is false. The span unit is 86400000 ms,
        // one day. For example, a record from 10 days ago gives 10, which is under 30, so the
        // result is true.
        val auth = AuthDBManager().getAuth(key) ?: return false
        // span in days
        LogUtil.e("--------------" + TimeUtils.getTimeSpanByNow(auth.time, 86400000))
        return TimeUtils.getTimeSpanByNow(auth.time, 86400000) < 30
    }

    /**
     * key must be non-null. name, icon and sv must be non-null only when no record exists, because
     * an existing record is updated by key alone.
     */
    override fun addOrUpAuth(key: String?, name: String?, icon: String?, sv: String?) {
        val dbManager = AuthDBManager()
        val auth = dbManager.getAuth(key!!)
        if (auth == null) {
            dbManager.createAuth(key, name!!, icon!!, sv!!)
        } else {
            dbManager.updateAuth(key)
        }
    }
}
