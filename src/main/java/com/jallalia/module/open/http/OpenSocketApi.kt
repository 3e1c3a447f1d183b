/*
 * Builds requests for the open-platform routes, sends each over the socket client and turns the
 * reply into a typed callback. Each public function creates a SocketDataBack and fills a parameter
 * map. It wraps the map, the route, the inherited timeout and the command number from cmdOP in a
 * BaseTaskWrapper, then passes it to SocketClient.sendTask. Replies that arrive as a non-null
 * JsonElement are Base64-decoded to UTF-8 text, logged and parsed by the inherited gson into the
 * function's result type. Parse errors and task failures both reach onFail, and the holder is
 * returned so callers can attach onSuss and onFail.
 */
package com.jallalia.module.open.http

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import com.jallalia.lib.bean.BeanBase
import com.jallalia.lib.cons.HttpCons
import com.jallalia.lib.http.BaseSocketApi
import com.jallalia.lib.http.BaseTaskWrapper
import com.jallalia.lib.http.SocketDataBack
import com.jallalia.lib.scoket.SocketClient
import com.jallalia.lib.utlis.ZstdHelper
import com.jallalia.module.open.bean.BeanAuthTs
import com.jallalia.module.open.bean.BeanUnion
import com.jallalia.module.open.bean.BeanUnionGame
import com.jallalia.utlis.AppUtils
import com.jallalia.utlis.Base64Utils
import com.tencent.mars.xlog.Mloger

/**
 * As a singleton object, every call shares cmdOP and the gson and outTimer inherited from
 * BaseSocketApi.
 */
object OpenSocketApi : BaseSocketApi() {
    /**
     * Command number sent with every task. With 252, replies take the Base64-then-gson path; any
     * other value makes the handlers parse the JsonElement directly.
     */
    override var cmdOP: Int = 252

    /**
     * 获取时间戳
     * @param appKey string  应用ID
     */
    fun authTs(appKey: String) = SocketDataBack<BeanAuthTs>().also {
        // authTs sends the app key, the app's version name and a fixed "android" system tag; the
        // reply becomes a BeanAuthTs.
        val params = hashMapOf<String, Any>()
        params["app_key"] = appKey
        params["sv"] = AppUtils.getAppVersionName()
        params["sys"] = "android"
        // Copied once per request, so the reply handler chooses its decode path from the value
        // used at send time, even if cmdOP is reassigned before the reply arrives.
        val cmd = cmdOP
        val task = BaseTaskWrapper("/open/ts", params, outTimer, cmd, true)
        task.setOnSuss { data, msg ->
            if (data is JsonElement) {
                // A JSON null reply short-circuits to a null result without any decoding.
                if (data.isJsonNull) {
                    it.onSuss?.invoke(null, msg)
                } else {
                    try {
                        // The branch is fixed when the request is built: the captured cmd is 252
                        // unless cmdOP was changed first.
                        val bean = if (cmd == 252) {
                            // Each comparison is between two different string literals, so the
                            // condition is false and the Base64 branch below is the one that runs.
                            val res = if ("/open/ts".equals("/group/members") || "/open/ts" == "/relation/friends" || "/open/ts" == "/message/group/msg_read_list"
                            ) {
                                String(
                                    ZstdHelper.parse(data.toString()).toByteArray(),
                                    Charsets.UTF_8
                                )
                            } else {
                                // Decodes the reply text from Base64 and reads the bytes as UTF-8,
                                // giving the JSON text that gson parses next.
                                String(
                                    Base64Utils.decode(data.toString()), Charsets.UTF_8
                                )
                            }
                            // Logs the route together with the full decoded JSON at debug level.
                            Mloger.d("host: /open/ts\ndata: $res")
                            // The anonymous TypeToken supplies the target type; a decoded JSON
                            // null literal gives a null bean here.
                            gson.fromJson<BeanAuthTs>(res, object : TypeToken<BeanAuthTs?>() {}.type)
                        } else {
                            // Path for a command other than 252: the element is already JSON, so a
                            // new Gson instance maps it without decoding.
                            Gson().fromJson<BeanAuthTs>(
                                data, object : TypeToken<BeanAuthTs?>() {}.type
                            )
                        }
                        // Success carries the parsed bean and the message that came with the
                        // reply.
                        it.onSuss?.invoke(bean, msg)
                    } catch (e: Exception) {
                        // Any decode or parse exception is printed and logged, then reported as
                        // code -1000 with HttpCons.ERROR_NET and no data, so a malformed reply
                        // looks like a network error to callers.
                        e.printStackTrace()
                        Mloger.e("长连接消息解析失败$e")
                        it.onFail?.invoke(-1000, HttpCons.ERROR_NET, null)
                    }
                }
            } else if (data !is String) {
                // For example, a null payload ends here as a successful call with a null bean.
                it.onSuss?.invoke(null, msg)
            }

        }.setOnFail { code, errMsg, data ->
            it.onFail?.invoke(code, errMsg, data as? JsonElement)
        }
        // Sent after both handlers are attached. On failure the code and message pass through
        // unchanged; failure data that is not a JsonElement reaches onFail as null.
        SocketClient.sendTask(task)
    }

