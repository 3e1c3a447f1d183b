/*
 * Keeps a local SQLite copy of chat groups (table im_group) and of per-member remarks inside each
 * group (table im_group_member), using database handles supplied by BaseDBManager. Group rows are
 * written from IMBeanGroup objects, either whole (addGroup, updateGroup) or column by column
 * (updateGroupStatus), and read back through GroupRowParser. Member remarks are read through
 * GroupMemberRowParser and written either one row at a time or in batched raw SQL. Calls on the
 * nullable getNewDB() handle do nothing when it is null and return 0L, null or an empty list.
 * Calls on getDB() use the handle directly.
 */
package com.jallalia.lib.db.mgr

import android.content.ContentValues
import android.text.TextUtils
import com.jallalia.im.basic.bean.IMBeanGroup
import com.jallalia.im.basic.bean.IMBeanGroupMemberRemark
import com.jallalia.lib.db.core.delete
import com.jallalia.lib.db.core.insert
import com.jallalia.lib.db.core.select
import com.jallalia.lib.db.core.transaction
import com.jallalia.lib.db.core.update
import com.jallalia.lib.db.mgr.base.BaseDBManager
import com.jallalia.lib.db.parser.GroupMemberRowParser
import com.jallalia.lib.db.parser.GroupRowParser
import com.jallalia.lib.extend.toInt
import com.jallalia.utlis.JsonUtils
import com.jallalia.utlis.TimeUtils
import com.tencent.mars.xlog.Mloger
import org.jetbrains.anko.db.SqlOrderDirection
import org.jetbrains.anko.db.parseList
import org.jetbrains.anko.db.parseOpt

class GroupDBManager : BaseDBManager() {
    fun createOrUpdateGroupList(list: List<IMBeanGroup>) {
        try {
            // 开启事务，批量写入
            getDB().beginTransaction()
            for (group in list) {
                // Picks insert or update per element. For example, if group 12 is already stored
                // it is rewritten by updateGroup, and a new id 40 goes through addGroup.
                val existing = getGroup(group.id)
                if (existing != null) {
                    updateGroup(group)
                } else {
                    addGroup(group)
                }
            }
            // 提交事务
            getDB().setTransactionSuccessful()
        } catch (e: Exception) {
        } finally {
            // 结束事务
            getDB().endTransaction()
        }
    }

    /**
     * Insert-only counterpart of createOrUpdateGroupList. It does no existence lookup, so it
     * expects ids that are not stored yet, and it runs on getNewDB().
     */
    fun createGroupList(list: List<IMBeanGroup>) {
        try {
            Mloger.d("-------------${list.size}")
            getNewDB()?.beginTransaction()
            for (group in list) {
                addGroup(group)
            }
            getNewDB()?.setTransactionSuccessful()
        } catch (e: Exception) {
            // The exception is printed and not rethrown. Because setTransactionSuccessful was
            // skipped, endTransaction below discards every insert from this call.
            e.printStackTrace()
        } finally {
            getNewDB()?.endTransaction()
        }
    }

