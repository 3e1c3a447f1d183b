/*
 * Builds socket request tasks, sends them, and turns each raw reply into a typed result on a
 * SocketDataBack. Each send method wraps host, payload, timeout and command op in a
 * BaseTaskWrapper. The wrapper's success handler decodes the reply and its failure handler
 * forwards code and message. The task then goes to SocketClient or to the IM cache, and the
 * callback holder is returned at once. Subclasses supply the default op through cmdOP and outTimer
 * gives the default timeout; replies under op 252 are Base64-decoded or passed through ZstdHelper,
 * chosen by host, before Gson parsing, and syncSendSocketTask turns the same flow into a
 * suspending call.
 */
package com.jallalia.lib.http

import android.text.TextUtils
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import com.jallalia.lib.api.arouter.AroProviderApi
import com.jallalia.lib.api.circle.MomentType
import com.jallalia.lib.arouter.AroProviderUtils
import com.jallalia.lib.cons.HttpCons
import com.jallalia.lib.gson.GsonSerializer
import com.jallalia.lib.gson.IntTypeAdapter
import com.jallalia.lib.scoket.SocketClient
import com.jallalia.lib.utlis.ZstdHelper
import com.jallalia.utlis.Base64Utils
import com.tencent.mars.xlog.Mloger
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Subclasses fix cmdOP. The typed methods are inline with reified T, so each TypeToken<T> captures
 * the caller's concrete type, which Gson needs to build generic results such as lists.
 */
abstract class BaseSocketApi {

    /**
     * Timeout handed to BaseTaskWrapper whenever a call leaves outTime null; 30 * 1000 gives
     * 30000.
     */
    var outTimer: Long = 30 * 1000
    /**
     * Command op used whenever a call leaves op null; the send methods compare the effective op to
     * 252 to pick the decoding path.
     */
    abstract var cmdOP: Int

    /**
     * Reports false when AroProviderApi.imApi is null, so a missing IM provider reads as
     * disconnected.
     */
    fun isIMSocketConnect(): Boolean {
        return AroProviderApi.imApi?.isIMSocketConnect() ?: false
    }

    /**
     * Connection state of the SocketClient that sendSocketTask, sendSocketTaskE and
     * syncSendSocketTask send through; sendIMSocketTask goes through the IM cache instead.
     */
    fun isSocketConnect(): Boolean {
        return SocketClient.isConnect() ?: false
    }

    /**
     * Sends through the IM cache rather than SocketClient and expects the reply data as a Base64
     * string. The returned holder starts empty, so the caller has to set onSuss and onFail before
     * the reply arrives for either to fire.
     */
    inline fun <reified T> sendIMSocketTask(
        host: String,
        map: HashMap<String, out Any?>,
        op: Int? = null,
        outTime: Long? = null,
        isMain: Boolean = true
    ): SocketDataBack<T> {
        val back = SocketDataBack<T>()
        // op and outTime fall back to cmdOP and outTimer; isMain passes through to the wrapper
        // unchanged.
        val task = BaseTaskWrapper(host, map, outTime ?: outTimer, op ?: cmdOP, isMain)
            .setOnSuss { data, msg ->
                if (data is String) {
                    // Malformed Base64 or JSON that does not fit T is caught below and reported as
                    // code -1000 with HttpCons.ERROR_NET instead of reaching onSuss.
                    try {
                        val unzip = Base64Utils.decode(data).toString(Charsets.UTF_8)
                        Mloger.d("host: $host\ndata: $unzip")
                        back.onSuss?.invoke(getGson().fromJson(unzip, object :
                            TypeToken<T>() {}.type), msg)
                    } catch (e: Exception) {
                        back.onFail?.invoke(
                            -1000,
                            HttpCons.ERROR_NET,
                            null
                        )
                    }
                } else {
                    // A non-string reply still counts as success with null data; an empty message
                    // is replaced by HttpCons.ERROR_NET, so onSuss can receive that error text as
                    // its message.
                    back.onSuss?.invoke(null, if (TextUtils.isEmpty(msg)) HttpCons.ERROR_NET else msg)
                }
            }.setOnFail { code, errMsg, data ->
                back.onFail?.invoke(code, errMsg, null)
            }
        // When imCache is null the task is not sent and neither callback on back ever fires.
        AroProviderUtils.getInstance().imCache?.sendIMSocketTask(task)
        return back
    }

