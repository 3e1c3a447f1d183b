/*
 * Runs the app lock screen in one of four modes: setting, changing, entering or closing a lock
 * password. initUI reads the mode and other options from intent extras, and initEventAndData then
 * places a gesture or number fragment in fl_content based on mIsGesturePwd. The fragments report
 * back through the PwdChangeListener callbacks. The activity answers by leaving through killMe,
 * logging out, or showing dialogs. The fragments read the shared fields (mode, auto-logout count,
 * fingerprint flags, verified flag) back through the query overrides.
 */
package com.jallalia.module.setting.ui.safe.screenpwd

import com.alibaba.android.arouter.facade.annotation.Route
import com.jallalia.lib.arouter.AroConstants
import android.content.Intent
import android.net.Uri
import android.view.KeyEvent
import android.view.View
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.NetworkUtils
import com.jallalia.lib.app.AppManager
import com.jallalia.lib.arouter.AroProviderUtils
import com.jallalia.lib.arouter.AroUtils
import com.jallalia.lib.base.BaseMVPActivity
import com.jallalia.lib.cons.HttpCons
import com.jallalia.lib.extend.getExtraData
import com.jallalia.lib.extend.getExtraStatus
import com.jallalia.lib.extend.getExtraType
import com.jallalia.lib.extend.getExtraUrl
import com.jallalia.lib.extend.getExtraValue
import com.jallalia.lib.extend.setOnDebouncedClickListener
import com.jallalia.lib.extend.show
import com.jallalia.lib.framework.extend.mDelay
import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.framework.presenter.factory.RequiresPresenter
import com.jallalia.lib.utlis.LogUtil
import com.jallalia.lib.utlis.ToastUtil
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.lib.widget.CusActionBar
import com.jallalia.lib.widget.dialog.ConfirmCancelDialog
import com.jallalia.lib.widget.dialog.ConfirmDialog
import com.jallalia.module.setting.R
import com.jallalia.module.setting.presenter.PersonalContract
import com.jallalia.module.setting.presenter.PersonalPresenter
import com.jallalia.module.setting.ui.safe.autologout.AutoLogoutTipDialog
import com.jallalia.module.setting.utils.screenpwd.ScreenPwdUtils
import com.jallalia.utlis.FragmentUtils
import com.jallalia.utlis.KeyBoardUtils
import com.jallalia.utlis.NetworkUtil
import com.tencent.mars.xlog.Mloger
import kotlinx.android.synthetic.main.activity_screen_pwd.*
import kotlinx.coroutines.delay

/**
 * The presenter handles two server calls, turning off notification detail and the immediate
 * logout, and reports back through renderUserSuss, renderUserFail and the logout callback.
 */
