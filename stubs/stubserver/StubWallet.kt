// Stand-in server (stubs/stubserver): the Mo wallet, red packets and transfers, as the app's
// RedSocketApi asks for them (LS op 252 "/mo_wallet/...", and the older LS op 120 "p_*" and "m_deny_*"
// calls). Balances are in cents and move for real: a red packet or transfer takes the money from the
// sender's balance at once, a grab or receipt adds it to the receiver's, and what is left after a day
// goes back to the sender. Recharges go through a bank and stay unpaid (in process) unless test code sets
// the order paid (StubState.setOrderPaid), which credits the balance and records the bill at once;
// withdrawals stay in process. Error codes are those of RedCons.WalletStatus.
package stubserver

import com.google.gson.JsonObject
import java.security.SecureRandom
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import stubserver.StubCodec.int
import stubserver.StubCodec.long
import stubserver.StubCodec.longs
import stubserver.StubCodec.obj
import stubserver.StubCodec.str

internal class StubWallet(private val s: StubServer) {

    private val state get() = s.state
    private val random = SecureRandom()
    private fun ok(data: Any? = null) = StubRpc.Res(200, "ok", if (data == null) null else StubCodec.tree(data))
    private fun fail(code: Int, msg: String) = StubRpc.Res(code, msg, null)

    /** Red packets and transfers not taken within this time go back to the sender. */
    var expireMs = 24L * 3600 * 1000
    /** Limits the wallet reports and keeps (cents). */
    var dayTransferLimit = 5_000_000L
    var singleRedMax = 20_000L
    var groupRedMaxCount = 100
    var withdrawMin = 100L

    /** Wrong pay passwords allowed before the password is locked (812) until it is set again. */
    private val maxPwdErrors = 5

    /** The tips the wallet shows for top-up and withdraw (the home screen's dialogs, the top-up screen). */
    var rechargeTip = "Top up from a bound bank card. The money reaches your balance once the bank has confirmed the payment."
    var withdrawTip = "Withdrawals go to a bound bank card and arrive once the bank has paid them out."

    /** Whether the wallet's top-up and withdraw ask for VIP first (/vip/switch); off, as no VIP module is in the app. */
    var vipSwitch = false

    /** Whether red packets may be sent (config `switch`); off, their check and create are refused with 801. */
    var redPackets = true

    /**
     * How transfers are paid (config pay_type): 1 through the SX pay SDK, 2 from this wallet (the pay-password
     * dialog). The wallet the Mine tab opens is this one.
     */
    var transferPayType = 2

    init {
        state.onOrderPaid.add { creditIfPaid(it) }
    }

