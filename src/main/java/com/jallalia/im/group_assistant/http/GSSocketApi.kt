/*
 * Sends seven mass-send requests over the shared socket connection and turns each reply into a
 * typed result. Each public method fills a parameter map, wraps it in a BaseTaskWrapper with its
 * route, the inherited outTimer and cmdOP, and passes it to SocketClient.sendTask. It then returns
 * a SocketDataBack right away; the caller assigns onSuss and onFail on it. When a reply arrives
 * with cmdOP 252, a JsonElement payload is decoded from Base64 (or zstd for three named routes)
 * into UTF-8 JSON, logged and parsed by Gson into the method's type. With any other cmdOP, Gson
 * reads the element directly. A parse error becomes onFail with code -1000.
 */
package com.jallalia.im.group_assistant.http

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import com.jallalia.im.group_assistant.bean.BeanBuyCard
import com.jallalia.im.group_assistant.bean.BeanBuyRecord
import com.jallalia.im.group_assistant.bean.BeanCardTime
import com.jallalia.im.group_assistant.bean.BeanGSMessage
import com.jallalia.lib.cons.HttpCons
import com.jallalia.lib.http.BaseSocketApi
import com.jallalia.lib.http.BaseTaskWrapper
import com.jallalia.lib.http.SocketDataBack
import com.jallalia.lib.scoket.SocketClient
import com.jallalia.lib.utlis.ZstdHelper
import com.jallalia.utlis.Base64Utils
import com.tencent.mars.xlog.Mloger

/**
 * Being an object, there is one shared instance, so cmdOP and the inherited gson and outTimer are
 * the same for every request made through it.
 */
object GSSocketApi : BaseSocketApi() {
    /**
     * Sent with every task and checked again inside every reply handler. 252 selects the
     * encoded-string decode path; any other value makes Gson read the JsonElement as is. The
     * handler reads this property when the reply arrives, not when the request is sent. Changing
     * it between send and reply therefore changes how an in-flight reply is decoded.
     */
    override var cmdOP = 252


    /**
     * 获取商品列表
     */
    fun getMassCardList(): SocketDataBack<List<BeanBuyCard>> {
        // Request fields for this route; only the platform marker is sent.
        val map = HashMap<String, Any>()
        map["os"] = "android"
        // The route is used twice: as the task's address, and inside the handler to choose the
        // decoder. "/massCard/list" is not one of the three zstd routes, so this reply always
        // takes the Base64 branch.
        val host = "/massCard/list"
        // Created before the task so both handlers can close over it; the same object is returned
        // to the caller, who sets its callbacks.
        val back = SocketDataBack<List<BeanBuyCard>>()
        // The handler receives the raw payload as an untyped value plus a server message, and
        // branches on the payload's runtime type.
        val task =
            BaseTaskWrapper(host, map, outTimer, cmdOP, true).setOnSuss { data, msg ->
                when (data) {
                    is JsonElement -> {
                        // A JSON null payload counts as success with a null bean, so onSuss must
                        // accept null even when the request succeeded.
                        if (data.isJsonNull) {
                            back.onSuss?.invoke(null, msg)
                        } else {
                            // The whole decode chain sits inside this try, so a bad Base64 string,
                            // a zstd failure or a Gson mismatch all end in onFail instead of
                            // escaping the socket callback.
                            try {
                                val bean: List<BeanBuyCard>? = if (cmdOP == 252) {
                                    // 这几个接口的数据是 zstd 压缩的, 其余为 Base64
                                    val jsonData: String = if (host != "/group/members" && host != "/relation/friends" && host != "/message/group/msg_read_list") {
                                        String(Base64Utils.decode(data.toString()), Charsets.UTF_8)
                                    } else {
                                        ZstdHelper.parse(data.toString())
                                    }
                                    // Logs the route and the full decoded JSON at debug level for
                                    // every successful decode.
                                    Mloger.d("host: $host\ndata: $jsonData")
                                    // The anonymous TypeToken subclass keeps the element type at
                                    // runtime. Without it Gson would fill the list with generic
                                    // maps instead of BeanBuyCard objects.
                                    gson.fromJson(
                                        jsonData,
                                        object : TypeToken<List<BeanBuyCard>>() {}.type
                                    )
                                } else {
                                    // This branch builds a fresh Gson instance and does not use
                                    // the inherited gson.
                                    Gson().fromJson(
                                        data,
                                        object : TypeToken<List<BeanBuyCard>>() {}.type
                                    )
                                }
                                // The bean can still be null here if the decoded text itself is
                                // the JSON literal null.
                                back.onSuss?.invoke(bean, msg)
                            } catch (e: Exception) {
                                e.printStackTrace()
                                Mloger.e("长连接消息解析失败$e")
                                // Any parse failure is reported with the fixed code -1000, the
                                // HttpCons.ERROR_NET message and no payload, so callers can tell
                                // it apart from server-side failures only by that code.
                                back.onFail?.invoke(-1000, HttpCons.ERROR_NET, null)
                            }
                        }
                    }
                    is String -> {

                    }
                    else -> back.onSuss?.invoke(null, msg)

                }
            }.setOnFail { code, errMsg, data ->
                back.onFail?.invoke(code, errMsg, if (data is JsonElement) data else null)
            }
        // The task is queued before the SocketDataBack is returned. Callbacks are looked up with
        // ?. only when a reply is handled, so whatever is assigned by then is used, and an
        // unassigned callback is skipped.
        SocketClient.sendTask(task)
        return back
    }

