// Stand-in server (stubs/stubserver): the open platform (/oauth2/authorize, /appInfo, /isWeile, LS op 252 /open/*, HTTP sdk/*), answered from the stored state.
// The app's open address (HttpCons.httpOpenAddr) is empty unless set, so those paths reach this server on the short
// address. Third-party apps live in StubState.openApps (one sample app is registered at start); each keeps the auth
// codes and open ids it was issued and its counted clicks, daily active users and shares. A union pre-pay creates an
// order that stays unpaid (StubState.setOrderPaid is for tests).
package stubserver

import com.google.gson.JsonObject
import java.security.SecureRandom
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.atomic.AtomicInteger
import stubserver.StubCodec.int
import stubserver.StubCodec.long
import stubserver.StubCodec.obj
import stubserver.StubCodec.str

/** A third-party app registered on the open platform: its key, what the consent screen shows, its Android package. */
class StubOpenApp(
    val appKey: String,
    var name: String,
    var icon: String,
    val packageName: String,
    var scheme: String = "",
    var downloadUrl: String = "",
    /** The address of its H5 app or game; apps with one are listed by /open/unite/games. */
    var webUrl: String = "",
    var banner: String = "",
    var subheading: String = "",
) {
    val id: Int = ids.incrementAndGet()
    /** Whether the platform lets the app use the SDK (/isWeile answers 1). */
    var usable = true
    /** Version of the app's info; the app refetches /appInfo when the cv of /open/ts changes. */
    var cv = 1
    /** Auth codes issued by /oauth2/authorize, by code. */
    val codes = LinkedHashMap<String, StubAuthCode>()
    /** The open id of each user who authorized the app. */
    val openIds = LinkedHashMap<Long, String>()
    val clicks = LinkedHashMap<String, Int>() // by os
    val shares = LinkedHashMap<Int, Int>() // by type (1 web, 2 image)
    val dau = LinkedHashMap<String, LinkedHashSet<Long>>() // day -> users

    private companion object {
        val ids = AtomicInteger()
    }
}

class StubAuthCode(val code: String, val user: Long, val state: String, val expires: Long)

internal class StubOpen(private val s: StubServer) {

    private val state get() = s.state
    private val random = SecureRandom()

    /** The ts last issued by /open/ts to each user for each app key: what /appInfo is signed with. */
    private val issuedTs = HashMap<Pair<Long, String>, Long>()
    /** Events of sdk/eventTrack, counted by event name. */
    val events = LinkedHashMap<String, Int>()

    init {
        state.openApps.getOrPut(SAMPLE_KEY) { StubOpenApp(SAMPLE_KEY, "Sample app", "", "com.example.sampleapp", "sampleapp://auth") }
    }

    private fun ok(data: Any? = null) = StubRpc.Res(200, "ok", StubCodec.tree(data))
    private fun fail(code: Int, msg: String) = StubRpc.Res(code, msg, null)

    fun handle(u: StubUser, op: Int, method: String, p: JsonObject): StubRpc.Res? = when (method) {
        "/open/ts" -> withApp(str(p, "app_key")) { app ->
            val ts = System.currentTimeMillis() / 1000
            issuedTs[u.id to app.appKey] = ts
            ok(obj("ts" to ts.toString(), "cv" to app.cv.toString()))
        }
        "/open/isWeile" -> ok(isUsable(str(p, "app_key")))
        "/open/sdk/click" -> click(p)
        "/open/sdk/dau" -> dau(u, p)
        "/open/sdk/share" -> share(p)
        "/open/sdk/queryKey" -> queryKey(p)
        "/open/unite/games" -> ok(state.openApps.values.filter { it.usable && it.webUrl.isNotEmpty() }.map {
            obj("app_name" to it.name, "banner" to it.banner, "icon" to it.icon, "id" to it.id, "subheading" to it.subheading, "url" to it.webUrl)
        })
        "/open/unite/pre_pay" -> withApp(str(p, "mw_appid")) { app ->
            val fee = long(p, "total_fee")
            when {
                app.openIds[u.id] == null || app.openIds[u.id] != str(p, "open_id") -> fail(304, "open_id is not this user's for the app")
                fee <= 0 -> fail(304, "total_fee must be above 0")
                else -> {
                    // The order is paid through a payment gateway, which is not stood in for: it stays unpaid.
                    val o = StubOrder(state.nextId().toString(), u.id, "unite_pre_pay", fee, "${app.appKey}: ${str(p, "title") ?: ""}")
                    state.orders[o.id] = o
                    ok(obj("prepay_id" to o.id, "pay_url" to "${s.url}/web/pay?prepay_id=${o.id}"))
                }
            }
        }
        else -> null
    }