    /**
     * Maps each IMBeanGroup field to a column. memberIds and managerAuthority are stored as JSON
     * text via JsonUtils.toJsonData, and isManager is stored through toInt. time_am and
     * group_punishment_time are stamped with the current server time rather than taken from the
     * group. Returns the insert result, or 0L when getNewDB() is null.
     */
    fun addGroup(group: IMBeanGroup): Long {
        return getNewDB()?.insert(
            "im_group",
            "id" to group.id,
            "groupName" to group.groupname,
            "groupIcon" to group.groupicon,
            "owner" to group.owner,
            "label" to group.label,
            "information" to group.information,
            "createtime" to group.createtime,
            "num" to group.peoplenum,
            "updatetime" to group.updatetime,
            "killStatus" to group.killStatus,
            "memberIds" to JsonUtils.toJsonData(group.memberIds),
            "status" to group.status,
            "top" to group.top,
            "notice" to group.notice,
            "bannedReason" to group.bannedReason,
            "bannedTime" to group.bannedTime,
            "screen" to group.screen,
            "destroy" to group.destroy,
            "last_clear" to group.last_clear,
            "timer_clear" to group.timer_clear,
            "timer_time" to group.timerTime,
            "show_red_amount" to group.showRedAmount,
            "has_g_clr" to group.hasGroupClr,
            "has_g_des" to group.hasGroupDes,
            "group_our_pay" to group.ourPay,
            "group_cloud_pay" to group.cloudPay,
            "un_recv_packet " to group.unRecvPacket,
            "isManager" to toInt(group.isManager),
            "current_am" to group.current_am,
            "time_am" to TimeUtils.getServerMillis(),
            "account" to group.superAccount,
            "group_super" to group.superTag,
            "group_super_expired" to group.superExpired,
            "dismiss_status" to group.dismissStatus,
            "group_manager_authority" to JsonUtils.toJsonData(group.managerAuthority),
            "shut_up" to group.shutUp,
            "group_punishment" to group.punishment,
            "group_punishment_time" to TimeUtils.getServerMillis(),
            "knowledge" to group.knowledge,
            "nameUpdate" to group.nameUpdate,
            "groupMemberCountHide" to group.groupMemberCountHide,
            "albumAdminLimit" to group.albumAdminLimit,
            "maxNumber" to group.maxNumber,
            "superMaxNumber" to group.superMaxNumber,
            "messageInterval" to group.messageInterval,
            "show_group_member" to group.showGroupMember,
            "groupShowMemberCount" to group.showGroupMemberCount,
            "show_group_func_message" to group.showGroupFuncMessage,
            "show_invite_message" to group.showInviteMessage
        ) ?: 0L
    }

    /**
     * Rewrites every stored column of the row whose id equals group.id, using the same column
     * mapping as addGroup. memberIds here goes through JsonUtils.getJsonStr, with an empty string
     * when null. Both timestamp columns are re-stamped on each call. If no row has that id,
     * nothing changes.
     */
    fun updateGroup(group: IMBeanGroup) {
        getDB().update(
            "im_group",
            "groupName" to group.groupname,
            "groupIcon" to group.groupicon,
            "owner" to group.owner,
            "label" to group.label,
            "information" to group.information,
            "createtime" to group.createtime,
            "num" to group.peoplenum,
            "updatetime" to group.updatetime,
            "memberIds" to JsonUtils.getJsonStr(group.memberIds ?: ""),
            "status" to group.status,
            "killStatus" to group.killStatus,
            "top" to group.top,
            "notice" to group.notice,
            "bannedReason" to group.bannedReason,
            "bannedTime" to group.bannedTime,
            "screen" to group.screen,
            "destroy" to group.destroy,
            "timer_clear" to group.timer_clear,
            "timer_time" to group.timerTime,
            "last_clear" to group.last_clear,
            "show_red_amount" to group.showRedAmount,
            "has_g_clr" to group.hasGroupClr,
            "has_g_des" to group.hasGroupDes,
            "group_our_pay" to group.ourPay,
            "group_cloud_pay" to group.cloudPay,
            "un_recv_packet " to group.unRecvPacket,
            "isManager" to toInt(group.isManager),
            "current_am" to group.current_am,
            "time_am" to TimeUtils.getServerMillis(),
            "account" to group.superAccount,
            "group_super" to group.superTag,
            "group_super_expired" to group.superExpired,
            "dismiss_status" to group.dismissStatus,
            "group_manager_authority" to JsonUtils.toJsonData(group.managerAuthority),
            "shut_up" to group.shutUp,
            "group_punishment" to group.punishment,
            "knowledge" to group.knowledge,
            "nameUpdate" to group.nameUpdate,
            "groupMemberCountHide" to group.groupMemberCountHide,
            "albumAdminLimit" to group.albumAdminLimit,
            "maxNumber" to group.maxNumber,
            "superMaxNumber" to group.superMaxNumber,
            "messageInterval" to group.messageInterval,
            "show_group_member" to group.showGroupMember,
            "groupShowMemberCount" to group.showGroupMemberCount,
            "group_punishment_time" to TimeUtils.getServerMillis(),
            "show_group_func_message" to group.showGroupFuncMessage,
            "show_invite_message" to group.showInviteMessage
        ).whereArgs("id = ${group.id}").exec()
    }

