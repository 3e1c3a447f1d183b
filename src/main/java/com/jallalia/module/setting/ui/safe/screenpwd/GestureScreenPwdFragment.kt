/*
 * Drives a gesture-pattern lock screen whose behaviour depends on the mode reported by the hosting
 * activity through PwdChangeListener. Mode 0 draws a new pattern twice, mode 1 first verifies the
 * old pattern and then draws a new one, mode 2 checks the pattern to log in, and mode 3 checks it
 * before closing the lock. Patterns drawn on the large ScreenGestureView arrive through the
 * GesturePwdListener callbacks, are routed by mode in onPwdInput and dispatchPwdInputEvent, and
 * end either in setPwd or in a check against the MD5 hash held in mRealPwd. The failure count is
 * persisted through ScreenPwdUtils, so it carries over when the screen is reopened. Reaching the
 * logout or maximum-try thresholds hands control back to the host.
 */
package com.jallalia.module.setting.ui.safe.screenpwd

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.jallalia.lib.base.BaseFragment
import com.jallalia.lib.extend.setOnDebouncedClickListener
import com.jallalia.lib.imageload.ImageLoader
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.module.setting.R
import com.jallalia.module.setting.utils.LocalAuthHelper
import com.jallalia.module.setting.utils.screenpwd.ScreenPwdUtils
import com.jallalia.module.setting.widget.screenpwd.ScreenGestureView
import com.jallalia.utlis.DensityUtil
import com.jallalia.utlis.EncryptUtils

import org.jetbrains.anko.textColor

/**
 * @description: 手势密码
 */
class GestureScreenPwdFragment : BaseFragment(), ScreenGestureView.GesturePwdListener {

    companion object {
        private const val TAG = "ScreenPwd"
    }

    // 回调监听
    private var mPwdChangeListener: PwdChangeListener? = null
    /**
     * Number of failed attempts that makes onPwdInputError ask the host to invalidate the lock,
     * and the base for the remaining-tries hint.
     */
    private val MAX_TRY = 5
    /**
     * First drawing of a new pattern, kept in plain form until the second drawing confirms it; an
     * empty value means the first drawing has not been accepted yet.
     */
    private var mTempPwd: String = ""
    // 加密后的密码
    private var mRealPwd: String = ""
    /**
     * Failed attempts so far, seeded from ScreenPwdUtils in initUI and resynced in onResume.
     */
    private var mInputCount = 0

