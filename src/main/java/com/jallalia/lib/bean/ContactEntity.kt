/*
 * Contact model for an indexed contact list, where sortLetters serves as the Indexable index.
 * Display names fall back from friendRemark to remark, then nickName, then an empty string. A
 * secondary constructor maps contact-search fields onto the primary ones. Extra accessors expose
 * the same fields under renamed JVM methods for Java-style and property-style callers.
 */
package com.jallalia.lib.bean

import android.text.TextUtils

import com.jallalia.lib.widget.contact.Indexable

import java.io.Serializable

data class ContactEntity(
    var friendId: Long = 0,
    var icon: String = "",
    var nickName: String = "",
    var remark: String = "",
    var status: Int = 0,
    var updatetime: Long? = 0,
    var sortLetters: String = "",
    var type: Int = 1,
    var check: Boolean = false,
    var enabled: Boolean = true,
    var isTag: Boolean = false,
    var phone: String = "",
    var phoneMd5: String = "",
    var friendRemark: String = "",
    var account: String = "",
    var hasLine: Boolean = true,
    var loveStar: Long = 0,
    var numberType: Int = 0,
    var vip: Int = 0,
    var vipExpireTime: Long = 0,
    var vipColor: Int = 0,
    var vipExperience: String? = "",
    var concealAccount: Int = 0,
    var pendantId: Int = 0,
    var isOnline: Boolean = false,
    var localName: String = ""
) : Serializable, Indexable {

    companion object {
        val LETTER_STAR: String = "☆"
    }

    /** The form the contact search builds: avatar, nickname, notes, friendStatus and updateTime are icon, nickName, remark, status and updatetime; name is the shown name. */
    constructor(friendId: Long, avatar: String, nickname: String, notes: String, friendStatus: Int, updateTime: Long?, type: Int, name: String) :
        this(friendId, avatar, nickname, notes, friendStatus, updateTime, type = type, friendRemark = name)

    // Accessor forms some callers use (Java style, or as properties); tag is isTag.
    @JvmName("obtainFriendId") fun getFriendId() = friendId
    /**
     * Each JvmName renames the JVM method so it does not clash with the getter or setter the
     * matching property already compiles to.
     */
    @JvmName("obtainRemark") fun getRemark() = remark
    @JvmName("obtainSortLetters") fun getSortLetters() = sortLetters
    @JvmName("assignSortLetters") fun setSortLetters(letters: String) { sortLetters = letters }
    @get:JvmName("friendNameValue") val friendName get() = getFriendName()
    @get:JvmName("groupNameValue") val groupName get() = getGroupName()
    @get:JvmName("isVipValue") val isVip get() = isVip()
    /**
     * Alias backed by isTag, so reading or writing either one sees the same value.
     */
    @get:JvmName("tagValue") @set:JvmName("tagValue") var tag: Boolean get() = isTag; set(v) { isTag = v }

    /**
     * The index is whatever sortLetters holds, so it stays empty until a caller assigns it.
     */
    override fun getIndex(): String {
        return sortLetters
    }

    fun getFriendName(): String {
        // TextUtils.isEmpty treats null and length zero alike; e.g. friendRemark "", remark "Bob"
        // gives "Bob" through getGroupName.
        return if (!TextUtils.isEmpty(this.friendRemark)) this.friendRemark else getGroupName()
    }

    fun getGroupName(): String {
        // Ignores friendRemark; with remark and nickName both empty the result is "".
        return if (!TextUtils.isEmpty(this.remark)) this.remark else if (!TextUtils.isEmpty(nickName)) nickName else ""
    }

    /**
     * Yields pendantId only while isVip() returns true, otherwise 0.
     */
    val vipPendantId: Int
        get() = if (isVip()) pendantId else 0

    fun isVip(): Boolean {
        return false
    }
}