    fun http(p: String, q: JsonObject, u: StubUser, method: String): StubHttp.Res? = when (p) {
        "oauth2/authorize" -> withApp(str(q, "appKey")) { app ->
            val code = hex(16)
            val st = str(q, "state") ?: ""
            app.codes[code] = StubAuthCode(code, u.id, st, System.currentTimeMillis() + CODE_LIFE_MS)
            app.openIds.getOrPut(u.id) { hex(12) }
            ok(obj("code" to code, "state" to st))
        }.asHttp()
        "appInfo" -> withApp(str(q, "ak")) { app ->
            val ts = str(q, "ts") ?: ""
            val issued = issuedTs[u.id to app.appKey]
            val token = str(q, "tokenId") ?: ""
            val sign = StubState.md5("ak=${app.appKey}&os=${str(q, "os")}&sv=${str(q, "sv")}&tokenId=$token&ts=$ts")
            when {
                issued == null || issued.toString() != ts || System.currentTimeMillis() / 1000 - issued > TS_LIFE_S ->
                    fail(304, "ts was not issued by /open/ts or has expired")
                state.userOf(token)?.id != u.id || !sign.equals(str(q, "sign"), true) -> fail(304, "bad sign")
                else -> {
                    val platform = { pkg: String -> obj("packetName" to pkg, "downloadUrl" to app.downloadUrl, "scheme" to app.scheme, "mwUrl" to app.webUrl) }
                    ok(obj("ios" to platform(""), "android" to platform(app.packageName), "appName" to app.name, "icon" to app.icon, "cv" to app.cv))
                }
            }
        }.asHttp()
        "isWeile" -> StubHttp.Res(200, "ok", isUsable(str(q, "app_key")))
        "sdk/click" -> click(q).asHttp()
        "sdk/dau" -> dau(u, q).asHttp()
        "sdk/share" -> share(q).asHttp()
        "sdk/queryKey" -> queryKey(q).asHttp()
        "sdk/eventTrack" -> {
            val event = str(q, "event")
            if (event.isNullOrEmpty()) StubHttp.Res(304, "event missing") else {
                events[event] = (events[event] ?: 0) + 1
                StubHttp.Res(200, "ok")
            }
        }
        else -> null
    }

    private fun isUsable(key: String?) = if (state.openApps[key ?: ""]?.usable == true) 1 else 0

    private fun click(p: JsonObject) = withApp(str(p, "app_key")) { app ->
        val os = str(p, "os") ?: ""
        app.clicks[os] = (app.clicks[os] ?: 0) + 1
        ok()
    }

    private fun dau(u: StubUser, p: JsonObject) = withApp(str(p, "app_key")) { app ->
        app.dau.getOrPut(SimpleDateFormat("yyyy-MM-dd").format(Date())) { LinkedHashSet() }.add(u.id)
        ok()
    }

    private fun share(p: JsonObject) = withApp(str(p, "app_key")) { app ->
        val type = int(p, "type")
        app.shares[type] = (app.shares[type] ?: 0) + 1
        ok()
    }

    private fun queryKey(p: JsonObject): StubRpc.Res {
        val pkg = str(p, "packet") ?: ""
        val app = state.openApps.values.firstOrNull { it.packageName == pkg && it.usable }
        return if (pkg.isEmpty() || app == null) fail(301, "no app registered for package $pkg") else ok(app.appKey)
    }

    /** The registered, usable app of this key, or the refusal the app reads as code 301 (OpenCons: appKey does not exist). */
    private inline fun withApp(key: String?, f: (StubOpenApp) -> StubRpc.Res): StubRpc.Res {
        val app = state.openApps[key ?: ""] ?: return fail(301, "appKey ${key ?: ""} is not registered")
        if (!app.usable) return fail(301, "appKey ${app.appKey} is disabled")
        return f(app)
    }

    private fun StubRpc.Res.asHttp() = StubHttp.Res(code, msg, data)

    private fun hex(bytes: Int) = ByteArray(bytes).also { random.nextBytes(it) }.joinToString("") { String.format("%02x", it) }

    companion object {
        const val SAMPLE_KEY = "sampleapp"
        const val CODE_LIFE_MS = 10 * 60 * 1000L
        const val TS_LIFE_S = 10 * 60L
    }
}
