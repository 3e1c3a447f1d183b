/*
 * Builds request bodies for IM server calls and sends them over the shared socket client. Each
 * call returns a SocketDataBack right away, and the caller receives the result or error on it
 * later. Every request method fills a map and wraps it in a BaseTaskWrapper with a path, timeout
 * and op code. Success goes through onSocketResult, failure fills the data back's error fields,
 * and the task is then handed to SocketClient.sendTask. Mark-read requests can also go through a
 * throttle: one replaying shared flow per conversation, sampled each second, forwards only the
 * latest event to the plain mark-read call. Friend request and reply bodies are sent as JSON that
 * is RSA-encrypted and then Base64-encoded, and one suspend variant turns the callbacks into a
 * coroutine result.
 */
package com.jallalia.lib.im.http

import android.util.Base64

import com.google.gson.JsonElement
import com.jallalia.im.basic.bean.BeanOfflineChatId
import com.jallalia.im.basic.bean.BeanOfflineMsg
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.lib.extend.toInt
import com.jallalia.lib.http.BaseSocketApi
import com.jallalia.lib.http.BaseTaskWrapper
import com.jallalia.lib.http.SocketDataBack
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.scoket.SocketClient
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.utlis.RSAUtils
import com.tencent.mars.xlog.Mloger

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.text.Charsets

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.sample

/**
 * Singleton, so the flow maps, the jobs and the coroutine scope below are shared by every caller
 * in the process.
 */
object IMSocketApi : BaseSocketApi() {
    /**
     * Op code for most requests here, except that requestFriend and agreeFriend use 250 and the
     * timed group query uses 202. It is a var and the success lambdas read it when they run, so
     * changing it between send and reply changes the op passed to onSocketResult.
     */
    override var cmdOP: Int = 252

    /**
     * Default page size for the single-chat fetches; the group fetches default to 30 instead.
     */
    const val PAGE_SIZE_SINGLE = 50

    /**
     * One mark-read request: the conversation id, the start and end bounds, and whether it is a
     * group. The group flag picks the group or the single endpoint when the sampled event is
     * dispatched.
     */
    internal data class MarkReadEvent(val id: Long, val start: Long, val end: Long, val isGroup: Boolean)

    /**
     * SupervisorJob keeps one failing collector or launch from cancelling the scope and its other
     * children, and the IO dispatcher runs emits and collectors off the main thread.
     */
    internal val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Keyed by getFlowKey. Reads and writes happen under a lock on this map, and the same lock
     * also guards markReadJobs.
     */
    internal val markReadFlows = mutableMapOf<String, MutableSharedFlow<MarkReadEvent>>()

    /**
     * Collector job for each key, kept so that clearMarkReadFlows can cancel it; it is only
     * written inside the markReadFlows lock.
     */
    private val markReadJobs = mutableMapOf<String, Job>()

    /**
     * The prefix keeps a group and a single chat with the same id apart: group 12 gives "g_12" and
     * user 12 gives "s_12".
     */
    internal fun getFlowKey(id: Long, isGroup: Boolean): String {
        return "${if (isGroup) "g" else "s"}_${id}"
    }

    // 每个会话一条流，每秒只取最近一次标记已读请求发出
    internal fun getOrCreateFlow(id: Long, isGroup: Boolean): MutableSharedFlow<MarkReadEvent> {
        val key = getFlowKey(id, isGroup)
        // Because getOrPut runs inside the lock, concurrent first calls for one key create exactly
        // one flow and one collector, and later calls return the stored flow.
        return synchronized(markReadFlows) { markReadFlows.getOrPut(key) {
            // The flow replays the last event, so an event emitted before the collector launched
            // here subscribes still reaches it. Its collector runs in scope until
            // clearMarkReadFlows cancels it.
            MutableSharedFlow<MarkReadEvent>(replay = 1).also { flow ->
                flow.sample(1000L).onEach { event ->
                    if (event.isGroup)
                        // sample(1000L) passes on only the newest event seen in each one-second
                        // window. For example, three emits with end 100, 105 and 110 that land in
                        // the same window send only the request with end 110. The SocketDataBack
                        // returned here is discarded, so nothing observes the outcome of the
                        // throttled request.
                        delOfflineMsgByGroupNew(event.id, event.start, event.end)
                    else
                        delOfflineMsgBySingleNew(event.id, event.start, event.end)
                }.launchIn(scope).also { markReadJobs[key] = it }
            }
        } }
    }

