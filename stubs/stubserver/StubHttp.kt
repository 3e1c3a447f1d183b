// Stand-in server (stubs/stubserver): the HTTP side. The cloud IP list and the entrance/SaaS replies are
// encrypted with the app's AESHelper; the main ("short") API and the offline-message API answer
// {code, msg, data} from the stored state, code 10919 for an unknown or expired token; /web serves the
// home pages; /stubbucket is an S3-style object store (PUT, GET, HEAD, multipart) for the "minio"
// storage provider that the server-info reply names.
package stubserver

import com.blankj.utilcode.util.GsonUtils
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.ByteArrayOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.UUID
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import stubserver.StubCodec.int
import stubserver.StubCodec.long
import stubserver.StubCodec.obj
import stubserver.StubCodec.str

internal class StubHttp(private val s: StubServer) {

    private val state get() = s.state

    /** An answer of the main API: code, msg and data (null data is sent as JSON null). */
    class Res(val code: Int, val msg: String, val data: Any? = null)

    private fun ok(data: Any? = null, msg: String = "ok") = Res(200, msg, data)
    private fun fail(code: Int, msg: String) = Res(code, msg, null)
    private val expired = Res(10919, "token expired, please sign in again")

    private val multipart = HashMap<String, HashMap<Int, ByteArray>>()

    fun handle(request: RecordedRequest, path: String): MockResponse {
        val method = request.method ?: "GET"
        val p = path.trimStart('/')
        val seg0 = p.substringBefore('/')
        return when {
            p == "" -> MockResponse().setBody(if (method == "HEAD") "" else "stand-in server")
            p == "files" || p.endsWith("/files") -> cloudList()
            seg0 == s.bucket -> objectStore(request, method, p)
            seg0 == "web" -> webPage(p.removePrefix("web").trimStart('/'))
            p in ENTRANCE || seg0 == "app" -> encrypted(request, p)
            else -> {
                val body = StubServer.bodyOf(request)
                val params = StubServer.parseParams(request, body)
                val token = request.getHeader("Authorization")?.removePrefix("Bearer ")?.trim()
                    ?.takeIf { it.isNotEmpty() } ?: str(params, "tokenId")
                val res = api(p, params, token, method)
                if (res == null) MockResponse().setResponseCode(404).setBody(StubCodec.reply(404, "no such path: /$p", null))
                else MockResponse().setHeader("Content-Type", "application/json; charset=utf-8")
                    .setBody(StubCodec.reply(res.code, res.msg, res.data))
            }
        }
    }

    // ---- cloud IP list, entrance, SaaS ----

    private fun cloudList(): MockResponse {
        val json = obj(
            "saas_entrance" to obj("entrance" to listOf(s.url)),
            "center_entrance" to obj("entrance" to listOf(s.url)),
        )
        return MockResponse().setBody(StubCodec.encrypt(json.toString()))
    }

    private fun encrypted(request: RecordedRequest, p: String): MockResponse {
        val raw = String(StubServer.bodyOf(request), Charsets.UTF_8)
        val params = StubCodec.decryptBody(raw)
        val res: Res = if (raw.isNotBlank() && params == null) fail(400, "body could not be decrypted")
        else if (request.getHeader("X-Sign").isNullOrEmpty() || request.getHeader("Timestamp").isNullOrEmpty()) fail(401, "unsigned request")
        else if (!s.signatureOk(signedText(raw, request.getHeader("Timestamp")!!), request.getHeader("X-Sign")!!)) fail(401, "bad signature")
        else entrance(p, params ?: JsonObject(), request)
        return MockResponse().setHeader("Content-Type", "text/plain; charset=utf-8")
            .setBody(StubCodec.encrypt(StubCodec.reply(res.code, res.msg, res.data)))
    }

    /** The text the app signs (AESHelper.sign): the body as the app's GsonUtils writes it, the content type, the time. */
    private fun signedText(raw: String, timestamp: String): String {
        val t = raw.trim()
        val body = if (t.isEmpty()) null else if (t.startsWith("\"")) JsonParser.parseString(t).asString else t
        return buildString {
            if (body != null) append("body=" + GsonUtils.toJson(body) + "&")
            append("content_type=application/json; charset=UTF-8&")
            append("timestamp=$timestamp")
        }
    }

