// Stand-in server (stubs/stubserver): one local server in place of the app's outside servers, the
// cloud IP list, the entrance and SaaS services, the main ("short") HTTP API, the offline-message API,
// the IM WebSocket (/ws), the long-service WebSocket (/ls), the web home pages and an S3-style object
// store, all on one MockWebServer. It answers the calls the app's code makes from the state it keeps
// (StubState). Start it in-process with StubServer().start(), or alone with main (port from the system
// property stubserver.port, default 8089).
package stubserver

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.net.InetAddress
import java.net.URLDecoder
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest

class StubServer(private val port: Int = 0, private val host: String = "127.0.0.1") {

    val state = StubState()
    /**
     * okhttp3.mockwebserver.MockWebServer, reached by reflection: the class extends JUnit's
     * ExternalResource, and JUnit is only on the test class path, so the app's main compile cannot
     * name it; at run time (tests, or main started with the test class path) it is there.
     */
    private val server: Any = Class.forName("okhttp3.mockwebserver.MockWebServer").getDeclaredConstructor().newInstance()

    private fun call(name: String, types: Array<Class<*>>, vararg args: Any?): Any? =
        server.javaClass.getMethod(name, *types).invoke(server, *args)

    /** http://host:port, the base of every HTTP address the server hands out. */
    lateinit var url: String
        private set

    /** ws://host:port, the base of both sockets. */
    val wsUrl: String get() = "ws" + url.removePrefix("http")

    /** The IM socket address (base_info.socket). */
    val imSocketUrl: String get() = "$wsUrl/ws"

    /** The cloud IP-list address (one entry of the app's cloud file list). */
    val cloudListUrl: String get() = "$url/files"

    val bucket = "stubbucket"

    private val signPair = java.security.KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.generateKeyPair()

    /** The request-signing key this server issues to the app (Base64 PKCS#8 RSA, new on every start): app.sign.key. */
    val signKey: String = java.util.Base64.getEncoder().encodeToString(signPair.private.encoded)

    /** Whether an entrance/SaaS request's X-Sign is the SHA256withRSA signature of its text under signKey. */
    internal fun signatureOk(text: String, sign: String): Boolean = try {
        java.security.Signature.getInstance("SHA256withRSA").run {
            initVerify(signPair.public)
            update(text.toByteArray(Charsets.UTF_8))
            verify(java.util.Base64.getMimeDecoder().decode(sign))
        }
    } catch (e: Exception) {
        false
    }

    private val nfPair = java.security.KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.generateKeyPair()

    /** The key the app encrypts friend requests with (Base64 X.509 RSA public key, new on every start): app.nf.key. */
    val nfKey: String = java.util.Base64.getEncoder().encodeToString(nfPair.public.encoded)

    /** The text of an op 250 keyword: Base64 of RSA/ECB/PKCS1 blocks under nfKey (RSAUtils), read with its private half. */
    internal fun nfDecrypt(keyword: String): String {
        val data = java.util.Base64.getMimeDecoder().decode(keyword)
        val cipher = javax.crypto.Cipher.getInstance("RSA/ECB/PKCS1Padding").apply { init(javax.crypto.Cipher.DECRYPT_MODE, nfPair.private) }
        val block = (nfPair.public as java.security.interfaces.RSAPublicKey).modulus.bitLength() / 8
        val out = java.io.ByteArrayOutputStream()
        for (i in data.indices step block) out.write(cipher.doFinal(data, i, minOf(block, data.size - i)))
        return String(out.toByteArray(), Charsets.UTF_8)
    }

    /** Signed-in IM and LS socket connections by user. */
    internal val imConnections = ConcurrentHashMap<Long, CopyOnWriteArrayList<StubImSocket>>()
    internal val lsConnections = ConcurrentHashMap<Long, CopyOnWriteArrayList<StubLsSocket>>()

    internal val rpc = StubRpc(this)
    internal val web = StubWeb(this)
    private val http = StubHttp(this)