    /**
     * Returns at once and emits on the scope, so the request leaves through the sampler up to
     * about a second later and the caller gets no result handle.
     */
    fun delOfflineMsgByGroupNewWithThrottle(groupId: Long, start: Long, end: Long) {
        scope.launch {
            getOrCreateFlow(groupId, true).emit(MarkReadEvent(groupId, start, end, true))
        }
    }

    /**
     * Single-chat counterpart, keyed by the sender id with the "s_" prefix.
     */
    fun delOfflineMsgBySingleNewWithThrottle(senderId: Long, start: Long, end: Long) {
        scope.launch {
            getOrCreateFlow(senderId, false).emit(MarkReadEvent(senderId, start, end, false))
        }
    }

    /**
     * Runs asynchronously on the scope, so a throttled call made just after this may still find
     * the old flow. An event still waiting in a sampling window when its collector is cancelled is
     * never sent.
     */
    fun clearMarkReadFlows() {
        scope.launch {
            // This cancels the collectors and drops the map entries. The next throttled call for a
            // conversation builds a fresh flow and collector.
            synchronized(markReadFlows) {
                // Holding the lock here means getOrCreateFlow cannot add a key between the cancel
                // and the clears.
                markReadJobs.values.forEach { it.cancel() }
                markReadJobs.clear()
                markReadFlows.clear()
            }
        }
    }

    //删除单聊离线标记已读
    fun delOfflineMsgBySingleNew(senderId: Long, start: Long, end: Long): SocketDataBack<Int> {
        // Logs only the sender id, not the bounds.
        Mloger.i("delOfflineMsgBySingleNew senderId:$senderId")
        val map = hashMapOf<String, Any>()
        map["sender_id"] = senderId
        map["start"] = start
        map["end"] = end
        // also hands back the same SocketDataBack after the task has been queued, so any listeners
        // are attached to the returned object after sendTask.
        return SocketDataBack<Int>()
            .also { dataBack ->
                BaseTaskWrapper("/message/mark_read", map, outTimer, cmdOP, false)
                    .setOnSuss { data, _ -> onSocketResult(data, cmdOP, "/message/mark_read", dataBack) }
                    .setOnFail { code, msg, op ->
                        Mloger.e("httpCommSocketFail cmdOP: $op msg:$msg code: $code")
                        // On failure the wrapper's code, its op value (stored as the network error
                        // code) and the message are copied into the data back, and backErr then
                        // delivers them. The other request methods repeat this same path.
                        dataBack.setErrorCode(code)
                            .setNetErrorCode(op)
                            .setInfo(msg)
                            .backErr()
                    }
                    .also { SocketClient.sendTask(it) }
            }
    }

    //删除群聊离线标记已读
    fun delOfflineMsgByGroupNew(senderId: Long, start: Long, end: Long): SocketDataBack<Int> {
        // The value of senderId goes out under the key group_id for the group endpoint.
        val map = hashMapOf<String, Any>()
        map["group_id"] = senderId
        map["start"] = start
        map["end"] = end
        return SocketDataBack<Int>()
            .also { dataBack ->
                BaseTaskWrapper("/message/group/mark_read", map, outTimer, cmdOP, false)
                    .setOnSuss { data, _ -> onSocketResult(data, cmdOP, "/message/group/mark_read", dataBack) }
                    .setOnFail { code, msg, op ->
                        Mloger.e("httpCommSocketFail cmdOP: $op msg:$msg code: $code")
                        dataBack.setErrorCode(code)
                            .setNetErrorCode(op)
                            .setInfo(msg)
                            .backErr()
                    }
                    .also { SocketClient.sendTask(it) }
            }
    }