    /** 指纹验证回调 */
    private val mFingerprintAuthCallback = object : LocalAuthHelper.AuthCallback {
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

    /**
     * The listener is set only when the host activity implements PwdChangeListener. Otherwise
     * every host call is skipped and the mode is null, so no branch in initUI or
     * dispatchPwdInputEvent runs.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is PwdChangeListener) {
            mPwdChangeListener = context
        }
    }

    override fun getContentViewId(): Int {
        return R.layout.fragment_gesture_screen_pwd
    }

    override fun initEventAndData() {
    }

    /**
     * The stored try count may have changed while the screen was away. When it has, the in-memory
     * count takes the stored value and the old error hint is cleared.
     */
    override fun onResume() {
        super.onResume()
        requireView().findViewById<ScreenGestureView>(R.id.sgvBig)?.invalidate()
        val tryCount = ScreenPwdUtils.screenPwdTryCount()
        if (mInputCount != tryCount) {
            mInputCount = tryCount
            requireView().findViewById<TextView>(R.id.tvDrawHint).text = ""

        }
    }

    override fun initUI() {
        super.initUI()
        requireView().findViewById<TextView>(R.id.tvLoginGuide).visibility = if (mPwdChangeListener?.isLoginGuide() == true) View.VISIBLE else View.GONE
        (requireView().findViewById<ImageView>(R.id.imgUserIcon).layoutParams as? ConstraintLayout.LayoutParams)?.also {
            // Pushes the avatar down below the status bar by an extra 54dp; the other three
            // margins are kept.
            it.setMargins(it.leftMargin, DensityUtil.getStatusBarHeight(mActivity) + DensityUtil.dp2px(mActivity,54), it.rightMargin, it.bottomMargin)
        }

        // Sets up the hint, preview and secondary button for the host's mode, and loads the stored
        // hash for every mode that compares input against it (1, 2 and 3).
        when (mPwdChangeListener?.curScreenPwdType()) {

            0 -> {
                requireView().findViewById<ScreenGestureView>(R.id.sgvSmall).visibility = View.VISIBLE
                drawNormalHint(getString(R.string.screen_pwd_draw))
            }

            1 -> {

                // 已验证过手势密码时直接展示手势路径
                if (isPwdVerified()) {
                    mRealPwd = ScreenPwdUtils.screenPwd()
                    requireView().findViewById<ScreenGestureView>(R.id.sgvSmall).visibility = View.VISIBLE
                    drawNormalHint(getString(R.string.screen_pwd_draw))
                } else {
                    drawNormalHint(getString(R.string.setting_plz_input_origin_gestures))
                    requireView().findViewById<TextView>(R.id.tvUseNumberPwd).textColor = ContextCompat.getColor(mActivity, R.color.theme_sub_text_color)
                    requireView().findViewById<TextView>(R.id.tvUseNumberPwd).setText(R.string.setting_forget_lock_pwd)
                    mRealPwd = ScreenPwdUtils.screenPwd()
                }
            }

            3 -> {
                drawNormalHint(getString(R.string.setting_plz_input_origin_gestures))
                requireView().findViewById<TextView>(R.id.tvUseNumberPwd).textColor = ContextCompat.getColor(mActivity, R.color.theme_sub_text_color)
                requireView().findViewById<TextView>(R.id.tvUseNumberPwd).setText(R.string.setting_forget_lock_pwd)
                mRealPwd = ScreenPwdUtils.screenPwd()
            }

            2 -> {
                drawNormalHint(getString(R.string.setting_welcome,
                    UserInfoUtils.getInstance().getUserInfo()?.nickname))
                requireView().findViewById<ImageView>(R.id.imgUserIcon).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tvUseNumberPwd).textColor =
                    ContextCompat.getColor(mActivity, R.color.theme_sub_text_color)
                requireView().findViewById<TextView>(R.id.tvUseNumberPwd)
                    .setText(R.string.setting_forget_lock_pwd)

                UserInfoUtils.getInstance().getUserInfo()?.also {
                    ImageLoader.loadAvatar(it.userIcon, requireView().findViewById<ImageView>(R.id.imgUserIcon))
                }
                mRealPwd = ScreenPwdUtils.screenPwd()
            }
        }
        //获取当前失败次数
        mInputCount = ScreenPwdUtils.screenPwdTryCount()

        // 指纹识别
        refreshFingerprintStatus()
    }

    /**
     * Always hides the button and clears its listener first, so a repeated call starts from a
     * hidden state. The button is shown only outside the login guide and when the host reports
     * fingerprint as enabled.
     */
    fun refreshFingerprintStatus() {
        requireView().findViewById<AppCompatImageView>(R.id.iv_fingerprint).visibility = View.GONE
        requireView().findViewById<AppCompatImageView>(R.id.iv_fingerprint).setOnClickListener(null)

        if(mPwdChangeListener?.isLoginGuide() == true) return
        ///用户未开启指纹识别
        if (mPwdChangeListener?.isFingerprintEnable() != true) return

        ///显示指纹识别按钮
        requireView().findViewById<AppCompatImageView>(R.id.iv_fingerprint).visibility = View.VISIBLE

        requireView().findViewById<AppCompatImageView>(R.id.iv_fingerprint).setOnDebouncedClickListener {
        }
    }

    override fun initViewClick() {
        super.initViewClick()
        // Follows the same condition as initUI's labels: "use number password" in mode 0 or after
        // verification, "forget password" otherwise.
        requireView().findViewById<TextView>(R.id.tvUseNumberPwd).setOnClickListener {
            if (isPwdVerified() || mPwdChangeListener?.curScreenPwdType() == 0) {
                mPwdChangeListener?.useNumberPwd()
            } else {
                mPwdChangeListener?.forgetPwd()
            }
        }

        requireView().findViewById<ScreenGestureView>(R.id.sgvBig).setGesturePwdListener(this)
    }

