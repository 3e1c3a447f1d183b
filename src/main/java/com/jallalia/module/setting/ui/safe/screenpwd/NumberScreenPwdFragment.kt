/*
 * Drives a numeric lock-screen password page in four modes given by the host's curScreenPwdType: 0
 * create, 1 change, 2 unlock, 3 close. The host activity, captured in onAttach when it implements
 * PwdChangeListener, supplies the mode, the verified flag and the auto-logout threshold, and it
 * receives every result. initUI sets the hints and loads the stored hash into mRealPwd, and each
 * completed entry from numberPwdView is routed by mode to setPwd, changePwd, checkPwd or closePwd.
 * Verification compares the MD5 of the input with mRealPwd: success resets the error count and
 * marks the host verified, while failure raises a persisted count that can trigger logout or
 * invalidation.
 */
package com.jallalia.module.setting.ui.safe.screenpwd

import android.content.Context
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.jallalia.lib.base.BaseFragment
import com.jallalia.lib.extend.setOnDebouncedClickListener
import com.jallalia.lib.imageload.ImageLoader
import com.jallalia.lib.utlis.LogUtil
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.lib.widget.KeyboardLayout
import com.jallalia.lib.widget.pwd.NumberPwdView
import com.jallalia.module.setting.R
import com.jallalia.module.setting.utils.LocalAuthHelper
import com.jallalia.module.setting.utils.screenpwd.ScreenPwdUtils
import com.jallalia.utlis.DensityUtil
import com.jallalia.utlis.EncryptUtils
import kotlinx.android.synthetic.main.fragment_number_screen_pwd.*
import org.jetbrains.anko.dip

/**
 * 数字密码
 */
