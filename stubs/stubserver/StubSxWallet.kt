// Stand-in server (stubs/stubserver): the "SX" wallet of the embedded pay SDK (IM op 120 /wallet/*, /recharge/*, /withdraw/*, /record/*, /history/*,
// and its red packets and transfers /packet/*, /transfer/*), answered from the stored state.
// One SX wallet per user, with its own balance (cents) and trade records, apart from the Mo wallet
// (StubWallet). A recharge goes through the pay SDK's gateway: its order stays unpaid (PROCESS, balance
// unchanged) unless test code sets it paid (StubState.setOrderPaid), after which the next call credits
// it once. A withdrawal takes the amount from the balance at once when the balance is enough, and its
// payout stays in process the same way. The /history/* calls are the older bill list's: they act on the
// bills, transfers and red packets that StubWallet keeps. Red packets and transfers are paid from the SX
// balance: the money leaves the sender's wallet on create (809 when it is short), a grab or receipt puts it in
// the receiver's, a refused transfer and what is left of a packet or transfer after a day go back to the
// sender (WEBOX_*_REFUND records). Error codes are those of RedCons.WalletStatus.
package stubserver

import com.google.gson.JsonObject
import java.security.SecureRandom
import java.text.SimpleDateFormat
import java.util.Date
import stubserver.StubCodec.int
import stubserver.StubCodec.long
import stubserver.StubCodec.obj
import stubserver.StubCodec.str

internal class StubSxWallet(private val s: StubServer) {

    private val state get() = s.state
    private val random = SecureRandom()
    private fun ok(data: Any? = null) = StubRpc.Res(200, "ok", if (data == null) null else StubCodec.tree(data))
    private fun fail(code: Int, msg: String) = StubRpc.Res(code, msg, null)

    class SxWallet(val user: Long, val walletId: String, val requestId: String, val created: Long = System.currentTimeMillis()) {
        var realName = ""
        var idCard = ""
        var authTimes = 0
        var upgraded = true
        var balance = 0L
    }

    /** One trade of a wallet; requestId is the order's number (StubState.orders) where there is one. */
    class SxRecord(
        val id: String, val user: Long, val tradeType: String, val direction: String, val amount: Long,
        val requestId: Long, val created: Long = System.currentTimeMillis(),
    ) {
        var status = "PROCESS"
        var completed = 0L
        var balanceAfter = 0L
        var fee = 0L
        var token = ""
        var deleted = false
        /** ONE_TO_ONE, GROUP_NORMAL or GROUP_LUCK for a red packet's records. */
        var subType = ""
    }

    /** A red packet paid from the SX balance; receiver is the one user who may open it (single or exclusive), 0 for any member. */
    class SxPacket(
        val requestId: Long, val from: Long, val type: String, val groupId: Long, val receiver: Long,
        val amount: Long, val count: Int, val title: String, val created: Long = System.currentTimeMillis(),
    ) {
        val shares = ArrayList<Long>()
        val receivers = LinkedHashMap<Long, Pair<Long, Long>>() // user -> (cents, time)
        val serials = HashMap<Long, String>()
        var refunded = false
        var refundTime = 0L
        fun left() = amount - receivers.values.sumOf { it.first }
    }

    /** A transfer paid from the SX balance; status as the app reads it: SEND waiting, SUCCESS received, REJECT refused, TIMEOUT expired. */
    class SxTransfer(val requestId: Long, val from: Long, val to: Long, val amount: Long, val created: Long = System.currentTimeMillis()) {
        var status = "SEND"
        var doneTime = 0L
    }

    val wallets = LinkedHashMap<Long, SxWallet>()
    val records = ArrayList<SxRecord>()
    val packets = LinkedHashMap<Long, SxPacket>()
    val transfers = LinkedHashMap<Long, SxTransfer>()

    /** Red packets and transfers not taken within this time go back to the sender. */
    var expireMs = 24L * 3600 * 1000

    /** Limits and fees the wallet reports and keeps (cents; rate is a fraction of the amount). */
    var rechargeLow = 1_000L
    var rechargeHeight = 5_000_000L
    var withdrawLowest = 100L
    var withdrawTallest = 5_000_000L
    var withdrawRate = "0"
    var withdrawBoundary = 100_000L
    var withdrawSmallFee = 0L
    var withdrawBigFee = 0L
    var transferDayLimit = 5_000_000L
    var transferPerLimit = 2_000_000L

