// Stand-in server (stubs/stubserver): the group photo album (LS op 252 /group/album/*), answered from the stored state.
// Members of a group upload in tasks: startUpload opens one (with the caption), the app puts each photo into
// the object store under albumgroup/<group>_on/..., and finishUpload makes the album entry from the stored
// photos (GroupAlumSocketApi, ChatGroupImageViewModel, MainActivity.initGroupAlbumDb). Only members see the
// album; users on the group's limit list (addLimitUser, set by the owner or a manager) may not upload; a
// member deletes only photos of their own uploads, the owner and managers any. The GroupAlbum (1030) chat
// message is sent by the app itself after finishUpload, so the server sends none.
package stubserver

import com.google.gson.JsonObject
import java.text.SimpleDateFormat
import java.util.Date
import stubserver.StubCodec.int
import stubserver.StubCodec.long
import stubserver.StubCodec.longs
import stubserver.StubCodec.obj
import stubserver.StubCodec.str

internal class StubGroupAlbum(private val s: StubServer) {

    private val state get() = s.state

    /** One upload of a member: opened by startUpload, closed by finishUpload (album is the entry it made). */
    class Task(val id: Long, val groupId: Long, val user: Long, val size: Long, val content: String) {
        var finished = false
        var album: Album? = null
    }

    class Image(val id: Long, val url: String)

    class Album(val id: Long, val groupId: Long, val user: Long, val content: String, val created: Long = System.currentTimeMillis()) {
        val images = ArrayList<Image>()
    }

    val tasks = LinkedHashMap<Long, Task>()
    /** Albums by group, oldest first. */
    val albums = LinkedHashMap<Long, ArrayList<Album>>()
    /** Members who may not upload to the group's album, by group. */
    val limited = LinkedHashMap<Long, LinkedHashSet<Long>>()

    private fun ok(data: Any? = null) = StubRpc.Res(200, "ok", if (data == null) null else StubCodec.tree(data))
    private fun fail(code: Int, msg: String) = StubRpc.Res(code, msg, null)

    fun handle(u: StubUser, op: Int, method: String, p: JsonObject): StubRpc.Res? {
        if (op != 252 || !method.startsWith("/group/album/")) return null
        return when (method) {
            "/group/album/uploadCheck" -> member(u, p) { g -> mayUpload(u, g) ?: ok() }
            "/group/album/startUpload" -> member(u, p) { g ->
                mayUpload(u, g) ?: run {
                    val t = Task(state.nextId(), g.id, u.id, long(p, "size"), str(p, "content") ?: "")
                    tasks[t.id] = t
                    ok(obj("task_id" to t.id))
                }
            }
            "/group/album/finishUpload" -> member(u, p) { g -> finish(u, g, p) }
            "/group/album/list" -> member(u, p) { g ->
                ok((albums[g.id] ?: emptyList<Album>()).sortedByDescending { it.created }.map { view(g, it) })
            }
            "/group/album/checkPhotosExist" -> member(u, p) { g ->
                val ids = longs(p, "image_ids")
                val found = images(g.id, longs(p, "album_ids").toSet(), ids.toSet())
                if (ids.isEmpty() || found.size < ids.toSet().size) fail(402, "the photos are no longer in the group album")
                else ok()
            }
            "/group/album/delete" -> member(u, p) { g -> delete(u, g, p) }
            "/group/album/addLimitUser" -> manager(u, p) { g ->
                val ids = longs(p, "member_ids")
                when {
                    ids.isEmpty() -> fail(400, "no members given")
                    ids.any { it !in g.members } -> fail(400, "not a member of the group")
                    ids.any { it == g.owner } -> fail(400, "the owner cannot be limited")
                    else -> {
                        limited.getOrPut(g.id) { LinkedHashSet() }.addAll(ids)
                        ok()
                    }
                }
            }
            "/group/album/getLimitUserList" -> member(u, p) { g ->
                ok((limited[g.id] ?: emptySet<Long>()).filter { it in g.members }.map { id ->
                    val user = state.users[id]
                    obj("id" to id, "nickname" to nameIn(g, id), "userIcon" to (user?.icon ?: ""))
                })
            }
            "/group/album/rmLimitUser" -> manager(u, p) { g ->
                val ids = longs(p, "member_ids")
                if (ids.isEmpty()) fail(400, "no members given") else {
                    limited[g.id]?.removeAll(ids.toSet())
                    ok()
                }
            }
            else -> null
        }
    }