    /**
     * Map-payload variant over SocketClient; unlike sendIMSocketTask it expects a JsonElement
     * reply and, on failure, passes the error payload along when it is JSON.
     */
    inline fun <reified T> sendSocketTask(
        host: String,
        map: HashMap<String, out Any?>,
        op: Int? = null,
        outTime: Long? = null,
        isMain: Boolean = true
    ): SocketDataBack<T> {
        val back = SocketDataBack<T>()
        // The resolved op is captured here because the success handler runs later and decodes by
        // the op this task was built with.
        val cmdOP = op ?: this.cmdOP
        val task = BaseTaskWrapper(host, map, outTime ?: outTimer, cmdOP, isMain).setOnSuss { data, msg ->
            when (data) {
                is JsonElement -> {
                    if (data.isJsonNull) {
                        back.onSuss?.invoke(null, msg)//只返回了成功，data是null
                    } else {
                        try {
                            val t: T = if (cmdOP == 252) {//252命令下的数据经过编码，需先解码
                                // Example: host "/relation/friends" under op 252 goes to
                                // ZstdHelper.parse, while any host outside the three listed is
                                // Base64-decoded as UTF-8; data.toString() supplies the JSON text
                                // of the element to either decoder.
                                val content: String = if (host != "/group/members" && host != "/relation/friends" && host != "/message/group/msg_read_list") {
                                    Base64Utils.decode(data.toString()).toString(Charsets.UTF_8)
                                } else {
                                    ZstdHelper.parse(data.toString())
                                }
                                Mloger.d("host: $host\ndata: $content")
                                getGson().fromJson(content, object : TypeToken<T>() {}.type)
                            } else {//一般情况可以用其他方法解析数据GSON等可以用到
                                // A fresh default Gson reads the JsonElement directly, so the
                                // MomentType and Int adapters from getGson do not apply on this
                                // path.
                                Gson().fromJson(data, object : TypeToken<T>() {}.type)
                            }
                            back.onSuss?.invoke(t, msg)
                        } catch (e: Exception) {
                            e.printStackTrace()
                            Mloger.e("长连接消息解析失败$e")
                            // Parse errors are logged and surface as code -1000 with
                            // HttpCons.ERROR_NET; the exception itself is not passed on.
                            back.onFail?.invoke(
                                -1000,
                                HttpCons.ERROR_NET,
                                null
                            )
                        }
                    }
                }
                is String -> {//字符串数据不做处理
                }
                else -> {
                    // Any other reply, including null data, counts as success with a null result.
                    back.onSuss?.invoke(null, msg)
                }
            }
        }.setOnFail { code, errMsg, data ->
            back.onFail?.invoke(code, errMsg, if (data is JsonElement) data else null)
        }
        // The holder is returned right after queuing; callbacks the caller attaches afterwards are
        // used only if the reply arrives after they are set.
        SocketClient.sendTask(task)
        return back
    }

    /**
     * The success handling of sendSocketTask for callers that build and send their own BaseTaskWrapper: data
     * is decoded by op and host the same way and handed to back as T (null for JSON null or a non-JSON
     * payload; a String payload is ignored); a payload that fails to parse goes to back.onFail as -1000.
     */
    inline fun <reified T> onSocketResult(data: Any?, op: Int, host: String, back: SocketDataBack<T>, msg: String = "") {
        when (data) {
            is JsonElement -> {
                if (data.isJsonNull) {
                    back.onSuss?.invoke(null, msg)
                } else {
                    try {
                        val t: T = if (op == 252) {
                            val content: String = if (host != "/group/members" && host != "/relation/friends" && host != "/message/group/msg_read_list") {
                                Base64Utils.decode(data.toString()).toString(Charsets.UTF_8)
                            } else {
                                ZstdHelper.parse(data.toString())
                            }
                            Mloger.d("host: $host\ndata: $content")
                            getGson().fromJson(content, object : TypeToken<T>() {}.type)
                        } else {
                            Gson().fromJson(data, object : TypeToken<T>() {}.type)
                        }
                        back.onSuss?.invoke(t, msg)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Mloger.e("长连接消息解析失败$e")
                        back.onFail?.invoke(-1000, HttpCons.ERROR_NET, null)
                    }
                }
            }
            is String -> {
            }
            else -> back.onSuss?.invoke(null, msg)
        }
    }

