/*
 * Turns one long-connection reply into a List<BeanVipInviter> for back. For cmdOp 252, a
 * JsonElement's text is unpacked (ZstdHelper for three hosts, Base64 otherwise) and parsed with
 * the api's Gson. Other cmdOp values parse the element directly with a new Gson. The result
 * reaches back.onSuss with p2, and any exception during decoding, parsing or that call reaches
 * back.onFail.
 */
package com.jallalia.module.wallet.pay.http

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.jallalia.lib.cons.HttpCons
import com.jallalia.lib.http.BaseSocketApi
import com.jallalia.lib.http.SocketDataBack
import com.jallalia.module.wallet.pay.bean.BeanVipInviter
import com.jallalia.lib.utlis.ZstdHelper
import com.jallalia.utlis.Base64Utils
import com.tencent.mars.xlog.Mloger

class VipInviteRecordSocketCallback(
    val back: SocketDataBack<List<BeanVipInviter>>,
    val cmdOp: Int,
    val host: String,
    private val api: BaseSocketApi,
) : (Any?, String) -> Unit {
    override fun invoke(p1: Any?, p2: String) {
        when (p1) {
            is JsonElement -> {
                // A JSON null is treated as success: onSuss gets null and parsing is skipped.
                if (p1.isJsonNull) {
                    back.onSuss?.invoke(null, p2)
                    return
                }
                //对数据解析
                try {
                    when (cmdOp) {
                        252 -> {
                            val typeToken = VipInviteRecordStringTypeToken().type
                            // Only these three exact host paths use ZstdHelper; all other hosts
                            // are decoded as Base64 text.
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
                            val typeToken = VipInviteRecordJsonTypeToken().type
                            Gson().fromJson<Any>(p1, typeToken)
                        }
                    }.let {
                        // Still inside the try, so a throw from onSuss is turned into the failure
                        // callback.
                        back.onSuss?.invoke(it as List<BeanVipInviter>?, p2)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    Mloger.e("长连接消息解析失败" + e)
                    // Every failure here reports -1000 with HttpCons.ERROR_NET and no payload,
                    // whatever the exception was.
                    back.onFail?.invoke(-1000, HttpCons.ERROR_NET, null)
                }
            }
            is String -> {
                //字符串结果不回调
            }
            else -> {
                // A null payload, or any type other than String and JsonElement, counts as success
                // with a null list; String payloads get no callback.
                back.onSuss?.invoke(null, p2)
            }
        }
    }
}