    /**
     * Asks /message/sender_group for the chats that have offline messages since lastTime, and
     * types the reply as BeanOfflineChatId.
     */
    fun getAllOfflineMsgWithChatIdNew(lastTime: Long): SocketDataBack<BeanOfflineChatId> {
        val map = hashMapOf<String, Any>()
        map["last_time"] = lastTime
        return SocketDataBack<BeanOfflineChatId>()
            .also { dataBack ->
                BaseTaskWrapper("/message/sender_group", map, outTimer, cmdOP, false)
                    .setOnSuss { data, _ -> onSocketResult(data, cmdOP, "/message/sender_group", dataBack) }
                    .setOnFail { code, msg, op ->
                        Mloger.e("httpCommSocketFail cmdOP: $op msg:$msg code: $code")
                        dataBack.setErrorCode(code)
                            .setNetErrorCode(op)
                            .setInfo(msg)
                            .backErr()
                    }
                    .also { SocketClient.sendTask(it) }
            }
    }

    /**
     * Same body as getAllOfflineMsgWithChatIdNew, sent to /message/sender_group_app instead.
     */
    fun getAllOfflineMsgWithChatIdNewV2(lastTime: Long): SocketDataBack<BeanOfflineChatId> {
        val map = hashMapOf<String, Any>()
        map["last_time"] = lastTime
        return SocketDataBack<BeanOfflineChatId>()
            .also { dataBack ->
                BaseTaskWrapper("/message/sender_group_app", map, outTimer, cmdOP, false)
                    .setOnSuss { data, _ -> onSocketResult(data, cmdOP, "/message/sender_group_app", dataBack) }
                    .setOnFail { code, msg, op ->
                        Mloger.e("httpCommSocketFail cmdOP: $op msg:$msg code: $code")
                        dataBack.setErrorCode(code)
                            .setNetErrorCode(op)
                            .setInfo(msg)
                            .backErr()
                    }
                    .also { SocketClient.sendTask(it) }
            }
    }

    /**
     * Page-based single-chat fetch. page starts at 1, size defaults to PAGE_SIZE_SINGLE, and a
     * lastMsgTime of 0 is sent unchanged rather than left out.
     */
    fun getNewOfflineMsgBySingleNew(userId: Long, size: Int = PAGE_SIZE_SINGLE, page: Int = 1, lastMsgTime: Long = 0L): SocketDataBack<List<JsonElement>> {
        val map = hashMapOf<String, Any>()
        map["user_id"] = userId
        map["size"] = size
        map["page"] = page
        map["last_msg_time"] = lastMsgTime
        return SocketDataBack<List<JsonElement>>()
            .also { dataBack ->
                BaseTaskWrapper("/message/single_v2", map, outTimer, cmdOP, false)
                    .setOnSuss { data, _ -> onSocketResult(data, cmdOP, "/message/single_v2", dataBack) }
                    .setOnFail { code, msg, op ->
                        Mloger.e("httpCommSocketFail cmdOP: $op msg:$msg code: $code")
                        dataBack.setErrorCode(code)
                            .setNetErrorCode(op)
                            .setInfo(msg)
                            .backErr()
                    }
                    .also { SocketClient.sendTask(it) }
            }
    }

