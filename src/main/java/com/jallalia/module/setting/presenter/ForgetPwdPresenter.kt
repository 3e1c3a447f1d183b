/*
 * Validates the password, account and kouling forms from the settings screens, sends the matching
 * request, and reports the result to the attached PwdContract.View. Each public entry point runs
 * local checks in a fixed order and stops at the first failure with a localized message. Most then
 * call renderPwdCheckSuss before the request goes out. SafeApi calls are wrapped by subscribeBase
 * or subscribeRes and handed to addSubscribe, while SettingSocketApi and PrivateKoulingApi use
 * setOnSuss/setOnFail callbacks. Some success paths also write to UserInfoUtils or SPUtils so that
 * local user data follows the server.
 */
package com.jallalia.module.setting.presenter

import android.text.TextUtils

import com.google.gson.JsonElement
import com.jallalia.lib.bean.BeanBase
import com.jallalia.lib.bean.BeanResponse
import com.jallalia.lib.cons.HttpCons
import com.jallalia.lib.extend.subscribeBase
import com.jallalia.lib.extend.subscribeRes
import com.jallalia.lib.extend.show
import com.jallalia.lib.framework.extend.mLaunchJob
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.http.SocketLiveData
import com.jallalia.lib.utlis.LogUtil
import com.jallalia.lib.utlis.ToastUtil
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.lib.widget.dialog.ConfirmDialog
import com.jallalia.module.setting.R
import com.jallalia.module.setting.bean.BeanAppeal
import com.jallalia.module.setting.bean.BeanCancelAccount
import com.jallalia.module.setting.http.PrivateKoulingApi
import com.jallalia.module.setting.http.SafeApi
import com.jallalia.module.setting.http.SettingSocketApi
import com.jallalia.utlis.SPUtils
import com.jallalia.utlis.Utils
import com.tencent.mars.xlog.Mloger
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.StringUtils

class ForgetPwdPresenter : SocketLiveData<PwdContract.View>() {

    /**
     * One entry point covers mType 1 to 7. It checks the phone, then the SMS code (types 1, 3, 4,
     * 5, 6, 7) or the old password (type 2), then the new and confirm passwords, then the format
     * rule, and finally dispatches on mType. A value outside 1 to 7 passes validation and gets
     * renderPwdCheckSuss, but sends nothing. regionId must be non-null for every dispatched type
     * except 2.
     */
    fun subSetPwd(mType: Int, phone: String, code: String, oldPwd: String, newPwd: String, confirmPwd: String,
                  regionId: String? = null) {
        if (TextUtils.isEmpty(phone)) {
            // An empty phone is reported through renderPwdFail, while every later check in this
            // method uses renderPwdCheck.
            mView?.renderPwdFail(Utils.getContext().resources.getString(R.string.setting_plz_input_phone))
            return
        }
        if ((mType == 3 || mType == 1 || mType == 4 || mType == 6 || mType == 5 ||
                    mType == 7) && TextUtils.isEmpty(code)) {
            mView?.renderPwdCheck(Utils.getContext().resources.getString(R.string.setting_sms_cant_empty))
            return
        } else if (mType == 2 && TextUtils.isEmpty(oldPwd)) {
            mView?.renderPwdCheck(Utils.getContext().resources.getString(R.string.setting_origin_pwd_cant_empty))
            return
        }
        // Freezing (5) and cancellation (7) need no new password
        val mIsOne = mType == 5 || mType == 7
        if (newPwd.isEmpty() && !mIsOne) {
            mView?.renderPwdCheck(
                    if (mType == 2 || mType == 4 || mType == 6) {
                        Utils.getContext().resources.getString(R.string.setting_new_pwd_cant_empty)
                    } else {
                        Utils.getContext().resources.getString(R.string.setting_login_pwd_cant_empty)
                    })
            return
        } else if (confirmPwd.isEmpty() && !mIsOne) {
            mView?.renderPwdCheck(
                    if (mType == 2 || mType == 4 || mType == 6) {
                        Utils.getContext().resources.getString(R.string.setting_plz_put_new_pwd_again)
                    } else {
                        Utils.getContext().resources.getString(R.string.setting_plz_put_login_pwd)
                    })
            return
        } else if (newPwd != confirmPwd) {
            mView?.renderPwdCheck(Utils.getContext().resources.getString(R.string.setting_pwd_diff))
            return
        }
        // The format rule is skipped for types 5 and 7. Examples: "12345678" is rejected because
        // it is all digits, "abc123" is rejected because it has 6 characters, "abcd 1234" is
        // rejected because it has a space, and "abcd1234" passes.
        if (!mIsOne && (("^[0-9]*$".toRegex()).matches(newPwd) || newPwd.length < 8 ||
                    newPwd.contains(" "))) {
            mView?.renderPwdCheck(
                    Utils.getContext().resources.getString(R.string.setting_pwd_format_error))
            return
        }

        // This tells the view that local checks passed. It runs before any server result arrives.
        mView.renderPwdCheckSuss()

        Mloger.e("--------------TYPE_FORGET == $mType")
        when (mType) {
            1, 3 -> subFirstPwd(phone, code, newPwd, regionId!!)
            2 -> subUpdatePwd(oldPwd, newPwd)
            4 -> subResetPwd(phone, code, newPwd, regionId!!)
            5 -> freezeAccount(phone, code, regionId!!)
            6 -> unfreezeAccount(phone, code, newPwd, regionId!!)
            7 -> toCancellation(phone, code, regionId!!)
        }
    }

