/*
 * Serializable Gson model of a target user's profile: numeric id, account names, nickname, phone,
 * mail, gender code and status message.
 */
package com.jallalia.im.basic.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Open, and every field has a default, so subclasses and Gson can use the no-argument constructor;
 * keys absent from the JSON keep those defaults.
 */
open class TargetUserInfo(@SerializedName("id")
                                        var id: Long = 0,
                                        @SerializedName("account")
                                        var account: String = "",
                                        @SerializedName("nickname")
                                        var nickname: String = "",
                                        @SerializedName("cellphone")
                                        var cellphone: String = "",
                                        @SerializedName("mail")
                                        var mail: String = "",
                                        @SerializedName("login_account")
                                        var loginAccount: String = "",
                                        @SerializedName("gender")
                                        var gender: Int = 0,
                                        @SerializedName("status_message")
                                        var statusMessage: String = "") : Serializable
