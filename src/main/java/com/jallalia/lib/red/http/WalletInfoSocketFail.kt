/*
 * Sends a wallet info socket failure on to back.onFail, with the payload kept only when it is a
 * JsonElement and replaced by null otherwise.
 */
package com.jallalia.lib.red.http

import com.google.gson.JsonElement
import com.jallalia.lib.http.SocketDataBack
import com.jallalia.lib.red.bean.BeanWalletInfo

/** 获取钱包信息  */
internal class WalletInfoSocketFail(private val back: SocketDataBack<BeanWalletInfo>) :
    Function3<Int, String, Any?, Unit> {
    override fun invoke(errorCode: Int, errorMsg: String, data: Any?) {
        back.onFail?.invoke(
            errorCode,
            errorMsg,
            if (data is JsonElement) data else null
        )
    }
}
