// Stand-in server (stubs/stubserver): the in-memory state behind the local stand-in for the app's servers.
// Users, sign-in codes and tokens, friends and requests, groups and members, messages with their read
// state, wallets, red packets, transfers, albums, favourites, settings and stored files live here for
// the life of the process. Every method locks the one state object.
package stubserver

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.concurrent.atomic.AtomicLong

class StubUser(
    val id: Long,
    var phone: String = "",
    var regionId: String = "86",
    var mail: String = "",
    var loginAccount: String = "",
    var account: String = "",
    var nickname: String = "",
    var icon: String = "",
    var gender: Int = 2,
    var signature: String = "",
    var birthday: String = "",
    var passwordMd5: String = "",
    val register: Long = System.currentTimeMillis(),
) {
    /** Per-user settings the app writes (privacy, notices, functions...), by the key it sends. */
    val settings = LinkedHashMap<String, JsonElement>()
    /** Wallet balance in cents. */
    var balanceCents: Long = 0
    var payPwdMd5: String = ""
    /** Last time (ms) a conversation of this user was read up to, by "s<peer>" / "g<group>". */
    val readUpTo = HashMap<String, Long>()
    var online = false
    var lastLogout = 0L
    /** The Mo wallet: opened (/mo_wallet/index or authOpen), pay password forms, bank cards. */
    var walletOpen = false
    /** The pay password as the transfer and withdraw calls send it (RedUtils.encryptPassword). */
    var payPwdSha: String = ""
    var payPwdErrors = 0
    /** When the user last proved who they are (old pay password, login password or SMS code). */
    var payPwdVerifiedAt = 0L
    val banks = ArrayList<StubBank>()
    /** The passphrase of secret conversations (the private_password calls). */
    var privatePassword = ""
    /** The encrypted album's password (MD5 as the app sends it), its state (0 none, 1 on, 10 off, 20/30 SMS check due) and wrong tries. */
    var albumPwdMd5 = ""
    var albumPwdState = 0
    var albumPwdMistakes = 0
    /** Stickers: id, url, md5, width, height, created (ms); the first is the newest or the one moved up. */
    val stickers = ArrayList<StubSticker>()
    /** The privileged role (BeanUserRole.is_privilege: recall and edit in single chats...); only test code grants it. */
    var privileged = false
}

class StubSticker(val id: Int, val url: String, val md5: String, val width: Int, val height: Int, val created: Long = System.currentTimeMillis())

/** A group message set to go out later (the group timingMsg calls): status 0 waiting, 1 sent. */
class StubTimedMessage(val id: Long, val groupId: Long, val sender: Long, var sendTime: Long, var message: JsonObject, var atPosition: String) {
    var status = 0
}

class StubBank(val id: Long, val name: String, val number: String, val phone: String)

class StubFriendship(val owner: Long, val other: Long) {
    var remark = ""
    var describe = ""
    var star = 0
    /** When the owner starred the other (0: not starred); star is the chat pinned. */
    var loveStar = 0L
    var mute = 0
    var black = 0
    var destroy = 0
    val since = System.currentTimeMillis()
    /** In the owner's secret (private) conversations since privateTime (ms). */
    var privateConv = 0
    var privateTime = 0L
}

class StubFriendRequest(val id: Long, val from: Long, val to: Long, val applyMsg: String, val method: String) {
    var status = 1 // 1 waiting, 2 accepted, 3 refused
    val date = System.currentTimeMillis()
}

class StubGroup(val id: Long, var name: String, var owner: Long) {
    var icon = ""
    var notice = ""
    var createTime = System.currentTimeMillis()
    var updateTime = createTime
    var mute = 0 // everyone muted
    var protect = 0
    var auth = 0 // joining needs approval
    var status = 0 // 0 normal, 1 dismissed
    val members = LinkedHashMap<Long, StubMember>()
    val exited = ArrayList<Pair<Long, Long>>() // user, time
    val managers = LinkedHashSet<Long>()
    val stick = ArrayList<Long>() // pinned message ids
    /** Members who may not open red packets (m_deny_*), or everyone but the owner and managers. */
    val redDeny = LinkedHashSet<Long>()
    var redDenyAll = false
}

/**
 * inviter and joinType: who brought the member in and how they joined, as a card opened from the group reads them
 * (IMBeanFriend inviterId, groupJoinType): 17 at the group's creation, 90 added by a member, 121 by QR code, 231 by
 * code, 232 by search; 0 for the creator.
 */