    fun handle(u: StubUser, op: Int, method: String, p: JsonObject): StubRpc.Res? {
        if (op != 120 || !(method.startsWith("/wallet/") || method.startsWith("/recharge/") ||
                    method.startsWith("/withdraw/") || method.startsWith("/record/") || method.startsWith("/history/") ||
                    method.startsWith("/packet/") || method.startsWith("/transfer/"))
        ) return null
        settle(u.id)
        sweep()
        val w = wallets[u.id]
        return when (method) {
            "/wallet/create" -> create(u, w, str(p, "name")?.trim() ?: "", str(p, "id")?.trim()?.uppercase() ?: "")
            "/wallet/query" -> if (w == null) fail(201, "wallet not opened") else ok(info(u, w))
            "/wallet/upgrade" -> if (w == null) fail(201, "wallet not opened") else {
                w.upgraded = true
                ok(info(u, w))
            }

            // ---- recharge through the pay SDK's gateway: the order stays unpaid ----
            "/recharge/create" -> usable(w) ?: run {
                val amount = long(p, "amount")
                when {
                    amount <= 0 -> fail(400, "amount missing")
                    amount < rechargeLow -> fail(400, "amount below the minimum")
                    amount > rechargeHeight -> fail(400, "amount above the maximum")
                    else -> {
                        val r = newOrder(u, w!!, "sx_recharge", "WEBOX_RECHARGE", "INCREASE", amount)
                        r.balanceAfter = w.balance
                        ok(order(w, r))
                    }
                }
            }
            "/recharge/query" -> mine(u, long(p, "request_id"), "WEBOX_RECHARGE")

            // ---- withdraw: taken from the balance only when it is enough; the payout stays in process ----
            "/withdraw/create" -> usable(w) ?: run {
                val amount = long(p, "amount")
                when {
                    amount <= 0 -> fail(400, "amount missing")
                    amount < withdrawLowest -> fail(400, "amount below the minimum")
                    amount > withdrawTallest -> fail(400, "amount above the maximum")
                    amount > w!!.balance -> fail(809, "balance not enough")
                    else -> {
                        val r = newOrder(u, w, "sx_withdraw", "WEBOX_WITHHOLDING", "DECREASE", amount)
                        r.fee = fee(amount)
                        w.balance -= amount
                        r.balanceAfter = w.balance
                        ok(order(w, r))
                    }
                }
            }
            "/withdraw/query" -> mine(u, long(p, "request_id"), "WEBOX_WITHHOLDING")

            // ---- red packets paid from the balance ----
            "/packet/create" -> createPacket(u, w, p)
            "/packet/query" -> {
                val id = if (p.has("request_id")) long(p, "request_id")
                else records.firstOrNull { it.id == str(p, "trade_record_id") && it.user == u.id }?.requestId ?: 0L
                val r = packets[id]
                when {
                    r == null -> fail(400, "red packet not found")
                    r.groupId != 0L && r.from != u.id && u.id !in r.receivers && state.groups[r.groupId]?.members?.containsKey(u.id) != true ->
                        fail(810, "not in the group")
                    else -> ok(packetView(r, packetStatus(r, u.id)))
                }
            }
            "/packet/get" -> grab(u, w, packets[long(p, "request_id")])
            "/packet/unreceive" -> {
                val g = state.groups[long(p, "group_id")]
                val before = long(p, "last_time")
                if (g == null || !g.members.containsKey(u.id)) fail(810, "not in the group") else ok(
                    packets.values.filter { r ->
                        r.groupId == g.id && (before <= 0 || r.created <= before) && packetStatus(r, u.id) == "SEND"
                    }.sortedByDescending { it.created }.take(int(p, "size", 30).let { if (it <= 0) 30 else it }).map { r ->
                        obj("amount" to r.amount, "create_time" to r.created, "packet_t" to r.type, "request_id" to r.requestId,
                            "sender_id" to r.from, "title" to r.title, "status" to 1)
                    }
                )
            }

            // ---- transfers paid from the balance ----
            "/transfer/create" -> usable(w) ?: run {
                val to = state.users[long(p, "target_user_id")]
                val amount = long(p, "amount")
                val today = fmt(System.currentTimeMillis()).take(10)
                val sentToday = transfers.values.filter { it.from == u.id && fmt(it.created).startsWith(today) }.sumOf { it.amount }
                when {
                    to == null || to.id == u.id -> fail(400, "user not found")
                    wallets[to.id] == null -> fail(802, "the receiver has not opened a wallet")
                    amount <= 0 -> fail(400, "amount missing")
                    amount > transferPerLimit || sentToday + amount > transferDayLimit -> fail(400, "amount above the limit")
                    amount > w!!.balance -> fail(809, "balance not enough")
                    else -> {
                        val t = SxTransfer(state.nextId(), u.id, to.id, amount)
                        transfers[t.requestId] = t
                        w.balance -= amount
                        val r = record(u.id, "WEBOX_TRANSFER", "DECREASE", amount, t.requestId)
                        ok(order(w, r))
                    }
                }
            }
            "/transfer/query" -> {
                val t = transfers[long(p, "request_id")]
                if (t == null || (t.from != u.id && t.to != u.id)) fail(400, "transfer not found") else ok(sxTransferView(t, w))
            }
            "/transfer/recv" -> {
                val t = transfers[long(p, "request_id")]
                when {
                    t == null || t.to != u.id -> fail(400, "transfer not found")
                    t.status != "SEND" -> fail(400, "the transfer is no longer waiting")
                    else -> usable(w) ?: run {
                        t.status = "SUCCESS"
                        t.doneTime = System.currentTimeMillis()
                        w!!.balance += t.amount
                        ok(order(w!!, record(u.id, "WEBOX_TRANSFER", "INCREASE", t.amount, t.requestId)))
                    }
                }
            }
            "/transfer/refuse" -> {
                val t = transfers[long(p, "request_id")]
                when {
                    t == null || t.to != u.id -> fail(400, "transfer not found")
                    t.status != "SEND" -> fail(400, "the transfer is no longer waiting")
                    else -> {
                        val r = giveBack(t, "REJECT")
                        ok(order(wallets[t.from]!!, r))
                    }
                }
            }

            // ---- trade records ----
            "/record/list" -> ok(page(listed(u.id, p).filter { inRange(it.created, str(p, "start_time"), str(p, "end_time")) }, p).map { view(it) })
            "/record/list/month" -> ok(page(listed(u.id, p).filter { inRange(it.created, str(p, "month"), str(p, "month")) }, p).map { view(it) })
            "/record/packet/month" -> ok(
                page(listed(u.id, p).filter { it.tradeType.startsWith("WEBOX_REDPACKET") && inRange(it.created, str(p, "month"), str(p, "month")) }, p)
                    .map { view(it) }
            )
            "/wallet/history" -> ok(page(listed(u.id, p).filter { inRange(it.created, str(p, "start_time"), str(p, "end_time")) }, p).map { view(it) })
            "/record/new_statistics" -> ok(statistics(u.id, p))
            "/record/detail" -> records.firstOrNull { it.id == str(p, "trade_record_id") && it.user == u.id && !it.deleted }
                ?.let { ok(view(it)) } ?: fail(400, "record not found")
            "/record/del" -> {
                val ids = p.get("trade_record_ids")?.takeIf { it.isJsonArray }?.asJsonArray?.map { it.asString }?.toSet() ?: emptySet()
                val mine = records.filter { it.id in ids && it.user == u.id && !it.deleted }
                if (mine.isEmpty()) fail(400, "record not found") else {
                    mine.forEach { it.deleted = true }
                    ok()
                }
            }

            // ---- the older bill list (StubWallet's bills, transfers and red packets) ----
            "/history/transferI" -> transferLimits(u, w, state.users[long(p, "target_user_id")])
            "/history/transferInfo" -> {
                val t = state.transfers[long(p, "transfer_id").toString()]
                if (t == null || (t.from != u.id && t.to != u.id)) fail(400, "transfer not found") else ok(transferView(t))
            }
            "/history/withdrawRecord" -> {
                val r = records.firstOrNull { it.user == u.id && it.tradeType == "WEBOX_WITHHOLDING" && it.requestId.toString() == str(p, "order_no") }
                if (r == null) fail(400, "order not found") else ok(
                    obj(
                        "withdraw_time" to r.created,
                        "channel_recharge" to r.fee,
                        "actual_amount" to r.amount - r.fee,
                        "back_amount" to if (r.status == "FAIL") r.amount else 0L,
                        "order_no" to r.requestId.toString(),
                        "status" to when (r.status) { "SUCCESS" -> 1; "FAIL" -> 3; "CANCEL" -> 2; else -> 0 },
                        "reason" to "",
                    )
                )
            }
            "/history/delRecord" -> {
                val all = p.get("all")?.let { it.isJsonPrimitive && (it.asString == "true" || it.asString == "1") } == true
                val type = if (p.has("record_type")) int(p, "record_type") else null
                val bills = state.bills.filter { b ->
                    b.user == u.id && !b.deleted && (type == null || billType(b) == type) && (all || b.id == long(p, "id"))
                }
                if (!all && bills.isEmpty()) fail(400, "record not found") else {
                    bills.forEach { it.deleted = true }
                    ok()
                }
            }
            "/history/clearRecord" -> {
                val billTypes = ints(p, "record_ts")
                val packetTypes = ints(p, "packet_ts")
                state.bills.filter { it.user == u.id && billType(it) in billTypes }.forEach { it.deleted = true }
                state.redPackets.values.filter { r ->
                    (1 in packetTypes && r.from == u.id) || (2 in packetTypes && u.id in r.receivers)
                }.forEach { it.deletedFor.add(u.id) }
                ok()
            }
            else -> fail(404, "unknown request_method $method")
        }
    }

