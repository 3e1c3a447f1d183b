/*
 * Runs the account security screen, with rows for login password, phone, screen password,
 * shake-to-lock, lock timeout, auto-logout, freeze, appeal and cancellation. Each resume re-reads
 * the user info and the screen password settings into the rows, then waits 2 seconds and starts a
 * looping pulse on iv_anim, which onPause cancels. Scrolling item_pwd under the action bar
 * switches the bar between a white-title and a dark-title look with a short color animation. Row
 * clicks open other activities or toggle ScreenPwdUtils settings, and presenter callbacks pick the
 * appeal screen or show the auto-logout sheet.
 */
package com.jallalia.module.setting.ui.safe

import android.animation.AnimatorSet
import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.view.Gravity
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import com.app.hubert.guide.NewbieGuide
import com.app.hubert.guide.core.Controller
import com.app.hubert.guide.listener.OnGuideChangedListener
import com.app.hubert.guide.model.GuidePage
import com.app.hubert.guide.model.HighlightOptions
import com.app.hubert.guide.model.RelativeGuide
import com.jallalia.lib.base.BaseMVPActivity
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.show
import com.jallalia.lib.extend.visible
import com.jallalia.lib.framework.extend.mDelay
import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.framework.presenter.factory.RequiresPresenter
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.module.setting.R
import com.jallalia.module.setting.bean.BeanAppeal
import com.jallalia.module.setting.presenter.SafeContract
import com.jallalia.module.setting.presenter.SafePresenter
import com.jallalia.module.setting.ui.appeal.AccountBannedDetailActivity
import com.jallalia.module.setting.ui.appeal.AppealActivity
import com.jallalia.module.setting.ui.appeal.SubAppealActivity
import com.jallalia.module.setting.ui.phone.MyPhoneNumActivity
import com.jallalia.module.setting.ui.pwd.PwdActivity
import com.jallalia.module.setting.ui.safe.autologout.AutoLogoutActivity
import com.jallalia.module.setting.ui.safe.autologout.AutoLogoutFragment
import com.jallalia.module.setting.ui.safe.screenpwd.LockOvertimeDialog
import com.jallalia.module.setting.ui.safe.screenpwd.ScreenPwdActivity
import com.jallalia.module.setting.ui.safe.screenpwd.ScreenPwdChangeActivity
import com.jallalia.module.setting.utils.LocalAuthHelper
import com.jallalia.module.setting.utils.screenpwd.ScreenPwdUtils
import com.jallalia.utlis.DensityUtil
import com.jallalia.utlis.SPUtils
import com.jallalia.utlis.ToastUtil
import com.jallalia.utlis.Utils
import com.jallalia.utlis.extend.color
import kotlinx.android.synthetic.main.activity_safe.*
import kotlinx.coroutines.launch
import org.jetbrains.anko.sdk27.coroutines.onScrollChange
import org.jetbrains.anko.startActivity

/**
 * 安全中心页面
 */
@RequiresPresenter(SafePresenter::class)
class SafeActivity : BaseMVPActivity<SafePresenter>(), SafeContract.View {

    /**
     * Holds the pulse animation so onPause can cancel it and startAnim can cancel the old set
     * before replacing it.
     */
    var mAnimatorSet: AnimatorSet? = null

    /**
     * Non-null once the screen password guide has been built in this instance, which stops
     * showScreenPwdGuide from building it a second time.
     */
    private var guideProcess: Controller? = null


    companion object {

        private const val TAG = "SafeActivity"

    }

    override fun getContentViewId(): Int {
        return R.layout.activity_safe
    }


    override fun initUI() {
        super.initUI()

        // Light status bar icons match the white-title state that the scroll listener's isChange =
        // true starts from.
        cusActionBar.setBarDarkFont(false)
    }


