/*
 * Sends the QR-code requests over the long-lived socket and turns each reply into a typed
 * callback. Both public requests go through sendQrTask, which builds a BaseTaskWrapper with an
 * empty parameter map and registers success and failure handlers. It then queues the wrapper on
 * SocketClient and returns the SocketDataBack at once. Callers set onSuss and onFail on that
 * object; the handlers read them only when a reply arrives, and skip any that are null.
 */
package com.jallalia.m.qrcode.http

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import com.jallalia.lib.cons.HttpCons
import com.jallalia.lib.http.BaseSocketApi
import com.jallalia.lib.http.BaseTaskWrapper
import com.jallalia.lib.http.SocketDataBack
import com.jallalia.lib.scoket.SocketClient
import com.jallalia.lib.utlis.ZstdHelper
import com.jallalia.m.qrcode.bean.BeanUserQr
import com.jallalia.utlis.Base64Utils
import com.tencent.mars.xlog.Mloger

object ScanSocketApi : BaseSocketApi() {

    override var cmdOP = 252



    /**
     *获取二维码
     */
    fun relationNQr(): SocketDataBack<BeanUserQr> = sendQrTask("/relation/nQr")

    /**
     * 刷新二维码
     */
    fun relationReQr(): SocketDataBack<Any> = sendQrTask("/relation/reQr")

    /**
     * 发送长连接请求，并把返回数据解析为 T
     */
    private inline fun <reified T> sendQrTask(host: String): SocketDataBack<T> {
        val map = HashMap<String, Any>()
        val back = SocketDataBack<T>()
        // The opcode is captured locally, so the decoding branch uses the value from when this
        // task was built even if cmdOP is reassigned later.
        val cmdOP = this.cmdOP
        val wrapper = BaseTaskWrapper(host, map, outTimer, cmdOP, true)
        wrapper.setOnSuss { data: Any?, msg: String ->
            if (data is JsonElement) {
                if (data.isJsonNull) {
                    back.onSuss?.invoke(null, msg)
                    return@setOnSuss
                }
                try {
                    val result: T
                    // With opcode 252 the payload is a string: the three listed hosts go to
                    // ZstdHelper, and every other host is Base64-decoded as UTF-8; the result is
                    // then parsed with getGson.
                    if (cmdOP == 252) {
                        // 部分接口数据为 zstd 压缩，其余为 base64 编码
                        val json = if (host != "/group/members"
                            && host != "/relation/friends"
                            && host != "/message/group/msg_read_list"
                        ) {
                            String(Base64Utils.decode(data.toString()), Charsets.UTF_8)
                        } else {
                            ZstdHelper.parse(data.toString())
                        }
                        Mloger.d("host: $host\ndata: $json")
                        // The reified T lets TypeToken capture the full generic type, which is why
                        // sendQrTask must be inline.
                        result = getGson().fromJson(json, object : TypeToken<T>() {}.type)
                    } else {
                        result = Gson().fromJson(data, object : TypeToken<T>() {}.type)
                    }
                    back.onSuss?.invoke(result, msg)
                } catch (e: Exception) {
                    e.printStackTrace()
                    Mloger.e("长连接消息解析失败$e")
                    back.onFail?.invoke(-1000, HttpCons.ERROR_NET, null)
                }
                return@setOnSuss
            }
            // A String payload produces no callback at all; any other non-JSON payload, null
            // included, reports success with a null result.
            if (data !is String) {
                back.onSuss?.invoke(null, msg)
            }
        }.setOnFail { code: Int, errMsg: String, data: Any? ->
            back.onFail?.invoke(code, errMsg, data as? JsonElement)
        }
        // The task is queued only after both handlers are attached to the wrapper.
        SocketClient.sendTask(wrapper)
        return back
    }
}
