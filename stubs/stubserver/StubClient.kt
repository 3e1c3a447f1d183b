// Stand-in server (stubs/stubserver): a second user for tests and the README, speaking the same protocol
// as the app: it asks for a sign-in code, reads the code the server made (as a person reads the
// server's log), signs in, authenticates on the IM socket (op 7/8) and the LS socket, sends chat
// messages (op 4, waiting for the op 21 status), collects the messages pushed to it (op 5) and makes
// task calls over the LS socket (op 252).
package stubserver

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicLong
import okhttp3.FormBody
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okio.ByteString
import okio.ByteString.Companion.toByteString
import stubserver.StubCodec.obj

class StubClient(private val server: StubServer, val phone: String) {

    private val http = OkHttpClient.Builder().readTimeout(10, TimeUnit.SECONDS).build()
    private val seq = AtomicLong(0)

    var token: String = ""
        private set
    var userId: Long = 0
        private set

    /** Bodies pushed to this user on the IM socket (op 5), oldest first. */
    val received = LinkedBlockingQueue<JsonObject>()

    private val imReplies = ConcurrentHashMap<Long, LinkedBlockingQueue<Pair<Int, String>>>()
    private val lsReplies = ConcurrentHashMap<Long, LinkedBlockingQueue<String>>()
    private var im: WebSocket? = null
    private var ls: WebSocket? = null

    private fun post(path: String, body: okhttp3.RequestBody): JsonObject {
        val b = Request.Builder().url("${server.url}/$path").post(body)
        if (token.isNotEmpty()) b.header("Authorization", "Bearer $token")
        http.newCall(b.build()).execute().use { return JsonParser.parseString(it.body!!.string()).asJsonObject }
    }

    /** Signs in by phone and code (a new phone registers); then the IM and LS sockets sign in too. */
    fun signIn(nickname: String? = null): StubClient {
        val sent = post("user/newCode", obj("phone" to phone, "type" to 1).toString().toRequestBody(JSON))
        check(sent.get("code").asInt == 200) { "code request failed: $sent" }
        val code = server.state.lastCode(phone) ?: error("the server made no code for $phone")
        val r = post("user/newLoginV1", FormBody.Builder().add("cellphone", phone).add("vcode", code).add("regionId", "86").build())
        check(r.get("code").asInt == 200) { "sign-in failed: $r" }
        val data = r.getAsJsonObject("data")
        token = data.get("token").asString
        userId = data.get("id").asLong
        nickname?.let { post("user/update", FormBody.Builder().add("tokenId", token).add("nickname", it).build()) }
        connect()
        return this
    }

