/*
 * Sends wallet requests over the shared socket client under command code 252: the inviter lookup,
 * income summary and records, withdrawal page data, bank list, bank card binding with a
 * verification code, the binding contract, the withdrawal itself and withdrawal records. Each
 * public method creates a SocketDataBack, queues one BaseTaskWrapper with a fixed path and
 * parameter map through SocketClient.sendTask, and returns the holder at once so the caller can
 * attach handlers. Every reply goes through the same success handler. A JSON null yields a null
 * result. Any other element is Base64-decoded to UTF-8 JSON when cmdOP is 252, or read directly
 * otherwise, and Gson maps it to the method's bean type; a parse failure is reported as error
 * -1000.
 */
package com.jallalia.module.wallet.pay.http

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import com.jallalia.lib.cons.HttpCons
import com.jallalia.lib.http.BaseSocketApi
import com.jallalia.lib.http.BaseTaskWrapper
import com.jallalia.lib.http.SocketDataBack
import com.jallalia.lib.scoket.SocketClient
import com.jallalia.lib.utlis.ZstdHelper
import com.jallalia.module.wallet.pay.bean.BankInfo
import com.jallalia.module.wallet.pay.bean.BeanVipInviter
import com.jallalia.module.wallet.pay.bean.BindBankCodeResult
import com.jallalia.module.wallet.pay.bean.IncomeInfo
import com.jallalia.module.wallet.pay.bean.IncomeRecord
import com.jallalia.module.wallet.pay.bean.WithdrawInfo
import com.jallalia.module.wallet.pay.bean.WithdrawRecord
import com.jallalia.module.wallet.pay.bean.WithdrawRule
import com.jallalia.utlis.Base64Utils
import com.tencent.mars.xlog.Mloger
import kotlin.text.Charsets

/**
 * 用户钱包等相关请求
 */
object IncomeSocketApi : BaseSocketApi() {

    /**
     * cmdOP is passed with every task and is read again inside each success handler when the reply
     * arrives. Changing this var therefore switches both the command sent and how later replies
     * are decoded. With 252, replies take the Base64 path.
     */
    override var cmdOP: Int = 252

