/*
 * Sends help-center requests over the shared socket client and turns each reply into a list of
 * HelpProblem. Each method builds a BaseTaskWrapper from a host path, a parameter map, the
 * inherited outTimer and cmdOP, queues it with SocketClient.sendTask, and returns a
 * SocketDataBack. That SocketDataBack's onSuss or onFail is invoked later from the task callbacks.
 * For op 252, a JsonElement reply is Base64-decoded to UTF-8 text, logged, and parsed with the
 * inherited gson. Other op values parse the element tree directly. Any parse exception becomes
 * onFail(-1000, HttpCons.ERROR_NET, null).
 */
package com.jallalia.module.user.http

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import com.jallalia.lib.bean.HelpProblem
import com.jallalia.lib.cons.HttpCons
import com.jallalia.lib.http.BaseSocketApi
import com.jallalia.lib.http.BaseTaskWrapper
import com.jallalia.lib.http.SocketDataBack
import com.jallalia.lib.scoket.SocketClient
import com.jallalia.lib.utlis.ZstdHelper
import com.jallalia.utlis.Base64Utils
import com.tencent.mars.xlog.Mloger

object IMHelpApi : BaseSocketApi() {
    /**
     * Copied into every request's op, so with the value 252 every reply takes the
     * decode-then-parse branch rather than the direct Gson parse.
     */
    override var cmdOP = 252

    /**
     * 热门问题
     */
    fun helpHotList(): SocketDataBack<List<HelpProblem>> {
        val param = HashMap<String, Any>()
        val back = SocketDataBack<List<HelpProblem>>()
        val host = "/index/help/hotList"
        // Captured when the request is built, so the callback checks the op the task was sent with
        // even if cmdOP is reassigned before the reply arrives.
        val op = cmdOP
        val task = BaseTaskWrapper(host, param, outTimer, op, true)
        task.setOnSuss { data, msg ->
            when (data) {
                is JsonElement -> {
                    // A JSON null reply means no data, so it is reported as success with a null
                    // list instead of being parsed.
                    if (data.isJsonNull) {
                        back.onSuss?.invoke(null, msg)
                        return@setOnSuss
                    }
                    // Stays null only if parsing throws, and in that case the catch block reports
                    // failure instead of using it.
                    var arrayList: List<HelpProblem>?
                    try {
                        arrayList = if (op == 252) {
                            // these hosts are zstd-compressed, the others are Base64-encoded
                            val json = if (host != "/group/members"
                                && host != "/relation/friends"
                                && host != "/message/group/msg_read_list"
                            ) {
                                String(Base64Utils.decode(data.toString()), Charsets.UTF_8)
                            } else {
                                ZstdHelper.parse(data.toString())
                            }
                            // Debug-logs the host together with the decoded text, so it records
                            // the whole reply body.
                            Mloger.d("host: $host\ndata: $json")
                            // The anonymous TypeToken subclass keeps the generic List<HelpProblem>
                            // type visible to Gson at runtime, which a plain List::class would
                            // lose.
                            gson.fromJson(json, object : TypeToken<List<HelpProblem>>() {}.type)
                        } else {
                            // Parses the JsonElement tree directly with a new Gson instance,
                            // without any text or Base64 step.
                            Gson().fromJson(data, object : TypeToken<List<HelpProblem>>() {}.type)
                        }
                        back.onSuss?.invoke(arrayList, msg)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Mloger.e("长连接消息解析失败$e")
                        // Swallows the exception after logging it, so the caller sees a
                        // network-style failure with code -1000 and no data, not a crash.
                        back.onFail?.invoke(-1000, HttpCons.ERROR_NET, null)
                        return@setOnSuss
                    }
                }

                else -> {
                    // A String payload produces no callback at all. A null payload or any other
                    // non-JsonElement type is reported as success with a null list.
                    if (data !is String) {
                        back.onSuss?.invoke(null, msg)
                    }
                }
            }
        }.setOnFail { code, errMsg, data ->
            back.onFail?.invoke(code, errMsg, if (data is JsonElement) data else null)
        }
        // The request is queued before the SocketDataBack is returned. onSuss and onFail are
        // invoked with ?., so a callback that is still unset when the reply arrives is skipped.
        SocketClient.sendTask(task)
        return back
    }

