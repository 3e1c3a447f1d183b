/*
 * Decodes a socket response into GroupReceiveInfo and delivers it to back. The payload kind, plus
 * the cmdOp and host fixed at construction, choose between a null path, an encoded-text path and a
 * JSON-tree path; a decoding error becomes onFail with code -1000.
 */
package com.jallalia.lib.red.http

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.jallalia.lib.cons.HttpCons
import com.jallalia.lib.http.BaseSocketApi
import com.jallalia.lib.http.SocketDataBack
import com.jallalia.lib.red.bean.GroupReceiveInfo
import com.jallalia.lib.utlis.ZstdHelper
import com.jallalia.utlis.Base64Utils
import com.tencent.mars.xlog.Mloger

/**
 * 获取群红包领取记录
 */
class GroupReceiveRecordSuccessHandler(val back: SocketDataBack<GroupReceiveInfo>, val cmdOp: Int,val host: String,val api: BaseSocketApi) : Function2<Any?, String, Unit> {
    override fun invoke(t: Any?, msg: String) {
        if (t is JsonElement) {
            // A JSON null skips parsing and succeeds with a null result.
            if (t.isJsonNull) {
                back?.onSuss?.invoke(null, msg)
                return
            }

            try {
                // With cmdOp 252 and host "/group/members" the text goes through ZstdHelper, and
                // with 252 and another host through Base64Utils; any other cmdOp, such as 1, reads
                // the tree directly.
                var result =
                    if (cmdOp == 252) {
                        // these hosts arrive zstd-compressed, all others base64-encoded
                        val s = if (host == "/group/members" || host == "/relation/friends" || host == "/message/group/msg_read_list") {
                            ZstdHelper.parse(t.toString())
                        } else {
                            Base64Utils.decode(t.toString()).toString(Charsets.UTF_8)
                        }
                        Mloger.d("host: $host\ndata: $s")
                        api.gson.fromJson<GroupReceiveInfo?>(
                            s,
                            GroupReceiveRecordStringToken().type
                        )
                    } else {
                        // A new default Gson is used here, not api.gson.
                        Gson().fromJson<GroupReceiveInfo?>(
                            t,
                            GroupReceiveRecordJsonToken().type
                        )
                    }
                // onSuss runs inside the try, so an exception it throws is also reported through
                // onFail.
                back?.onSuss?.invoke(result, msg)
                return
            } catch (e: Exception) {
                e.printStackTrace()
                Mloger.e("${"长连接消息解析失败"}$e")
                back?.onFail?.invoke(-1000, HttpCons.ERROR_NET,null)
                return
            }
        }
        // A String payload gets no callback; null or any other non-JSON value succeeds with a null
        // result.
        if (t !is String) {
            back?.onSuss?.invoke(null, msg)
        }
    }

}