    fun handle(u: StubUser, op: Int, method: String, p: JsonObject): StubRpc.Res? {
        if (!method.startsWith("/mo_wallet/") && method != "/wx/query_status" && method != "/vip/switch" && op != 120) return null
        sweep()
        if (!redPackets && Regex("/mo_wallet/(single|group)RedPacket/(check|create)").matches(method)) return fail(801, "red packets are turned off")
        return when (method) {
            // the signed-in user's wallet, opened at its first look: the app opens it no other way
            "/mo_wallet/index" -> {
                u.walletOpen = true
                ok(walletInfo(u))
            }
            "/mo_wallet/authOpen" -> {
                u.walletOpen = true
                ok()
            }
            "/mo_wallet/config" -> ok(if (p.has("switch_type")) configV2(u) else config(u))
            "/mo_wallet/setOrResetPayPwd" -> setPayPwd(u, str(p, "pass_word") ?: "")
            "/mo_wallet/setOrResetPayPwdCheck" -> {
                val phone = str(p, "phone") ?: ""
                if (phone != u.phone || !state.useCode(phone, str(p, "code") ?: "")) fail(400, "wrong or expired code")
                else {
                    u.payPwdVerifiedAt = System.currentTimeMillis()
                    ok()
                }
            }
            "/mo_wallet/payPwdCheck" -> payPwdCheck(u, int(p, "check_type"), str(p, "pass_word") ?: "")
            "/mo_wallet/get-user-payment" -> {
                val name = str(p, "payment_name") ?: ""
                val cfg = u.settings["payment:$name"] as? JsonObject
                if (cfg == null) ok(null) else ok(cfg)
            }
            "/mo_wallet/set-user-payment" -> {
                val name = str(p, "payment_name") ?: ""
                val old = u.settings["payment:$name"] as? JsonObject
                val now = fmt(System.currentTimeMillis())
                u.settings["payment:$name"] = obj(
                    "config" to (p.get("config")?.takeIf { it.isJsonObject } ?: JsonObject()),
                    "created_at" to (str(old, "created_at") ?: now),
                    "id" to (long(old, "id").takeIf { it > 0 } ?: state.nextId()),
                    "is_deleted" to 0,
                    "payment_name" to name,
                    "status" to 1,
                    "total_set_count" to int(old, "total_set_count") + 1,
                    "updated_at" to now,
                    "user_id" to u.id,
                )
                ok("ok")
            }

            // ---- bank cards ----
            "/mo_wallet/bankList" -> ok(u.banks.map { bankView(it) })
            "/mo_wallet/bindBank" -> {
                val no = str(p, "bankNo") ?: ""
                val phone = str(p, "phone") ?: ""
                val code = str(p, "code") ?: ""
                when {
                    no.length < 8 -> fail(400, "bank card number missing")
                    code.isNotEmpty() && !state.useCode(phone, code) -> fail(400, "wrong or expired code")
                    u.banks.any { it.number == no } -> fail(400, "card already bound")
                    else -> {
                        val b = StubBank(state.nextId(), str(p, "bankName") ?: "", no, phone)
                        u.banks.add(b)
                        ok(obj("id" to b.id, "bank_name" to b.name, "bank_num" to b.number, "phone" to b.phone))
                    }
                }
            }
            "/mo_wallet/unbindBank" -> withPwdForm(u, str(p, "password")) {
                if (u.banks.removeIf { it.id == long(p, "record_id") }) ok() else fail(400, "card not found")
            }
            "/mo_wallet/cardImageUpload" -> {
                u.settings["card_images"] = obj("front" to (str(p, "card_front")?.length ?: 0), "back" to (str(p, "card_back")?.length ?: 0))
                ok()
            }

            // ---- recharge (through a bank: answers unpaid) and withdraw ----
            "/mo_wallet/recharge/smsSend" -> {
                val bank = u.banks.firstOrNull { it.id == long(p, "bank_rid") }
                if (bank == null) fail(400, "card not found") else {
                    val no = str(p, "order_no")?.takeIf { it.isNotEmpty() && state.orders.containsKey(it) }
                        ?: newOrder(u, "recharge", long(p, "amount"), "bank ${bank.id}").id
                    state.makeCode(bank.phone, 6)
                    ok(obj("phone" to bank.phone, "order_no" to no))
                }
            }
            "/mo_wallet/recharge/create" -> {
                val bank = u.banks.firstOrNull { it.id == long(p, "bank_rid") }
                val o = state.orders[str(p, "order_no") ?: ""]
                when {
                    bank == null -> fail(400, "card not found")
                    o == null || o.user != u.id -> fail(400, "order not found")
                    !state.useCode(bank.phone, str(p, "code") ?: "") -> fail(400, "wrong or expired code")
                    else -> ok(obj("order_no" to o.id))
                }
            }
            "/mo_wallet/recharge/detail" -> mine(u, str(p, "order_no")) { o ->
                creditIfPaid(o)
                ok(orderRecord(o, "Recharge"))
            }
            "/mo_wallet/recharge/rechargeVerify" -> mine(u, str(p, "order_no")) { o ->
                creditIfPaid(o)
                // 300: still in process (WalletRechargeActivity.queryResult)
                if (o.paid) ok() else fail(300, "the payment has not arrived yet")
            }
            "/vip/switch" -> ok(vipSwitch)
            "/wx/query_status" -> mine(u, str(p, "request_id")) { o ->
                creditIfPaid(o)
                ok(obj("paymentModeAlias" to "wx", "status" to if (o.paid) "SUCCESS" else "WAIT_PAY", "msg" to if (o.paid) "paid" else "not paid"))
            }
            "/mo_wallet/withdraw/check" -> {
                val amount = long(p, "amount")
                when {
                    !u.walletOpen -> fail(802, "wallet not opened")
                    u.banks.none { it.id == long(p, "bank_rid") } -> fail(400, "card not found")
                    amount < withdrawMin -> fail(400, "amount below the minimum")
                    amount > u.balanceCents -> fail(809, "balance not enough")
                    else -> ok()
                }
            }
            "/mo_wallet/withdraw/create" -> {
                val amount = long(p, "amount")
                val bank = u.banks.firstOrNull { it.id == long(p, "bank_rid") }
                when {
                    !u.walletOpen -> fail(802, "wallet not opened")
                    bank == null -> fail(400, "card not found")
                    amount < withdrawMin -> fail(400, "amount below the minimum")
                    amount > u.balanceCents -> fail(809, "balance not enough")
                    else -> withPwdForm(u, str(p, "password")) {
                        // The payout goes through the bank; it stays in process (unpaid) here.
                        val o = newOrder(u, "withdraw", amount, "bank ${bank.id}")
                        u.balanceCents -= amount
                        state.addBill(u.id, "withdraw", amount, o.id, income = false, changeType = 1)
                        ok(obj("order_no" to o.id))
                    }
                }
            }
            "/mo_wallet/withdraw/detail" -> mine(u, str(p, "order_no")) { ok(orderRecord(it, "Withdraw")) }
            "/mo_wallet/withdraw/verify" -> mine(u, str(p, "order_no")) { o ->
                if (o.paid) ok() else fail(400, "the withdrawal is still in process")
            }
            "/mo_wallet/withdraw/record" -> {
                val list = state.bills.filter { it.user == u.id && it.kind == "withdraw" && !it.deleted && inMonth(it.time, p) }
                    .sortedByDescending { it.time }
                ok(page(list, p).map { b -> state.orders[b.ref]?.let { orderRecord(it, "Withdraw", b) } ?: billRecord(b, true) })
            }
            "/mo_wallet/withdraw/deleteRecord" -> deleteBill(u, long(p, "record_id"))

            // ---- bills ----
            "/mo_wallet/incomeOrExpenditureRecord" -> {
                val income = int(p, "record_type", 1) == 1
                val list = state.bills.filter { it.user == u.id && !it.deleted && it.income == income && inMonth(it.time, p) }
                    .sortedByDescending { it.time }
                // The month lists read times as text (BeanMoRecord), the bill list as ms (BeanBillV2).
                ok(page(list, p).map { billRecord(it, p.has("year")) })
            }
            "/mo_wallet/deleteIncomeOrExpendRecord" -> deleteBill(u, long(p, "record_id"))

            // ---- single red packets ----
            "/mo_wallet/singleRedPacket/check" -> {
                val amount = long(p, "amount")
                canPay(u, amount) ?: if (amount > singleRedMax) fail(400, "amount above the limit") else ok()
            }
            "/mo_wallet/singleRedPacket/create" -> {
                val amount = long(p, "amount")
                val to = state.users[long(p, "receiver")]
                when {
                    to == null || to.id == u.id -> fail(400, "receiver not found")
                    amount > singleRedMax -> fail(400, "amount above the limit")
                    else -> canPay(u, amount) ?: withPwdMd5(u, str(p, "password")) {
                        val r = StubRedPacket(state.nextId().toString(), u.id, 0, to.id, amount, 1, 0, str(p, "remark") ?: "")
                        r.shares.add(amount)
                        pay(u, r)
                        ok(created(r))
                    }
                }
            }
            "/mo_wallet/singleRedPacket/receive" -> packet(str(p, "order_no")) { grab(u, it) }
            "/mo_wallet/singleRedPacket/detail" -> packet(str(p, "order_no")) { r ->
                if (r.groupId != 0L) ok(groupDetail(u, r, 0)) else if (u.id != r.from && u.id != r.toUser) fail(803, "no permission") else ok(singleDetail(r))
            }
            "/mo_wallet/singleRedPacket/record" -> {
                val income = int(p, "record_type", 1) == 1
                val list = redRecords(u, income).filter { inMonth(it.second, p) }
                ok(
                    obj(
                        "total_count" to list.size,
                        "total_amount" to list.sumOf { it.third },
                        "record_list" to page(list, p).map { redRecord(u, it.first, income, text = true) },
                    )
                )
            }
            "/mo_wallet/redPacketRecord" -> {
                val income = int(p, "record_type", 1) == 1
                val list = redRecords(u, income)
                ok(
                    obj(
                        "total_count" to list.size,
                        "total_amount" to list.sumOf { it.third },
                        "record_list" to page(list, p).map { redRecord(u, it.first, income, text = false) },
                    )
                )
            }
            "/mo_wallet/singleRedPacket/delete_record" -> packet(str(p, "order_no") ?: str(p, "orderNo")) { r ->
                if (u.id != r.from && u.id !in r.receivers) fail(803, "no permission") else {
                    r.deletedFor.add(u.id)
                    ok()
                }
            }

            // ---- group red packets ----
            "/mo_wallet/groupRedPacket/check" -> groupRedCheck(u, p)
            "/mo_wallet/groupRedPacket/create" -> groupRedCheck(u, p).let { chk ->
                if (chk.code != 200) chk else withPwdMd5(u, str(p, "password")) {
                    val g = state.groups[long(p, "group_id")]!!
                    val type = int(p, "packet_type")
                    val count = if (type == 3) 1 else int(p, "count")
                    val total = total(type, long(p, "amount"), count)
                    val to = if (type == 3) long(p, "receiver") else 0L
                    if (type == 3 && to !in g.members) fail(400, "receiver is not in the group") else {
                        val r = StubRedPacket(state.nextId().toString(), u.id, g.id, to, total, count, type, str(p, "remark") ?: "")
                        r.shares.addAll(split(total, count, type))
                        pay(u, r)
                        ok(created(r))
                    }
                }
            }
            "/mo_wallet/groupRedPacket/receive" -> packet(str(p, "order_no")) { grab(u, it) }
            "/mo_wallet/groupRedPacket/detail" -> packet(str(p, "order_no")) { r ->
                if (r.groupId == 0L) ok(singleDetail(r)) else if (state.groups[r.groupId]?.members?.containsKey(u.id) != true && u.id != r.from) fail(810, "not in the group")
                else ok(groupDetail(u, r, 0))
            }
            "/mo_wallet/groupRedPacket/receiveRecord" -> packet(str(p, "order_no")) { r ->
                ok(receiveInfo(r, long(p, "next_id").toInt()))
            }

            // ---- transfers ----
            "/mo_wallet/transfer/check" -> {
                val amount = long(p, "amount")
                canPay(u, amount) ?: if (amount > dayTransferLimit - transferredToday(u)) fail(400, "above the daily transfer limit") else ok(limits(u))
            }
            "/mo_wallet/transfer/create" -> {
                val amount = long(p, "amount")
                val to = state.users[long(p, "receiver")]
                when {
                    to == null || to.id == u.id -> fail(400, "receiver not found")
                    amount > dayTransferLimit - transferredToday(u) -> fail(400, "above the daily transfer limit")
                    else -> canPay(u, amount) ?: withPwdForm(u, str(p, "password")) {
                        val t = StubTransfer(state.nextId().toString(), u.id, to.id, amount, str(p, "remark") ?: "")
                        state.transfers[t.id] = t
                        u.balanceCents -= amount
                        state.addBill(u.id, "transfer", amount, t.id, income = false, changeType = 3, peer = to.id)
                        ok(obj("order_no" to t.id) .also { o -> limits(u).entrySet().forEach { (k, v) -> o.add(k, v) } })
                    }
                }
            }
            "/mo_wallet/transfer/receive" -> transfer(str(p, "order_no")) { t ->
                when {
                    u.id != t.to -> fail(803, "no permission")
                    t.status != 0 -> fail(400, "the transfer is already " + transferStatus(t))
                    else -> {
                        val to = state.users[t.to]!!
                        to.balanceCents += t.cents
                        t.status = 1
                        t.doneTime = System.currentTimeMillis()
                        state.addBill(to.id, "transfer", t.cents, t.id, income = true, changeType = 3, peer = t.from)
                        ok(obj("code" to 200, "msg" to "ok"))
                    }
                }
            }
            "/mo_wallet/transfer/refund" -> transfer(str(p, "order_no")) { t ->
                when {
                    u.id != t.to -> fail(803, "no permission")
                    t.status != 0 -> fail(400, "the transfer is already " + transferStatus(t))
                    else -> {
                        refundTransfer(t, 2)
                        ok(obj("code" to 200, "msg" to "ok"))
                    }
                }
            }
            "/mo_wallet/transfer/detail" -> transfer(str(p, "order_no")) { t ->
                if (u.id != t.from && u.id != t.to) fail(803, "no permission") else ok(transferDetail(u, t))
            }
            "/mo_wallet/transfer/rule" -> {
                val to = state.users[long(p, "user_id")]
                if (!u.walletOpen) fail(802, "wallet not opened") else if (to == null) fail(400, "user not found") else ok(
                    obj(
                        "amount" to u.balanceCents,
                        "day_height" to dayTransferLimit,
                        "height" to dayTransferLimit,
                        "low" to 1,
                        "nonce" to java.util.UUID.randomUUID().toString(),
                        "real_name" to "",
                        "nick_name" to nick(to.id),
                        "usable_am" to maxOf(0L, dayTransferLimit - transferredToday(u)),
                        "user_icon" to to.icon,
                        "user_id" to to.id,
                    )
                )
            }

            // ---- the older LS op 120 calls: red packet status, records, who may open group packets ----
            "p_status" -> packet(str(p, "packet_id")) { ok(redStatus(it)) }
            "p_del" -> {
                val all = p.get("all")?.let { it.isJsonPrimitive && (it.asString == "true" || it.asString == "1") } == true
                val sent = int(p, "t") == 0
                state.redPackets.values.filter { r ->
                    (all || r.id == str(p, "id")) && if (sent) r.from == u.id else u.id in r.receivers
                }.forEach { it.deletedFor.add(u.id) }
                ok()
            }
            "p_detail" -> packet(str(p, "packet_id")) { r ->
                val g = state.groups[r.groupId]
                if (u.id != r.from && u.id !in r.receivers && (if (r.groupId == 0L) u.id != r.toUser else g?.members?.containsKey(u.id) != true))
                    fail(803, "this red packet is not for you")
                else ok(
                    obj(
                        "sender_id" to r.from,
                        "receivers" to r.receivers.map { (id, v) ->
                            obj("amount" to v.first, "receive_time" to fmt(v.second), "receiver_id" to id,
                                "receiverAccount" to (state.users[id]?.account ?: ""))
                        },
                        "title" to r.greeting,
                        "create_time" to fmt(r.created),
                        "status" to redStatus(r),
                        "count" to r.count,
                        "amount" to r.totalCents,
                    )
                )
            }
            "p_recvs", "p_sends" -> {
                val income = method == "p_recvs"
                val all = redRecords(u, income)
                ok(
                    obj(
                        (if (income) "recvs" else "sends") to page(all, p).map { (r, time, cents) ->
                            obj(
                                "id" to r.id.toLong(), "order_no" to r.id, "packet_id" to r.id.toLong(),
                                // packet_t as the list reads it: 1 single, 3 lucky, 5 fixed
                                "packet_t" to if (r.groupId == 0L) 1 else if (r.kind == 2) 3 else 5,
                                "user_id" to r.from, "amount" to cents, "packet_total" to r.count, "packet_recv" to r.receivers.size,
                                "status" to redStatus(r), "create_time" to fmt(time),
                            )
                        },
                        "total_amount" to all.sumOf { it.third },
                        "total_num" to all.size,
                    )
                )
            }
            "m_deny_list" -> inGroup(u, p) { g ->
                ok(g.redDeny.mapNotNull { state.users[it] }.map { obj("id" to it.id.toString(), "nick_name" to it.nickname, "user_icon" to it.icon) })
            }
            "m_deny_add" -> manager(u, p) { g ->
                if (int(p, "all") == 1) g.redDenyAll = true
                g.redDeny.addAll(longs(p, "ids").filter { it in g.members })
                ok()
            }
            "m_deny_rm" -> manager(u, p) { g ->
                g.redDenyAll = false
                g.redDeny.removeAll(longs(p, "ids").toSet())
                ok()
            }
            else -> if (method.startsWith("/mo_wallet/")) fail(404, "unknown request_method $method") else null
        }
    }

