/*
 * Expects a Base64 string payload, decodes it to UTF-8 JSON, parses it with api.gson into a
 * BeanUserTransferInfo and gives that to back.onSuss with the message. Invalid Base64 or malformed
 * JSON goes to back.onFail as -1000 with HttpCons.ERROR_NET.
 */
package com.jallalia.lib.red.http

import android.text.TextUtils
import com.jallalia.lib.cons.HttpCons
import com.jallalia.lib.http.BaseSocketApi
import com.jallalia.lib.http.SocketDataBack
import com.jallalia.lib.red.bean.BeanUserTransferInfo
import com.jallalia.utlis.Base64Utils
import com.tencent.mars.xlog.Mloger
import kotlin.text.Charsets

class GetUserTransferInfoSussCallback(
        private val host: String,private val api:BaseSocketApi, private val back: SocketDataBack<BeanUserTransferInfo>
) : (Any?, String) -> Unit {
    override fun invoke(data: Any?, message: String) {
        if (data is String) {
            try {
                val msg =Base64Utils.decode(data).toString(Charsets.UTF_8)
                Mloger.d("host: $host\ndata: $msg")
                val beanWithDraw = api.gson.fromJson<BeanUserTransferInfo>(msg, GetUserTransferInfoSussToken().type)
                back.onSuss?.invoke(beanWithDraw,message)
            } catch (e: Exception) {
                back.onFail?.run {
                    invoke(-1000, HttpCons.ERROR_NET, null)
                }
            }
        } else {
            // A payload that is not a string, null included, is still treated as success with a
            // null bean. An empty message "" is replaced by HttpCons.ERROR_NET.
            back.onSuss?.invoke(null,if (TextUtils.isEmpty(message)) HttpCons.ERROR_NET else message)
        }
    }
}