    /** Opens both sockets and waits for their auth replies. */
    fun connect() {
        val imOpen = CountDownLatch(1)
        im = http.newWebSocket(Request.Builder().url(server.imSocketUrl).build(), object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) = imOpen.countDown()
            override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
                StubCodec.readIm(bytes.toByteArray()).forEach { p ->
                    if (p.op == 5) received.add(JsonParser.parseString(p.body).asJsonObject)
                    else if (p.seq > 0) imReplies.getOrPut(p.seq) { LinkedBlockingQueue() }.add(p.op to p.body)
                }
            }
        })
        check(imOpen.await(10, TimeUnit.SECONDS)) { "IM socket did not open" }
        val auth = imCall(7, obj("token" to token, "device_name" to "stub-client", "device" to "stub-$userId").toString())
        check(auth.first == 8 && JsonParser.parseString(auth.second).asJsonObject.get("code").asInt == 200) { "IM auth failed: $auth" }

        val lsOpen = CountDownLatch(1)
        ls = http.newWebSocket(Request.Builder().url("${server.wsUrl}/ls").build(), object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) = lsOpen.countDown()
            override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
                StubCodec.readLs(bytes.toByteArray()).forEach { p ->
                    if (p.seq > 0) lsReplies.getOrPut(p.seq) { LinkedBlockingQueue() }.add(p.body)
                }
            }
        })
        check(lsOpen.await(10, TimeUnit.SECONDS)) { "LS socket did not open" }
        val lsAuth = lsCall(7, obj("param" to obj("token" to token)).toString())
        check(lsAuth.getAsJsonObject("response").get("code").asInt == 200) { "LS auth failed: $lsAuth" }
    }

    private fun imCall(op: Int, body: String): Pair<Int, String> {
        val s = seq.incrementAndGet()
        val q = imReplies.getOrPut(s) { LinkedBlockingQueue() }
        im!!.send(StubCodec.imFrame(op, s, body).toByteString())
        val r = q.poll(10, TimeUnit.SECONDS) ?: error("no reply to IM op $op")
        imReplies.remove(s)
        return r
    }

    private fun lsCall(op: Int, body: String): JsonObject {
        val s = seq.incrementAndGet()
        val q = lsReplies.getOrPut(s) { LinkedBlockingQueue() }
        ls!!.send(StubCodec.lsFrame(op, s, body).toByteString())
        val r = q.poll(10, TimeUnit.SECONDS) ?: error("no reply to LS op $op")
        lsReplies.remove(s)
        return JsonParser.parseString(r).asJsonObject
    }

    /**
     * Sends one chat message (msgType 11 single, 13 group) with the app's text content (TextNew,
     * MsgText JSON) unless another content type and body are given, and the message id the app chooses
     * (data.msgId) when one is given; returns the op 21 status reply.
     */
    fun send(to: Long, text: String, group: Boolean = false, contentType: Int = 1021, content: String? = null, msgId: Long? = null): JsonObject {
        val msg = content ?: obj("content" to text).toString()
        val body = obj("id" to to.toString(), "token" to "", "msgType" to if (group) 13 else 11,
            "data" to obj("contentType" to contentType, "msg" to msg, "stage" to 1, "bubbleId" to 0, "msgId" to msgId))
        return JsonParser.parseString(imCall(4, body.toString()).second).asJsonObject
    }

    /**
     * A group change as GroupManager sends it (msgType 17): contentType 77 renames the group to text, 99 sets its
     * notice; returns the op 21 status reply.
     */
    fun changeGroup(groupId: Long, contentType: Int, text: String): JsonObject {
        val body = obj("id" to groupId.toString(), "token" to "", "msgType" to 17, "data" to obj("contentType" to contentType, "text" to text))
        return JsonParser.parseString(imCall(4, body.toString()).second).asJsonObject
    }

    /** Joins a group as GroupManager.joinGroup does (msgType 113; data null for a scanned QR code); returns the op 21 status reply. */
    fun joinGroup(groupId: Long, data: String? = null): JsonObject {
        val body = obj("id" to groupId.toString(), "token" to "", "msgType" to 113, "data" to data)
        return JsonParser.parseString(imCall(4, body.toString()).second).asJsonObject
    }

    /** A task call over the LS socket (op 252); returns {code, msg, data} with data decoded to JSON. */
    fun rpc(method: String, param: JsonObject = JsonObject()): JsonObject {
        val r = lsCall(252, obj("request_method" to method, "param" to param).toString()).getAsJsonObject("response")
        val data = r.get("data")
        if (data != null && data.isJsonPrimitive) {
            val text = if (method in server.rpc.zstdHosts) {
                String(com.github.luben.zstd.Zstd.decompress(java.util.Base64.getDecoder().decode(data.asString),
                    com.github.luben.zstd.Zstd.decompressedSize(java.util.Base64.getDecoder().decode(data.asString)).toInt()))
            } else StubCodec.b64Decode(data.asString)
            r.add("data", JsonParser.parseString(text))
        }
        return r
    }

    /** A task call over the IM socket (op 120: the SX wallet); returns {code, msg, data} with data decoded to JSON. */
    fun imTask(method: String, param: JsonObject = JsonObject(), op: Int = 120): JsonObject {
        val r = JsonParser.parseString(imCall(op, obj("request_method" to method, "param" to param).toString()).second).asJsonObject
        r.get("data")?.takeIf { it.isJsonPrimitive }?.let { r.add("data", JsonParser.parseString(StubCodec.b64Decode(it.asString))) }
        return r
    }

    /**
     * A friend request or answer as IMSocketApi sends it (LS op 250 "nf_request" {recver, method, apply_msg, ...} or
     * "nf_reply" {uid, method, bubble_id}): the JSON body RSA-encrypted with the server's app.nf.key (RSAUtils), in
     * Base64 under "keyword"; returns {code, msg, data}.
     */
    fun friendTask(method: String, body: JsonObject): JsonObject {
        val keyword = java.util.Base64.getMimeEncoder().encodeToString(
            com.jallalia.utlis.RSAUtils.encryptByPublicKey(body.toString().toByteArray(Charsets.UTF_8), server.nfKey))
        return lsCall(250, obj("request_method" to method, "param" to obj("keyword" to keyword)).toString()).getAsJsonObject("response")
    }

    // ---- the Mo wallet, red packets and transfers (as RedSocketApi sends them) ----

    /** Opens the wallet and sets the six-digit pay password (the first time; later the old one must be checked first). */
    fun openWallet(pin: String = "123456"): JsonObject {
        rpc("/mo_wallet/authOpen")
        val md5 = StubState.md5(pin)
        rpc("/mo_wallet/payPwdCheck", obj("check_type" to 0, "pass_word" to md5))
        return rpc("/mo_wallet/setOrResetPayPwd", obj("pass_word" to md5))
    }

    /** The balance in cents (total_money of /mo_wallet/index). */
    fun balance(): Long = rpc("/mo_wallet/index").getAsJsonObject("data").get("total_money").asLong

    /**
     * Recharges through a bound card: binds one if there is none, asks for the bank code (the server
     * logs it), creates the order and returns its number. The order stays unpaid until test code
     * calls server.state.setOrderPaid(orderNo), which brings the money in; [rechargeVerify] then answers 200.
     */
    fun recharge(cents: Long): String {
        var banks = rpc("/mo_wallet/bankList").getAsJsonArray("data")
        if (banks == null || banks.size() == 0) {
            rpc("/mo_wallet/bindBank", obj("bankName" to "stub bank", "bankNo" to "6222000000000000", "phone" to phone, "code" to ""))
            banks = rpc("/mo_wallet/bankList").getAsJsonArray("data")
        }
        val bank = banks[0].asJsonObject.get("record_id").asLong
        val sms = rpc("/mo_wallet/recharge/smsSend", obj("bank_rid" to bank, "amount" to cents, "is_re_send" to false, "order_no" to ""))
        val orderNo = sms.getAsJsonObject("data").get("order_no").asString
        val code = server.state.lastCode(phone) ?: error("no bank code for $phone")
        rpc("/mo_wallet/recharge/create", obj("bank_rid" to bank, "amount" to cents, "code" to code, "order_no" to orderNo))
        return orderNo
    }

    fun rechargeVerify(orderNo: String): JsonObject = rpc("/mo_wallet/recharge/rechargeVerify", obj("order_no" to orderNo))

    /**
     * Sends a red packet to one user (group = 0) or a group (packetType 1 fixed: cents each, 2 random:
     * cents in all, 3 for receiver only) and the chat message (CoinsRedNew 1026, MsgRedPacket, its id the
     * order number, as ChatMsgSendProxy.sendWalletRed sends it) that carries it; returns the reply of the create call (data.order_no).
     */
    fun sendRedPacket(to: Long, cents: Long, remark: String = "Best wishes", pin: String = "123456",
                      group: Long = 0, count: Int = 1, packetType: Int = 2): JsonObject {
        val pwd = StubState.md5(pin)
        val r = if (group == 0L) rpc("/mo_wallet/singleRedPacket/create", obj("amount" to cents, "remark" to remark, "receiver" to to, "password" to pwd))
        else rpc("/mo_wallet/groupRedPacket/create", obj("amount" to cents, "remark" to remark, "password" to pwd, "group_id" to group,
            "count" to count, "packet_type" to packetType).also { if (packetType == 3) it.addProperty("receiver", to) })
        if (r.get("code").asInt != 200) return r
        val d = r.getAsJsonObject("data")
        val msg = obj(
            "orderNo" to d.get("order_no").asString, "amount" to d.get("amount").asLong, "status" to 1, "remark" to remark,
            "receiverId" to d.get("receiver_id").asLong, "receiverName" to d.get("receiver").asString, "groupId" to group,
            "groupPacketType" to d.get("packet_type").asInt, "receiverStatus" to false,
        )
        send(if (group == 0L) to else group, "", group = group != 0L, contentType = 1026, content = msg.toString(),
            msgId = d.get("order_no").asString.toLong())
        return r
    }

    /** Opens (grabs) a red packet; data.amount is what this user got. */
    fun grabRedPacket(orderNo: String, group: Boolean = false): JsonObject =
        rpc(if (group) "/mo_wallet/groupRedPacket/receive" else "/mo_wallet/singleRedPacket/receive", obj("order_no" to orderNo))

    /** Sends a transfer and its chat message (JrWalletTransfer 1029, MsgTransfer, its id the order number); returns the create reply (data.order_no). */
    fun transfer(to: Long, cents: Long, pin: String = "123456"): JsonObject {
        val r = rpc("/mo_wallet/transfer/create", obj("amount" to cents, "receiver" to to, "password" to StubState.payPwdForm(pin)))
        if (r.get("code").asInt != 200) return r
        val no = r.getAsJsonObject("data").get("order_no").asString
        send(to, "", contentType = 1029, content = obj("no" to no, "status" to 0, "sId" to userId, "rName" to "", "amount" to cents).toString(), msgId = no.toLong())
        return r
    }

    fun receiveTransfer(orderNo: String): JsonObject = rpc("/mo_wallet/transfer/receive", obj("order_no" to orderNo))

    fun refuseTransfer(orderNo: String): JsonObject = rpc("/mo_wallet/transfer/refund", obj("order_no" to orderNo))

    /** Waits for the next pushed message. */
    fun awaitMessage(seconds: Long = 10): JsonObject? = received.poll(seconds, TimeUnit.SECONDS)

    fun close() {
        im?.close(1000, null)
        ls?.close(1000, null)
    }

    companion object {
        private val JSON = "application/json; charset=utf-8".toMediaType()
    }
}