    //单聊获取最新的一页离线消息 size默认50
    fun getNewOfflineMsgBySingleFirst(userId: Long, lastTime: Long = 0L, lastMsgTime: Long, size: Int = PAGE_SIZE_SINGLE): SocketDataBack<BeanOfflineMsg> {
        val map = hashMapOf<String, Any>()
        map["user_id"] = userId
        map["size"] = size
        map["last_time"] = lastTime
        map["last_msg_time"] = lastMsgTime
        return SocketDataBack<BeanOfflineMsg>()
            .also { dataBack ->
                BaseTaskWrapper("/message/single/firstApp", map, outTimer, cmdOP, false)
                    .setOnSuss { data, _ -> onSocketResult(data, cmdOP, "/message/single/firstApp", dataBack) }
                    .setOnFail { code, msg, op ->
                        Mloger.e("httpCommSocketFail cmdOP: $op msg:$msg code: $code")
                        dataBack.setErrorCode(code)
                            .setNetErrorCode(op)
                            .setInfo(msg)
                            .backErr()
                    }
                    .also { SocketClient.sendTask(it) }
            }
    }

    //单聊获取下一页离线消息 size默认50
    fun getNewOfflineMsgBySingleNext(friendId: Long, lastTime: Long, isAsc: Boolean? = null, size: Int = PAGE_SIZE_SINGLE): SocketDataBack<List<JsonElement>> {
        val map = hashMapOf<String, Any>()
        map["user_id"] = friendId
        map["last_time"] = lastTime
        map["size"] = size
        // asc is added only when isAsc is non-null, as the Int from the toInt extension. With null
        // the key is left out of the body entirely.
        isAsc?.let { map["asc"] = it.toInt() }
        return SocketDataBack<List<JsonElement>>()
            .also { dataBack ->
                BaseTaskWrapper("/message/single/nextApp", map, outTimer, cmdOP, false)
                    .setOnSuss { data, _ -> onSocketResult(data, cmdOP, "/message/single/nextApp", dataBack) }
                    .setOnFail { code, msg, op ->
                        Mloger.e("httpCommSocketFail cmdOP: $op msg:$msg code: $code")
                        dataBack.setErrorCode(code)
                            .setNetErrorCode(op)
                            .setInfo(msg)
                            .backErr()
                    }
                    .also { SocketClient.sendTask(it) }
            }
    }

    //群聊获取最新的一页离线消息
    fun getNewOfflineMsgByGroupWithFirstNew(groupId: Long, lastTime: Long, lastMsgTime: Long, size: Int = 30):
            SocketDataBack<BeanOfflineMsg> {
        // Group first page. Unlike the single-chat version, size defaults to 30 and lastTime has
        // no default.
        val map = hashMapOf<String, Any>()
        map["last_time"] = lastTime
        map["size"] = size
        map["last_msg_time"] = lastMsgTime
        map["group_id"] = groupId
        return SocketDataBack<BeanOfflineMsg>()
            .also { dataBack ->
                BaseTaskWrapper("/message/group/firstV4", map, outTimer, cmdOP, false)
                    .setOnSuss { data, _ -> onSocketResult(data, cmdOP, "/message/group/firstV4", dataBack) }
                    .setOnFail { code, msg, op ->
                        Mloger.e("httpCommSocketFail cmdOP: $op msg:$msg code: $code")
                        dataBack.setErrorCode(code)
                            .setNetErrorCode(op)
                            .setInfo(msg)
                            .backErr()
                    }
                    .also { SocketClient.sendTask(it) }
            }
    }

    //群聊获取下一页离线消息
    suspend fun syncGetNewOfflineMsgByGroupWithNextNew(groupId: Long, startTime: Long? = null, lastTime: Long, isAsc: Boolean? = null, size: Int = 30): List<JsonElement> {
        val map = hashMapOf<String, Any>()
        map["group_id"] = groupId
        map["last_time"] = lastTime
        // start_time is sent only when a value is given, and asc follows the same rule below.
        startTime?.let { map["start_time"] = it }
        map["size"] = size
        isAsc?.let { map["asc"] = it.toInt() }

        // It uses /message/group/nextApp, while the callback form below uses /message/group/next
        // with the same body.
        return suspendCancellableCoroutine { continuation ->
            SocketDataBack<List<JsonElement>>()
                .also { dataBack ->
                    BaseTaskWrapper("/message/group/nextApp", map, outTimer, cmdOP, false)
                        .setOnSuss { data, _ -> onSocketResult(data, cmdOP, "/message/group/nextApp", dataBack) }
                        .setOnFail { code, msg, op ->
                            Mloger.e("httpCommSocketFail cmdOP: $op msg:$msg code: $code")
                            dataBack.setErrorCode(code)
                                .setNetErrorCode(op)
                                .setInfo(msg)
                                .backErr()
                        }
                        .also { SocketClient.sendTask(it) }
                }.also { dataBack ->
                    dataBack.setOnSuss { data, _ ->
                        continuation.resume(data ?: emptyList())
                    }.setOnFail { _, msg, _ ->
                        continuation.resumeWithException(Exception(msg))
                    }
                }
        }
    }

