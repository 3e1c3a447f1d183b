/*
 * Decodes a long-connection reply into a List<BeanVipAward> and reports it through back. A
 * non-null JsonElement is parsed in one of two ways chosen by cmdOp. For 252, its string form is
 * first unpacked, by ZstdHelper for three hosts or by Base64 otherwise, then read with the api's
 * shared Gson. For any other cmdOp, the element is read by a fresh Gson. Success goes to onSuss
 * with p2, and any exception goes to onFail with code -1000.
 */
package com.jallalia.module.wallet.pay.http

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import com.jallalia.lib.cons.HttpCons
import com.jallalia.lib.http.BaseSocketApi
import com.jallalia.lib.http.SocketDataBack
import com.jallalia.lib.utlis.ZstdHelper
import com.jallalia.module.wallet.pay.bean.BeanVipAward
import com.jallalia.utlis.Base64Utils
import com.tencent.mars.xlog.Mloger

class VipAwardSocketCallback(
    val back: SocketDataBack<List<BeanVipAward>>,
    val cmdOp: Int,
    val host: String,
    private val api: BaseSocketApi,
) : (Any?, String) -> Unit {
    override fun invoke(p1: Any?, p2: String) {
        when (p1) {
            is JsonElement -> {
                // JSON null is passed on as a success with a null list before any decoding.
                if (p1.isJsonNull) {
                    back.onSuss?.invoke(null, p2)
                    return
                }
                //对数据解析
                try {
                    when (cmdOp) {
                        252 -> {
                            // The anonymous subclass keeps the List<BeanVipAward> type argument at
                            // runtime, so Gson builds BeanVipAward elements rather than generic
                            // maps.
                            val typeToken = object : TypeToken<List<BeanVipAward>>() {}.type
                            // Host decides the unpacking: these three paths use ZstdHelper, and
                            // every other host uses Base64.
                            val data = if (host == "/group/members"
                                || host == "/relation/friends"
                                || host == "/message/group/msg_read_list"
                            ) {
                                ZstdHelper.parse(p1.toString())
                            } else {
                                String(Base64Utils.decode(p1.toString()))
                            }
                            Mloger.d("host: $host\ndata: $data")
                            api.gson.fromJson<Any>(data ,typeToken)
                        }
                        else -> {
                            val typeToken = object : TypeToken<List<BeanVipAward>>() {}.type
                            Gson().fromJson<Any>(p1, typeToken)
                        }
                    }.let {
                        // Because this is still inside the try, an exception thrown by onSuss
                        // itself also ends in onFail.
                        back.onSuss?.invoke(it as List<BeanVipAward>?, p2)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    Mloger.e("长连接消息解析失败" + e)
                    back.onFail?.invoke(-1000, HttpCons.ERROR_NET, null)
                }
            }
            is String -> {
                //字符串结果不回调
            }
            else -> {
                // Null and other non-String, non-JsonElement payloads count as success with no
                // data.
                back.onSuss?.invoke(null, p2)
            }
        }
    }
}