    /**
     * Writes only the owner column of the given group. When ownerId is left out, the pair carries
     * null.
     */
    fun updateGroup(group: Long, ownerId: Long? = null) {
        getNewDB()?.update("im_group", "owner" to ownerId)?.whereArgs("id = $group")?.exec()
    }

    /**
     * Writes only the member count column num for the group.
     */
    fun updateGroupToMember(groupId: Long, memberName: String, number: Int) {
        getDB().update("im_group", "num" to number).whereArgs("id = $groupId").exec()
    }

    /**
     * Partial update: only arguments that are not null become columns. For example,
     * updateGroupStatus(5, top = 1, notice = 0) yields SET top=1, notice=0 WHERE id=5. The columns
     * protect, mangerIds, autoRed, shut_up_time and shut_up_ids are written here but not by
     * addGroup or updateGroup.
     */
    fun updateGroupStatus(groupId: Long,
                          top: Int? = null,
                          notice: Int? = null,
                          groupName: String? = null,
                          status: Int? = null,
                          owner: Long? = null,
                          killStatus: Int? = null,
                          peopenum: Int? = null,
                          protect: Int? = null,
                          memberIds: ArrayList<Long>? = null,
                          groupIcon: String? = null,
                          bannedReason: String? = null,
                          bannedTime: Long? = null,
                          mangerIds: String? = null,
                          autoRed: Int? = null,
                          destroy: Int? = null,
                          screen: Int? = null,
                          lastClear: Long? = null,
                          timerClear: Int? = null,
                          timeTime: Int? = null,
                          showRedAmount: Int? = null,
                          hasGroupDes: Int? = null,
                          hasGroupClr: Int? = null,
                          ourPay: Int? = null,
                          cloudPay: Int? = null,
                          unRecvPacket: Int? = null,
                          isManger: Int? = null,
                          current_am: Int? = null,
                          time_am: Long? = null,
                          account: String? = null,
                          superTag: Int? = null,
                          superExpired: Long? = null,
                          dismissStatus: Int? = null,
                          managerAuthority: String? = null,
                          shutUp: Int? = null,
                          shutUpTime: Long? = null,
                          shutUpIds: String? = null,
                          punishment: Int? = null,
                          knowledge: Int? = null,
                          nameUpdate: Int? = null,
                          groupMemberCountHide: Int? = null,
                          albumAdminLimit: Int? = null,
                          maxNumber: Int? = null,
                          superMaxNumber: Int? = null,
                          messageInterval: Int? = null,
                          showGroupMember: Int? = null,
                          showGroupMemberCount: Int? = null,
                          showGroupFuncMessage: Int? = null,
                          showInviteMessage: Int? = null) {
        // Collects just the columns to change, so untouched columns keep their stored values.
        val value = ContentValues()
        top?.apply { value.put("top", this) }
        notice?.apply { value.put("notice", this) }
        groupName?.apply { value.put("groupName", this) }
        status?.apply { value.put("status", this) }
        owner?.apply { value.put("owner", this) }
        killStatus?.apply { value.put("killStatus", this) }
        // Serialized with getJsonStr, the same serializer updateGroup uses for memberIds.
        memberIds?.apply { value.put("memberIds", JsonUtils.getJsonStr(this)) }
        peopenum?.apply { value.put("num", this) }
        protect?.apply { value.put("protect", this) }
        groupIcon?.apply { value.put("groupIcon", this) }
        bannedReason?.apply { value.put("bannedReason", this) }
        bannedTime?.apply { value.put("bannedTime", this) }
        mangerIds?.apply { value.put("mangerIds", this) }
        autoRed?.apply { value.put("autoRed", this) }
        destroy?.apply { value.put("destroy", this) }
        screen?.apply { value.put("screen", this) }
        timerClear?.apply { value.put("timer_clear", this) }
        lastClear?.apply { value.put("last_clear", this) }
        timeTime?.apply { value.put("timer_time", this) }
        showRedAmount?.apply { value.put("show_red_amount", this) }
        hasGroupDes?.apply { value.put("has_g_des", this) }
        hasGroupClr?.apply { value.put("has_g_clr", this) }
        ourPay?.apply { value.put("group_our_pay", this) }
        cloudPay?.apply { value.put("group_cloud_pay", this) }
        unRecvPacket?.apply { value.put("un_recv_packet ", this) }
        isManger?.apply { value.put("isManager", this) }
        current_am?.apply { value.put("current_am", this) }
        time_am?.apply { value.put("time_am", this) }
        knowledge?.apply { value.put("knowledge", this) }
        nameUpdate?.apply { value.put("nameUpdate", this) }
        groupMemberCountHide?.apply { value.put("groupMemberCountHide", this) }
        albumAdminLimit?.apply { value.put("albumAdminLimit", this) }
        maxNumber?.apply { value.put("maxNumber", this) }
        superMaxNumber?.apply { value.put("superMaxNumber", this) }
        messageInterval?.apply { value.put("messageInterval", this) }
        showGroupMember?.apply { value.put("show_group_member", this) }
        showGroupMemberCount?.apply { value.put("groupShowMemberCount", this) }
        showGroupFuncMessage?.apply { value.put("show_group_func_message", this) }
        showInviteMessage?.apply { value.put("show_invite_message", this) }
        account?.apply { value.put("account", this) }
        superTag?.apply { value.put("group_super", this) }
        superExpired?.apply { value.put("group_super_expired", this) }
        dismissStatus?.apply { value.put("dismiss_status", this) }
        managerAuthority?.apply { value.put("group_manager_authority", this) }
        shutUp?.apply { value.put("shut_up", this) }
        shutUpTime?.apply { value.put("shut_up_time", this) }
        shutUpIds?.apply { value.put("shut_up_ids", this) }
        // Setting a punishment also records the server time at which it was set. Callers cannot
        // pass that time themselves.
        punishment?.apply {
            value.put("group_punishment", this)
            // 记录设置处罚时的服务器时间
            value.put("group_punishment_time", TimeUtils.getServerMillis())
        }
        // With every argument null there is nothing to write. Android's SQLiteDatabase.update
        // rejects empty ContentValues with IllegalArgumentException, so the call returns early.
        if (value.size() == 0)
            return
        // The id is placed directly into the where clause, so no selection arguments are passed.
        getDB().update("im_group", value, "id=$groupId", null)
    }

