// Stand-in server (stubs/stubserver): the task RPCs (LS op 252) of favourites (CollectSocketApi),
// the encrypted album (IMAlbumApi), scheduled group messages (GroupSocketApi timingMsg), secret
// conversations and their passphrase (SecretConversationApi, PrivateKoulingApi), the privacy settings
// (PrivacySocketApi), the user's stickers (IMStickerApi), friend groups (FriendSocketApi), the help
// centre (IMHelpApi) and wallet announcements (MailSocketApi), answered from the stored state. Scheduled
// messages really go out at their time, as group messages pushed to the members (op 5).
package stubserver

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.security.SecureRandom
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import stubserver.StubCodec.int
import stubserver.StubCodec.long
import stubserver.StubCodec.longs
import stubserver.StubCodec.obj
import stubserver.StubCodec.str

internal class StubExtras(private val s: StubServer) {

    private val state get() = s.state
    private val random = SecureRandom()
    private fun ok(data: Any? = null) = StubRpc.Res(200, "ok", if (data == null) null else StubCodec.tree(data))
    private fun fail(code: Int, msg: String) = StubRpc.Res(code, msg, null)

    /** Space of each user's encrypted album (bytes). */
    var albumSpace = 1L shl 30
    /** Wrong album passwords before an SMS code is needed (state 20). */
    private val maxAlbumMistakes = 5