    //群聊获取下一页离线消息
    fun getNewOfflineMsgByGroupWithNextNew(groupId: Long, startTime: Long? = null, lastTime: Long, isAsc: Boolean? = null, size: Int = 30): SocketDataBack<List<JsonElement>> {
        val map = hashMapOf<String, Any>()
        map["group_id"] = groupId
        map["last_time"] = lastTime
        startTime?.let { map["start_time"] = it }
        map["size"] = size
        isAsc?.let { map["asc"] = it.toInt() }
        return SocketDataBack<List<JsonElement>>()
            .also { dataBack ->
                BaseTaskWrapper("/message/group/next", map, outTimer, cmdOP, false)
                    .setOnSuss { data, _ -> onSocketResult(data, cmdOP, "/message/group/next", dataBack) }
                    .setOnFail { code, msg, op ->
                        Mloger.e("httpCommSocketFail cmdOP: $op msg:$msg code: $code")
                        dataBack.setErrorCode(code)
                            .setNetErrorCode(op)
                            .setInfo(msg)
                            .backErr()
                    }
                    .also {
                        // The task is queued here exactly as in the other methods; only the
                        // formatting differs.
                        SocketClient.sendTask(it)
                    }
            }
    }

    //获取群聊消息列表(分时间)
    fun getNewOfflineMsgByGroupWithTiming(groupId: Long, start: Long, end: Long, isAsc: Boolean? = null, size: Int = 30): SocketDataBack<List<JsonElement>> {
        // Queries a start/end time window instead of a cursor. It uses path "Any" and op 202 in
        // place of cmdOP, and passes that same pair to onSocketResult.
        val map = hashMapOf<String, Any>()
        map["group_id"] = groupId
        map["start"] = start
        map["end"] = end
        map["size"] = size
        isAsc?.let { map["asc"] = it.toInt() }
        return SocketDataBack<List<JsonElement>>()
            .also { dataBack ->
                BaseTaskWrapper("Any", map, outTimer, 202, false)
                    .setOnSuss { data, _ -> onSocketResult(data, 202, "Any", dataBack) }
                    .setOnFail { code, msg, op ->
                        Mloger.e("httpCommSocketFail cmdOP: $op msg:$msg code: $code")
                        dataBack.setErrorCode(code)
                            .setNetErrorCode(op)
                            .setInfo(msg)
                            .backErr()
                    }
                    .also { SocketClient.sendTask(it) }
            }
    }

