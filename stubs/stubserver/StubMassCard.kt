// Stand-in server (stubs/stubserver): the group assistant's mass-send cards and records (LS op 252 /massCard/*), answered from the stored state.
// A mass send (/massCard/record) takes one send from the user's count and is kept as a record; the app itself then
// sends the message to each chosen friend over the IM socket (op 4, GroupSendManager). Sends come from the one free
// card a user may claim (/massCard/send_card, asked by GSLifecycle on the first IM connect; 600 once it was claimed)
// and from cards bought: a purchase is a StubOrder of kind "massCard" whose detail is the card id, unpaid (it gives
// nothing) unless test code sets it paid (StubState.setOrderPaid); a paid one is credited once and listed in the
// order history. Times are in ms.
package stubserver

import com.google.gson.JsonObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import stubserver.StubCodec.int
import stubserver.StubCodec.long
import stubserver.StubCodec.obj
import stubserver.StubCodec.str

internal class StubMassCard(private val s: StubServer) {

    private val state get() = s.state
    private fun ok(data: Any? = null) = StubRpc.Res(200, "ok", if (data == null) null else StubCodec.tree(data))
    private fun fail(code: Int, msg: String) = StubRpc.Res(code, msg, null)

    /** A send card on sale (BeanBuyCard): the sends it gives (time), its price in cents, its place in the list (rank), status 1 on sale. */
    class Card(val id: Int, val name: String, val os: String, val price: Int, val time: Int, val rank: Int, var status: Int = 1) {
        val created = System.currentTimeMillis()
    }

    /** A mass send as the user made it (BeanGSMessage). */
    class Record(val id: Int, val sender: Long, val receivers: String, val nicknames: String, val type: Int, val content: String, val created: Long)

    /** A paid card order, credited once (BeanBuyRecord). */
    class Purchase(val orderId: String, val name: String, val price: Int, val time: Int, val payTime: Long)

    /** A user's sends: the free card's, the paid cards', and those used. */
    class Quota(val id: Int, val user: Long) {
        var freeClaimed = false
        var free = 0
        var used = 0
        val purchases = ArrayList<Purchase>()
        fun left() = free + purchases.sumOf { it.time } - used
    }

    /** The cards on sale (os "" = every system). */
    val cards = mutableListOf(
        Card(1, "10 mass sends", "", 600, 10, 1),
        Card(2, "50 mass sends", "", 2500, 50, 2),
        Card(3, "200 mass sends", "", 8800, 200, 3),
    )

    /** Sends the free card gives; receivers one mass send may have (as the select screen's limit). */
    var freeCardTimes = 1
    var maxReceivers = 200

    val records = ArrayList<Record>()
    private val quotas = LinkedHashMap<Long, Quota>()

    fun handle(u: StubUser, op: Int, method: String, p: JsonObject): StubRpc.Res? {
        if (op != 252 || !method.startsWith("/massCard/")) return null
        val q = quota(u.id)
        return when (method) {
            "/massCard/list" -> {
                val os = str(p, "os") ?: ""
                ok(cards.filter { it.status == 1 && (it.os.isEmpty() || os.isEmpty() || it.os == os) }.sortedBy { it.rank }.map { c ->
                    obj("id" to c.id, "name" to c.name, "os" to c.os.ifEmpty { os }, "price" to c.price, "time" to c.time,
                        "rank" to c.rank, "status" to c.status, "create_time" to goTime(c.created))
                })
            }
            "/massCard/times" -> {
                val phone = str(p, "phone")
                if (phone != null && phone != u.phone) fail(400, "the phone is not this account's") else ok(times(q))
            }
            "/massCard/send_card" -> if (q.freeClaimed) fail(600, "the free send card was already given") else {
                q.freeClaimed = true
                q.free += freeCardTimes
                ok(times(q))
            }
            "/massCard/record" -> {
                val ids = (str(p, "receiver_list") ?: "").split(",").mapNotNull { it.trim().toLongOrNull() }
                val content = str(p, "content") ?: ""
                when {
                    ids.isEmpty() -> fail(400, "no receivers")
                    ids.size > maxReceivers -> fail(400, "at most $maxReceivers receivers in one mass send")
                    content.isEmpty() -> fail(400, "content missing")
                    q.left() <= 0 -> fail(400, "no mass sends left: buy a send card")
                    else -> {
                        q.used++
                        // strictly increasing, so paging by create_time skips none
                        val now = maxOf(System.currentTimeMillis(), (records.lastOrNull()?.created ?: 0L) + 1)
                        val r = Record(state.nextId().toInt(), u.id, str(p, "receiver_list") ?: "", str(p, "nickname_list") ?: "",
                            int(p, "type"), content, now)
                        records.add(r)
                        ok(view(r))
                    }
                }
            }
            "/massCard/get_record" -> ok(page(records.filter { it.sender == u.id }.sortedByDescending { it.created }, p) { it.created }.map { view(it) })
            "/massCard/del_record" -> {
                records.removeAll { it.sender == u.id }
                ok()
            }
            "/massCard/order_history" -> ok(page(q.purchases.sortedByDescending { it.payTime }, p) { it.payTime }.map {
                obj("name" to it.name, "pay_time" to it.payTime, "price" to it.price, "time" to it.time)
            })
            else -> null
        }
    }

    /** The user's count, after crediting the card orders paid since the last call. */
    private fun quota(user: Long): Quota {
        val q = quotas.getOrPut(user) { Quota(state.nextId().toInt(), user) }
        state.orders.values.filter { o -> o.kind == "massCard" && o.user == user && o.paid && q.purchases.none { it.orderId == o.id } }.forEach { o ->
            val c = cards.firstOrNull { it.id.toString() == o.detail } ?: return@forEach
            q.purchases.add(Purchase(o.id, c.name, o.cents.toInt(), c.time, System.currentTimeMillis()))
        }
        return q
    }

    private fun times(q: Quota) = obj("id" to q.id, "time" to q.left(), "user_id" to q.user)

    private fun view(r: Record) = obj(
        "id" to r.id, "sender_id" to r.sender, "receiver_list" to r.receivers, "nickname_list" to r.nicknames,
        "type" to r.type, "content" to r.content, "create_time" to r.created,
    )

    /** Newest first: those before start_time (when given), page_size of them (20 by default). */
    private fun <T> page(list: List<T>, p: JsonObject, time: (T) -> Long): List<T> {
        val before = long(p, "start_time")
        val size = int(p, "page_size", 20).let { if (it <= 0) 20 else it }
        return list.filter { before <= 0 || time(it) < before }.take(size)
    }

    private fun goTime(ms: Long): String =
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date(ms))
}
