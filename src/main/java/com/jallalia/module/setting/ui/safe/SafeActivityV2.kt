/*
 * An Android settings screen for login-password and screen-lock security, built on an MVP base
 * activity whose presenter class comes from the annotation. onStart refreshes the user and
 * subscribes to user changes so the login-password row reads "set" or "modify". onResume rereads
 * the screen-lock settings from ScreenPwdUtils and shows or hides the rows that depend on them.
 * Click handlers open the password screens or a timeout dialog, or toggle shake-to-lock, and write
 * the choices back through ScreenPwdUtils. Presenter callbacks send appeal results to the matching
 * appeal screen and show an auto-logout sheet or a failure toast.
 */
package com.jallalia.module.setting.ui.safe

import android.view.View

import androidx.lifecycle.lifecycleScope

import com.jallalia.lib.base.BaseMVPActivity
import com.jallalia.lib.extend.show
import com.jallalia.lib.framework.presenter.factory.RequiresPresenter
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.module.setting.R
import com.jallalia.module.setting.bean.BeanAppeal
import com.jallalia.module.setting.presenter.SafeContract
import com.jallalia.module.setting.presenter.SafePresenter
import com.jallalia.module.setting.ui.appeal.AppealActivity
import com.jallalia.module.setting.ui.appeal.SubAppealActivity
import com.jallalia.module.setting.ui.pwd.ModifyPwdActivity
import com.jallalia.module.setting.ui.pwd.SetPwdActivity
import com.jallalia.module.setting.ui.safe.autologout.AutoLogoutActivity
import com.jallalia.module.setting.ui.safe.autologout.AutoLogoutFragment
import com.jallalia.module.setting.ui.safe.screenpwd.LockOvertimeDialog
import com.jallalia.module.setting.ui.safe.screenpwd.ScreenPwdActivity
import com.jallalia.module.setting.ui.safe.screenpwd.ScreenPwdChangeActivity
import com.jallalia.module.setting.utils.screenpwd.ScreenPwdUtils
import com.jallalia.utlis.ToastUtil
import com.jallalia.utlis.Utils
import com.jallalia.utlis.extend.string

import kotlinx.android.synthetic.main.activity_safe_v2.*
import kotlinx.coroutines.launch

import org.jetbrains.anko.startActivity

@RequiresPresenter(SafePresenter::class)
class SafeActivityV2 : BaseMVPActivity<SafePresenter>(), SafeContract.View {
    companion object {
        private const val TAG = "SafeActivity"
    }


    override fun getContentViewId(): Int = R.layout.activity_safe_v2

    override fun initUI() {
        super.initUI()
        cusActionBar.setBarDarkFont(true)
    }

    override fun initEventAndData() {
    }

    override fun onStart() {
        super.onStart()
        // The refresh callback does nothing; the row label is set by the observer that
        // checkSetPwdState registers, which receives the user info.
        UserInfoUtils.getInstance().refreshHttpUserInfo { }
        checkSetPwdState()
    }

    /**
     * The screen-lock state is reread on every resume, so the rows match whatever the
     * password-change screens stored when the user returns.
     */
    override fun onResume() {
        super.onResume()
        checkScreenPwdState()
    }

    private fun checkScreenPwdState() {
        // The row gets a top-rounded background when the dependent rows appear below it, and a
        // fully rounded one when it stands alone.
        val pwdEnable = ScreenPwdUtils.isScreenPwdEnable()
        if (pwdEnable) {
            item_screen_pwd.setBackgroundResource(R.drawable.rect_white_top_5dp)
        } else {
            item_screen_pwd.setBackgroundResource(R.drawable.rect_white_5dp)
        }
        switch_screen_pwd.setChecked(pwdEnable)

        item_screen_pwd.setLineVisibility(pwdEnable)
        // For a non-VIP user, fingerprint and auto-logout are cleared on every resume, whether or
        // not the screen password is enabled.
        if (!UserInfoUtils.getInstance().isVip) {
            ScreenPwdUtils.clearFingerprintAndAutoLogout()
        }

        if (pwdEnable) {
            item_change_screen_pwd.visibility = View.VISIBLE
            item_shake_lock_screen.visibility = View.VISIBLE
            item_lock_overtime.visibility = View.VISIBLE
            switch_shake_lock_screen.setChecked(ScreenPwdUtils.isShakeToLockScreenEnable())
            switch_finger_print.setChecked(ScreenPwdUtils.isFingerprintEnable())

            // The stored time is matched against fixed values to choose a label; an unlisted value
            // such as 120 shows the time2 label, but the stored value stays 120.
            item_lock_overtime.setValue(
                when (ScreenPwdUtils.getScreenLockTime()) {
                    //立即锁屏
                    0 -> Utils.getContext()
                        .getString(R.string.setting_overtime_lock_time1)
                    // 1分钟后
                    60 -> Utils.getContext()
                        .getString(R.string.setting_overtime_lock_time2)
                    // 5分钟后
                    300 -> Utils.getContext()
                        .getString(R.string.setting_overtime_lock_time3)
                    // 15分钟后
                    900 -> Utils.getContext()
                        .getString(R.string.setting_overtime_lock_time4)
                    // 30分钟后
                    1800 -> Utils.getContext()
                        .getString(R.string.setting_overtime_lock_time5)
                    // 1小时后
                    3600 -> Utils.getContext()
                        .getString(R.string.setting_overtime_lock_time6)
                    else -> Utils.getContext()
                        .getString(R.string.setting_overtime_lock_time2)
                }
            )
        } else {
            item_change_screen_pwd.visibility = View.GONE
            item_shake_lock_screen.visibility = View.GONE
            item_lock_overtime.visibility = View.GONE
        }
    }

