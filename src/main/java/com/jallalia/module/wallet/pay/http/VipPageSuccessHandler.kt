/*
 * Converts a successful VIP page reply into one BeanVipReceiveNum for onSuss. A JSON-null element
 * gives null. With cmdOP 252 the element's text is decoded by Zstd or Base64, depending on host,
 * and then parsed with api.gson. Other commands parse the element tree with a new Gson. Decoding,
 * parsing or callback exceptions become onFail.
 */
package com.jallalia.module.wallet.pay.http

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.jallalia.lib.cons.HttpCons
import com.jallalia.lib.http.BaseSocketApi
import com.jallalia.lib.http.SocketDataBack
import com.jallalia.lib.utlis.ZstdHelper
import com.jallalia.module.wallet.pay.bean.BeanVipReceiveNum
import com.jallalia.utlis.Base64Utils
import com.tencent.mars.xlog.Mloger

/**
 * 【业务】VIP 页面信息 (请求成功)
 */
class VipPageSuccessHandler(private val back: SocketDataBack<BeanVipReceiveNum>, private val cmdOP: Int, private val host: String, private val api: BaseSocketApi) : (Any?, String) -> Unit {

    override fun invoke(o: Any?, msg: String) {
        if (o is JsonElement) {
            if (o.isJsonNull) {
                back.onSuss?.invoke(null, msg)
            } else {
                try {
                    val strList = when (cmdOP) {
                        // 252: 数据为字符串，按接口用 Zstd 或 Base64 解码
                        252 -> {
                            // Only /group/members, /relation/friends and
                            // /message/group/msg_read_list use ZstdHelper; every other host takes
                            // the Base64 branch.
                            var data = if (host == "/group/members" || host == "/relation/friends" || host == "/message/group/msg_read_list") {
                                ZstdHelper.parse(o.toString())
                            } else {
                                String(Base64Utils.decode(o.toString()))
                            }
                            Mloger.d("host: $host\ndata: $data")
                            api.gson.fromJson<BeanVipReceiveNum>(data, VipPageStringTypeToken().type)
                        }

                        else -> {
                            // No decoding happens here, so the element must already hold the
                            // object's JSON.
                            Gson().fromJson<BeanVipReceiveNum>(o, VipPageJsonTypeToken().type)
                        }
                    }
                    // onSuss is called inside the try, so its own exceptions are caught below.
                    back.onSuss?.invoke(strList, msg)
                } catch (ex: Exception) {
                    ex.printStackTrace()
                    Mloger.e("长连接消息解析失败$ex")
                    // Code -1000 with HttpCons.ERROR_NET stands for every parse or decode failure.
                    back.onFail?.invoke(-1000, HttpCons.ERROR_NET, null)
                }

            }
        } else if (o !is String) {
            back.onSuss?.invoke(null, msg)
        }
    }
}
