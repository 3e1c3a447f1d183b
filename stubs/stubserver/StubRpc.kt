// Stand-in server (stubs/stubserver): the task RPCs the app sends over its sockets as
// {"request_method": "/x/y", "param": {...}} (LS op 252, IM task ops), answered from the stored
// state. The socket side encodes the data (Base64, or Zstd for the three hosts the app reads so).
package stubserver

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import stubserver.StubCodec.int
import stubserver.StubCodec.long
import stubserver.StubCodec.longs
import stubserver.StubCodec.obj
import stubserver.StubCodec.str

internal class StubRpc(private val s: StubServer) {

    class Res(val code: Int, val msg: String, val data: JsonElement?)

    private val state get() = s.state
    private fun ok(data: Any? = null) = Res(200, "ok", if (data == null) null else StubCodec.tree(data))
    private fun fail(code: Int, msg: String) = Res(code, msg, null)

    /** Hosts whose 252 data the app reads as Zstd instead of Base64. */
    val zstdHosts = setOf("/group/members", "/relation/friends", "/message/group/msg_read_list")

    val wallet = StubWallet(s)
    val extras = StubExtras(s)
    val massCard = StubMassCard(s)
    val groupAlbum = StubGroupAlbum(s)
    val sxWallet = StubSxWallet(s)
    val service = StubService(s)
    val open = StubOpen(s)
    val account = StubAccount(s)
    val contacts = StubContacts(s)
    val chat = StubChat(s)
    val misc = StubMisc(s)

    /** The other parts of the server, each answering the methods it knows (null for the others). */
    private val parts: List<(StubUser, Int, String, JsonObject) -> Res?> = listOf(
        wallet::handle, extras::handle, sxWallet::handle, massCard::handle, groupAlbum::handle, service::handle, open::handle,
        account::handle, contacts::handle, chat::handle, misc::handle
    )

