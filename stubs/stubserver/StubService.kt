// Stand-in server (stubs/stubserver): customer service (OfficialSocketApi /kf/*), complaints (/index/user/complaint, /moments/complaint) and friend requests (nf_request, nf_reply), answered from the stored state.
package stubserver

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import stubserver.StubCodec.int
import stubserver.StubCodec.long
import stubserver.StubCodec.obj
import stubserver.StubCodec.str

/**
 * Friend requests travel as LS op 250 tasks whose param is {"keyword": Base64 of the JSON body RSA-encrypted
 * with the key the app is given (app.nf.key, StubServer.nfKey)}: nf_request {recver, method, apply_msg, msg,
 * bubble_id, group_id?, search_by?, type?} is stored and pushed to the target (IM op 5, msgType Friend 10,
 * contentType 10 = FriendsManager.FRIENDS_APPLY); nf_reply {uid, method, bubble_id} accepts it, makes the two
 * friends and pushes contentType 20 (FRIENDS_AGREE) to the requester. Complaints about a user or a moment are
 * kept with the server's other reports (state.feedback). Customer service: the auto replies the service
 * operator set up, the hand-over to the staff on duty (/kf/send), and the staff's messages, pushed as msgType
 * CustomerSev (10086) from the staff member and kept for /kf/offline_msg.
 * The HTTP paths customer/msg and customer/send (IMService, base HttpCons.HTTP_ADDR_CUSTOMER_SEV, "") have no
 * caller in the app, so they aren't served.
 */
internal class StubService(private val s: StubServer) {

    private val state get() = s.state
    private fun ok(data: Any? = null) = StubRpc.Res(200, "ok", if (data == null) null else StubCodec.tree(data))
    private fun fail(code: Int, msg: String, data: Any? = null) = StubRpc.Res(code, msg, if (data == null) null else StubCodec.tree(data))

    /** A friend request waits this long for its answer (the app shows older ones as expired: IMBeanFriendApply.day3check). */
    var requestLifeMs = 3L * 24 * 3600 * 1000

    // ---- customer service ----

    /** One auto reply: the question (title) shown on entering, the keyword that also finds it, the answer. */
    class KfAuto(val id: Int, val key: String, val title: String, val content: String, val rank: Int, val createTime: String)

    /** A message of one user's customer-service conversation with a staff member; fromStaff: sent by the staff to the user. */
    class KfMessage(val msgId: Long, val user: Long, val staff: Long, val fromStaff: Boolean, val contentType: Int, val content: String, val date: Long)

    private val started = java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(java.util.Date())

    /** The auto replies, as the service operator sets them up (when the server starts). */
    val kfAutos = mutableListOf(
        KfAuto(1, "password", "How do I change my password?", "Open Settings, Account security, Password.", 3, started),
        KfAuto(2, "withdraw", "How do I withdraw money?", "Open the wallet, tap Withdraw and pick a bank card.", 2, started),
        KfAuto(3, "blacklist", "How do I block someone?", "Open their profile, tap More, then Add to blacklist.", 1, started),
    )

    /** The keyword that asks for a person instead of an auto reply, as the app sends it. */
    val kfHumanKeyword = com.jallalia.module.im.presenter.CustomerServiceChatPresenter.KEYWORD_CUSTOMER_SERVICE_CN

    /** The staff member on duty (client_id of the replies); 0: nobody is on duty. */
    var kfStaffOnDuty = 20001L

    /** The staff member serving each user, once the user has been handed over. */
    val kfSessions = HashMap<Long, Long>()
    val kfMessages = ArrayList<KfMessage>()