    /**
     * 获取用户的推荐人
     */
    fun getInviter() = SocketDataBack<BeanVipInviter>().also {
        // The task is queued before also returns the holder. Handlers are looked up through
        // it.onSuss? and it.onFail? only when a reply is handled, so handlers the caller sets
        // right after this returns are used. A result that arrives with no handler set is dropped
        // without error.
        SocketClient.sendTask(
            BaseTaskWrapper(
                "/activity/get_inviter",
                getMap(),
                outTimer,
                cmdOP,
                true
            ).apply {
                // o is the raw reply payload and msg the message that comes with it. The branches
                // below handle a JsonElement, a String, and any other value, including null.
                setOnSuss { o, msg ->
                    if (o is JsonElement) {
                        // A JSON null means the request succeeded with no body, so the caller gets
                        // a null inviter rather than a parse error. The labelled return leaves
                        // only this lambda, not the enclosing function.
                        if (o.isJsonNull) {
                            it.onSuss?.invoke(null, msg)
                            return@setOnSuss
                        }

                        // Decoding and mapping share one try block. A bad Base64 string, malformed
                        // JSON, or a shape that does not fit BeanVipInviter all end in the same
                        // -1000 failure instead of escaping the socket callback.
                        try {
                            val data: BeanVipInviter?
                            if (cmdOP == 252) {
                                // 252 下数据为 Base64 编码，部分接口为 zstd 压缩
                                val host = "/activity/get_inviter"
                                // host is the same constant as the request path, so for this
                                // request the condition is true and the payload text is
                                // Base64-decoded. ZstdHelper.parse is chosen only for the three
                                // paths named in the condition.
                                val json = if (host != "/group/members" && host != "/relation/friends" && host != "/message/group/msg_read_list") {
                                    // o.toString() gives the element's JSON text. That text is
                                    // Base64-decoded and turned into a String with UTF-8 before
                                    // Gson sees it.
                                    String(Base64Utils.decode(o.toString()), Charsets.UTF_8)
                                } else {
                                    ZstdHelper.parse(o.toString())
                                }
                                // The decoded JSON is logged with its path at debug level before
                                // mapping, so the log shows the payload even when the mapping
                                // below throws.
                                Mloger.d("host: $host\ndata: $json")
                                // This uses the gson property reachable from the object, not the
                                // local instance created in the else branch. The anonymous
                                // TypeToken hands Gson the target type.
                                data = gson.fromJson(json, object : TypeToken<BeanVipInviter>() {}.type)
                            } else {
                                // Outside command 252, the reply element already holds plain JSON,
                                // so a new Gson maps it directly with no decoding step.
                                val gson = Gson()
                                data = gson.fromJson(o, object : TypeToken<BeanVipInviter>() {}.type)
                            }

                            // data can still be null here if Gson maps the input to null, and the
                            // caller receives it unchanged.
                            it.onSuss?.invoke(data, msg)
                        } catch (e: Exception) {
                            // The stack trace and the log line keep the cause. The caller only
                            // gets the fixed code -1000 with HttpCons.ERROR_NET and a null
                            // payload, so a parse error looks like a network error from its side.
                            e.printStackTrace()
                            Mloger.e("长连接消息解析失败$e")
                            it.onFail?.invoke(-1000, HttpCons.ERROR_NET, null)
                        }
                    } else if (o !is String) {
                        // A String payload matches neither branch, so neither onSuss nor onFail
                        // fires for it. Any other value that is not a JsonElement, null included,
                        // is reported as success with null data.
                        it.onSuss?.invoke(null, msg)
                    }
                }.setOnFail { i, errMsg, o -> it.onFail?.invoke(i, errMsg, o as? JsonElement) }
            }
        )
    }

    /**
     * 获取用户收益信息
     */
    fun getIncomeInfo() = SocketDataBack<IncomeInfo>().also {
        // Takes no arguments; the request carries only the map from getMap(), and the reply is
        // mapped to a single IncomeInfo.
        SocketClient.sendTask(
            BaseTaskWrapper(
                "/income/info",
                getMap(),
                outTimer,
                cmdOP,
                true
            ).apply {
                // Runs the same sequence as the inviter handler, with IncomeInfo as the target.
                // The setOnFail chained after it forwards transport failures with their code and
                // message, and keeps the payload only when it is a JsonElement, otherwise passing
                // null.
                setOnSuss { o, msg ->
                    if (o is JsonElement) {
                        if (o.isJsonNull) {
                            it.onSuss?.invoke(null, msg)
                            return@setOnSuss
                        }

                        try {
                            val data: IncomeInfo?
                            if (cmdOP == 252) {
                                // This literal must match the request path so that the decoding
                                // choice and the debug log both refer to the request actually
                                // sent.
                                val host = "/income/info"
                                val json = if (host != "/group/members" && host != "/relation/friends" && host != "/message/group/msg_read_list") {
                                    String(Base64Utils.decode(o.toString()), Charsets.UTF_8)
                                } else {
                                    ZstdHelper.parse(o.toString())
                                }
                                Mloger.d("host: $host\ndata: $json")
                                // A reply whose fields do not match IncomeInfo is not an error for
                                // Gson: unknown keys are ignored and missing ones stay at their
                                // defaults, so only malformed JSON or type clashes reach the
                                // catch.
                                data = gson.fromJson(json, object : TypeToken<IncomeInfo>() {}.type)
                            } else {
                                val gson = Gson()
                                data = gson.fromJson(o, object : TypeToken<IncomeInfo>() {}.type)
                            }

                            it.onSuss?.invoke(data, msg)
                        } catch (e: Exception) {
                            e.printStackTrace()
                            Mloger.e("长连接消息解析失败$e")
                            // After a parse failure the holder receives onFail, never onSuss, so
                            // callers see exactly one callback per handled JsonElement reply.
                            it.onFail?.invoke(-1000, HttpCons.ERROR_NET, null)
                        }
                    } else if (o !is String) {
                        it.onSuss?.invoke(null, msg)
                    }
                }.setOnFail { i, errMsg, o -> it.onFail?.invoke(i, errMsg, o as? JsonElement) }
            }
        )
    }

