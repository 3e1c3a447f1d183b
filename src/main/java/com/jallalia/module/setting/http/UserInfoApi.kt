/*
 * Builds the form for a user profile update and posts it to user/update through UserInfoService.
 * modifyPersonal puts only the non-null arguments into the map, so a caller changes just the
 * fields it passes; with no arguments an empty form is sent.
 */
package com.jallalia.module.setting.http

import com.jallalia.lib.bean.BeanBase
import com.jallalia.lib.framework.rxjava.RxUtils
import com.jallalia.lib.http.BaseApi

import io.reactivex.Observable

import java.util.HashMap

class UserInfoApi : BaseApi<UserInfoService>() {

    companion object {
        /**
         * The lazy delegate creates one UserInfoApi on first access; the JvmName and JvmStatic
         * getInstance let Java reach it as a static call.
         */
        @get:JvmName("instance")
        val instance: UserInfoApi by lazy { UserInfoApi() }
        @JvmStatic
        fun getInstance() = instance
    }

    override fun getService(): Class<UserInfoService> = UserInfoService::class.java

    fun modifyPersonal(
        nickname: String? = null,
        cell_phone: String? = null,
        mail: String? = null,
        login_account: String? = null,
        gender: Int? = null,
        qaccount: String? = null,
        usericon: String? = null,
        tokenId: String? = null,
        birthday: String? = null,
        msg_hidden: Int? = null,
        status_message: String? = null
    ): Observable<BeanBase> {
        val map = HashMap<String, Any>().apply {
            nickname?.run { put("nickname", this) }
            cell_phone?.run { put("cell_phone", this) }
            mail?.run { put("mail", this) }
            login_account?.run { put("login_account", this) }
            // Wire keys do not always match parameter names: gender is sent as genders and
            // qaccount as account.
            gender?.run { put("genders", this) }
            qaccount?.run { put("account", this) }
            usericon?.run { put("usericon", this) }
            birthday?.run { put("birthday", this) }
            tokenId?.run { put("tokenId", this) }
            msg_hidden?.run { put("msg_hidden", this) }
            status_message?.run { put("status_message", this) }
        }
        return provideAppService().modifyPersonal(map).compose(RxUtils.compose())
    }
}
