// Stand-in server (stubs/stubserver): the two WebSockets. The IM socket (/ws, 16-byte frame header) does
// auth (op 7 -> 8), heartbeat (2 -> 3), message send (4 -> status 21, push 5 to the other party and the
// sender's other devices), logout (27 -> 28), web login state (15/24 -> 16/25) and task RPCs on other
// ops answered by seq with Base64 data. The LS socket (/ls, 20-byte header) does auth (op 7), heartbeat
// (op 6) and task RPCs (op 252 and others) as {"response": {code, msg, data}}.
package stubserver

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.util.concurrent.CopyOnWriteArrayList
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okio.ByteString
import okio.ByteString.Companion.toByteString
import stubserver.StubCodec.int
import stubserver.StubCodec.long
import stubserver.StubCodec.obj
import stubserver.StubCodec.str

internal abstract class StubSocket(protected val s: StubServer) : WebSocketListener() {
    @Volatile
    protected var ws: WebSocket? = null

    @Volatile
    var user: StubUser? = null
        protected set

    /** The token the socket signed in with; once it expires or is signed out, calls get 10919. */
    @Volatile
    protected var token: String? = null

    override fun onOpen(webSocket: WebSocket, response: Response) {
        ws = webSocket
    }

    override fun onClosed(webSocket: WebSocket, code: Int, reason: String) = gone()
    override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) = gone()
    override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
        webSocket.close(1000, null)
    }

    protected abstract fun gone()

    fun close() {
        ws?.close(1000, "server stopped")
    }

    protected fun parse(body: String): JsonObject = try {
        JsonParser.parseString(body).asJsonObject
    } catch (e: Exception) {
        JsonObject()
    }
}

internal class StubImSocket(s: StubServer) : StubSocket(s) {

    fun send(op: Int, seq: Long, body: String) {
        ws?.send(StubCodec.imFrame(op, seq, body).toByteString())
    }

    override fun gone() {
        user?.let { u ->
            s.imConnections[u.id]?.remove(this)
            if (!s.isOnline(u.id)) {
                u.online = false
                u.lastLogout = System.currentTimeMillis()
            }
        }
    }

