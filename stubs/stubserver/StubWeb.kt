// Stand-in server (stubs/stubserver): the web/PC client's sign-in by QR code, in place of the web client and
// the server side it talks to. A web client is kept in the server's state: it shows a QR code the server issues
// ([newClient], the address the app scans, <base>/okweb/link?qr=...), waits while the app scans it (POST to that
// address: the reply's data is the nonce that the confirmation carries) and is signed in as the scanning user once
// the app confirms (POST <base>/okweb/confirm: nonce, confirm 1; confirm 0 turns it away). A signed-in web client
// holds a token of its own; the app's web-logout (IM op 24) ends it. IM op 15 (and op 16 pushed at confirmation)
// tells the app whether a web client of its user is signed in (web_is_login, as BeanWebLoginStatus reads it).
package stubserver

import com.google.gson.JsonObject
import java.util.UUID
import stubserver.StubCodec.int
import stubserver.StubCodec.obj
import stubserver.StubCodec.str

internal class StubWeb(private val s: StubServer) {

    private val state get() = s.state

    /** One web client: its QR code, the nonce and user of the scan, and its own token once signed in. */
    class WebClient(val qr: String) {
        val issued = System.currentTimeMillis()
        var nonce: String? = null
        var scannedBy = 0L
        var token: String? = null
    }

    /** A QR code not scanned within this time no longer works (the app shows it as invalid, code 400). */
    var qrLifeMs = 3 * 60_000L

    val clients = ArrayList<WebClient>()

    /** A new web client waiting to be signed in; returns the address its QR code holds. */
    fun newClient(): String = synchronized(state) {
        val c = WebClient(UUID.randomUUID().toString().replace("-", ""))
        clients.add(c)
        "${s.url}/okweb/link?qr=${c.qr}"
    }

    /** Whether the web client of this QR address is signed in (its token is live), and as whom. */
    fun signedInAs(qrAddress: String): Long? = synchronized(state) {
        clients.firstOrNull { qrAddress.endsWith("qr=" + it.qr) }?.token?.let { state.userOf(it)?.id }
    }

    fun http(p: String, q: JsonObject, u: StubUser): StubHttp.Res? = when (p) {
        "okweb/link" -> {
            val c = clients.firstOrNull { it.qr == str(q, "qr") }
            if (c == null || c.token != null || System.currentTimeMillis() - c.issued > qrLifeMs) StubHttp.Res(400, "the QR code has expired")
            else {
                c.nonce = UUID.randomUUID().toString()
                c.scannedBy = u.id
                StubHttp.Res(200, "ok", c.nonce)
            }
        }
        "okweb/confirm" -> {
            val c = clients.firstOrNull { it.nonce != null && it.nonce == str(q, "nonce") && it.scannedBy == u.id && it.token == null }
            when {
                c == null -> StubHttp.Res(400, "the QR code has expired")
                int(q, "confirm") == 1 -> {
                    c.token = state.newToken(u.id)
                    s.pushIm(u.id, 16, StubCodec.gson.toJson(loginState(u)))
                    StubHttp.Res(200, "signed in", "ok")
                }
                else -> {
                    clients.remove(c)
                    StubHttp.Res(200, "turned away", "ok")
                }
            }
        }
        else -> null
    }

    /** IM op 15 -> 16: whether a web client of the user is signed in. */
    fun loginState(u: StubUser): JsonObject = synchronized(state) {
        val on = clients.any { c -> c.token?.let { state.userOf(it)?.id } == u.id }
        obj("web_is_login" to if (on) 1 else 0, "kick_out_success" to 0)
    }

    /** IM op 24 -> 25: the app signs its user's web clients out. */
    fun logout(u: StubUser): JsonObject = synchronized(state) {
        clients.removeAll { c ->
            (c.token != null && state.userOf(c.token)?.id == u.id).also { if (it) state.dropToken(c.token!!) }
        }
        obj("web_is_login" to 0, "kick_out_success" to 1)
    }
}
