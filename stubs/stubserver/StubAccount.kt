// Stand-in server (stubs/stubserver): account pages: income and withdraw to bank (module.wallet.pay), teenager mode, account deletion, account freeze/unfreeze, login devices and other account calls, answered from the stored state.
// Income is real money: a user's income is only what this server records (recordIncome), and it starts at 0; a
// withdrawal to a bound bank card is recorded as an application (status 0, processing) and its amount frozen, as
// no bank payout gateway is rebuilt. WeChat binding is a sign-in service that is not rebuilt.
package stubserver

import com.google.gson.JsonObject
import java.math.BigDecimal
import java.math.RoundingMode
import java.security.MessageDigest
import java.util.UUID
import stubserver.StubCodec.int
import stubserver.StubCodec.obj
import stubserver.StubCodec.str

internal class StubAccount(private val s: StubServer) {

    private val state get() = s.state
    private fun ok(data: Any? = null) = StubRpc.Res(200, "ok", if (data == null) null else StubCodec.tree(data))
    private fun fail(code: Int, msg: String) = StubRpc.Res(code, msg, null)

    /** Teenager mode of a user: on or off, and the SHA-256 of its four-digit password. */
    class Youth(var on: Boolean = false, var pwdSha: String = "")

    /** One income the server recorded for a user (cents), with who it came from and the group it came through. */
    class Income(val user: Long, val from: Long, val groupName: String, val cents: Long, val time: Long = System.currentTimeMillis())

    /** One withdrawal of income to the bound bank card: status 0 processing, 1 done, 2 failed. */
    class Withdrawal(val id: String, val user: Long, val cents: Long, val bank: String, val cardNo: String) {
        val time = System.currentTimeMillis()
        var status = 0
        var failMsg = ""
    }

    /** A bank card bound for income withdrawals (after the SMS code to its phone was checked). */
    class Card(val bank: String, val cardNo: String, val phone: String)

    private class PendingCard(val user: Long, val card: Card)

    val youth = HashMap<Long, Youth>()
    val incomes = ArrayList<Income>()
    val withdrawals = ArrayList<Withdrawal>()
    val cards = HashMap<Long, Card>()
    private val pendingCards = HashMap<String, PendingCard>()

    /** Closed (deleted) accounts: user id -> time. */
    val closed = LinkedHashMap<Long, Long>()

    /** Frozen accounts (user/fa): user id -> time. Their sign-in is refused (808) until user/na unfreezes them. */
    val frozen = LinkedHashMap<Long, Long>()

    /** Lock-screen changes the app reports (/analysis/lock_screen_change_record): user, type, time. */
    val lockScreenChanges = ArrayList<Triple<Long, Int, Long>>()

    /** Banks a card can be bound at (withdraw/bank_list, searched by name). */
    val banks = listOf(
        "Industrial and Commercial Bank of China", "China Construction Bank", "Agricultural Bank of China", "Bank of China",
        "Bank of Communications", "China Merchants Bank", "Postal Savings Bank of China", "China CITIC Bank",
        "China Everbright Bank", "China Minsheng Bank", "Industrial Bank", "Ping An Bank", "Shanghai Pudong Development Bank",
        "Hua Xia Bank", "China Guangfa Bank",
    )

    private val inMoneyUsable = ThreadLocal<Boolean>()