    override fun initEventAndData() {
        // Screen y of the action bar's bottom edge. For example, a 72 px status bar plus a 144 px
        // bar gives 216, so item_pwd is under the bar once its top y is 216 or less.
        val cusHeight: Int =
            resources.getDimensionPixelSize(R.dimen.action_bar_height) + DensityUtil.getStatusBarHeight(
                mActivity
            )

        val userInfo = UserInfoUtils.getInstance().userInfo
        // A null user info hides the complaint row, as does any status other than 2.
        if (userInfo?.status == 2) {
            item_complaint.visible()
        } else {
            item_complaint.gone()
        }
        // True while the bar is in the white-title state. Each branch flips it, so the setters and
        // the color animation run once per crossing and not on every scroll event.
        var isChange = true

        scroll.onScrollChange { _, _, _, _, _ ->

            val location = IntArray(2)
            // getLocationOnScreen fills [x, y]. Only y, the row's top edge on screen, is compared.
            item_pwd.getLocationOnScreen(location)
            if (location[1] - cusHeight <= 0 && isChange) {
                isChange = false
                cusActionBar.setTitleColor(R.color.gray_23242B)
                cusActionBar.setBackDrawable(R.drawable.nav_icon_back_black)
                cusActionBar.setBarDarkFont(true)
                // Fades the bar background from the dark color to white as the row passes under
                // it. The else branch below does the reverse.
                changeBarBack(color(R.color.black_111a2b), color(R.color.white))
            } else if (location[1] - cusHeight > 0 && !isChange) {
                isChange = true
                cusActionBar.setTitleColor(R.color.gray_f7f7f8)
                cusActionBar.setBackDrawable(R.drawable.nav_icon_back_white)
                cusActionBar.setBarDarkFont(false)
                changeBarBack(color(R.color.white), color(R.color.black_111a2b))
            }
        }

    }

    /**
     * 改变状态栏颜色
     */
    @Synchronized
    private fun changeBarBack(start: Int, end: Int) {
        // The animator calls cusActionBar's setBackgroundColor through the "backgroundColor"
        // property. ArgbEvaluator blends each channel separately, so the in-between frames are
        // real mixes of the two colors.
        val animator = ObjectAnimator.ofObject(cusActionBar, "backgroundColor", ArgbEvaluator(), start, end)
        animator.duration = 200
        animator.interpolator = AccelerateDecelerateInterpolator()
        animator.start()

    }

    override fun onStart() {
        super.onStart()
        // Requests fresh user info on every start. The callback is empty, so the rows filled in
        // onResume use whatever user info is cached at that moment.
        UserInfoUtils.getInstance().refreshHttpUserInfo{
            
        }
    }

