/*
 * Socket request helpers that send a task through SocketClient and hand results back through a
 * SocketDataBack. Each method builds a parameter map and a BaseTaskWrapper for a fixed host and
 * the object's op code. It then decodes the JSON payload into the target type and forwards success
 * or failure to the returned callback holder. Both methods share the same decode path, which
 * depends on the op code and on a short list of hosts.
 */
package com.jallalia.lib.red.http

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import com.jallalia.lib.cons.HttpCons
import com.jallalia.lib.http.BaseSocketApi
import com.jallalia.lib.http.BaseTaskWrapper
import com.jallalia.lib.http.SocketDataBack
import com.jallalia.lib.red.bean.BeanAnn
import com.jallalia.lib.scoket.SocketClient
import com.jallalia.lib.utlis.ZstdHelper
import com.jallalia.utlis.Base64Utils
import com.tencent.mars.xlog.Mloger

object MailSocketApi : BaseSocketApi() {


    /**
     * Read once per request into a local, so the op sent and the op checked while decoding always
     * agree for that request.
     */
    override var cmdOP = 252

    /**
     * 钱包公告
     */
    fun getMoneyAnn(id: Long): SocketDataBack<BeanAnn> {
        val map = getMap()
        // The announcement query is keyed by send_time, which gets the caller's id as its value.
        map["send_time"] = id
        val back = SocketDataBack<BeanAnn>()
        val host = "/index/money_ann"
        val op = cmdOP
        // The final true argument is passed straight to BaseTaskWrapper, so its meaning lives in
        // that class.
        val wrapper = BaseTaskWrapper(host, map, outTimer, op, true)
        wrapper.setOnSuss { o, msg ->
            if (o is JsonElement) {
                // A JSON null payload counts as success with a null result rather than as a
                // failure.
                if (o.isJsonNull) {
                    back.onSuss?.invoke(null, msg)
                    return@setOnSuss
                }
                try {
                    val result: BeanAnn? = if (op == 252) {
                        // 这几个接口的数据为 zstd 压缩，其余为 Base64 编码
                        val data = if (host != "/group/members"
                            && host != "/relation/friends"
                            && host != "/message/group/msg_read_list"
                        ) {
                            // The host here is /index/money_ann, which is not in the list above,
                            // so the payload is Base64-decoded into UTF-8 JSON.
                            val decodedData = Base64Utils.decode(o.toString())
                            String(decodedData, Charsets.UTF_8)
                        } else {
                            ZstdHelper.parse(o.toString())
                        }
                        Mloger.d("host: $host\ndata: $data")
                        gson.fromJson(data, object : TypeToken<BeanAnn>() {}.type)
                    } else {
                        // For any other op the JsonElement is mapped directly, with a new Gson
                        // instance.
                        Gson().fromJson(o, object : TypeToken<BeanAnn>() {}.type)
                    }
                    back.onSuss?.invoke(result, msg)
                } catch (e: Exception) {
                    e.printStackTrace()
                    Mloger.e("\u957f\u8fde\u63a5\u6d88\u606f\u89e3\u6790\u5931\u8d25$e")
                    // Any decode or parse error is reported as code -1000 with HttpCons.ERROR_NET
                    // and no payload.
                    back.onFail?.invoke(-1000, HttpCons.ERROR_NET, null)
                }
                return@setOnSuss
            }
            // A String payload triggers no callback at all, while any other non-JSON object gives
            // success with null.
            if (o !is String) {
                back.onSuss?.invoke(null, msg)
            }
        }.setOnFail { code, errMsg, o ->
            back.onFail?.invoke(code, errMsg, o as? JsonElement)
        }
        // The holder is returned after sending, so callers attach onSuss and onFail to it; results
        // only arrive through the wrapper callbacks.
        SocketClient.sendTask(wrapper)
        return back
    }

    /**
     * 查询 VIP 开关状态
     */
    fun checkVipPermission(): SocketDataBack<Boolean> {
        // Uses an empty map instead of getMap(), so no shared base parameters are added.
        val map = HashMap<String, Any>()
        val back = SocketDataBack<Boolean>()
        val host = "/vip/switch"
        val op = cmdOP
        val wrapper = BaseTaskWrapper(host, map, outTimer, op, true)
        wrapper.setOnSuss { o, msg ->
            if (o is JsonElement) {
                if (o.isJsonNull) {
                    back.onSuss?.invoke(null, msg)
                    return@setOnSuss
                }
                try {
                    val result: Boolean? = if (op == 252) {
                        // 这几个接口的数据为 zstd 压缩，其余为 Base64 编码
                        val data = if (host != "/group/members"
                            && host != "/relation/friends"
                            && host != "/message/group/msg_read_list"
                        ) {
                            val decodedData = Base64Utils.decode(o.toString())
                            String(decodedData, Charsets.UTF_8)
                        } else {
                            ZstdHelper.parse(o.toString())
                        }
                        Mloger.d("host: $host\ndata: $data")
                        // The decoded text must be a bare JSON boolean; a null result can still
                        // arrive from the JSON-null branch.
                        gson.fromJson(data, object : TypeToken<Boolean>() {}.type)
                    } else {
                        Gson().fromJson(o, object : TypeToken<Boolean>() {}.type)
                    }
                    back.onSuss?.invoke(result, msg)
                } catch (e: Exception) {
                    e.printStackTrace()
                    Mloger.e("\u957f\u8fde\u63a5\u6d88\u606f\u89e3\u6790\u5931\u8d25$e")
                    back.onFail?.invoke(-1000, HttpCons.ERROR_NET, null)
                }
                return@setOnSuss
            }
            if (o !is String) {
                back.onSuss?.invoke(null, msg)
            }
        }.setOnFail { code, errMsg, o ->
            back.onFail?.invoke(code, errMsg, o as? JsonElement)
        }
        // Same send-then-return order as getMoneyAnn; the holder starts without handlers until the
        // caller sets them.
        SocketClient.sendTask(wrapper)
        return back
    }

}