    /**
     * 分享信息回调
     * @param appKey string  应用ID
     * @param os      string  用户的操作系统，ios/android
     * @param t       int     类型
     */
    fun sdkShare(appKey: String, os: String, t: Int) = SocketDataBack<BeanBase>().also {
        // sdkShare sends the app key, a caller-supplied os and the type t; reply handling matches
        // authTs, with BeanBase as the result.
        val params = hashMapOf<String, Any>()
        params["app_key"] = appKey
        params["os"] = os
        // t goes into the map as an Int, while the other values are strings.
        params["type"] = t
        val cmd = cmdOP
        val task = BaseTaskWrapper("/open/sdk/share", params, outTimer, cmd, true)
        task.setOnSuss { data, msg ->
            if (data is JsonElement) {
                if (data.isJsonNull) {
                    it.onSuss?.invoke(null, msg)
                } else {
                    try {
                        // Same decode choice as authTs: 252 selects Base64 followed by gson.
                        val bean = if (cmd == 252) {
                            val res = if ("/open/sdk/share".equals("/group/members") || "/open/sdk/share" == "/relation/friends" || "/open/sdk/share" == "/message/group/msg_read_list"
                            ) {
                                String(
                                    ZstdHelper.parse(data.toString()).toByteArray(),
                                    Charsets.UTF_8
                                )
                            } else {
                                String(
                                    Base64Utils.decode(data.toString()), Charsets.UTF_8
                                )
                            }
                            Mloger.d("host: /open/sdk/share\ndata: $res")
                            // The decoded JSON must match BeanBase; a shape gson cannot map throws
                            // and ends in the -1000 failure.
                            gson.fromJson<BeanBase>(res, object : TypeToken<BeanBase?>() {}.type)
                        } else {
                            Gson().fromJson<BeanBase>(
                                data, object : TypeToken<BeanBase?>() {}.type
                            )
                        }
                        it.onSuss?.invoke(bean, msg)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Mloger.e("长连接消息解析失败$e")
                        // A parse failure here is reported the same way as a transport failure,
                        // with -1000 and no data.
                        it.onFail?.invoke(-1000, HttpCons.ERROR_NET, null)
                    }
                }
            } else if (data !is String) {
                it.onSuss?.invoke(null, msg)
            }

        }.setOnFail { code, errMsg, data ->
            it.onFail?.invoke(code, errMsg, data as? JsonElement)
        }
        // Queued only after both handlers are set; failure data that is not a JsonElement is
        // forwarded as null.
        SocketClient.sendTask(task)
    }

    /**
     * 查询分享需要秘钥
     * @param packet string  查询参数
     */
    fun sdkQueryKey(packet: String) = SocketDataBack<String>().also {
        // sdkQueryKey sends only packet, passed through unchanged; the decoded reply is read as a
        // String.
        val params = hashMapOf<String, Any>()
        params["packet"] = packet
        val cmd = cmdOP
        val task = BaseTaskWrapper("/open/sdk/queryKey", params, outTimer, cmd, true)
        task.setOnSuss { data, msg ->
            if (data is JsonElement) {
                if (data.isJsonNull) {
                    it.onSuss?.invoke(null, msg)
                } else {
                    try {
                        // The decode choice matches the other functions, but the decoded text is
                        // not logged.
                        val bean = if (cmd == 252) {
                            val res = if ("/open/sdk/queryKey".equals("/group/members") || "/open/sdk/queryKey" == "/relation/friends" || "/open/sdk/queryKey" == "/message/group/msg_read_list"
                            ) {
                                String(
                                    ZstdHelper.parse(data.toString()).toByteArray(),
                                    Charsets.UTF_8
                                )
                            } else {
                                String(
                                    Base64Utils.decode(data.toString()), Charsets.UTF_8
                                )
                            }
                            // the response is a key, so only the host is logged
                            Mloger.d("host: /open/sdk/queryKey")
                            // Reading into String means the decoded text must be a JSON string or
                            // a primitive gson accepts as one; an object or array throws and is
                            // reported as -1000.
                            gson.fromJson<String>(res, object : TypeToken<String?>() {}.type)
                        } else {
                            Gson().fromJson<String>(
                                data, object : TypeToken<String?>() {}.type
                            )
                        }
                        // The key value goes to the caller through onSuss and nowhere else in this
                        // function.
                        it.onSuss?.invoke(bean, msg)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Mloger.e("长连接消息解析失败$e")
                        it.onFail?.invoke(-1000, HttpCons.ERROR_NET, null)
                    }
                }
            } else if (data !is String) {
                it.onSuss?.invoke(null, msg)
            }

        }.setOnFail { code, errMsg, data ->
            it.onFail?.invoke(code, errMsg, data as? JsonElement)
        }
        // Failure data is forwarded only when it is a JsonElement, otherwise as null.
        SocketClient.sendTask(task)
    }