    fun start(): StubServer {
        val dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = try {
                route(request)
            } catch (e: Exception) {
                e.printStackTrace()
                MockResponse().setResponseCode(500).setBody(e.toString())
            }
        }
        call("setDispatcher", arrayOf(Dispatcher::class.java), dispatcher)
        call("start", arrayOf(InetAddress::class.java, Int::class.javaPrimitiveType!!), InetAddress.getByName(host), port)
        url = "http://$host:${call("getPort", arrayOf())}"
        return this
    }

    fun stop() {
        rpc.extras.stop()
        imConnections.values.flatten().forEach { it.close() }
        lsConnections.values.flatten().forEach { it.close() }
        call("shutdown", arrayOf())
    }

    fun addresses(): String = buildString {
        appendLine("[stubserver] cloud IP list : $cloudListUrl")
        appendLine("[stubserver] entrance/SaaS : $url")
        appendLine("[stubserver] short API     : $url/")
        appendLine("[stubserver] IM socket     : $imSocketUrl")
        appendLine("[stubserver] LS socket     : $wsUrl/ls")
        appendLine("[stubserver] web home      : $url/web")
        appendLine("[stubserver] object store  : $url/$bucket/")
        append("[stubserver] server id     : ${state.serverId}")
    }

    private fun route(request: RecordedRequest): MockResponse {
        val path = (request.path ?: "/").substringBefore('?')
        if ("websocket".equals(request.getHeader("Upgrade"), true)) {
            return when (path) {
                "/ws" -> MockResponse().withWebSocketUpgrade(StubImSocket(this))
                "/ls" -> MockResponse().withWebSocketUpgrade(StubLsSocket(this))
                else -> MockResponse().setResponseCode(404)
            }
        }
        return http.handle(request, path)
    }

    /** The server-info reply of endpoint/cfg (BeanServerInfo). */
    fun serverInfo(): JsonObject = StubCodec.obj(
        "base_info" to StubCodec.obj(
            "home" to "$url/web",
            "long_service" to wsUrl,
            "offline" to "$url/",
            "short" to "$url/",
            "socket" to imSocketUrl,
        ),
        "features" to StubCodec.obj("real_name_auth" to false, "trtc_enable" to false, "is_support_10k" to false),
        "status_info" to StubCodec.obj("status" to 1),
        "addresses" to StubCodec.obj(
            "short_array_addr" to listOf("$url/"),
            "addr" to listOf(listOf("$url/")),
            "short_addr" to "$url/",
        ),
        "resource_config" to StubCodec.obj(
            "file_url" to "$url/$bucket/",
            "cloud_provider" to "minio",
            "storage_provider" to "minio",
            "company_name" to state.companyName,
        ),
    )

    // ---- pushes ----

    internal fun pushIm(user: Long, op: Int, body: String, except: StubImSocket? = null) {
        imConnections[user]?.forEach { if (it !== except) it.send(op, 0, body) }
    }

    fun isOnline(user: Long) = imConnections[user]?.isNotEmpty() == true

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            val port = (System.getProperty("stubserver.port") ?: "8089").toInt()
            val host = System.getProperty("stubserver.host") ?: "127.0.0.1"
            val s = StubServer(port, host).start()
            println(s.addresses())
            println("[stubserver] running; sign-in codes are printed here")
            Runtime.getRuntime().addShutdownHook(Thread { s.stop() })
            Thread.currentThread().join()
        }

        fun parseParams(request: RecordedRequest, body: ByteArray): JsonObject {
            val o = JsonObject()
            val query = request.requestUrl?.query
            if (!query.isNullOrEmpty()) formInto(query, o)
            if (body.isEmpty()) return o
            val text = String(body, Charsets.UTF_8)
            val type = request.getHeader("Content-Type") ?: ""
            val trimmed = text.trim()
            if (type.contains("json") || trimmed.startsWith("{")) {
                try {
                    val e = JsonParser.parseString(trimmed)
                    if (e.isJsonObject) e.asJsonObject.entrySet().forEach { (k, v) -> o.add(k, v) }
                    return o
                } catch (e: Exception) {
                    // not JSON: read as a form below
                }
            }
            if (type.contains("form") || trimmed.contains("=")) formInto(text, o)
            return o
        }

        private fun formInto(text: String, o: JsonObject) {
            text.split("&").filter { it.isNotEmpty() }.forEach {
                val k = URLDecoder.decode(it.substringBefore("="), "UTF-8")
                val v = URLDecoder.decode(it.substringAfter("=", ""), "UTF-8")
                o.addProperty(k, v)
            }
        }

        fun bodyOf(request: RecordedRequest): ByteArray {
            return request.body.clone().readByteArray()
        }

        fun json(e: JsonElement) = e.toString()
    }
}