    // ---- wallet ----

    private fun walletInfo(u: StubUser) = obj(
        "has_set_pay_password" to u.payPwdMd5.isNotEmpty(),
        "has_set_login_password" to u.passwordMd5.isNotEmpty(),
        "total_money" to u.balanceCents,
        "user_id" to u.id,
        "wallet_id" to u.id,
        "recharge_tip" to rechargeTip,
        "withdraw_tip" to withdrawTip,
    )

    private fun config(u: StubUser) = obj(
        "pay_type" to transferPayType,
        // WalletClient.checkMoWalletConfig takes the SX way on dayCount 1, as NewTransferPresenter.getUserInfo does on pay_type 1
        "dayCount" to if (transferPayType == 1) 1 else 0,
        "recharge_config" to obj("bank_list" to u.banks.map { bankView(it) }, "switch" to true, "tip" to rechargeTip),
        "withDraw_config" to obj(
            "bank_list" to u.banks.map { bankView(it) }, "switch" to true, "tip" to withdrawTip,
            "withdraw_cover_charge" to 0, "withdraw_money" to withdrawMin,
            "withdraw_num" to state.bills.count { it.user == u.id && it.kind == "withdraw" && isToday(it.time) },
            "withdraw_service_charge" to 0.0,
        ),
    )