    /**
     * 获取收入记录
     */
    fun getIncomeRecord(page: Int, size: Int = 50) = SocketDataBack<List<IncomeRecord>>().also {
        // Paging values are passed as given. getIncomeRecord(2) sends page 2 and size 50;
        // getIncomeRecord(1, 20) sends page 1 and size 20. Nothing here stops zero or negative
        // values from reaching the server.
        SocketClient.sendTask(
            BaseTaskWrapper(
                "/income/record",
                hashMapOf<String, Any>().apply {
                    // "page" and "size" are the wire key names. The map is a HashMap, so the order
                    // of the put calls has no effect on the request.
                    put("page", page)
                    put("size", size)
                },
                outTimer,
                cmdOP,
                true
            ).apply {
                setOnSuss { o, msg ->
                    if (o is JsonElement) {
                        if (o.isJsonNull) {
                            // For this list request a JSON null reply gives null, not an empty
                            // list, so paging code must treat null and empty as separate cases.
                            it.onSuss?.invoke(null, msg)
                            return@setOnSuss
                        }

                        try {
                            val data: List<IncomeRecord>?
                            if (cmdOP == 252) {
                                val host = "/income/record"
                                val json = if (host != "/group/members" && host != "/relation/friends" && host != "/message/group/msg_read_list") {
                                    String(Base64Utils.decode(o.toString()), Charsets.UTF_8)
                                } else {
                                    ZstdHelper.parse(o.toString())
                                }
                                Mloger.d("host: $host\ndata: $json")
                                // The anonymous TypeToken subclass keeps IncomeRecord as the
                                // element type, which a plain List class would lose to erasure.
                                // Each entry is therefore built as an IncomeRecord rather than a
                                // generic map.
                                data = gson.fromJson(json, object : TypeToken<List<IncomeRecord>>() {}.type)
                            } else {
                                val gson = Gson()
                                data = gson.fromJson(o, object : TypeToken<List<IncomeRecord>>() {}.type)
                            }

                            it.onSuss?.invoke(data, msg)
                        } catch (e: Exception) {
                            e.printStackTrace()
                            Mloger.e("长连接消息解析失败$e")
                            it.onFail?.invoke(-1000, HttpCons.ERROR_NET, null)
                        }
                    } else if (o !is String) {
                        // The String and other-value rules match the inviter handler. A caller
                        // paging through records gets null data, not an empty list, when the
                        // payload is neither.
                        it.onSuss?.invoke(null, msg)
                    }
                }.setOnFail { i, errMsg, o -> it.onFail?.invoke(i, errMsg, o as? JsonElement) }
            }
        )
    }

