// Stand-in server (stubs/stubserver): contact and group calls not served elsewhere: QR cards and group invites, friend extras (screenshot punishment, timed clearing, deleted friends, greetings), group management, answered from the stored state.
// A user's QR card (/relation/nQr) and a group's invite QR (/group/qr) carry a token of this server; the
// scanned link (HTTP subscription/hqr, group/hgqr) leads back to the user or group, and a reset card
// (/relation/reQr) no longer works. Group management (owner, managers and their rights, shut-up of members
// or of the whole group, functions, passphrase, exit records, clone) keeps its own fields
// by group id; joining a group by its QR (IM op 4, msgType 113) and leaving one (msgType 88) go through imMessage.
package stubserver

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.security.SecureRandom
import java.text.SimpleDateFormat
import java.util.Date
import stubserver.StubCodec.int
import stubserver.StubCodec.long
import stubserver.StubCodec.longs
import stubserver.StubCodec.obj
import stubserver.StubCodec.str

internal class StubContacts(private val s: StubServer) {

    private val state get() = s.state
    private val random = SecureRandom()
    private fun ok(data: Any? = null) = StubRpc.Res(200, "ok", if (data == null) null else StubCodec.tree(data))
    private fun fail(code: Int, msg: String) = StubRpc.Res(code, msg, null)
    private fun httpOk(data: Any? = null) = StubHttp.Res(200, "ok", data)

    /** The group fields of this part, kept by group id. */
    class GroupExtra {
        /** The functions of /group/funcs, by the names IMBeanGroup reads. */
        val funcs = LinkedHashMap<String, Int>()
        /** When timed clearing was last turned on or off (IMBeanGroup last_clear, ms). */
        var lastClear = 0L
        /** What managers may do (IMBeanGroupAuthority); shut_up_member 1: managers may shut members up. */
        val authority = LinkedHashMap<String, Int>()
        var punishment = 0
        var punishmentTime = 0L
        /** Members punished for a screenshot: user -> until (ms). */
        val punished = HashMap<Long, Long>()
        var memberCntVisibility = 0
        var qr = ""
        var cmd = ""
        /** Paid (knowledge) group: the product it was made with, 0 for a normal group. */
        var product = 0
        /** Removed by the owner or a manager (user, time); the other exits are the members who left. */
        val kicked = ArrayList<Pair<Long, Long>>()
        /** Users waiting for the owner's approval to join (auth on): user -> inviter (0 none) and join type (StubMember). */
        val requests = LinkedHashMap<Long, Pair<Long, Int>>()
    }

    private val groupExtra = HashMap<Long, GroupExtra>()
    private fun extra(g: StubGroup) = groupExtra.getOrPut(g.id) { GroupExtra() }

    /** Each user's QR card token; a reset makes a new one. */
    private val userQr = HashMap<Long, String>()
    /** Screenshot punishment one user set on a friend: (owner, friend) -> status. */
    private val punish = HashMap<Pair<Long, Long>, Int>()
    /** Timed clearing of a chat with a friend (subscription/clear): (owner, friend) -> (switch, time). */
    private val clear = HashMap<Pair<Long, Long>, Pair<Int, Int>>()

    /** The paid-group products (/group/knowledge/product): id, name, price in yuan. */
    val products = mutableListOf(Triple(1, "Knowledge group, one month", 10), Triple(2, "Knowledge group, one year", 99))

    /** The greetings a user can send a new contact (/index/say_hello). */
    val greetings = mutableListOf("Hello, nice to meet you.", "Hi, can we be friends?", "Hello, I found you through a friend.")
    private val greetingsTime = System.currentTimeMillis()

    private fun token(n: Int = 12) = ByteArray(n).also { random.nextBytes(it) }.joinToString("") { String.format("%02x", it) }

