/*
 * Keeps a per-user, per-group JSON copy of super-group limit info in preferences, keyed
 * "<userId>_<groupId>", so a limit dialog is shown once per change of the limit flag.
 * compareGroupLimit merges server data with the stored copy and saves the result, and
 * markHasShowLimitDialog sets hasShow on that copy. The mark does nothing until compareGroupLimit
 * has stored an entry.
 */
package com.jallalia.module.im.utils

import com.blankj.utilcode.util.GsonUtils
import com.jallalia.lib.im.bean.BeanSuperGroupInfo
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.utlis.SPUtils
import com.tencent.mars.xlog.Mloger

object GroupLimitHelper {
    private const val K_GROUP_LIMIT_INFO: String = "group_limit_info"

    fun markHasShowLimitDialog(groupId: Long) {
        var data: BeanSuperGroupInfo? = null
        val json =
            SPUtils.get(K_GROUP_LIMIT_INFO, "${UserInfoUtils.instance.userId}_$groupId", "")

        if (!json.isNullOrEmpty())
            data = GsonUtils.fromJson(json, BeanSuperGroupInfo::class.java)

        if (data != null) {
            data.hasShow = true
            SPUtils.put(
                K_GROUP_LIMIT_INFO,
                "${UserInfoUtils.instance.userId}_$groupId",
                GsonUtils.toJson(data)
            )
        }
    }

    fun compareGroupLimit(
        groupId: Long,
        data: BeanSuperGroupInfo?,
        peopleNum: Int,
        groupOwner: Long
    ): BeanSuperGroupInfo? {
        // Null server data returns null and leaves the stored entry untouched.
        data ?: return null

        val localData: BeanSuperGroupInfo?

        val json =
            SPUtils.get(K_GROUP_LIMIT_INFO, "${UserInfoUtils.instance.userId}_$groupId", "")

        localData = if (json.isNullOrEmpty()) {
            null
        } else {
            GsonUtils.fromJson(json, BeanSuperGroupInfo::class.java)
        }

        data.peoplenum = peopleNum
        data.groupOwner = groupOwner

        // A flip of isWithLimit in either direction resets hasShow so the dialog can show again;
        // for example, stored false and new true gives hasShow false. An unchanged flag keeps the
        // stored hasShow, and with no stored copy the incoming hasShow stands.
        localData?.run {
            if (!this.isWithLimit && data.isWithLimit) {
                data.hasShow = false
            } else if (this.isWithLimit && !data.isWithLimit) {
                data.hasShow = false
            } else {
                data.hasShow = this.hasShow
            }
        }

        SPUtils.put(
            K_GROUP_LIMIT_INFO,
            "${UserInfoUtils.instance.userId}_$groupId",
            GsonUtils.toJson(data)
        )

        Mloger.d("GroupLimitHelper compareGroupLimit: $data")

        return data
    }
}