    private fun configV2(u: StubUser): JsonObject {
        fun method(name: String) = obj(
            "is_open" to (u.settings["payment:$name"] != null),
            "user_reset_times" to int(u.settings["payment:$name"] as? JsonObject, "total_set_count"),
        )
        return obj(
            "switch" to redPackets,
            "set_pay_psw" to u.payPwdMd5.isNotEmpty(),
            "account_type" to 1,
            "single_packet_mini_amount" to 1,
            "single_packet_max_amount" to singleRedMax,
            "group_packet_mini_amount" to 1,
            "group_packet_max_amount" to singleRedMax * groupRedMaxCount,
            "group_packet_mini_count" to 1,
            "group_packet_max_count" to groupRedMaxCount,
            "payment_config" to obj("config" to obj("alipay" to method("alipay"), "creditcard" to method("creditcard")), "max_reset_times" to 5),
        )
    }

    private fun bankView(b: StubBank) = obj("record_id" to b.id, "bank_id" to b.id, "bank_name" to b.name, "bank_num" to b.number, "phone" to b.phone)

    /** Setting the pay password the first time needs nothing; changing it needs a proof of identity made in the last ten minutes. */
    private fun setPayPwd(u: StubUser, md5: String): StubRpc.Res {
        if (md5.isEmpty()) return fail(400, "password missing")
        if (u.payPwdMd5.isNotEmpty() && System.currentTimeMillis() - u.payPwdVerifiedAt > 10 * 60 * 1000) {
            return fail(803, "verify the old pay password, the login password or a code first")
        }
        u.payPwdMd5 = md5.lowercase()
        u.payPwdSha = StubState.payPwdDigits(md5)?.let { StubState.payPwdForm(it) } ?: ""
        u.payPwdErrors = 0
        u.payPwdVerifiedAt = 0
        return ok()
    }

