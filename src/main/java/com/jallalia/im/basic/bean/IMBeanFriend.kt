/*
 * A serializable friend record that Gson fills from JSON, accepting alternate key spellings for
 * the icon, id and nickname, with constructor defaults for any key that is absent. Computed
 * members pick display values by fallback: the avatar prefers remarkIcon over usericon, and names
 * cascade from remark to userGroupRemark to nickname to account. Many values are exposed both as a
 * Kotlin property and as a function, and @JvmName renames keep their JVM method names from
 * colliding.
 */
package com.jallalia.im.basic.bean

import android.text.TextUtils
import com.google.gson.annotations.SerializedName
import com.jallalia.lib.extend.toBoolean
import java.io.Serializable

/**
 * Every constructor parameter has a default, so Gson or Kotlin code can build an instance with any
 * subset of fields; status starts at 10, which makes a fresh object report isFriend as false.
 */
open class IMBeanFriend(
    @SerializedName(value = "usericon", alternate = ["userIcon", "user_icon", "icon"])
    var usericon: String = "",
    @SerializedName("account")
    var account: String = "",
    @SerializedName("cellphone")
    var cellphone: String = "",
    @SerializedName(value = "id", alternate = ["user_id"])
    var friendId: Long = 0,
    @SerializedName(value = "nickname", alternate = ["nick_name"])
    var nickname: String = "",
    @SerializedName("remark")
    var remark: String = "",
    @SerializedName("status")
    var status: Int = 10,
    @SerializedName("gender")
    var gender: Int = 0,
    @SerializedName("star")
    var top: Int = 0,
    @SerializedName("isblack")
    var isblack: Int = 0,
    @SerializedName("risk_status")
    var riskStatus: Int = 0,
    @SerializedName("risk_time")
    var riskTime: Long = 0,
    @SerializedName("mute")
    var notice: Int = 0,
    @SerializedName("describe")
    var describe: String = "",
    @SerializedName("relation")
    var relation: Boolean = false,
    @SerializedName("inviterId")
    var inviterId: Long = 0,
    @SerializedName("inviterName")
    var inviterName: String = "",
    @SerializedName("userGroupRemark")
    var userGroupRemark: String? = "",
    @SerializedName("searchBy")
    var searchBy: String? = "",
    @SerializedName("groupJoinType")
    var groupJoinType: Int = 0,
    @SerializedName("register")
    var register: Long = 0,
    @SerializedName("destroy")
    var destroy: Int = 0,
    @SerializedName("screen")
    var screen: Int = 0,
    @SerializedName("clear_switch")
    var clearSwitch: Int = 0,
    @SerializedName("clear_time")
    var clearTime: Int = 0,
    @SerializedName("clear_update")
    var clearUpdateTime: Long = 0,
    @SerializedName("private_conversation")
    var privateConversation: Int = 0,
    @SerializedName("private_time")
    var privateTime: Long = 0,
    @SerializedName("love_star")
    var loveStar: Long = 0,          // 0:表示未摇电，非0：已经星语摇电
    @SerializedName("number_type")
    var numberType: Int = 0,
    @SerializedName("vip")
    var vip: Int = 0,
    @SerializedName("vip_color")
    var vipColor: Int = 0,
    @SerializedName("vip_experience")
    var vipExperience: String? = "",
    @SerializedName("conceal_account")
    var concealAccount: Int = 0,
    @SerializedName("pendant_id")
    var pendantId: Int = 0,     //vip头像挂件
    @SerializedName("sign_type")
    var signType: Int = 0,
    @SerializedName("l_punishment")
    var lPunishment: Int = 0,
    @SerializedName("r_punishment")
    var rPunishment: Int = 0,
    @SerializedName("remark_icon")
    var remarkIcon: String = "",
    @SerializedName("ip_nation")
    var ipNation: String = "",
    @SerializedName("login_account")
    var loginAccount: String = "",
    @SerializedName("mail")
    var mail: String = "",
    @SerializedName("status_message")
    var statusMessage: String = "",
    @SerializedName("real_cellphone")
    var realCellphone: String = "",
    @SerializedName("real_mail")
    var realMail: String = "",
    @SerializedName("real_login_account")
    var realLoginAccount: String = "",
    var logOut: Int = 0,
    var updatetime: Long? = 0,
    //本地附加值
    var extra: String = ""
) : Serializable {

    // An empty remarkIcon falls back to usericon, e.g. remarkIcon "" and usericon "u.png" yields
    // "u.png".
    val avatar: String
        get() = if (remarkIcon.isEmpty()) usericon else remarkIcon

    // Returns 0 whenever isVip is false, even if pendantId is set, so callers can test for a
    // nonzero result alone.
    val vipPendantId: Int
        get() = if (isVip) pendantId else 0

    // The Int-to-Boolean mapping is left entirely to the toBoolean extension.
    val isVip: Boolean
        get() = vip.toBoolean()

    // Without the rename, the getter of LPunishment would have the same JVM name as the getter of
    // lPunishment, getLPunishment, and the class would not compile; the same holds for
    // RPunishment.
    @get:JvmName("lPunishmentValue") val LPunishment get() = lPunishment
    @get:JvmName("rPunishmentValue") val RPunishment get() = rPunishment


    // Renamed because this property's getter would otherwise clash with the isFriend() function on
    // the JVM.
    @get:JvmName("friendFlag") val isFriend get() = isFriend()

    // True for any status other than 10, including negative or unknown codes.
    fun isFriend() : Boolean{
       return status != 10
    }



    fun isStarFriend() = loveStar > 0
    @get:JvmName("starFriend") val isStarFriend get() = isStarFriend()
    // Renaming the function frees getFriendId for the friendId property getter; obtainAvatar does
    // the same for avatar.
    @JvmName("obtainFriendId") fun getFriendId() = friendId
    @JvmName("obtainAvatar") fun getAvatar() = avatar


    // Any positive destroy counts, while zero or negative values do not.
    fun isDestroy() = destroy > 0


    // The JVM name groupName avoids a clash with getGroupName().
    @get:JvmName("groupName") val groupName get() = getGroupName()

    // TextUtils.isEmpty treats null as empty, so the !! is reached only for a non-null, non-empty
    // userGroupRemark; with null, nickname "" and account "a1" the result is "a1".
    fun getGroupName(): String {
        return if (!TextUtils.isEmpty(userGroupRemark)) userGroupRemark!!
        else getNickName()
    }


    @get:JvmName("friendOrGroupName") val friendOrGroupName get() = getFriendOrGroupName()

    // With remark "" and userGroupRemark "G", this returns "G"; a non-empty remark always wins.
    fun getFriendOrGroupName(): String {
        return if (!TextUtils.isEmpty(remark)) remark else getGroupName()
    }

    @get:JvmName("nickNameValue") val nickName get() = getNickName()

    // Falls back to account, which may itself be empty.
    fun getNickName(): String {
        return if (!TextUtils.isEmpty(nickname)) nickname else account
    }

    // Prints the fields up to pendantId, then logOut, updatetime and extra; signType, the
    // punishment values, remarkIcon and the later string fields are not included.
    override fun toString(): String {
        return "IMBeanFriend(usericon='$usericon', account='$account', cellphone='$cellphone', " +
                "friendId=$friendId, nickname='$nickname', remark='$remark', status=$status, " +
                "gender=$gender, top=$top, isblack=$isblack, riskStatus=$riskStatus, riskTime=$riskTime, " +
                "notice=$notice, describe='$describe', relation=$relation, inviterId=$inviterId, " +
                "inviterName='$inviterName', userGroupRemark=$userGroupRemark, searchBy=$searchBy, " +
                "groupJoinType=$groupJoinType, register=$register, destroy=$destroy, screen=$screen, " +
                "clearSwitch=$clearSwitch, clearTime=$clearTime, clearUpdateTime=$clearUpdateTime, " +
                "privateConversation=$privateConversation, privateTime=$privateTime, loveStar=$loveStar, " +
                "numberType=$numberType, vip=$vip, vipColor=$vipColor, vipExperience=$vipExperience, " +
                "concealAccount=$concealAccount, pendantId=$pendantId, logOut=$logOut, " +
                "updatetime=$updatetime, extra='$extra')"
    }
}