    /**
     * 热门问题分类
     */
    fun helpHotClass(): SocketDataBack<List<HelpProblem>> {
        val param = HashMap<String, Any>()
        val back = SocketDataBack<List<HelpProblem>>()
        // Same request and decoding pipeline as helpHotList, differing only in this host path and
        // the empty parameter map.
        val host = "/index/help/class"
        val op = cmdOP
        val task = BaseTaskWrapper(host, param, outTimer, op, true)
        task.setOnSuss { data, msg ->
            when (data) {
                is JsonElement -> {
                    // JSON null is again treated as an empty success rather than an error.
                    if (data.isJsonNull) {
                        back.onSuss?.invoke(null, msg)
                        return@setOnSuss
                    }
                    var arrayList: List<HelpProblem>?
                    try {
                        arrayList = if (op == 252) {
                            // these hosts are zstd-compressed, the others are Base64-encoded
                            val json = if (host != "/group/members"
                                && host != "/relation/friends"
                                && host != "/message/group/msg_read_list"
                            ) {
                                // Taken for this host as well, since /index/help/class is not
                                // among the three listed paths.
                                String(Base64Utils.decode(data.toString()), Charsets.UTF_8)
                            } else {
                                ZstdHelper.parse(data.toString())
                            }
                            Mloger.d("host: $host\ndata: $json")
                            gson.fromJson(json, object : TypeToken<List<HelpProblem>>() {}.type)
                        } else {
                            Gson().fromJson(data, object : TypeToken<List<HelpProblem>>() {}.type)
                        }
                        back.onSuss?.invoke(arrayList, msg)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Mloger.e("长连接消息解析失败$e")
                        // Failure code -1000 here is set locally; it marks a local parse failure
                        // and was not received from the server.
                        back.onFail?.invoke(-1000, HttpCons.ERROR_NET, null)
                        return@setOnSuss
                    }
                }

                else -> {
                    // As in helpHotList, a String payload leaves both callbacks unfired.
                    if (data !is String) {
                        back.onSuss?.invoke(null, msg)
                    }
                }
            }
        }.setOnFail { code, errMsg, data ->
            back.onFail?.invoke(code, errMsg, if (data is JsonElement) data else null)
        }
        SocketClient.sendTask(task)
        return back
    }


    /**
     * 帮助中心列表
     */
    fun helpList(id: Long): SocketDataBack<List<HelpProblem>> {
        val param = HashMap<String, Any>()
        // The id is the only request parameter, sent under the key "id" as a boxed Long.
        param["id"] = id
        val back = SocketDataBack<List<HelpProblem>>()
        // Same pipeline as the two methods above, with the Base64 branch taken for this host too.
        val host = "/index/help/list"
        val op = cmdOP
        val task = BaseTaskWrapper(host, param, outTimer, op, true)
        task.setOnSuss { data, msg ->
            when (data) {
                is JsonElement -> {
                    if (data.isJsonNull) {
                        back.onSuss?.invoke(null, msg)
                        return@setOnSuss
                    }
                    var arrayList:List<HelpProblem>?
                    try {
                        arrayList = if (op == 252) {
                            // these hosts are zstd-compressed, the others are Base64-encoded
                            val json = if (host != "/group/members"
                                && host != "/relation/friends"
                                && host != "/message/group/msg_read_list"
                            ) {
                                String(Base64Utils.decode(data.toString()), Charsets.UTF_8)
                            } else {
                                ZstdHelper.parse(data.toString())
                            }
                            Mloger.d("host: $host\ndata: $json")
                            gson.fromJson(json, object : TypeToken<List<HelpProblem>>() {}.type)
                        } else {
                            Gson().fromJson(data, object : TypeToken<List<HelpProblem>>() {}.type)
                        }
                        // Delivers the parsed list together with the server message that arrived
                        // alongside the data.
                        back.onSuss?.invoke(arrayList, msg)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Mloger.e("长连接消息解析失败$e")
                        back.onFail?.invoke(-1000, HttpCons.ERROR_NET, null)
                        return@setOnSuss
                    }
                }

                else -> {
                    if (data !is String) {
                        back.onSuss?.invoke(null, msg)
                    }
                }
            }
        }.setOnFail { code, errMsg, data ->
            back.onFail?.invoke(code, errMsg, if (data is JsonElement) data else null)
        }
        // Queues the request, after which the SocketDataBack is returned to the caller.
        SocketClient.sendTask(task)
        return back
    }


}