    /**
     * 获取提现页信息
     */
    fun getWithdrawInfo() = SocketDataBack<WithdrawInfo>().also {
        // Takes no arguments beyond getMap(); the reply from "/withdraw/index" is mapped to one
        // WithdrawInfo.
        SocketClient.sendTask(
            BaseTaskWrapper(
                "/withdraw/index",
                getMap(),
                outTimer,
                cmdOP,
                true
            ).apply {
                setOnSuss { o, msg ->
                    if (o is JsonElement) {
                        if (o.isJsonNull) {
                            it.onSuss?.invoke(null, msg)
                            return@setOnSuss
                        }

                        try {
                            val data: WithdrawInfo?
                            if (cmdOP == 252) {
                                // The decoding condition and the log use this path string, not the
                                // method name, so renaming the method has no effect on decoding.
                                val host = "/withdraw/index"
                                val json = if (host != "/group/members" && host != "/relation/friends" && host != "/message/group/msg_read_list") {
                                    String(Base64Utils.decode(o.toString()), Charsets.UTF_8)
                                } else {
                                    ZstdHelper.parse(o.toString())
                                }
                                Mloger.d("host: $host\ndata: $json")
                                // Same outer gson property as the other 252 branches, so any
                                // configuration on it applies to every wallet reply decoded here.
                                data = gson.fromJson(json, object : TypeToken<WithdrawInfo>() {}.type)
                            } else {
                                val gson = Gson()
                                data = gson.fromJson(o, object : TypeToken<WithdrawInfo>() {}.type)
                            }

                            it.onSuss?.invoke(data, msg)
                        } catch (e: Exception) {
                            e.printStackTrace()
                            Mloger.e("长连接消息解析失败$e")
                            // -1000 is the only code this file creates itself. Any other failure
                            // code reaching the caller came through the chained setOnFail from the
                            // transport.
                            it.onFail?.invoke(-1000, HttpCons.ERROR_NET, null)
                        }
                    } else if (o !is String) {
                        it.onSuss?.invoke(null, msg)
                    }
                }.setOnFail { i, errMsg, o -> it.onFail?.invoke(i, errMsg, o as? JsonElement) }
            }
        )
    }

    /**
     * 获取银行列表
     */
    fun getBankList(name: String, page: Int, size: Int = 50) =
        SocketDataBack<List<BankInfo>>().also {
            // name is sent together with page and size. getBankList("abc", 1) sends name "abc",
            // page 1 and size 50.
            SocketClient.sendTask(
                BaseTaskWrapper(
                    "/withdraw/bank_list",
                    hashMapOf<String, Any>().apply {
                        put("page", page)
                        put("size", size)
                        // name is put into the map as given, with no trimming or length check.
                        put("name", name)
                    },
                    outTimer,
                    cmdOP,
                    true
                ).apply {
                    setOnSuss { o, msg ->
                        if (o is JsonElement) {
                            if (o.isJsonNull) {
                                it.onSuss?.invoke(null, msg)
                                return@setOnSuss
                            }

                            try {
                                val data: List<BankInfo>?
                                if (cmdOP == 252) {
                                    val host = "/withdraw/bank_list"
                                    val json = if (host != "/group/members" && host != "/relation/friends" && host != "/message/group/msg_read_list") {
                                        String(Base64Utils.decode(o.toString()), Charsets.UTF_8)
                                    } else {
                                        ZstdHelper.parse(o.toString())
                                    }
                                    Mloger.d("host: $host\ndata: $json")
                                    // Mapped as List<BankInfo>; an empty JSON array yields an
                                    // empty list, while a JSON null reply yielded null earlier.
                                    data = gson.fromJson(json, object : TypeToken<List<BankInfo>>() {}.type)
                                } else {
                                    val gson = Gson()
                                    data = gson.fromJson(o, object : TypeToken<List<BankInfo>>() {}.type)
                                }

                                it.onSuss?.invoke(data, msg)
                            } catch (e: Exception) {
                                e.printStackTrace()
                                Mloger.e("长连接消息解析失败$e")
                                // On a parse failure the bank list caller sees a network-style
                                // error, so a retry may get the same failure if the payload shape
                                // is the cause.
                                it.onFail?.invoke(-1000, HttpCons.ERROR_NET, null)
                            }
                        } else if (o !is String) {
                            it.onSuss?.invoke(null, msg)
                        }
                    }.setOnFail { i, errMsg, o -> it.onFail?.invoke(i, errMsg, o as? JsonElement) }
                }
            )
        }

