/*
 * Sends privacy-setting requests over the long-lived socket and turns each reply into a typed
 * callback. Each method builds a parameter map and wraps it in a BaseTaskWrapper with a request
 * path, the inherited outTimer and the current cmdOP. It passes the task to SocketClient.sendTask
 * and returns a SocketDataBack at once, and the result arrives later through that object's onSuss
 * or onFail. When the opcode is 252, replies are Base64-decoded to JSON text, logged and parsed
 * with the inherited gson; with any other opcode the JsonElement is parsed directly. Any decode or
 * parse exception is reported as onFail with code -1000 and HttpCons.ERROR_NET.
 */
package com.jallalia.module.setting.http

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import com.jallalia.lib.cons.HttpCons
import com.jallalia.lib.http.BaseSocketApi
import com.jallalia.lib.http.BaseTaskWrapper
import com.jallalia.lib.http.SocketDataBack
import com.jallalia.lib.scoket.SocketClient
import com.jallalia.lib.utlis.ZstdHelper
import com.jallalia.module.setting.bean.BeanPrivacyPemission
import com.jallalia.utlis.Base64Utils
import com.tencent.mars.xlog.Mloger

/**
 * A single shared instance, so every caller sees one cmdOP value, and a change to it affects every
 * request sent after the change.
 */
object PrivacySocketApi : BaseSocketApi() {

    /**
     * Attached to every task, and read again when the reply is decoded. The Base64 path is taken
     * only while this equals 252.
     */
    override var cmdOP: Int = 252

    /**
     * 隐私查找开关
     *
     * @param phone 通过手机号找到我开关
     * @param account 通过账号找到我开关
     */
    open fun privacyFind(phone: Int? = null, account: Int? = null): SocketDataBack<String> {
        // Only non-null switches go into the map, so privacyFind(phone = 1) sends just phoneFind
        // and leaves accountFind out of the request.
        val api_map: MutableMap<String, Any?> = hashMapOf()
        if(phone != null) {
            // A 0 is sent as 2 and any other value is sent unchanged: phone = 0 sends phoneFind =
            // 2, phone = 1 sends 1 and phone = 2 sends 2, so 0 and 2 reach the server the same
            // way.
            api_map["phoneFind"] = phone.let { if (it == 0) 2 else it }
        }
        if(account != null) {
            api_map["accountFind"] = account.let { if (it == 0) 2 else it }
        }
        val socket = SocketDataBack<String>()
        // Copied into a local so the reply is decoded by the opcode the task was sent with, even
        // if cmdOP changes before the reply comes back.
        val taskCmdOP = cmdOP
        // The same path literal is repeated in the decode check and the log line below, so all
        // three must stay in step if the path changes.
        val task_succeed = BaseTaskWrapper("/privacy/Find", api_map, outTimer, taskCmdOP, true)
        task_succeed.setOnSuss { data: Any?, des: String ->
            if (data is JsonElement) {
                if (data.isJsonNull) {// 为null
                    socket.onSuss?.invoke(null, des)
                } else {// 不null
                    try {
                        val result: String? = if (taskCmdOP == 252) {
                            // Both sides are fixed strings, so for this path the comparison is
                            // always false and the reply always takes the Base64 branch.
                            // ZstdHelper.parse is reached only for the three listed paths.
                            val json = if ("/privacy/Find" == "/group/members" || "/privacy/Find" == "/relation/friends" || "/privacy/Find" == "/message/group/msg_read_list") {
                                ZstdHelper.parse(data.toString())
                            } else {
                                // Kotlin's String(ByteArray) reads the decoded bytes as UTF-8
                                // before they are parsed as JSON.
                                String(Base64Utils.decode(data.toString()))
                            }
                            Mloger.d("host: " + "/privacy/Find" + "\ndata: " + json)
                            // Parsing into String works for a JSON string, number or boolean, and
                            // a JSON null literal gives a null result. A JSON object or array
                            // makes Gson throw, which lands in the catch below.
                            gson.fromJson(json, object : TypeToken<String?>() {}.type)
                        } else {
                            // Runs only when the captured opcode is not 252. It parses the
                            // JsonElement as it is, without decoding or logging.
                            Gson().fromJson(data, object : TypeToken<String?>() {}.type)
                        }
                        socket.onSuss?.invoke(result, des)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Mloger.e("长连接消息解析失败$e")
                        // Decode errors and parse errors are not told apart: both reach the caller
                        // as -1000 with HttpCons.ERROR_NET and null data.
                        socket.onFail?.invoke(-1000, HttpCons.ERROR_NET, null)
                    }
                }
            } else if (data is String) {// 字符串结果不回调
            } else {// 其他类型按空结果回调
                // A payload that is neither a JsonElement nor a String, including a Kotlin null,
                // is reported as success with a null result.
                socket.onSuss?.invoke(null, des)
            }
        }.setOnFail { errcode, errmsg, data ->
            socket.onFail?.invoke(errcode, errmsg, data as? JsonElement?)
        }
        // The task is queued before the SocketDataBack is returned, and callers attach onSuss and
        // onFail to that object. The handlers above read those fields only when a reply arrives
        // and skip any that are still null.
        SocketClient.sendTask(task_succeed)
        return socket
    }