    override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
        StubCodec.readIm(bytes.toByteArray()).forEach { handle(it) }
    }

    private fun handle(pk: StubCodec.Packet) {
        when (pk.op) {
            7 -> auth(pk)
            2 -> send(3, pk.seq, "")
            else -> {
                val u = user
                if (u == null || (s.state.userOf(token) == null && pk.op != 27)) {
                    send(8, pk.seq, StubCodec.gson.toJson(obj("msgType" to 10919, "code" to 10919, "msg" to "token expired")))
                    return
                }
                when (pk.op) {
                    4 -> msgSend(u, pk)
                    27 -> {
                        s.state.dropToken(pk.body.trim())
                        send(28, pk.seq, StubCodec.gson.toJson(obj("code" to 200, "msg" to "ok")))
                        ws?.close(1000, "signed out")
                    }
                    15 -> send(16, pk.seq, StubCodec.gson.toJson(s.web.loginState(u)))
                    24 -> send(25, pk.seq, StubCodec.gson.toJson(s.web.logout(u)))
                    51, 52 -> Unit // call heartbeat/end need no answer
                    54 -> synchronized(s.state) { s.rpc.chat.reports.add(Triple(u.id, "reportChatKeyword", parse(pk.body))) }
                    56 -> edit(u, pk)
                    else -> if (pk.seq > 0) task(u, pk)
                }
            }
        }
    }

    private fun auth(pk: StubCodec.Packet) {
        val token = str(parse(pk.body), "token")
        val u = s.state.userOf(token)
        if (u == null) {
            send(8, pk.seq, StubCodec.gson.toJson(obj("msgType" to 11, "code" to 10919, "msg" to "token expired")))
            return
        }
        user = u
        this.token = token
        u.online = true
        s.imConnections.getOrPut(u.id) { CopyOnWriteArrayList() }.add(this)
        send(8, pk.seq, StubCodec.gson.toJson(obj("msgType" to 11, "code" to 200, "msg" to "ok", "date" to System.currentTimeMillis())))
    }

    /** Status reply (op 21) for one send, keyed by the client's seq. */
    private fun status(seq: Long, msgType: Int, code: Int, msg: String, m: StubMessage? = null, data: Any? = null) {
        send(
            21, seq, StubCodec.gson.toJson(
                obj(
                    "msgType" to msgType, "code" to code, "msg" to msg, "token" to "",
                    "date" to (m?.date ?: System.currentTimeMillis()), "msgId" to (m?.msgId ?: 0L), "data" to data,
                )
            )
        )
    }

    private fun msgSend(u: StubUser, pk: StubCodec.Packet) {
        val body = parse(pk.body)
        val msgType = int(body, "msgType")
        val id = long(body, "id")
        val data = body.get("data")?.takeIf { it.isJsonObject }?.asJsonObject
        val st = s.state
        when (msgType) {
            11, 13 -> {
                val group = msgType == 13
                val content = data?.get("msg")?.let { if (it.isJsonPrimitive) it.asString else it.toString() } ?: ""
                val reason: String? = synchronized(st) {
                    if (group) {
                        val g = st.groups[id]
                        when {
                            g == null || g.status != 0 -> "group not found"
                            u.id !in g.members -> "not a member of the group"
                            g.members[u.id]!!.shutUp > System.currentTimeMillis() -> "you are muted in this group"
                            g.mute == 1 && u.id != g.owner && u.id !in g.managers -> "the group is muted"
                            else -> null
                        }
                    } else when {
                        st.users[id] == null -> "user not found"
                        st.friendship(u.id, id) == null -> "not a friend"
                        st.friendship(id, u.id)?.black == 1 -> "you are blocked"
                        else -> null
                    }
                }
                if (reason != null) {
                    status(pk.seq, msgType, 400, reason)
                    return
                }
                // the message keeps the id the client chose (data.msgId: a red packet's or transfer's order number),
                // unless it gives none or the id is taken
                val m = synchronized(st) {
                    val wanted = long(data, "msgId")
                    StubMessage(
                        if (wanted > 0 && st.message(wanted) == null) wanted else st.nextMsgId(), u.id, id, group,
                        int(data, "contentType", 1001), content, st.nextMessageTime(), int(data, "destroy"), int(data, "bubbleId"),
                    ).also { st.addMessage(it) }
                }
                status(pk.seq, msgType, 200, "", m, obj("msgId" to m.msgId, "date" to m.date))
                val receivers = if (group) synchronized(st) { st.groups[id]!!.members.keys.toList() } else listOf(id)
                receivers.filter { it != u.id }.forEach { r ->
                    s.pushIm(r, 5, StubCodec.gson.toJson(StubViews.messageBody(m, r)))
                }
                s.pushIm(u.id, 5, StubCodec.gson.toJson(StubViews.messageBody(m, u.id)), except = this)
            }
            31 -> {
                val key = str(data, "phone") ?: str(data, "login_account") ?: str(data, "mail") ?: ""
                val found = st.findForSearch(key)
                if (found == null) status(pk.seq, 31, 400, "user not found")
                else status(pk.seq, 31, 200, "", null, StubViews.friend(st, u.id, found))
            }
            30 -> status(pk.seq, 30, 400, "identity check is not available on this server")
            else -> s.rpc.contacts.imMessage(u, msgType, id, data, str(body, "data"))?.let { status(pk.seq, msgType, it.code, it.msg, null, it.data) }
                ?: status(pk.seq, msgType, 400, "unsupported message type $msgType")
        }
    }

    /** op 56: the sender edits a sent message; the other party gets the new text. */
    private fun edit(u: StubUser, pk: StubCodec.Packet) {
        val body = parse(pk.body)
        val data = body.get("data")?.takeIf { it.isJsonObject }?.asJsonObject
        val m = s.state.message(long(data, "msgId", long(body, "msgId")))
        if (m == null || m.from != u.id) return
        synchronized(s.state) {
            m.content = data?.get("msg")?.let { if (it.isJsonPrimitive) it.asString else it.toString() } ?: m.content
            m.edited = true
        }
        val receivers = if (m.isGroup) s.state.groups[m.to]?.members?.keys?.toList() ?: emptyList() else listOf(m.to)
        receivers.filter { it != u.id }.forEach { s.pushIm(it, 56, pk.body) }
    }

    /** Task RPC over the IM socket: same op and seq back, data Base64 of the JSON. */
    private fun task(u: StubUser, pk: StubCodec.Packet) {
        val body = parse(pk.body)
        val method = str(body, "request_method") ?: ""
        val param = body.get("param")?.takeIf { it.isJsonObject }?.asJsonObject ?: JsonObject()
        val r = s.rpc.handle(u, pk.op, method, param)
        val data = r.data?.let { StubCodec.b64(it.toString()) }
        send(pk.op, pk.seq, StubCodec.gson.toJson(obj("code" to r.code, "msg" to r.msg, "data" to data)))
    }
}

internal class StubLsSocket(s: StubServer) : StubSocket(s) {

    fun send(op: Int, seq: Long, body: String) {
        ws?.send(StubCodec.lsFrame(op, seq, body).toByteString())
    }

    override fun gone() {
        user?.let { s.lsConnections[it.id]?.remove(this) }
    }

    override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
        StubCodec.readLs(bytes.toByteArray()).forEach { handle(it) }
    }

    private fun respond(op: Int, seq: Long, code: Int, msg: String, data: Any?) {
        send(op, seq, StubCodec.gson.toJson(obj("response" to obj("code" to code, "msg" to msg, "data" to data))))
    }

    private fun handle(pk: StubCodec.Packet) {
        val body = parse(pk.body)
        val param = body.get("param")?.takeIf { it.isJsonObject }?.asJsonObject ?: JsonObject()
        when (pk.op) {
            6 -> send(6, pk.seq, "")
            7 -> {
                val t = str(param, "token")
                val u = s.state.userOf(t)
                if (u == null) respond(7, pk.seq, 10919, "token expired", null) else {
                    user = u
                    token = t
                    s.lsConnections.getOrPut(u.id) { CopyOnWriteArrayList() }.add(this)
                    respond(7, pk.seq, 200, "ok", null)
                }
            }
            else -> {
                val u = user
                // a token that has since expired or been signed out ends the session with 10919
                if (u == null || s.state.userOf(token) == null) {
                    respond(pk.op, pk.seq, 10919, "token expired", null)
                    return
                }
                val method = str(body, "request_method") ?: ""
                val r = s.rpc.handle(u, pk.op, method, param)
                respond(pk.op, pk.seq, r.code, r.msg, s.rpc.encodeData(pk.op, method, r.data))
            }
        }
    }
}
