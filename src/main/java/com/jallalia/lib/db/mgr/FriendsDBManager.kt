/*
 * Keeps friend records in the im_friend table and friend applications in im_friend_apply, reading
 * rows through FriendRowParser or FriendApplyRowParser and writing through the db.core select,
 * insert, update and delete helpers. Reads return an empty list, null or zero when getNewDB()
 * yields null. Friends are written in three ways: a full-row insert, a full-row update by id, and
 * a partial update that only writes the columns passed as non-null. createFriendList and
 * updateFriendList wrap their per-row writes in one transaction. Removing a friend can either
 * clear relation and related columns while keeping the row, or delete the row outright.
 */
package com.jallalia.lib.db.mgr

import android.content.ContentValues
import android.text.TextUtils
import com.jallalia.im.basic.bean.IMBeanFriend
import com.jallalia.im.basic.bean.IMBeanFriendApply
import com.jallalia.lib.db.core.delete
import com.jallalia.lib.db.core.insert
import com.jallalia.lib.db.core.select
import com.jallalia.lib.db.core.update
import com.jallalia.lib.db.mgr.base.BaseDBManager
import com.jallalia.lib.db.parser.FriendApplyRowParser
import com.jallalia.lib.db.parser.FriendRowParser
import com.jallalia.lib.db.parser.StringRowParse
import com.jallalia.lib.extend.toInt
import org.jetbrains.anko.db.SqlOrderDirection
import org.jetbrains.anko.db.parseList
import org.jetbrains.anko.db.parseOpt

open class FriendsDBManager : BaseDBManager() {
    /**
     * The property getter would otherwise compile to getFriends(), clashing with the function of
     * the same name; the JvmName gives Java callers friends() instead. Each access re-runs the
     * query.
     */
    @get:JvmName("friends")
    val friends get() = getFriends()

    /**
     * Only rows whose relation equals true.toInt() are returned, so contacts cleared by
     * delFriendList or delFriendRelation are left out.
     */
    fun getFriends(): List<IMBeanFriend> = getNewDB()?.select("im_friend")?.whereArgs("relation = ${true.toInt()}")?.exec {
        return@exec  parseList(FriendRowParser())
    } ?: arrayListOf()

    @get:JvmName("allFriends")
    val allFriends get() = getAllFriends()

    /**
     * No filter is applied, so this also returns rows whose relation was cleared but not deleted.
     */
    fun getAllFriends(): List<IMBeanFriend> = getNewDB()?.select("im_friend")?.exec {
        return@exec  parseList(FriendRowParser())
    } ?: arrayListOf()

    /**
     * Upserts each friend by friendId inside one transaction. If any row throws,
     * setTransactionSuccessful is skipped and the finally block ends the transaction without it,
     * so the batch is not committed; the exception is not rethrown.
     */
    fun createFriendList(datas: List<IMBeanFriend>) {
        try {
            getNewDB()?.beginTransaction()
            for (i in datas) {
                // With duplicate ids in datas, the first occurrence is inserted and later ones
                // take the update path, because getFriend sees the earlier insert.
                if (getFriend(i.friendId) == null) {
                    this.createFriend(i)
                } else {
                    updateFriend(i)
                }
            }
            getNewDB()?.setTransactionSuccessful()
        } catch (e: Exception) {
        } finally {
            getNewDB()?.endTransaction()
        }
    }

    /**
     * Stamps updatetime with the current time and stores relation through toInt(). notice and top
     * are not written here, so a new row gets the table's defaults for them until updateFriend or
     * updateFriendStatus sets them.
     */
    fun createFriend(friend: IMBeanFriend) {
        getNewDB()?.insert(  "im_friend",
            "id" to friend.friendId,
            "remark" to friend.remark,
            "account" to friend.account,
            "nickName" to friend.nickname,
            "icon" to friend.usericon,
            "gender" to friend.gender,
            "relation" to friend.relation.toInt(),
            "updatetime" to System.currentTimeMillis(),
            "screen" to friend.screen,
            "destroy" to friend.destroy,
            "clearUpdateTime" to friend.clearUpdateTime,
            "clearTime" to friend.clearTime,
            "clearSwitch" to friend.clearSwitch,
            "riskStatus" to friend.riskStatus,
            "riskTime" to friend.riskTime,
            "isBlack" to friend.isblack,
            "private_conversation" to friend.privateConversation,
            "private_time" to friend.privateTime,
            "friend_star_friend_time" to friend.loveStar,
            "vip" to friend.vip,
            "vip_color" to friend.vipColor,
            "vip_experience" to friend.vipExperience,
            "vip_pendant" to friend.pendantId,
            "conceal_account" to friend.concealAccount,
            "sign_type" to friend.signType,
            "l_punishment" to friend.lPunishment,
            "r_punishment" to friend.rPunishment,
            "remark_icon" to friend.remarkIcon,
            "friend_log_out" to friend.logOut
        )
    }

