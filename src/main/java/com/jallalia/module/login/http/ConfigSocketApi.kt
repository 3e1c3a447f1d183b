/*
 * Sends four configuration requests over the shared socket connection and turns each reply into a
 * typed bean. Every method follows the same path: build a parameter map, capture the op code,
 * create a SocketDataBack and send a BaseTaskWrapper whose success handler decodes the payload and
 * calls the holder's onSuss or onFail. When the op code is 252, a JsonElement payload is read as
 * text, decoded and then parsed with the inherited gson; otherwise the element is parsed directly.
 * Non-JSON replies and parse errors are mapped to fixed outcomes, so callers only ever see the
 * holder's two callbacks.
 */
package com.jallalia.module.login.http

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import com.jallalia.lib.cons.HttpCons
import com.jallalia.lib.http.BaseSocketApi
import com.jallalia.lib.http.BaseTaskWrapper
import com.jallalia.lib.http.SocketDataBack
import com.jallalia.lib.push.PushApp
import com.jallalia.lib.scoket.SocketClient
import com.jallalia.lib.utlis.ZstdHelper
import com.jallalia.module.login.bean.BeanAppConfigSwitchList
import com.jallalia.module.login.bean.BeanIpArea
import com.jallalia.module.login.bean.BeanProtocol
import com.jallalia.module.login.bean.ConfigSwitch
import com.jallalia.utlis.AppUtils
import com.jallalia.utlis.Base64Utils
import com.tencent.mars.xlog.Mloger
import java.util.Locale

/**
 * Being an object, one instance and one cmdOP value are shared by every caller of these requests.
 */
object ConfigSocketApi : BaseSocketApi() {
    /**
     * Op code 252 selects the decode-then-parse branch in every success handler below; any other
     * value makes the handlers parse the JsonElement directly.
     */
    override var cmdOP: Int = 252
    fun indexMoneyUsable(): SocketDataBack<ConfigSwitch> {
        val param = hashMapOf<String, Any>()
        param["os"] = 1
        // The version code and the channel read from the manifest key go in unconverted here,
        // while getAppConfigSwitch sends the version as a string.
        param["version"] = AppUtils.getAppVersionCode()
        param["channel"] = AppUtils.getMateDataKey("UMENG_CHANNEL")
        // cmdOP is a var, so its value is copied when the request is built; the handler's branch
        // then matches the op code this request was actually sent with.
        val cmd = cmdOP
        // The holder is returned to the caller, and its onSuss and onFail are always invoked with
        // ?., so a reply that arrives while no handler is set is dropped silently.
        return SocketDataBack<ConfigSwitch>().apply {
            SocketClient.sendTask(BaseTaskWrapper("/index/moneyUsable", param, outTimer, cmd, true).setOnSuss { obj, msg ->
                if (obj is JsonElement) {
                    // A JSON null payload is reported as success with a null result rather than as
                    // a failure.
                    if (obj.isJsonNull) {
                        onSuss?.invoke(null, msg)
                    } else {
                        try {
                            // With cmd equal to 252 the payload is treated as encoded text; for
                            // example a JSON string element is turned into text with toString and
                            // then decoded before gson parses it.
                            val result: ConfigSwitch? = if (cmd == 252) {
                                // These hosts send zstd-compressed data, all others Base64
                                val data = when ("/index/moneyUsable") {
                                    "/group/members", "/relation/friends", "/message/group/msg_read_list" ->
                                        ZstdHelper.parse(obj.toString())

                                    else -> {
                                        // The path in the when is fixed, so this Base64 branch is
                                        // the one taken here; the decoded bytes become a String
                                        // using the platform default charset.
                                        val newEnd = Base64Utils.decode(obj.toString())
                                        String(newEnd)
                                    }
                                }

                                Mloger.d("host: /index/moneyUsable\ndata: $data")

                                // The decoded text must itself be JSON for ConfigSwitch; any parse
                                // or decode exception falls to the catch below.
                                gson.fromJson(data, object : TypeToken<ConfigSwitch>() {}.type)
                            } else {
                                // This branch creates a fresh Gson and reads the element as it
                                // came, with no decoding step.
                                Gson().fromJson(obj, object : TypeToken<ConfigSwitch>() {}.type)
                            }
                            onSuss?.invoke(result, msg)
                        } catch (e: Exception) {
                            e.printStackTrace()
                            Mloger.e("长连接消息解析失败$e")
                            onFail?.invoke(-1000, HttpCons.ERROR_NET, null)
                        }
                    }
                } else {
                    // A payload that is not a JsonElement and is not a String yields success with
                    // a null result; a String payload invokes neither callback.
                    if (obj !is String) {
                        onSuss?.invoke(null, msg)
                    }
                }
            }.setOnFail { i, errMsg, obj -> onFail?.invoke(i, errMsg, obj as? JsonElement) })
        }
    }

