/*
 * Keeps one authorization record per key in im_auth and refreshes its updatetime from the device
 * clock. Every lookup and update puts the key into a quoted SQL literal with each single quote
 * doubled.
 */
package com.jallalia.lib.db.mgr

import com.jallalia.im.basic.bean.BeanAuth
import com.jallalia.lib.db.core.insert
import com.jallalia.lib.db.core.select
import com.jallalia.lib.db.core.update
import com.jallalia.lib.db.mgr.base.BaseDBManager
import com.jallalia.lib.db.parser.AuthRowParser
import org.jetbrains.anko.db.parseOpt

/**
 * Uses db directly, never newDB, so no call here has a null fallback.
 */
class AuthDBManager : BaseDBManager() {
    /**
     * description	:创建授权记录
     */
    fun createAuth(auth: BeanAuth) {
        db.insert(
            "im_auth",
            "name" to auth.name,
            "sv" to auth.sv,
            "key" to auth.key,
            "icon" to auth.icon,
            "updatetime" to System.currentTimeMillis()
        )
    }

    /**
     * description	:创建授权记录
     */
    fun createAuth(key: String, name: String, icon: String, sv: String) {
        db.insert(
            "im_auth",
            "name" to name,
            "sv" to sv,
            "key" to key,
            "icon" to icon,
            "updatetime" to System.currentTimeMillis()
        )
    }


    /**
     * Only updatetime changes. A key with no row updates nothing and raises no error.
     */
    fun updateAuth(key: String) {
        db.update(
            "im_auth",
            "updatetime" to System.currentTimeMillis()
        ).whereArgs("key = '${key.replace("'", "''")}'").exec()
    }

    /**
     * description	:获取授权记录
     */
    fun getAuth(key: String): BeanAuth? {
        // Anko's parseOpt returns null when no row matches and throws if more than one row shares
        // the key.
        return db.select("im_auth")
            .whereArgs("key = '${key.replace("'", "''")}'")
            ?.doExec()
            ?.use { c -> c.parseOpt(AuthRowParser()) }
    }
}