class StubMember(val userId: Long, val joinTime: Long = System.currentTimeMillis(), val inviter: Long = 0, val joinType: Int = 0) {
    var remark = "" // nickname in the group
    var shutUp = 0L // muted until (ms)
    var star = 0
    var mute = 0
    var groupRemark = ""
}

/** One chat message as the server keeps it; body is the WsSendBody pushed with op 5. */
class StubMessage(
    val msgId: Long,
    val from: Long,
    val to: Long, // peer for single chats, group id for group chats
    val isGroup: Boolean,
    var contentType: Int,
    var content: String,
    val date: Long,
    val destroy: Int,
    val bubbleId: Int,
) {
    var revoked = false
    var edited = false
    /** A group notice kept in its own pushed shape (a join, StubRpc.pushJoin), sent as it is instead of a text's body. */
    var body: JsonObject? = null
    /** Users who have read it (single: the receiver; group: members). */
    val readBy = HashSet<Long>()
    /** Users who removed it from their view. */
    val deletedFor = HashSet<Long>()
    /** The only users it is kept for (a join request for the owner and managers signed out, StubContacts.askApproval); null: all. */
    var onlyFor: Set<Long>? = null
}

class StubRedPacket(
    val id: String, val from: Long, val groupId: Long, val toUser: Long,
    val totalCents: Long, val count: Int, val kind: Int, val greeting: String,
) {
    val created = System.currentTimeMillis()
    val shares = ArrayList<Long>()
    val receivers = LinkedHashMap<Long, Pair<Long, Long>>() // user -> (cents, time)
    var refunded = false
    var refundTime = 0L
    /** Users who deleted it from their red-packet records. */
    val deletedFor = HashSet<Long>()
    fun leftCents() = totalCents - receivers.values.sumOf { it.first }
}

class StubTransfer(val id: String, val from: Long, val to: Long, val cents: Long, val remark: String) {
    val created = System.currentTimeMillis()
    var status = 0 // 0 waiting, 1 received, 2 refused by the receiver, 3 returned after a day
    var doneTime = 0L
}

class StubBill(val id: Long, val user: Long, val kind: String, val cents: Long, val ref: String, val time: Long = System.currentTimeMillis()) {
    var deleted = false
    /** Money in (true) or out; change_type as the wallet's record beans read it; the other party. */
    var income = true
    var changeType = 0
    var peer = 0L
    var balanceAfter = 0L
}

class StubOrder(val id: String, val user: Long, val kind: String, val cents: Long, val detail: String) {
    /** Orders answer unpaid; only test code may set this. */
    var paid = false
    val created = System.currentTimeMillis()
}

class StubAlbum(val id: Long, val owner: Long, var name: String, var isPublic: Int) {
    val items = ArrayList<StubAlbumItem>()
    val created = System.currentTimeMillis()
    var updated = created
}

class StubAlbumItem(val id: Long, val url: String, val type: Int, val width: Int, val height: Int, val size: Long) {
    val created = System.currentTimeMillis()
    var coverUrl = ""
    var videoLen = 0
    var uploadAt = 0L
    var md5 = ""
}

class StubFavourite(val id: Long, val owner: Long, val type: Int, val content: String, val from: Long) {
    val created = System.currentTimeMillis()
    var msgId = 0L
}

/** A user's friend group: friends sorted under a name of the owner's (/relation/friend_group_*). */
class StubFriendGroup(val id: Long, val owner: Long, var name: String, val createTime: Long = System.currentTimeMillis()) {
    val members = LinkedHashSet<Long>()
}

/** A help-centre entry (/index/help/hotList, class, list): a category (classId 0, no content) or a question of one, hot ones listed first. */
class StubHelp(val id: Long, val classId: Long, val title: String, val hot: Int, val rank: Int, val content: String,
               val time: Long = System.currentTimeMillis())

/** A wallet announcement (the wallet's mail list, /index/money_ann). */
class StubMoneyAnn(val id: Long, val title: String, val content: String, val sendTime: Long = System.currentTimeMillis())

/** A dialling region of app/regions (BeanCountry): its code, name, name spelt for sorting, phone-number length. */
class StubRegion(val id: Int, val regionId: String, val country: String, val spell: String, val digit: Int)

class StubState {
    private val random = SecureRandom()
    // ids of 9 digits, as the app expects of a group id that its search looks up (SearchGroupsActivity)
    private val ids = AtomicLong(100000000)
    private val msgIds = AtomicLong(System.currentTimeMillis() * 10)

    /** The company (server) id that endpoint/cfg accepts. */
    var serverId: String = System.getProperty("stubserver.appId") ?: "10001"
    var companyName: String = "Stand-in company"