    fun handle(u: StubUser, op: Int, method: String, p: JsonObject): StubRpc.Res? = when (method) {
        // ---- favourites ----
        "/collect/add" -> ok(favView(addFav(u, p)))
        "/collect/m_add" -> ok((p.get("list") as? JsonArray ?: JsonArray()).mapNotNull { it as? JsonObject }.map { favView(addFav(u, it)) })
        "/collect/rem" -> {
            val ids = longs(p, "ids").toSet()
            state.favourites.removeIf { it.owner == u.id && it.id in ids }
            ok()
        }
        "/collect/query" -> {
            val last = long(p, "id")
            val size = int(p, "size", 10).let { if (it <= 0) 10 else it }
            val key = str(p, "keyword")?.lowercase()
            ok(myFavs(u).filter { last <= 0 || it.id < last }
                .filter { f -> key.isNullOrEmpty() || f.content.lowercase().contains(key) || nick(f.from).lowercase().contains(key) }
                .take(size).map { favView(it) })
        }
        "/collect/query_all" -> ok(myFavs(u).map { favView(it) })

        // ---- encrypted album ----
        "/user/album/category_info" -> {
            val mine = albums(u)
            fun info(list: List<StubAlbum>) = obj("album_num" to list.size, "total_item_num" to list.sumOf { it.items.size })
            ok(obj("all" to info(mine), "private" to info(mine.filter { it.isPublic == 0 }), "public" to info(mine.filter { it.isPublic == 1 })))
        }
        "/user/album/private_album_list" -> {
            val list = albums(u)
            val size = int(p, "page_size", 20).let { if (it <= 0) 20 else it }
            val page = maxOf(1, int(p, "page", 1))
            ok(
                obj(
                    "album_id" to 0,
                    "meta" to obj("current_page" to page, "page_size" to size, "total" to list.size),
                    "items" to list.drop((page - 1) * size).take(size).map { albumParent(it) },
                )
            )
        }
        "/user/album/add" -> {
            val name = str(p, "album_name")?.trim() ?: ""
            if (name.isEmpty()) fail(400, "album name missing") else {
                albums(u)
                val a = StubAlbum(state.nextId(), u.id, name, 0)
                state.albums[a.id] = a
                ok(albumParent(a))
            }
        }
        "/user/album/update" -> myAlbum(u, p) { a ->
            val name = str(p, "album_name")?.trim() ?: ""
            if (name.isEmpty()) fail(400, "album name missing") else {
                a.name = name
                a.updated = System.currentTimeMillis()
                ok(albumParent(a))
            }
        }
        "/user/album/delete" -> myAlbum(u, p) { a ->
            if (a.isPublic == 1) fail(400, "the public album cannot be deleted") else {
                state.albums.remove(a.id)
                ok(obj("id" to 0, "album_id" to a.id, "owner_id" to u.id))
            }
        }
        "/user/album/space" -> {
            albums(u)
            ok(
                obj(
                    "info" to obj(
                        "album_num" to albums(u).size,
                        "create_at" to SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date(u.register)),
                        "pwd_state" to u.albumPwdState,
                        "total_space" to albumSpace,
                        "used_space" to usedSpace(u),
                        "user_id" to u.id,
                        "pwd_mistake" to u.albumPwdMistakes,
                    )
                )
            )
        }
        "/user/album/public" -> {
            val owner = long(p, "user_id")
            val before = long(p, "time")
            if (owner != u.id && !state.areFriends(owner, u.id)) fail(400, "only friends can see this album") else {
                val items = state.albums.values.filter { it.owner == owner && it.isPublic == 1 }.flatMap { a -> a.items.map { a to it } }
                    .filter { before <= 0 || it.second.created < before }.sortedByDescending { it.second.created }.take(30)
                ok(items.map { (a, i) -> itemView(a, i) })
            }
        }
        "/user/album/setPwd" -> {
            val pwd = str(p, "password") ?: ""
            if (pwd.isEmpty()) fail(400, "password missing") else {
                u.albumPwdMd5 = pwd.lowercase()
                u.albumPwdState = 1
                u.albumPwdMistakes = 0
                ok()
            }
        }
        "/user/album/setPwdState" -> {
            val st = int(p, "pwd_state")
            // turning the password off (10) or on again (1) needs one; 30 asks for the SMS check
            if ((st == 1 || st == 10) && u.albumPwdMd5.isEmpty()) fail(400, "no album password set") else {
                u.albumPwdState = st
                ok()
            }
        }
        "/user/album/validatePwd" -> when {
            u.albumPwdMd5.isEmpty() -> fail(400, "no album password set")
            u.albumPwdState == 20 || u.albumPwdState == 30 -> fail(400, "too many wrong passwords; verify by SMS code")
            (str(p, "password") ?: "").lowercase() == u.albumPwdMd5 -> {
                u.albumPwdMistakes = 0
                ok(obj("valid" to true, "mistake" to 0))
            }
            else -> {
                u.albumPwdMistakes++
                if (u.albumPwdMistakes >= maxAlbumMistakes) u.albumPwdState = 20
                ok(obj("valid" to false, "mistake" to u.albumPwdMistakes))
            }
        }
        "/user/album/sendSMSCode" -> if (u.phone.isEmpty()) fail(400, "no phone number") else {
            state.makeCode(u.phone)
            ok()
        }
        "/user/album/validateSMSCode" -> if (!state.useCode(u.phone, str(p, "sms_code") ?: "")) fail(400, "wrong or expired code") else {
            u.albumPwdMistakes = 0
            u.albumPwdState = if (u.albumPwdMd5.isEmpty()) 0 else 1
            ok()
        }
        "/user/album/item/list" -> myAlbum(u, p) { a ->
            val size = int(p, "page_size", 30).let { if (it <= 0) 30 else it }
            val page = maxOf(1, int(p, "page", 1))
            val list = a.items.sortedByDescending { it.created }
            ok(
                obj(
                    "album_id" to a.id,
                    "meta" to obj("current_page" to page, "page_size" to size, "total" to list.size),
                    "items" to list.drop((page - 1) * size).take(size).map { itemView(a, it) },
                )
            )
        }
        "/user/album/item/add" -> myAlbum(u, p) { a ->
            val list = (p.get("items") as? JsonArray ?: JsonArray()).mapNotNull { it as? JsonObject }
            val size = list.sumOf { long(it, "size") }
            when {
                list.isEmpty() -> fail(400, "no items")
                usedSpace(u) + size > albumSpace -> fail(400, "album space is full")
                else -> {
                    val added = list.map { o ->
                        val i = StubAlbumItem(state.nextId(), str(o, "src") ?: "", int(o, "type"), int(o, "width"), int(o, "height"), long(o, "size"))
                        i.coverUrl = str(o, "cover_src") ?: ""
                        i.videoLen = int(o, "video_len")
                        i.uploadAt = long(o, "upload_at")
                        i.md5 = str(o, "md5") ?: ""
                        a.items.add(i)
                        i
                    }
                    a.updated = System.currentTimeMillis()
                    ok(itemView(a, added.last()))
                }
            }
        }
        "/user/album/item/delete" -> myAlbum(u, p) { a ->
            val ids = longs(p, "item_ids").toSet()
            a.items.removeIf { it.id in ids }
            a.updated = System.currentTimeMillis()
            ok()
        }
        "/user/album/item/moveAlbumItems" -> {
            val src = state.albums[long(p, "src_album_id")]
            val dst = state.albums[long(p, "dest_album_id")]
            if (src == null || dst == null || src.owner != u.id || dst.owner != u.id) fail(400, "album not found") else {
                val ids = longs(p, "item_ids").toSet()
                val moved = src.items.filter { it.id in ids }
                src.items.removeAll(moved)
                dst.items.addAll(moved)
                src.updated = System.currentTimeMillis()
                dst.updated = src.updated
                ok()
            }
        }