    /**
     * 隐私添加
     *
     * @param group 添加群开关
     * @param qr 通过二维码添加开关
     * @param card 添加个人名片开关
     * @param rank 添加排行榜名片开关
     */
    open fun privacyAdd(group: Int? = null, qr: Int? = null, card: Int? = null, rank: Int? = null): SocketDataBack<String> {
        // All four switches are optional and are added independently. For example, a call with
        // only qr = 0 sends the single entry qrAdd = 2.
        val api_map: MutableMap<String, Any?> = hashMapOf()
        if(group != null) {
            api_map["groupAdd"] = group.let { if (it == 0) 2 else it }
        }
        if(qr != null) {
            api_map["qrAdd"] = qr.let { if (it == 0) 2 else it }
        }
        if(card != null) {
            api_map["cardAdd"] = card.let { if (it == 0) 2 else it }
        }
        if(rank != null) {
            api_map["vipRankingAdd"] = rank.let { if (it == 0) 2 else it }
        }
        val socket = SocketDataBack<String>()
        // Captured for the same reason as in privacyFind, so the reply's decoding follows the
        // opcode used at send time.
        val taskCmdOP = cmdOP
        val task_succeed = BaseTaskWrapper("/privacy/Add", api_map, outTimer, taskCmdOP, true)
        task_succeed.setOnSuss { data: Any?, des: String ->
            if (data is JsonElement) {
                if (data.isJsonNull) {// 为null
                    socket.onSuss?.invoke(null, des)
                } else {// 不null
                    try {
                        val result: String? = if (taskCmdOP == 252) {
                            // This comparison is also always false for this path, so replies are
                            // Base64-decoded rather than passed to ZstdHelper.
                            val json = if ("/privacy/Add" == "/group/members" || "/privacy/Add" == "/relation/friends" || "/privacy/Add" == "/message/group/msg_read_list") {
                                ZstdHelper.parse(data.toString())
                            } else {
                                String(Base64Utils.decode(data.toString()))
                            }
                            Mloger.d("host: " + "/privacy/Add" + "\ndata: " + json)
                            // A reply holding a JSON object makes this throw and is reported
                            // through onFail with -1000, not through onSuss.
                            gson.fromJson(json, object : TypeToken<String?>() {}.type)
                        } else {
                            Gson().fromJson(data, object : TypeToken<String?>() {}.type)
                        }
                        socket.onSuss?.invoke(result, des)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Mloger.e("长连接消息解析失败$e")
                        // Every decode or parse exception in this method ends here, with no
                        // payload passed on.
                        socket.onFail?.invoke(-1000, HttpCons.ERROR_NET, null)
                    }
                }
            } else if (data is String) {// 字符串结果不回调
            } else {// 其他类型按空结果回调
                socket.onSuss?.invoke(null, des)
            }
        }.setOnFail { errcode, errmsg, data ->
            socket.onFail?.invoke(errcode, errmsg, data as? JsonElement?)
        }
        // Sending happens inside the call, so each call issues a new request even if an identical
        // one is still pending.
        SocketClient.sendTask(task_succeed)
        return socket
    }

