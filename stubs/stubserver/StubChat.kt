// Stand-in server (stubs/stubserver): chat calls not served elsewhere: group pins, sensitive words, bubbles and backgrounds, read counts, offline edits and group history pages, answered from the stored state.
package stubserver

import com.google.gson.JsonObject
import java.text.BreakIterator
import java.util.Locale
import stubserver.StubCodec.int
import stubserver.StubCodec.long
import stubserver.StubCodec.longs
import stubserver.StubCodec.obj
import stubserver.StubCodec.str

internal class StubChat(private val s: StubServer) {

    private val state get() = s.state

    /** The pinned message of each group (BeanGroupTop), by group id; one at a time. */
    private val pins = HashMap<Long, JsonObject>()

    /** An invitation to clear a chat's messages on a timer (/relation/invite), waiting for the other side's choice. */
    private class TimerInvite(val id: Int, val from: Long, val to: Long, val seconds: Int) {
        var done = false
    }
    private val invites = LinkedHashMap<Int, TimerInvite>()
    private var inviteIds = 0

    /** The screenshot-notice switch each user set for a friend (/user/funcs screenN), by "owner:friend". */
    private val screenNotice = HashMap<String, Int>()

    /** Group size limits the groupMaxNum reply states. */
    var maxGroupMembers = 500
    var superGroupMembers = 2000

    /** The moment sensitive-word lists the server keeps: type 1 first level (hit only), 2 second level (the word is shown); version rises on change. */
    private val momentWords = linkedMapOf(1 to mutableListOf<String>(), 2 to mutableListOf())
    private val momentVersions = hashMapOf(1 to 1, 2 to 1)

    /**
     * The operator's word lists that app/info/index serves (BeanSaasConfig): "words" and "urls" (sensitive_config),
     * "keyword" (single_chat_config), and each single-chat warning's words ("warn_<id>") with its text; the version
     * of a list rises on change.
     */
    private val wordLists = linkedMapOf<String, List<String>>()
    private val wordVersions = HashMap<String, Int>()
    private val warnContents = linkedMapOf<Int, String>()

    /** Sets one of the operator's lists ("words", "urls", "keyword"); an empty one is left out of the config. */
    fun setWords(list: String, words: List<String>) = synchronized(state) {
        wordLists[list] = words.toList()
        wordVersions[list] = (wordVersions[list] ?: 0) + 1
    }

    /** Sets a single-chat warning (warn_words entry [id]): the text that follows a friend's message holding one of the words. */
    fun setWarnWords(id: Int, warning: String, words: List<String>) = synchronized(state) {
        warnContents[id] = warning
        setWords("warn_$id", words)
    }

    /** sensitive_config and single_chat_config of app/info/index, each list's words a file in the object store (one a line). */
    fun wordConfig(): List<Pair<String, JsonObject>> = synchronized(state) {
        fun file(list: String): Pair<String, Int>? = wordLists[list]?.takeIf { it.isNotEmpty() }?.let { words ->
            val version = wordVersions[list] ?: 1
            val key = "${s.bucket}/sensitive/${list}_$version.txt"
            state.files.getOrPut(key) { "text/plain; charset=utf-8" to words.joinToString("\n").toByteArray(Charsets.UTF_8) }
            "${s.url}/$key" to version
        }
        fun infos(list: String) = StubCodec.arr(listOfNotNull(file(list)?.let { (url, version) ->
            obj("id" to 1, "type" to 1, "url" to url, "version" to version, "update_time" to "", "content" to "")
        }))
        val keyword = file("keyword")?.let { (url, version) -> obj("id" to 1, "keyword_url" to url, "update_time" to "", "version" to version) }
        val warnWords = warnContents.mapNotNull { (id, warning) ->
            file("warn_$id")?.let { (url, version) ->
                obj("id" to id, "keyword_url" to url, "warn_content" to warning, "update_time" to "", "version" to version)
            }
        }
        listOf(
            "sensitive_config" to obj("words" to infos("words"), "urls" to infos("urls")),
            "single_chat_config" to obj("keyword" to (keyword ?: obj()), "warn_words" to StubCodec.arr(warnWords)),
        )
    }

    /** Reports the app sends (open_handle, analysis, sign_user_tip, and the single-chat keyword reports of IM op 54 as "reportChatKeyword"): user, method, params. */
    val reports = ArrayList<Triple<Long, String, JsonObject>>()

    /** The save-money official account's greeting (BeanSaveMoneyGreet) and bottom menu (BeanSaveMoneyMenu), as its operator set them. */
    var saveMoneyGreet = obj(
        "id" to 1, "greetings" to "Welcome back! Paste a product link to find its coupons.",
        "not_command_reply" to "No coupon found for that link.", "auto_push_word" to "", "auto_push_pic" to "",
    )
    var saveMoneyMenu = obj(
        "id" to 1,
        "first_menu" to "Coupons", "first_menu_type" to 1, "first_word" to "coupons", "first_pic" to "", "first_url" to "",
        "second_menu" to "Help", "second_menu_type" to 1, "second_word" to "help", "second_pic" to "", "second_url" to "",
        "third_menu" to "", "third_menu_type" to 0, "third_word" to "", "third_pic" to "", "third_url" to "",
    )