    // ---- wallet ----

    /** Opens the wallet, or gives an opened one its real name (once; an ID card names one wallet only). */
    private fun create(u: StubUser, old: SxWallet?, name: String, id: String): StubRpc.Res {
        if (name.isNotEmpty() || id.isNotEmpty()) {
            old?.let { it.authTimes++ }
            when {
                name.isEmpty() || id.isEmpty() -> return fail(400, "name and ID card number are both needed")
                !validIdCard(id) -> return fail(400, "invalid ID card number")
                old != null && old.idCard.isNotEmpty() && old.idCard != id -> return fail(400, "the wallet is already verified under another name")
                wallets.values.any { it.user != u.id && it.idCard == id } -> return fail(400, "the ID card is already used by another wallet")
            }
        }
        val w = old ?: SxWallet(u.id, state.nextId().toString(), state.nextId().toString()).also { wallets[u.id] = it }
        if (id.isNotEmpty() && w.idCard.isEmpty()) {
            w.realName = name
            w.idCard = id
            if (old == null) w.authTimes++
        }
        return ok(
            obj(
                "merchant_id" to com.jallalia.lib.red.RedCons.MERCHANT_ID,
                "request_id" to w.requestId,
                "wallet_id" to w.walletId,
                "wallet_status" to status(w),
                "upgrade" to if (w.upgraded) 1 else 0,
            )
        )
    }