    /**
     * 获取私聊群发次数
     */
    fun getMassCardTimes(phone: String? = null): SocketDataBack<BeanCardTime> {
        val map = HashMap<String, Any>()
        // When phone is null the key is left out of the map entirely rather than sent as null. For
        // example, getMassCardTimes() sends an empty map.
        if (phone != null) map["phone"] = phone
        // Not a zstd route, so the handler always takes the Base64 decode path for it.
        val host = "/massCard/times"
        val back = SocketDataBack<BeanCardTime>()
        val task =
            BaseTaskWrapper(host, map, outTimer, cmdOP, true).setOnSuss { data, msg ->
                when (data) {
                    is JsonElement -> {
                        if (data.isJsonNull) {
                            back.onSuss?.invoke(null, msg)
                        } else {
                            try {
                                // The reply is parsed as a single BeanCardTime object rather than
                                // a list.
                                val bean: BeanCardTime? = if (cmdOP == 252) {
                                    val jsonData: String = if (host != "/group/members" && host != "/relation/friends" && host != "/message/group/msg_read_list") {
                                        String(Base64Utils.decode(data.toString()), Charsets.UTF_8)
                                    } else {
                                        ZstdHelper.parse(data.toString())
                                    }
                                    Mloger.d("host: $host\ndata: $jsonData")
                                    gson.fromJson(
                                        jsonData,
                                        object : TypeToken<BeanCardTime>() {}.type
                                    )
                                } else {
                                    Gson().fromJson(
                                        data,
                                        object : TypeToken<BeanCardTime>() {}.type
                                    )
                                }
                                // Delivers the parsed counts, or null if the decoded JSON was
                                // null.
                                back.onSuss?.invoke(bean, msg)
                            } catch (e: Exception) {
                                e.printStackTrace()
                                Mloger.e("长连接消息解析失败$e")
                                // Same failure mapping as the other calls: code -1000, ERROR_NET,
                                // no payload.
                                back.onFail?.invoke(-1000, HttpCons.ERROR_NET, null)
                            }
                        }
                    }
                    is String -> {

                    }
                    else -> back.onSuss?.invoke(null, msg)

                }
            }.setOnFail { code, errMsg, data ->
                back.onFail?.invoke(code, errMsg, if (data is JsonElement) data else null)
            }
        // Queued on the shared client; the returned object is the only handle to the result.
        SocketClient.sendTask(task)
        return back
    }