    /**
     * Same reply handling as the map variant, but the request payload is a List.
     */
    inline fun <reified T> sendSocketTask(
        host: String,
        map: List<*>,
        op: Int? = null,
        outTime: Long? = null,
        isMain: Boolean = true
    ): SocketDataBack<T> {
        val back = SocketDataBack<T>()
        val cmdOP = op ?: this.cmdOP
        val task = BaseTaskWrapper(host, map, outTime ?: outTimer, cmdOP, isMain).setOnSuss { data, msg ->
            when (data) {
                is JsonElement -> {
                    if (data.isJsonNull) {
                        back.onSuss?.invoke(null, msg)//只返回了成功，data是null
                    } else {
                        try {
                            val t: T = if (cmdOP == 252) {//252命令下的数据经过编码，需先解码
                                val content: String = if (host != "/group/members" && host != "/relation/friends" && host != "/message/group/msg_read_list") {
                                    Base64Utils.decode(data.toString()).toString(Charsets.UTF_8)
                                } else {
                                    ZstdHelper.parse(data.toString())
                                }

                                Mloger.d("host: $host\ndata: $content")
                                getGson().fromJson(content, object : TypeToken<T>() {}.type)
                            } else {//一般情况可以用其他方法解析数据GSON等可以用到
                                Gson().fromJson(data, object : TypeToken<T>() {}.type)
                            }
                            back.onSuss?.invoke(t, msg)
                        } catch (e: Exception) {
                            e.printStackTrace()
                            Mloger.e("长连接消息解析失败$e")
                            back.onFail?.invoke(
                                -1000,
                                HttpCons.ERROR_NET,
                                null
                            )
                        }
                    }
                }
                is String -> {//字符串数据不做处理
                }
                else -> {
                    back.onSuss?.invoke(null, msg)
                }
            }
        }.setOnFail { code, errMsg, data ->
            back.onFail?.invoke(code, errMsg, if (data is JsonElement) data else null)
        }
        SocketClient.sendTask(task)
        return back
    }

    /**
     * Accepts any payload object and leaves its conversion to BaseTaskWrapper; reply handling
     * matches sendSocketTask.
     */
    inline fun <reified T> sendSocketTaskE(
        host: String,
        map: Any,
        op: Int? = null,
        outTime: Long? = null,
        isMain: Boolean = true
    ): SocketDataBack<T> {
        val back = SocketDataBack<T>()
        val cmdOP = op ?: this.cmdOP
        val task = BaseTaskWrapper(host, map, outTime ?: outTimer, cmdOP, isMain).setOnSuss { data, msg ->
            when (data) {
                is JsonElement -> {
                    if (data.isJsonNull) {
                        back.onSuss?.invoke(null, msg)//只返回了成功，data是null
                    } else {
                        try {
                            val t: T = if (cmdOP == 252) {//252命令下的数据经过编码，需先解码
                                val content: String = if (host != "/group/members" && host != "/relation/friends" && host != "/message/group/msg_read_list") {
                                    Base64Utils.decode(data.toString()).toString(Charsets.UTF_8)
                                } else {
                                    ZstdHelper.parse(data.toString())
                                }
                                Mloger.d("host: $host\ndata: $content")
                                getGson().fromJson(content, object : TypeToken<T>() {}.type)
                            } else {//一般情况可以用其他方法解析数据GSON等可以用到
                                Gson().fromJson(data, object : TypeToken<T>() {}.type)
                            }
                            back.onSuss?.invoke(t, msg)
                        } catch (e: Exception) {
                            e.printStackTrace()
                            Mloger.e("长连接消息解析失败$e")
                            back.onFail?.invoke(
                                -1000,
                                HttpCons.ERROR_NET,
                                null
                            )
                        }
                    }
                }
                is String -> {//字符串数据不做处理
                }
                else -> {
                    back.onSuss?.invoke(null, msg)
                }
            }
        }.setOnFail { code, errMsg, data ->
            back.onFail?.invoke(code, errMsg, if (data is JsonElement) data else null)
        }
        SocketClient.sendTask(task)
        return back
    }