        // ---- scheduled group messages ----
        "/group/timingMsg/set", "/group/timingMsg/update" -> {
            val g = state.groups[long(p, "group_id")]
            val msg = p.get("message")?.let { if (it.isJsonObject) it.asJsonObject else if (it.isJsonPrimitive) parse(it.asString) else null }
            val at = long(p, "send_time")
            when {
                g == null || g.status != 0 || u.id !in g.members -> fail(400, "not a member of the group")
                msg == null -> fail(400, "message missing")
                at <= System.currentTimeMillis() -> fail(400, "the send time has passed")
                method.endsWith("set") -> {
                    val t = StubTimedMessage(state.nextId(), g.id, u.id, at, msg, str(p, "at_position") ?: "[]")
                    state.timedMessages[t.id] = t
                    schedule()
                    ok()
                }
                else -> {
                    val t = state.timedMessages[long(p, "task_id")]
                    if (t == null || t.sender != u.id || t.status != 0) fail(400, "scheduled message not found") else {
                        t.sendTime = at
                        t.message = msg
                        t.atPosition = str(p, "at_position") ?: t.atPosition
                        ok()
                    }
                }
            }
        }
        "/group/timingMsg/get" -> {
            val gid = long(p, "group_id")
            val size = int(p, "size", 10).let { if (it <= 0) 10 else it }
            val page = maxOf(1, int(p, "page", 1))
            val list = state.timedMessages.values.filter { it.groupId == gid && it.sender == u.id && it.status == int(p, "status") }
                .sortedBy { it.sendTime }
            ok(list.drop((page - 1) * size).take(size).map {
                obj("task_id" to it.id, "send_time" to it.sendTime, "sender_id" to it.sender, "at_position" to it.atPosition, "message" to it.message)
            })
        }
        "/group/timingMsg/del" -> {
            val ids = longs(p, "task_id").toSet()
            state.timedMessages.values.removeIf { it.id in ids && it.sender == u.id }
            ok()
        }