    fun toCancellation(phone: String, code: String, regionId: String) {
        // On success the view gets renderCancelSuccess. On failure only a toast of the server
        // message is shown, and the view is not notified.
        SettingSocketApi.userCancelAccount(phone, code, regionId).setOnSuss { _: BeanCancelAccount?, _: String ->
            mView?.renderCancelSuccess()
        }.setOnFail { i: Int, s: String, _: JsonElement? ->
            ToastUtil.showShort(s)
        }
    }

    fun freezeAccount(phone: String, code: String, regionId: String) {
        // For error code 809 the error payload is cast to a BeanResponse holding a BeanAppeal, and
        // its userId goes to renderBanned. If that data is null, nothing is rendered. Any other
        // error shows errMsg. On success the phone is passed to freezeSuccess.
        addSubscribe(subscribeBase(SafeApi.instance.freezeAccount(phone, code,regionId), { i, errMsg, any ->
            LogUtil.e("----------OKHTTP-----------i==$i--$any")
            if (i == 809) {
                ((any as BeanResponse<*>).data as BeanAppeal?)?.let { bean ->
                    view.renderBanned(bean.userId)
                }
            } else {
                view.renderPwdFail(errMsg)
            }
        }, { it: BeanResponse<BeanAppeal> ->
            mView.freezeSuccess(phone)
        }))
    }

    private fun unfreezeAccount(phone: String, code: String, newPwd: String, regionId: String) {
        // On success, if the phone or region differs from the stored ones, the region and phone
        // are saved under the "login" preferences and the avatar is cleared. This happens before
        // unfreezeSuccess, so the stored login identity already matches the account that was just
        // unfrozen.
        addSubscribe(subscribeBase(SafeApi.instance.unfreezeAccount(phone, code, newPwd, regionId), { i, errMsg, any ->
            view.renderPwdFail(errMsg)
        }, { it: BeanBase ->
            if (UserInfoUtils.instance.lastPhone != phone || UserInfoUtils.instance.regionId != regionId) {
                SPUtils.put("login", "country_phone_id", regionId);
                SPUtils.put("login", "phone", phone)
                UserInfoUtils.instance.saveAvatar("")
            }
            mView.unfreezeSuccess(phone)
        }))
    }

    private fun subResetPwd(phone: String, code: String, newPwd: String, regionId: String) {
        // On ERROR_IP_LIMIT the view gets an empty failure message, and the server message appears
        // in a dialog instead.
        addSubscribe(subscribeBase(SafeApi.instance.resetPwd(phone, code, newPwd, regionId), { i, err, any ->
            if (i == HttpCons.ERROR_IP_LIMIT) {
                view.renderPwdFail("")
                showIpLimitDialog(err)
            } else {
                view.renderPwdFail(err)
            }
        }, { it: BeanBase ->
            view.renderPwdSuss()
        }))
    }

    private fun showIpLimitDialog(msg: String) {
        // The dialog is built inside mLaunchJob(mMain) and shown on whichever activity is on top
        // at that moment, not through this presenter's view.
        mLaunchJob(mMain) {
            ConfirmDialog()
                    .setTitle(StringUtils.getString(R.string.tips))
                    .setContent(msg)
                    .setConfirm(StringUtils.getString(R.string.txt_i_know))
                    .show(ActivityUtils.getTopActivity())
        }
    }

    private fun subUpdatePwd(oldPwd: String, newPwd: String) {
        // This request sends only the old and new passwords, with no phone, code or region.
        addSubscribe(subscribeBase(SafeApi.instance.updatePwd(oldPwd, newPwd), { _, errMsg, _ ->
            view.renderPwdFail(errMsg)
        }, { _ ->
            view.renderPwdSuss()
        }))
    }

    /**
     * This method uses its own checks. The phone is trimmed only for the empty check and is sent
     * untrimmed, and there is no confirm field or format rule. Every failed check goes through
     * renderPwdCheck.
     */
    fun subForgetPwd(phone: String, pwd: String, code: String) {

        if (TextUtils.isEmpty(phone.trim())) {
            if (mView != null)
                mView?.renderPwdCheck(Utils.getContext().resources.getString(R.string.setting_plz_input_phone))
            return
        }

        if (TextUtils.isEmpty(pwd)) {
            if (mView != null)
                mView?.renderPwdCheck(Utils.getContext().resources.getString(R.string.setting_plz_input_new_pwd))
            return
        }

        if (TextUtils.isEmpty(code)) {
            if (mView != null)
                mView?.renderPwdCheck(Utils.getContext().resources.getString(R.string.setting_plz_input_sms_code))
            return
        }

        addSubscribe(subscribeBase(SafeApi.instance.forgetPassword(phone, pwd, code), { _, errMsg, _ ->
            mView?.renderPwdFail(errMsg)
        }, {
            // outLogin runs before renderPwdSuss, so the local login state is already cleared when
            // the view reacts.
            UserInfoUtils.instance.outLogin()
            mView?.renderPwdSuss()
        }))
    }