    /**
     * 获取绑定银行卡验证码
     */
    fun getBankCardCode(bank: String, cardNo: String, phone: String) =
        SocketDataBack<BindBankCodeResult>().also {
            // Sends bank, card number and phone to "/withdraw/bind_bank". The reply is mapped to
            // BindBankCodeResult, the same type that bindBankCard and withdraw decode into.
            SocketClient.sendTask(
                BaseTaskWrapper(
                    "/withdraw/bind_bank",
                    hashMapOf<String, Any>().apply {
                        put("bank", bank)
                        // cardNo goes out under the snake_case key card_no; the wire keys differ
                        // from the Kotlin parameter names, so both must change together.
                        put("card_no", cardNo)
                        put("phone", phone)
                    },
                    outTimer,
                    cmdOP,
                    true
                ).apply {
                    setOnSuss { o, msg ->
                        if (o is JsonElement) {
                            if (o.isJsonNull) {
                                it.onSuss?.invoke(null, msg)
                                return@setOnSuss
                            }

                            try {
                                val data: BindBankCodeResult?
                                if (cmdOP == 252) {
                                    val host = "/withdraw/bind_bank"
                                    val json = if (host != "/group/members" && host != "/relation/friends" && host != "/message/group/msg_read_list") {
                                        String(Base64Utils.decode(o.toString()), Charsets.UTF_8)
                                    } else {
                                        ZstdHelper.parse(o.toString())
                                    }
                                    Mloger.d("host: $host\ndata: $json")
                                    // The same TypeToken pattern as the single-object methods; for
                                    // a non-generic class like BindBankCodeResult, it resolves to
                                    // that class.
                                    data = gson.fromJson(
                                        json,
                                        object : TypeToken<BindBankCodeResult>() {}.type
                                    )
                                } else {
                                    val gson = Gson()
                                    data = gson.fromJson(
                                        o,
                                        object : TypeToken<BindBankCodeResult>() {}.type
                                    )
                                }

                                it.onSuss?.invoke(data, msg)
                            } catch (e: Exception) {
                                e.printStackTrace()
                                Mloger.e("长连接消息解析失败$e")
                                // The failure payload is always null on this path, unlike
                                // transport failures that may carry a JsonElement.
                                it.onFail?.invoke(-1000, HttpCons.ERROR_NET, null)
                            }
                        } else if (o !is String) {
                            it.onSuss?.invoke(null, msg)
                        }
                    }.setOnFail { i, errMsg, o -> it.onFail?.invoke(i, errMsg, o as? JsonElement) }
                }
            )
        }

    /**
     * 绑定银行卡
     */
    fun bindBankCard(phone: String, cardNo: String, bank: String, ref: String, code: String) =
        SocketDataBack<BindBankCodeResult>().also {
            // Sends the same bank, card_no and phone keys as getBankCardCode, plus ref and code,
            // to "/withdraw/check_bind_bank". The parameter order here (phone, cardNo, bank, ref,
            // code) differs from getBankCardCode's (bank, cardNo, phone). All of them are Strings,
            // so swapped arguments still compile.
            SocketClient.sendTask(
                BaseTaskWrapper(
                    "/withdraw/check_bind_bank",
                    hashMapOf<String, Any>().apply {
                        put("bank", bank)
                        // ref and code are sent exactly as passed; nothing in this method checks
                        // that they are non-empty.
                        put("ref", ref)
                        put("code", code)
                        put("card_no", cardNo)
                        put("phone", phone)
                    },
                    outTimer,
                    cmdOP,
                    true
                ).apply {
                    setOnSuss { o, msg ->
                        if (o is JsonElement) {
                            if (o.isJsonNull) {
                                it.onSuss?.invoke(null, msg)
                                return@setOnSuss
                            }

                            try {
                                val data: BindBankCodeResult?
                                if (cmdOP == 252) {
                                    val host = "/withdraw/check_bind_bank"
                                    val json = if (host != "/group/members" && host != "/relation/friends" && host != "/message/group/msg_read_list") {
                                        String(Base64Utils.decode(o.toString()), Charsets.UTF_8)
                                    } else {
                                        ZstdHelper.parse(o.toString())
                                    }
                                    Mloger.d("host: $host\ndata: $json")
                                    // Decodes into BindBankCodeResult like the code request, so
                                    // both steps of binding hand the caller the same type.
                                    data = gson.fromJson(
                                        json,
                                        object : TypeToken<BindBankCodeResult>() {}.type
                                    )
                                } else {
                                    val gson = Gson()
                                    data = gson.fromJson(o, object : TypeToken<BindBankCodeResult>() {}.type)
                                }

                                it.onSuss?.invoke(data, msg)
                            } catch (e: Exception) {
                                e.printStackTrace()
                                Mloger.e("长连接消息解析失败$e")
                                // A failure here, whether from parsing or from the transport,
                                // reaches the caller only through onFail; nothing is retried.
                                it.onFail?.invoke(-1000, HttpCons.ERROR_NET, null)
                            }
                        } else if (o !is String) {
                            it.onSuss?.invoke(null, msg)
                        }
                    }.setOnFail { i, errMsg, o -> it.onFail?.invoke(i, errMsg, o as? JsonElement) }
                }
            )
        }