    fun handle(u: StubUser, op: Int, method: String, p: JsonObject): StubRpc.Res? = when (method) {
        // ---- teenager mode ----
        "/user/youth_set" -> {
            val y = youth.getOrPut(u.id) { Youth() }
            val pwd = str(p, "pass_word") ?: ""
            when (int(p, "status")) {
                1 -> when {
                    y.on -> fail(400, "teenager mode is already on")
                    !pwd.matches(Regex("\\d{4}")) -> fail(400, "the password must be four digits")
                    else -> {
                        y.on = true
                        y.pwdSha = sha(pwd)
                        ok()
                    }
                }
                2 -> when {
                    !y.on -> fail(400, "teenager mode is not on")
                    sha(pwd) != y.pwdSha -> fail(400, "wrong password")
                    else -> {
                        y.on = false
                        y.pwdSha = ""
                        ok()
                    }
                }
                else -> fail(400, "unknown status")
            }
        }
        "/user/youth_psw_reset" -> {
            val phone = str(p, "phone") ?: ""
            when {
                youth[u.id]?.on != true -> fail(400, "teenager mode is not on")
                phone.isEmpty() || phone != u.phone || !state.useCode(phone, str(p, "code") ?: "") -> fail(400, "wrong or expired code")
                else -> {
                    youth.remove(u.id)
                    ok()
                }
            }
        }
        // The app's switch config: StubRpc's answer, with the user's teenager mode (is_youth_mod) added.
        "/index/moneyUsable" -> if (inMoneyUsable.get() == true) null else {
            inMoneyUsable.set(true)
            try {
                val r = s.rpc.handle(u, op, method, p)
                val data = r.data as? JsonObject
                data?.addProperty("is_youth_mod", youth[u.id]?.on == true)
                r
            } finally {
                inMoneyUsable.remove()
            }
        }

        // ---- phone change, account deletion, lock screen ----
        "/user/cpn" -> {
            val phone = str(p, "cellphone") ?: ""
            when {
                phone.isEmpty() -> fail(400, "phone missing")
                phone == u.phone -> fail(400, "this is already your phone number")
                state.users.values.any { it.id != u.id && it.phone == phone } -> fail(400, "the phone number is used by another account")
                !state.useCode(phone, str(p, "vcode") ?: "") -> fail(400, "wrong or expired code")
                else -> {
                    u.phone = phone
                    str(p, "regionId")?.takeIf { it.isNotEmpty() }?.let { u.regionId = it }
                    ok()
                }
            }
        }
        "/user/cancel_account" -> {
            val phone = str(p, "phone")
            if (phone == null) ok(obj("status" to cancelStatus(u)))
            else when {
                cancelStatus(u) != 0 -> fail(400, "the account cannot be deleted yet")
                phone != u.phone || !state.useCode(phone, str(p, "code") ?: "") -> fail(400, "wrong or expired code")
                else -> {
                    close(u)
                    ok(obj("status" to 0))
                }
            }
        }
        "/user/cancel_account_now" -> {
            close(u)
            ok("account deleted")
        }
        "/analysis/lock_screen_change_record" -> {
            lockScreenChanges.add(Triple(u.id, int(p, "type"), System.currentTimeMillis()))
            ok()
        }

        // ---- login devices, WeChat ----
        "/user/login_device" -> ok(devices(u))
        "/user/kick_login_device" -> {
            val token = str(p, "token") ?: ""
            if (state.tokens[token]?.first != u.id) fail(400, "device not found") else {
                state.dropToken(token)
                ok(obj("token" to token))
            }
        }
        // No WeChat account can be bound here (user/bindWC is not rebuilt).
        "/user/cancelWC" -> fail(400, "no WeChat account is bound")

        // ---- income and withdraw to bank ----
        "/income/info" -> {
            val total = incomes.filter { it.user == u.id }.sumOf { it.cents }
            val frozen = withdrawals.filter { it.user == u.id && it.status == 0 }.sumOf { it.cents }
            ok(
                obj(
                    "total" to yuan(total),
                    "withdraw" to yuan(available(u)),
                    "freeze" to yuan(frozen),
                    "pending" to yuan(0),
                    "illustrate" to "Income is credited when it is earned. Withdrawals go to your bound bank card; an amount is frozen while its withdrawal is processed.",
                )
            )
        }
        "/income/record" -> ok(page(incomes.filter { it.user == u.id }.sortedByDescending { it.time }, p, 50).map { i ->
            val from = state.users[i.from]
            obj(
                "account" to (from?.account ?: ""), "create_time" to i.time, "group_name" to i.groupName,
                "income" to yuan(i.cents), "nickname" to (from?.nickname ?: ""), "user_id" to i.from,
            )
        })
        "/withdraw/index" -> {
            val c = cards[u.id]
            // the real name and ID card the user verified (the SX wallet's); income goes only to a verified person
            val real = s.rpc.sxWallet.wallets[u.id]?.takeIf { it.idCard.isNotEmpty() }
            if (real == null) fail(401, "real-name authentication needed") else ok(
                obj(
                    "card_no" to (c?.cardNo ?: ""), "bank_name" to (c?.bank ?: ""), "phone" to (c?.phone ?: ""),
                    "name" to real.realName, "id_card" to real.idCard, "real_auth" to true, "ratio" to 0.0,
                    "rule" to "Withdrawals go to the bound bank card, with no fee. An application is processed by the bank and its amount stays frozen until then.",
                )
            )
        }
        "/withdraw/bank_list" -> {
            val key = (str(p, "name") ?: "").trim().lowercase()
            ok(page(banks.withIndex().filter { key.isEmpty() || it.value.lowercase().contains(key) }, p, 50)
                .map { obj("id" to it.index + 1, "bank_name" to it.value) })
        }
        "/withdraw/bind_bank" -> {
            val c = Card(str(p, "bank") ?: "", (str(p, "card_no") ?: "").trim(), (str(p, "phone") ?: "").trim())
            when {
                c.bank !in banks -> fail(400, "choose a bank from the list")
                !c.cardNo.matches(Regex("\\d{12,19}")) -> fail(400, "invalid card number")
                c.phone.isEmpty() -> fail(400, "phone missing")
                else -> {
                    val ref = UUID.randomUUID().toString()
                    pendingCards[ref] = PendingCard(u.id, c)
                    state.makeCode(c.phone, 6)
                    ok(obj("ref" to ref))
                }
            }
        }
        "/withdraw/check_bind_bank" -> {
            val ref = str(p, "ref") ?: ""
            val pc = pendingCards[ref]
            when {
                pc == null || pc.user != u.id || pc.card.cardNo != (str(p, "card_no") ?: "").trim() ||
                    pc.card.phone != (str(p, "phone") ?: "").trim() || pc.card.bank != str(p, "bank") -> fail(400, "get a code for this card first")
                !state.useCode(pc.card.phone, str(p, "code") ?: "") -> fail(400, "wrong or expired code")
                else -> {
                    pendingCards.remove(ref)
                    cards[u.id] = pc.card
                    ok(obj("ref" to ref))
                }
            }
        }
        "/withdraw/contract" -> ok(obj("url" to "${s.url}/web/proto"))
        "/withdraw" -> {
            val cents = try {
                BigDecimal((str(p, "amount") ?: "").trim()).movePointRight(2).setScale(0, RoundingMode.DOWN).longValueExact()
            } catch (e: Exception) {
                -1L
            }
            val c = cards[u.id]
            when {
                cents <= 0 -> fail(400, "invalid amount")
                c == null -> fail(400, "bind a bank card first")
                cents > available(u) -> fail(400, "not enough income to withdraw")
                else -> {
                    val w = Withdrawal(UUID.randomUUID().toString(), u.id, cents, c.bank, c.cardNo)
                    withdrawals.add(w)
                    ok(obj("ref" to w.id))
                }
            }
        }
        "/withdraw/record" -> ok(page(withdrawals.filter { it.user == u.id }.sortedByDescending { it.time }, p, 30).map { w ->
            obj(
                "amount" to yuan(w.cents), "title" to "Withdraw to ${w.bank} (${w.cardNo.takeLast(4)})", "create_time" to w.time,
                "error_code" to "", "fail_msg" to w.failMsg, "status" to w.status,
            )
        })

        else -> null
    }