    //发起好友申请
    fun requestFriend(recvId: Long, requestType: String, apply_msg: String, way: String? = null, groupId: Long? = null, searchBy: String? = null, whoShare: String? = null): SocketDataBack<Any> {
        // The plaintext body is built first and encrypted further down; only the encrypted keyword
        // field goes over the socket.
        val map = hashMapOf<String, Any>()
        map["recver"] = recvId
        map["method"] = requestType
        map["apply_msg"] = apply_msg
        // bubble_id stays 0 unless the user is VIP and user info is present, in which case the
        // stored bubbleId is used.
        var bubbleId = 0
        if (UserInfoUtils.instance.isVip()) {
            UserInfoUtils.instance.getUserInfo()?.let { bubbleId = it.bubbleId }
        }
        map["bubble_id"] = bubbleId
        way?.let { map["msg"] = it }
        groupId?.let { map["group_id"] = it }
        when {
            requestType == "fri_search" && searchBy == null -> map["search_by"] = "account"
            searchBy != null -> map["search_by"] = searchBy
        }
        // The nested type map is always built, but it is attached only when whoShare is given, as
        // {type: requestType, name: whoShare}.
        val type = hashMapOf<String, Any>()
        whoShare?.let {
            type["type"] = requestType
            type["name"] = it
            map["type"] = type
        }
        // The whole map serialized as JSON is the plaintext that gets encrypted; the debug log
        // prints it before encryption.
        val encrptBody = JsonUtils.getJsonStr(map)
        Mloger.d("encrptBody->$encrptBody")

        // 请求体用 RSA 公钥加密后放在 keyword 字段中发送
        val keyword = hashMapOf<String, Any>()
        // The JSON is taken as UTF-8 bytes, encrypted with publicKey, then Base64-encoded with
        // DEFAULT flags, which also inserts line breaks into the text.
        keyword["keyword"] = Base64.encodeToString(RSAUtils.encryptByPublicKey(encrptBody.toByteArray(Charsets.UTF_8), publicKey), Base64.DEFAULT).also { Mloger.d(it) }

        return SocketDataBack<Any>()
            .also { dataBack ->
                BaseTaskWrapper("nf_request", keyword, outTimer, 250, true)
                    .setOnSuss { data, _ -> onSocketResult(data, 250, "nf_request", dataBack) }
                    .setOnFail { code, msg, op ->
                        Mloger.e("httpCommSocketFail cmdOP: $op msg:$msg code: $code")
                        dataBack.setErrorCode(code)
                            .setNetErrorCode(op)
                            .setInfo(msg)
                            .backErr()
                    }
                    .also { SocketClient.sendTask(it) }
            }
    }

    //同意好友申请
    fun agreeFriend(recvId: Long, method: String): SocketDataBack<Any> {
        // Sends uid and method, with the same bubble rule and the same encryption steps as
        // requestFriend, to nf_reply on op 250. Unlike requestFriend, the encrypted text is not
        // logged.
        val map = hashMapOf<String, Any>()
        map["uid"] = recvId
        map["method"] = method
        var bubbleId = 0
        if (UserInfoUtils.instance.isVip()) {
            UserInfoUtils.instance.getUserInfo()?.let { bubbleId = it.bubbleId }
        }
        map["bubble_id"] = bubbleId
        val encrptBody = JsonUtils.getJsonStr(map)
        Mloger.d("encrptBody->$encrptBody")
        val keyword = hashMapOf<String, Any>()
        keyword["keyword"] = Base64.encodeToString(RSAUtils.encryptByPublicKey(encrptBody.toByteArray(Charsets.UTF_8), publicKey), Base64.DEFAULT)

        return SocketDataBack<Any>()
            .also { dataBack ->
                BaseTaskWrapper("nf_reply", keyword, outTimer, 250, true)
                    .setOnSuss { data, _ -> onSocketResult(data, 250, "nf_reply", dataBack) }
                    .setOnFail { code, msg, op ->
                        Mloger.e("httpCommSocketFail cmdOP: $op msg:$msg code: $code")
                        dataBack.setErrorCode(code)
                            .setNetErrorCode(op)
                            .setInfo(msg)
                            .backErr()
                    }
                    .also { SocketClient.sendTask(it) }
            }
    }