    private fun ok(data: Any? = null) = StubRpc.Res(200, "ok", if (data == null) null else StubCodec.tree(data))
    private fun fail(code: Int, msg: String) = StubRpc.Res(code, msg, null)

    /** Sets a moment sensitive-word list (as the operator does); the next moment_sensitive fetch names the new version. */
    fun setMomentWords(type: Int, words: List<String>) = synchronized(state) {
        momentWords.getOrPut(type) { mutableListOf() }.apply { clear(); addAll(words) }
        momentVersions[type] = (momentVersions[type] ?: 0) + 1
    }

    fun handle(u: StubUser, op: Int, method: String, p: JsonObject): StubRpc.Res? = when (method) {
        // ---- pinned group message (GroupSocketApi) ----
        "/group/stick" -> inGroup(u, p) { g ->
            val m = state.message(long(p, "msg_id"))
            when {
                u.id != g.owner -> fail(400, "only the group owner can pin a message")
                m == null || !m.isGroup || m.to != g.id || m.revoked -> fail(400, "message not found")
                else -> {
                    pins[g.id] = obj(
                        "groupId" to g.id, "senderId" to m.from, "sendTime" to m.date, "stickTime" to System.currentTimeMillis(),
                        "contentType" to int(p, "content_type", m.contentType), "content" to (str(p, "content") ?: m.content), "msgId" to m.msgId,
                    )
                    g.stick.clear()
                    g.stick.add(m.msgId)
                    ok()
                }
            }
        }
        "/group/stick/query" -> inGroup(u, p) { g -> ok(pins[g.id]) }
        "/group/stick/del" -> inGroup(u, p) { g ->
            when {
                u.id != g.owner && u.id !in g.managers -> fail(400, "only the owner or a manager can remove the pinned message")
                pins.remove(g.id) == null -> fail(400, "no pinned message")
                else -> {
                    g.stick.clear(); ok()
                }
            }
        }
        "/group/groupMaxNum" -> inGroup(u, p) { g ->
            ok(obj("id" to g.id, "max_number" to maxGroupMembers, "super_max_number" to superGroupMembers, "peoplenum" to g.members.size))
        }

        // ---- edits, read counts ----
        "/offlinemsg/edit" -> edit(u, p)
        "/message/group/msg_read_count" -> inGroup(u, p) { g ->
            val ids = longs(p, "msg_ids").toSet()
            ok(state.conversation(u.id, g.id, true).filter { it.msgId in ids }.map { m ->
                obj("message_id" to m.msgId, "read" to m.readBy.count { it != m.from }, "total" to g.members.keys.count { it != m.from })
            })
        }
        "/message/group/msg_read_list" -> inGroup(u, p) { g ->
            val m = state.message(long(p, "msg_id"))
            if (m == null || !m.isGroup || m.to != g.id) fail(400, "message not found") else {
                val size = int(p, "size", 20).let { if (it <= 0) 20 else it }
                val readers = m.readBy.filter { it != m.from }.mapNotNull { state.users[it] }
                ok(readers.drop(int(p, "cursor")).take(size).map { r ->
                    obj("avatar" to r.icon, "nick_name" to (g.members[r.id]?.remark?.ifEmpty { null } ?: r.nickname),
                        "read_time" to (r.readUpTo["g${g.id}"] ?: m.date), "user_id" to r.id, "has_cancel" to (r.id !in g.members))
                })
            }
        }

        // ---- timed clearing (burn after reading) and both-side clearing ----
        "/relation/invite" -> {
            val peer = long(p, "user_id")
            val seconds = int(p, "t")
            val mine = state.friendship(u.id, peer)
            val theirs = state.friendship(peer, u.id)
            when {
                mine == null || theirs == null -> fail(400, "not a friend")
                seconds == 0 -> {
                    // turning the timer off needs no answer from the other side
                    mine.destroy = 0; theirs.destroy = 0
                    ok(obj("result_id" to 0, "plan" to 1, "notify" to false, "destroy_time" to 0))
                }
                else -> {
                    val inv = TimerInvite(++inviteIds, u.id, peer, seconds)
                    invites[inv.id] = inv
                    ok(obj("result_id" to inv.id, "plan" to 2, "notify" to true, "destroy_time" to seconds))
                }
            }
        }
        "/relation/choice" -> {
            val inv = invites[int(p, "invite_id")]
            if (inv == null || inv.done || inv.to != u.id || state.friendship(inv.from, inv.to) == null) fail(706, "the invitation is no longer valid") else {
                inv.done = true
                val seconds = if (p.has("t")) int(p, "t") else inv.seconds
                state.friendship(inv.from, inv.to)?.destroy = seconds
                state.friendship(inv.to, inv.from)?.destroy = seconds
                ok()
            }
        }
        "/user/funcs" -> {
            val f = state.friendship(u.id, long(p, "rid"))
            if (f == null) fail(400, "not a friend") else {
                str(p, "destroy")?.toIntOrNull()?.let { f.destroy = it }
                str(p, "screenN")?.toIntOrNull()?.let { screenNotice["${u.id}:${f.other}"] = it }
                ok(obj("destroy" to f.destroy, "screenN" to (screenNotice["${u.id}:${f.other}"] ?: 0)).toString())
            }
        }
        "/user/double_recall" -> {
            val peer = long(p, "user_id")
            if (state.friendship(u.id, peer) == null) fail(400, "not a friend") else {
                // every message of the chat goes from both sides' view
                state.conversation(u.id, peer, false).forEach { it.deletedFor.add(u.id); it.deletedFor.add(peer) }
                ok(obj("model" to 1))
            }
        }

        // ---- small queries and reports ----
        "/user/get_user_bubble" -> {
            val id = long(p, "user_id")
            if (state.users[id] == null) fail(400, "user not found")
            // the bubble a user chats with is the one of their last message
            else ok(state.messages.lastOrNull { it.from == id }?.bubbleId ?: 0)
        }
        "/participle/get" -> ok(words(str(p, "text") ?: ""))
        "/sm/greet" -> ok(saveMoneyGreet)
        "/sm/menu" -> ok(saveMoneyMenu)
        "/relation/open_handle", "/analysis/fast_chat_record", "/analysis/official", "/analysis/share_record",
        "/index/sign_user_tip" -> {
            reports.add(Triple(u.id, method, p.deepCopy()))
            ok()
        }
        else -> null
    }

