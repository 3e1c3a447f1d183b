// Stand-in server (stubs/stubserver): calls, the moment album, safety lessons and the face check not served elsewhere, answered from the stored state.
// Calls: the RTC media service itself is not rebuilt; the server hands out the rooms and tickets the app asks
// for: a 1:1 call's room (/index/voice_video_token, LS 252), which the callee's own request then joins, and a group
// call's room (g_voice_create, IM op 128). The invitations, answers and hang-ups travel as the app's own call messages
// (Call 1019, CallVideo 1020, GroupCall 101911) through the IM socket. The moment album (/moments/album/all/list)
// lists the media of a user's moments; the moments module is absent from the app, so [postMoment] stands for it.
// Safety lessons (/index/safe_class, /index/safe_class_content) are a list the server keeps. The Tencent face check
// (auth/tencent/face) is not rebuilt and answers plainly as unavailable.
package stubserver

import com.google.gson.JsonObject
import java.security.SecureRandom
import java.text.SimpleDateFormat
import java.util.Date
import stubserver.StubCodec.int
import stubserver.StubCodec.long
import stubserver.StubCodec.longs
import stubserver.StubCodec.obj
import stubserver.StubCodec.str

/** A 1:1 call the caller has opened a room for and the callee has not yet joined. */
internal class StubCall(val room: String, val caller: Long, val callee: Long, val video: Boolean) {
    val created = System.currentTimeMillis()
}

/** A group call's room (g_voice_create): its group, who started it and the members asked in. */
internal class StubGroupCall(val room: String, val groupId: Long, val creator: Long, val members: List<Long>) {
    val created = System.currentTimeMillis()
}

/** One picture or video of a moment (MomentType IMAGE 1001, VIDEO 1002), as the moment album lists it. */
class StubMomentMedia(
    val id: Long, val momentId: Long, val owner: Long, val idx: Int, val type: Int, val url: String,
    val width: Int = 0, val height: Int = 0, val duration: Long = 0, val size: Long = 0, val snapshotUrl: String = "",
    val created: Long = System.currentTimeMillis(),
)

/** A class of safety lessons (BeanSafeClass); status 1 published, 0 withdrawn. */
class StubSafeClass(val id: Long, val title: String, val icon: String, val rank: Int, var status: Int = 1)

/** One safety lesson of a class (BeanSafeClassChild): HTML content; status 1 published, 0 withdrawn. */
class StubSafeLesson(val id: Int, val classId: Long, val title: String, val content: String, var status: Int = 1,
                     val created: Long = System.currentTimeMillis())

internal class StubMisc(private val s: StubServer) {

    private val state get() = s.state
    private val random = SecureRandom()
    private fun ok(data: Any? = null) = StubRpc.Res(200, "ok", if (data == null) null else StubCodec.tree(data))
    private fun fail(code: Int, msg: String) = StubRpc.Res(code, msg, null)

    // ---- calls ----

    /** Longest call the server allows, in seconds (video_len / voice_len); -1: no limit. */
    var callLimitSec = -1L
    /** A 1:1 call not joined by the callee within this time is over (the app's own invite timeout is 60 s). */
    var inviteMs = 60_000L
    /** A group call's room is kept this long. */
    var roomLifeMs = 24L * 3600 * 1000
    internal val calls = ArrayList<StubCall>()
    internal val groupCalls = LinkedHashMap<String, StubGroupCall>()

    // ---- moments album ----

    /** The media of users' moments, oldest first. */
    val moments = ArrayList<StubMomentMedia>()

    /**
     * Posts a moment's media for a user, as the (absent) moments module would: each entry is (type, url), type 1001
     * picture or 1002 video; returns the moment id.
     */
    fun postMoment(user: Long, media: List<Pair<Int, String>>): Long = synchronized(state) {
        val momentId = state.nextId()
        media.forEachIndexed { i, (type, url) -> moments.add(StubMomentMedia(state.nextId(), momentId, user, i, type, url)) }
        momentId
    }

    // ---- safety lessons ----

    val safeClasses = mutableListOf(
        StubSafeClass(1, "Fraud", "", 1),
        StubSafeClass(2, "Account", "", 2),
    )
    val safeLessons = mutableListOf(
        StubSafeLesson(11, 1, "Never pay someone you only know online",
            "<p>Anyone who asks for money, gift cards or a transfer before you have met may be a fraudster. Stop and check with family first.</p>"),
        StubSafeLesson(12, 1, "Fake customer service",
            "<p>Real staff never ask for your sign-in code or pay password. Hang up and call the number on the official site.</p>"),
        StubSafeLesson(21, 2, "Keep your sign-in code to yourself",
            "<p>The code sent to your phone signs you in. Whoever has it can read your chats and spend your wallet.</p>"),
    )