    /**
     * Bigbang推词
     */
    fun postBigBang(text: String, socketOutTime: Long): SocketDataBack<MutableList<String>> {
        // Uses the caller's socketOutTime in place of outTimer, and types the reply as a mutable
        // list of strings.
        val map = hashMapOf<String, Any>()
        map["text"] = text
        return SocketDataBack<MutableList<String>>()
            .also { dataBack ->
                BaseTaskWrapper("/participle/get", map, socketOutTime, cmdOP, true)
                    .setOnSuss { data, _ -> onSocketResult(data, cmdOP, "/participle/get", dataBack) }
                    .setOnFail { code, msg, op ->
                        Mloger.e("httpCommSocketFail cmdOP: $op msg:$msg code: $code")
                        dataBack.setErrorCode(code)
                            .setNetErrorCode(op)
                            .setInfo(msg)
                            .backErr()
                    }
                    .also { SocketClient.sendTask(it) }
            }
    }

    /**
     * 敏感词发送记录
     */
    fun sendSensitiveWordRecord(receiverId: Long, type: IMConversationType, content: String, senWord: String): SocketDataBack<List<String>> {
        // The reply is typed as a list of strings even though the request only records the sent
        // content.
        val map = hashMapOf<String, Any>()
        map["receiver_id"] = receiverId
        //群聊2 单聊 1
        map["type"] = if (type == IMConversationType.Single) 1 else 2
        map["content"] = content
        map["sen_word"] = senWord
        return SocketDataBack<List<String>>()
            .also { dataBack ->
                BaseTaskWrapper("/index/sensitive_word_send_record", map, outTimer, cmdOP, true)
                    .setOnSuss { data, _ -> onSocketResult(data, cmdOP, "/index/sensitive_word_send_record", dataBack) }
                    .setOnFail { code, msg, op ->
                        Mloger.e("httpCommSocketFail cmdOP: $op msg:$msg code: $code")
                        dataBack.setErrorCode(code)
                            .setNetErrorCode(op)
                            .setInfo(msg)
                            .backErr()
                    }
                    .also { SocketClient.sendTask(it) }
            }
    }

    fun sendOpenHandle(userId: Long): SocketDataBack<Any> {
        // The userId argument is sent as target_id to /relation/open_handle on cmdOP, with an
        // untyped reply.
        val map = hashMapOf<String, Any>()
        map["target_id"] = userId
        return SocketDataBack<Any>()
            .also { dataBack ->
                BaseTaskWrapper("/relation/open_handle", map, outTimer, cmdOP, true)
                    .setOnSuss { data, _ -> onSocketResult(data, cmdOP, "/relation/open_handle", dataBack) }
                    .setOnFail { code, msg, op ->
                        Mloger.e("httpCommSocketFail cmdOP: $op msg:$msg code: $code")
                        dataBack.setErrorCode(code)
                            .setNetErrorCode(op)
                            .setInfo(msg)
                            .backErr()
                    }
                    .also { SocketClient.sendTask(it) }
            }
    }

    /**
     * The Base64 public key keeps its embedded "\n" line breaks and is passed to
     * RSAUtils.encryptByPublicKey as is. The system property app.nf.key, where set, is the key that a server on
     * this machine (the stand-in server) issues.
     */
    private val publicKey: String get() = System.getProperty("app.nf.key") ?: "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA6Y5dF7hXZbL6VATxGEe3\n" +
            "/LoCtZBfSjPv62uw52HBXII/orl+5zNiQ+jnYE8E4Ez+rngYAt1O3J86krRlkurx\n" +
            "ePBRWtZxHu7zGjuHa1OK9oOsaRuTTvYzwshPMGoGvIsCYDbn5XJDvMLAGPlcOFyD\n" +
            "EFVcqKJU0m22yXeYIJ0+ptPbVoivvBVxbpo/9Yqrn46WEavMh0gPreBR8dLMjxvl\n" +
            "x16wDeDs2o2ZBf2xTAswOY/Edsym4UsbJUOQ7QcCwr7S7vF06eLa/HZkjCjdaSrw\n" +
            "WECcL20dXGoOgoCwmJLlTDwlYJn8WqZ5GsNSMu1kDFk7iRraA5NFDByjFQlP8yLD\n" +
            "3QIDAQAB"
}
