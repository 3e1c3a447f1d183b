/*
 * Sends the three passphrase requests for secret conversations over the socket through
 * sendSocketTask, each expecting a BeanBase reply. set sends only the new passphrase, update also
 * needs the old one, and reset replaces it using a phone number, its SMS code and regionId. Each
 * call builds a fresh map whose keys are the server's field names.
 */
package com.jallalia.module.setting.http

import com.jallalia.lib.bean.BeanBase
import com.jallalia.lib.http.BaseSocketApi

/**
 * 私密会话口令 (the passphrase of secret conversations, kept as the user's private_password).
 */
object PrivateKoulingApi : BaseSocketApi() {
    /**
     * 0xFC equals 252, the same number the reply handlers in this module compare cmdOp against.
     */
    override var cmdOP: Int = 0xFC

    /**
     * 设置口令
     */
    fun set(password: String) = sendSocketTask<BeanBase>(
        "/user/private_password/set",
        hashMapOf<String, Any?>().apply {
            put("private_password", password)
        }
    )

    /**
     * 修改口令
     */
    fun update(oldPassword: String, password: String) = sendSocketTask<BeanBase>(
        "/user/private_password/update",
        hashMapOf<String, Any?>().apply {
            put("old_private_password", oldPassword)
            put("private_password", password)
        }
    )

    /**
     * 口令找回: by the phone number and its SMS code
     */
    fun reset(cellphone: String, vcode: String, password: String, regionId: String) = sendSocketTask<BeanBase>(
        "/user/private_password/reset",
        hashMapOf<String, Any?>().apply {
            put("cellphone", cellphone)
            put("vcode", vcode)
            put("private_password", password)
            put("regionId", regionId)
        }
    )
}