    override fun onPwdDrawStart() {

    }

    /**
     * In modes other than 0, a too-short drawing is passed to dispatchPwdInputEvent as an empty
     * string and handled like any other input for that mode. In mode 0 it resets the preview on
     * the first drawing, or only asks for a redraw while confirming.
     */
    override fun onPwdTooShort() {
        if (mPwdChangeListener?.curScreenPwdType() != 0) {
            dispatchPwdInputEvent("")
        } else if (mTempPwd.isEmpty()) {
            requireView().findViewById<ScreenGestureView>(R.id.sgvSmall).resetView(true)
            drawErrorHint(getString(R.string.screen_pwd_draw_too_short))
        } else {
            drawErrorHint(getString(R.string.setting_plz_redraw))
        }
    }

    override fun onPwdInput(pwd: String) {
        when (mPwdChangeListener?.curScreenPwdType()) {
            0 -> setPwd(pwd)
            else -> dispatchPwdInputEvent(pwd)
        }
    }

    /**
     * Mode 1 first needs verification through changePwd. After that it behaves like mode 0, but a
     * first drawing under 4 characters is rejected here.
     */
    private fun dispatchPwdInputEvent(pwd: String) {
        when (mPwdChangeListener?.curScreenPwdType()) {
            1 -> {
                if (isPwdVerified()) {
                    if (mTempPwd.isEmpty() && pwd.length < 4) {
                        requireView().findViewById<ScreenGestureView>(R.id.sgvSmall).resetView(true)
                        drawErrorHint(getString(R.string.screen_pwd_draw_too_short))
                    } else {
                        setPwd(pwd)
                    }
                } else {
                    changePwd(pwd)
                }
            }

            2 -> {
                checkPwd(pwd)
            }

            3 -> {
                closePwd(pwd)
            }
        }
    }

    /**
     * Mirrors each newly selected dot on the small preview, only while the first drawing of a new
     * pattern is in progress (mode 0, or mode 1 after verification).
     */
    override fun onPwdDraw(pwd: Array<Any>, newSelectedItem: Int) {
        when(mPwdChangeListener?.curScreenPwdType()) {
            0 -> {
                if (mTempPwd.isEmpty()) {
                    requireView().findViewById<ScreenGestureView>(R.id.sgvSmall).addDrawDot(newSelectedItem)
                }
            }
            1 -> {
                if (mTempPwd.isEmpty() && isPwdVerified()) {
                    requireView().findViewById<ScreenGestureView>(R.id.sgvSmall).addDrawDot(newSelectedItem)
                }
            }
        }
    }

    /**
     * 登录手势密码
     */
    private fun checkPwd(pwd: String) {
        // Once the counter is past MAX_TRY, further drawings are ignored without checking.
        if (mInputCount > MAX_TRY) {
            return
        }
        if (!isPwdVerified()) {
            if (verifyPwdSuccess(pwd)) {
                onPwdInputCorrect()
            } else {
                onPwdInputError()
            }
        }
    }

    /**
     * 输入正确
     */
    private fun onPwdInputCorrect() {
        // Clears the in-memory counter and lets the host act on the verified state; the stored try
        // count is not touched here.
        mInputCount = 0
        mPwdChangeListener?.setPwdVerified(true)
    }

    /**
     * 关闭手势密码
     */
    private fun closePwd(pwd: String) {
        if (mInputCount > MAX_TRY) {
            return
        }
        if (!isPwdVerified()) {
            if (verifyPwdSuccess(pwd)) {
                onPwdInputCorrect()
            } else {
                onPwdInputError()
            }
        }
    }

