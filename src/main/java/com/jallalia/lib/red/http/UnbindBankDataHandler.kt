/*
 * Converts a socket reply for unbinding a bank card into a BeanBase callback. The decode path
 * depends on cmdOp. For 0xfc, the element's text is zstd-decompressed for three list hosts or
 * Base64-decoded to UTF-8 otherwise, then logged and parsed with api.gson. Any other cmdOp maps
 * the element directly with a fresh Gson. A JSON null element, or a payload that is neither a
 * JsonElement nor a String, gives a null success. A String payload triggers no callback.
 */
package com.jallalia.lib.red.http

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import com.jallalia.lib.bean.BeanBase
import com.jallalia.lib.cons.HttpCons
import com.jallalia.lib.http.BaseSocketApi
import com.jallalia.lib.http.SocketDataBack
import com.jallalia.lib.utlis.ZstdHelper
import com.jallalia.utlis.Base64Utils
import com.tencent.mars.xlog.Mloger
import kotlin.text.Charsets

class UnbindBankDataHandler(
    private val back: SocketDataBack<BeanBase>,
    private val cmdOp: Int,
    private val host: String,
    private val api: BaseSocketApi
) : (Any?, String) -> Unit {
    override fun invoke(jsonData: Any?, msg: String) {
        if (jsonData is JsonElement) {
            // JSON null means no body, so success is reported without parsing.
            if (jsonData.isJsonNull) {
                back.onSuss?.invoke(null, msg)
            } else {
                try {
                    val parsed: Any?
                    if (cmdOp == 0xfc) {
                        //列表类接口为zstd压缩，其余为base64编码
                        val dataStr = if (
                            host == "/group/members" || host == "/relation/friends"
                            || host == "/message/group/msg_read_list"
                        ) {
                            // ZSTD解压缩
                            ZstdHelper.parse(jsonData.toString())
                        } else {
                            val decode = Base64Utils.decode(jsonData.toString())
                            String(decode, Charsets.UTF_8)
                        }
                        Mloger.d("host: $host\ndata: $dataStr")
                        // For example, cmdOp 0xfc with host "/relation/friends" reaches this parse
                        // through the zstd branch, while 0xfc with any other host reaches it
                        // through the Base64 branch.
                        parsed = api.gson.fromJson(dataStr, object : TypeToken<BeanBase>() {}.type)
                    } else {
                        // Non-0xfc replies carry the bean inline as JSON, so no decoding step is
                        // applied.
                        parsed = Gson().fromJson(jsonData, object : TypeToken<BeanBase>() {}.type)
                    }
                    back.onSuss?.invoke(parsed as BeanBase?, msg)
                } catch (ex: Exception) {
                    // Decode, decompression, JSON or cast failures all collapse into the fixed
                    // code -1000 with ERROR_NET; the real exception is only printed and logged.
                    ex.printStackTrace()
                    Mloger.e("长连接消息解析失败$ex")
                    back.onFail?.invoke(
                        -1000,
                        HttpCons.ERROR_NET,
                        null
                    )
                }
            }
        } else if (jsonData !is String) {
            back.onSuss?.invoke(null, msg)
        }
    }
}