    val users = LinkedHashMap<Long, StubUser>()
    val tokens = HashMap<String, Pair<Long, Long>>() // token -> (user, expires ms)
    val codes = HashMap<String, Pair<String, Long>>() // phone or mail -> (code, expires ms)
    val codeLog = ArrayList<String>()
    val friendships = HashMap<Long, LinkedHashMap<Long, StubFriendship>>()
    val friendRequests = ArrayList<StubFriendRequest>()
    val groups = LinkedHashMap<Long, StubGroup>()
    val messages = ArrayList<StubMessage>()
    val redPackets = LinkedHashMap<String, StubRedPacket>()
    val transfers = LinkedHashMap<String, StubTransfer>()
    val bills = ArrayList<StubBill>()
    val orders = LinkedHashMap<String, StubOrder>()
    val albums = LinkedHashMap<Long, StubAlbum>()
    val favourites = ArrayList<StubFavourite>()
    val files = LinkedHashMap<String, Pair<String, ByteArray>>() // path -> (content type, bytes)
    val feedback = ArrayList<JsonObject>()
    val timedMessages = LinkedHashMap<Long, StubTimedMessage>()
    /** Codes that make the holder someone's secret friend (/privacy/share_code): code -> (user, expires ms). */
    val privateCodes = HashMap<String, Pair<Long, Long>>()

    val friendGroups = LinkedHashMap<Long, StubFriendGroup>()
    val moneyAnns = ArrayList<StubMoneyAnn>()
    /** Third-party apps registered on the open platform, by app key (StubOpen). */
    val openApps = LinkedHashMap<String, StubOpenApp>()
    /** The app versions released, newest first (BeanVersion: id, type, version_meta), paged by app/version/list; the operator adds them. */
    val versions = ArrayList<JsonObject>()
    /** The check-in reward (user/signin's RewardAmount and HintText) the operator sets; an amount of 0 is none, the reward off. */
    var signInReward = 0.0 to ""
        private set

    /** Sets the check-in reward, as the operator does; 0 turns it off. */
    @Synchronized
    fun setSignInReward(amount: Double, hint: String) {
        signInReward = amount to hint
    }

    /** The help centre's categories and questions. */
    val help = mutableListOf(
        StubHelp(1, 0, "Account", 0, 2, ""),
        StubHelp(2, 0, "Wallet", 0, 1, ""),
        StubHelp(11, 1, "How do I change my password?", 1, 3, "Open Settings, Account security, Password."),
        StubHelp(12, 1, "How do I sign in on a new phone?", 0, 2, "Enter the company server id, then your phone number and the code sent to it."),
        StubHelp(21, 2, "How do I withdraw?", 1, 1, "Open the wallet, tap Withdraw and pick a bank card."),
    )

    /** Posts a wallet announcement, as the operator does; users' wallets fetch it with /index/money_ann. */
    @Synchronized
    fun postMoneyAnn(title: String, content: String): StubMoneyAnn = StubMoneyAnn(nextId(), title, content).also { moneyAnns.add(it) }

    /** The regions app/regions lists. */
    val regions = mutableListOf(
        StubRegion(1, "86", "China", "china", 11),
        StubRegion(2, "852", "Hong Kong", "hongkong", 8),
        StubRegion(3, "62", "Indonesia", "indonesia", 12),
        StubRegion(4, "60", "Malaysia", "malaysia", 10),
        StubRegion(5, "65", "Singapore", "singapore", 8),
        StubRegion(6, "44", "United Kingdom", "unitedkingdom", 10),
        StubRegion(7, "1", "United States", "unitedstates", 10),
    )

    /** Tokens live this long; a request with an older token gets code 10919. */
    var tokenLifeMs = 7L * 24 * 3600 * 1000

    fun nextId() = ids.incrementAndGet()
    fun nextMsgId() = msgIds.incrementAndGet()

    private var lastMessageTime = 0L

    /** A new message's time (ms): now, or a millisecond after the last message's, so that no two share a time (the app pages its history by time). */
    @Synchronized
    fun nextMessageTime(): Long = maxOf(System.currentTimeMillis(), lastMessageTime + 1).also { lastMessageTime = it }

    // ---- users, codes, tokens ----