        // ---- secret conversations and their passphrase ----
        "/user/private_password/set" -> {
            val pwd = str(p, "private_password") ?: ""
            when {
                pwd.length < 3 -> fail(400, "passphrase too short")
                u.privatePassword.isNotEmpty() -> fail(400, "passphrase already set")
                else -> {
                    u.privatePassword = pwd
                    ok()
                }
            }
        }
        "/user/private_password/update" -> when {
            (str(p, "old_private_password") ?: "") != u.privatePassword -> fail(400, "wrong passphrase")
            (str(p, "private_password") ?: "").length < 3 -> fail(400, "passphrase too short")
            else -> {
                u.privatePassword = str(p, "private_password")!!
                ok()
            }
        }
        "/user/private_password/reset" -> when {
            (str(p, "cellphone") ?: "") != u.phone || !state.useCode(u.phone, str(p, "vcode") ?: "") -> fail(400, "wrong or expired code")
            (str(p, "private_password") ?: "").length < 3 -> fail(400, "passphrase too short")
            else -> {
                u.privatePassword = str(p, "private_password")!!
                ok()
            }
        }
        "/privacy/clear_pwd" -> {
            u.privatePassword = ""
            ok()
        }
        "/privacy/Add" -> if (p.has("ids")) {
            // friends into (status 1) or out of the secret conversations
            val on = int(p, "status") == 1
            val now = System.currentTimeMillis()
            val friends = longs(p, "ids").mapNotNull { state.friendship(u.id, it) }
            if (friends.isEmpty()) fail(400, "not a friend") else {
                friends.forEach {
                    it.privateConv = if (on) 1 else 0
                    it.privateTime = if (on) now else 0L
                }
                ok(obj("Msg" to "ok", "PrivateTime" to if (on) now else 0L))
            }
        } else privacySet(u, p, mapOf("groupAdd" to "group_add", "qrAdd" to "qr_add", "cardAdd" to "bcard_add", "vipRankingAdd" to "vip_ranking_add"))
        "/privacy/Auth" -> if (p.has("pwd")) {
            ok(if (u.privatePassword.isNotEmpty() && str(p, "pwd") == u.privatePassword) 1 else 0)
        } else privacySet(u, p, mapOf("auth" to "request_auth"))
        "/privacy/Find" -> privacySet(u, p, mapOf("phoneFind" to "phone_find", "accountFind" to "account_find"))
        "/privacy/Jga" -> privacySet(u, p, mapOf("group_auth" to "group_auth"))
        "/privacy/Query" -> ok(privacy(u))
        "/user/update_func_control" -> {
            // switch_type 1 hides the online state
            u.settings["func:" + int(p, "switch_type")] = StubCodec.tree(int(p, "status"))
            ok()
        }
        "/privacy/share_code" -> {
            val code = String.format("%08d", random.nextInt(100000000))
            state.privateCodes[code] = u.id to System.currentTimeMillis() + 24 * 3600 * 1000
            ok(obj("code" to code))
        }
        "/privacy/check_code" -> {
            val c = state.privateCodes[str(p, "code") ?: ""]
            val other = c?.takeIf { it.second > System.currentTimeMillis() }?.let { state.users[it.first] }
            if (other == null || other.id == u.id) ok(obj("success" to 0)) else ok(obj("success" to if (state.friendship(u.id, other.id)?.privateConv == 1) 1 else 0, "user_info" to StubViews.friend(state, u.id, other)))
        }
        "/privacy/code_friend" -> {
            val c = state.privateCodes[str(p, "code") ?: ""]
            val other = c?.takeIf { it.second > System.currentTimeMillis() }?.first
            if (other == null || other == u.id) fail(400, "the code is wrong or expired") else {
                state.makeFriends(u.id, other)
                val now = System.currentTimeMillis()
                listOf(state.friendship(u.id, other)!!, state.friendship(other, u.id)!!).forEach {
                    it.privateConv = 1
                    it.privateTime = now
                }
                ok()
            }
        }
        "/privacy/feedback" -> {
            state.feedback.add(obj("user" to u.id, "kind" to "secret conversation", "content" to str(p, "content")))
            ok()
        }
        "/analysis/private_enter" -> {
            u.settings["private_enter"] = StubCodec.tree(System.currentTimeMillis())
            ok()
        }