    private fun status(w: SxWallet) = if (w.idCard.isEmpty()) "UNVERIFIED" else "NORMAL"

    /** BeanSXWalletInfo. */
    private fun info(u: StubUser, w: SxWallet) = obj(
        "auth_times" to w.authTimes,
        "balance" to w.balance,
        "b_amount" to withdrawBigFee,
        "s_amount" to withdrawSmallFee,
        "boundary" to withdrawBoundary,
        "rate" to withdrawRate,
        "lowest" to withdrawLowest,
        "tallest" to withdrawTallest,
        "recharge_low" to rechargeLow,
        "recharge_height" to rechargeHeight,
        "id_card_no" to maskId(w.idCard),
        "id_card_rz_status" to if (w.idCard.isEmpty()) "NONE" else "SUCCESS",
        "user_name" to w.realName,
        "nickname" to u.nickname,
        "wallet_id" to w.walletId,
        "wallet_status" to status(w),
        "upgrade" to if (w.upgraded) 1 else 0,
        "has_old_record" to if (state.bills.any { it.user == u.id && !it.deleted }) 1 else 0,
        "tip" to "",
    )

    /** Money moves only through an opened wallet with a real name. */
    private fun usable(w: SxWallet?): StubRpc.Res? = when {
        w == null -> fail(201, "wallet not opened")
        w.idCard.isEmpty() -> fail(401, "real-name authentication needed")
        else -> null
    }