    /** /offlinemsg/edit {id, type, msgId, date, edId?, text}: the sender's new text is stored and reaches the others as an Edit (56) message. */
    private fun edit(u: StubUser, p: JsonObject): StubRpc.Res {
        val m = state.message(long(p, "msgId"))
        val text = str(p, "text") ?: ""
        val group = int(p, "type") == 13
        return when {
            m == null || m.isGroup != group || m.revoked -> fail(400, "message not found")
            m.from != u.id -> fail(400, "only the sender can edit a message")
            text.isEmpty() -> fail(400, "text missing")
            else -> {
                // the app keeps an edited message as plain Text (1001) with the new text (IMMessageExt.updateMessageWithEdit)
                m.content = text
                m.contentType = 1001
                m.edited = true
                val note = StubMessage(state.nextMsgId(), u.id, m.to, m.isGroup, 56, obj("msgId" to m.msgId, "msg" to text).toString(),
                    state.nextMessageTime(), 0, m.bubbleId)
                val receivers = if (m.isGroup) state.groups[m.to]?.members?.keys?.toList() ?: emptyList() else listOf(m.to)
                receivers.filter { it != u.id }.forEach { s.pushIm(it, 5, StubCodec.gson.toJson(StubViews.messageBody(note, it))) }
                s.pushIm(u.id, 5, StubCodec.gson.toJson(StubViews.messageBody(note, u.id)))
                ok()
            }
        }
    }

    /** The text cut into words and the marks between them (BreakIterator), as the big-bang view shows them. */
    private fun words(text: String): List<String> {
        val boundaries = BreakIterator.getWordInstance(Locale.ROOT)
        boundaries.setText(text)
        val out = ArrayList<String>()
        var start = boundaries.first()
        var end = boundaries.next()
        while (end != BreakIterator.DONE) {
            out.add(text.substring(start, end))
            start = end
            end = boundaries.next()
        }
        return out
    }

    private inline fun inGroup(u: StubUser, p: JsonObject, f: (StubGroup) -> StubRpc.Res): StubRpc.Res {
        val g = state.groups[long(p, "group_id")] ?: return fail(400, "group not found")
        if (g.status != 0 || u.id !in g.members) return fail(400, "not a member of the group")
        return f(g)
    }

    fun http(p: String, q: JsonObject, u: StubUser, method: String): StubHttp.Res? = when (p) {
        // MomentSensitiveWordManager: [BeanSensitiveInfo{id, type, url, version, update_time}], each url a file of one word a line
        "index/moment_sensitive" -> StubHttp.Res(200, "ok", StubCodec.arr(momentWords.keys.map { type ->
            val version = momentVersions[type] ?: 1
            val key = "${s.bucket}/sensitive/moment_${type}_$version.txt"
            if (!state.files.containsKey(key)) {
                state.files[key] = "text/plain; charset=utf-8" to momentWords[type]!!.joinToString("\n").toByteArray(Charsets.UTF_8)
            }
            obj("id" to type, "type" to type, "url" to "${s.url}/$key", "version" to version, "update_time" to "", "content" to "")
        }))
        else -> null
    }
}