    /**
     * 日活统计
     * @param appKey string  应用ID
     */
    fun sdkDau(appKey: String) = SocketDataBack<BeanBase>().also {
        // sdkDau sends the app key with os fixed to "android", unlike sdkShare and sdkClick, which
        // take os from the caller.
        val params = hashMapOf<String, Any>()
        params["app_key"] = appKey
        params["os"] = "android"
        val cmd = cmdOP
        val task = BaseTaskWrapper("/open/sdk/dau", params, outTimer, cmd, true)
        task.setOnSuss { data, msg ->
            if (data is JsonElement) {
                if (data.isJsonNull) {
                    it.onSuss?.invoke(null, msg)
                } else {
                    try {
                        // The same command check as the other functions decides between
                        // Base64-then-gson and direct parsing.
                        val bean = if (cmd == 252) {
                            val res = if ("/open/sdk/dau".equals("/group/members") || "/open/sdk/dau" == "/relation/friends" || "/open/sdk/dau" == "/message/group/msg_read_list"
                            ) {
                                String(
                                    ZstdHelper.parse(data.toString()).toByteArray(),
                                    Charsets.UTF_8
                                )
                            } else {
                                String(
                                    Base64Utils.decode(data.toString()), Charsets.UTF_8
                                )
                            }
                            Mloger.d("host: /open/sdk/dau\ndata: $res")
                            // Result type BeanBase; mismatched JSON throws into the -1000 failure.
                            gson.fromJson<BeanBase>(res, object : TypeToken<BeanBase?>() {}.type)
                        } else {
                            Gson().fromJson<BeanBase>(
                                data, object : TypeToken<BeanBase?>() {}.type
                            )
                        }
                        it.onSuss?.invoke(bean, msg)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Mloger.e("长连接消息解析失败$e")
                        // The error code -1000 is produced on the client side for decode or parse
                        // errors, not taken from the reply.
                        it.onFail?.invoke(-1000, HttpCons.ERROR_NET, null)
                    }
                }
            } else if (data !is String) {
                it.onSuss?.invoke(null, msg)
            }

        }.setOnFail { code, errMsg, data ->
            it.onFail?.invoke(code, errMsg, data as? JsonElement)
        }
        // Sends the task; the returned holder receives the outcome.
        SocketClient.sendTask(task)
    }