    fun handle(u: StubUser, op: Int, method: String, p: JsonObject): Res = synchronized(state) {
        for (part in parts) part(u, op, method, p)?.let { return@synchronized it }
        when (method) {
            // ---- contacts ----
            "/relation/friends" -> ok(state.friendsOf(u.id).filter { it.black == 0 }.mapNotNull { f ->
                state.users[f.other]?.let { StubViews.friend(state, u.id, it) }
            })
            "/relation/search" -> {
                val key = str(p, "phone") ?: ""
                state.findForSearch(key)?.let { ok(StubViews.friend(state, u.id, it)) }
                    ?: fail(400, "user not found")
            }
            "/relation/info", "/relation/target_user_info" -> state.users[long(p, "user_id")]
                ?.let { ok(StubViews.friend(state, u.id, it)) } ?: fail(400, "user not found")
            // names and avatars of users by id (IMBeanContactName), e.g. for the join notice of members who are no friends
            // and the invitees on the approval page of a member's invitation (user_infos)
            "/user/get_name", "/user/user_infos" -> ok((str(p, "ids") ?: "").split(",").mapNotNull { state.users[it.trim().toLongOrNull()] }.map {
                obj("id" to it.id, "name" to it.nickname, "user_icon" to it.icon, "account" to it.account)
            })
            "/relation/remark" -> withFriend(u, p) {
                str(p, "remark")?.let { r -> it.remark = r }
                str(p, "describe")?.let { d -> it.describe = d }
                ok()
            }
            "/relation/star" -> withFriend(u, p) { it.loveStar = if (int(p, "star") == 1) System.currentTimeMillis() else 0L; ok() }
            "/relation/top" -> withFriend(u, p) { it.star = int(p, "status"); ok() }
            "/relation/mute" -> withFriend(u, p) { it.mute = int(p, "status"); ok() }
            "/relation/del" -> {
                state.removeFriend(u.id, long(p, "user_id")); ok()
            }
            "/relation/add_black" -> withFriend(u, p) { it.black = 1; ok() }
            "/relation/remove_black" -> withFriend(u, p) { it.black = 0; ok() }
            "/relation/black_list" -> ok(state.friendsOf(u.id).filter { it.black == 1 }.mapNotNull { f ->
                state.users[f.other]?.let { StubViews.friend(state, u.id, it) }
            })
            "/relation/online_friends" -> {
                // OnlineFriend: the friends named (all of them when none are named), online or last seen
                val ids = longs(p, "userIds").toSet()
                ok(state.friendsOf(u.id).map { it.other }.filter { ids.isEmpty() || it in ids }.map {
                    obj("user_id" to it.toString(), "is_online" to s.isOnline(it), "last_use_time" to (state.users[it]?.lastLogout ?: 0L))
                })
            }

            // ---- messages ----
            "/message/mark_read" -> ok(state.markRead(u.id, long(p, "sender_id"), false, long(p, "start"), long(p, "end")))
            "/message/group/mark_read" -> if (p.has("msg_readtime")) {
                // GroupMsgReadStatusApi names the messages read (msg_readtime: their ids) instead of a time span
                val ids = longs(p, "msg_readtime").toSet()
                ok(state.conversation(u.id, long(p, "group_id"), true).count { it.msgId in ids && it.from != u.id && it.readBy.add(u.id) })
            } else ok(state.markRead(u.id, long(p, "group_id"), true, long(p, "start"), long(p, "end")))
            "/message/sender_group", "/message/sender_group_app" -> {
                val waiting = state.offline(u.id, long(p, "last_time"))
                ok(
                    obj(
                        "friend_ids" to waiting.filter { !it.isGroup }.map { it.from }.distinct(),
                        "group_ids" to waiting.filter { it.isGroup }.map { it.to }.distinct(),
                    )
                )
            }
            "/message/single_v2", "/message/single/firstApp", "/message/single/nextApp" -> {
                val peer = long(p, "user_id")
                val size = int(p, "size", 50)
                val page = maxOf(1, int(p, "page", 1))
                val after = long(p, "last_msg_time")
                val all = state.conversation(u.id, peer, false).filter { it.date > after }.reversed()
                ok(all.drop((page - 1) * size).take(size).map { StubViews.messageBody(it, u.id) })
            }
            "/offlinemsg/xrepeal" -> {
                val m = state.message(long(p, "msgId"))
                when {
                    m == null -> fail(400, "message not found")
                    m.from != u.id -> fail(400, "only the sender can revoke")
                    else -> {
                        m.revoked = true
                        // the others get a Withdraw (55) naming the message, as MakeMsg reads it
                        val note = StubMessage(state.nextMsgId(), u.id, m.to, m.isGroup, 55, m.msgId.toString(), state.nextMessageTime(), 0, 0)
                        val receivers = if (m.isGroup) state.groups[m.to]?.members?.keys?.toList() ?: emptyList() else listOf(m.to)
                        receivers.filter { it != u.id }.forEach { s.pushIm(it, 5, StubCodec.gson.toJson(StubViews.messageBody(note, it))) }
                        ok()
                    }
                }
            }

            // ---- groups ----
            "/group/list" -> ok(state.groups.values.filter { it.status == 0 && u.id in it.members }.map { StubViews.group(it, u.id) })
            "/group/info" -> inGroup(u, p) { ok(StubViews.group(it, u.id)) }
            "/group/members" -> inGroup(u, p) { g ->
                val size = int(p, "size", 500).let { if (it <= 0) 500 else it }
                val page = maxOf(1, int(p, "page", 1))
                ok(g.members.values.drop((page - 1) * size).take(size).map { StubViews.member(state, g, it) })
            }
            "/group/create" -> {
                val ids = (longs(p, "user_ids") + u.id).distinct().filter { state.users.containsKey(it) }
                val name = str(p, "group_name") ?: ids.mapNotNull { state.users[it]?.nickname }.take(3).joinToString(",")
                val g = StubGroup(state.nextId(), name.ifEmpty { "Group" }, u.id)
                ids.forEach { g.members[it] = if (it == u.id) StubMember(it) else StubMember(it, inviter = u.id, joinType = 17) }
                state.groups[g.id] = g
                // every member gets the creation (msgType 17, contentType 613 as GroupManager.createGroup sends it)
                pushJoin(g, u, 17, ids - u.id, g.createTime, "contentType" to 613)
                ok(obj("join_time" to g.createTime, "group_id" to g.id, "join_ids" to ids, "filter_user_ids" to JsonArray()))
            }
            "/group/invite" -> inGroup(u, p) { g ->
                // approval on: a plain member's invitation waits for the owner or a manager (their request row), answered 401
                if (g.auth == 1 && u.id != g.owner && u.id !in g.managers) {
                    contacts.askApproval(g, longs(p, "user_ids").filter { state.users.containsKey(it) && it !in g.members }, u.id, 90)
                    return@inGroup fail(401, "the invitation was sent to the group owner")
                }
                // an invitee whose "Confirm before I am added to a group" (group_auth) is on is not added: he gets the inviter's
                // card (a single-chat MsgGroupInvite, contentType 1024), whose Join sends /group/agree; the inviter gets 408
                val (asked, ids) = longs(p, "user_ids").filter { state.users.containsKey(it) && it !in g.members }
                    .partition { int(state.users[it]!!.settings["privacy"] as? JsonObject, "group_auth") == 1 }
                asked.forEach { r ->
                    val card = obj("group_name" to str(p, "group_name"), "avatar" to (str(p, "avatar") ?: ""), "avatar_type" to int(p, "avatar_type"), "inviter" to u.id, "group_id" to g.id)
                    val m = StubMessage(state.nextMsgId(), u.id, r, false, 1024, card.toString(), state.nextMessageTime(), 0, 0).also { state.addMessage(it) }
                    listOf(r, u.id).forEach { s.pushIm(it, 5, StubCodec.gson.toJson(StubViews.messageBody(m, it))) }
                }
                ids.forEach { g.members[it] = StubMember(it, inviter = u.id, joinType = 90) }
                g.updateTime = System.currentTimeMillis()
                // every member, the added ones too, gets the addition (msgType 90)
                if (ids.isNotEmpty()) pushJoin(g, u, 90, ids, g.updateTime)
                if (asked.isNotEmpty()) fail(408, "an invitation was sent; they join once they accept it")
                else ok(obj("join_time" to g.updateTime, "group_id" to g.id, "join_ids" to ids, "filter_user_ids" to JsonArray()))
            }
            "/group/t" -> inGroup(u, p) { g ->
                if (u.id != g.owner && u.id !in g.managers) fail(400, "only the owner or a manager can remove members") else {
                    val now = System.currentTimeMillis()
                    longs(p, "user_ids").filter { it != g.owner }.forEach { if (g.members.remove(it) != null) g.exited.add(it to now) }
                    ok(g.id)
                }
            }
            "/group/dismiss" -> inGroup(u, p) { g ->
                if (u.id != g.owner) fail(400, "only the owner can dismiss the group") else {
                    g.status = 1
                    g.updateTime = System.currentTimeMillis()
                    ok(StubViews.group(g, u.id))
                }
            }
            "/group/ann" -> inGroup(u, p) { g ->
                str(p, "content")?.let { c -> g.notice = c; g.updateTime = System.currentTimeMillis() }
                ok(obj("annTime" to g.updateTime, "content" to g.notice))
            }
            "/group/is" -> {
                val g = state.groups[long(p, "group_id")]
                // t 3 asks whether the group is shut up as a whole (IMGroupManager.getAndUpGroupStatus)
                ok(if (g == null || g.status != 0 || u.id !in g.members) 0 else if (int(p, "t") == 3) g.mute else 1)
            }
            "/group/remark" -> inGroup(u, p) { g -> g.members[u.id]?.groupRemark = str(p, "remark") ?: ""; ok() }
            "/group/star" -> inGroup(u, p) { g -> g.members[u.id]?.star = int(p, "status"); ok() }
            "/group/mute" -> inGroup(u, p) { g -> g.members[u.id]?.mute = int(p, "mute", int(p, "status")); ok() }
            "/group/onlineMembers" -> inGroup(u, p) { g -> ok(g.members.keys.filter { s.isOnline(it) }) }

            // ---- settings and small queries ----
            "/user/addDeviceId" -> {
                u.settings["device"] = p; ok()
            }
            "/user/login_device" -> ok(listOf(obj("device" to str(u.settings["device"] as? JsonObject, "device_id"), "online" to s.isOnline(u.id))))
            "/index/ip_area" -> ok(obj("ip" to "127.0.0.1", "area" to "local"))
            "/index/moneyUsable" -> ok(obj("usable" to 0))
            "/saas/serverInfo" -> ok(obj("expire" to "", "status" to 1, "trtc_enable" to false, "real_name_auth" to false))
            "/index/oss_config" -> ok(
                obj(
                    "config" to listOf(obj("domain" to s.url, "bucket" to s.bucket, "bucket_url" to "${s.url}/${s.bucket}", "endpoint" to s.url, "region" to "us-east-1")),
                    "token" to obj("accessKeyID" to "stub", "accessKeySecret" to "u${u.id}", "token" to "u${u.id}", "expireTimeIn" to 3600L),
                    "domains" to listOf(s.url),
                    "storageProvider" to "minio",
                )
            )

            else -> fail(404, "unknown request_method $method")
        }
    }