    /**
     * 修改手势密码
     */
    private fun changePwd(pwd: String) {
        // On success the screen switches to drawing a new pattern: preview shown and the secondary
        // button restored to "use number password".
        if (mInputCount > MAX_TRY) {
            return
        }
        if (!isPwdVerified()) {
            if (verifyPwdSuccess(pwd)) {
                drawNormalHint(getString(R.string.screen_pwd_draw))
                requireView().findViewById<ScreenGestureView>(R.id.sgvSmall).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tvUseNumberPwd).textColor =
                    ContextCompat.getColor(mActivity, R.color.theme_btn_color)
                requireView().findViewById<TextView>(R.id.tvUseNumberPwd).setText(R.string.safe_use_number_pwd)
                onPwdInputCorrect()
            } else {
                onPwdInputError()
            }
        }
    }

    /**
     * 输入错误
     */
    private fun onPwdInputError() {
        // Example with autoLogoutCount 3: the third failure logs out at once. With no logout limit
        // and MAX_TRY 5, four failures store 4 and show 5 − 4 = 1 try left, and the fifth calls
        // setScreenPwdInvalid without storing the count.
        mInputCount++
        val autoLogoutCount: Int = mPwdChangeListener?.autoLogoutCount() ?: 0
        val hasAutoLogoutCount = autoLogoutCount > 0
        //先判断自动注销账号
        if (hasAutoLogoutCount && mInputCount == autoLogoutCount) {
            mPwdChangeListener?.logoutAccountNow()
            return
        }

        //再判断是否达到最大尝试次数
        if (mInputCount == MAX_TRY) {
            mPwdChangeListener?.setScreenPwdInvalid()
        } else {
            //失败次数计数
            ScreenPwdUtils.setScreenPwdTryCount(mInputCount)
            if (hasAutoLogoutCount) {
                drawErrorHint("密码已错${mInputCount}次，连续错误${autoLogoutCount}次将自动注销政务互联账号")
            } else {
                drawErrorHint(getString(R.string.setting_input_error_test_count, MAX_TRY - mInputCount))
            }
        }
    }

    /**
     * 设置手势密码
     * 比对两次
     */
    private fun setPwd(pwd: String) {
        // First drawing: rejected only when a stored hash exists, the drawing matches it and the
        // old pattern is already verified, so a new pattern cannot equal the old one. Otherwise it
        // is kept and a second drawing is requested.
        if (mTempPwd.isEmpty()) {
            if (mRealPwd.isNotEmpty() && verifyPwdSuccess(pwd) && isPwdVerified()) {
                requireView().findViewById<ScreenGestureView>(R.id.sgvSmall).resetView(true)
                drawErrorHint(getString(R.string.setting_old_new_pwd_cant_same))
            } else {
                mTempPwd = pwd
                drawNormalHint(getString(R.string.setting_redraw_path))
                requireView().findViewById<TextView>(R.id.tvUseNumberPwd).visibility = View.INVISIBLE
            }
        } else {
            // A mismatch keeps mTempPwd, so the user can keep retrying the confirmation against
            // the same first drawing.
            if (mTempPwd != pwd) {
                drawErrorHint(getString(R.string.setting_draw_confirm_error))
            } else {
                saveNumberPwd()
            }
        }
    }

    /**
     * 保存手势密码
     */
    private fun saveNumberPwd() {
        // Only the MD5 hex string is stored, which is what verifyPwdSuccess later compares
        // against.
        val pwd = EncryptUtils.encryptMD5ToString(mTempPwd)
        //保存本地
        ScreenPwdUtils.saveScreenPwd(pwd, 0)
        mPwdChangeListener?.setScreenPwdSuccess()
    }

    private fun drawErrorHint(error: String) {
        requireView().findViewById<TextView>(R.id.tvDrawHint).apply {
            setTextColor(ContextCompat.getColor(mActivity, R.color.red_f76666))
            text = error
        }
    }

    private fun drawNormalHint(hint: String) {
        requireView().findViewById<TextView>(R.id.tvDrawHint).apply {
            setTextColor(ContextCompat.getColor(mActivity, R.color.theme_text_color))
            text = hint
        }
    }

    /**
     * 密码是否已验证
     */
    private fun isPwdVerified(): Boolean {
        // Without a host listener this counts as not verified.
        return mPwdChangeListener?.isPwdVerified() ?: false
    }

    /**
     * 验证输入的密码是否正确
     */
    private fun verifyPwdSuccess(pwd: String): Boolean {
        // Compares hashes rather than patterns, so it works only after initUI has loaded mRealPwd.
        // In mode 0 the hash stays empty.
        return EncryptUtils.encryptMD5ToString(pwd) == mRealPwd
    }

}