    fun handle(u: StubUser, op: Int, method: String, p: JsonObject): StubRpc.Res? = when (method) {
        // ---- my QR card ----
        "/relation/nQr" -> ok(obj("home" to "${s.url}/web/download", "qr" to "${s.url}/subscription/hqr?code=" + userQr.getOrPut(u.id) { token() }))
        "/relation/reQr" -> {
            userQr[u.id] = token()
            ok()
        }

        // ---- friends ----
        "/relation/friends" -> ok(state.friendsOf(u.id).filter { it.black == 0 }.mapNotNull { f -> state.users[f.other]?.let { friendView(u.id, it) } })
        "/relation/info", "/relation/target_user_info" -> state.users[long(p, "user_id")]?.let { o ->
            ok(friendView(u.id, o).apply {
                // a card opened from a group the viewer is in: who invited the member or how they joined
                state.groups[long(p, "group_id")]?.takeIf { u.id in it.members }?.members?.get(o.id)?.let { m ->
                    addProperty("groupJoinType", m.joinType)
                    addProperty("inviterId", m.inviter)
                    addProperty("inviterName", state.users[m.inviter]?.nickname ?: "")
                }
            })
        } ?: fail(400, "user not found")
        "/user/deleted_friend" -> ok(state.users.values.filter { o ->
            // users who still have me as a friend while I removed them
            o.id != u.id && state.friendship(o.id, u.id) != null && state.friendship(u.id, o.id) == null
        }.map { friendView(u.id, it) })
        "/user/set_punishment" -> {
            val friend = long(p, "user_id")
            if (state.friendship(u.id, friend) == null) fail(400, "not a friend") else {
                punish[u.id to friend] = int(p, "status")
                ok()
            }
        }
        "/index/say_hello" -> ok(greetings.mapIndexed { i, c ->
            obj("id" to i + 1, "content" to c, "rank" to greetings.size - i,
                "create_time" to SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date(greetingsTime)))
        })