    /**
     * 查询隐私权限
     */
    open fun privacyQuery(): SocketDataBack<BeanPrivacyPemission> {
        // Takes no parameters: the map stays empty, and only the path identifies the request.
        val api_map: MutableMap<String, Any?> = hashMapOf()
        val socket = SocketDataBack<BeanPrivacyPemission>()
        val taskCmdOP = cmdOP
        val task_succeed = BaseTaskWrapper("/privacy/Query", api_map, outTimer, taskCmdOP, true)
        task_succeed.setOnSuss { data: Any?, des: String ->
            if (data is JsonElement) {
                if (data.isJsonNull) {// 为null
                    socket.onSuss?.invoke(null, des)
                } else {// 不null
                    try {
                        val result: BeanPrivacyPemission? = if (taskCmdOP == 252) {
                            val json = if ("/privacy/Query" == "/group/members" || "/privacy/Query" == "/relation/friends" || "/privacy/Query" == "/message/group/msg_read_list") {
                                ZstdHelper.parse(data.toString())
                            } else {
                                String(Base64Utils.decode(data.toString()))
                            }
                            Mloger.d("host: " + "/privacy/Query" + "\ndata: " + json)
                            // Gson maps the decoded JSON onto BeanPrivacyPemission reflectively,
                            // so JSON keys that match no field are ignored and fields missing from
                            // the JSON keep their defaults.
                            gson.fromJson(json, object : TypeToken<BeanPrivacyPemission?>() {}.type)
                        } else {
                            Gson().fromJson(data, object : TypeToken<BeanPrivacyPemission?>() {}.type)
                        }
                        // The result can be null here when the decoded text is the JSON null
                        // literal, so callers must handle null on success.
                        socket.onSuss?.invoke(result, des)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Mloger.e("长连接消息解析失败$e")
                        socket.onFail?.invoke(-1000, HttpCons.ERROR_NET, null)
                    }
                }
            } else if (data is String) {// 字符串结果不回调
            } else {// 其他类型按空结果回调
                socket.onSuss?.invoke(null, des)
            }
        }.setOnFail { errcode, errmsg, data ->
            socket.onFail?.invoke(errcode, errmsg, data as? JsonElement?)
        }
        SocketClient.sendTask(task_succeed)
        return socket
    }

    /**
     * 隐私添加好友验证
     *
     * @param auth 验证方式
     */
    open fun privacyAuth(auth: Int): SocketDataBack<String> {
        val api_map: MutableMap<String, Any?> = hashMapOf()
        // Unlike the switch methods, auth is sent unchanged, so 0 reaches the server as 0 rather
        // than 2.
        api_map["auth"] = auth
        val socket = SocketDataBack<String>()
        val taskCmdOP = cmdOP
        val task_succeed = BaseTaskWrapper("/privacy/Auth", api_map, outTimer, taskCmdOP, true)
        task_succeed.setOnSuss { data: Any?, des: String ->
            if (data is JsonElement) {
                if (data.isJsonNull) {// 为null
                    socket.onSuss?.invoke(null, des)
                } else {// 不null
                    try {
                        val result: String? = if (taskCmdOP == 252) {
                            val json = if ("/privacy/Auth" == "/group/members" || "/privacy/Auth" == "/relation/friends" || "/privacy/Auth" == "/message/group/msg_read_list") {
                                ZstdHelper.parse(data.toString())
                            } else {
                                String(Base64Utils.decode(data.toString()))
                            }
                            Mloger.d("host: " + "/privacy/Auth" + "\ndata: " + json)
                            // The expected reply is a string, as in privacyFind, so an
                            // object-shaped reply is routed to onFail.
                            gson.fromJson(json, object : TypeToken<String?>() {}.type)
                        } else {
                            Gson().fromJson(data, object : TypeToken<String?>() {}.type)
                        }
                        socket.onSuss?.invoke(result, des)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Mloger.e("长连接消息解析失败$e")
                        socket.onFail?.invoke(-1000, HttpCons.ERROR_NET, null)
                    }
                }
            } else if (data is String) {// 字符串结果不回调
            } else {// 其他类型按空结果回调
                socket.onSuss?.invoke(null, des)
            }
        }.setOnFail { errcode, errmsg, data ->
            socket.onFail?.invoke(errcode, errmsg, data as? JsonElement?)
        }
        // Each call queues its own task and returns a fresh SocketDataBack, and callbacks set on
        // earlier results are not shared.
        SocketClient.sendTask(task_succeed)
        return socket
    }

