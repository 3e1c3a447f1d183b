/*
 * Decodes a long-connection reply into a List<BeanFriendGroup> for back. A JSON null element
 * reports success with null data. Any other element is parsed as described below before onSuss is
 * called. Any exception along the way yields onFail(-1000, HttpCons.ERROR_NET, null).
 */
package com.jallalia.lib.im.http

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.jallalia.lib.cons.HttpCons
import com.jallalia.lib.http.BaseSocketApi
import com.jallalia.lib.http.SocketDataBack
import com.jallalia.lib.utlis.ZstdHelper
import com.jallalia.utlis.Base64Utils
import com.tencent.mars.xlog.Mloger

class UserInFriendGroupsSuccessHandler(
    val back: SocketDataBack<Any?>,
    val cmdOP: Int,
    val host: String,
    val api: BaseSocketApi
) : (Any?, String) -> Unit {
    override fun invoke(o: Any?, msg: String) {
        if (o is JsonElement) {
            if (o.isJsonNull) {
                back.onSuss?.invoke(null, msg)
            } else {
                try {
                    // Only cmdOP 252 decodes text first. The host comparison uses exact string
                    // equality, so for example "/relation/friends/" with a trailing slash takes
                    // the Base64 path.
                    val data: Any? = if (cmdOP == 252) {
                        // These hosts deliver zstd-compressed payloads, all others Base64-encoded UTF-8
                        val dataString = if (host == "/group/members"
                            || host == "/relation/friends"
                            || host == "/message/group/msg_read_list"
                        ) ZstdHelper.parse(o.toString())
                        else String(Base64Utils.decode(o.toString()))

                        Mloger.d("host: $host\ndata: $dataString")

                        api.gson.fromJson(
                            dataString,
                            UserInFriendGroupsStringTypeToken().type
                        )
                    } else Gson().fromJson(
                        o,
                        UserInFriendGroupsElementTypeToken().type
                    )

                    back.onSuss?.invoke(data, msg)
                } catch (e: Exception) {
                    e.printStackTrace()
                    Mloger.e("长连接消息解析失败$e")
                    back.onFail?.invoke(-1000, HttpCons.ERROR_NET, null)
                }
            }
        } else if (o !is String) {
            // Reached for null or for any value that is neither a JsonElement nor a String, so o =
            // null gives onSuss(null, msg), while a plain String leaves back uncalled.
            back.onSuss?.invoke(null, msg)
        }
    }
}