    /**
     * 清空群发记录
     */
    fun delMassCardRecord(): SocketDataBack<Any> {
        // The request carries no fields; the route alone selects the action.
        val map = HashMap<String, Any>()
        val host = "/massCard/del_record"
        val back = SocketDataBack<Any>()
        val task =
            BaseTaskWrapper(host, map, outTimer, cmdOP, true).setOnSuss { data, msg ->
                when (data) {
                    is JsonElement -> {
                        if (data.isJsonNull) {
                            back.onSuss?.invoke(null, msg)
                        } else {
                            try {
                                // With TypeToken<Any>, Gson produces plain maps for objects, lists
                                // for arrays and Double for every number. For example, a decoded
                                // reply {"n":1} arrives as a map where n is 1.0.
                                val bean: Any? = if (cmdOP == 252) {
                                    val jsonData: String = if (host != "/group/members" && host != "/relation/friends" && host != "/message/group/msg_read_list") {
                                        String(Base64Utils.decode(data.toString()), Charsets.UTF_8)
                                    } else {
                                        ZstdHelper.parse(data.toString())
                                    }
                                    Mloger.d("host: $host\ndata: $jsonData")
                                    gson.fromJson(
                                        jsonData,
                                        object : TypeToken<Any>() {}.type
                                    )
                                } else {
                                    Gson().fromJson(
                                        data,
                                        object : TypeToken<Any>() {}.type
                                    )
                                }
                                // Callers receive that untyped structure and must cast it
                                // themselves.
                                back.onSuss?.invoke(bean, msg)
                            } catch (e: Exception) {
                                e.printStackTrace()
                                Mloger.e("长连接消息解析失败$e")
                                // Same failure path as the other calls: code -1000, ERROR_NET, no
                                // payload.
                                back.onFail?.invoke(-1000, HttpCons.ERROR_NET, null)
                            }
                        }
                    }
                    is String -> {

                    }
                    else -> back.onSuss?.invoke(null, msg)

                }
            }.setOnFail { code, errMsg, data ->
                back.onFail?.invoke(code, errMsg, if (data is JsonElement) data else null)
            }
        // Sent on the shared socket; the result arrives through the returned SocketDataBack.
        SocketClient.sendTask(task)
        return back
    }

    /**
     * 获取群发购买记录
     */
    fun getMassCardOrderHistory(
        time: Long, page: Int? = 20
    ): SocketDataBack<List<BeanBuyRecord>> {
        // start_time is always sent; page_size depends on the nullable page argument.
        val map = HashMap<String, Any>()
        map["start_time"] = time
        // page defaults to 20, but because the parameter is nullable an explicit null drops the
        // key. getMassCardOrderHistory(t) sends start_time and page_size 20, while
        // getMassCardOrderHistory(t, null) sends start_time only.
        if (page != null) map["page_size"] = page
        val host = "/massCard/order_history"
        val back = SocketDataBack<List<BeanBuyRecord>>()
        val task =
            BaseTaskWrapper(host, map, outTimer, cmdOP, true).setOnSuss { data, msg ->
                when (data) {
                    is JsonElement -> {
                        if (data.isJsonNull) {
                            back.onSuss?.invoke(null, msg)
                        } else {
                            try {
                                // Parsed as a list of BeanBuyRecord through the generic TypeToken,
                                // so list elements keep their bean type.
                                val bean: List<BeanBuyRecord>? = if (cmdOP == 252) {
                                    val jsonData: String = if (host != "/group/members" && host != "/relation/friends" && host != "/message/group/msg_read_list") {
                                        String(Base64Utils.decode(data.toString()), Charsets.UTF_8)
                                    } else {
                                        ZstdHelper.parse(data.toString())
                                    }
                                    Mloger.d("host: $host\ndata: $jsonData")
                                    gson.fromJson(
                                        jsonData,
                                        object : TypeToken<List<BeanBuyRecord>>() {}.type
                                    )
                                } else {
                                    Gson().fromJson(
                                        data,
                                        object : TypeToken<List<BeanBuyRecord>>() {}.type
                                    )
                                }
                                // Passes the parsed list, or null for a JSON null, to the caller's
                                // success callback.
                                back.onSuss?.invoke(bean, msg)
                            } catch (e: Exception) {
                                e.printStackTrace()
                                Mloger.e("长连接消息解析失败$e")
                                // Same failure path as the other calls: code -1000, ERROR_NET, no
                                // payload.
                                back.onFail?.invoke(-1000, HttpCons.ERROR_NET, null)
                            }
                        }
                    }
                    is String -> {

                    }
                    else -> back.onSuss?.invoke(null, msg)

                }
            }.setOnFail { code, errMsg, data ->
                back.onFail?.invoke(code, errMsg, if (data is JsonElement) data else null)
            }
        // Queued like the others; paging continues by calling again with another start_time.
        SocketClient.sendTask(task)
        return back
    }