    override fun onResume() {
        super.onResume()
        // Re-read on each resume so changes made in the password, phone or screen password screens
        // appear when the user comes back.
        checkLoginPwdState()
        checkScreenPwdState()
        mLaunch(mMain) {
            // After the 2000 ms delay the state is checked again, so a pause during the wait does
            // not start the animation.
            mDelay(2000)
            if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) startAnim()
        }
    }

    override fun onPause() {
        super.onPause()
        // The cancel happens only while the set is running. The next onResume builds a new set
        // anyway.
        mAnimatorSet?.let {
            if (it.isRunning)
                mAnimatorSet?.cancel()
        }

    }


    /**
     * 开始动画
     */
    private fun startAnim() {
        // Each cycle grows iv_anim from 1.0 to 1.6 while its alpha falls from 0.2 to 0. With
        // accelerate-decelerate timing, at 1000 ms the scale is 1.3 and the alpha is 0.1.
        val scaleX = ObjectAnimator.ofFloat(iv_anim, "scaleX", 1.0f, 1.6f).setDuration(2000)
        val scaleY = ObjectAnimator.ofFloat(iv_anim, "scaleY", 1.0f, 1.6f).setDuration(2000)
        val alphaB = ObjectAnimator.ofFloat(iv_anim, "alpha", 0.2f, 0f).setDuration(2000)

        scaleX.interpolator = AccelerateDecelerateInterpolator()
        scaleY.interpolator = AccelerateDecelerateInterpolator()
        alphaB.interpolator = AccelerateDecelerateInterpolator()

        // INFINITE with RESTART jumps back to scale 1.0 and alpha 0.2 at the end of each cycle,
        // which gives a repeating outward ripple until the set is cancelled.
        scaleX.repeatCount = ObjectAnimator.INFINITE
        scaleY.repeatCount = ObjectAnimator.INFINITE
        alphaB.repeatCount = ObjectAnimator.INFINITE

        scaleX.repeatMode = ObjectAnimator.RESTART
        scaleY.repeatMode = ObjectAnimator.RESTART
        alphaB.repeatMode = ObjectAnimator.RESTART

        // Cancelling the previous set first keeps two sets from driving the same view after
        // repeated resumes.
        mAnimatorSet?.cancel()
        mAnimatorSet = AnimatorSet().apply {
            playTogether(scaleX, scaleY, alphaB)
        }

        mAnimatorSet?.start()
    }

    /**
     * 检测登录密码状态
     */
    private fun checkLoginPwdState() {
        val userInfo = UserInfoUtils.getInstance().userInfo
        // The forget row appears only when the user has a login password. Null user info hides it.
        item_forget.visibility = if (userInfo?.isPwd == true) View.VISIBLE else View.GONE
        item_phone.setValue(userInfo?.cellphone)

        // The field reads "modify" when a login password exists and "set" otherwise, matching the
        // type that the click handler passes to PwdActivity.
        item_pwd.setField(if (UserInfoUtils.getInstance().userInfo?.isPwd == true) getString(R.string.setting_modify_login_pwd) else getString(R.string.setting_set_login_pwd))

    }


    /**
     * 检测屏幕密码状态
     */
    private fun checkScreenPwdState() {
        // This one flag sets the main switch, the row divider and the visibility of the three
        // dependent rows below.
        val enable = ScreenPwdUtils.isScreenPwdEnable()
        switch_screen_pwd.isChecked = enable
        item_screen_pwd.setLineVisibility(enable)
        // This runs before the fingerprint and auto-logout switches are read below, so for non-VIP
        // users those switches show the state after clearing.
        if (!UserInfoUtils.getInstance().isVip) {
            //不是会员 把功能关闭
            ScreenPwdUtils.clearFingerprintAndAutoLogout()
        }
        if (enable) {
            item_change_screen_pwd.visibility = View.VISIBLE
            item_shake_lock_screen.visibility = View.VISIBLE
            item_lock_overtime.visibility = View.VISIBLE
            switch_shake_lock_screen.isChecked = ScreenPwdUtils.isShakeToLockScreenEnable()
            switch_finger_print.isChecked = ScreenPwdUtils.isFingerprintEnable()
            // A count above 0 means auto-logout is on. Zero or less shows the switch off and the
            // generic two-line text.
            val autoLogoutCount = ScreenPwdUtils.autoLogoutCount()
            switch_auto_logout.isChecked = autoLogoutCount > 0
            if (autoLogoutCount > 0) {
                // reset clears the segments from earlier resumes before they are appended again.
                // The count is inserted twice, in red: in the 16-size headline and in the 14-size
                // detail line. display renders the result.
                item_auto_logout.getFieldView().reset()
                item_auto_logout.getFieldView().setAutoBabushaText("解锁错误", 16, R.color.theme_text_color)
                item_auto_logout.getFieldView().setAutoBabushaText(autoLogoutCount.toString() + "次", 16, R.color.red_fb5858)
                item_auto_logout.getFieldView().setAutoBabushaText("，自动注销账号", 16, R.color.theme_text_color)
                item_auto_logout.getFieldView().setAutoBabushaText("\n使用手势/数字/面容ID/指纹解锁，连续错误次数达到", 14, R.color.theme_sub_text_color)
                item_auto_logout.getFieldView().setAutoBabushaText(autoLogoutCount.toString() + "次", 14, R.color.red_fb5858)
                item_auto_logout.getFieldView().setAutoBabushaText("将自动注销政务互联账号", 14, R.color.theme_sub_text_color)
                item_auto_logout.getFieldView().display()
            } else {
                item_auto_logout.setFieldMin("解锁错误次数超限，自动注销账号", "使用手势/数字/面容ID/指纹解锁，连续错误次数达到设置解锁错误次数上限将自动注销政务互联账号")
            }
            // Six stored values map to six labels. Any other value falls back to the same label as
            // 60.
            item_lock_overtime.setValue(
                when (ScreenPwdUtils.getScreenLockTime()) {
                    0 -> {
                        Utils.getContext().getString(R.string.setting_overtime_lock_time1)
                    }
                    60 -> {
                        Utils.getContext().getString(R.string.setting_overtime_lock_time2)
                    }
                    300 -> {
                        Utils.getContext().getString(R.string.setting_overtime_lock_time3)
                    }
                    900 -> {
                        Utils.getContext().getString(R.string.setting_overtime_lock_time4)
                    }
                    1800 -> {
                        Utils.getContext().getString(R.string.setting_overtime_lock_time5)
                    }
                    3600 -> {
                        Utils.getContext().getString(R.string.setting_overtime_lock_time6)
                    }
                    else -> Utils.getContext().getString(R.string.setting_overtime_lock_time2)
                }
            )

        } else {
            // With the screen password off, the dependent rows are hidden and their switches are
            // left as they were.
            item_change_screen_pwd.visibility = View.GONE
            item_shake_lock_screen.visibility = View.GONE
            item_lock_overtime.visibility = View.GONE
        }
    }

    override fun initViewClick() {
        item_pwd.setOnClickListener {
            // TYPE_SET is used when a login password exists and TYPE_SET_FIRST when none is set.
            // The forget row always uses TYPE_FORGET.
            PwdActivity.go(mActivity, if (UserInfoUtils.getInstance().userInfo?.isPwd == true) PwdActivity.TYPE_SET else PwdActivity.TYPE_SET_FIRST)
        }
        item_forget.setOnClickListener {
            PwdActivity.go(mActivity, PwdActivity.TYPE_FORGET)
        }
        item_phone.setOnClickListener {
            startActivity<MyPhoneNumActivity>()
        }
        item_screen_pwd.setOnClickListener {
            // A checked switch opens the close mode with the current auto-logout count. Otherwise
            // the set mode is used to set a new screen password.
            if (switch_screen_pwd.isChecked) {
                // The close mode also passes the current auto-logout count as extraValue, as the
                // change mode does below.
                startActivity<ScreenPwdChangeActivity>("extraType" to ScreenPwdActivity.TYPE_SCREEN_PWD_CLOSE, "extraValue" to ScreenPwdUtils.autoLogoutCount())
            } else {
                startActivity<ScreenPwdChangeActivity>("extraType" to ScreenPwdActivity.TYPE_SCREEN_PWD_SET)
            }
        }
        item_change_screen_pwd.setOnClickListener {
            startActivity<ScreenPwdChangeActivity>("extraType" to ScreenPwdActivity.TYPE_SCREEN_PWD_CHANGE, "extraValue" to ScreenPwdUtils.autoLogoutCount())
        }
        item_lock_overtime.setOnClickListener {
            val dialog = LockOvertimeDialog()
            // The dialog opens on the stored time. On a choice, the new time is saved and the
            // dialog's msg is shown directly, without going through the when-mapping in
            // checkScreenPwdState.
            dialog.setOverTime(ScreenPwdUtils.getScreenLockTime())
            dialog.setOnChooseListener { time, msg ->
                ScreenPwdUtils.setScreenLockTime(time)
                item_lock_overtime.setValue(msg)
            }
            dialog.show(mActivity)
        }
        item_shake_lock_screen.setOnClickListener {
            // The toggle is based on the stored setting, not the switch, and the switch is then
            // set to match it.
            val enable = !ScreenPwdUtils.isShakeToLockScreenEnable()
            switch_shake_lock_screen.isChecked = enable
            ScreenPwdUtils.enableToLockScreen(enable)
            if (enable) {
                ScreenPwdUtils.openShakeToLock()
            } else {
                ScreenPwdUtils.closeShakeToLock()
            }
        }
        item_freeze.setOnClickListener {
            FreezeAccountActivity.go(mActivity, FreezeAccountActivity.FREEZE)
        }
        item_complaint.setOnClickListener {
            val currentUserId = UserInfoUtils.getInstance().userId
            SPUtils.get("appealRecord", "appeal$currentUserId", false)
            // Opens the banned-account details for the current user id with false as the flag.
            AccountBannedDetailActivity.go(mActivity, currentUserId!!, false)
        }
        item_logout.setOnClickListener {
            startActivity<CancellationActivity>()
        }
        item_safe_class.setOnClickListener {
            startActivity<SafeClassActivity>()
        }
    }

    //获取封禁数据
    protected fun getBannedData(token: Long) {
        // Only forwards the request. The result comes back through the SafeContract.View callbacks
        // such as rendAppeal.
        presenter.getBanned(token)
    }

    /**
     * A missing body and status 20 both open a new AppealActivity. Any other status opens
     * SubAppealActivity with that status.
     */
    override fun rendAppeal(currentUserId: Long, body: BeanAppeal?) {
        if (body == null) {
            AppealActivity.go(mActivity, currentUserId, false, true)
        } else if (body.status == 20) {
            AppealActivity.go(mActivity, currentUserId, false, true)
        } else {
            SubAppealActivity.go(mActivity, currentUserId, null, body.status, true)
        }
    }

    override fun goAutoLogout(tip: String) {
        // lifecycleScope runs on the main thread and is cancelled on destroy. showNow adds the
        // sheet at once, and its confirm action opens AutoLogoutActivity.
        lifecycleScope.launch {
            AutoLogoutFragment(tip) {
                AutoLogoutActivity.go(this@SafeActivity, true)
            }.setShowBottom(true).showNow(supportFragmentManager, "AutoLogoutFragment")
        }
    }

    override fun goAutoLogoutFailed(msg: String) {
        super.goAutoLogoutFailed(msg)
        // The presenter's failure message is shown as a short toast after the base handling.
        ToastUtil.showShort(msg)
    }


    private fun showScreenPwdGuide() {
        // The guide is shown only while the "guide_screen_pwd" preference is true (true by
        // default). onRemoved sets it to false, and alwaysShow(true) leaves the show-once decision
        // to that preference alone.
        if (guideProcess == null && SPUtils.get("guide_screen_pwd", true) == true) {
            val options = HighlightOptions.Builder().setRelativeGuide(RelativeGuide(R.layout.guide_screen_pwd, Gravity.TOP)).build()

            guideProcess = NewbieGuide.with(this)
                .setLabel("guide_screen_pwd")
                .alwaysShow(true)
                .setOnGuideChangedListener(object : OnGuideChangedListener {
                    override fun onShowed(controller: Controller) {

                    }

                    override fun onRemoved(controller: Controller) {
                        SPUtils.put("guide_screen_pwd", false)
                    }
                })
                .addGuidePage(
                    GuidePage.newInstance().addHighLightWithOptions(item_screen_pwd, options).setEverywhereCancelable(true)
                )
                .build()

            guideProcess?.show()


            // The guide is removed after 3000 ms, or sooner by a tap anywhere. Either way
            // onRemoved runs and clears the preference.
            item_screen_pwd.postDelayed({
                guideProcess?.remove()
            }, 3000)
        }
    }

    /**
     * The callback runs after local authentication. On success it turns fingerprint unlock on only
     * for a VIP user who has it off. Any other case turns it off, so a successful auth with
     * fingerprint unlock already on disables it.
     */
    private val mAuthCallBack = object : LocalAuthHelper.AuthCallback {
        override fun onSuccess() {
            val open = UserInfoUtils.getInstance().isVip && !ScreenPwdUtils.isFingerprintEnable()
            ScreenPwdUtils.setFingerprintEnable(open)
            switch_finger_print.isChecked = open
            val message = if (open)
                getString(R.string.setting_fingerprint_unlock_open)
            else
                getString(R.string.setting_fingerprint_unlock_close)
            ToastUtil.showShort(message)
        }

        // A failed authentication leaves the fingerprint setting and its switch unchanged.
        override fun onFailed() {

        }

        override fun onFingerDataChange() {
        }
    }

}
