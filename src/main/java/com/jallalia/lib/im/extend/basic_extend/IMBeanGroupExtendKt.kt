/*
 * Builds a group's display title from the first non-empty source: the group name, then up to nine
 * nonzero member ids joined with "、", then names from nineps, then a localized default string. The
 * two variants differ only in which IMGroupManager lookup renders each member.
 */
package com.jallalia.lib.im.extend.basic_extend

import android.text.TextUtils
import com.jallalia.im.basic.bean.IMBeanGroup
import com.jallalia.lib.im.IMGroupManager
import com.jallalia.lib.im.R
import com.jallalia.utlis.Utils

fun IMBeanGroup.getGroupName(): String {
    if (!TextUtils.isEmpty(groupname)) {
        return groupname!!
    }
    val member = getMember()
    if (!TextUtils.isEmpty(member)) {
        return member
    }
    val nine = getNineps()
    if (!TextUtils.isEmpty(nine)) {
        return nine
    }

    return Utils.getContext().getString(R.string.im_group_chat)
}

fun IMBeanGroup.getNineps(): String {
    var gName = ""
    nineps?.forEach {
        gName += "${it.getFriendName()}、"
    }
    if (gName.isNotEmpty()) {
        // Drops the trailing "、" left by the loop: A and B build "A、B、", which becomes "A、B". A
        // null or empty nineps returns "".
        gName = gName.substring(0, gName.length - 1)
    }
    return gName
}

fun IMBeanGroup.getMember(): String {
    var gName = ""
    // Zero ids are filtered before take(9), so up to nine nonzero members are used even when zeros
    // come earlier.
    memberIds?.filter { it != 0L }?.take(9)?.forEach {
        val displayText = IMGroupManager.instance.getGroupMemberRemark(id, it)
        gName += "${displayText}、"
    }
    if (gName.isNotEmpty()) {
        gName = gName.substring(0, gName.length - 1)
    }
    return gName
}

fun IMBeanGroup.getMemberNotFR(): String {
    var gName = ""
    memberIds?.filter { it != 0L }?.take(9)?.forEach {
        val displayText = IMGroupManager.instance.getGroupMemberRemarkNotFriendRemark(id, it)
        gName += "${displayText}、"
    }
    if (gName.isNotEmpty()) {
        gName = gName.substring(0, gName.length - 1)
    }
    return gName
}

fun IMBeanGroup.getGroupNameNotFriendRe(): String {
    if (!TextUtils.isEmpty(groupname)) {
        return groupname!!
    }
    val member = getMemberNotFR()
    if (!TextUtils.isEmpty(member)) {
        return member
    }
    val nine = getNineps()
    if (!TextUtils.isEmpty(nine)) {
        return nine
    }

    return Utils.getContext().getString(R.string.im_group_chat)
}