    /**
     * 调用群发接口
     *
     * @param receiverList 接收者id列表
     * @param nicknameList 接收者昵称列表
     * @param type         群发类型
     * @param content      发送内容
     */
    fun subMassCardRecord(
        receiverList: String,
        nicknameList: String,
        type: Int,
        content: String,
    ): SocketDataBack<BeanGSMessage> {
        // All four fields are always sent. The receiver and nickname lists travel as the strings
        // the caller passes; this method does no splitting or joining.
        val map = HashMap<String, Any>()
        map["receiver_list"] = receiverList
        map["nickname_list"] = nicknameList

        // type is sent as an Int, and Gson-style map serialization keeps it numeric rather than
        // turning it into text.
        map["type"] = type
        map["content"] = content
        val host = "/massCard/record"
        val back = SocketDataBack<BeanGSMessage>()
        val task =
            BaseTaskWrapper(host, map, outTimer, cmdOP, true).setOnSuss { data, msg ->
                when (data) {
                    is JsonElement -> {
                        if (data.isJsonNull) {
                            back.onSuss?.invoke(null, msg)
                        } else {
                            try {
                                // The reply is parsed as one BeanGSMessage, not a list.
                                val bean: BeanGSMessage? = if (cmdOP == 252) {
                                    val jsonData: String = if (host != "/group/members" && host != "/relation/friends" && host != "/message/group/msg_read_list") {
                                        String(Base64Utils.decode(data.toString()), Charsets.UTF_8)
                                    } else {
                                        ZstdHelper.parse(data.toString())
                                    }
                                    Mloger.d("host: $host\ndata: $jsonData")
                                    gson.fromJson(
                                        jsonData,
                                        object : TypeToken<BeanGSMessage>() {}.type
                                    )
                                } else {
                                    Gson().fromJson(
                                        data,
                                        object : TypeToken<BeanGSMessage>() {}.type
                                    )
                                }
                                // Hands the parsed message, or null if the decoded JSON was null,
                                // to onSuss.
                                back.onSuss?.invoke(bean, msg)
                            } catch (e: Exception) {
                                e.printStackTrace()
                                Mloger.e("长连接消息解析失败$e")
                                // Same failure path as the other calls: code -1000, ERROR_NET, no
                                // payload.
                                back.onFail?.invoke(-1000, HttpCons.ERROR_NET, null)
                            }
                        }
                    }
                    is String -> {

                    }
                    else -> back.onSuss?.invoke(null, msg)

                }
            }.setOnFail { code, errMsg, data ->
                back.onFail?.invoke(code, errMsg, if (data is JsonElement) data else null)
            }
        // Sent on the shared socket like the other requests.
        SocketClient.sendTask(task)
        return back
    }