    /**
     * 隐私群聊设置
     *
     * @param group_auth 群聊权限
     */
    open fun privacyJga(group_auth: Int): SocketDataBack<String> {
        val api_map: MutableMap<String, Any?> = hashMapOf()
        // group_auth is also sent as given, with no 0-to-2 mapping.
        api_map["group_auth"] = group_auth
        val socket = SocketDataBack<String>()
        val taskCmdOP = cmdOP
        val task_succeed = BaseTaskWrapper("/privacy/Jga", api_map, outTimer, taskCmdOP, true)
        task_succeed.setOnSuss { data: Any?, des: String ->
            if (data is JsonElement) {
                if (data.isJsonNull) {// 为null
                    socket.onSuss?.invoke(null, des)
                } else {// 不null
                    try {
                        val result: String? = if (taskCmdOP == 252) {
                            val json = if ("/privacy/Jga" == "/group/members" || "/privacy/Jga" == "/relation/friends" || "/privacy/Jga" == "/message/group/msg_read_list") {
                                ZstdHelper.parse(data.toString())
                            } else {
                                String(Base64Utils.decode(data.toString()))
                            }
                            Mloger.d("host: " + "/privacy/Jga" + "\ndata: " + json)
                            // The decoded text is logged under this method's path before parsing,
                            // so a reply that fails to parse can still be inspected in the log.
                            gson.fromJson(json, object : TypeToken<String?>() {}.type)
                        } else {
                            Gson().fromJson(data, object : TypeToken<String?>() {}.type)
                        }
                        socket.onSuss?.invoke(result, des)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Mloger.e("长连接消息解析失败$e")
                        socket.onFail?.invoke(-1000, HttpCons.ERROR_NET, null)
                    }
                }
            } else if (data is String) {// 字符串结果不回调
            } else {// 其他类型按空结果回调
                socket.onSuss?.invoke(null, des)
            }
        }.setOnFail { errcode, errmsg, data ->
            socket.onFail?.invoke(errcode, errmsg, data as? JsonElement?)
        }
        SocketClient.sendTask(task_succeed)
        return socket
    }

    /**
     * 隐私开关
     *
     * @param status 开关状态
     * @param switch_type 开关类型
     */
    open fun privacyOnlineAndIp(status: Int, switch_type: Int): SocketDataBack<Any> {
        val api_map: MutableMap<String, Any?> = hashMapOf()
        // Both values are required and are sent as given, so a switch is always changed together
        // with its status.
        api_map["status"] = status
        api_map["switch_type"] = switch_type
        val socket = SocketDataBack<Any>()
        val taskCmdOP = cmdOP
        // The path is under /user, but the request uses the same opcode, timeout and decoding as
        // the privacy requests.
        val task_succeed = BaseTaskWrapper("/user/update_func_control", api_map, outTimer, taskCmdOP, true)
        task_succeed.setOnSuss { data: Any?, des: String ->
            if (data is JsonElement) {
                if (data.isJsonNull) {// 为null
                    socket.onSuss?.invoke(null, des)
                } else {// 不null
                    try {
                        val result: Any? = if (taskCmdOP == 252) {
                            val json = if ("/user/update_func_control" == "/group/members" || "/user/update_func_control" == "/relation/friends" || "/user/update_func_control" == "/message/group/msg_read_list") {
                                ZstdHelper.parse(data.toString())
                            } else {
                                String(Base64Utils.decode(data.toString()))
                            }
                            Mloger.d("host: " + "/user/update_func_control" + "\ndata: " + json)
                            // With TypeToken<Any?> and Gson's default number handling, objects
                            // become maps, arrays become lists and numbers become Double, so a
                            // reply of 1 arrives as 1.0.
                            gson.fromJson(json, object : TypeToken<Any?>() {}.type)
                        } else {
                            Gson().fromJson(data, object : TypeToken<Any?>() {}.type)
                        }
                        socket.onSuss?.invoke(result, des)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Mloger.e("长连接消息解析失败$e")
                        // Because any JSON shape parses into Any, this branch is reached mainly
                        // when the Base64 or JSON text itself is malformed.
                        socket.onFail?.invoke(-1000, HttpCons.ERROR_NET, null)
                    }
                }
            } else if (data is String) {// 字符串结果不回调
            } else {// 其他类型按空结果回调
                socket.onSuss?.invoke(null, des)
            }
        }.setOnFail { errcode, errmsg, data ->
            socket.onFail?.invoke(errcode, errmsg, data as? JsonElement?)
        }
        // Queued the same way as the other requests, and the result is delivered only through the
        // returned object's callbacks.
        SocketClient.sendTask(task_succeed)
        return socket
    }

}