    /**
     * Updates every group in one transaction. Unlike createOrUpdateGroupList it never inserts, so
     * a group without a stored row changes nothing. Any exception rolls back the whole list.
     */
    fun updateGroupList(datas: List<IMBeanGroup>) {
        try {
            getDB().beginTransaction()
            for (group in datas) {
                updateGroup(group)
            }

            getDB().setTransactionSuccessful()
        } catch (e: Exception) {
        } finally {
            getDB().endTransaction()
        }
    }

    /**
     * Both this property's getter and getGroupList() would compile to getGroupList on the JVM. The
     * JvmName renames the getter to avoid that clash. Each access queries the table again.
     */
    @get:JvmName("groupList")
    val groupList get() = getGroupList()

    /**
     * Returns all stored groups sorted by id ascending, or an empty list when getNewDB() is null.
     */
    fun getGroupList(): List<IMBeanGroup> {
        return getNewDB()?.select("im_group")?.orderBy("id", SqlOrderDirection.ASC)?.exec {
            parseList(GroupRowParser())
        } ?: emptyList()
    }

    fun delGroupList(list: List<Long>) {
        Mloger.d("  delGroupList")
        // Builds the IN list by joining the ids with commas. For example, [3, 8, 21] gives id
        // in(3,8,21).
        getNewDB()?.delete("im_group", "id in(" + TextUtils.join(",", list) + ")")
    }