    /**
     * Sends an empty parameter map, so the reply depends only on the connection itself; the
     * decoding and callback rules match indexMoneyUsable.
     */
    fun getIpArea(): SocketDataBack<BeanIpArea> {
        val param = hashMapOf<String, Any>()
        val cmd = cmdOP
        return SocketDataBack<BeanIpArea>().apply {
            SocketClient.sendTask(BaseTaskWrapper("/index/ip_area", param, outTimer, cmd, true).setOnSuss { obj, msg ->
                if (obj is JsonElement) {
                    if (obj.isJsonNull) {
                        onSuss?.invoke(null, msg)
                    } else {
                        try {
                            val result: BeanIpArea? = if (cmd == 252) {
                                // Since "/index/ip_area" is not among the zstd paths, the reply
                                // always goes through Base64 decoding when cmd is 252.
                                val data = when ("/index/ip_area") {
                                    "/group/members", "/relation/friends", "/message/group/msg_read_list" ->
                                        ZstdHelper.parse(obj.toString())

                                    else -> {
                                        val newEnd = Base64Utils.decode(obj.toString())
                                        String(newEnd)
                                    }
                                }

                                Mloger.d("host: /index/ip_area\ndata: $data")

                                gson.fromJson(data, object : TypeToken<BeanIpArea>() {}.type)
                            } else {
                                Gson().fromJson(obj, object : TypeToken<BeanIpArea>() {}.type)
                            }
                            onSuss?.invoke(result, msg)
                        } catch (e: Exception) {
                            e.printStackTrace()
                            Mloger.e("长连接消息解析失败$e")
                            onFail?.invoke(-1000, HttpCons.ERROR_NET, null)
                        }
                    }
                } else {
                    // String payloads are ignored here as well, so a caller waiting on this holder
                    // gets no callback for them.
                    if (obj !is String) {
                        onSuss?.invoke(null, msg)
                    }
                }
            }.setOnFail { i, errMsg, obj -> onFail?.invoke(i, errMsg, obj as? JsonElement) })
        }
    }

    /**
     * The agreement name is passed through unchanged as agreement_name; an empty name is still
     * sent.
     */
    fun getAgreement(name:String): SocketDataBack<BeanProtocol> {
        val param = hashMapOf<String, Any>()
        param["agreement_name"] = name
        val cmd = cmdOP
        return SocketDataBack<BeanProtocol>().apply {
            SocketClient.sendTask(BaseTaskWrapper("/pretty_number/agreement", param, outTimer, cmd, true).setOnSuss { obj, msg ->
                if (obj is JsonElement) {
                    if (obj.isJsonNull) {
                        onSuss?.invoke(null, msg)
                    } else {
                        try {
                            // Same decode-then-parse rule as above, with BeanProtocol as the
                            // target type.
                            val result: BeanProtocol? = if (cmd == 252) {
                                val data = when ("/pretty_number/agreement") {
                                    "/group/members", "/relation/friends", "/message/group/msg_read_list" ->
                                        ZstdHelper.parse(obj.toString())

                                    else -> {
                                        val newEnd = Base64Utils.decode(obj.toString())
                                        String(newEnd)
                                    }
                                }

                                Mloger.d("host: /pretty_number/agreement\ndata: $data")

                                gson.fromJson(data, object : TypeToken<BeanProtocol>() {}.type)
                            } else {
                                Gson().fromJson(obj, object : TypeToken<BeanProtocol>() {}.type)
                            }
                            onSuss?.invoke(result, msg)
                        } catch (e: Exception) {
                            e.printStackTrace()
                            Mloger.e("长连接消息解析失败$e")
                            onFail?.invoke(-1000, HttpCons.ERROR_NET, null)
                        }
                    }
                } else {
                    if (obj !is String) {
                        onSuss?.invoke(null, msg)
                    }
                }
            }.setOnFail { i, errMsg, obj -> onFail?.invoke(i, errMsg, obj as? JsonElement) })
        }
    }

    /**
     * The types list is sent as switch_type without checks, so an empty list still produces a
     * request.
     */
    fun getAppConfigSwitch( types:List<Int>): SocketDataBack<BeanAppConfigSwitchList> {
        val param = hashMapOf<String, Any>()
        param["os"] = "android"
        // The brand is lowercased with the device's default locale before it is sent.
        param["brand"] = PushApp.getInstance().getBrand().lowercase(Locale.getDefault())
        param["version"] = AppUtils.getAppVersionCode().toString()
        param["channel"] = AppUtils.getMateDataKey("UMENG_CHANNEL")
        // Storing the List in a HashMap<String, Any> leaves its serialization to BaseTaskWrapper
        // and SocketClient.
        param["switch_type"] = types

        val cmd = cmdOP
        return SocketDataBack<BeanAppConfigSwitchList>().apply {
            SocketClient.sendTask(BaseTaskWrapper("/index/switch_config", param, outTimer, cmd, true).setOnSuss { obj, msg ->
                if (obj is JsonElement) {
                    if (obj.isJsonNull) {
                        onSuss?.invoke(null, msg)
                    } else {
                        try {
                            // The reply is parsed into a BeanAppConfigSwitchList, so the server
                            // must answer with a body matching that bean after decoding.
                            val result: BeanAppConfigSwitchList? = if (cmd == 252) {
                                val data = when ("/index/switch_config") {
                                    "/group/members", "/relation/friends", "/message/group/msg_read_list" ->
                                        ZstdHelper.parse(obj.toString())

                                    else -> {
                                        val newEnd = Base64Utils.decode(obj.toString())
                                        String(newEnd)
                                    }
                                }

                                Mloger.d("host: /index/switch_config\ndata: $data")

                                gson.fromJson(data, object : TypeToken<BeanAppConfigSwitchList>() {}.type)
                            } else {
                                Gson().fromJson(obj, object : TypeToken<BeanAppConfigSwitchList>() {}.type)
                            }
                            onSuss?.invoke(result, msg)
                        } catch (e: Exception) {
                            e.printStackTrace()
                            Mloger.e("长连接消息解析失败$e")
                            // As in the other methods, this failure passes null as the payload,
                            // while transport failures forward their object only when it is a
                            // JsonElement.
                            onFail?.invoke(-1000, HttpCons.ERROR_NET, null)
                        }
                    }
                } else {
                    // The same split applies here: String payloads are dropped and other non-JSON
                    // payloads report success with null.
                    if (obj !is String) {
                        onSuss?.invoke(null, msg)
                    }
                }
            }.setOnFail { i, errMsg, obj -> onFail?.invoke(i, errMsg, obj as? JsonElement) })
        }
    }
}