        // ---- stickers ----
        "/user/emoji/list" -> ok(u.stickers.map { stickerView(u, it) })
        "/user/emoji/add" -> {
            val url = str(p, "url") ?: ""
            val md5 = str(p, "url_md5") ?: ""
            when {
                url.isEmpty() -> fail(400, "url missing")
                u.stickers.any { it.md5.isNotEmpty() && it.md5 == md5 } -> fail(400, "sticker already added")
                else -> {
                    val id = (u.stickers.maxOfOrNull { it.id } ?: 0) + 1
                    u.stickers.add(0, StubSticker(id, url, md5, int(p, "width"), int(p, "height")))
                    ok()
                }
            }
        }
        "/user/emoji/top" -> {
            val ids = longs(p, "ids").map { it.toInt() }
            val up = ids.mapNotNull { id -> u.stickers.firstOrNull { it.id == id } }
            u.stickers.removeAll(up)
            u.stickers.addAll(0, up)
            ok()
        }
        "/user/emoji/del" -> {
            val ids = longs(p, "ids").map { it.toInt() }.toSet()
            u.stickers.removeIf { it.id in ids }
            ok()
        }
        // ---- friend groups (BeanFriendGroup) ----
        "/relation/friend_group_list" -> ok(friendGroups(u).map { groupView(it) })
        "/relation/friend_group_member" -> withFriendGroup(u, p) { ok(it.members.toList()) }
        "/relation/user_in_group" -> ok(friendGroups(u).filter { long(p, "user_id") in it.members }.map { groupView(it) })
        "/relation/change_friend_group" -> if (int(p, "delete") == 1) withFriendGroup(u, p) { state.friendGroups.remove(it.id); ok() }
        else {
            val name = str(p, "group_name")?.trim() ?: ""
            when {
                name.isEmpty() -> fail(400, "group name missing")
                friendGroups(u).any { it.name == name } -> fail(400, "a group of that name exists")
                else -> {
                    val g = StubFriendGroup(state.nextId(), u.id, name)
                    g.members.addAll(longs(p, "user_ids").filter { state.friendship(u.id, it) != null })
                    state.friendGroups[g.id] = g
                    ok(groupView(g))
                }
            }
        }
        "/relation/change_friend_group_member" -> withFriendGroup(u, p) { g ->
            val ids = longs(p, "user_ids")
            if (int(p, "delete") == 1) g.members.removeAll(ids.toSet()) else g.members.addAll(ids.filter { state.friendship(u.id, it) != null })
            ok()
        }
        "/relation/update_group_name" -> withFriendGroup(u, p) { g ->
            val name = str(p, "group_name")?.trim() ?: ""
            if (name.isEmpty()) fail(400, "group name missing") else { g.name = name; ok() }
        }
        "/relation/add_user_to_groups" -> {
            // The friend's groups become the ones sent: the screen sends every group ticked.
            val friend = long(p, "user_id")
            val chosen = longs(p, "group_ids").toSet()
            if (state.friendship(u.id, friend) == null) fail(400, "not a friend")
            else if (chosen.any { state.friendGroups[it]?.owner != u.id }) fail(400, "friend group not found")
            else {
                friendGroups(u).forEach { if (it.id in chosen) it.members.add(friend) else it.members.remove(friend) }
                ok()
            }
        }

        // ---- help centre (HelpProblem) ----
        "/index/help/hotList" -> ok(state.help.filter { it.classId != 0L && it.hot == 1 }.map { helpView(it) })
        "/index/help/class" -> ok(state.help.filter { it.classId == 0L }.map { helpView(it) })
        "/index/help/list" -> ok(state.help.filter { it.classId != 0L && it.classId == long(p, "id") }.map { helpView(it) })