    fun delGroupById(groupId: Long) {
        Mloger.d("  delGroupById")
        // Removes a single group row. Member remarks in im_group_member are left as they are.
        getDB().delete(table = "im_group", whereClause = "id=$groupId")
    }

    /**
     * Returns the row parsed by parseOpt, or null when there is no match or getNewDB() is null. A
     * null groupId becomes the text id = null, which SQL never matches, so the result is null.
     */
    fun getGroup(groupId: Long?): IMBeanGroup? {
        return getNewDB()?.select("im_group")?.whereArgs("id = $groupId")?.exec {
            parseOpt(GroupRowParser())
        }
    }

    fun delAllGroupList() {
        Mloger.d("  delAllGroupList")
        // Removes every group row. The member remark table is not touched.
        getDB().delete("im_group")
    }

    /**
     * 创建群聊成员
     */
    fun createGroupMember(groupId: Long, contactId: Long, remark: String) {
        // Adds one remark row with no check for an existing pair. Use updateGroupMemberRemark to
        // change a remark that is already stored.
        getDB().insert(
            "im_group_member",
            "groupId" to groupId,
            "contactId" to contactId,
            "remark" to remark
        )
    }

    /**
     * Runs all inserts and then all updates inside one transaction on getNewDB(), so a failure
     * leaves neither applied. Each pair is an id and a remark. Nothing runs when getNewDB() is
     * null.
     */
    suspend fun createOrUpdateGroupMembers(
        groupId: Long,
        newMembers: List<Pair<Long, String>>,  // 需要插入的新成员
        updateMembers: List<Pair<Long, String>> // 需要更新的成员
    ) {
        getNewDB()?.transaction {
            // ================= 批量插入 =================
            if (newMembers.isNotEmpty()) {
                // Rows per INSERT statement. The batch count is a ceiling division. For example,
                // 250 new members give (250+99)/100 = 3 batches covering 0–100, 100–200 and
                // 200–250.
                val batchSize = 100
                // 分批处理新成员（避免SQL语句过长）
                (0 until (newMembers.size + batchSize - 1) / batchSize).forEach { batchIndex ->
                    val start = batchIndex * batchSize
                    // Clamps the last batch to the list end, so the final subList is shorter
                    // instead of out of range.
                    val end = minOf(start + batchSize, newMembers.size)
                    val batch = newMembers.subList(start, end)

                    // 构造多值插入SQL（单引号转义）
                    val sqlBuilder = StringBuilder(batch.size * 30).apply {
                        // One multi-row INSERT per batch. Each pair becomes a tuple with the
                        // shared groupId.
                        append("INSERT INTO 'im_group_member' (groupId, contactId, remark) VALUES ")
                        // Remarks are quoted with single quotes, and each inner quote is doubled.
                        // For example, O'Neil is written as 'O''Neil'.
                        batch.forEachIndexed { index, (contactId, remark) ->
                            append("($groupId, $contactId, '${remark.replace("'", "''")}')")
                            // Separates tuples with a comma, but not after the last one.
                            if (index < batch.size - 1) append(", ")
                        }
                    }

                    // Runs on the database given to the transaction block, so the statement joins
                    // the open transaction.
                    execSQL(sqlBuilder.toString())
                }
            }

            // ================= 批量更新 =================
            if (updateMembers.isNotEmpty()) {
                // Rows per UPDATE statement. For example, 120 updates give (120+49)/50 = 3 batches
                // of 50, 50 and 20.
                val batchSize = 50
                // 分批处理更新（使用CASE语句）
                (0 until (updateMembers.size + batchSize - 1) / batchSize).forEach { batchIndex ->
                    val start = batchIndex * batchSize
                    val end = minOf(start + batchSize, updateMembers.size)
                    val batch = updateMembers.subList(start, end)

                    // 构造批量更新SQL（使用CASE语法）
                    val sqlBuilder = StringBuilder(batch.size * 40).apply {
                        // A single UPDATE per batch. The CASE picks the new remark for each key
                        // listed in a WHEN branch.
                        append("UPDATE 'im_group_member' SET remark = CASE id ")

                        // Gathers the keys of this batch for the WHERE clause below.
                        val idList = mutableListOf<Long>()
                        batch.forEach { (contactId, newRemark) ->
                            append("WHEN $contactId THEN '${newRemark.replace("'", "''")}' ")
                            idList.add(contactId)
                        }

                        // The CASE has no ELSE, so an unlisted row would get NULL. Limiting the
                        // WHERE to the same keys means only rows with a WHEN branch are changed.
                        append("END WHERE id IN (${idList.joinToString(",")})")
                    }

                    // Executed in the same transaction as the inserts above.
                    execSQL(sqlBuilder.toString())
                }
            }
        }
    }

    /**
     * 查询群聊成员备注
     */
    fun getGroupMemberRemarks(groupId: Long, contactIds: String) : List<IMBeanGroupMemberRemark> {
        // contactIds is a ready-made comma-separated string inserted verbatim. For example, "3,7"
        // gives contactId in (3,7), and the result is one remark per matching row.
        return getDB().select("im_group_member")
            .whereArgs("groupId = $groupId and contactId in ($contactIds)")
            .exec {
                parseList(GroupMemberRowParser())
            }
    }

    fun getGroupMemberRemarksByGroup(groupId: Long) : List<IMBeanGroupMemberRemark> {
        // Returns every stored remark for the group.
        return getDB().select("im_group_member")
            .whereArgs("groupId = $groupId")
            .exec {
                parseList(GroupMemberRowParser())
            }
    }

    /**
     * Returns the single remark for the pair, or null when no row matches.
     */
    fun getGroupMemberRemark(groupId: Long, contactId: Long): IMBeanGroupMemberRemark? {
        return try {
            // If reading or parsing throws, the catch deletes that pair's row, so later reads of
            // the pair see no row instead of failing again.
            getDB().select("im_group_member")
                .whereArgs("groupId = $groupId and contactId=$contactId")
                .exec {
                    parseOpt(GroupMemberRowParser())
                }
        } catch (e: Exception) {
            // 读取失败时删除该成员记录
            delGroupMemeberRemark(groupId, contactId)
            null
        }
    }

    /**
     * 更新群聊成员备注
     */
    fun updateGroupMemberRemark(groupId: Long, contactId: Long, remark: String){
        // Changes only the remark column, and only where both groupId and contactId match. If no
        // row exists, nothing is inserted.
        getDB().update("im_group_member", "remark" to remark)
            .whereArgs("contactId=$contactId and groupId=$groupId").exec()
    }

    /**
     * 删除群聊成员
     */
    fun delGroupMemeberRemark(groupId: Long, contactId: Long){
        // Removes the one row for this group and contact. This does nothing when getNewDB() is
        // null.
        getNewDB()?.delete(
            "im_group_member",
            "groupId=$groupId and contactId=$contactId"
        )
    }

    fun delGroupMemeberRemarkByIds(groupId: Long, contactIds: String){
        // contactIds uses the same comma-separated format as getGroupMemberRemarks, limited to the
        // given group.
        getDB().delete(
            "im_group_member",
            whereClause = "groupId=$groupId and contactId in ($contactIds)",
        )
    }

    /**
     * 删除群聊成员
     */
    fun delGroupAllMemberRemark(groupId: Long){
        // Removes every remark row belonging to the group. The group row in im_group stays.
        getDB().delete(
            "im_group_member",
            "groupId=$groupId"
        )
    }
}