    private fun checkSetPwdState() {
        // A null user, or one whose isPwd() is false, gets the "set" label; only a user with a
        // password gets "modify".
        UserInfoUtils.getInstance().userObserve(this) {
            item_set_pwd.setField(
                if (it != null && it.isPwd()) {
                    string(R.string.setting_modify_login_pwd)
                } else {
                    string(R.string.setting_set_login_pwd)
                }
            )
        }
    }

    override fun initViewClick() {
        item_set_pwd.setOnClickListener {
            // The user is read again at click time rather than taken from the label, using the
            // same isPwd test, so the chosen screen matches the current user info.
            val userInfo = UserInfoUtils.getInstance().getUserInfo()
            if (userInfo != null && userInfo.isPwd()) {
                startActivity<ModifyPwdActivity>()
            } else {
                startActivity<SetPwdActivity>()
            }
        }

        item_screen_pwd.setOnClickListener {
            // The switch state picks the mode: checked means turning the password off, unchecked
            // means turning it on.
            if (switch_screen_pwd.isChecked) {
                // 关闭 锁屏密码
                startActivity<ScreenPwdChangeActivity>(
                    "extraType" to ScreenPwdActivity.TYPE_SCREEN_PWD_CLOSE,
                    "extraValue" to ScreenPwdUtils.autoLogoutCount()
                )
            } else {
                // 开启 锁屏密码
                startActivity<ScreenPwdChangeActivity>(
                    "extraType" to ScreenPwdActivity.TYPE_SCREEN_PWD_SET,
                )
            }
        }
        // The change mode opens the same screen, passing the current auto-logout count as the close
        // mode does.
        item_change_screen_pwd.setOnClickListener {
            // 修改 锁屏密码
            startActivity<ScreenPwdChangeActivity>(
                "extraType" to ScreenPwdActivity.TYPE_SCREEN_PWD_CHANGE,
                "extraValue" to ScreenPwdUtils.autoLogoutCount()
            )
        }
        // The dialog opens on the stored time; on a choice, the value is saved and the dialog's
        // own name is shown, so checkScreenPwdState does not need to run again.
        item_lock_overtime.setOnClickListener {
            val mDialog = LockOvertimeDialog()
            mDialog.setOverTime(ScreenPwdUtils.getScreenLockTime())
            mDialog.setOnChooseListener { value, name ->
                ScreenPwdUtils.setScreenLockTime(value)
                item_lock_overtime.setValue(name)
            }
            mDialog.show(mActivity)
        }

        item_shake_lock_screen.setOnClickListener {
            // The new state is the inverse of the stored flag, not of the switch; the switch is
            // updated, the flag is saved, and then shake detection is opened or closed to match.
            val newState = !ScreenPwdUtils.isShakeToLockScreenEnable()
            switch_shake_lock_screen.setChecked(newState)
            ScreenPwdUtils.enableToLockScreen(newState)
            if (newState) {
                ScreenPwdUtils.openShakeToLock()
            } else {
                ScreenPwdUtils.closeShakeToLock()
            }
        }
    }

    /**
     * 处理申诉信息
     */
    override fun rendAppeal(userId: Long, data: BeanAppeal?) {
        // A missing appeal and status 20 both lead back to AppealActivity; any other status, for
        // example 10, goes to SubAppealActivity with that status passed along.
        if (data == null) {
            //没有提交过申诉
            AppealActivity.go(mActivity, userId, result = true)
        } else if (data.status == 20) {
            //申诉审核失败 => 返回申诉界面 (重新进行申诉处理)
            AppealActivity.go(mActivity, userId, result = true)
        } else {
            //申诉;审核中(状态码 不为申诉失败) => 申诉成功 或 申诉提交但还在审核中
            SubAppealActivity.go(mActivity, userId, status = data.status, result = true)
        }
    }

    override fun goAutoLogout(tip: String) {
        // The sheet is shown from lifecycleScope; showNow adds the fragment immediately, and its
        // callback opens AutoLogoutActivity with isTurnOn set to true.
        lifecycleScope.launch {
            AutoLogoutFragment(tip) {
                AutoLogoutActivity.go(this@SafeActivityV2, isTurnOn = true)
            }.setShowBottom(true).showNow(
                supportFragmentManager, "AutoLogoutFragment"
            )
        }
    }

    /**
     * The base class handles the failure first, then the message is shown as a short toast.
     */
    override fun goAutoLogoutFailed(msg: String) {
        super.goAutoLogoutFailed(msg)
        ToastUtil.showShort(msg)
    }
}