    /**
     * 获取群发消息列表
     */
    fun getMassCardRecord(
        time: Long, page: Int? = null
    ): SocketDataBack<List<BeanGSMessage>> {
        val map = HashMap<String, Any>()
        map["start_time"] = time
        // Unlike getMassCardOrderHistory, page defaults to null here, so page_size is sent only
        // when the caller gives one.
        if (page != null) map["page_size"] = page
        val host = "/massCard/get_record"
        val back = SocketDataBack<List<BeanGSMessage>>()
        val task =
            BaseTaskWrapper(host, map, outTimer, cmdOP, true).setOnSuss { data, msg ->
                when (data) {
                    is JsonElement -> {
                        if (data.isJsonNull) {
                            back.onSuss?.invoke(null, msg)
                        } else {
                            try {
                                // Reuses the same decode chain as subMassCardRecord but targets
                                // List<BeanGSMessage>, so a JSON array of messages is expected.
                                val bean: List<BeanGSMessage>? = if (cmdOP == 252) {
                                    val jsonData: String = if (host != "/group/members" && host != "/relation/friends" && host != "/message/group/msg_read_list") {
                                        String(Base64Utils.decode(data.toString()), Charsets.UTF_8)
                                    } else {
                                        ZstdHelper.parse(data.toString())
                                    }
                                    Mloger.d("host: $host\ndata: $jsonData")
                                    gson.fromJson(
                                        jsonData,
                                        object : TypeToken<List<BeanGSMessage>>() {}.type
                                    )
                                } else {
                                    Gson().fromJson(
                                        data,
                                        object : TypeToken<List<BeanGSMessage>>() {}.type
                                    )
                                }
                                // An empty JSON array yields an empty list, not null.
                                back.onSuss?.invoke(bean, msg)
                            } catch (e: Exception) {
                                e.printStackTrace()
                                Mloger.e("长连接消息解析失败$e")
                                // Same failure path as the other calls: code -1000, ERROR_NET, no
                                // payload.
                                back.onFail?.invoke(-1000, HttpCons.ERROR_NET, null)
                            }
                        }
                    }
                    is String -> {

                    }
                    else -> back.onSuss?.invoke(null, msg)

                }
            }.setOnFail { code, errMsg, data ->
                back.onFail?.invoke(code, errMsg, if (data is JsonElement) data else null)
            }
        SocketClient.sendTask(task)
        return back
    }

    /**
     * 自动群发
     */
    fun getMassSendCard(): SocketDataBack<Any> {
        // No request fields are sent; the route alone triggers the action.
        val map = HashMap<String, Any>()
        val host = "/massCard/send_card"
        val back = SocketDataBack<Any>()
        val task =
            BaseTaskWrapper(host, map, outTimer, cmdOP, true).setOnSuss { data, msg ->
                when (data) {
                    is JsonElement -> {
                        if (data.isJsonNull) {
                            back.onSuss?.invoke(null, msg)
                        } else {
                            try {
                                // Parsed as Any, so the caller gets maps, lists and Double values
                                // as described for delMassCardRecord.
                                val bean: Any? = if (cmdOP == 252) {
                                    val jsonData: String = if (host != "/group/members" && host != "/relation/friends" && host != "/message/group/msg_read_list") {
                                        String(Base64Utils.decode(data.toString()), Charsets.UTF_8)
                                    } else {
                                        ZstdHelper.parse(data.toString())
                                    }
                                    Mloger.d("host: $host\ndata: $jsonData")
                                    gson.fromJson(
                                        jsonData,
                                        object : TypeToken<Any>() {}.type
                                    )
                                } else {
                                    Gson().fromJson(
                                        data,
                                        object : TypeToken<Any>() {}.type
                                    )
                                }
                                // Delivers the untyped structure, or null, with the server
                                // message.
                                back.onSuss?.invoke(bean, msg)
                            } catch (e: Exception) {
                                e.printStackTrace()
                                Mloger.e("长连接消息解析失败$e")
                                // Same failure path as the other calls: code -1000, ERROR_NET, no
                                // payload.
                                back.onFail?.invoke(-1000, HttpCons.ERROR_NET, null)
                            }
                        }
                    }
                    is String -> {

                    }
                    else -> back.onSuss?.invoke(null, msg)
                }
            }.setOnFail { code, errMsg, data ->
                back.onFail?.invoke(code, errMsg, if (data is JsonElement) data else null)
            }
        // Queued on the shared socket client.
        SocketClient.sendTask(task)
        // Returned right after queuing; callbacks must be set on it for the reply to reach the
        // caller.
        return back
    }


}