    /**
     * 获取绑定签约
     */
    fun getBindCardProtocol() =
        SocketDataBack<WithdrawRule>().also {
            // Takes no arguments beyond getMap(); the reply from "/withdraw/contract" is mapped to
            // WithdrawRule.
            SocketClient.sendTask(
                BaseTaskWrapper(
                    "/withdraw/contract",
                    getMap(),
                    outTimer,
                    cmdOP,
                    true
                ).apply {
                    setOnSuss { o, msg ->
                        if (o is JsonElement) {
                            if (o.isJsonNull) {
                                it.onSuss?.invoke(null, msg)
                                return@setOnSuss
                            }

                            try {
                                val data: WithdrawRule?
                                if (cmdOP == 252) {
                                    val host = "/withdraw/contract"
                                    val json = if (host != "/group/members" && host != "/relation/friends" && host != "/message/group/msg_read_list") {
                                        String(Base64Utils.decode(o.toString()), Charsets.UTF_8)
                                    } else {
                                        ZstdHelper.parse(o.toString())
                                    }
                                    Mloger.d("host: $host\ndata: $json")
                                    // The decoded text is expected to be one JSON object fitting
                                    // WithdrawRule. A top-level array would raise a Gson error and
                                    // end in the -1000 failure.
                                    data = gson.fromJson(
                                        json,
                                        object : TypeToken<WithdrawRule>() {}.type
                                    )
                                } else {
                                    val gson = Gson()
                                    data = gson.fromJson(
                                        o,
                                        object : TypeToken<WithdrawRule>() {}.type
                                    )
                                }

                                it.onSuss?.invoke(data, msg)
                            } catch (e: Exception) {
                                e.printStackTrace()
                                Mloger.e("长连接消息解析失败$e")
                                it.onFail?.invoke(-1000, HttpCons.ERROR_NET, null)
                            }
                        } else if (o !is String) {
                            // Same fall-through rule as above: a String payload produces no
                            // callback for the contract request.
                            it.onSuss?.invoke(null, msg)
                        }
                    }.setOnFail { i, errMsg, o -> it.onFail?.invoke(i, errMsg, o as? JsonElement) }
                }
            )
        }