    /**
     * 点击统计
     * @param appKey string  应用ID
     * @param os      string  用户的操作系统，ios/android
     */
    fun sdkClick(appKey: String, os: String) = SocketDataBack<BeanBase>().also {
        // sdkClick sends the app key and the caller's os string as given; the reply becomes a
        // BeanBase.
        val params = hashMapOf<String, Any>()
        params["app_key"] = appKey
        params["os"] = os
        val cmd = cmdOP
        val task = BaseTaskWrapper("/open/sdk/click", params, outTimer, cmd, true)
        task.setOnSuss { data, msg ->
            if (data is JsonElement) {
                if (data.isJsonNull) {
                    it.onSuss?.invoke(null, msg)
                } else {
                    try {
                        // As elsewhere, 252 selects Base64 decoding before gson parses the text.
                        val bean = if (cmd == 252) {
                            val res = if ("/open/sdk/click".equals("/group/members") || "/open/sdk/click" == "/relation/friends" || "/open/sdk/click" == "/message/group/msg_read_list"
                            ) {
                                String(
                                    ZstdHelper.parse(data.toString()).toByteArray(),
                                    Charsets.UTF_8
                                )
                            } else {
                                String(
                                    Base64Utils.decode(data.toString()), Charsets.UTF_8
                                )
                            }
                            Mloger.d("host: /open/sdk/click\ndata: $res")
                            // The decoded JSON must map to BeanBase; other shapes end in onFail
                            // with -1000.
                            gson.fromJson<BeanBase>(res, object : TypeToken<BeanBase?>() {}.type)
                        } else {
                            Gson().fromJson<BeanBase>(
                                data, object : TypeToken<BeanBase?>() {}.type
                            )
                        }
                        it.onSuss?.invoke(bean, msg)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Mloger.e("长连接消息解析失败$e")
                        it.onFail?.invoke(-1000, HttpCons.ERROR_NET, null)
                    }
                }
            } else if (data !is String) {
                // A payload that is neither a JsonElement nor a String, such as null, reports
                // success with no bean.
                it.onSuss?.invoke(null, msg)
            }

        }.setOnFail { code, errMsg, data ->
            it.onFail?.invoke(code, errMsg, data as? JsonElement)
        }
        // Failure data is passed on only if it is a JsonElement.
        SocketClient.sendTask(task)
    }

    /**
     * 应用检测
     * @param appKey string  应用ID
     */
    fun sdkCheckAp(appKey: String) = SocketDataBack<Int>().also {
        // sdkCheckAp sends only the app key and parses the reply as an Int.
        val params = hashMapOf<String, Any>()
        params["app_key"] = appKey
        val cmd = cmdOP
        val task = BaseTaskWrapper("/open/isWeile", params, outTimer, cmd, true)
        task.setOnSuss { data, msg ->
            if (data is JsonElement) {
                if (data.isJsonNull) {
                    it.onSuss?.invoke(null, msg)
                } else {
                    try {
                        // The decode choice is the same as in the other functions.
                        val bean = if (cmd == 252) {
                            val res = if ("/open/isWeile".equals("/group/members") || "/open/isWeile" == "/relation/friends" || "/open/isWeile" == "/message/group/msg_read_list"
                            ) {
                                String(
                                    ZstdHelper.parse(data.toString()).toByteArray(),
                                    Charsets.UTF_8
                                )
                            } else {
                                String(
                                    Base64Utils.decode(data.toString()), Charsets.UTF_8
                                )
                            }
                            Mloger.d("host: /open/isWeile\ndata: $res")
                            // Gson reads a JSON number into Int. A value with a fraction, such as
                            // 1.5, or one outside the Int range throws and is reported as -1000.
                            gson.fromJson<Int>(res, object : TypeToken<Int?>() {}.type)
                        } else {
                            // Direct parsing also yields an Int or throws; the same catch below
                            // handles it.
                            Gson().fromJson<Int>(
                                data, object : TypeToken<Int?>() {}.type
                            )
                        }
                        it.onSuss?.invoke(bean, msg)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Mloger.e("长连接消息解析失败$e")
                        it.onFail?.invoke(-1000, HttpCons.ERROR_NET, null)
                    }
                }
            } else if (data !is String) {
                it.onSuss?.invoke(null, msg)
            }

        }.setOnFail { code, errMsg, data ->
            it.onFail?.invoke(code, errMsg, data as? JsonElement)
        }
        // Sends the task; a failure whose data is not a JsonElement carries null data.
        SocketClient.sendTask(task)
    }