    private fun payPwdCheck(u: StubUser, type: Int, pwd: String): StubRpc.Res {
        if (type == 1) {
            // the login password, sent as lower-case MD5
            val good = u.passwordMd5.isNotEmpty() && (u.passwordMd5 == pwd.lowercase() || StubState.md5(u.passwordMd5) == pwd.lowercase())
            if (u.passwordMd5.isEmpty()) return fail(808, "login password not set")
            if (!good) return fail(804, "wrong password")
            u.payPwdVerifiedAt = System.currentTimeMillis()
            return ok()
        }
        return withPwdMd5(u, pwd) {
            u.payPwdVerifiedAt = System.currentTimeMillis()
            ok()
        }
    }

    private inline fun withPwdMd5(u: StubUser, md5: String?, f: () -> StubRpc.Res): StubRpc.Res =
        checkPwd(u, (md5 ?: "").lowercase() == u.payPwdMd5) ?: f()

    private inline fun withPwdForm(u: StubUser, form: String?, f: () -> StubRpc.Res): StubRpc.Res =
        checkPwd(u, u.payPwdSha.isNotEmpty() && (form ?: "").trim() == u.payPwdSha) ?: f()

    private fun checkPwd(u: StubUser, good: Boolean): StubRpc.Res? = when {
        !u.walletOpen -> fail(802, "wallet not opened")
        u.payPwdMd5.isEmpty() -> fail(805, "pay password not set")
        u.payPwdErrors >= maxPwdErrors -> fail(812, "too many wrong pay passwords; set the pay password again")
        !good -> {
            u.payPwdErrors++
            if (u.payPwdErrors >= maxPwdErrors) fail(812, "too many wrong pay passwords; set the pay password again")
            else fail(811, "wrong pay password, ${maxPwdErrors - u.payPwdErrors} tries left")
        }
        else -> {
            u.payPwdErrors = 0
            null
        }
    }

    private fun canPay(u: StubUser, amount: Long): StubRpc.Res? = when {
        !u.walletOpen -> fail(802, "wallet not opened")
        amount <= 0 -> fail(400, "amount missing")
        u.payPwdMd5.isEmpty() -> fail(805, "pay password not set")
        amount > u.balanceCents -> fail(809, "balance not enough")
        else -> null
    }

    private fun newOrder(u: StubUser, kind: String, cents: Long, detail: String): StubOrder {
        val o = StubOrder(state.nextId().toString(), u.id, kind, cents, detail)
        state.orders[o.id] = o
        return o
    }

    private inline fun mine(u: StubUser, id: String?, f: (StubOrder) -> StubRpc.Res): StubRpc.Res {
        val o = state.orders[id ?: ""]
        return if (o == null || o.user != u.id) fail(400, "order not found") else f(o)
    }

    /** A recharge that test code set paid reaches the balance once. */
    fun creditIfPaid(o: StubOrder) {
        if (!o.paid || o.kind != "recharge" || state.bills.any { it.ref == o.id && it.kind == "recharge" }) return
        val u = state.users[o.user] ?: return
        u.balanceCents += o.cents
        state.addBill(u.id, "recharge", o.cents, o.id, income = true, changeType = 1)
    }

    /** BeanMoRecord of a recharge or withdraw order. */
    private fun orderRecord(o: StubOrder, title: String, b: StubBill? = null) = obj(
        "record_id" to (b?.id ?: o.id.toLongOrNull() ?: 0L),
        "status_code" to if (o.paid) 1 else 0,
        "amount" to o.cents,
        "left_amount" to (b?.balanceAfter ?: state.users[o.user]?.balanceCents ?: 0L),
        "real_amount" to o.cents,
        "cover_amount" to 0,
        "order_no" to o.id,
        "order_type" to o.kind,
        "op_time" to fmt(o.created),
        "up_time" to fmt(o.created),
        "status" to if (o.paid) "success" else "processing",
        "bank_name" to (state.users[o.user]?.banks?.firstOrNull { "bank ${it.id}" == o.detail }?.name ?: ""),
        "bank_num" to (state.users[o.user]?.banks?.firstOrNull { "bank ${it.id}" == o.detail }?.number ?: ""),
        "change_type" to 1,
        "remark" to "",
        "reason" to "",
        "sender" to "",
        "receiver" to "",
        "type_title" to title,
    )