    /**
     * 提现
     */
    fun withdraw(amount: String) =
        SocketDataBack<BindBankCodeResult>().also {
            // amount is a String and is put into the map unchanged, so "100" and "100.00" reach
            // the server as different values. No parsing or range check happens here.
            SocketClient.sendTask(
                BaseTaskWrapper(
                    "/withdraw",
                    hashMapOf<String, Any>().apply {
                        put("amount", amount)
                    },
                    outTimer,
                    cmdOP,
                    true
                ).apply {
                    setOnSuss { o, msg ->
                        if (o is JsonElement) {
                            if (o.isJsonNull) {
                                it.onSuss?.invoke(null, msg)
                                return@setOnSuss
                            }

                            try {
                                val data: BindBankCodeResult?
                                if (cmdOP == 252) {
                                    // "/withdraw" is also the prefix of other paths in this file.
                                    // The equality checks in the condition compare whole strings,
                                    // so prefixes do not matter.
                                    val host = "/withdraw"
                                    val json = if (host != "/group/members" && host != "/relation/friends" && host != "/message/group/msg_read_list") {
                                        String(Base64Utils.decode(o.toString()), Charsets.UTF_8)
                                    } else {
                                        ZstdHelper.parse(o.toString())
                                    }
                                    Mloger.d("host: $host\ndata: $json")
                                    data = gson.fromJson(
                                        json,
                                        object : TypeToken<BindBankCodeResult>() {}.type
                                    )
                                } else {
                                    val gson = Gson()
                                    data = gson.fromJson(o, object : TypeToken<BindBankCodeResult>() {}.type)
                                }

                                // Success here only means the reply was null or parsed as
                                // BindBankCodeResult; reading any outcome held inside that object
                                // is left to the caller.
                                it.onSuss?.invoke(data, msg)
                            } catch (e: Exception) {
                                e.printStackTrace()
                                Mloger.e("长连接消息解析失败$e")
                                it.onFail?.invoke(-1000, HttpCons.ERROR_NET, null)
                            }
                        } else if (o !is String) {
                            // As in every handler, a value that is neither JsonElement nor String
                            // becomes a null success, which a withdrawal caller cannot tell apart
                            // from a JSON null reply.
                            it.onSuss?.invoke(null, msg)
                        }
                    }.setOnFail { i, errMsg, o -> it.onFail?.invoke(i, errMsg, o as? JsonElement) }
                }
            )
        }

    /**
     * 获取提现记录
     */
    fun getWithdrawRecord(page: Int, size: Int = 30) =
        SocketDataBack<List<WithdrawRecord>>().also {
            // The default page size here is 30, unlike the 50 used by getIncomeRecord and
            // getBankList. getWithdrawRecord(3) sends page 3 and size 30.
            SocketClient.sendTask(
                BaseTaskWrapper(
                    "/withdraw/record",
                    hashMapOf<String, Any>().apply {
                        put("page", page)
                        put("size", size)
                    },
                    outTimer,
                    cmdOP,
                    true
                ).apply {
                    setOnSuss { o, msg ->
                        if (o is JsonElement) {
                            if (o.isJsonNull) {
                                it.onSuss?.invoke(null, msg)
                                return@setOnSuss
                            }

                            try {
                                // Declared nullable because both the JSON null shortcut and Gson
                                // may yield null for the list.
                                val data: List<WithdrawRecord>?
                                if (cmdOP == 252) {
                                    val host = "/withdraw/record"
                                    val json = if (host != "/group/members" && host != "/relation/friends" && host != "/message/group/msg_read_list") {
                                        String(Base64Utils.decode(o.toString()), Charsets.UTF_8)
                                    } else {
                                        ZstdHelper.parse(o.toString())
                                    }
                                    Mloger.d("host: $host\ndata: $json")
                                    // The element type WithdrawRecord is kept through the
                                    // TypeToken, so entries are built as WithdrawRecord objects.
                                    data = gson.fromJson(
                                        json,
                                        object : TypeToken<List<WithdrawRecord>>() {}.type
                                    )
                                } else {
                                    val gson = Gson()
                                    data = gson.fromJson(
                                        o,
                                        object : TypeToken<List<WithdrawRecord>>() {}.type
                                    )
                                }

                                it.onSuss?.invoke(data, msg)
                            } catch (e: Exception) {
                                e.printStackTrace()
                                Mloger.e("长连接消息解析失败$e")
                                // The -1000 code with HttpCons.ERROR_NET is shared by every method
                                // in this object, so a caller cannot tell which request's reply
                                // failed to parse from the code alone.
                                it.onFail?.invoke(-1000, HttpCons.ERROR_NET, null)
                            }
                        } else if (o !is String) {
                            // This is the final fall-through. Non-String, non-JsonElement payloads
                            // succeed with null, and String payloads are ignored.
                            it.onSuss?.invoke(null, msg)
                        }
                    }.setOnFail { i, errMsg, o -> it.onFail?.invoke(i, errMsg, o as? JsonElement) }
                }
            )
        }
}