        // ---- groups as a member sees them, with this part's fields ----
        "/group/list" -> ok(state.groups.values.filter { it.status == 0 && u.id in it.members }.map { groupView(it, u.id) })
        "/group/info" -> state.groups[long(p, "group_id")]?.let { g ->
            if (g.status != 0) fail(400, "the group has been dismissed")
            else if (u.id !in g.members) fail(400, "not a member of the group") else ok(groupView(g, u.id))
        } ?: fail(400, "group not found")
        // BeanGroupOnlineMembers: the members with an IM connection
        "/group/onlineMembers" -> inGroup(u, p) { g -> ok(obj("user_ids" to g.members.keys.filter { s.isOnline(it) })) }
        "/group/status" -> inGroup(u, p) { g ->
            ok(obj("cloud_pay" to 0, "our_pay" to 0, "destory" to (extra(g).funcs["destroy"] ?: 0), "timer_clear" to (extra(g).funcs["timer_clear"] ?: 0)))
        }
        "/group/create" -> if (int(p, "knowledge") == 1) {
            // A paid group is made only after its product is paid; orders answer unpaid here.
            val product = int(p, "product_id")
            val order = state.orders.values.firstOrNull { it.user == u.id && it.kind == "group_knowledge" && it.detail == product.toString() && it.paid }
            when {
                products.none { it.first == product } -> fail(400, "no such product")
                order == null -> fail(402, "the paid group is not paid")
                else -> {
                    state.orders.remove(order.id)
                    val g = StubGroup(state.nextId(), str(p, "group_name") ?: "Group", u.id)
                    g.members[u.id] = StubMember(u.id)
                    state.groups[g.id] = g
                    extra(g).product = product
                    ok(obj("join_time" to g.createTime, "group_id" to g.id, "join_ids" to listOf(u.id), "filter_user_ids" to JsonArray()))
                }
            }
        } else null
        "/group/knowledge/product" -> ok(
            obj(
                "items" to products.mapIndexed { i, (id, name, price) ->
                    obj("id" to id, "name" to name, "price" to price, "rank" to i + 1, "status" to 1, "os" to "1", "iap_id" to "",
                        "create_time" to SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date(greetingsTime)))
                },
                "tips" to "A paid group is made after its product is paid.",
                "paid" to false,
                "price" to (products.firstOrNull()?.third ?: 0),
            )
        )
        "/group/knowledge/check" -> {
            val g = state.groups[long(p, "group_id")]
            val product = g?.let { extra(it).product } ?: 0
            val price = products.firstOrNull { it.first == product }?.third ?: 0
            // a member, or a normal group, needs no payment
            ok(obj("items" to JsonArray(), "tips" to if (product != 0) "Joining this group is paid." else "", "paid" to (g == null || product == 0 || u.id in g.members), "price" to price))
        }

        // ---- owner and managers ----
        "/group/letyin" -> asOwner(u, p) { g ->
            val to = long(p, "user_id")
            if (to !in g.members || to == u.id) fail(400, "the new owner must be another member") else {
                g.owner = to
                g.managers.remove(to)
                touch(g)
                ok()
            }
        }
        "/group/manager/set" -> asOwner(u, p) { g ->
            val ids = longs(p, "user_ids")
            if (ids.any { it !in g.members || it == g.owner }) fail(400, "managers must be members other than the owner") else {
                g.managers.addAll(ids)
                touch(g)
                ok()
            }
        }
        "/group/manager/del" -> asOwner(u, p) { g ->
            g.managers.removeAll(longs(p, "user_ids").toSet())
            touch(g)
            ok()
        }
        "/group/manager/setAuthority" -> asOwner(u, p) { g ->
            AUTHORITY.forEach { k -> if (p.has(k)) extra(g).authority[k] = int(p, k) }
            touch(g)
            ok()
        }
        "/group/protect" -> asOwner(u, p) { g -> g.protect = int(p, "protect"); touch(g); ok() }
        "/group/memberCntVisibility" -> asOwner(u, p) { g -> extra(g).memberCntVisibility = int(p, "visibility"); touch(g); ok() }
        "/group/auth" -> asAdmin(u, p) { g -> g.auth = int(p, "auth"); touch(g); ok() }
        "/group/avatar" -> asAdmin(u, p) { g ->
            val url = str(p, "url") ?: ""
            if (url.isEmpty()) fail(400, "url missing") else { g.icon = url; touch(g); ok() }
        }
        "/group/shutup" -> asAdmin(u, p) { g ->
            g.mute = int(p, "status")
            touch(g)
            // the other members are told as a group notice (contentType 111 everyone shut up, 112 lifted)
            val m = StubMessage(state.nextMsgId(), u.id, g.id, true, if (g.mute == 1) 111 else 112, "", g.updateTime, 0, 0)
            g.members.keys.filter { it != u.id }.forEach { s.pushIm(it, 5, StubCodec.gson.toJson(StubViews.messageBody(m, it))) }
            ok()
        }
        "/group/shutUpMember" -> asAdmin(u, p) { g ->
            val ids = longs(p, "member_ids")
            val on = int(p, "status") == 1
            when {
                u.id != g.owner && extra(g).authority["shut_up_member"] != 1 -> fail(400, "the owner has not allowed managers to shut members up")
                ids.any { it !in g.members } -> fail(400, "not a member of the group")
                ids.any { it == g.owner || (u.id != g.owner && it in g.managers) } -> fail(400, "the owner or a manager cannot be shut up")
                else -> {
                    ids.forEach { g.members[it]!!.shutUp = if (on) Long.MAX_VALUE else 0L }
                    touch(g)
                    ok()
                }
            }
        }
        "/group/getShutUpMember" -> inGroup(u, p) { g ->
            val now = System.currentTimeMillis()
            ok(g.members.values.filter { it.shutUp > now }.map { it.userId })
        }
        "/group/funcs" -> asAdmin(u, p) { g ->
            FUNCS.forEach { (param, key) -> str(p, param)?.toIntOrNull()?.let { extra(g).funcs[key] = it } }
            if (p.has("time_clear")) extra(g).lastClear = System.currentTimeMillis()
            touch(g)
            // the other members learn the function-notice and invite-notice switches from system notices (contentType 1000, sysType 906 and 907)
            for ((param, sysType) in listOf("show_group_func_message" to 906, "show_invite_message" to 907)) str(p, param)?.toIntOrNull()?.let { status ->
                val note = obj("sysType" to sysType, "sysMsg" to obj("status" to status).toString()).toString()
                val m = StubMessage(state.nextMsgId(), u.id, g.id, true, 1000, note, g.updateTime, 0, 0)
                g.members.keys.filter { it != u.id }.forEach { s.pushIm(it, 5, StubCodec.gson.toJson(StubViews.messageBody(m, it))) }
            }
            ok()
        }
        "/group/setPunishment" -> asAdmin(u, p) { g ->
            extra(g).punishment = int(p, "status")
            extra(g).punishmentTime = System.currentTimeMillis()
            touch(g)
            ok()
        }
        "/group/punishmentMember" -> inGroup(u, p) { g ->
            // the member who took a screenshot while the group punishes them
            val who = long(p, "user_id")
            if (extra(g).punishment == 0 || who !in g.members) fail(400, "no screenshot punishment in this group") else {
                extra(g).punished[who] = System.currentTimeMillis() + long(p, "screen_time") * 1000
                ok()
            }
        }
        "/group/t" -> inGroup(u, p) { g ->
            if (u.id != g.owner && u.id !in g.managers) fail(400, "only the owner or a manager can remove members") else {
                val now = System.currentTimeMillis()
                longs(p, "user_ids").filter { it != g.owner && (u.id == g.owner || it !in g.managers) }.forEach {
                    if (g.members.remove(it) != null) {
                        g.exited.add(it to now)
                        extra(g).kicked.add(it to now)
                        g.managers.remove(it)
                    }
                }
                touch(g)
                ok(g.id)
            }
        }
        "/group/exit/record", "/group/exitByT/record" -> asAdmin(u, p) { g ->
            val kicked = extra(g).kicked.toSet()
            val list = g.exited.filter { (it in kicked) == method.contains("ByT") }.sortedByDescending { it.second }
            val size = int(p, "size", 30).let { if (it <= 0) 30 else it }
            val page = maxOf(1, int(p, "page", 1))
            ok(list.drop((page - 1) * size).take(size).mapNotNull { (id, time) ->
                state.users[id]?.let { obj("id" to id, "nickname" to it.nickname, "userIcon" to it.icon, "account" to it.account, "gender" to it.gender, "time" to time) }
            })
        }
        "/group/fallow" -> asAdmin(u, p) { g ->
            // members who have sent nothing to the group for that many days
            val since = System.currentTimeMillis() - int(p, "days") * 24L * 3600 * 1000
            val active = state.messages.filter { it.isGroup && it.to == g.id && it.date >= since }.map { it.from }.toSet()
            ok(g.members.values.filter { it.userId != g.owner && it.userId !in active && it.joinTime < since }.map { StubViews.member(state, g, it) })
        }

        // ---- passphrase, invite QR, search ----
        "/group/cmd" -> asAdmin(u, p) { g -> ok(obj("cmd" to extra(g).cmd.ifEmpty { token(4).also { extra(g).cmd = it } })) }
        "/group/cmdInfo" -> {
            val cmd = str(p, "cmd") ?: ""
            val g = state.groups.values.firstOrNull { cmd.isNotEmpty() && groupExtra[it.id]?.cmd == cmd }
            when {
                g == null -> fail(400, "no group has this passphrase")
                g.status != 0 -> fail(609, "the group has been dismissed")
                else -> ok(groupView(g, u.id))
            }
        }
        "/group/qr" -> inGroup(u, p) { g ->
            ok(obj("home" to "${s.url}/web/download", "qr" to "${s.url}/group/hgqr?code=" + extra(g).qr.ifEmpty { token().also { extra(g).qr = it } }))
        }
        "/group/search" -> {
            val key = str(p, "account") ?: ""
            val g = state.groups.values.firstOrNull { it.status == 0 && it.id.toString() == key }
            if (g == null) fail(400, "group not found") else ok(groupView(g, u.id))
        }

        // ---- invitations ----
        "/group/agree" -> {
            // the invited user accepts an invitation of a member
            val g = state.groups[long(p, "group_id")]
            when {
                g == null || g.status != 0 -> fail(609, "the group has been dismissed")
                u.id in g.members -> ok()
                long(p, "inviter_id") !in g.members -> fail(400, "the inviter is no longer in the group")
                g.auth == 1 -> {
                    askApproval(g, listOf(u.id), long(p, "inviter_id"), 90)
                    fail(401, "your request was sent to the group owner")
                }
                else -> join(g, u.id, long(p, "inviter_id"), 90)
            }
        }
        "/group/owner/agree" -> asAdmin(u, p) { g ->
            // those who asked to join, or whom a member invited
            val ids = longs(p, "user_ids").filter { state.users.containsKey(it) && it !in g.members && (it in extra(g).requests || long(p, "inviter_id") in g.members) }
            ids.forEach {
                val (inviter, type) = extra(g).requests.remove(it) ?: (long(p, "inviter_id") to 90)
                join(g, it, inviter, type)
            }
            ok()
        }

        // ---- clone ----
        "/group/superGroupCopy", "/group/superGroupCopyAsync" -> asOwner(u, p) { g ->
            val c = StubGroup(state.nextId(), g.name, u.id)
            c.icon = g.icon
            c.notice = g.notice
            g.members.keys.forEach { c.members[it] = StubMember(it) }
            c.managers.addAll(g.managers)
            state.groups[c.id] = c
            ok(groupView(c, u.id))
        }

        else -> null
    }

    fun http(p: String, q: JsonObject, u: StubUser, method: String): StubHttp.Res? = when (p) {
        // the scanned friend card: the user whose card it is
        "subscription/hqr" -> synchronized(state) {
            val code = str(q, "code") ?: ""
            val owner = userQr.entries.firstOrNull { code.isNotEmpty() && it.value == code }?.key?.let { state.users[it] }
            val privacy = owner?.settings?.get("privacy") as? JsonObject
            when {
                owner == null -> StubHttp.Res(400, "this QR code is no longer valid", null)
                owner.id != u.id && str(privacy, "qr_add") == "2" -> StubHttp.Res(400, "this user does not accept friends by QR code", null)
                else -> httpOk(friendView(u.id, owner))
            }
        }
        // the scanned group invite: the group as the scanner sees it
        "group/hgqr" -> synchronized(state) {
            val code = str(q, "code") ?: ""
            val g = state.groups.values.firstOrNull { code.isNotEmpty() && groupExtra[it.id]?.qr == code }
            when {
                g == null -> StubHttp.Res(400, "this QR code is no longer valid", null)
                g.status != 0 -> StubHttp.Res(609, "the group has been dismissed", null)
                else -> httpOk(groupView(g, u.id))
            }
        }
        "subscription/clear" -> synchronized(state) {
            val friend = long(q, "userId")
            if (state.friendship(u.id, friend) == null) StubHttp.Res(400, "not a friend", null) else {
                clear[u.id to friend] = int(q, "clearSwitch") to int(q, "clearTime")
                httpOk()
            }
        }
        else -> null
    }

    /**
     * IM op 4 messages of this part (StubSockets asks for the types it doesn't know): msgType 113 joins a
     * group whose invite QR the user scanned (or found by passphrase or search: text, the data as sent), 88 leaves a
     * group. null for other types.
     */
    fun imMessage(u: StubUser, msgType: Int, id: Long, data: JsonObject?, text: String?): StubRpc.Res? = synchronized(state) {
        if (msgType == 17) return@synchronized groupChange(u, id, data)
        if (msgType == 88) return@synchronized quit(u, id)
        if (msgType != 113) return@synchronized null
        val g = state.groups[id]
        val back = obj("groupid" to id.toString())
        // GroupManager.joinGroup's data: none for a scanned QR code, "account" found by search, else the passphrase
        val type = when (text) { null -> 121; "account" -> 232; else -> 231 }
        when {
            g == null || g.status != 0 -> StubRpc.Res(609, "the group has been dismissed", back)
            u.id in g.members -> StubRpc.Res(200, "ok", back)
            extra(g).product != 0 -> StubRpc.Res(402, "joining this group is paid; it is not paid", back)
            g.members.size >= s.rpc.chat.maxGroupMembers -> StubRpc.Res(407, "the group is full", back)
            g.auth == 1 -> {
                askApproval(g, listOf(u.id), 0L, type)
                StubRpc.Res(401, "your request was sent to the group owner", back)
            }
            else -> {
                join(g, u.id, 0L, type)
                StubRpc.Res(200, "ok", back)
            }
        }
    }

    /**
     * msgType 17 over IM (GroupManager): a member renames the group (contentType 77) or sets its notice (99) to
     * data.text; answered {groupid, contentType}, and the other members get it as a group message (op 5), kept with the group's messages.
     */
    private fun groupChange(u: StubUser, id: Long, data: JsonObject?): StubRpc.Res {
        val g = state.groups[id]
        val type = int(data, "contentType")
        val text = str(data, "text") ?: ""
        val back = obj("groupid" to id.toString(), "contentType" to type)
        when {
            g == null || g.status != 0 -> return StubRpc.Res(609, "the group has been dismissed", back)
            u.id !in g.members -> return StubRpc.Res(400, "not a member of the group", back)
            type == 77 -> g.name = text
            type == 99 -> g.notice = text
            else -> return StubRpc.Res(400, "unsupported group change $type", back)
        }
        // a message's time, after the texts before it; stored as the group's texts are, so the offline pull brings it to members signed out
        g.updateTime = state.nextMessageTime()
        val m = StubMessage(state.nextMsgId(), u.id, id, true, type, text, g.updateTime, 0, int(data, "bubbleId")).also { state.addMessage(it) }
        g.members.keys.filter { it != u.id }.forEach { s.pushIm(it, 5, StubCodec.gson.toJson(StubViews.messageBody(m, it))) }
        return StubRpc.Res(200, "ok", back)
    }

    /**
     * msgType 88 over IM (GroupManager.quitGroup): the user leaves the group (an exit record). An owner who leaves
     * hands the group to a manager, else to the longest member; the last member's leaving ends it. Answered {groupid};
     * the other members get a msgType 88 push (op 5) naming who left (senderid) and the owner (ownerid), as
     * ResolveGroupMsg.dealWithQuitGroup reads it.
     */
    private fun quit(u: StubUser, id: Long): StubRpc.Res {
        val g = state.groups[id]
        val back = obj("groupid" to id.toString())
        if (g == null || g.status != 0) return StubRpc.Res(609, "the group has been dismissed", back)
        if (g.members.remove(u.id) == null) return StubRpc.Res(400, "not a member of the group", back)
        val now = System.currentTimeMillis()
        g.exited.add(u.id to now)
        g.managers.remove(u.id)
        if (g.owner == u.id) {
            val next = g.managers.firstOrNull() ?: g.members.keys.firstOrNull()
            if (next == null) g.status = 1 else {
                g.owner = next
                g.managers.remove(next)
            }
        }
        touch(g)
        val push = obj(
            "id" to id.toString(), "token" to "", "msgType" to 88,
            "data" to obj("groupid" to id.toString(), "senderid" to u.id.toString(), "ownerid" to g.owner.toString(), "msgId" to state.nextMsgId(), "date" to now),
        )
        g.members.keys.forEach { s.pushIm(it, 5, StubCodec.gson.toJson(push)) }
        return StubRpc.Res(200, "ok", back)
    }

    /**
     * Adds user and pushes the addition to every member, the joiner too: one who joined by themselves as msgType 113
     * with how (contentType 3007 QR code, 3008 passphrase, 3009 search), an invited one as the inviter's addition (90).
     */
    private fun join(g: StubGroup, user: Long, inviter: Long, type: Int): StubRpc.Res {
        g.members[user] = StubMember(user, inviter = inviter, joinType = type)
        touch(g)
        val how = when (type) { 121 -> 3007; 231 -> 3008; 232 -> 3009; else -> 0 }
        if (how != 0) state.users[user]?.let { s.rpc.pushJoin(g, it, 113, listOf(user), g.updateTime, "contentType" to how) }
        else state.users[inviter]?.let { s.rpc.pushJoin(g, it, 90, listOf(user), g.updateTime) }
        return ok()
    }

    /**
     * Keeps ids waiting for approval with their inviter (0 none) and type, and pushes the request to the owner and each
     * manager online: a group System message (contentType 1000, sysType 608) whose sysMsg GroupAuthNewMessage and
     * GroupInviteActivity read (user_ids; join_type 0 invited, 2 QR code, 4 passphrase, 7 search; notify_id the row's id),
     * sent by the inviter or the one who asks. It is kept with the group's messages for the owner and managers signed out
     * only (StubMessage.onlyFor), so that their offline pull brings it once; no one else pulls it.
     */
    fun askApproval(g: StubGroup, ids: List<Long>, inviter: Long, type: Int) {
        if (ids.isEmpty()) return
        ids.forEach { extra(g).requests[it] = inviter to type }
        val joinType = when (type) { 121 -> 2; 231 -> 4; 232 -> 7; else -> 0 }
        val id = state.nextMsgId()
        val note = obj("sysType" to 608, "sysMsg" to obj("user_ids" to ids, "join_type" to joinType, "notify_id" to id).toString()).toString()
        val m = StubMessage(id, if (inviter != 0L) inviter else ids.first(), g.id, true, 1000, note, state.nextMessageTime(), 0, 0)
        (g.managers + g.owner).filter { !s.isOnline(it) }.takeIf { it.isNotEmpty() }?.let { m.onlyFor = it.toSet(); state.addMessage(m) }
        (g.managers + g.owner).forEach { s.pushIm(it, 5, StubCodec.gson.toJson(StubViews.messageBody(m, it))) }
    }

    private fun touch(g: StubGroup) {
        g.updateTime = System.currentTimeMillis()
    }

    // ---- views ----

    /** IMBeanFriend with the screenshot punishments and timed clearing of this part. */
    private fun friendView(viewer: Long, other: StubUser): JsonObject = StubViews.friend(state, viewer, other).apply {
        addProperty("l_punishment", punish[viewer to other.id] ?: 0)
        addProperty("r_punishment", punish[other.id to viewer] ?: 0)
        clear[viewer to other.id]?.let {
            addProperty("clear_switch", it.first)
            addProperty("clear_time", it.second)
        }
    }

    /** IMBeanGroup with this part's fields; someone outside the group also gets the first members (nineps). */
    private fun groupView(g: StubGroup, viewer: Long): JsonObject = StubViews.group(g, viewer).apply {
        val e = extra(g)
        addProperty("account", g.id.toString())
        addProperty("punishment", e.punishment)
        addProperty("knowledge", if (e.product != 0) 1 else 0)
        addProperty("member_cnt_visibility", e.memberCntVisibility)
        addProperty("max_number", s.rpc.chat.maxGroupMembers)
        addProperty("super_max_number", s.rpc.chat.superGroupMembers)
        addProperty("show_group_num", g.members.size)
        e.funcs.forEach { (k, v) -> addProperty(k, v) }
        addProperty("last_clear", e.lastClear)
        add("manager_authority", obj("group_id" to g.id).apply { AUTHORITY.forEach { addProperty(it, e.authority[it] ?: 0) } })
        if (viewer !in g.members) add("nineps", StubCodec.arr(g.members.keys.take(9).mapNotNull { id -> state.users[id]?.let { StubViews.friend(state, viewer, it) } }))
    }

    private inline fun inGroup(u: StubUser, p: JsonObject, f: (StubGroup) -> StubRpc.Res): StubRpc.Res {
        val g = state.groups[long(p, "group_id")] ?: return fail(400, "group not found")
        if (g.status != 0) return fail(609, "the group has been dismissed")
        if (u.id !in g.members) return fail(400, "not a member of the group")
        return f(g)
    }

    private inline fun asAdmin(u: StubUser, p: JsonObject, f: (StubGroup) -> StubRpc.Res): StubRpc.Res = inGroup(u, p) { g ->
        if (u.id != g.owner && u.id !in g.managers) fail(400, "only the owner or a manager can do this") else f(g)
    }

    private inline fun asOwner(u: StubUser, p: JsonObject, f: (StubGroup) -> StubRpc.Res): StubRpc.Res = inGroup(u, p) { g ->
        if (u.id != g.owner) fail(400, "only the group owner can do this") else f(g)
    }

    companion object {
        /** /group/funcs parameters and the IMBeanGroup names they set. */
        val FUNCS = listOf(
            "time_clear" to "timer_clear", "time_time" to "timer_time", "destroy" to "destroy", "screen_n" to "screen_shot_nty",
            "amount_show" to "amount_show", "un_recv_packet" to "un_recv_packet", "name_update" to "name_update",
            "album_upload_limit" to "album_upload_limit", "message_interval" to "message_interval",
            "show_group_member" to "show_group_member", "show_group_func_message" to "show_group_func_message",
            "show_invite_message" to "show_invite_message",
        )

        /** The manager rights of /group/manager/setAuthority (IMBeanGroupAuthority). */
        val AUTHORITY = listOf(
            "delete_member", "screen_shot", "timer_clear", "change_icon", "ann", "timer_msg", "shut_up_member", "album_limit", "revoke", "message_interval",
        )
    }
}
