package com.jallalia.im.basic.bean

import android.text.TextUtils
import com.google.gson.annotations.SerializedName
import com.jallalia.im.basic.enums.status.EnumGroup
import com.jallalia.lib.im.UserOnlineManager
import java.io.Serializable

/**
 * A member of a group.
 */
data class IMBeanGroupMember(
    @SerializedName("id")
    var id: Long? = 0,
    @SerializedName(value = "nickname", alternate = ["nick_name"])
    var nickname: String? = "",
    @SerializedName("phone")
    var phone: String? = "",
    @SerializedName(value = "userIcon", alternate = ["user_icon"])
    var userIcon: String? = "",
    @SerializedName("signature")
    var signature: String? = "",
    @SerializedName("account")
    var account: String? = "",
    @SerializedName("gender")
    var gender: Int? = 0,
    @SerializedName("remark")
    var remark: String? = "",  // Group member's remark.
    @SerializedName("check")
    var check: Boolean = false,
    @SerializedName("isManager")
    var isManager: Boolean = false,
    @SerializedName(value = "joinTime", alternate = ["time"])
    var joinTime: Long = 0,
    @SerializedName("shut_up")
    var shutUp: Int = 0,
    var friendRemark: String? = "",
) : Serializable {

    // Status to the enum.
    var statusE: EnumGroup = EnumGroup.MemberBanNo
        get() {
            // status can be written without its setter (e.g. by the JSON parser), so apply it here.
            if (status != statusApplied) {
                if (status == 1) {
                    field = EnumGroup.MemberBanNo
                } else if (status == 2) {
                    field = EnumGroup.MemberBanYes
                }
                statusApplied = status
            }
            return field
        }

    // Last status value already reflected in statusE.
    @Transient
    private var statusApplied: Int? = 1

    // Online as the last fetched online list (UserOnlineManager) says.
    val isOnline: Boolean
        get() = UserOnlineManager.onlineFriends.any { it.userId == id.toString() && it.isOnline }

    // Status: 1 maps to MemberBanNo, 2 to MemberBanYes; other values leave statusE unchanged.
    @SerializedName("status")
    var status: Int? = 1
        set(value) {
            // Only 1 and 2 update statusE; null or any other code keeps the previous enum while
            // the raw value is still stored.
            if (value == 1) {
                statusE = EnumGroup.MemberBanNo
            } else if (value == 2) {
                statusE = EnumGroup.MemberBanYes
            }
            field = value
            statusApplied = value
        }

    /**
     * Friend remark if set, otherwise the group name.
     */
    val friendName: String
        get() = if (!TextUtils.isEmpty(friendRemark)) {
            // TextUtils.isEmpty is true for null and for "", so passing it makes the !! safe; a
            // blank string like " " still counts as set.
            friendRemark!!
        } else {
            // With no friend remark, this falls through remark, nickname, account, then "".
            groupName
        }

    /**
     * Remark (nickname) of group member.
     */
    val groupName: String
        get() = if (!TextUtils.isEmpty(remark)) {
            // The group remark wins, e.g. remark "" with nickname "Ann" gives "Ann".
            remark!!
        } else if (!TextUtils.isEmpty(nickname)) {
            nickname!!
        } else if (!TextUtils.isEmpty(account)) {
            account!!
        } else {
            ""
        }

    /**
     * Nickname of group member.
     */
    val nickName: String
        get() = if (!TextUtils.isEmpty(nickname)) {
            // Unlike groupName, the group remark is ignored here.
            nickname!!
        } else if (!TextUtils.isEmpty(account)) {
            account!!
        } else {
            ""
        }

}