    /**
     * 联合预支付
     * @param appId string  APPID
     * @param timestamp Long  时间戳
     * @param nonce string  随机数字符串
     * @param signature string  签名
     * @param openId string  用户id
     * @param amount int  金额
     * @param title string  商品名称
     */
    fun getUnionPayP(
        appId: String,
        timestamp: Long,
        nonce: String,
        signature: String,
        openId: String,
        amount: Int,
        title: String
    ) = SocketDataBack<BeanUnion>().also {
        // getUnionPayP puts the order fields and the mw_ credential fields into one flat map.
        val params = hashMapOf<String, Any>()
        params["open_id"] = openId
        // total_fee keeps amount as an Int, so no unit conversion is done here.
        params["total_fee"] = amount
        params["title"] = title

        // appId, nonce and signature are sent exactly as given; nothing here computes or checks
        // the signature.
        params["mw_appid"] = appId
        // The Long timestamp is sent as decimal text, so 1234567890 becomes "1234567890".
        params["mw_timestamp"] = timestamp.toString()
        params["mw_nonce"] = nonce
        params["mw_signature"] = signature

        val cmd = cmdOP
        val task = BaseTaskWrapper("/open/unite/pre_pay", params, outTimer, cmd, true)
        task.setOnSuss { data, msg ->
            if (data is JsonElement) {
                if (data.isJsonNull) {
                    it.onSuss?.invoke(null, msg)
                } else {
                    try {
                        // As in the other functions, the captured cmd decides the decode path for
                        // the reply.
                        val bean = if (cmd == 252) {
                            val res = if ("/open/unite/pre_pay".equals("/group/members") || "/open/unite/pre_pay" == "/relation/friends" || "/open/unite/pre_pay" == "/message/group/msg_read_list"
                            ) {
                                String(
                                    ZstdHelper.parse(data.toString()).toByteArray(),
                                    Charsets.UTF_8
                                )
                            } else {
                                String(
                                    Base64Utils.decode(data.toString()), Charsets.UTF_8
                                )
                            }
                            // The debug log includes the full decoded reply for this route.
                            Mloger.d("host: /open/unite/pre_pay\ndata: $res")
                            // The decoded JSON is mapped to BeanUnion; any mismatch ends in the
                            // -1000 failure.
                            gson.fromJson<BeanUnion>(
                                res, object : TypeToken<BeanUnion?>() {}.type
                            )
                        } else {
                            Gson().fromJson<BeanUnion>(
                                data, object : TypeToken<BeanUnion?>() {}.type
                            )
                        }
                        it.onSuss?.invoke(bean, msg)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Mloger.e("长连接消息解析失败$e")
                        // The caller cannot tell a bad reply from a network error, since both
                        // arrive with HttpCons.ERROR_NET.
                        it.onFail?.invoke(-1000, HttpCons.ERROR_NET, null)
                    }
                }
            } else if (data !is String) {
                it.onSuss?.invoke(null, msg)
            }

        }.setOnFail { code, errMsg, data ->
            it.onFail?.invoke(code, errMsg, data as? JsonElement)
        }
        SocketClient.sendTask(task)
    }

    /**
     * 游戏列表
     */
    fun getUnionGames() = SocketDataBack<List<BeanUnionGame>>().also {
        // getUnionGames sends an empty parameter map, so the route alone selects the list.
        val params = hashMapOf<String, Any>()
        val cmd = cmdOP
        val task = BaseTaskWrapper("/open/unite/games", params, outTimer, cmd, true)
        task.setOnSuss { data, msg ->
            if (data is JsonElement) {
                if (data.isJsonNull) {
                    it.onSuss?.invoke(null, msg)
                } else {
                    try {
                        // The decode path follows the same 252 check.
                        val bean = if (cmd == 252) {
                            val res = if ("/open/unite/games".equals("/group/members") || "/open/unite/games" == "/relation/friends" || "/open/unite/games" == "/message/group/msg_read_list"
                            ) {
                                String(
                                    ZstdHelper.parse(data.toString()).toByteArray(),
                                    Charsets.UTF_8
                                )
                            } else {
                                String(
                                    Base64Utils.decode(data.toString()), Charsets.UTF_8
                                )
                            }
                            Mloger.d("host: /open/unite/games\ndata: $res")
                            // The reply must be a JSON array: an empty array gives an empty list,
                            // and an object throws into the -1000 failure.
                            gson.fromJson<List<BeanUnionGame>>(
                                res, object : TypeToken<List<BeanUnionGame?>?>() {}.type
                            )
                        } else {
                            // Direct parsing uses the same list type token.
                            Gson().fromJson<List<BeanUnionGame>>(
                                data, object : TypeToken<List<BeanUnionGame?>?>() {}.type
                            )
                        }
                        // Passes the whole list to the caller; a JSON null never reaches this
                        // point, because it was handled earlier.
                        it.onSuss?.invoke(bean, msg)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Mloger.e("长连接消息解析失败$e")
                        it.onFail?.invoke(-1000, HttpCons.ERROR_NET, null)
                    }
                }
            } else if (data !is String) {
                // A null payload reports success with no list rather than an empty one.
                it.onSuss?.invoke(null, msg)
            }

        }.setOnFail { code, errMsg, data ->
            it.onFail?.invoke(code, errMsg, data as? JsonElement)
        }
        // Sends the task; the returned holder receives the list or the failure.
        SocketClient.sendTask(task)
    }
}