    private fun fee(amount: Long): Long {
        val rate = withdrawRate.toDoubleOrNull() ?: 0.0
        return Math.round(amount * rate) + if (amount >= withdrawBoundary) withdrawBigFee else withdrawSmallFee
    }

    /** An order of the pay SDK: its number in StubState.orders (so test code can set it paid) and its record. */
    private fun newOrder(u: StubUser, w: SxWallet, kind: String, tradeType: String, direction: String, amount: Long): SxRecord {
        val o = StubOrder(state.nextId().toString(), u.id, kind, amount, w.walletId)
        state.orders[o.id] = o
        val r = SxRecord(state.nextId().toString(), u.id, tradeType, direction, amount, o.id.toLong())
        r.token = ByteArray(16).also { random.nextBytes(it) }.joinToString("") { String.format("%02x", it) }
        records.add(r)
        return r
    }

    /** BeanSX: what the app hands to the pay SDK (WalletPay.evoke) to pay or confirm the order. */
    private fun order(w: SxWallet, r: SxRecord) = obj(
        "create_time" to fmt(r.created),
        "createStatus" to "SUCCESS",
        "merchantId" to com.jallalia.lib.red.RedCons.MERCHANT_ID,
        "request_id" to r.requestId.toString(),
        "status" to r.status,
        "token" to r.token,
        "walletId" to w.walletId,
    )

    /** An order that test code set paid reaches the wallet once: a recharge is credited, a payout arrives. */
    private fun settle(user: Long) {
        val w = wallets[user] ?: return
        records.filter { it.user == user && it.status == "PROCESS" && state.orders[it.requestId.toString()]?.paid == true }.forEach { r ->
            if (r.tradeType == "WEBOX_RECHARGE") {
                w.balance += r.amount
                r.balanceAfter = w.balance
            }
            r.status = "SUCCESS"
            r.completed = System.currentTimeMillis()
        }
    }

    private fun mine(u: StubUser, requestId: Long, tradeType: String): StubRpc.Res =
        records.firstOrNull { it.user == u.id && it.requestId == requestId && it.tradeType == tradeType }
            ?.let { ok(view(it)) } ?: fail(400, "order not found")

    // ---- red packets and transfers ----

    /** A finished trade of the balance (a red packet or a transfer), recorded with the balance after it. */
    private fun record(user: Long, tradeType: String, direction: String, amount: Long, requestId: Long, subType: String = ""): SxRecord {
        val r = SxRecord(state.nextId().toString(), user, tradeType, direction, amount, requestId)
        r.subType = subType
        r.status = "SUCCESS"
        r.completed = r.created
        r.balanceAfter = wallets[user]?.balance ?: 0L
        r.token = ByteArray(16).also { random.nextBytes(it) }.joinToString("") { String.format("%02x", it) }
        records.add(r)
        return r
    }

    /**
     * Creates a red packet and pays it from the balance at once. amount is the packet's total in cents; a
     * GROUP_NORMAL packet splits it evenly, a GROUP_LUCK one at random, each share at least a cent. A
     * receiver_id in a group makes the packet that member's alone (one share).
     */
    private fun createPacket(u: StubUser, w: SxWallet?, p: JsonObject): StubRpc.Res {
        usable(w)?.let { return it }
        val type = when (val t = str(p, "packet_type") ?: "") { "SINGLE" -> "ONE_TO_ONE"; else -> t }
        val amount = long(p, "amount")
        val groupId = long(p, "group_id")
        val receiver = str(p, "receiver_id")?.toLongOrNull() ?: 0L
        val g = state.groups[groupId]
        val count = if (type == "ONE_TO_ONE" || receiver != 0L) 1 else int(p, "count", 1)
        return when {
            type !in setOf("ONE_TO_ONE", "GROUP_NORMAL", "GROUP_LUCK") -> fail(400, "unknown packet type")
            type == "ONE_TO_ONE" && (state.users[receiver] == null || receiver == u.id) -> fail(400, "receiver not found")
            type != "ONE_TO_ONE" && (g == null || !g.members.containsKey(u.id)) -> fail(810, "not in the group")
            type != "ONE_TO_ONE" && receiver != 0L && !g!!.members.containsKey(receiver) -> fail(810, "the receiver is not in the group")
            amount <= 0 || count <= 0 -> fail(400, "amount or count missing")
            amount < count -> fail(400, "each share needs at least 0.01")
            amount > w!!.balance -> fail(809, "balance not enough")
            else -> {
                val r = SxPacket(state.nextId(), u.id, type, if (type == "ONE_TO_ONE") 0L else groupId, receiver, amount, count,
                    str(p, "title") ?: "")
                r.shares.addAll(split(amount, count, type == "GROUP_LUCK"))
                packets[r.requestId] = r
                w.balance -= amount
                ok(order(w, record(u.id, "WEBOX_REDPACKET", "DECREASE", amount, r.requestId, type)))
            }
        }
    }

