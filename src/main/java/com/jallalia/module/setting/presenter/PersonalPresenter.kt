/*
 * Sends a profile edit to the server and, once it succeeds, copies each supplied field into the
 * locally cached user info so later reads match the server. Every parameter defaults to null,
 * which means "leave unchanged": it is sent as null and skipped when the cache is updated. The
 * presenter also repeats a logout request until it succeeds and shows or hides the real-name
 * authentication entry based on a permission check.
 */
package com.jallalia.module.setting.presenter

import com.jallalia.lib.cons.SassCons
import com.jallalia.lib.extend.subscribeBase
import com.jallalia.lib.framework.extend.mDelay
import com.jallalia.lib.framework.extend.mLaunchJob
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.framework.presenter.XPresenter
import com.jallalia.lib.utlis.TimeUtils
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.module.setting.http.ScreenLockSocketApi
import com.jallalia.module.setting.http.UserInfoApi
import com.tencent.mars.xlog.Mloger

class PersonalPresenter : XPresenter<PersonalContract.View>() {

    fun modifyPersonal(
        nickname: String? = null,
        cell_phone: String? = null,
        mail: String? = null,
        login_account: String? = null,
        gender: Int? = null,
        qaccount: String? = null,
        usericon: String? = null,
        birthday: Long? = null,
        msg_hidden: Int? = null,
        status_message: String? = null,
    ) {
        // Birthday is converted from epoch millis to a day-format string; the same string is sent
        // and later cached, so the server and the cache hold one representation. A null birthday
        // stays null and is not written.
        val mBirthday: String? = birthday?.let {
            TimeUtils.millis2String(it, TimeUtils.LOCALE_FORMAT_DAY)
        }

        Mloger.e("--------------nickname == $nickname ---- usericon== $usericon")
        // The argument after usericon is always sent as null, since this method has no parameter
        // to fill it.
        UserInfoApi.getInstance().modifyPersonal(
            nickname,
            cell_phone,
            mail,
            login_account,
            gender,
            qaccount,
            usericon,
            null,
            mBirthday,
            msg_hidden,
            status_message
        )
            .subscribeBase(
                onFailure = { code, msg, b ->
                    if (code == 810) {
                        // Only failure code 810 flags the cached user with accountchange = true
                        // and saves it, and this happens before the view hears of the failure. If
                        // no user is cached, bsUserInfo is null and saveInfo receives null.
                        val bsUserInfo = UserInfoUtils.getInstance().userInfo
                        bsUserInfo?.accountchange = true
                        UserInfoUtils.getInstance().saveInfo(bsUserInfo)
                    }
                    getView()?.renderUserFail(msg)
                },
                onSuccess = {
                    val bsUserInfo = UserInfoUtils.getInstance().userInfo
                    if (nickname != null) {
                        // Each cached field is overwritten only when its argument is non-null, so
                        // modifyPersonal(nickname = "A") changes just nickname and keeps every
                        // other cached value.
                        bsUserInfo?.nickname = nickname
                    }
                    if (cell_phone != null) {
                        bsUserInfo?.cellphone = cell_phone
                    }
                    if (mail != null) {
                        bsUserInfo?.mail = mail
                    }
                    if (login_account != null) {
                        bsUserInfo?.loginAccount = login_account
                    }
                    if (gender != null) {
                        bsUserInfo?.gender = gender
                    }
                    if (qaccount != null) {
                        bsUserInfo?.account = qaccount
                    }
                    if (mBirthday != null) {
                        bsUserInfo?.birthday = mBirthday
                    }
                    if (usericon != null) {
                        bsUserInfo?.userIcon = usericon
                    }
                    if (msg_hidden != null) {
                        bsUserInfo?.msg_hidden = msg_hidden
                    }
                    if (status_message != null) {
                        bsUserInfo?.statusMessage = status_message
                    }


                    UserInfoUtils.getInstance().saveInfo(bsUserInfo)
                    if (usericon != null) {
                        // The avatar is stored a second time through saveAvatar, in addition to
                        // the userIcon field saved just above.
                        UserInfoUtils.getInstance().saveAvatar(usericon)
                    }
                    getView()?.renderUserSuss()
                })
    }


    // Retries the logout request until it succeeds
    fun logoutAccountNow(onSuccess: () -> Unit) {
        // onSuccess runs once, after the first successful attempt. Each failure logs the error and
        // issues the next request a second later.
        ScreenLockSocketApi.logoutAccountNow()
                .setOnSuss { _, t2 ->
                    onSuccess.invoke()
                }.setOnFail { t1, t2, t3 ->
                    mLaunchJob(mMain) {
                        // The wait runs in a launched main-thread job, so the failure callback
                        // returns at once and the next attempt starts about 1000 ms later.
                        mDelay(1000)
                        logoutAccountNow(onSuccess)
                    }
                    Mloger.d("logoutAccountNow code: ${t1} errMsg: ${t2}")
                }
    }

    fun checkRealAuthVisibility() {
        // The entry is shown only when the result is non-null and its realNameAuth is true. A null
        // result or an error hides it.
        SassCons.checkSassPermission { t, err ->
            getView()?.renderShowRealAuth(t?.realNameAuth == true)
        }
    }


}
