/*
 * Holds one user's profile as mapped from JSON keys by Gson's SerializedName annotations, and is
 * Serializable so it can be passed as a whole object. Besides the raw fields, it derives three
 * values at read time: VIP status checked against server time, the pendant id shown only while VIP
 * is active, and a display name that falls back from nickname to account. Several members carry
 * JvmName overrides so that Kotlin property getters and same-named functions do not produce
 * clashing JVM signatures.
 */
package com.jallalia.lib.bean

import android.text.TextUtils
import com.google.gson.annotations.SerializedName
import com.jallalia.utlis.TimeUtils
import java.io.Serializable

/**
 * Some JSON keys differ from the property names, for example has_s_des maps to hasSingleDes, so
 * rename a property only together with its SerializedName value.
 */
data class BeanUserInfo(
    val serialVersionUID: Long = 0,
    @SerializedName("id")
    var id: Long? = 0,
    @SerializedName("nickname")
    var nickname: String? = "",
    @SerializedName("mail")
    var mail: String? = "",
    @SerializedName("login_account")
    var loginAccount: String? = "",
    @SerializedName("cellphone")
    var cellphone: String? = "",
    @SerializedName("status")
    var status: Int? = 0,
    @SerializedName("gender")
    var gender: Int? = 2,
    @SerializedName("userIcon")
    var userIcon: String? = "",
    @SerializedName("signature")
    var signature: String? = "",
    @SerializedName("account")
    var account: String? = "",
    @SerializedName("birthday")
    var birthday: String? = "",
    @SerializedName("register")
    var register: Long = 0,
    @SerializedName("accountchange")
    var accountchange: Boolean? = false,
    @SerializedName("isPwd")
    var isPwd: Boolean = false,
    @SerializedName("bindWc")
    var bindWc: Int = 0,
    @SerializedName("wcHead")
    var wcHead: String = "",
    @SerializedName("wcNickname")
    var wcNickname: String = "",
    @SerializedName("regionId")
    var regionId: String = "",
    @SerializedName("has_s_des")
    var hasSingleDes: Int = 0,
    @SerializedName("private_password")
    var privatePassword: String? = null,
    @SerializedName("msg_hidden")
    var msg_hidden: Int? = null,
    //是否高风险
    @SerializedName("phone_is_high_risk")
    var phoneIsHighRisk: Int? = 0,
    //手机号类型
    @SerializedName("number_type")
    var numberType: Int = 0,
    //号码到期时间
    @SerializedName("number_expire_time")
    var numberExpireTime: String = "",
    @SerializedName("time_limit")
    var timeLimit: Int = 0,
    //是否是vip
    @SerializedName("vip")
    var vip : Int = 0,
    //vip过期时间
    @SerializedName("vip_expire_time")
    var vipExpireTime : Long = 0,
    //vip颜色
    @SerializedName("vip_color")
    var vipColor : Int = 0,
    @SerializedName("vip_read")
    var vipRead : Int = 0,
    //vip经验值
    @SerializedName("vip_experience")
    var vipExperience : String = "0",
    @SerializedName("ranking_switch")
    var rankingSwitch : Int = 1,
    //是否隐藏账号
    @SerializedName("conceal_account")
    var concealAccount : Int = 0,
    @SerializedName("status_message")
    var statusMessage : String = "",
    //通过vip过期时间在vip有效期内才使用
    @SerializedName("pendant_id")
    var pendantId : Int = 0,
    @SerializedName("bubble_id")
    var bubbleId : Int = 0,
    @SerializedName("user_auth_info")
    var userAuthInfo: BeanUserAuthInfo = BeanUserAuthInfo(),
    @SerializedName("knowledge")
    var knowledge: Boolean = false,
    //隐藏在线
    @SerializedName("hide_online")
    var hideOnline: Int = 0,
    //隐藏ip
    @SerializedName("hide_ip")
    var hideIP: Int = 0,
    //the user role
    @SerializedName("role")
    var role: BeanUserRole = BeanUserRole(),
):Serializable{
    // Both conditions must hold: vip is positive and the expiry is later than
    // TimeUtils.getServerMillis(). For example, vip = 1 with vipExpireTime = 1000 and a current
    // time of 2000 is not VIP.
    // Property and function forms of isPwd, isVip and getVipPendantId, as callers use them.
    @get:JvmName("pwd") @set:JvmName("pwd")
    var pwd: Boolean
        get() = isPwd
        set(value) {
            // pwd has no backing field of its own; reads and writes go straight to isPwd.
            isPwd = value
        }
    // Renamed because the isPwd property's getter already takes the JVM name isPwd.
    @JvmName("isPwdOf") fun isPwd() = isPwd
    // Recomputed on every read, so the result can flip from true to false as server time passes
    // the expiry.
    @get:JvmName("isVipValue") val isVip: Boolean get() = isVip()
    // Renamed because the function getVipPendantId would otherwise clash with this property's
    // generated getter.
    @get:JvmName("vipPendantId") val vipPendantId: Int get() = getVipPendantId()

    fun isVip(): Boolean {
        // The comparison is strict, so an expiry equal to the current server time already counts
        // as expired; vipExpireTime must use the same unit as getServerMillis.
        return vip>0 && vipExpireTime > TimeUtils.getServerMillis()
    }

    fun getVipPendantId(): Int {
        // For example, pendantId = 5 with an expired VIP returns 0, and with an active VIP returns
        // 5.
        return if (isVip()) {
            pendantId
        } else {
            0
        }
    }

    fun getFriendName(): String {
        // TextUtils.isEmpty treats both null and "" as empty, so the nickname branch only runs for
        // a non-null, non-empty value.
        if (!TextUtils.isEmpty(nickname)) {
            return nickname!!
        } else {
            // If nickname is empty and account is null, this throws NullPointerException; an empty
            // account is returned as "".
            return account!!
        }
    }

    // Java-style reads of two fields (SaveMoneyInterface).
    @JvmName("obtainAccount") fun getAccount() = account
    // Both are renamed to obtain* because the account and nickname properties already produce
    // getAccount and getNickname on the JVM.
    @JvmName("obtainNickname") fun getNickname() = nickname
}
