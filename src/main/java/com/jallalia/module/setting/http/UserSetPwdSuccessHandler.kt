/*
 * Turns one socket reply into a call on back.onSuss or back.onFail. Only a JsonElement is parsed:
 * with cmdOp 252, its text is decoded by zstd or Base64 (chosen by host) and then parsed with
 * api.gson, while other cmdOp values convert the JSON tree directly with a new Gson. Errors while
 * decoding or parsing become onFail(-1000, HttpCons.ERROR_NET, null), which drops the incoming
 * cmd.
 */
package com.jallalia.module.setting.http

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.jallalia.lib.cons.HttpCons
import com.jallalia.lib.http.BaseSocketApi
import com.jallalia.lib.http.SocketDataBack
import com.jallalia.lib.utlis.ZstdHelper
import com.jallalia.utlis.Base64Utils
import com.tencent.mars.xlog.Mloger

class UserSetPwdSuccessHandler(
    private val back: SocketDataBack<Any>,private val cmdOp: Int,private val host: String,private val api: BaseSocketApi
) : (Any?, String) -> Unit {

    override fun invoke(obj: Any?, cmd: String) {
        if (obj is JsonElement) {
            // A JSON null is reported as success with null data before any decoding is tried.
            if (obj.isJsonNull) {
                back.onSuss?.invoke(null, cmd)
                return
            }
            try {
                val data: Any? = if (cmdOp == 252) {
                    // These hosts send zstd-compressed payloads, the others Base64
                    val content = if (host == "/group/members"
                        || host == "/relation/friends"
                        || host == "/message/group/msg_read_list"
                    ) {
                        ZstdHelper.parse(obj.toString())
                    } else {
                        Base64Utils.decode(obj.toString()).toString(Charsets.UTF_8)
                    }
                    // Written before parsing, so the decoded text is logged even if the parse then
                    // throws.
                    Mloger.d("host: ${host}\ndata: $content")

                    api.gson.fromJson<Any>(
                        content,
                        UserSetPwdParsedTypeToken().type
                    )
                } else {
                    Gson().fromJson<Any>(obj, UserSetPwdJsonTypeToken().type)
                }
                back.onSuss?.invoke(data, cmd)
            } catch (e: Exception) {
                e.printStackTrace()
                Mloger.e("长连接消息解析失败$e")
                back.onFail?.invoke(
                    -1000,
                    HttpCons.ERROR_NET, null
                )
            }


        } else if (obj !is String) {
            // Reached for a null obj or any non-String, non-JSON value; a String obj produces no
            // callback at all.
            back.onSuss?.invoke(null, cmd)
        }

    }
}