    /**
     * Overwrites every listed column from the bean for the row matching friendId, including notice
     * and top. sensitive_word is not touched, so it survives a refresh. If no row has that id,
     * nothing changes and nothing is inserted.
     */
    fun updateFriend(friend: IMBeanFriend) {
        getNewDB()?.update("im_friend", "remark" to friend.remark, "updatetime" to System.currentTimeMillis(),
            "nickName" to friend.nickname, "relation" to friend.relation, "account" to friend.account
            , "notice" to friend.notice, "top" to friend.top, "gender" to friend.gender
            , "icon" to friend.usericon, "screen" to friend.screen, "destroy" to friend.destroy
            , "isBlack" to friend.isblack,
            "clearUpdateTime" to friend.clearUpdateTime,
            "clearTime" to friend.clearTime,
            "clearSwitch" to friend.clearSwitch,
            "riskStatus" to friend.riskStatus,
            "riskTime" to friend.riskTime,
            "private_conversation" to friend.privateConversation,//私密会话开启状态
            "private_time" to friend.privateTime,
            "friend_star_friend_time" to friend.loveStar,
            "vip" to friend.vip,
            "vip_color" to friend.vipColor,
            "vip_experience" to friend.vipExperience,
            "vip_pendant" to friend.pendantId,
            "conceal_account" to friend.concealAccount,
            "sign_type" to friend.signType,
            "l_punishment" to friend.lPunishment,
            "r_punishment" to friend.rPunishment,
            "remark_icon" to friend.remarkIcon,//好友备注头像
            "friend_log_out" to friend.logOut//好友是否注销
        )?.whereArgs( "id" + " = " + friend.friendId)?.exec()
    }

    /**
     * Same transaction and exception handling as createFriendList, but update-only, so friends not
     * yet stored are not added.
     */
    fun updateFriendList(datas: List<IMBeanFriend>) {
        try {
            getNewDB()?.beginTransaction()
            for (i in datas) {
                updateFriend(i)
            }
            getNewDB()?.setTransactionSuccessful()
        } catch (e: Exception) {
        } finally {
            getNewDB()?.endTransaction()
        }
    }

    /**
     * 删除联系人-改变联系人关系
     */
    fun delFriendList(list: List<Long>) {
        // The ids are joined into the IN clause. For example, [3, 7] becomes "id in(3,7)". Rows
        // stay in the table with relation cleared, so getFriends drops them while getAllFriends
        // still returns them.
        getDB().update("im_friend", "relation" to false.toInt())
            .whereArgs("id in(${TextUtils.join(",", list)})")?.exec()
    }

    fun delFriendRelation(contactId: Long) {
        // Keeps the row but resets the relationship-specific columns: relation and screen are
        // cleared, destroy is zeroed, and remark, sensitive_word and remark_icon are blanked.
        getDB().update("im_friend",
            "relation" to false.toInt(),
            "screen" to false.toInt(),
            "destroy" to 0,
            "remark" to "",
            "sensitive_word" to "",
            "remark_icon" to "")?.whereArgs( "id" + " = " + contactId)?.exec()
    }

    /**
     * 删除联系人-删除本地联系人
     */
    fun delAllFriendList() {
        // Deletes every row in im_friend regardless of relation, unlike the relation-clearing
        // methods above.
        getDB().delete("im_friend")
    }

    /**
     * 删除联系人-删除联系人by id
     */
    fun delFriendById(contactId: Long) {
        // Deletes the row itself, so getAllFriends no longer returns it either.
        getDB().delete("im_friend", "id = $contactId")
    }