    private fun finish(u: StubUser, g: StubGroup, p: JsonObject): StubRpc.Res {
        val t = tasks[long(p, "task_id")]
        if (t == null || t.user != u.id || t.groupId != g.id) return fail(400, "no such upload task")
        // A pending upload is finished again at the next start (MainActivity): the same answer as the first time.
        if (t.finished) return ok(t.album?.let { view(g, it) })
        val urls = p.getAsJsonArray("images")?.mapNotNull { if (it.isJsonPrimitive) it.asString else null } ?: emptyList()
        if (int(p, "finish_type", 1) == 2) {
            t.finished = true
            return ok()
        }
        if (urls.isEmpty()) return fail(400, "no photos uploaded")
        val prefix = "${s.url}/"
        urls.firstOrNull { url ->
            val key = url.removePrefix(prefix)
            !url.startsWith(prefix) || !key.startsWith("${s.bucket}/albumgroup/${g.id}_on/") || !state.files.containsKey(key)
        }?.let { return fail(400, "photo not in the group's album storage: $it") }
        val a = Album(state.nextId(), g.id, u.id, t.content)
        urls.forEach { a.images.add(Image(state.nextId(), it)) }
        albums.getOrPut(g.id) { ArrayList() }.add(a)
        t.finished = true
        t.album = a
        return ok(view(g, a))
    }

    private fun delete(u: StubUser, g: StubGroup, p: JsonObject): StubRpc.Res {
        val found = images(g.id, longs(p, "album_ids").toSet(), longs(p, "image_ids").toSet())
        if (found.isEmpty()) return fail(402, "the photos are no longer in the group album")
        val admin = u.id == g.owner || u.id in g.managers
        if (!admin && found.any { it.first.user != u.id }) return fail(400, "only the owner or a manager can delete photos others uploaded")
        found.forEach { (a, img) -> a.images.remove(img) }
        val list = albums[g.id]
        list?.removeAll { it.images.isEmpty() }
        // A photo's bytes go when no album of the group shows them any more (the same photo is stored once, by its MD5).
        found.map { it.second.url }.distinct().filter { url -> list?.none { a -> a.images.any { it.url == url } } != false }
            .forEach { state.files.remove(it.removePrefix("${s.url}/")) }
        return ok()
    }

    /** The group's photos with these ids, each with its album (an album id given restricts to those albums). */
    private fun images(groupId: Long, albumIds: Set<Long>, imageIds: Set<Long>): List<Pair<Album, Image>> =
        (albums[groupId] ?: emptyList<Album>()).filter { albumIds.isEmpty() || it.id in albumIds }
            .flatMap { a -> a.images.filter { it.id in imageIds }.map { a to it } }

    private fun mayUpload(u: StubUser, g: StubGroup): StubRpc.Res? =
        if (limited[g.id]?.contains(u.id) == true) fail(407, "you may not upload to this group's album") else null

    /** BeanGroupAlbum. */
    private fun view(g: StubGroup, a: Album): JsonObject = obj(
        "album_id" to a.id,
        "group_id" to a.groupId,
        "user_id" to a.user,
        "user_name" to nameIn(g, a.user),
        "user_icon" to (state.users[a.user]?.icon ?: ""),
        "create_time" to SimpleDateFormat("yyyy-MM-dd HH:mm").format(Date(a.created)),
        "images" to a.images.map { obj("id" to it.id, "image" to it.url) },
        "content" to a.content,
    )

    /** A member's name as the group shows it: their nickname in the group, else their own. */
    private fun nameIn(g: StubGroup, id: Long): String =
        g.members[id]?.remark?.takeIf { it.isNotEmpty() } ?: state.users[id]?.nickname ?: ""

    private inline fun member(u: StubUser, p: JsonObject, f: (StubGroup) -> StubRpc.Res): StubRpc.Res {
        val g = state.groups[long(p, "group_id")]
        if (g == null || g.status != 0 || u.id !in g.members) return fail(402, "not a member of the group")
        return f(g)
    }

    private inline fun manager(u: StubUser, p: JsonObject, f: (StubGroup) -> StubRpc.Res): StubRpc.Res = member(u, p) { g ->
        if (u.id != g.owner && u.id !in g.managers) fail(400, "only the owner or a manager can set who may upload") else f(g)
    }
}