class NumberScreenPwdFragment(
) : BaseFragment() {

    /**
     * Set only in onAttach when the host context implements PwdChangeListener; while it is null
     * every callback is skipped and the mode-based when blocks match no branch.
     */
    private var mPwdChangeListener: PwdChangeListener? = null

    /**
     * 指纹验证回调
     */
    private val mFingerprintAuthCallback = object : LocalAuthHelper.AuthCallback {
        // A fingerprint match is handled like a correct numeric entry and a failed match like a
        // wrong one, so both share the same error counter and verified flag.
        override fun onSuccess() {
            onPwdInputCorrect()
        }

        override fun onFailed() {
            onPwdInputError()
        }

        override fun onFingerDataChange() {
            mPwdChangeListener?.onFingerprintChanged()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is PwdChangeListener) {
            mPwdChangeListener = context
        }
    }

    override fun getContentViewId(): Int {
        return R.layout.fragment_number_screen_pwd
    }

    override fun initEventAndData() {

    }

    override fun initUI() {
        super.initUI()
        // 默认底部不需要切换到手势密码的按钮
        numberPwdView.setHintVisible(mPwdChangeListener?.isLoginGuide() ?: false)
        // The top margin is the status bar height plus 54dp, so the avatar sits below the status
        // bar whatever its height.
        val mlayoutParam = imgUserIcon.layoutParams as? ConstraintLayout.LayoutParams
        mlayoutParam?.setMargins(
            mlayoutParam.leftMargin,
            DensityUtil.getStatusBarHeight(mActivity) + DensityUtil.dp2px(mActivity, 54),
            mlayoutParam.rightMargin,
            mlayoutParam.bottomMargin
        )
        imgUserIcon.layoutParams = mlayoutParam

        // 0: 创建  1: 修改  2: 解锁  3: 关闭
        when (mPwdChangeListener?.curScreenPwdType()) {
            0 -> tvInputHint.setText(R.string.input_pwd_first_time)
            1 -> {
                // 如果已经输入了正确的密码，甚至不用输入密码直接设置新密码
                if (isPwdVerified()) {
                    tvInputHint.setText(R.string.input_pwd_first_time)
                    // Both change branches load the stored hash, because setPwd compares a new
                    // entry against it to reject reusing the current password.
                    mRealPwd = ScreenPwdUtils.screenPwd()
                } else {
                    // 先输入原密码
                    tvInputHint.setText(R.string.screen_pwd_input_orignal_pwd_hint)
                    tvUseGesturePwd.setTextColor(ContextCompat.getColor(mActivity, R.color.theme_sub_text_color))
                    tvUseGesturePwd.text = getString(R.string.setting_forget_lock_pwd)
                    mRealPwd = ScreenPwdUtils.screenPwd()
                }
            }
            // Closing requires the original password, so the bottom button is relabelled as
            // forgot-password, matching the click handling in initViewClick.
            3 -> {
                tvInputHint.setText(R.string.screen_pwd_input_orignal_pwd_hint)
                tvUseGesturePwd.setTextColor(ContextCompat.getColor(mActivity, R.color.theme_sub_text_color))
                tvUseGesturePwd.text = getString(R.string.setting_forget_lock_pwd)
                mRealPwd = ScreenPwdUtils.screenPwd()
            }
            2 -> {
                // 展示头像
                tvUseGesturePwd.setTextColor(ContextCompat.getColor(mActivity, R.color.theme_sub_text_color))
                tvUseGesturePwd.text = getString(R.string.setting_forget_lock_pwd)
                // The nickname argument is null when no user info is cached, and the avatar is
                // then left unloaded.
                tvInputHint.text =
                    getString(R.string.setting_welcome, UserInfoUtils.getInstance().getUserInfo()?.nickname)
                val userInfo = UserInfoUtils.getInstance().getUserInfo()
                imgUserIcon.visibility = View.VISIBLE
                if (null != userInfo) {
                    val userIcon = userInfo.userIcon
                    ImageLoader.loadAvatar(userIcon, imgUserIcon)
                }
                mRealPwd = ScreenPwdUtils.screenPwd()
            }
        }
        // Restores the persisted failure count so attempts carry over between sessions; for
        // example, 3 earlier failures leave 2 before MAX_TRY is reached.
        mInputCount = ScreenPwdUtils.screenPwdTryCount()
        // 键盘控制
        keyboardLayout.setKeyboardListener(object : KeyboardLayout.KeyboardLayoutListener {
            override fun onKeyboardStateChanged(isActive: Boolean, keyboardHeight: Int) {
                if (isActive) {
                    // Waits 100ms so the layout can resize for the keyboard before scrolling to
                    // the bottom; any exception is only logged.
                    scrollView?.postDelayed({
                        try {
                            scrollView?.let {
                                scrollView.smoothScrollTo(
                                    0,
                                    scrollView?.bottom ?: (DensityUtil.getStatusBarHeight(
                                        mActivity
                                    ) + mActivity.dip(44))
                                )
                            }
                        } catch (e: Exception) {
                            LogUtil.d("===================== $e")
                        }
                    }, 100)
                }
            }
        })
        // 指纹显示
        refreshFingerprintStatus()
    }

    /**
     * 刷新指纹的状态，在外部调用改变
     */
    fun refreshFingerprintStatus() {
        // Starts from hidden with no listener, so repeated external calls never leave a stale
        // icon; it is shown only when a host exists, this is not a login guide and fingerprint is
        // enabled.
        iv_fingerprint.visibility = View.GONE
        iv_fingerprint.setOnClickListener(null)

        mPwdChangeListener ?: return
        // 登录引导时不展示
        if (mPwdChangeListener?.isLoginGuide() == true) return
        // 开启指纹支持才能展示
        if (mPwdChangeListener?.isFingerprintEnable() != true) return

        iv_fingerprint.visibility = View.VISIBLE

        iv_fingerprint.setOnDebouncedClickListener {
        }
    }

    private fun isPwdVerified(): Boolean {
        // A missing host counts as not verified.
        return mPwdChangeListener?.isPwdVerified() == true
    }

    /**
     * 界面控制
     */
    override fun initViewClick() {
        super.initViewClick()
        tvUseGesturePwd.setOnClickListener {
            hideKeyboard()
            // The same button switches to gesture mode when creating a password or after
            // verification, and otherwise opens forgot-password, matching the label set in initUI.
            if (isPwdVerified() || mPwdChangeListener?.curScreenPwdType() == 0) {
                // 已验证原密码或新建密码时，切换手势密码
                mPwdChangeListener?.useGesturePwd()
            } else {
                // 忘记密码处理
                mPwdChangeListener?.forgetPwd()
            }
        }

        numberPwdView.setOnPwdCompleteListener(object : NumberPwdView.InputListener {
            override fun onInputStart() {
                // Starting a new entry puts back the hint that an error message replaced.
                hideErrorHint()
            }

            override fun onInputCompleted(text: String) {
                when (mPwdChangeListener?.curScreenPwdType()) {
                    0 -> setPwd(text)
                    1 -> {
                        if (isPwdVerified()) {
                            // 已经验证正确，直接重新设置密码
                            setPwd(text)
                        } else {
                            // 验证密码(正确之后后会直接设置密码)
                            changePwd(text)
                        }
                    }
                    2 -> checkPwd(text)
                    3 -> closePwd(text)
                }
            }
        })
    }

    /**
     * 验证锁屏密码
     */
    private fun checkPwd(text: String) {
        // Once more than MAX_TRY failures are counted, entries are ignored; at exactly MAX_TRY,
        // onPwdInputError has already told the host to invalidate the password. An already
        // verified host also skips checking.
        if (mInputCount > MAX_TRY) return

        if (!isPwdVerified()) {
            if (verifyPwdSuccess(text)) {
                onPwdInputCorrect()
            } else {
                onPwdInputError()
            }
        }
    }

    /**
     * 验证关闭锁屏密码
     */
    private fun closePwd(text: String) {
        // Same as checkPwd, but with no try-limit guard.
        if (!isPwdVerified()) {
            if (verifyPwdSuccess(text)) {
                onPwdInputCorrect()
            } else {
                onPwdInputError()
            }
        }
    }

    /**
     * 改变密码
     */
    private fun changePwd(text: String) {
        if (!isPwdVerified()) {
            if (verifyPwdSuccess(text)) {
                // After the original password matches, the page switches to new-password entry,
                // and because the host is now verified, the next completed entry goes to setPwd.
                tvInputHint.setText(R.string.input_pwd_first_time)
                tvUseGesturePwd.setText(R.string.safe_use_gesture_pwd)
                numberPwdView.clearInput()
                // 密码校验成功，可以设置密码了
                onPwdInputCorrect()
            } else {
                onPwdInputError()
            }
        }
    }

    private fun onPwdInputCorrect() {
        // 修改密码场景不收起键盘，接着输入新密码
        if (mPwdChangeListener?.curScreenPwdType() != 1) {
            hideKeyboard()
        }
        // 密码错误重置
        mInputCount = 0
        mPwdChangeListener?.setPwdVerified(true)
    }

    /**
     * 密码设置处理
     */
    private fun setPwd(text: String) {
        // On the first entry a verified user who retypes the current password gets an error, and
        // mTempPwd stays empty. In mode 0 mRealPwd is never loaded, so the same-password test is
        // skipped; any other first entry is kept as mTempPwd until it is confirmed.
        if (mTempPwd.isEmpty()) {
            if (mRealPwd.isNotEmpty() && verifyPwdSuccess(text) && isPwdVerified()) {
                showErrorHint(getString(R.string.setting_pwd_same_plz_input))
            } else {
                mTempPwd = text
                tvInputHint.setText(R.string.input_pwd_again)
                tvUseGesturePwd.visibility = View.INVISIBLE
                numberPwdView.clearInput()
            }
        } else if (mTempPwd != text) {
            // On a mismatch mTempPwd is kept and "input again" is saved as the hint to restore, so
            // the user retries only the confirmation.
            showErrorHint(getString(R.string.input_pwd_error_when_different_pwd), getString(R.string.input_pwd_again))
        } else {
            saveNumberPwd()
        }
    }

    /**
     * 密码错误次数
     */
    private var mInputCount = 0

    /**
     * Failure limit shared by the remaining-attempts message, the invalidation check and
     * checkPwd's guard.
     */
    private val MAX_TRY = 5

    /**
     * 密码输入失败的时候
     */
    private fun onPwdInputError() {
        // The auto-logout check uses equality, so with autoCount 3 the third failure logs out at
        // once and returns before the count is persisted; an autoCount of 0 disables it.
        mInputCount++
        // 检查是否需要在输错多次后自动退出帐号
        val autoCount = mPwdChangeListener?.autoLogoutCount() ?: 0
        val isAutoClose = autoCount > 0
        if (isAutoClose && mInputCount == autoCount) {
            // 强制登出
            mPwdChangeListener?.logoutAccountNow()
            return
        }

        // On the fifth failure the host invalidates the password, and this path also returns
        // before persisting the count.
        if (mInputCount == MAX_TRY) {
            // 隐藏键盘
            hideKeyboard()
            mPwdChangeListener?.setScreenPwdInvalid()
            return
        }

        /**
         * 此处需要缓存到本地
         */
        ScreenPwdUtils.setScreenPwdTryCount(mInputCount)

        if (!isAutoClose) {
            // Shows the attempts left, for example 5 - 2 = 3 after two failures.
            showErrorHint(getString(R.string.setting_input_error_test_count, MAX_TRY - mInputCount))
        } else {
            showErrorHint("密码已错${mInputCount}次，连续错误${autoCount}次将自动注销政务互联账号")
        }
    }

    /**
     * 错误状态下提示
     */
    private var beforeErrorTempText = ""

    private fun showErrorHint(error: String, nextHint: String = "") {
        // With no nextHint the current hint text is saved, so hideErrorHint can put back what was
        // on screen before the error.
        beforeErrorTempText = if (nextHint.isEmpty()) {
            tvInputHint.text.toString().trim()
        } else {
            nextHint
        }

        tvInputHint.text = error
        tvInputHint.setTextColor(ContextCompat.getColor(mActivity, R.color.red_f76666))
        numberPwdView.setPwdError(true)
    }

    private fun hideErrorHint() {
        // Restores only after something has been saved, and resets the red error colour at the
        // same time.
        if (beforeErrorTempText.isNotEmpty()) {
            tvInputHint.text = beforeErrorTempText
            tvInputHint.setTextColor(ContextCompat.getColor(mActivity, R.color.theme_text_color))
        }
    }

    /**
     *  临时保存的密码
     */
    private var mTempPwd = ""

    /**
     * 真实可用的密码
     */
    private var mRealPwd = ""

    private fun saveNumberPwd() {
        // 本地保存密码，1 为数字密码
        ScreenPwdUtils.saveScreenPwd(EncryptUtils.encryptMD5ToString(mTempPwd), 1)
        // 回调
        mPwdChangeListener?.setScreenPwdSuccess()
        hideKeyboard()
    }

    /**
     * 验证密码正确不
     */
    private fun verifyPwdSuccess(pwd: String): Boolean {
        return EncryptUtils.encryptMD5ToString(pwd) == mRealPwd
    }

    override fun onResume() {
        super.onResume()

        val tmpPwdErrorCount = mInputCount

        // Reloads the persisted count on resume, and if it differs from the in-memory value the
        // error hint, which shows the old count, is cleared.
        mInputCount = ScreenPwdUtils.screenPwdTryCount()

        if (tmpPwdErrorCount != mInputCount) {
            hideErrorHint()
        }
    }

    private fun hideKeyboard() {
    }

    fun showKeyboard() {
    }

}