@RequiresPresenter(PersonalPresenter::class)
@Route(path = AroConstants.ARO_SCREEN_PWD)
open class ScreenPwdActivity : BaseMVPActivity<PersonalPresenter>(),
    PwdChangeListener, PersonalContract.View {
    /**
     * Opened with a VIEW intent from killMe in the login-guide flow, but only when it is
     * non-empty.
     */
    private var url: String? = null
    private var mIsLoginGuide = false
    /**
     * Holds one of the TYPE_SCREEN_PWD_* constants. A missing extra gives 0, which is set mode.
     * Any other value matches no branch in initUI and keeps the gesture default.
     */
    private var mCurType = 0//当前状态
    /**
     * Stays true in set mode. The other modes take it from ScreenPwdUtils.screenPwdType(), where 0
     * means gesture.
     */
    private var mIsGesturePwd = true//是否是手势密码
    private var mEnableFingerprint = false//是否可以使用指纹功能
    /**
     * Zero means auto logout is off, as enableAutoLogout shows. checkVip resets it to zero when
     * the user is not a VIP.
     */
    private var mAutoLogoutCount = 0//输错多少次自动退出
    /**
     * Written only by the fragment through setPwdVerified and read back through isPwdVerified.
     */
    private var mHasVerified = false//是否输入过密码
    private lateinit var mGestureScreenPwdFragment: GestureScreenPwdFragment
    private lateinit var mNumberScreenPwdFragment: NumberScreenPwdFragment
    /**
     * Stops the no-network dialog from stacking on repeated onStart calls. It is cleared on
     * dismiss so checkVip can show the dialog again.
     */
    private var mHasShowNetworkError = false
    /**
     * Once set, isFingerprintEnable stays false for this activity, whatever mEnableFingerprint
     * later holds.
     */
    private var mFingerprintChanged = false

    override fun getContentViewId(): Int {
        return R.layout.activity_screen_pwd
    }

    override fun initUI() {
        super.initUI()
        intent.let {
            // Each extra is cast safely, so a missing or wrongly typed value falls back to 0,
            // false or null.
            mCurType = getExtraType(it) as? Int ?: 0
            mAutoLogoutCount = getExtraValue(it) as? Int ?: 0
            mEnableFingerprint = getExtraStatus(it) as? Boolean ?: false
            mIsLoginGuide = getExtraData(it) as? Boolean ?: false//注册后设置锁屏密码
            url = getExtraUrl(it) as? String
        }
        when (mCurType) {
            TYPE_SCREEN_PWD_SET -> {
                if (mIsLoginGuide) {
                    // The back button is hidden and a skip action is shown instead. Skip opens the
                    // main activity, then finishes this one 500 ms later on the main dispatcher.
                    cusActionBar.setBackVisibility(false)
                    cusActionBar.setTitleText(getString(R.string.setting_app_lock))
                    cusActionBar.setMoreText(R.string.setting_screen_pass)
                    cusActionBar.setMoreVisibility(true)
                    cusActionBar.more.setOnDebouncedClickListener {
                        AroUtils.goMainActivity()
                        mLaunch(mMain) {
                            delay(500)
                            finish()
                        }
                    }
                } else {
                    cusActionBar.setTitleText(getString(R.string.setting_set_gesture_pwd))
                }
            }
            TYPE_SCREEN_PWD_CHANGE -> {
                cusActionBar.setTitleText(R.string.safe_screen_pwd_change)
                mIsGesturePwd = ScreenPwdUtils.screenPwdType() == 0
            }
            TYPE_SCREEN_PWD_ENTER -> {//进入app锁屏状态
                // INVISIBLE hides the bar but keeps its space. The onScreenPwdActivity flag is
                // cleared again on unlock in setPwdVerified and on logout in outLogin.
                cusActionBar.visibility = View.INVISIBLE
                mIsGesturePwd = ScreenPwdUtils.screenPwdType() == 0
                ScreenPwdUtils.onScreenPwdActivity(true)
            }
            TYPE_SCREEN_PWD_CLOSE -> {
                cusActionBar.setTitleText(R.string.safe_screen_pwd_close)
                mIsGesturePwd = ScreenPwdUtils.screenPwdType() == 0
            }
        }
        // While a lock is enabled, each start in any mode sends the notification-detail request.
        // The result is only logged.
        if (ScreenPwdUtils.isScreenPwdEnable()) {
            closeNotificationDetail()
        }
        if (mCurType != TYPE_SCREEN_PWD_SET) {
            // 自动退出次数在尝试次数范围内时立即登出账号
            if (mAutoLogoutCount in 1..ScreenPwdUtils.screenPwdTryCount()) {
                logoutAccountNow()
            }
        }
    }

    override fun initEventAndData() {
        LogUtils.d("mCurType: $mCurType ${HttpCons.isGetServiceAddr()} ${NetworkUtil.isNetworkAvailable()}")
        // Requests server info half a second after setup on the main dispatcher. The callback is
        // empty.
        mLaunch(mMain) {
            delay(500)
            HttpCons.getProServerInfo {
            }
        }
        mGestureScreenPwdFragment = GestureScreenPwdFragment()
        mNumberScreenPwdFragment = NumberScreenPwdFragment()
        setUi(mIsGesturePwd)
        // Only one fragment is added here. The other is created but enters fl_content only through
        // useNumberPwd or useGesturePwd.
        if (mIsGesturePwd) {
            FragmentUtils.add(supportFragmentManager, mGestureScreenPwdFragment, R.id.fl_content, false, true)
        } else {
            FragmentUtils.add(supportFragmentManager, mNumberScreenPwdFragment, R.id.fl_content, false, true)
        }

    }

    /**
     * Runs on every onStart, and only in enter mode. For a non-VIP it turns off fingerprint unlock
     * and auto logout, both stored and local, and lists the disabled features joined by "、". For
     * example, both enabled gives "fingerprint、auto logout". For a VIP with auto logout on and no
     * network, it shows a settings prompt.
     */
    private fun checkVip() {
        if (mCurType == TYPE_SCREEN_PWD_ENTER) {
            val isVip = UserInfoUtils.getInstance().isVip()
            Mloger.d("FingerPrint $isVip $mEnableFingerprint $mAutoLogoutCount")
            if (!isVip) {//会员状态发生改变
                val stringBuilder = StringBuilder()
                if (mEnableFingerprint) {//指纹解锁
                    stringBuilder.append(getString(R.string.setting_fingerprint_unlock))
                    ScreenPwdUtils.setFingerprintEnable(false)
                    mEnableFingerprint = false
                }
                if (mAutoLogoutCount > 0) {//输错次数达到一定的次数将会自动退出
                    if (stringBuilder.isNotEmpty()) {
                        stringBuilder.append("、")
                    }
                    stringBuilder.append(getString(R.string.setting_unlock_error_auto_logout))
                    ScreenPwdUtils.setAutoLogoutCount(0)
                    mAutoLogoutCount = 0
                }
                // Runs even when nothing was turned off, so the fragment on screen always re-reads
                // the fingerprint state.
                refreshFingerprintsStatus()
                if (stringBuilder.isNotEmpty()) {//有功能因会员失效被关闭
                    ConfirmDialog()
                        .setTitle(getString(R.string.setting_tips))
                        .setContent(getString(R.string.setting_vip_member_expired, stringBuilder))
                        .setConfirm(getString(R.string.setting_ok))
                        .show(supportFragmentManager)
                }
            } else if (mAutoLogoutCount > 0 && !mHasShowNetworkError && !NetworkUtil.isNetworkAvailable()) {//有错误自动退出时,没有网络
                mHasShowNetworkError = true
                ConfirmDialog()
                    .setTitle(getString(R.string.setting_tips))
                    .setContent(getString(R.string.setting_current_network_unavailable))
                    .setConfirm(getString(R.string.setting_go_to_set))
                    .setConfirmListener {
                        NetworkUtils.openWirelessSettings()
                    }
                    .setOnDismissListener {
                        // The flag is reset before the re-check, so the prompt comes back after
                        // dismissal while the network is still down.
                        mHasShowNetworkError = false
                        checkVip()
                    }
                    .show(supportFragmentManager)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        checkVip()
    }

    override fun onStop() {
        super.onStop()
        KeyBoardUtils.hideSoftInput(this)
    }

    /**
     * Called by the fragment after a set or change succeeds. If the number fragment is on top,
     * leaving waits 200 ms. Otherwise killMe runs immediately.
     */
    override fun setScreenPwdSuccess() {
        LogUtil.d("setScreenPwdSuccess")
        if (mCurType == TYPE_SCREEN_PWD_SET) {//首次设置锁屏成功
            closeNotificationDetail()
            ToastUtil.showShort(getString(R.string.screen_pwd_set_success))
        } else if (mCurType == TYPE_SCREEN_PWD_CHANGE) {
            ToastUtil.showShort(getString(R.string.screen_pwd_change_success))
        }
        if (FragmentUtils.getTopInStack(supportFragmentManager) is NumberScreenPwdFragment) {
            fl_content.postDelayed({
                killMe()
            }, 200)
        } else {
            killMe()
        }
    }

    private fun closeNotificationDetail() {
        // Sends a modifyPersonal request in which only the ninth argument is given (1) and all the
        // others are null.
        getPresenter().modifyPersonal(null, null, null, null, null, null, null, null, 1, null)
    }


    /**
     * The flag is updated before the swap, so refreshFingerprintsStatus and forgetPwd act on the
     * new fragment.
     */
    override fun useNumberPwd() {//使用数字密码
        mIsGesturePwd = false
        setUi(false)
        FragmentUtils.replace(mGestureScreenPwdFragment, mNumberScreenPwdFragment, true)
    }

    override fun useGesturePwd() {//使用手势密码
        mIsGesturePwd = true
        setUi(true)
        FragmentUtils.replace(mNumberScreenPwdFragment, mGestureScreenPwdFragment, true)
    }

    override fun isLoginGuide(): Boolean {
        return mIsLoginGuide
    }

    override fun curScreenPwdType(): Int {
        return mCurType
    }

    override fun forgetPwd() {
        LogUtil.d("forgetPwd")
        // Confirm logs out and opens login. Cancel brings the keyboard back, but only when the
        // number fragment is showing.
        ConfirmCancelDialog()
            .setTitle(mActivity.getString(R.string.warm_tips))
            .setContent(mActivity.getString(R.string.screen_pwd_to_login_on_error))
            .setCancel(getString(R.string.setting_do_nothing))
            .setConfirm(getString(R.string.setting_relogin))
            .setConfirmListener {
                outLogin()
                jumpToLogin()
            }
            .setCancelListener {
                if (!mIsGesturePwd && FragmentUtils.getTopInStack(supportFragmentManager) is NumberScreenPwdFragment) {
                    mNumberScreenPwdFragment.showKeyboard()
                }
            }.show(mActivity)
    }

    override fun setScreenPwdInvalid() {//锁屏密码已失效
        LogUtil.d("setScreenPwdInvalid")
        // Logout starts before the dialog is shown. The dialog cannot be dismissed by an outside
        // tap, and only its confirm button leads to the login page.
        outLogin()
        val tips = if (mIsGesturePwd) {
            getString(R.string.setting_gesture_pwd_reset_tips)
        } else {
            getString(R.string.setting_number_pwd_reset_tips)
        }
        ConfirmDialog()
            .setTitle(getString(R.string.setting_screen_lock_lose))
            .setContent(tips)
            .setConfirm(getString(R.string.setting_i_konw))
            .setConfirmListener {
                jumpToLogin()
            }
            .setOutCancel(false)
            .show(mActivity)
    }

    override fun isPwdVerified(): Boolean {
        return mHasVerified
    }

    /**
     * A false value is only recorded. A true value also resets the stored try count, then leaves
     * the screen in enter or close mode. Set and change modes only record the flag here, because
     * their success arrives through setScreenPwdSuccess.
     */
    override fun setPwdVerified(verified: Boolean) {
        this.mHasVerified = verified
        if (!verified) return
        ScreenPwdUtils.setScreenPwdTryCount(0)
        when (mCurType) {
            TYPE_SCREEN_PWD_ENTER -> {//解锁成功
                LogUtil.d("TYPE_SCREEN_PWD_ENTER currentActivityCount: ${AppManager.getInstance().count}")
                ScreenPwdUtils.onScreenPwdActivity(false)
                // A count of 1 means this is the only tracked activity. In that case the main
                // activity is opened and finishing waits 1000 ms. Otherwise finishing reveals the
                // activity underneath.
                if (AppManager.getInstance().count == 1) {
                    AroUtils.goMainActivity(activity = this)
                    fl_content.postDelayed({
                        killMe()
                    }, 1000)
                } else {
                    killMe()
                }
            }
            TYPE_SCREEN_PWD_CLOSE -> {
                LogUtil.d("closeScreenPwdSuccess")
                // Closing the lock also turns off shake-to-lock.
                ScreenPwdUtils.closeShakeToLock()
                ScreenPwdUtils.cancelScreenPwd()
                killMe()
            }
        }
    }

    /**
     * Restarts any pending intent saved in ScreenPwdUtils, marked with isUnlock true, then clears
     * it so it starts only once. It reopens the album number-password screen with extraType 2 when
     * an album session is active in state 1. In the login-guide flow it opens main, then 500 ms
     * later opens the url and finishes.
     */
    private fun killMe() {
        ScreenPwdUtils.intent?.let {
            it.putExtra("isUnlock", true)
            startActivity(it)
        }
        ScreenPwdUtils.intent = null
        if (ScreenPwdUtils.inEncryptAlbum() && ScreenPwdUtils.albumPwdState == 1) {//解锁后回到私密相册
            AroUtils.get("/encrypt_album/number_pwd")
                .withInt("extraType", 2)
                .navigation()
        }
        if (mIsLoginGuide) {//注册后设置锁屏密码
            AroUtils.goMainActivity(0, mActivity)
            mLaunch(mMain) {
                mDelay(500)
                if (!url.isNullOrEmpty()) {
                    // This action string is the same value as Intent.ACTION_VIEW.
                    val intent2 = Intent("android.intent.action.VIEW")
                    intent2.data = Uri.parse(url)
                    mActivity.startActivity(intent2)
                }
                finish()
            }
        } else {
            finish()
        }
    }

    /**
     * 登出操作
     */
    private fun outLogin() {
        // Runs on the main dispatcher. The out-login message is skipped when the provider returns
        // null. After 500 ms the lock flags and the stored lock are cleared, and then the user
        // session is cleared.
        mLaunch(mMain) {
            AroProviderUtils.getInstance().imOutLogin?.sendOutLoginMsg()
            mDelay(500)
            ScreenPwdUtils.onScreenPwdActivity(false)
            ScreenPwdUtils.cancelScreenPwd()
            UserInfoUtils.getInstance().outLogin()
        }
    }


    /**
     * 回到登录页
     */
    private fun jumpToLogin() {
        AroUtils.goLoginActivity()
        // Finishes every tracked activity except the login page, which is looked up by name.
        // Class.forName throws ClassNotFoundException if that class is absent.
        AppManager.getInstance().finishOthersActivitys(Class.forName("com.jallalia.module.login.ui.login.LoginActivity"))
    }

    /**
     * Back sends the user to the home screen instead of finishing, so the lock stays in the task.
     * All other keys get the default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            val home = Intent(Intent.ACTION_MAIN)
            home.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            home.addCategory(Intent.CATEGORY_HOME)
            startActivity(home)
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun renderUserSuss() {
        LogUtil.d("关闭通知详情成功")
    }

    override fun renderUserFail(s: String) {
        LogUtil.d("关闭通知详情失败，$s")
    }

    /**
     * The callback given to the presenter shows a dialog that can be closed neither by an outside
     * tap nor by the back key.
     */
    override fun logoutAccountNow() {
        getPresenter().logoutAccountNow {
            AutoLogoutTipDialog()
                .setOutCancel(false)
                .setOutByBackpress(false)
                .show(supportFragmentManager)
        }
    }

    override fun isFingerprintEnable(): Boolean {
        // Returns false when the device's fingerprints changed during this session, even if
        // mEnableFingerprint is true.
        return mEnableFingerprint && !mFingerprintChanged
    }

    override fun autoLogoutCount(): Int {
        return mAutoLogoutCount
    }

    override fun enableAutoLogout(): Boolean {
        return mAutoLogoutCount > 0
    }

    override fun onFingerprintChanged() {//指纹发生了变化
        // Turns off the stored setting and this instance's flag, then tells the fragment on screen
        // and shows a tip.
        mEnableFingerprint = false
        mFingerprintChanged = true
        ScreenPwdUtils.setFingerprintEnable(false)
        refreshFingerprintsStatus()
        ConfirmDialog()
            .setTitle("提示")
            .setContent("您设备中指纹发生了变化，为了保护您的账户安全，请使用其他方式解锁后重新开启。")
            .setConfirm("好的")
            .show(supportFragmentManager)
    }

    private fun refreshFingerprintsStatus() {
        // Only the fragment matching the current password kind is refreshed. The hidden one
        // re-reads its state when it is swapped in.
        if (mIsGesturePwd) {
            mGestureScreenPwdFragment.refreshFingerprintStatus()
        } else {
            mNumberScreenPwdFragment.refreshFingerprintStatus()
        }
    }

    fun setUi(isGesturePwd: Boolean) {
    }

    /**
     * These are the values of the type extra read in initUI and returned by curScreenPwdType.
     */
    companion object {
        const val TYPE_SCREEN_PWD_SET = 0//首次设置锁屏密码
        const val TYPE_SCREEN_PWD_CHANGE = 1//修改锁屏密码
        const val TYPE_SCREEN_PWD_ENTER = 2//成功进入app锁屏状态
        const val TYPE_SCREEN_PWD_CLOSE = 3//关闭锁屏密码
    }
}