    fun handle(u: StubUser, op: Int, method: String, p: JsonObject): StubRpc.Res? = when (method) {
        "nf_request" -> if (op != 250) null else nf(p) { requestFriend(u, it) }
        "nf_reply" -> if (op != 250) null else nf(p) { replyFriend(u, it) }

        // ---- complaints ----
        "/index/user/complaint" -> complaint(u, p, "user", int(p, "t"), 1..4)
        "/moments/complaint" -> if (str(p, "moment_id").isNullOrEmpty()) fail(400, "moment missing")
        else complaint(u, p, "moment", int(p, "complaint_type"), 1..3)

        // ---- customer service ----
        "/kf/first_auto_reply" -> ok(kfAutos.map { autoView(it) })
        "/kf/auto_reply_key" -> {
            val key = str(p, "key")?.trim() ?: ""
            val found = kfAutos.firstOrNull { it.title == key || it.key.equals(key, true) }
                ?: kfAutos.firstOrNull { key.contains(it.key, true) }
            when {
                key == kfHumanKeyword -> fail(203, "handing over to a customer service agent")
                found == null -> fail(202, "no auto reply for this question")
                else -> ok(autoView(found))
            }
        }
        "/kf/send" -> kfSend(u, p)
        "/kf/offline_msg" -> {
            val after = long(p, "time")
            ok(kfMessages.filter { it.user == u.id && it.fromStaff && it.date >= after }.map { kfBody(it) })
        }
        else -> null
    }

    // ---- friend requests ----

    /** The decrypted body of an op 250 task, or 400 when it can't be read. */
    private inline fun nf(p: JsonObject, f: (JsonObject) -> StubRpc.Res): StubRpc.Res {
        val body = try {
            JsonParser.parseString(s.nfDecrypt(str(p, "keyword") ?: "")).asJsonObject
        } catch (e: Exception) {
            return fail(400, "the request body cannot be read")
        }
        return f(body)
    }

    private fun requestFriend(u: StubUser, b: JsonObject): StubRpc.Res {
        val to = state.users[long(b, "recver")] ?: return fail(400, "user not found")
        if (to.id == u.id) return fail(400, "you cannot add yourself")
        if (state.areFriends(u.id, to.id)) return fail(400, "you are already friends")
        if (state.friendship(to.id, u.id)?.black == 1) return fail(400, "the user refused to accept your request")
        val now = System.currentTimeMillis()
        val theirs = state.friendRequests.firstOrNull { it.from == to.id && it.to == u.id && it.status == 1 && now - it.date <= requestLifeMs }
        // They still have this user as a friend, or asked first: friends at once (201, data = BeanFriendRequst in Base64).
        if (theirs != null || state.friendship(to.id, u.id) != null) {
            theirs?.status = 2
            state.makeFriends(u.id, to.id)
            if (theirs != null) s.pushIm(to.id, 5, StubCodec.gson.toJson(friendBody(u, 20, theirs, int(b, "bubble_id"))))
            return fail(201, "you are friends now", StubCodec.b64(obj("token" to "", "bubbleId" to int(b, "bubble_id")).toString()))
        }
        state.friendRequests.removeAll { it.from == u.id && it.to == to.id && it.status == 1 }
        val r = StubFriendRequest(state.nextId(), u.id, to.id, str(b, "apply_msg") ?: "", str(b, "method") ?: "fri_cmd")
        state.friendRequests.add(r)
        val push = friendBody(u, 10, r, int(b, "bubble_id"))
        push.getAsJsonObject("data").apply {
            addProperty("msg", str(b, "msg") ?: "")
            b.get("type")?.takeIf { it.isJsonObject }?.let { add("type", it) }
        }
        s.pushIm(to.id, 5, StubCodec.gson.toJson(push))
        return ok()
    }

    private fun replyFriend(u: StubUser, b: JsonObject): StubRpc.Res {
        val from = long(b, "uid")
        val now = System.currentTimeMillis()
        val r = state.friendRequests.lastOrNull { it.from == from && it.to == u.id && it.status == 1 }
        return when {
            state.areFriends(u.id, from) -> {
                r?.status = 2
                fail(540, "you are already friends")
            }
            r == null || now - r.date > requestLifeMs -> {
                r?.status = 3
                fail(541, "the request has expired")
            }
            else -> {
                r.status = 2
                state.makeFriends(u.id, from)
                s.pushIm(from, 5, StubCodec.gson.toJson(friendBody(u, 20, r, int(b, "bubble_id"))))
                ok()
            }
        }
    }

