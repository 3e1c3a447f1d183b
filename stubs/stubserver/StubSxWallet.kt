// Stand-in server (stubs/stubserver): the "SX" wallet of the embedded pay SDK (IM op 120 /wallet/*, /recharge/*, /withdraw/*, /record/*, /history/*), answered from the stored state.
// One SX wallet per user, with its own balance (cents) and trade records, apart from the Mo wallet
// (StubWallet). A recharge goes through the pay SDK's gateway: its order stays unpaid (PROCESS, balance
// unchanged) unless test code sets it paid (StubState.setOrderPaid), after which the next call credits
// it once. A withdrawal takes the amount from the balance at once when the balance is enough, and its
// payout stays in process the same way. The /history/* calls are the older bill list's: they act on the
// bills, transfers and red packets that StubWallet keeps. Error codes are those of RedCons.WalletStatus.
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
    }

    val wallets = LinkedHashMap<Long, SxWallet>()
    val records = ArrayList<SxRecord>()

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
                    method.startsWith("/withdraw/") || method.startsWith("/record/") || method.startsWith("/history/"))
        ) return null
        settle(u.id)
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
                    (sub == null || r.tradeType.endsWith("_$sub"))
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
        "trade_sub_type" to "",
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
        val to_w = to?.let { wallets[it.id] }
        usable(w)?.let { return it }
        if (to == null) return fail(400, "user not found")
        if (to_w == null) return fail(400, "the receiver has not opened a wallet")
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
                "real_name" to maskName(to_w.realName),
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

    /** As the app shows a verified ID card (RedUtils.getIdCardByW): first and last character. */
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