    /**
     * Digits of an SMS or mail code by the `type` the asking page sends (user/newCode, user/new_mail_code): the sign-in
     * and register pages (BaseLoginFragment: phone 0, mail 15 and 16) take 6. The others take 4: PhoneCodeView's four
     * boxes (security check 2, 3 and 8, bind phone 9, album PIN reset), teen mode's field (13, at most 4); password,
     * change phone, auto logout and wallet pages take any length. A bank's codes are 6 (BindBankCardActivity).
     */
    val codeDigits = mapOf(0 to 6, 15 to 6, 16 to 6)

    /** A code sent by SMS or mail, of the given digits (4 unless the asking page takes another length). */
    @Synchronized
    fun makeCode(key: String, digits: Int = 4): String {
        val code = (1..digits).joinToString("") { random.nextInt(10).toString() }
        codes[key] = code to System.currentTimeMillis() + 5 * 60 * 1000
        val line = "[stubserver] sign-in code for $key: $code"
        codeLog.add(line)
        println(line)
        return code
    }

    /** The last code the server made for a phone or mail (what its log shows), for tests. */
    @Synchronized
    fun lastCode(key: String): String? = codes[key]?.first

    /** A code is good once, within five minutes. */
    @Synchronized
    fun useCode(key: String, code: String): Boolean {
        val c = codes[key] ?: return false
        if (c.first != code || c.second < System.currentTimeMillis()) return false
        codes.remove(key)
        return true
    }

    @Synchronized
    fun findUser(phone: String? = null, mail: String? = null, account: String? = null): StubUser? =
        users.values.firstOrNull {
            (!phone.isNullOrEmpty() && it.phone == phone) ||
                (!mail.isNullOrEmpty() && it.mail.equals(mail, true)) ||
                (!account.isNullOrEmpty() && (it.account == account || it.loginAccount == account || it.phone == account))
        }

    /** A user found by phone, mail or account for a friend search, unless their privacy settings hide that way (2 = off). */
    @Synchronized
    fun findForSearch(key: String): StubUser? {
        val u = findUser(phone = key, mail = key, account = key) ?: return null
        val privacy = u.settings["privacy"] as? JsonObject
        fun off(k: String) = privacy?.get(k)?.let { it.isJsonPrimitive && it.asString == "2" } == true
        if (u.phone == key && off("phone_find")) return null
        if ((u.account == key || u.loginAccount == key) && off("account_find")) return null
        return u
    }

    @Synchronized
    fun createUser(phone: String = "", mail: String = "", loginAccount: String = "", regionId: String = "86"): StubUser {
        val id = nextId()
        val u = StubUser(id, phone = phone, mail = mail, loginAccount = loginAccount, regionId = regionId)
        u.account = "u$id"
        users[id] = u
        return u
    }

    @Synchronized
    fun newToken(user: Long): String {
        val bytes = ByteArray(24)
        random.nextBytes(bytes)
        val t = bytes.joinToString("") { String.format("%02x", it) }
        tokens[t] = user to System.currentTimeMillis() + tokenLifeMs
        return t
    }

    /** null: unknown or expired token. */
    @Synchronized
    fun userOf(token: String?): StubUser? {
        if (token.isNullOrEmpty()) return null
        val t = tokens[token] ?: return null
        if (t.second < System.currentTimeMillis()) return null
        return users[t.first]
    }

    @Synchronized
    fun isKnownButExpired(token: String?): Boolean {
        val t = tokens[token ?: return false] ?: return false
        return t.second < System.currentTimeMillis()
    }

    @Synchronized
    fun dropToken(token: String) {
        tokens.remove(token)
    }

    /** For tests: make a token look expired, so the next request with it gets code 10919. */
    @Synchronized
    fun expireToken(token: String) {
        tokens[token]?.let { tokens[token] = it.first to 0L }
    }

    // ---- friends ----

    @Synchronized
    fun friendship(owner: Long, other: Long): StubFriendship? = friendships[owner]?.get(other)

    @Synchronized
    fun areFriends(a: Long, b: Long) = friendship(a, b) != null && friendship(b, a) != null

    /** Both sides of a friendship; used when a request is accepted (and by tests to set up contacts). */
    @Synchronized
    fun makeFriends(a: Long, b: Long) {
        friendships.getOrPut(a) { LinkedHashMap() }.getOrPut(b) { StubFriendship(a, b) }
        friendships.getOrPut(b) { LinkedHashMap() }.getOrPut(a) { StubFriendship(b, a) }
    }

    @Synchronized
    fun removeFriend(owner: Long, other: Long) {
        friendships[owner]?.remove(other)
    }

    @Synchronized
    fun friendsOf(owner: Long): List<StubFriendship> = friendships[owner]?.values?.toList() ?: emptyList()

    // ---- messages ----