    private fun split(total: Long, count: Int, luck: Boolean): List<Long> {
        if (!luck || count == 1) return List(count) { if (it < total % count) total / count + 1 else total / count }
        val out = ArrayList<Long>()
        var left = total
        for (i in count downTo 2) {
            // at random up to twice the average of what is left, leaving a cent for each other share
            val max = minOf(left - (i - 1), maxOf(1L, 2 * left / i))
            val share = 1 + (random.nextDouble() * max).toLong().coerceIn(0, max - 1)
            out.add(share)
            left -= share
        }
        out.add(left)
        out.shuffle(random)
        return out
    }

    /** The packet's order_status as one user sees it (RedUtils.getRedStatus). */
    private fun packetStatus(r: SxPacket, user: Long): String = when {
        user in r.receivers -> "GET"
        r.type == "ONE_TO_ONE" && r.receivers.isNotEmpty() -> "GET"
        r.refunded -> "TIMEOUT"
        r.receivers.size >= r.count -> "SUCCESS"
        r.receiver != 0L && user != r.receiver && user != r.from -> "PERMISSION"
        else -> "SEND"
    }

    /** Opens a packet: the next share goes to the user's balance; GET, or END when it was the last one. */
    private fun grab(u: StubUser, w: SxWallet?, r: SxPacket?): StubRpc.Res {
        if (r == null) return fail(400, "red packet not found")
        usable(w)?.let { return it }
        if (u.id in r.receivers) return fail(400, "already received")
        if (r.receiver != 0L && u.id != r.receiver) return fail(803, "this red packet is for someone else")
        if (r.groupId != 0L && state.groups[r.groupId]?.members?.containsKey(u.id) != true) return fail(810, "not in the group")
        val status = packetStatus(r, u.id)
        if (status != "SEND") return ok(packetView(r, status))
        val cents = r.shares[r.receivers.size]
        val now = System.currentTimeMillis()
        r.receivers[u.id] = cents to now
        w!!.balance += cents
        r.serials[u.id] = record(u.id, "WEBOX_REDPACKET", "INCREASE", cents, r.requestId, r.type).id
        return ok(packetView(r, if (r.receivers.size >= r.count) "END" else "GET"))
    }

    /** BeanSxRedInfo. */
    private fun packetView(r: SxPacket, status: String) = obj(
        "amount" to r.amount,
        "create_date_time" to fmt(r.created),
        "debit_date_time" to fmt(r.created),
        "order_status" to status,
        "packet_count" to r.count,
        "packet_type" to r.type,
        "payment_type" to "BALANCE",
        "request_id" to r.requestId,
        "sender_id" to r.from,
        "title" to r.title,
        "receivers" to r.receivers.map { (id, v) ->
            obj(
                "amount" to v.first,
                "complete_date_time" to fmt(v.second),
                "serial_number" to (r.serials[id] ?: ""),
                "wallet_id" to (wallets[id]?.walletId ?: ""),
                "avatar" to (state.users[id]?.icon ?: ""),
                "user_id" to id,
                "username" to (state.users[id]?.nickname ?: ""),
            )
        },
    )

    /** BeanSxTransferInfo, with the asking user's balance. */
    private fun sxTransferView(t: SxTransfer, w: SxWallet?) = obj(
        "amount" to t.amount,
        "create_time" to fmt(t.created),
        "order_status" to t.status,
        "request_id" to t.requestId.toString(),
        "new_request_id" to t.requestId.toString(),
        "balance" to (w?.balance ?: 0L),
        "sender_id" to t.from,
        "receiver_id" to t.to,
        "sender_nick_name" to (state.users[t.from]?.nickname ?: ""),
        "receiver_nick_name" to (state.users[t.to]?.nickname ?: ""),
        "sender_real_name" to maskName(wallets[t.from]?.realName ?: ""),
        "receiver_real_name" to maskName(wallets[t.to]?.realName ?: ""),
        "complete_date_time" to if (t.doneTime > 0) fmt(t.doneTime) else "",
    )

