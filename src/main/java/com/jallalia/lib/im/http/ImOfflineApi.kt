/*
 * Wraps the offline-message HTTP endpoints for single and group chats behind one lazily built
 * shared instance. Each request method fills a parameter map and subscribes through subscribeRes.
 * It forwards the reply to the onSuss or onFail callback of the SocketDataBack it returns, and
 * keeps the Rx subscription in one shared CompositeDisposable. Read-marking can also be throttled:
 * each conversation gets its own SharedFlow, whose collector on the IO scope samples once per
 * second and calls the matching mark-read method. clearMarkReadFlows cancels those collectors and
 * empties both maps, so the next throttled call starts afresh; syncGetGroupChatHistory is the
 * suspending form of getGroupChatHistory.
 */
package com.jallalia.lib.im.http

import com.google.gson.JsonElement
import com.jallalia.im.basic.bean.BeanOfflineChatId
import com.jallalia.im.basic.bean.BeanOfflineMsg
import com.jallalia.lib.extend.subscribeRes
import com.jallalia.lib.framework.rxjava.RxUtils
import com.jallalia.lib.http.BaseApi
import com.jallalia.lib.http.SocketDataBack
import com.tencent.mars.xlog.Mloger
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import kotlinx.coroutines.CancellationException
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
import okhttp3.Interceptor
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class ImOfflineApi : BaseApi<ImOfflineService>() {
    /**
     * Created lazily by addSubscribe and then reused; every request method appends its
     * subscription here.
     */
    private var mCompositeSubscription: CompositeDisposable? = null
    
    /**
     * SupervisorJob keeps one failing child, such as a collector, from cancelling the other
     * children; all throttling work runs on Dispatchers.IO.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Keyed by getFlowKey. These are plain maps from mutableMapOf with no locking of their own, so
     * the throttle methods and clearMarkReadFlows touch them only inside
     * synchronized(markReadFlows).
     */
    private val markReadFlows = mutableMapOf<String, MutableSharedFlow<MarkReadEvent>>()
    /**
     * Collector job per key, kept so clearMarkReadFlows can cancel it; written only inside
     * getOrCreateFlow.
     */
    private val markReadJobs = mutableMapOf<String, Job>()

    companion object {
        @get:JvmName("instance")
        val instance by lazy {
            ImOfflineApi()
        }
        // Gives Java callers getInstance(), alongside the getter exposed under the JVM name
        // instance.
        @JvmStatic fun getInstance() = instance
    }

    override fun getService(): Class<ImOfflineService>{
        return ImOfflineService::class.java
    }

    override fun getInterceptor(): Interceptor {
        return super.getShortInterceptor()
    }

    override fun getOutTime(): Long {
        // Value handed to BaseApi as this API's timeout setting.
        return 2000
    }

    /**
     * One read range for a conversation. Within a sample window only the newest event is forwarded
     * and earlier ones are dropped.
     */
    private data class MarkReadEvent(
        val id: Long,
        val start: Long,
        val end: Long,
        val isGroup: Boolean
    )

    private fun getFlowKey(id: Long, isGroup: Boolean): String {
        /**
         * The prefix keeps a group and a single chat with the same numeric id apart: id 7 gives
         * g_7 or s_7.
         */
        return if (isGroup) "g_$id" else "s_$id"
    }

    /**
     * Locks this instance, so two request methods running at once cannot both create a container.
     */
    @Synchronized
    private fun addSubscribe(subscription: Disposable) {
        // The container is created here only once; later calls just append to it.
        if (mCompositeSubscription == null) {
            mCompositeSubscription = RxUtils.getNewCompositeSubIfUnSubscribed(mCompositeSubscription)
        }
        mCompositeSubscription!!.add(subscription)
    }

    /**
     * 每个会话一个Flow，每秒只取最新的事件上报已读
     */
    private fun getOrCreateFlow(id: Long, isGroup: Boolean): MutableSharedFlow<MarkReadEvent> {
        val key = getFlowKey(id, isGroup)
        // getOrPut builds the flow and starts its collector only when the key is absent, so each
        // conversation has one collector. There is no lock here; both callers wrap this call in
        // synchronized(markReadFlows).
        return markReadFlows.getOrPut(key) {
            MutableSharedFlow<MarkReadEvent>().apply {
                // sample(1000) emits the latest event once per 1000 ms window and skips windows
                // with no new event. For example, events at 0, 300 and 800 ms produce one report,
                // the 800 ms range, at the 1000 ms tick.
                markReadJobs[key] = sample(1000)
                    .onEach { event ->
                        try {
                            if (event.isGroup) {
                                markGroupMessageRead(event.id, event.start, event.end)
                            } else {
                                markSingleMessageRead(event.id, event.start, event.end)
                            }
                        } catch (e: Exception) {
                            // Catching here keeps the collector alive for later events when one
                            // call throws.
                            Mloger.e("标记已读失败: ${e.message}")
                        }
                    }
                    .launchIn(scope)
            }
        }
    }

    fun clearMarkReadFlows() {
        // Runs asynchronously on the scope, so the maps may still hold entries just after this
        // method returns.
        scope.launch {
            try {
                synchronized(markReadFlows) {
                    markReadJobs.values.forEach { it.cancel() }
                    markReadJobs.clear()
                    // With both maps empty, the next throttled call for any conversation counts as
                    // first again and gets a new flow and collector.
                    markReadFlows.clear()
                }
                Mloger.i("已清理所有标记已读Flow")
            } catch (e: Exception) {
                Mloger.e("清理标记已读Flow失败: ${e.message}")
            }
        }
    }

    /**
     * 群聊：节流标记已读
     */
    fun markGroupMessageReadWithThrottle(groupId:Long, start: Long, end: Long) {
        scope.launch {
            val key = getFlowKey(groupId, true)
            // The membership test and the creation sit in one locked block, so two concurrent
            // calls cannot both see the key missing; only one gets isFirst true.
            val (isFirst, flow) = synchronized(markReadFlows) {
                !markReadFlows.containsKey(key) to getOrCreateFlow(groupId, true)
            }
            if (isFirst) {
                // The first call for a key sends the request at once instead of waiting for the
                // first sample tick.
                markGroupMessageRead(groupId, start, end)
            }
            // The same event also enters the flow, so on a first call the range can be reported
            // both directly and on the next sample tick.
            flow.emit(MarkReadEvent(groupId, start, end, true))
        }
    }

    /**
     * 单聊：节流标记已读
     */
    fun markSingleMessageReadWithThrottle(senderId:Long, start: Long, end: Long) {
        scope.launch {
            val key = getFlowKey(senderId, false)
            // Same steps as the group variant, under the s_ key and with the single-chat request.
            val (isFirst, flow) = synchronized(markReadFlows) {
                !markReadFlows.containsKey(key) to getOrCreateFlow(senderId, false)
            }
            if (isFirst) {
                markSingleMessageRead(senderId, start, end)
            }
            flow.emit(MarkReadEvent(senderId, start, end, false))
        }
    }

    /**
     * 离线消息摘要
     * @return 会话列表
     */
    fun conversationsApp(lastTime: Long): SocketDataBack<BeanOfflineChatId>{
        val params = HashMap<String, Any>()
        params["last_time"] = lastTime
        val back = SocketDataBack<BeanOfflineChatId>()
        // The reply reaches the caller only through back. The failure lambda forwards code and msg
        // to onFail, and the success lambda passes the data with an empty message to onSuss. Both
        // callbacks are invoked with ?., so a holder whose callback was never set drops that
        // outcome.
        val subscribe = provideAppJsonService().conversationsApp(params)
            .compose(RxUtils.compose())
            .subscribeRes(
                { code, msg, _ ->
                    back.onFail?.invoke(code, msg, null)
                }
            ) { it ->
                back.onSuss?.invoke(it, "")
            }
        // The subscription is kept in the shared container rather than returned; the caller only
        // gets back.
        addSubscribe(subscribe)
        return back
    }

    /**
     * 标记已读
     * @param senderId 对方的App端用户id
     * @param start 起始消息id
     * @param end 最后消息id
     * @return 结果
     */
    fun markSingleMessageRead(senderId: Long, start:Long, end:Long): SocketDataBack<Int>{
        val params = HashMap<String, Any>()
        // Marks the single-chat range start..end against the peer's sender_id, with the same
        // callback routing as conversationsApp.
        params["sender_id"] = senderId
        params["start"] = start
        params["end"] = end
        val back = SocketDataBack<Int>()
        val subscribe = provideAppJsonService().removeBadge(params)
            .compose(RxUtils.compose())
            .subscribeRes(
                { code, msg, _ ->
                    back.onFail?.invoke(code, msg, null)
                }
            ) { it ->
                back.onSuss?.invoke(it, "")
            }
        addSubscribe(subscribe)
        return back
    }

    /**
     * 单聊摘要
     * @param userId 对象用户id（App端用户）
     * @param lastTime 当前页最小消息id, 首次加载传0，向上滚动加载更早消息时传当前列表最小消息id
     * @param lastMsgTime 当前页最小消息时间（时间戳，毫秒），首次加载传0，向上滚动加载更早消息时传当前列表最小消息时间
     * @param size 每页消息数量，默认为50
     * @return 消息列表
     */
    fun getSingleChatOverview(userId: Long, lastTime: Long = 0, lastMsgTime: Long, size:Int = 50): SocketDataBack<BeanOfflineMsg>{
        val params = HashMap<String, Any>()
        params["user_id"] = userId
        params["size"] = size
        // Both paging cursors are always sent, including 0 on a first load.
        params["last_time"] = lastTime
        params["last_msg_time"] = lastMsgTime
        val back = SocketDataBack<BeanOfflineMsg>()
        val subscribe = provideAppJsonService().overviewApp(params)
            .compose(RxUtils.compose())
            .subscribeRes(
                { code, msg, _ ->
                    back.onFail?.invoke(code, msg, null)
                }
            ) { it ->
                back.onSuss?.invoke(it, "")
            }
        addSubscribe(subscribe)
        return back
    }

    /**
     * 获取单聊的历史消息
     * @param friendId 聊天对象id
     * @param lastTime 最后一条消息id
     * @param isAsc 消息排序方式，false 传0 为降序，true 传1 为升序，为空时不传
     * @param size 每页消息数量，默认为50
     * @return 消息列表
     */
    fun getSingleChatHistory(
        friendId: Long,
        lastTime: Long,
        isAsc: Boolean? = null,
        size:Int = 50
    ): SocketDataBack<MutableList<JsonElement>> {
        val params = HashMap<String, Any>()
        params["user_id"] = friendId
        params["last_time"] = lastTime
        params["size"] = size
        // asc is sent only when isAsc is given: true sends 1, false sends 0, and null omits the
        // key.
        if (isAsc != null) {
            params["asc"] = if (isAsc) 1 else 0
        }

        val back = SocketDataBack<MutableList<JsonElement>>()
        val subscribe = provideAppJsonService().historyApp(params)
            .compose(RxUtils.compose())
            .subscribeRes(
                { code, msg, _ ->
                    back.onFail?.invoke(code, msg, null)
                }
            ) { it ->
                back.onSuss?.invoke(it, "")
            }
        addSubscribe(subscribe)
        return back
    }

    /**
     * 群聊：标记已读
     * @param groupId 群ID
     * @param start 最小消息ID
     * @param end 最大消息id
     * @return 结果
     */
    fun markGroupMessageRead(groupId: Long, start:Long, end:Long): SocketDataBack<Int>{
        val params = HashMap<String, Any>()
        // Group form of the read mark: the same start and end pair, keyed by group_id.
        params["group_id"] = groupId
        params["start"] = start
        params["end"] = end
        val back = SocketDataBack<Int>()
        val subscribe = provideAppJsonService().groupRemoveBadge(params)
            .compose(RxUtils.compose())
            .subscribeRes(
                { code, msg, _ ->
                    back.onFail?.invoke(code, msg, null)
                }
            ) { it ->
                back.onSuss?.invoke(it, "")
            }
        addSubscribe(subscribe)
        return back
    }

    /**
     * 群聊摘要
     * @param groupId 对象群id
     * @param lastTime 当前页最小消息id, 首次加载传0，向上滚动加载更早消息时传当前列表最小消息id
     * @param lastMsgTime 当前页最小消息时间（时间戳，毫秒），首次加载传0，向上滚动加载更早消息时传当前列表最小消息时间
     * @param size 每页消息数量，默认为30
     * @return 消息列表
     */
    fun getGroupChatOverview(groupId: Long, lastTime: Long, lastMsgTime: Long, size:Int = 30): SocketDataBack<BeanOfflineMsg>{
        val params = HashMap<String, Any>()
        // Uses the same paging fields as the single-chat overview, with a default page size of 30.
        params["last_time"] = lastTime
        params["size"] = size
        params["last_msg_time"] = lastMsgTime
        params["group_id"] = groupId
        val back = SocketDataBack<BeanOfflineMsg>()
        val subscribe = provideAppJsonService().groupOverviewApp(params)
            .compose(RxUtils.compose())
            .subscribeRes(
                { code, msg, _ ->
                    back.onFail?.invoke(code, msg, null)
                }
            ) { it ->
                back.onSuss?.invoke(it, "")
            }
        addSubscribe(subscribe)
        return back
    }

    /**
     * 获取群聊的历史消息
     * @param groupId 群ID
     * @param startTime 起始时间，为空时不传
     * @param lastTime 末端的消息msgId
     * @param isAsc 消息排序方式，false 传0 为降序，true 传1 为升序，为空时不传
     * @param size 每页消息数量，默认为30
     * @return 消息列表
     */
    fun getGroupChatHistory(
        groupId: Long,
        startTime: Long? = null,
        lastTime: Long,
        isAsc: Boolean? = null,
        size:Int = 30
    ): SocketDataBack<List<JsonElement>> {
        val params = HashMap<String, Any>()
        params["group_id"] = groupId
        params["last_time"] = lastTime
        // start_time is added only for a non-null startTime, while last_time is always sent.
        if (startTime != null) {
            params["start_time"] = startTime
        }
        params["size"] = size
        if (isAsc != null) {
            params["asc"] = if (isAsc) 1 else 0
        }

        val back = SocketDataBack<List<JsonElement>>()
        val subscribe = provideAppJsonService().groupHistoryApp(params)
            .compose(RxUtils.compose())
            .subscribeRes(
                { code, msg, _ ->
                    back.onFail?.invoke(code, msg, null)
                }
            ) { it ->
                back.onSuss?.invoke(it, "")
            }
        addSubscribe(subscribe)
        return back
    }

    /**
     * 同步获取群聊的历史消息，挂起函数，一次性返回结果，失败时返回null
     * @param groupId 群ID
     * @param startTime 起始时间，为空时不传
     * @param lastTime 末端的消息msgId
     * @param isAsc 消息排序方式，false 传0 为降序，true 传1 为升序，为空时不传
     * @param size 每页消息数量，默认为30
     * @return 消息列表
     */
    suspend fun syncGetGroupChatHistory(
        groupId: Long,
        startTime: Long? = null,
        lastTime: Long,
        isAsc: Boolean? = null,
        size: Int = 30
    ): List<JsonElement>? {
        // Builds the same parameter map as getGroupChatHistory.
        val params = HashMap<String, Any>()
        params["group_id"] = groupId
        params["last_time"] = lastTime
        if (startTime != null) {
            params["start_time"] = startTime
        }
        params["size"] = size
        if (isAsc != null) {
            params["asc"] = if (isAsc) 1 else 0
        }
        // Both a failure reply and any thrown exception become a null result. A
        // CancellationException is rethrown, so a cancelled caller sees the cancellation
        // propagating.
        return try {
            suspendCancellableCoroutine<List<JsonElement>> { cont ->
                val subscribe = provideAppJsonService().groupHistoryApp(params)
                    .compose(RxUtils.compose())
                    .subscribeRes(
                        { code, msg, _ ->
                            cont.resumeWithException(Exception("API调用失败: code=$code, msg=$msg"))
                        }
                    ) { data ->
                        cont.resume(data)
                    }
                // The subscription goes into the shared container and is disposed when the
                // continuation is cancelled.
                addSubscribe(subscribe)
                cont.invokeOnCancellation { subscribe.dispose() }
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Mloger.e("同步获取群聊历史消息失败: ${e.message}")
            null
        }
    }
}