    /** One bill as BeanMoRecord (times as text) or BeanBillV2 (times in ms). */
    private fun billRecord(b: StubBill, text: Boolean): JsonObject {
        val me = b.user
        val sender = if (b.income) b.peer else me
        val receiver = if (b.income) me else b.peer
        val order = state.orders[b.ref]
        return obj(
            "record_id" to b.id,
            "change_type" to b.changeType,
            "amount" to b.cents,
            "left_amount" to b.balanceAfter,
            "real_amount" to b.cents,
            "cover_amount" to 0,
            "type_title" to title(b),
            "op_time" to if (text) fmt(b.time) else b.time,
            "up_time" to if (text) fmt(b.time) else b.time,
            "status" to if (order != null && !order.paid && b.kind == "withdraw") "processing" else "success",
            "status_code" to billStatus(b),
            "order_no" to b.ref,
            "order_type" to b.kind,
            "remark" to (state.redPackets[b.ref]?.greeting ?: state.transfers[b.ref]?.remark ?: ""),
            "reason" to "",
            "sender_id" to sender,
            "sender" to nick(sender),
            "sender_head_image" to (state.users[sender]?.icon ?: ""),
            "receiver_id" to receiver,
            "receiver" to nick(receiver),
            "receiver_head_image" to (state.users[receiver]?.icon ?: ""),
            "bank_name" to "",
            "bank_num" to "",
        )
    }

    private fun billStatus(b: StubBill): Int {
        state.transfers[b.ref]?.let { return transferCode(it) }
        state.redPackets[b.ref]?.let { return redStatus(it) }
        return if (state.orders[b.ref]?.paid == false) 0 else 1
    }

    private fun title(b: StubBill): String = when (b.kind) {
        "recharge" -> "Recharge"
        "withdraw" -> "Withdraw"
        "transfer" -> if (b.income) "Transfer received" else "Transfer"
        "transfer_refund" -> "Transfer returned"
        "red" -> if (b.income) "Red packet received" else "Red packet"
        "red_refund" -> "Red packet refund"
        else -> b.kind
    }

    private fun deleteBill(u: StubUser, id: Long): StubRpc.Res {
        val b = state.bills.firstOrNull { it.id == id && it.user == u.id } ?: return fail(400, "record not found")
        b.deleted = true
        return ok()
    }

    // ---- red packets ----

    private fun total(type: Int, amount: Long, count: Int) = if (type == 1) amount * count else amount

    private fun groupRedCheck(u: StubUser, p: JsonObject): StubRpc.Res {
        val g = state.groups[long(p, "group_id")]
        val type = int(p, "packet_type")
        val count = if (type == 3) 1 else int(p, "count")
        val total = total(type, long(p, "amount"), count)
        return when {
            g == null || g.status != 0 || u.id !in g.members -> fail(810, "not in the group")
            count < 1 || count > groupRedMaxCount -> fail(400, "wrong number of packets")
            total < count -> fail(400, "each packet needs at least 0.01")
            total > singleRedMax * groupRedMaxCount || total / count > singleRedMax -> fail(400, "amount above the limit")
            else -> canPay(u, total) ?: ok()
        }
    }

    /** Shares of a group packet: equal (type 1 fixed, 3 exclusive) or random, each at least one cent. */
    private fun split(total: Long, count: Int, type: Int): List<Long> {
        if (type == 1 || type == 3 || count == 1) {
            val each = total / count
            return List(count) { if (it == 0) each + total % count else each }
        }
        val out = ArrayList<Long>()
        var left = total
        for (i in count downTo 2) {
            // random in [1, 2 * average - 1], leaving at least one cent for each other packet
            val max = minOf(left - (i - 1), maxOf(1L, 2 * left / i - 1))
            val share = 1 + (random.nextDouble() * max).toLong().coerceIn(0, max - 1)
            out.add(share)
            left -= share
        }
        out.add(left)
        out.shuffle(random)
        return out
    }

    private fun pay(u: StubUser, r: StubRedPacket) {
        state.redPackets[r.id] = r
        u.balanceCents -= r.totalCents
        state.addBill(u.id, "red", r.totalCents, r.id, income = false, changeType = if (r.groupId == 0L) 4 else 6, peer = r.toUser)
    }

    private fun created(r: StubRedPacket) = obj(
        "id" to r.id.toLong(),
        "order_no" to r.id,
        "sender" to nick(r.from),
        "receiver_id" to r.toUser,
        "receiver" to nick(r.toUser),
        "amount" to r.totalCents,
        "status" to 1,
        "op_time" to fmt(r.created),
        "remark" to r.greeting,
        "group_id" to r.groupId,
        "packet_type" to r.kind,
        "total_count" to r.count,
        "left_count" to r.count - r.receivers.size,
    )

    private inline fun packet(id: String?, f: (StubRedPacket) -> StubRpc.Res): StubRpc.Res {
        val r = state.redPackets[id ?: ""] ?: return fail(400, "red packet not found")
        return f(r)
    }

    /** 1 waiting, 2 all taken, 3 returned after a day. */
    private fun redStatus(r: StubRedPacket): Int = when {
        r.receivers.size >= r.count -> 2
        r.refunded -> 3
        else -> 1
    }