    fun handle(u: StubUser, op: Int, method: String, p: JsonObject): StubRpc.Res? = when (method) {
        "/index/voice_video_token" -> callRoom(u, long(p, "target_id"), int(p, "type", 1) == 2)
        "g_voice_create" -> groupCall(u, p)
        "/moments/album/all/list" -> momentAlbum(u, p)
        "/index/safe_class" -> ok(safeClasses.filter { it.status == 1 }.sortedBy { it.rank }.map {
            obj("id" to it.id, "class" to it.rank, "icon" to it.icon, "status" to it.status, "title" to it.title, "type" to 1)
        })
        "/index/safe_class_content" -> {
            val c = safeClasses.firstOrNull { it.id == long(p, "id") && it.status == 1 }
            if (c == null) fail(400, "no such safety class") else ok(safeLessons.filter { it.classId == c.id && it.status == 1 }.map {
                obj(
                    "id" to it.id, "class" to c.id, "title" to it.title, "content" to it.content, "status" to it.status, "type" to 2,
                    "create_time" to SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date(it.created)),
                )
            })
        }
        else -> null
    }

    fun http(p: String, q: JsonObject, u: StubUser, method: String): StubHttp.Res? = when (p) {
        // Identity check service (Tencent face check) is not rebuilt: its callers get a plain refusal and stop there.
        "auth/tencent/face" -> StubHttp.Res(400, "face check is not available on this server", null)
        else -> null
    }

    /**
     * The room of a 1:1 call (BeanAgoraToken): a callee asking for the caller it was invited by joins the caller's
     * room; anyone else opens a new room for a call to the target (replacing an earlier unanswered one of theirs).
     */
    private fun callRoom(u: StubUser, target: Long, video: Boolean): StubRpc.Res {
        val now = System.currentTimeMillis()
        calls.removeIf { now - it.created > inviteMs }
        when {
            target == u.id || state.users[target] == null -> return fail(400, "user not found")
            !state.areFriends(u.id, target) -> return fail(400, "not a friend")
            state.friendship(target, u.id)?.black == 1 -> return fail(400, "you are blocked")
        }
        val invited = calls.firstOrNull { it.caller == target && it.callee == u.id }
        val call = if (invited != null) {
            calls.remove(invited)
            invited
        } else {
            calls.removeIf { it.caller == u.id }
            StubCall("r" + state.nextId(), u.id, target, video).also { calls.add(it) }
        }
        return ok(obj("channel_name" to call.room, "token" to ticket(), "uid" to u.id, "video_len" to callLimitSec))
    }

    /** g_voice_create: a room for a voice call among the chosen members of a group the caller belongs to (BeanRtcRoom). */
    private fun groupCall(u: StubUser, p: JsonObject): StubRpc.Res {
        if (int(p, "is_group") != 1) return fail(400, "only group calls get a room here")
        val g = state.groups[long(p, "id")]
        if (g == null || g.status != 0) return fail(400, "group not found")
        if (u.id !in g.members) return fail(400, "not a member of the group")
        val members = (longs(p, "user_ids") + u.id).distinct().filter { it in g.members }
        if (members.size < 2) return fail(400, "choose at least one other member")
        val now = System.currentTimeMillis()
        groupCalls.values.removeIf { now - it.created > roomLifeMs }
        val c = StubGroupCall("g" + state.nextId(), g.id, u.id, members)
        groupCalls[c.room] = c
        return ok(obj("room" to c.room, "voice_len" to callLimitSec))
    }

    /** A random ticket for the RTC room (the stand-in for the RTC service's user signature). */
    private fun ticket(): String {
        val b = ByteArray(16)
        random.nextBytes(b)
        return b.joinToString("") { String.format("%02x", it) }
    }

    /** BeanMomentAlbum: a page of a user's moment media, newest first, after the item id given (item_id). */
    private fun momentAlbum(u: StubUser, p: JsonObject): StubRpc.Res {
        val owner = long(p, "user_id", u.id)
        if (owner != u.id && !state.areFriends(owner, u.id)) return fail(400, "only friends can see this album")
        val size = int(p, "size", 30).let { if (it <= 0) 30 else it }
        val all = moments.filter { it.owner == owner }.sortedWith(compareByDescending<StubMomentMedia> { it.created }.thenByDescending { it.momentId }.thenBy { it.idx })
        // a page goes on after the last item loaded; an item no longer there ends the list
        val after = str(p, "item_id")?.toLongOrNull()
        val from = if (after == null) 0 else all.indexOfFirst { it.id == after }.let { if (it < 0) all.size else it + 1 }
        val page = all.drop(from).take(size)
        return ok(
            obj(
                "items" to page.map {
                    obj(
                        "id" to it.id.toString(), "idx" to it.idx.toString(), "moment_id" to it.momentId.toString(), "type" to it.type,
                        "url" to it.url, "create_time" to it.created, "date_str" to "",
                        "meta" to obj("width" to it.width, "height" to it.height, "snapshotUrl" to it.snapshotUrl,
                            "duration" to it.duration, "size" to it.size).toString(),
                    )
                },
                "meta" to obj("total" to all.size, "size" to size),
            )
        )
    }
}