    fun http(p: String, q: JsonObject, u: StubUser, method: String): StubHttp.Res? = when (p) {
        // WeChat binding needs WeChat's sign-in service, which is not rebuilt.
        "user/bindWC" -> StubHttp.Res(400, "WeChat sign-in is not available", null)
        else -> null
    }

    /**
     * Freeze (user/fa: cellphone, vcode, regionId) and unfreeze (user/na: the same and pwd, the new login password as
     * typed), each checked by the SMS code sent to the phone; both come signed in or not (StubHttp.open).
     * Freezing ends every sign-in of the account; unfreezing sets the new password.
     */
    fun open(p: String, q: JsonObject): StubHttp.Res? = synchronized(state) {
        val phone = str(q, "cellphone") ?: ""
        val u = if (phone.isEmpty()) null else state.findUser(phone = phone)
        when (p) {
            "user/fa" -> when {
                u == null -> StubHttp.Res(400, "no account with this phone number")
                u.id in frozen -> StubHttp.Res(400, "the account is already frozen")
                !state.useCode(phone, str(q, "vcode") ?: "") -> StubHttp.Res(400, "wrong or expired code")
                else -> {
                    frozen[u.id] = System.currentTimeMillis()
                    state.tokens.entries.removeIf { it.value.first == u.id }
                    StubHttp.Res(200, "account frozen")
                }
            }
            "user/na" -> {
                val pwd = str(q, "pwd") ?: ""
                when {
                    u == null -> StubHttp.Res(400, "no account with this phone number")
                    u.id !in frozen -> StubHttp.Res(400, "the account is not frozen")
                    pwd.isEmpty() -> StubHttp.Res(400, "password missing")
                    !state.useCode(phone, str(q, "vcode") ?: "") -> StubHttp.Res(400, "wrong or expired code")
                    else -> {
                        frozen.remove(u.id)
                        u.passwordMd5 = md5(pwd)
                        StubHttp.Res(200, "account unfrozen")
                    }
                }
            }
            else -> null
        }
    }