    private fun grab(u: StubUser, r: StubRedPacket): StubRpc.Res {
        val g = if (r.groupId != 0L) state.groups[r.groupId] else null
        when {
            r.groupId == 0L && u.id != r.toUser -> return fail(803, "this red packet is not for you")
            r.groupId != 0L && (g == null || u.id !in g.members) -> return fail(810, "not in the group")
            r.kind == 3 && u.id != r.toUser -> return fail(803, "this red packet is for someone else")
            g != null && u.id != g.owner && u.id !in g.managers && (g.redDenyAll || u.id in g.redDeny) ->
                return fail(803, "you may not open red packets in this group")
            !u.walletOpen -> return fail(802, "wallet not opened")
        }
        val mine = r.receivers[u.id]
        if (mine == null) {
            if (r.receivers.size >= r.count) return fail(807, "too late, the red packet is all taken")
            if (!r.refunded) {
                val share = r.shares[r.receivers.size]
                val now = System.currentTimeMillis()
                r.receivers[u.id] = share to now
                u.balanceCents += share
                state.addBill(u.id, "red", share, r.id, income = true, changeType = if (r.groupId == 0L) 4 else 6, peer = r.from)
            }
        }
        return ok(
            obj(
                "id" to r.id.toLong(),
                "orderNo" to r.id,
                "receiver" to nick(u.id),
                "sender" to nick(r.from),
                "record_id" to (state.bills.lastOrNull { it.ref == r.id && it.user == u.id && it.income }?.id ?: 0L),
                "amount" to (r.receivers[u.id]?.first ?: 0L),
                "status" to redStatus(r),
                "op_time" to fmt(r.receivers[u.id]?.second ?: r.created),
                "remark" to r.greeting,
                "group_id" to r.groupId,
                "packet_type" to r.kind,
                "total_count" to r.count,
                "left_count" to r.count - r.receivers.size,
            )
        )
    }

    /** BeanSingleRedDetail / BeanMoRedDetail. */
    private fun singleDetail(r: StubRedPacket): JsonObject {
        val got = r.receivers[r.toUser]
        return obj(
            "record_id" to r.id.toLong(),
            "change_type" to 4,
            "amount" to r.totalCents,
            "left_amount" to r.leftCents(),
            "type_title" to "Red packet",
            "order_no" to r.id,
            "op_time" to r.created,
            "up_time" to (got?.second ?: if (r.refunded) r.refundTime else r.created),
            "status" to when (redStatus(r)) {
                2 -> "received"
                3 -> "returned"
                else -> "waiting"
            },
            "status_code" to redStatus(r),
            "remark" to r.greeting,
            "sender_id" to r.from,
            "sender" to nick(r.from),
            "sender_head_image" to (state.users[r.from]?.icon ?: ""),
            "receiver_id" to r.toUser,
            "receiver" to nick(r.toUser),
            "receiver_head_image" to (state.users[r.toUser]?.icon ?: ""),
            "packet_type" to r.kind,
            "bank_name" to "",
            "bank_num" to "",
            "order_type" to "single",
            "reason" to "",
        )
    }

    /** BeanGroupRedDetail as one user sees it, with the first page of who took what. */
    private fun groupDetail(u: StubUser, r: StubRedPacket, from: Int) = obj(
        "record_id" to r.id.toLong(),
        "order_no" to r.id,
        "op_time" to r.created,
        "up_time" to (r.receivers.values.maxOfOrNull { it.second } ?: r.created),
        "amount" to r.totalCents,
        "receive_amount" to r.receivers.values.sumOf { it.first },
        "total_count" to r.count,
        "receive_count" to r.receivers.size,
        "packet_type" to r.kind,
        "status_code" to redStatus(r),
        "receive_status" to (u.id in r.receivers),
        "remark" to r.greeting,
        "sender_id" to r.from,
        "sender" to nick(r.from),
        "sender_head_image" to (state.users[r.from]?.icon ?: ""),
        "receiver_id" to r.toUser,
        "receiver" to if (r.toUser != 0L) nick(r.toUser) else "",
        "receiver_head_image" to (state.users[r.toUser]?.icon ?: ""),
        "self_amount" to (r.receivers[u.id]?.first ?: 0L),
        "group_receive_info" to receiveInfo(r, from),
    )

    /** GroupReceiveInfo: who took what, 20 at a time; next_id is where the next page starts. */
    private fun receiveInfo(r: StubRedPacket, from: Int): JsonObject {
        val all = r.receivers.entries.toList()
        // the best share is marked once a random packet is all taken
        val best = if (r.kind == 2 && all.size >= r.count) all.maxByOrNull { it.value.first }?.key else null
        val pageList = all.drop(maxOf(0, from)).take(20)
        val next = from + pageList.size
        return obj(
            "group_receive_detail" to pageList.map { (id, v) ->
                obj(
                    "receiver_id" to id, "receiver" to nick(id), "receiver_head_image" to (state.users[id]?.icon ?: ""),
                    "receive_time" to v.second, "amount" to v.first, "is_lucky" to (id == best),
                )
            },
            "has_next" to (next < all.size),
            "next_id" to next,
        )
    }

    /** The packets a user sent (income false) or took (true): packet, time, amount; newest first. */
    private fun redRecords(u: StubUser, income: Boolean): List<Triple<StubRedPacket, Long, Long>> =
        state.redPackets.values.filter { u.id !in it.deletedFor }.mapNotNull { r ->
            if (income) r.receivers[u.id]?.let { Triple(r, it.second, it.first) }
            else if (r.from == u.id) Triple(r, r.created, r.totalCents) else null
        }.sortedByDescending { it.second }