    /** A transfer goes back to the sender's balance (refused or expired). */
    private fun giveBack(t: SxTransfer, status: String): SxRecord {
        t.status = status
        t.doneTime = System.currentTimeMillis()
        wallets[t.from]?.let { it.balance += t.amount }
        return record(t.from, "WEBOX_TRANSFER_REFUND", "INCREASE", t.amount, t.requestId)
    }

    /** What is left of packets and transfers older than expireMs goes back to their senders. */
    private fun sweep() {
        val now = System.currentTimeMillis()
        packets.values.filter { !it.refunded && it.receivers.size < it.count && now - it.created > expireMs }.forEach { r ->
            r.refunded = true
            r.refundTime = now
            wallets[r.from]?.let { it.balance += r.left() }
            record(r.from, "WEBOX_REDPACKET_REFUND", "INCREASE", r.left(), r.requestId, r.type)
        }
        transfers.values.filter { it.status == "SEND" && now - it.created > expireMs }.forEach { giveBack(it, "TIMEOUT") }
    }

    // ---- records ----

    /** Records shown in the lists: not deleted, and a recharge only once it is paid; filtered by type and direction. */
    private fun listed(user: Long, p: JsonObject): List<SxRecord> {
        val type = tradeType(str(p, "trade_type"))
        val direction = str(p, "direction")?.let { if (it == "IN") "INCREASE" else if (it == "OUT") "DECREASE" else it }
        val sub = str(p, "trade_sub_type")?.takeIf { it.isNotEmpty() && it != "ALL" }
        return records.filter { r ->
            r.user == user && !r.deleted && !(r.tradeType == "WEBOX_RECHARGE" && r.status == "PROCESS") &&
                    (type == null || r.tradeType == type || r.tradeType.startsWith(type + "_")) &&
                    (direction == null || r.direction == direction) &&
                    (sub == null || r.tradeType.endsWith("_$sub") || r.subType == sub ||
                            (sub == "SINGLE" && r.subType == "ONE_TO_ONE") || (sub == "GROUP" && r.subType.startsWith("GROUP_")))
        }.sortedByDescending { it.created }
    }

    /** The short names of the API (RECHARGE, WITHDRAW, TRANSFER, PACKET) or the SDK's own; null for all. */
    private fun tradeType(t: String?): String? = when (t) {
        null, "", "ALL" -> null
        "RECHARGE" -> "WEBOX_RECHARGE"
        "WITHDRAW" -> "WEBOX_WITHHOLDING"
        "TRANSFER" -> "WEBOX_TRANSFER"
        "PACKET" -> "WEBOX_REDPACKET"
        else -> t
    }

    /** BeanSxBill. */
    private fun view(r: SxRecord) = obj(
        "trade_record_id" to r.id,
        "serial_number" to r.id,
        "request_id" to r.requestId,
        "new_request_id" to r.requestId.toString(),
        "trade_type" to r.tradeType,
        "trade_sub_type" to r.subType,
        "direction" to r.direction,
        "order_status" to r.status,
        "amount" to r.amount,
        "arrival_amount" to r.amount - r.fee,
        "cover_amount" to 0,
        "balance" to r.balanceAfter,
        "create_time" to fmt(r.created),
        "complete_time" to if (r.completed > 0) fmt(r.completed) else "",
        "payment_type" to "",
        "payment_object" to "",
    )

    /** Totals per month and direction, months in order. */
    private fun statistics(user: Long, p: JsonObject): List<JsonObject> {
        val from = str(p, "start_month")
        val to = str(p, "end_month")
        return listed(user, p).filter { inRange(it.created, from, to) }
            .groupBy { fmt(it.created).take(7) to it.direction }
            .toSortedMap(compareBy<Pair<String, String>> { it.first }.thenBy { it.second })
            .map { (k, list) ->
                obj("direction" to k.second, "totalAmount" to list.sumOf { it.amount }, "totalCount" to list.size.toString(), "tradeMonth" to k.first)
            }
    }

