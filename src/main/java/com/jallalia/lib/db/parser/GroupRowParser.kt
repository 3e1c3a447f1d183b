/*
 * Converts one group row into IMBeanGroup, decoding two JSON text columns before the flat column
 * mapping. memberIds becomes a list of Long only when its trimmed text is bracketed like an array;
 * other non-empty text is logged with the group id and left null. group_manager_authority is
 * decoded into IMBeanGroupAuthority whenever it is non-empty. The remaining fields come straight
 * from the getLong and getString helpers.
 */
package com.jallalia.lib.db.parser

import android.text.TextUtils
import com.google.gson.Gson
import com.jallalia.im.basic.bean.IMBeanGroup
import com.jallalia.im.basic.bean.IMBeanGroupAuthority
import com.jallalia.lib.extend.toBoolean
import com.tencent.mars.xlog.Mloger
import org.jetbrains.anko.db.MapRowParser

 /**
  * Stateless; each parseRow call creates new Gson instances for the two JSON columns.
  */
 class GroupRowParser : MapRowParser<IMBeanGroup> {
    /**
     * Further renames: num feeds peoplenum, autoRed feeds auto, account feeds superAccount,
     * group_super feeds superTag, and groupShowMemberCount feeds showGroupMemberCount. isManager
     * goes through the toBoolean extension, and shut_up_ids stays raw text.
     */
    override fun parseRow(columns: Map<String, Any?>): IMBeanGroup {
        // Stays null for empty text, non-array text or unparsable JSON, so users of memberIds must
        // handle null as well as an empty list.
        var memberIds: ArrayList<Long>? = null
        // getString gives empty text, not null, for an absent or null column, so the length check
        // needs no null guard.
        val memberStr = columns.getString("memberIds")
        if (memberStr.length > 0) {
            // The trim is only for this test. For example, "[1,2]" passes and parses to [1, 2],
            // while "1,2" is only logged.
            if (memberStr.trim().startsWith("[") && memberStr.trim().endsWith("]")) {
                // 说明是数组
                memberIds = if (!TextUtils.isEmpty(memberStr)) {
                    try {
                        // MemberIdsTypeToken supplies the full generic type ArrayList<Long>, which
                        // a plain class literal would lose to erasure.
                        Gson().fromJson<ArrayList<Long>>(memberStr, MemberIdsTypeToken().type)
                    } catch (e: Exception) {
                        // Any Gson failure is printed and swallowed, leaving memberIds null
                        // instead of failing the whole row.
                        e.printStackTrace()
                        null
                    }
                } else {
                    null
                }
            } else {
                // Only a warning is logged here; memberIds stays null and the row still parses.
                Mloger.w("群成员数据格式不是数组: " + columns.getLong("id"))
            }
        }

        // 管理员权限为json，解析失败时为null
        val authorityStr = columns.getString("group_manager_authority")
        // Empty or absent authority text skips Gson entirely and gives null.
        val groupAuthority: IMBeanGroupAuthority? = if (!TextUtils.isEmpty(authorityStr)) {
            try {
                // ManagerAuthorityTypeToken carries the nullable IMBeanGroupAuthority type, so
                // JSON text null also decodes to null.
                Gson().fromJson<IMBeanGroupAuthority?>(authorityStr, ManagerAuthorityTypeToken().type)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        } else {
            null
        }

        // Several columns carry different names from their fields. For example, dismiss_status
        // feeds dismissStatus, information feeds information.
        return IMBeanGroup(
            id = columns.getLong("id"),
            groupname = columns.getString("groupName"),
            groupicon = columns.getString("groupIcon"),
            peoplenum = columns.getLong("num").toInt(),
            information = columns.getString("information"),
            updatetime = columns.getLong("updatetime"),
            owner = columns.getLong("owner"),
            top = columns.getLong("top").toInt(),
            notice = columns.getLong("notice").toInt(),
            label = columns.getString("label"),
            killStatus = columns.getLong("killStatus").toInt(),
            memberIds = memberIds,
            status = columns.getLong("status").toInt(),
            createtime = columns.getLong("createtime"),
            protect = columns.getLong("protect").toInt(),
            bannedReason = columns.getString("bannedReason"),
            bannedTime = columns.getLong("bannedTime"),

            auto = columns.getLong("autoRed").toInt(),
            destroy = columns.getLong("destroy").toInt(),
            screen = columns.getLong("screen").toInt(),
            last_clear = columns.getLong("last_clear"),
            timer_clear = columns.getLong("timer_clear").toInt(),
            timerTime = columns.getLong("timer_time").toInt(),
            showRedAmount = columns.getLong("show_red_amount").toInt(),
            ourPay = columns.getLong("group_our_pay").toInt(),
            cloudPay = columns.getLong("group_cloud_pay").toInt(),
            isManager = columns.getLong("isManager").toInt().toBoolean(),
            current_am = columns.getLong("current_am").toInt(),
            time_am = columns.getLong("time_am"),
            superAccount = columns.getString("account"),
            superTag = columns.getLong("group_super").toInt(),
            dismissStatus = columns.getLong("dismiss_status").toInt(),
            managerAuthority = groupAuthority,
            superExpired = columns.getLong("group_super_expired"),
            shutUp = columns.getLong("shut_up").toInt(),
            shutUpTime = columns.getLong("shut_up_time"),
            shutUpIds = columns.getString("shut_up_ids"),
            punishment = columns.getLong("group_punishment").toInt(),
            knowledge = columns.getLong("knowledge").toInt(),
            nameUpdate = columns.getLong("nameUpdate").toInt(),
            albumAdminLimit = columns.getLong("albumAdminLimit").toInt(),
            superMaxNumber = columns.getLong("superMaxNumber").toInt(),
            groupMemberCountHide = columns.getLong("groupMemberCountHide").toInt(),
            maxNumber = columns.getLong("maxNumber").toInt(),
            messageInterval = columns.getLong("messageInterval").toInt(),
            showGroupMember = columns.getLong("show_group_member").toInt(),
            showGroupMemberCount = columns.getLong("groupShowMemberCount").toInt(),
            showGroupFuncMessage = columns.getLong("show_group_func_message").toInt(),
            showInviteMessage = columns.getLong("show_invite_message").toInt(),
            punishmentTime = columns.getLong("group_punishment_time")
        )

    }
}
