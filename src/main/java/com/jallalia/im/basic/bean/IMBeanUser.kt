/*
 * Holds one user or friend record that Gson fills from JSON keys named in @SerializedName, and it
 * is Serializable so it can be passed whole between components.
 */
package com.jallalia.im.basic.bean

import android.text.TextUtils
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class IMBeanUser(
    @SerializedName("phone")
    var phone: String = "",//手机号
    @SerializedName("id") var id: Long = 0,
    @SerializedName("account")
    var account: String = "",//用户账号
    @SerializedName("nickname") var nickname: String = "",//用户昵称
    @SerializedName("remark")
    var remark: String = "",//给好友添加的备注
    @SerializedName("cellphone")
    var cellphone: String = "",//手机号
    @SerializedName("userIcon")
    var userIcon: String = "",//头像
    @SerializedName("signature")
    var signature: String = "",//用户签名
    @SerializedName("gender")
    var gender: Int = 0,//0，男;1，女
    @SerializedName("status")
    var status: Int = 10, //10.在线，20.忙碌，30.隐身，40.离开，50.免打扰
    @SerializedName("accountchange")
    var accountchange: Boolean = false,//是否修改过账号，false，未修改过；true，已修改过
    @SerializedName("star")
    var star: Int = 0,//是否标星，0.不标星；1.标星好友；
    @SerializedName("isblack")
    var isblack: Int = 0,//是否拉黑，0，不屏蔽；1，屏蔽
    @SerializedName("mute")
    var mute: Int = 0,//好友是否设置免打扰（0：正常聊天，1：消息免打扰）
) : Serializable {
    /**
     * Has no backing field, so it is worked out on each read and follows later edits to remark,
     * nickname or account.
     */
    val friendName: String
        get() {
            // TextUtils.isEmpty is true only for null or "", so a blank remark of " " still wins;
            // remark "" with nickname "Amy" gives "Amy".
            return if (!TextUtils.isEmpty(remark)) {
                remark
            } else if (!TextUtils.isEmpty(nickname)) {
                nickname
            } else {
                // If all three are empty, the result is "".
                account
            }
        }
}