        // ---- wallet announcements (BeanAnn): those after the app's newest, and the ids still current ----
        "/index/money_ann" -> ok(
            obj(
                "ann" to state.moneyAnns.filter { it.sendTime > long(p, "send_time") }.map {
                    obj("id" to it.id, "title" to it.title, "content" to it.content, "status" to 1, "send_time" to it.sendTime, "create_time" to it.sendTime)
                },
                "ids" to state.moneyAnns.map { it.id },
            )
        )

        else -> null
    }

    // ---- favourites ----

    private fun addFav(u: StubUser, o: JsonObject): StubFavourite {
        val f = StubFavourite(state.nextId(), u.id, int(o, "type"), str(o, "content") ?: "", long(o, "senderId"))
        f.msgId = long(o, "msgId")
        state.favourites.add(f)
        return f
    }

    private fun myFavs(u: StubUser) = state.favourites.filter { it.owner == u.id }.sortedByDescending { it.id }

    /** BeanFavorite; collectTime in seconds. */
    private fun favView(f: StubFavourite) = obj(
        "id" to f.id,
        "senderId" to f.from,
        "userId" to f.owner,
        "content" to f.content,
        "type" to f.type,
        "collectTime" to f.created / 1000,
        "userIcon" to (state.users[f.from]?.icon ?: ""),
        "username" to nick(f.from),
    )

    // ---- album ----

    /** The user's albums; every user has one public album (type 1), made on first use. */
    private fun albums(u: StubUser): List<StubAlbum> {
        if (state.albums.values.none { it.owner == u.id && it.isPublic == 1 }) {
            val a = StubAlbum(state.nextId(), u.id, "Public album", 1)
            state.albums[a.id] = a
        }
        return state.albums.values.filter { it.owner == u.id }
    }

    private fun usedSpace(u: StubUser) = state.albums.values.filter { it.owner == u.id }.sumOf { a -> a.items.sumOf { it.size } }

    private inline fun myAlbum(u: StubUser, p: JsonObject, f: (StubAlbum) -> StubRpc.Res): StubRpc.Res {
        val a = state.albums[long(p, "album_id")]
        return if (a == null || a.owner != u.id) fail(400, "album not found") else f(a)
    }

    /** AlbumParentBean: the album, its cover (newest item) and last upload time. */
    private fun albumParent(a: StubAlbum): JsonObject {
        val last = a.items.maxByOrNull { it.created }
        return obj(
            "album" to obj(
                "id" to a.id, "name" to a.name, "create_at" to a.created, "update_at" to a.updated,
                "owner_id" to a.owner, "size" to a.items.size, "local_size" to 0, "type" to a.isPublic,
            ),
            "cover_src" to (last?.let { it.coverUrl.ifEmpty { it.url } } ?: ""),
            "upload_at" to (last?.created ?: 0L),
        )
    }

    /** AlbumDetailBean (type 200 is a video). */
    private fun itemView(a: StubAlbum, i: StubAlbumItem) = obj(
        "id" to i.id,
        "album_id" to a.id,
        "owner_id" to a.owner,
        "type" to i.type,
        "src" to i.url,
        "size" to i.size,
        "upload_at" to if (i.uploadAt > 0) i.uploadAt else i.created,
        "width" to i.width,
        "height" to i.height,
        "cover_src" to i.coverUrl,
        "date_str" to SimpleDateFormat("yyyy-MM-dd").format(Date(i.created)),
        "video_len" to i.videoLen,
        "status" to 1,
        "is_cover " to 0,
    )

    // ---- privacy ----

    private fun privacy(u: StubUser): JsonObject {
        val cur = u.settings["privacy"] as? JsonObject ?: JsonObject()
        fun v(k: String) = int(cur, k, 1)
        return obj(
            "user_id" to u.id,
            "phone_find" to v("phone_find"),
            "account_find" to v("account_find"),
            "group_add" to v("group_add"),
            "qr_add" to v("qr_add"),
            "bcard_add" to v("bcard_add"),
            "request_auth" to v("request_auth"),
            "group_auth" to int(cur, "group_auth"), // 1 on (invitations wait for the user's consent), off at first
            "vip_ranking_add" to v("vip_ranking_add"),
            "hide_online" to int(u.settings["func:1"]?.let { obj("v" to it) }, "v"),
        )
    }

    /** Stores the given settings (1 on, 2 off) under the names BeanPrivacyPemission reads. */
    private fun privacySet(u: StubUser, p: JsonObject, names: Map<String, String>): StubRpc.Res {
        val cur = u.settings["privacy"] as? JsonObject ?: JsonObject()
        names.forEach { (param, key) -> if (p.has(param)) cur.addProperty(key, int(p, param)) }
        u.settings["privacy"] = cur
        return ok("ok")
    }

    // ---- stickers ----

    private fun stickerView(u: StubUser, t: StubSticker) = obj(
        "id" to t.id, "user_id" to u.id, "url" to t.url, "url_md5" to t.md5, "width" to t.width, "height" to t.height,
        "created_at" to SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date(t.created)),
    )

    // ---- scheduled messages ----

    private val timer by lazy {
        Executors.newSingleThreadScheduledExecutor { r -> Thread(r, "stubserver-timed").apply { isDaemon = true } }
    }

    @Volatile
    private var scheduled = false

    /** Checks every second for scheduled messages whose time has come and sends them. */
    private fun schedule() {
        if (scheduled) return
        scheduled = true
        timer.scheduleWithFixedDelay({
            try {
                sendDue()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }, 1, 1, TimeUnit.SECONDS)
    }

    fun sendDue() {
        val out = ArrayList<Pair<StubMessage, List<Long>>>()
        synchronized(state) {
            val now = System.currentTimeMillis()
            state.timedMessages.values.filter { it.status == 0 && it.sendTime <= now }.forEach { t ->
                t.status = 1
                val g = state.groups[t.groupId] ?: return@forEach
                if (g.status != 0 || t.sender !in g.members) return@forEach
                val content = t.message.get("msg")?.let { if (it.isJsonPrimitive) it.asString else it.toString() } ?: ""
                // the message goes out under the id the app gave it (message.msgId), unless that id is taken
                val id = long(t.message, "msgId").takeIf { it > 0 && state.message(it) == null } ?: state.nextMsgId()
                val m = StubMessage(id, t.sender, g.id, true, int(t.message, "contentType", 1021), content, now, 0, 0)
                state.addMessage(m)
                out.add(m to g.members.keys.toList())
            }
        }
        out.forEach { (m, members) -> members.forEach { s.pushIm(it, 5, StubCodec.gson.toJson(StubViews.messageBody(m, it))) } }
    }

    fun stop() {
        if (scheduled) timer.shutdownNow()
    }

    private fun parse(text: String): JsonObject? = try {
        JsonParser.parseString(text).asJsonObject
    } catch (e: Exception) {
        null
    }

    private fun nick(id: Long): String = state.users[id]?.let { it.nickname.ifEmpty { it.account } } ?: ""

    private fun friendGroups(u: StubUser) = state.friendGroups.values.filter { it.owner == u.id }

    private fun groupView(g: StubFriendGroup) = obj("id" to g.id, "group_name" to g.name, "create_time" to g.createTime, "member_num" to g.members.size)

    private inline fun withFriendGroup(u: StubUser, p: JsonObject, f: (StubFriendGroup) -> StubRpc.Res): StubRpc.Res {
        val g = state.friendGroups[long(p, "group_id")]?.takeIf { it.owner == u.id } ?: return fail(400, "friend group not found")
        return f(g)
    }

    private fun helpView(h: StubHelp) = obj(
        "id" to h.id, "class_id" to h.classId, "help_title" to h.title, "hot" to h.hot, "time" to h.time, "rank" to h.rank, "content" to h.content,
    )
}