    private inline fun withFriend(u: StubUser, p: JsonObject, f: (StubFriendship) -> Res): Res {
        val fr = state.friendship(u.id, long(p, "user_id")) ?: return fail(400, "not a friend")
        return f(fr)
    }

    /**
     * Pushes to every member of g that u added ids to it (msgType 17 at its creation, 90 later, 113 a join of u's own), as ResolveGroupMsg.dealWithNextAdd reads it;
     * kept with the group's messages, at a message's time after the texts before it, so the offline pull brings it to members signed out.
     */
    fun pushJoin(g: StubGroup, u: StubUser, msgType: Int, ids: List<Long>, date: Long, vararg extra: Pair<String, Any?>) {
        val m = StubMessage(state.nextMsgId(), u.id, g.id, true, 0, "", maxOf(date, state.nextMessageTime()), 0, 0)
        m.body = obj(
            "id" to g.id.toString(), "token" to "", "msgType" to msgType,
            "data" to obj("groupid" to g.id.toString(), "senderid" to u.id.toString(), "idname" to ids.map { it.toString() }, *extra, "msgId" to m.msgId, "date" to m.date),
        )
        state.addMessage(m)
        g.members.keys.forEach { s.pushIm(it, 5, StubCodec.gson.toJson(m.body)) }
    }

    private inline fun inGroup(u: StubUser, p: JsonObject, f: (StubGroup) -> Res): Res {
        val g = state.groups[long(p, "group_id")] ?: return fail(400, "group not found")
        if (u.id !in g.members) return fail(400, "not a member of the group")
        return f(g)
    }

    /** The data field as the socket sends it for this op and host. */
    fun encodeData(op: Int, method: String, data: JsonElement?): JsonElement {
        if (data == null || data.isJsonNull) return JsonNull.INSTANCE
        if (op != 252) return data
        return StubCodec.prim(if (method in zstdHosts) StubCodec.zstd(data.toString()) else StubCodec.b64(data.toString()))
    }
}