    //首次设置密码
    fun subFirstPwd(phone: String, code: String, pwd: String, regionId:String) {
        // Reached from subSetPwd for types 1 and 3. Success and failure both go straight to the
        // view.
        addSubscribe(subscribeBase(SafeApi.instance.userSetPwd(phone, code, pwd, regionId), { _, errMsg, _ ->
            view.renderPwdFail(errMsg)
        }, { _ ->
            view.renderPwdSuss()
        }))
    }

    fun getBanned(userId: Long) {
        // Error code 2333 renders the appeal with null data, and all other error codes are
        // ignored. On success the returned result is passed along with the userId.
        addSubscribe(subscribeRes(SafeApi.instance.getAppealStatus(userId), { i, _, _ ->
            if (i == 2333) {
                mView.rendAppeal(userId, null)
            }
        }, {
            mView.rendAppeal(userId, it)
        }))
    }

    //----------------------口令--------------------------

    //设置口令
    fun setKouling(new: String, confirm: String) {
        if (!checkSame(new, confirm, false)) return

        mView.renderPwdCheckSuss()


        // On success the new kouling is stored in the cached userInfo and saved. If userInfo is
        // null, only the view is told of the success.
        addSubscribe(PrivateKoulingApi.set(new).setOnSuss { _: BeanBase?, _: String ->
            UserInfoUtils.instance.userInfo?.let {
                it.privatePassword = new
                UserInfoUtils.instance.saveInfo(it)
            }
            mView?.renderKoulingSuccess()
        }.setOnFail { _: Int, errMsg: String, _: JsonElement? ->
            mView?.renderKoulingFail(errMsg)
        })

    }

    //修改口令
    fun updateKouling(new: String, confirm: String, old: String) {
        // The old kouling must be non-empty and at least 3 characters long, the same minimum that
        // checkSame applies to the new one.
        if (TextUtils.isEmpty(old)) {
            mView?.renderKoulingFail(Utils.getContext().resources.getString(R.string.setting_plz_put_origin_kouling))
            return
        } else if (old.length < 3) {
            mView?.renderKoulingFail(
                    Utils.getContext().resources.getString(R.string.setting_origin_kouling_format_error))
            return
        }

        if (!checkSame(new, confirm, true)) return

        mView.renderPwdCheckSuss()

        addSubscribe(PrivateKoulingApi.update(old, new).setOnSuss { _: BeanBase?, _: String ->
            UserInfoUtils.instance.userInfo?.let {
                it.privatePassword = new
                UserInfoUtils.instance.saveInfo(it)
            }
            mView?.renderKoulingSuccess()

        }.setOnFail { _: Int, errMsg: String, _: JsonElement? ->
            mView?.renderKoulingFail(errMsg)
        })
    }

    //口令找回
    fun resetKouling(new: String, confirm: String, phone: String, regionId: String, code: String) {

        // The phone and code are checked here, but regionId is passed through unchecked. Failures
        // go through renderKoulingFail, unlike the password flows.
        if (TextUtils.isEmpty(phone)) {
            mView?.renderKoulingFail(Utils.getContext().resources.getString(R.string.setting_plz_input_phone))
            return
        } else if (TextUtils.isEmpty(code)) {
            mView?.renderKoulingFail(Utils.getContext().resources.getString(R.string.setting_sms_cant_empty))
            return
        }

        if (!checkSame(new, confirm, true)) return

        mView.renderPwdCheckSuss()


        addSubscribe(PrivateKoulingApi.reset(phone, code, new, regionId).setOnSuss { _: BeanBase?, _: String ->
            UserInfoUtils.instance.userInfo?.let {
                it.privatePassword = new
                UserInfoUtils.instance.saveInfo(it)
            }
            mView?.renderKoulingSuccess()
        }.setOnFail { _: Int, errMsg: String, _: JsonElement? ->
            mView?.renderKoulingFail(errMsg)
        })

    }


    //----------------------工具--------------------------

    //口令格式校验
    private fun checkSame(newPwd: String, confirmPwd: String, isNew: Boolean): Boolean {

        // Returns true only when newPwd is non-empty, at least 3 characters long and equal to
        // confirmPwd. Examples: "ab" fails on length, and "abc" with "abd" fails on mismatch. Only
        // the first failure is reported to the view.
        if (TextUtils.isEmpty(newPwd)) {
            mView?.renderKoulingFail(Utils.getContext().resources.getString(R.string.setting_plz_put_kouling))
            return false
        } else if (newPwd.length < 3) {
            mView?.renderKoulingFail(
                    Utils.getContext().resources.getString(R.string.setting_kouling_format_error))
            return false
        } else if (newPwd != confirmPwd) {
            mView?.renderKoulingFail(Utils.getContext().resources.getString(R.string.setting_kouling_diff))
            return false
        }

        return true
    }
}