    /**
     * Suspends until the reply. A decoded value or null resumes the coroutine. Any failure,
     * including a parse error reported as -1000, resumes it by throwing MOErrorException with the
     * code and message.
     */
    suspend inline fun <reified T> syncSendSocketTask(
        host: String,
        map: HashMap<String, out Any?>,
        op: Int? = null,
        outTime: Long? = null,
        isMain: Boolean = true
    ): T? = suspendCancellableCoroutine { cancellableContinuation ->
        val back = SocketDataBack<T>()
        val cmdOP = op ?: this.cmdOP
        val task = BaseTaskWrapper(host, map, outTime ?: outTimer, cmdOP, isMain).setOnSuss { data, msg ->
            when (data) {
                is JsonElement -> {
                    if (data.isJsonNull) {
                        back.onSuss?.invoke(null, msg)//只返回了成功，data是null
                    } else {
                        try {
                            val t: T = if (cmdOP == 252) {//252命令下的数据经过编码，需先解码
                                val content: String = if (host != "/group/members" && host != "/relation/friends" && host != "/message/group/msg_read_list") {
                                    Base64Utils.decode(data.toString()).toString(Charsets.UTF_8)
                                } else {
                                    ZstdHelper.parse(data.toString())
                                }
                                Mloger.d("host: $host\ndata: $content")
                                getGson().fromJson(content, object : TypeToken<T>() {}.type)
                            } else {//一般情况可以用其他方法解析数据GSON等可以用到
                                Gson().fromJson(data, object : TypeToken<T>() {}.type)
                            }
                            back.onSuss?.invoke(t, msg)
                        } catch (e: Exception) {
                            e.printStackTrace()
                            Mloger.e("长连接消息解析失败$e")
                            back.onFail?.invoke(
                                -1000,
                                HttpCons.ERROR_NET,
                                null
                            )
                        }
                    }
                }
                is String -> {//字符串数据不做处理
                    // Unlike the callback variants, a string reply resumes with null here, so the
                    // coroutine is not left suspended.
                    back.onSuss?.invoke(null, msg)
                }
                else -> {
                    back.onSuss?.invoke(null, msg)
                }
            }
        }.setOnFail { code, errMsg, data ->
            back.onFail?.invoke(code, errMsg, if (data is JsonElement) data else null)
        }
        SocketClient.sendTask(task)
        // back acts only as a relay: the task's handlers write into it, and these two callbacks
        // forward each outcome to the continuation.
        back.setOnSuss { t, _ ->
            cancellableContinuation.resume(t)
        }.setOnFail { code, errMsg, _ ->
            cancellableContinuation.resumeWithException(MOErrorException(code, errMsg))
        }
    }


    /**
     * New empty mutable map per call, typed to fit the HashMap<String, out Any?> parameters of the
     * send methods.
     */
    fun getMap(): HashMap<String, Any> {
        return HashMap()
    }

    /**
     * JvmName renames the getter so Java sees gson() and it does not clash with getGson() on the
     * JVM; each read builds a new Gson.
     */
    @get:JvmName("gson") val gson: Gson get() = getGson()
    /**
     * Registers a GsonSerializer built with MomentType.NONE for MomentType and IntTypeAdapter for
     * Int; registerTypeAdapter changes the builder in place, so these adapters are also in the
     * Gson returned below.
     */
    fun getGson(): Gson {
        val builder = GsonBuilder()
        builder.registerTypeAdapter(MomentType::class.java, GsonSerializer(MomentType.NONE))
            .registerTypeAdapter(Int::class.java, IntTypeAdapter())
            .registerTypeAdapter(Int::class.java, IntTypeAdapter())
            .create()
        // HTML escaping is off, so characters such as <, >, & and = stay literal in serialized
        // output; a new instance is built on every call.
        return builder.disableHtmlEscaping().create()
    }
}
