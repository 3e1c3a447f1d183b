/*
 * Maps a success payload to AlbumListBean<AlbumParentBean> for back.onSuss. Payloads with cmdOP
 * 252 are decoded from Zstd or Base64 text before api.gson reads them, and other JsonElements are
 * mapped with a new Gson. Any exception while decoding or parsing is turned into onFail.
 */
package com.jallalia.encryptalbum.http

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.jallalia.lib.cons.HttpCons
import com.jallalia.lib.http.BaseSocketApi
import com.jallalia.lib.http.SocketDataBack
import com.jallalia.lib.utlis.ZstdHelper
import com.jallalia.utlis.Base64Utils
import com.tencent.mars.xlog.Mloger

class AlbumListSuccessCallback(
    private val back: SocketDataBack<Any>, private val cmdOP: Int, private val host: String,
    private val api: BaseSocketApi
) : (Any?, String) -> Unit {
    override fun invoke(data: Any?, msg: String) {
        if (data is JsonElement) {
            // Checked before the try block, so a JSON null never reaches the decoders.
            if (data.isJsonNull) {
                back.onSuss?.invoke(null, msg)
                return
            }

            try {
                //252 返回的数据需先解码（Zstd 或 Base64）
                val data: Any? = if (cmdOP == 252) {
                    // The match is exact: "/relation/friends" takes Zstd, while
                    // "/relation/friends/" or any other host falls through to Base64.
                    val dataStr = if (host == "/group/members" ||
                        host == "/relation/friends" ||
                        host == "/message/group/msg_read_list"
                    ) {
                        ZstdHelper.parse(data.toString())
                    } else {
                        String(Base64Utils.decode(data.toString()), Charsets.UTF_8)
                    }
                    Mloger.d("host: ${host}\ndata: $dataStr")
                    val t = AlbumListParseType()
                    api.gson.fromJson(dataStr, t.type)
                } else {
                    val t = AlbumListGsonType()
                    Gson().fromJson(data, t.type)
                }
                back.onSuss?.invoke(data, msg)
            } catch (e: Exception) {
                e.printStackTrace()
                Mloger.e("长连接消息解析失败$e")
                back.onFail?.invoke(
                    -1000, HttpCons.ERROR_NET, null
                )
            }
        } else if (data !is String) {
            // Null, or any value that is neither a JsonElement nor a String, is treated as an
            // empty success.
            back.onSuss?.invoke(null, msg)
        }
    }
}