    private fun entrance(p: String, params: JsonObject, request: RecordedRequest): Res = when (p) {
        "endpoint/cfg" -> {
            val appId = str(params, "appId") ?: ""
            if (appId == state.serverId) ok(s.serverInfo()) else fail(602, "unknown server id")
        }
        "entrance/cfg_v1" -> ok(
            obj(
                "center_cfg" to obj("entrance_time" to START, "entrance_list" to listOf(s.url)),
                "saas_cfg" to obj("entrance_time" to START, "entrance_list" to listOf(s.url)),
            )
        )
        // the caller's address as this server sees it (PingActivity shows it as the exit IP). MockWebServer 4.9's
        // RecordedRequest keeps no remote address; the connection's task, which runs dispatch, is named
        // "MockWebServer <remote socket address>", e.g. "MockWebServer /127.0.0.1:53122".
        "entrance/ping" -> ok(Thread.currentThread().name.substringAfter('/').substringBeforeLast(':'))
        "entry/latency" -> ok(SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date()))
        "encrypt/test" -> ok(str(params, "service_id") ?: "")
        "app/info/index" -> ok(
            obj(
                "app_name" to state.companyName,
                "filings" to "",
                "register_config" to obj("phone" to 1, "mail" to 1, "account" to 1),
                "register_config_v2" to obj(
                    "phone" to obj("verify" to 1, "password" to 1),
                    "mail" to obj("verify" to 1, "password" to 1),
                    "account" to 1
                ),
                "login_config_v2" to obj(
                    "phone" to obj("verify" to 1, "password" to 1),
                    "mail" to obj("verify" to 1, "password" to 1),
                    "account" to 1
                ),
                *s.rpc.chat.wordConfig().toTypedArray(),
            )
        )
        "app/version/status" -> ok(obj("verify_status" to 2, "appid" to state.serverId))
        "app/version/list" -> int(params, "size", 30).let { size -> ok(state.versions.drop((int(params, "page", 1) - 1).coerceAtLeast(0) * size).take(size)) }
        "app/version/info" -> ok(JsonNull.INSTANCE)
        "app/break/check" -> ok(obj("break" to false))
        "app/regions" -> ok(state.regions.sortedBy { it.spell }.map {
            obj("id" to it.id, "region_id" to it.regionId, "country" to it.country, "english" to it.country, "spell" to it.spell, "digit" to it.digit)
        })
        "app/error/report" -> {
            synchronized(state) { state.feedback.add(params) }
            ok()
        }
        "app/error/auto_check" -> ok(obj("list" to JsonArray()))
        "app/anti_fraud/type" -> ok(listOf(obj("t" to "1", "content" to "Fraud"), obj("t" to "2", "content" to "Other")))
        "app/anti_fraud/complaints" -> {
            synchronized(state) { state.feedback.add(params) }
            ok()
        }
        else -> fail(404, "no such path: /$p")
    }

    // ---- main API ----

    private fun api(p: String, q: JsonObject, token: String?, method: String): Res? {
        open(p, q)?.let { return it }
        val u = state.userOf(token) ?: return if (p in SIGNED_IN_PATHS) expired else null
        return user(p, q, u, token!!, method) ?: offline(p, q, u)
            ?: synchronized(state) {
                s.rpc.open.http(p, q, u, method) ?: s.rpc.account.http(p, q, u, method) ?: s.rpc.contacts.http(p, q, u, method)
                    ?: s.rpc.chat.http(p, q, u, method) ?: s.rpc.misc.http(p, q, u, method) ?: s.web.http(p, q, u)
            }
    }

    /** Calls made before sign-in. */
    private fun open(p: String, q: JsonObject): Res? = when (p) {
        "user/newCode" -> {
            val phone = str(q, "phone") ?: str(q, "cellphone")
            if (phone.isNullOrEmpty()) fail(400, "phone missing") else {
                state.makeCode(phone, state.codeDigits[int(q, "type", -1)] ?: 4); ok(null, "code sent")
            }
        }
        "user/new_mail_code" -> {
            val mail = str(q, "mail")
            if (mail.isNullOrEmpty()) fail(400, "mail missing") else {
                state.makeCode(mail, state.codeDigits[int(q, "type", -1)] ?: 4); ok(obj("code" to 200, "msg" to "code sent"), "code sent")
            }
        }
        "user/exist" -> ok(
            state.findUser(phone = str(q, "phone") ?: str(q, "cellphone"), mail = str(q, "mail"),
                account = str(q, "account") ?: str(q, "login_account")) != null
        )
        "user/newLoginV1" -> {
            val phone = str(q, "cellphone") ?: ""
            if (!state.useCode(phone, str(q, "vcode") ?: "")) fail(400, "wrong or expired code")
            else login(state.findUser(phone = phone) ?: state.createUser(phone = phone, regionId = str(q, "regionId") ?: "86"))
        }
        "user/loginByPwd" -> {
            val key = str(q, "account") ?: str(q, "mail") ?: str(q, "login_account") ?: ""
            val u = state.findUser(phone = key, mail = key, account = key)
            val code = str(q, "vcode")
            when {
                u == null -> fail(400, "no such account")
                code != null -> if (state.useCode(key, code)) login(u) else fail(400, "wrong or expired code")
                u.passwordMd5.isEmpty() || u.passwordMd5 != (str(q, "password") ?: "").lowercase() -> fail(400, "wrong account or password")
                else -> login(u)
            }
        }
        "user/register" -> register(q)
        "user/captcha" -> ok(obj("token" to UUID.randomUUID().toString()))
        "invite_code/switch/info" -> ok(obj("switch" to 0))
        "system_func/get" -> ok(obj("forward_voice" to 1, "word" to ""))
        "user/fa", "user/na" -> s.rpc.account.open(p, q)
        // a banned user asks before sign-in: the notice shows the reason (type), appeals are kept per user
        "user/ban_reason" -> ok(obj("type" to synchronized(state) { state.bans[long(q, "user_id")] ?: "" }))
        "appeal/appeal" -> synchronized(state) {
            val id = long(q, "userId")
            if (state.users[id] == null) fail(400, "no such user") else {
                if (q.has("t")) {
                    state.feedback.add(q)
                    state.appeals[id] = obj("appeal_time" to System.currentTimeMillis() / 1000, "expire" to 0, "img" to (str(q, "pic") ?: ""),
                        "status" to 0, "type" to int(q, "t"), "user_id" to id)
                }
                ok(state.appeals[id]) // none yet: null data, read by the app as code 2333
            }
        }
        else -> null
    }

    private fun register(q: JsonObject): Res {
        val phone = str(q, "cellphone")
        val mail = str(q, "mail")
        val account = str(q, "login_account") ?: str(q, "account")
        val key = phone ?: mail ?: account ?: return fail(400, "account missing")
        if (state.findUser(phone = phone, mail = mail, account = account) != null) return fail(400, "account exists")
        val code = str(q, "vcode")
        if (code != null && !state.useCode(key, code)) return fail(400, "wrong or expired code")
        if (code == null && phone != null) return fail(400, "code missing")
        val u = state.createUser(phone = phone ?: "", mail = mail ?: "", loginAccount = account ?: "", regionId = str(q, "regionId") ?: "86")
        str(q, "password")?.let { u.passwordMd5 = it.lowercase() }
        val r = login(u)
        // The form variant reads the token alone as its data.
        return if (q.has("ad_from") && !q.has("password") && !q.has("regionId")) ok((r.data as JsonObject).get("token").asString) else r
    }

    private fun login(u: StubUser): Res {
        s.rpc.account.signInRefusal(u)?.let { return it }
        if (synchronized(state) { u.id in state.bans }) return Res(809, "This account is banned", obj("id" to u.id))
        val token = state.newToken(u.id)
        return ok(
            obj(
                "id" to u.id, "userId" to u.id.toString(), "token" to token, "socket" to s.imSocketUrl,
                "head" to u.icon, "nickname" to u.nickname, "openid" to "",
            )
        )
    }

    /** Calls of a signed-in user. */
    private fun user(p: String, q: JsonObject, u: StubUser, token: String, method: String): Res? = when (p) {
        "user/userinfo" -> ok(StubViews.userInfo(u))
        "user/loginByTokenDc" -> ok(obj("socket" to s.imSocketUrl, "disc_time" to u.lastLogout, "now" to System.currentTimeMillis(), "ip" to "127.0.0.1"))
        "user/loginByToken" -> ok(token)
        "user/code_token" -> ok(token)
        "user/logout" -> {
            state.dropToken(token); u.lastLogout = System.currentTimeMillis(); ok()
        }
        "user/update", "user/userinfo/update" -> {
            synchronized(state) {
                str(q, "nickname")?.let { u.nickname = it }
                (str(q, "usericon") ?: str(q, "userIcon"))?.let { u.icon = it }
                (str(q, "genders") ?: str(q, "gender"))?.toIntOrNull()?.let { u.gender = it }
                str(q, "birthday")?.let { u.birthday = it }
                str(q, "signature")?.let { u.signature = it }
                str(q, "status_message")?.let { u.settings["status_message"] = StubCodec.prim(it) }
                str(q, "mail")?.takeIf { it.isNotEmpty() }?.let { u.mail = it }
                str(q, "login_account")?.takeIf { it.isNotEmpty() }?.let { u.loginAccount = it }
                str(q, "account")?.takeIf { it.isNotEmpty() }?.let { u.account = it }
            }
            if (p == "user/update") ok() else ok(obj("code" to 200, "msg" to "ok", "data" to ""))
        }
        "user/setPwd", "user/resetPwd", "user/updatePwd", "user/updatePassword", "user/forgetPassword" -> {
            val old = str(q, "oldPwd") ?: str(q, "oldPassword") ?: str(q, "old_password")
            val new = str(q, "newPwd") ?: str(q, "newPassword") ?: str(q, "password") ?: str(q, "new_password") ?: str(q, "newpassword")
            when {
                new.isNullOrEmpty() -> fail(400, "password missing")
                old != null && u.passwordMd5.isNotEmpty() && old.lowercase() != u.passwordMd5 -> fail(400, "wrong password")
                else -> {
                    u.passwordMd5 = new.lowercase(); ok()
                }
            }
        }
        "user/signin" -> synchronized(state) {
            // SignData (GET, by month of this year) / SignInReward (POST, signs today in).
            val today = SimpleDateFormat("yyyy-MM-dd").format(Date())
            val days = u.settings["signin"]?.asJsonArray ?: JsonArray().also { u.settings["signin"] = it }
            val signed = days.map { it.asString }.toSet()
            if (method == "GET") {
                val month = java.time.YearMonth.of(java.time.LocalDate.now().year, int(q, "month", java.time.LocalDate.now().monthValue))
                val data = (1..month.lengthOfMonth()).map { d ->
                    val date = month.atDay(d).toString()
                    obj("date" to date, "is_sign" to (date in signed))
                }
                ok(obj("today_is_sign" to (today in signed), "monthly_sign_data" to data, "total_sign_count" to signed.size))
            } else if (today in signed) fail(400, "already signed in today")
            else {
                days.add(today)
                val (amount, hint) = state.signInReward
                ok(obj("RewardAmount" to amount, "HintText" to hint, "EnableReward" to (amount > 0)))
            }
        }
        "sts/oss_config" -> ok(ossInfo(token))
        "sts/access" -> ok(obj("access_key_id" to "stub-" + u.id, "access_key_secret" to token, "token" to token, "expire_time_in" to 3600))
        "sts/domain" -> ok(listOf(obj("file_type" to "img", "bucket" to s.bucket, "domain" to s.url)))
        "index/search/key_word_list" -> ok(JsonArray())
        "version/info" -> ok(JsonNull.INSTANCE)
        "index/anns", "index/newAnn" -> ok(JsonArray())
        "index/complaint", "subscription/qr" -> {
            synchronized(state) { state.feedback.add(q) }; ok()
        }
        "user/use_lock_screen", "user/auto_cancel_account/set" -> {
            synchronized(state) { q.entrySet().forEach { (k, v) -> if (k != "tokenId") u.settings["$p:$k"] = v } }; ok()
        }
        else -> null
    }

    fun ossInfo(token: String): JsonObject = obj(
        "config" to listOf(obj("domain" to s.url, "bucket" to s.bucket, "customDomain" to "", "bucket_url" to "${s.url}/${s.bucket}", "endpoint" to s.url, "region" to "us-east-1")),
        "token" to obj("accessKeyID" to "stub", "accessKeySecret" to token, "token" to token, "expireTimeIn" to 3600L),
        "domains" to listOf(s.url),
        "storageProvider" to "minio",
    )

    // ---- offline messages ----

    private fun offline(p: String, q: JsonObject, u: StubUser): Res? = when (p) {
        "offline_message/conversations_app" -> {
            val waiting = state.offline(u.id, long(q, "last_time"))
            ok(
                obj(
                    "friend_ids" to waiting.filter { !it.isGroup }.map { it.from }.distinct(),
                    "group_ids" to waiting.filter { it.isGroup }.map { it.to }.distinct(),
                )
            )
        }
        "offline_message/single/overview_app", "offline_message/group/overview_app" -> {
            val group = p.contains("group")
            val peer = if (group) long(q, "group_id") else long(q, "user_id")
            val size = int(q, "size", 50)
            val after = long(q, "last_msg_time")
            val all = state.conversation(u.id, peer, group)
            // as the app counts them live: a rename (77), a cleared notice (99, no text) (ResolveGroupMsg.dealWithGreatGroup) and a join (its own body, DealWithNextAddCallback) add no unread
            val unread = all.filter { it.from != u.id && u.id !in it.readBy && !isReceipt(it) && it.contentType != 77 && !(it.contentType == 99 && it.content.isEmpty()) && it.body == null }
            val msgs = all.filter { it.date > after }.takeLast(size).reversed()
            ok(
                obj(
                    "first" to unread.firstOrNull()?.let { StubViews.messageBody(it, u.id) },
                    "msgs" to msgs.map { StubViews.messageBody(it, u.id) },
                    // a notice is stored as an "@All" row that counts as a mention of the user (ResolveGroupMsg, CONTENT_TYPE_99)
                    "at_msg" to unread.filter { it.contentType == 99 || it.contentType == 1007 && atsUser(it, u.id) }.map { StubViews.messageBody(it, u.id) },
                    "total" to all.size,
                    "total_unread" to unread.size,
                    "last_msg_date" to (all.lastOrNull()?.date ?: 0L),
                ).apply { if (unread.isEmpty()) remove("first") } // no unread: no "first" (the app takes a JSON null for a message)
            )
        }
        "offline_message/single/history_app", "offline_message/group/history_app" -> {
            val group = p.contains("group")
            val peer = if (group) long(q, "group_id") else long(q, "user_id")
            val last = long(q, "last_time")
            val size = int(q, "size", 50)
            val asc = int(q, "asc", 0) == 1
            val start = long(q, "start_time")
            val all = state.conversation(u.id, peer, group)
            val page = if (asc) all.filter { it.date > last }.take(size)
            else all.filter { (last <= 0 || it.date < last) && it.date >= start }.takeLast(size).reversed()
            ok(page.map { StubViews.messageBody(it, u.id) })
        }
        "offline_message/single/remove_badge" -> ok(state.markRead(u.id, long(q, "sender_id"), false, long(q, "start"), long(q, "end")))
        "offline_message/group/remove_badge" -> ok(state.markRead(u.id, long(q, "group_id"), true, long(q, "start"), long(q, "end")))
        "test/batch_group_mark_read" -> synchronized(state) {
            val ids = StubCodec.longs(q, "msg_id").toSet()
            val g = long(q, "group_id")
            state.conversation(u.id, g, true).filter { it.msgId in ids && it.from != u.id }.forEach { it.readBy.add(u.id) }
            ok()
        }
        else -> null
    }

    /** A read receipt: System (1000) with sysType 901 (IMSystemType.ReadStatusMark), which the app stores as no row (MakeMsg.dealWithSystemMsg). */
    private fun isReceipt(m: StubMessage): Boolean = m.contentType == 1000 && runCatching {
        JsonParser.parseString(m.content).asJsonObject.get("sysType").asInt == 901
    }.getOrDefault(false)

    /** An @ message (contentType 1007) whose memberId names the user or everyone (0 or -1). */
    private fun atsUser(m: StubMessage, user: Long): Boolean = runCatching {
        JsonParser.parseString(m.content).asJsonObject.get("memberId").asString.split(",").map { it.trim() }
            .any { it == user.toString() || it == "0" || it == "-1" }
    }.getOrDefault(false)

    // ---- web pages ----

    private fun webPage(page: String): MockResponse {
        val title = when (page.substringBefore('?')) {
            "proto" -> "Terms and privacy"
            "workbench" -> "Workbench"
            "download" -> "Download"
            "belong" -> "Company: ${state.companyName}"
            else -> return MockResponse().setResponseCode(404)
        }
        return MockResponse().setHeader("Content-Type", "text/html; charset=utf-8")
            .setBody("<html><head><title>$title</title></head><body><h1>$title</h1><p>${state.companyName}</p></body></html>")
    }

    // ---- object store ----

    private fun objectStore(request: RecordedRequest, method: String, p: String): MockResponse {
        val query = request.requestUrl?.query ?: ""
        val key = p.substringBefore('?')
        // No AWS signature or credential is checked on any request to the store here, unlike S3,
        // which refuses a request whose signature does not match.
        return when (method) {
            "PUT" -> {
                var bytes = StubServer.bodyOf(request)
                val sha = request.getHeader("x-amz-content-sha256") ?: ""
                // Chunk signatures in an aws-chunked body are cut away by unchunk and never
                // verified, whereas S3 checks each chunk's signature in the chain started by the
                // request signature.
                if (sha.startsWith("STREAMING-") || (request.getHeader("Content-Encoding") ?: "").contains("aws-chunked")) bytes = unchunk(bytes)
                val uploadId = request.requestUrl?.queryParameter("uploadId")
                val part = request.requestUrl?.queryParameter("partNumber")?.toIntOrNull()
                if (uploadId != null && part != null) {
                    // A part sent for an upload id that was never initiated opens a new part map
                    // here, while S3 answers such a part with a 404 NoSuchUpload error.
                    synchronized(multipart) { multipart.getOrPut(uploadId) { HashMap() }[part] = bytes }
                } else synchronized(state) {
                    // Any Content-MD5 header is ignored, so a body that does not match it is still
                    // stored, while S3 rejects that upload with BadDigest.
                    state.files[key] = (request.getHeader("Content-Type") ?: "application/octet-stream") to bytes
                }
                MockResponse().setHeader("ETag", "\"" + etag(bytes) + "\"")
            }
            "POST" -> {
                if (query.contains("uploads")) {
                    val id = UUID.randomUUID().toString()
                    // Only the upload id is kept, not its key, so the completing POST may name any
                    // key, while S3 answers NoSuchUpload when the key differs from the one the
                    // upload was started for.
                    synchronized(multipart) { multipart[id] = HashMap() }
                    val b = key.substringBefore('/')
                    MockResponse().setHeader("Content-Type", "application/xml").setBody(
                        "<?xml version=\"1.0\" encoding=\"UTF-8\"?><InitiateMultipartUploadResult><Bucket>$b</Bucket>" +
                            "<Key>${key.substringAfter('/')}</Key><UploadId>$id</UploadId></InitiateMultipartUploadResult>"
                    )
                } else {
                    val id = request.requestUrl?.queryParameter("uploadId") ?: return MockResponse().setResponseCode(400)
                    val parts = synchronized(multipart) { multipart.remove(id) } ?: return MockResponse().setResponseCode(404)
                    val out = ByteArrayOutputStream()
                    // Every part received is joined in part-number order, and the part list in the
                    // completion body is not read, while S3 assembles only the listed parts and
                    // rejects the request when a listed part's ETag or order does not match.
                    parts.keys.sorted().forEach { out.write(parts[it]!!) }
                    // The completed object is always typed application/octet-stream, while S3
                    // keeps the Content-Type given when the multipart upload was initiated.
                    synchronized(state) { state.files[key] = "application/octet-stream" to out.toByteArray() }
                    // The ETag sent back is the upload id, and a later GET or HEAD of the same key
                    // reports the MD5 of the whole bytes instead, while S3 gives a multipart
                    // object one ETag: the MD5 of the part MD5s followed by a dash and the part
                    // count.
                    MockResponse().setHeader("Content-Type", "application/xml").setBody(
                        "<?xml version=\"1.0\" encoding=\"UTF-8\"?><CompleteMultipartUploadResult><Location>${s.url}/$key</Location>" +
                            "<Key>${key.substringAfter('/')}</Key><ETag>\"$id\"</ETag></CompleteMultipartUploadResult>"
                    )
                }
            }
            "DELETE" -> {
                synchronized(state) { state.files.remove(key) }
                MockResponse().setResponseCode(204)
            }
            else -> {
                // A GET on the bucket itself returns an empty 200 here, where S3 answers with a
                // ListBucketResult listing the bucket's keys.
                if (key == s.bucket) return MockResponse().setResponseCode(200)
                // A missing key gives a bare 404 with no body, while S3 adds a NoSuchKey XML error
                // document.
                val f = synchronized(state) { state.files[key] } ?: return MockResponse().setResponseCode(404)
                val r = MockResponse().setHeader("Content-Type", f.first).setHeader("ETag", "\"" + etag(f.second) + "\"")
                // A Range header is not honoured here: the whole object is sent with 200, where S3
                // answers a range with 206 and only those bytes.
                if (method == "HEAD") r.setHeader("Content-Length", f.second.size) else r.setBody(Buffer().write(f.second))
            }
        }
    }

    /** The ETag of stored bytes: the hex MD5 of the bytes themselves (the S3 client checks it against its Content-MD5). */
    private fun etag(b: ByteArray): String =
        java.security.MessageDigest.getInstance("MD5").digest(b).joinToString("") { String.format("%02x", it) }

    /** Body of an aws-chunked upload: "hex;chunk-signature=...\r\n" data "\r\n", ended by a 0 chunk. */
    private fun unchunk(b: ByteArray): ByteArray {
        val out = ByteArrayOutputStream()
        var i = 0
        while (i < b.size) {
            var end = i
            while (end + 1 < b.size && !(b[end] == '\r'.code.toByte() && b[end + 1] == '\n'.code.toByte())) end++
            val size = String(b, i, end - i, Charsets.US_ASCII).substringBefore(';').trim().toIntOrNull(16) ?: break
            i = end + 2
            if (size == 0) break
            out.write(b, i, minOf(size, b.size - i))
            i += size + 2
        }
        return out.toByteArray()
    }

    companion object {
        val START = System.currentTimeMillis()
        val ENTRANCE = setOf("endpoint/cfg", "entrance/cfg_v1", "entrance/ping", "entry/latency", "encrypt/test")

        /** Paths of the main API that need a signed-in user: an unknown or expired token gets 10919. */
        val SIGNED_IN_PATHS = setOf(
            "user/userinfo", "user/loginByTokenDc", "user/loginByToken", "user/code_token", "user/logout", "user/update",
            "user/userinfo/update", "user/setPwd", "user/resetPwd", "user/updatePwd", "user/updatePassword", "user/forgetPassword",
            "user/signin", "sts/oss_config", "sts/access", "sts/domain", "index/search/key_word_list", "version/info",
            "index/anns", "index/newAnn", "index/complaint", "subscription/qr",
            "user/use_lock_screen", "user/auto_cancel_account/set",
            "offline_message/conversations_app", "offline_message/single/overview_app", "offline_message/group/overview_app",
            "offline_message/single/history_app", "offline_message/group/history_app", "offline_message/single/remove_badge",
            "offline_message/group/remove_badge", "test/batch_group_mark_read",
            "oauth2/authorize", "appInfo", "isWeile", "sdk/click", "sdk/dau", "sdk/share", "sdk/queryKey", "sdk/eventTrack",
            "user/bindWC", "index/moment_sensitive", "auth/tencent/face", "subscription/hqr", "group/hgqr", "subscription/clear",
            "okweb/link", "okweb/confirm",
        )
    }
}