    @Synchronized
    fun addMessage(m: StubMessage) {
        messages.add(m)
    }

    @Synchronized
    fun message(id: Long): StubMessage? = messages.firstOrNull { it.msgId == id }

    /** Messages of one conversation as user sees it, oldest first; a member sees a group's from their joining on. */
    @Synchronized
    fun conversation(user: Long, peer: Long, isGroup: Boolean): List<StubMessage> = messages.filter {
        it.isGroup == isGroup && user !in it.deletedFor && it.onlyFor?.contains(user) != false && if (isGroup) it.to == peer && it.date >= (groups[peer]?.members?.get(user)?.joinTime ?: 0L) else
            (it.from == user && it.to == peer) || (it.from == peer && it.to == user)
    }

    /** Messages to user after a time (the app's last sync), read or not: read marks only change the unread counts. */
    @Synchronized
    fun offline(user: Long, after: Long): List<StubMessage> = messages.filter { m ->
        m.date > after && m.from != user && user !in m.deletedFor && m.onlyFor?.contains(user) != false &&
            if (m.isGroup) groups[m.to]?.members?.containsKey(user) == true else m.to == user
    }

    /** Marks read the messages of one conversation between start and end (dates, ms); returns how many. */
    @Synchronized
    fun markRead(user: Long, peer: Long, isGroup: Boolean, start: Long, end: Long): Int {
        var n = 0
        conversation(user, peer, isGroup).forEach {
            if (it.from != user && it.date >= start && (end <= 0 || it.date <= end) && it.readBy.add(user)) n++
        }
        users[user]?.readUpTo?.put((if (isGroup) "g" else "s") + peer, if (end > 0) end else System.currentTimeMillis())
        return n
    }

    // ---- wallet ----

    @Synchronized
    fun addBill(user: Long, kind: String, cents: Long, ref: String, income: Boolean = true, changeType: Int = 0, peer: Long = 0): StubBill {
        val b = StubBill(nextId(), user, kind, cents, ref)
        b.income = income
        b.changeType = changeType
        b.peer = peer
        b.balanceAfter = users[user]?.balanceCents ?: 0
        bills.add(b)
        return b
    }

    /** For tests: mark an order paid (payments answer unpaid otherwise). */
    @Synchronized
    fun setOrderPaid(orderId: String) {
        orders[orderId]?.paid = true
        orders[orderId]?.let { o -> onOrderPaid.forEach { it(o) } }
    }

    /** What the server's parts do when an order is paid (StubWallet credits a recharge). */
    val onOrderPaid = ArrayList<(StubOrder) -> Unit>()

    // ---- bans ----

    /** Banned users: user id -> the reason shown in the ban notice (user/ban_reason). */
    val bans = HashMap<Long, String>()

    /** Appeals against a ban or freeze (appeal/appeal): user id -> the latest (BeanAppeal: status 0 pending). */
    val appeals = HashMap<Long, JsonObject>()

    /** For tests: ban a user with a reason (as an order is marked paid); their sign-ins end and a new one gets 809. */
    @Synchronized
    fun ban(user: Long, reason: String) {
        bans[user] = reason
        tokens.entries.removeIf { it.value.first == user }
    }

    companion object {
        fun md5(s: String): String =
            MessageDigest.getInstance("MD5").digest(s.toByteArray()).joinToString("") { String.format("%02x", it) }

        /** The pay password as RedUtils.encryptPassword sends it: Base64 of SHA-256 of its salt and the digits. */
        fun payPwdForm(pin: String): String = java.util.Base64.getEncoder()
            .encodeToString(MessageDigest.getInstance("SHA-256").digest("<PASSWORD_SALT>$pin".toByteArray()))

        /**
         * The app sets and checks the pay password as a lower-case MD5 but sends transfers and
         * withdrawals in the other form; the pay password is six digits, so the server finds them
         * from the MD5 once, when the password is set, and keeps the other form (null if not six digits).
         */
        fun payPwdDigits(md5: String): String? {
            if (!md5.matches(Regex("[0-9a-fA-F]{32}"))) return null
            val want = ByteArray(16) { md5.substring(it * 2, it * 2 + 2).toInt(16).toByte() }
            val d = MessageDigest.getInstance("MD5")
            val pin = ByteArray(6)
            for (i in 0 until 1000000) {
                var n = i
                for (k in 5 downTo 0) {
                    pin[k] = ('0'.code + n % 10).toByte()
                    n /= 10
                }
                if (d.digest(pin).contentEquals(want)) return String(pin, Charsets.US_ASCII)
            }
            return null
        }
    }
}