    /** BeanMoRecord (times as text) or BeanRedPacketRecord (times in ms) of one packet. */
    private fun redRecord(u: StubUser, r: StubRedPacket, income: Boolean, text: Boolean): JsonObject {
        val time = if (income) r.receivers[u.id]?.second ?: r.created else r.created
        val amount = if (income) r.receivers[u.id]?.first ?: 0L else r.totalCents
        return obj(
            "record_id" to r.id.toLong(),
            "change_type" to if (income) 1 else 2,
            "amount" to amount,
            "left_amount" to r.leftCents(),
            "real_amount" to r.receivers.values.sumOf { it.first },
            "cover_amount" to r.leftCents(),
            "type_title" to r.greeting,
            "op_time" to if (text) fmt(time) else time,
            "up_time" to if (text) fmt(r.created) else r.created,
            "status" to when (redStatus(r)) {
                2 -> "all taken"
                3 -> "returned"
                else -> "open"
            },
            "status_code" to redStatus(r),
            "order_no" to r.id,
            "order_type" to if (r.groupId == 0L) "single" else "group",
            "remark" to r.greeting,
            "sender_id" to r.from,
            "sender" to nick(r.from),
            "sender_head_image" to (state.users[r.from]?.icon ?: ""),
            "receiver_id" to if (income) u.id else r.toUser,
            "receiver" to nick(if (income) u.id else r.toUser),
            "receiver_head_image" to (state.users[if (income) u.id else r.toUser]?.icon ?: ""),
            "packet_type" to if (r.groupId == 0L) 1 else 2,
            "reason" to "",
        )
    }

    // ---- transfers ----

    private inline fun transfer(id: String?, f: (StubTransfer) -> StubRpc.Res): StubRpc.Res {
        val t = state.transfers[id ?: ""] ?: return fail(400, "transfer not found")
        return f(t)
    }

    /** BeanMoTransferDetail status_code: 1 sent, 2 received, 3 returned after a day, 4 refused. */
    private fun transferCode(t: StubTransfer) = when (t.status) {
        1 -> 2
        2 -> 4
        3 -> 3
        else -> 1
    }

    private fun transferStatus(t: StubTransfer) = when (t.status) {
        1 -> "received"
        2 -> "refused"
        3 -> "returned"
        else -> "waiting"
    }

    private fun refundTransfer(t: StubTransfer, status: Int) {
        val from = state.users[t.from] ?: return
        from.balanceCents += t.cents
        t.status = status
        t.doneTime = System.currentTimeMillis()
        state.addBill(from.id, "transfer_refund", t.cents, t.id, income = true, changeType = 5, peer = t.to)
    }

    private fun transferDetail(u: StubUser, t: StubTransfer) = obj(
        "amount" to t.cents,
        "bank_name" to "",
        "bank_num" to "",
        "change_type" to 3,
        "left_amount" to u.balanceCents,
        "op_time" to fmt(t.created),
        "order_no" to t.id,
        "reason" to if (t.status == 2) "refused" else if (t.status == 3) "not received within a day" else "",
        "receiver" to nick(t.to),
        "receiver_id" to t.to,
        "record_id" to t.id.toLong(),
        "remark" to t.remark,
        "sender" to nick(t.from),
        "sender_id" to t.from,
        "status" to transferStatus(t),
        "status_code" to transferCode(t),
        "type_tile" to "Transfer",
        "up_time" to fmt(if (t.doneTime > 0) t.doneTime else t.created),
    )

    private fun transferredToday(u: StubUser) =
        state.transfers.values.filter { it.from == u.id && isToday(it.created) && it.status != 2 && it.status != 3 }.sumOf { it.cents }

    private fun limits(u: StubUser): JsonObject {
        val used = transferredToday(u)
        return obj(
            "day_limit" to dayTransferLimit.toDouble(),
            "used_limits" to used.toDouble(),
            "ren_limits" to maxOf(0L, dayTransferLimit - used).toDouble(),
        )
    }

    // ---- groups (deny list) ----

    private inline fun inGroup(u: StubUser, p: JsonObject, f: (StubGroup) -> StubRpc.Res): StubRpc.Res {
        val g = state.groups[long(p, "group_id")] ?: return fail(400, "group not found")
        if (u.id !in g.members) return fail(810, "not in the group")
        return f(g)
    }

    private inline fun manager(u: StubUser, p: JsonObject, f: (StubGroup) -> StubRpc.Res): StubRpc.Res = inGroup(u, p) { g ->
        if (u.id != g.owner && u.id !in g.managers) fail(803, "only the owner or a manager can do this") else f(g)
    }

    // ---- time ----

    /** Returns what is left of red packets and transfers older than expireMs to their senders. */
    fun sweep() {
        val now = System.currentTimeMillis()
        state.redPackets.values.filter { !it.refunded && it.receivers.size < it.count && now - it.created > expireMs }.forEach { r ->
            val left = r.leftCents()
            r.refunded = true
            r.refundTime = now
            state.users[r.from]?.let { from ->
                from.balanceCents += left
                state.addBill(from.id, "red_refund", left, r.id, income = true, changeType = if (r.groupId == 0L) 2 else 7)
            }
        }
        state.transfers.values.filter { it.status == 0 && now - it.created > expireMs }.forEach { refundTransfer(it, 3) }
    }

    private fun nick(id: Long): String = state.users[id]?.let { it.nickname.ifEmpty { it.account } } ?: ""

    private fun fmt(ms: Long): String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date(ms))

    private fun isToday(ms: Long) = SimpleDateFormat("yyyyMMdd").let { it.format(Date(ms)) == it.format(Date()) }

    /** True when the request names no year and month, or the time falls in them. */
    private fun inMonth(ms: Long, p: JsonObject): Boolean {
        if (!p.has("year") || !p.has("month")) return true
        val c = Calendar.getInstance()
        c.timeInMillis = ms
        return c.get(Calendar.YEAR) == int(p, "year") && c.get(Calendar.MONTH) + 1 == int(p, "month")
    }

    /** One page (page_index from 1, 20 a page). */
    private fun <T> page(list: List<T>, p: JsonObject): List<T> {
        val index = maxOf(1, int(p, "page_index", int(p, "page", 1)))
        val size = int(p, "size", 20).let { if (it <= 0) 20 else it }
        return list.drop((index - 1) * size).take(size)
    }
}