    /** The refusal of a frozen account's sign-in: code 808, which the sign-in screens answer with the unfreeze dialog. */
    fun signInRefusal(u: StubUser): StubHttp.Res? = synchronized(state) {
        if (u.id in frozen) StubHttp.Res(808, "This account is frozen. Unfreeze it to sign in again.") else null
    }

    /** Records income for a user (the only way income grows). */
    fun recordIncome(user: Long, from: Long, cents: Long, groupName: String = "") = synchronized(state) {
        incomes.add(Income(user, from, groupName, cents))
    }

    /** Income not yet withdrawn or in a withdrawal being processed (a failed withdrawal gives its amount back). */
    private fun available(u: StubUser): Long =
        incomes.filter { it.user == u.id }.sumOf { it.cents } - withdrawals.filter { it.user == u.id && it.status != 2 }.sumOf { it.cents }

    /**
     * 0: the account may be deleted; otherwise why not (the deletion screen's reasons 1..7):
     * 1 money left in the wallet, 2 income not withdrawn or a withdrawal still processed, 3 owner of a group.
     */
    private fun cancelStatus(u: StubUser): Int = when {
        u.balanceCents > 0 -> 1
        available(u) > 0 || withdrawals.any { it.user == u.id && it.status == 0 } -> 2
        state.groups.values.any { it.owner == u.id && it.status == 0 } -> 3
        else -> 0
    }

    /** Deletes the account: every sign-in of it ends, and its phone, mail, account names and password no longer sign in. */
    private fun close(u: StubUser) {
        closed[u.id] = System.currentTimeMillis()
        state.tokens.entries.removeIf { it.value.first == u.id }
        u.phone = ""
        u.mail = ""
        u.loginAccount = ""
        u.passwordMd5 = ""
        u.payPwdSha = ""
        youth.remove(u.id)
        cards.remove(u.id)
    }

    /** The user's signed-in sessions (one per live token), as BeanLoggedDevice; this app signs in as Android (2). */
    private fun devices(u: StubUser): List<JsonObject> {
        val d = u.settings["device"] as? JsonObject
        val name = listOfNotNull(str(d, "brand"), str(d, "phoneModel")).joinToString(" ").ifEmpty { "Android" }
        val now = System.currentTimeMillis()
        return state.tokens.entries.filter { it.value.first == u.id && it.value.second > now }
            .sortedByDescending { it.value.second }
            .map { obj("uid" to u.id, "token" to it.key, "client_type" to 2, "device_name" to name, "device_id" to (str(d, "deviceId") ?: "")) }
    }

    private fun <T> page(list: List<T>, p: JsonObject, def: Int): List<T> {
        val size = int(p, "size", def).let { if (it <= 0) def else it }
        val page = maxOf(1, int(p, "page", 1))
        return list.drop((page - 1) * size).take(size)
    }

    private fun yuan(cents: Long): String = BigDecimal.valueOf(cents, 2).toPlainString()

    /** The password as the sign-in calls send it: lowercase hex MD5. */
    private fun md5(text: String): String =
        MessageDigest.getInstance("MD5").digest(text.toByteArray(Charsets.UTF_8)).joinToString("") { String.format("%02x", it) }

    private fun sha(text: String): String =
        MessageDigest.getInstance("SHA-256").digest(text.toByteArray(Charsets.UTF_8)).joinToString("") { String.format("%02x", it) }
}