    /**
     * 获取有本地数据用户信息by id
     */
    fun getFriend(friendId: Long?): IMBeanFriend? =
        getNewDB()?.select("im_friend")?.whereArgs( "id" + " = " + friendId)?.exec {
            // parseOpt yields null when no row matches. A null friendId builds "id = null", which
            // matches no row in SQL, so the result is null.
            return@exec  parseOpt(FriendRowParser())
        }

    /**
     * 根据id列表，获取有本地数据多个用户信息
     */
    fun getFriendByIdList(friendIds: String) : List<IMBeanFriend> =
        getNewDB()?.select("im_friend")?.whereArgs("id" + " in (" + friendIds + ")")?.exec {
            // friendIds is inserted as-is, so it must already be a comma-separated id list. For
            // example, "3,7" gives "id in (3,7)".
            return@exec  parseList(FriendRowParser())
        } ?: emptyList()

    /**
     * 获取已开私密会话好友列表
     */
    fun getSecretFriends(): MutableList<IMBeanFriend>? =
        getNewDB()?.select("im_friend")?.whereArgs(
            "private_conversation = 1 and relation = ${true.toInt()}")?.exec {
            // Unlike the other list reads, this returns null rather than an empty list when
            // getNewDB() is null. The parsed list is copied into a mutable list.
            return@exec  parseList(FriendRowParser())
        }?.toMutableList()

    /**
     * 获取指定私密会话好友信息，若返回空则代表未开启私密会话或非好友
     */
    fun isSecretFriend(friendId: Long): IMBeanFriend? =
        getNewDB()?.select("im_friend")?.whereArgs(
            "id = $friendId and private_conversation = 1 and relation = ${true.toInt()}")?.exec {
            // A row is returned only when the id matches, private_conversation is 1 and relation
            // equals true.toInt(). Any one failing gives null.
            return@exec  parseOpt(FriendRowParser())
        }

    /**
     * 根据好友ID修改上面对应的属性值，如果值为空则不去修改
     */
    fun updateFriendStatus(
        friendId: Long, top: Int? = null, notice: Int? = null, userIcon: String? = null,
        nickname: String? = null, remark: String? = null, gender: Int? = null, account: String? = null,
        relation : Boolean? = null, destroy: Int? = null, screen: Int? = null, clearTime: Int? = null,
        clearSwitch: Int? = null, clearUpdateTime: Long? = null, riskStatus: Int? = null,
        riskTime: Long? = null, isBlack: Int? = null, privateConversation : Int? = null,
        privateTime: Long? = null, loveStar : Long? = null, vip : Int? = null,
        vipColor : Int? = null, vipExperience: String? = null, pendantId : Int? = null,
        concealAccount : Int? = null, signType : Int? = null, lPunishment : Int? = null,
        rPunishment : Int? = null, remarkIcon: String? = null, logOut: Int? = null,
    ) {
        // Only non-null arguments become columns. For example, updateFriendStatus(5, top = 1)
        // writes only top for id 5, leaving everything else, including updatetime, untouched.
        val values = ContentValues().apply {
            top?.let { put("top", it) }
            notice?.let { put("notice", it) }
            userIcon?.let { put("icon", it) }
            nickname?.let { put("nickName", it) }
            remark?.let { put("remark", it) }
            gender?.let { put("gender", it) }
            account?.let { put("account", it) }
            relation?.let { put("relation", it.toInt()) }
            destroy?.let { put("destroy", it) }
            screen?.let { put("screen", it) }
            isBlack?.let { put("isBlack", it)}
            clearTime?.let { put("clearTime", it) }
            clearSwitch?.let { put("clearSwitch", it) }
            clearUpdateTime?.let { put("clearUpdateTime", it) }
            riskStatus?.let { put("riskStatus", it) }
            riskTime?.let { put("riskTime", it) }
            privateConversation?.let { put("private_conversation", it) }
            privateTime?.let { put("private_time", it) }
            loveStar?.let { put("friend_star_friend_time", it) }
            vip?.let { put("vip", it) }
            vipColor?.let { put("vip_color", it) }
            vipExperience?.let { put("vip_experience", it) }
            pendantId?.let { put("vip_pendant", it) }
            concealAccount?.let { put("conceal_account", it) }
            signType?.let { put("sign_type", it) }
            lPunishment?.let { put("l_punishment", it) }
            rPunishment?.let { put("r_punishment", it) }
            remarkIcon?.let { put("remark_icon", it) }
            logOut?.let { put("friend_log_out", it) }
        }
        // When every optional argument is null, values is empty and no update is sent.
        if (values.size() > 0)
            getNewDB()?.update("im_friend", values, "id=$friendId", null)
    }