    /** WsSendBody{msgType Friend, data WsDataFriends} from one user to another. */
    private fun friendBody(from: StubUser, contentType: Int, r: StubFriendRequest, bubbleId: Int): JsonObject = obj(
        "id" to from.id.toString(),
        "token" to "",
        "msgType" to 10,
        "data" to obj(
            "msg" to "",
            "senderid" to from.id.toString(),
            "contentType" to contentType,
            "date" to System.currentTimeMillis(),
            "nickname" to from.nickname,
            "usericon" to from.icon,
            "token" to "",
            "applyMsg" to if (contentType == 10) r.applyMsg else "",
            "msgId" to r.id,
            "stage" to 1,
            "method" to r.method,
            "bubbleId" to bubbleId,
        ),
    )

    // ---- complaints ----

    private fun complaint(u: StubUser, p: JsonObject, kind: String, reason: Int, reasons: IntRange): StubRpc.Res {
        if (state.users[long(p, "user_id")] == null) return fail(400, "user not found")
        if (reason !in reasons) return fail(400, "unknown complaint reason")
        val c = p.deepCopy()
        c.addProperty("kind", kind)
        c.addProperty("reporter", u.id)
        c.addProperty("time", System.currentTimeMillis())
        state.feedback.add(c)
        return ok()
    }

    // ---- customer service ----

    private fun autoView(a: KfAuto) = obj("id" to a.id, "key" to a.key, "title" to a.title, "content" to a.content, "rank" to a.rank, "create_time" to a.createTime)

    /** A user's message to customer service; type NONE (9999) with no content is the hand-over itself. */
    private fun kfSend(u: StubUser, p: JsonObject): StubRpc.Res {
        val now = System.currentTimeMillis()
        val type = int(p, "type")
        val content = str(p, "content") ?: ""
        if (type != 9999 && content.isEmpty()) return fail(400, "empty message")
        val staff = kfSessions[u.id] ?: kfStaffOnDuty.takeIf { it != 0L }?.also { kfSessions[u.id] = it }
        if (type != 9999) kfMessages.add(KfMessage(state.nextMsgId(), u.id, staff ?: 0L, false, type, content, now))
        if (staff == null) {
            val rsp = obj("date" to now, "client_id" to 0L, "msg" to "No agent is online; your message will be answered later.", "red" to "")
            return fail(201, "no agent is online", StubCodec.b64(rsp.toString()))
        }
        return ok(obj("date" to now, "client_id" to staff, "msg" to "", "red" to ""))
    }

    /**
     * The staff member serving a user (or the one on duty) answers (text as MsgText, TextNew 1021): kept for
     * /kf/offline_msg and pushed to the user's IM connections now.
     */
    fun kfReply(user: Long, text: String): KfMessage {
        val m = synchronized(state) {
            val staff = kfSessions.getOrPut(user) { kfStaffOnDuty }
            KfMessage(state.nextMsgId(), user, staff, true, 1021, obj("content" to text).toString(), System.currentTimeMillis())
                .also { kfMessages.add(it) }
        }
        s.pushIm(user, 5, StubCodec.gson.toJson(kfBody(m)))
        return m
    }

    /**
     * WsSendBody{msgType CustomerSev, data WsReceiveMsg} of a staff message; its sender is the staff member (the app
     * takes the newest message whose sender is neither the service account nor 0 as the start of its next
     * /kf/offline_msg: CustomerSevDBManager.getLastMsgByCustomer).
     */
    private fun kfBody(m: KfMessage) = obj(
        "id" to m.staff.toString(),
        "token" to "",
        "msgType" to 10086,
        "data" to obj(
            "token" to "", "msg" to m.content, "msgId" to m.msgId, "senderid" to m.staff.toString(),
            "contentType" to m.contentType, "date" to m.date, "stage" to 1, "own" to 0, "bubbleId" to 0,
        ),
    )
}