    // ---- the older bill list ----

    /** The transfer limits of the SX wallet, with the receiver's names. */
    private fun transferLimits(u: StubUser, w: SxWallet?, to: StubUser?): StubRpc.Res {
        val toWallet = to?.let { wallets[it.id] }
        usable(w)?.let { return it }
        if (to == null) return fail(400, "user not found")
        if (toWallet == null) return fail(400, "the receiver has not opened a wallet")
        val today = fmt(System.currentTimeMillis()).take(10)
        val sentToday = records.filter { it.user == u.id && it.tradeType == "WEBOX_TRANSFER" && it.direction == "DECREASE" && fmt(it.created).startsWith(today) }
            .sumOf { it.amount }
        return ok(
            obj(
                "amount" to w!!.balance,
                "day_height" to transferDayLimit,
                "per_limit" to transferPerLimit,
                "lowest" to 1,
                "nonce" to ByteArray(8).also { random.nextBytes(it) }.joinToString("") { String.format("%02x", it) },
                "real_name" to maskName(toWallet.realName),
                "nick_name" to to.nickname,
                "usable_am" to maxOf(0L, transferDayLimit - sentToday),
                "user_icon" to to.icon,
                "user_id" to to.id,
            )
        )
    }

    /** BeanTransferInfo; status as RedCons.TRANSFER_STATUS_*: 0 waiting, 1 received, 6 returned, 7 expired. */
    private fun transferView(t: StubTransfer) = obj(
        "transfer_id" to t.id,
        "amount" to t.cents,
        "status" to when (t.status) { 1 -> 1; 2 -> 6; 3 -> 7; else -> 0 },
        "create_time" to t.created,
        "receive_time" to if (t.status == 1) t.doneTime else 0L,
        "refund_time" to if (t.status == 2 || t.status == 3) t.doneTime else 0L,
        "sender_id" to t.from,
        "receiver_id" to t.to,
        "sender_nick_name" to (state.users[t.from]?.nickname ?: ""),
        "receiver_nick_name" to (state.users[t.to]?.nickname ?: ""),
        "sender_real_name" to maskName(wallets[t.from]?.realName ?: ""),
        "receiver_real_name" to maskName(wallets[t.to]?.realName ?: ""),
    )

    /** A bill as the older list types it: 1 income, 2 spending, 3 withdrawal. */
    private fun billType(b: StubBill) = when {
        b.kind == "withdraw" -> 3
        b.income -> 1
        else -> 2
    }

    // ---- helpers ----

    private fun ints(p: JsonObject, key: String): Set<Int> =
        p.get(key)?.takeIf { it.isJsonArray }?.asJsonArray?.mapNotNull { it.asString.toIntOrNull() }?.toSet() ?: emptySet()

    private fun fmt(ms: Long): String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date(ms))

    /** True when the time falls between the two bounds ("yyyy-MM", "yyyy-MM-dd" or a full time, each inclusive). */
    private fun inRange(ms: Long, from: String?, to: String?): Boolean {
        val t = fmt(ms)
        return (from.isNullOrEmpty() || t.take(from.length) >= from) && (to.isNullOrEmpty() || t.take(to.length) <= to)
    }

    /** One page (page from 1, 20 a page unless size says otherwise). */
    private fun <T> page(list: List<T>, p: JsonObject): List<T> {
        val index = maxOf(1, int(p, "page", 1))
        val size = int(p, "size", 20).let { if (it <= 0) 20 else it }
        return list.drop((index - 1) * size).take(size)
    }

    /** As the app shows a verified ID card (RedUtils.maskIdCard): first and last character. */
    private fun maskId(id: String) = if (id.isEmpty()) "" else id.first() + "****************" + id.last()

    private fun maskName(name: String) = if (name.length <= 1) name else "*".repeat(name.length - 1) + name.last()

    /** A mainland ID card number: 15 digits, or 17 digits and the GB 11643 check character. */
    private fun validIdCard(id: String): Boolean {
        if (Regex("\\d{15}").matches(id)) return true
        if (!Regex("\\d{17}[\\dX]").matches(id)) return false
        val weights = intArrayOf(7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2)
        val sum = (0 until 17).sumOf { (id[it] - '0') * weights[it] }
        return "10X98765432"[sum % 11] == id[17]
    }
}