    /**
     * Returns the helper's insert result, or 0 when getNewDB() is null. Nothing here checks for an
     * existing row with the same contactId first.
     */
    fun saveFriendApply(bean: IMBeanFriendApply):Long = getNewDB()?.insert("im_friend_apply",
        "contactId" to bean.contactId,
        "nickName" to bean.nickname,
        "createtime" to bean.createTime,
        "icon" to bean.usericon,
        "status" to bean.status,
        "way" to bean.way,
        "readStatus" to bean.readStatus,
        "request_type" to bean.requestType,
        "method" to bean.method,
        "who_share" to bean.whoShare,
        "bubble_id" to bean.bubbleId) ?: 0

    /**
     * Looks up the application by contactId and yields null when none matches.
     */
    fun getFriendApply(contactId: Long):IMBeanFriendApply? = getNewDB()?.select("im_friend_apply")?.whereArgs( "contactId" + " = " + contactId)?.exec {
        return@exec  parseOpt(FriendApplyRowParser())
    }

    /**
     * Sorted by createtime descending, so the newest application comes first.
     */
    fun getFriendApply():List<IMBeanFriendApply> = getNewDB()?.select("im_friend_apply")?.orderBy("createtime",SqlOrderDirection.DESC)?.exec {
        return@exec  parseList(FriendApplyRowParser())
    } ?: emptyList()

    fun updateFriendApply(
        contactId: Long,
        status: Int? = null,
        readStatus: Int? = null,
        method: String? = null,
        createTime: Long? = null,
        way: String? = null,
        whoShare: String? = null,
        bubbleId: Int? = null
    ) {
        // As in updateFriendStatus, only the non-null arguments are written, and every row with
        // the given contactId receives them.
        val value = ContentValues().apply {
            status?.let { put("status", it) }
            readStatus?.let { put("readStatus", it) }
            method?.let { put("method", it) }
            createTime?.let { put("createtime", it) }
            way?.let { put("way", it) }
            whoShare?.let { put("who_share", it) }
            bubbleId?.let { put("bubble_id", it) }
        }
        getNewDB()?.update("im_friend_apply", value, "contactId=$contactId", null)
    }

    fun delFriendApplyById(contactId: Long){
        // Removes all applications whose contactId matches.
        getNewDB()?.delete("im_friend_apply","contactId = $contactId")
    }

    fun getFriendApplayUnRead(): Int {
        var unReadCount = 0
        // Counts rows with readStatus = 1 by parsing them and taking the list size. The count
        // stays 0 when getNewDB() is null.
        getNewDB()?.select("im_friend_apply")?.whereArgs(
            "readStatus =" + "1")?.exec {
            val list = parseList(FriendApplyRowParser())
            unReadCount = list.size
        }
        return unReadCount
    }

    fun setFriendApplyRead() {
        // There is no where clause, so every application gets readStatus 0, after which
        // getFriendApplayUnRead returns 0.
        getNewDB()?.update("im_friend_apply", "readStatus" to 0)?.exec()
    }

    /**
     * 获取好友敏感词
     */
    fun getFriendSensitiveWord(contactId: Long): String? = getNewDB()?.select("im_friend","sensitive_word")?.whereArgs("id" + " = " + contactId)?.exec {
        // Selects only the sensitive_word column and parses it as a string. The result is null
        // when no row has that id.
        return@exec  parseOpt(StringRowParse("sensitive_word"))
    }

    /**
     * 更新好友表敏感词
     */
    fun updateFriendSensitiveWord(contactId: Long,alreadyShowStr:String){
        // Overwrites the stored value for that id. delFriendRelation later blanks this same
        // column.
        getNewDB()?.update("im_friend","sensitive_word" to alreadyShowStr)?.whereArgs("id" + " = " + contactId)?.exec()
    }
}
