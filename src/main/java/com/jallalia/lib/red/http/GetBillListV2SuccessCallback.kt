/*
 * Parses a socket reply into a list of BeanBillV2 and reports it through back. A JSON-null
 * element, a null payload or a payload of another non-String type gives success with null data. A
 * String payload gives no callback. Other elements are decoded for cmdOp 252 or read directly
 * otherwise, and any exception is reported as onFail.
 */
package com.jallalia.lib.red.http

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.jallalia.lib.cons.HttpCons
import com.jallalia.lib.http.BaseSocketApi
import com.jallalia.lib.http.SocketDataBack
import com.jallalia.lib.red.bean.BeanBillV2
import com.jallalia.lib.utlis.ZstdHelper
import com.jallalia.utlis.Base64Utils
import com.tencent.mars.xlog.Mloger

class GetBillListV2SuccessCallback(
    private val back: SocketDataBack<List<BeanBillV2>>,
    private val cmdOp: Int,
    private val host: String,
    private val api: BaseSocketApi
) : (Any?, String) -> Unit {
    override fun invoke(jsonOb: Any?, msg: String) {
        when (jsonOb) {
            is JsonElement -> {
                //data为null 直接回调成功
                if (jsonOb.isJsonNull) {
                    back.onSuss?.invoke(null, msg)
                    return
                }
                try {
                    val parsed: Any? = when (cmdOp) {
                        // With cmdOp 252 the element's string form holds encoded text. The three
                        // listed hosts go through ZstdHelper.parse and the rest through Base64 and
                        // UTF-8, before parsing with api.gson.
                        252 -> {
                            val deStr =
                                if (host == "/group/members" || host == "/relation/friends" || host == "/message/group/msg_read_list") {
                                    ZstdHelper.parse("$jsonOb")
                                } else
                                    String(Base64Utils.decode("$jsonOb"), Charsets.UTF_8)
                            Mloger.d("host: ${host}\ndata: $deStr")
                            api.gson.fromJson(
                                deStr,
                                GetBillListV2StringTypeToken().type
                            )
                        }
                        else -> {
                            // The target is a list, so the element is expected to be a JSON array;
                            // any other shape throws and lands in the catch.
                            val data: Any? = Gson().fromJson(
                                jsonOb,
                                GetBillListV2JsonTypeToken().type
                            )
                            data
                        }
                    }
                    // Only List itself is checked by this cast; element types are erased, so a
                    // list of other objects passes here unnoticed.
                    back.onSuss?.invoke(parsed as List<BeanBillV2>?, msg)
                } catch (e: Exception) {
                    e.printStackTrace()
                    Mloger.e("长连接消息解析失败${e}")
                    back.onFail?.invoke(-1000, HttpCons.ERROR_NET, null)
                }
            }
            //字符串数据不回调
            is String -> {
            }
            else -> {
                back.onSuss?.invoke(null, msg)
            }
        }
    }
}
