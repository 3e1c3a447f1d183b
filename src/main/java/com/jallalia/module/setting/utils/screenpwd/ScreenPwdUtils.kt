/*
 * Keeps the screen-lock password settings in one MMKV namespace and holds the in-memory flags that
 * decide when the lock page must appear. Lifecycle callbacks set hasBackground,
 * enterBackgroundStartTime and hasScreenOff. needShowScreenPwdFirst turns those flags into a
 * yes/no, and can clear them in the same call. isNeedShowScreenPwdActivity can hold back a
 * navigation by saving its Intent in intent while the lock page is shown. The object also owns a
 * single shake-to-lock helper, created lazily and released explicitly.
 */
package com.jallalia.module.setting.utils.screenpwd

import android.app.Activity
import android.content.Intent
import android.content.IntentFilter
import com.jallalia.lib.app.AppLifeCycleManager
import com.jallalia.lib.app.AppManager
import com.jallalia.lib.app.BaseApp
import com.jallalia.lib.arouter.AroUtils
import com.jallalia.lib.extend.setExtraType
import com.jallalia.lib.extend.subscribeBase
import com.jallalia.lib.utlis.Foreground
import com.jallalia.lib.utlis.LogUtil
import com.jallalia.lib.utlis.MMKVUtils
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.module.setting.http.ScreenLockApi
import com.jallalia.module.setting.ui.safe.screenpwd.ScreenPwdActivity
import com.jallalia.module.setting.ui.safe.screenpwd.ScreenPwdChangeActivity
import com.jallalia.utlis.ShakeToLockHelper
import com.jallalia.utlis.TimeUtils
import com.tencent.mars.xlog.Mloger

object ScreenPwdUtils {

    /**
     * Created with the application instance in openShakeToLock or closeShakeToLock, and nulled
     * only by releaseShakeToLock.
     */
    private var mShakeToLockHelper : ShakeToLockHelper? = null

    /***********************屏幕锁密码 SP配置 START***********************/
    private const val SP_SCREEN_PWD = "sp_screen_pwd"
    private const val SP_SCREEN_LOCK_OVERTIME = "screen_lock_overtime"
    /**
     * The value is in seconds. It is the default for getScreenLockTime, and saveScreenPwd writes
     * it back each time.
     */
    private const val SCREEN_LOCK_DEFAULT_TIME = 60 //默认一分钟

    fun screenPwdTryCount(): Int {
        return try {
            // A failed read is treated as zero attempts rather than thrown.
            MMKVUtils.getInt(SP_SCREEN_PWD, SP_SCREEN_TRY_COUNT, 0)
        } catch (e: Exception) {
            0
        }
    }

    fun setScreenPwdTryCount(tryCount: Int) {
        MMKVUtils.put(SP_SCREEN_PWD, SP_SCREEN_TRY_COUNT, tryCount)
    }

    /**
     * const vals are inlined at compile time, so declaring this after its first use is fine.
     */
    private const val SP_SCREEN_TRY_COUNT = "sp_screen_try_count"
    fun enableToLockScreen(isEnable: Boolean) : Boolean {
        // This stores the flag that isShakeToLockScreenEnable reads, and returns MMKV's write
        // result.
        return MMKVUtils.put(SP_SCREEN_PWD, SP_SHAKE_TO_LOCK_SCREEN_ENABLE, isEnable)
    }

    //设置屏幕锁
    fun saveScreenPwd(pwdStr: String, pwdType: Int) {
        // A stale screen-off flag is cleared so that a newly set password does not trigger the
        // lock at once.
        hasScreenOff = false
        //保存屏幕锁密码、是否启用、密码类型(数字/文字)
        MMKVUtils.put(SP_SCREEN_PWD, "screen_pwd", pwdStr)
        MMKVUtils.put(SP_SCREEN_PWD, SP_SCREEN_PWD_ENABLED, true)
        MMKVUtils.put(SP_SCREEN_PWD, SP_SCREEN_PWD_TYPE, pwdType)
        // Saving a password always resets the timeout to 60 seconds, whatever was chosen before.
        setScreenLockTime(SCREEN_LOCK_DEFAULT_TIME)
        //通知服务端已开启屏幕锁
        ScreenLockApi.getInstance().useLockScreen(1)
            .subscribeBase({ code, msg, any ->

            }, { t -> })
        // The failed-attempt counter restarts from zero for the new password.
        setScreenPwdTryCount(0)
    }

    //解锁屏幕密码
    fun cancelScreenPwd() {
        hasScreenOff = false //屏幕锁的状态开关
        //清除屏幕锁配置, 并通知服务端已关闭屏幕锁
        MMKVUtils.getMmkv(SP_SCREEN_PWD).clearAll()
        ScreenLockApi.getInstance().useLockScreen(2)
            .subscribeBase({ code, msg, any ->

            }, { t -> })
        // Any navigation held back for replay after unlock is dropped.
        intent = null
    }

    //屏幕锁密码类型
    fun screenPwdType(): Int {
        return try {
            MMKVUtils.getInt(SP_SCREEN_PWD, SP_SCREEN_PWD_TYPE, 0)
        } catch (e: Exception) {
            0
        }
    }

    //屏幕锁密码
    fun screenPwd(): String {
        return try {
            MMKVUtils.getString(SP_SCREEN_PWD, "screen_pwd", "")
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * The no-argument overload reads the guide flag, and the Boolean overload below writes it.
     */
    fun hasLockGuide(): Boolean {
        return MMKVUtils.getBool(SP_SCREEN_PWD, SP_SCREEN_LOCK_GUIDE, false)
    }

    fun hasLockGuide(hasGuide: Boolean): Boolean {
        return MMKVUtils.put(SP_SCREEN_PWD, SP_SCREEN_LOCK_GUIDE, hasGuide)
    }

    fun setScreenLockTime(overTime: Int) : Boolean{
        return MMKVUtils.put(SP_SCREEN_PWD, SP_SCREEN_LOCK_OVERTIME, overTime)
    }

    //获得屏幕锁时间(秒)
    fun getScreenLockTime(): Int {
        // The value is in seconds; needShowScreenPwdFirst multiplies it by 1000 to compare it with
        // milliseconds.
        return MMKVUtils.getInt(SP_SCREEN_PWD, SP_SCREEN_LOCK_OVERTIME, SCREEN_LOCK_DEFAULT_TIME)
    }

    private const val SP_SCREEN_PWD_ENABLED = "screen_pwd_enabled"
    private const val SP_SHAKE_TO_LOCK_SCREEN_ENABLE = "shake_to_lock_screen_pwd_enabled"
    private const val SP_SCREEN_LOCK_GUIDE = "screen_lock_guide"
    private const val SP_SCREEN_PWD_TYPE = "screen_pwd_type"


    fun isScreenPwdEnable(): Boolean {
        return MMKVUtils.getBool(SP_SCREEN_PWD, SP_SCREEN_PWD_ENABLED, false)
    }

    fun isShakeToLockScreenEnable(): Boolean {
        return MMKVUtils.getBool(SP_SCREEN_PWD, SP_SHAKE_TO_LOCK_SCREEN_ENABLE, false)
    }

    /***********************屏幕锁密码 SP配置 END***********************/

    var hasBackground = false // 进入后台

    /**
     * When true, the lock is due no matter how long the app was away. saveScreenPwd,
     * cancelScreenPwd, a consuming check and onScreenPwdActivity(false) all clear it.
     */
    var hasScreenOff = false //屏幕锁屏或者后台锁定 注销一刀切

    /**
     * Server milliseconds, written by the foreground listener when the app goes to the background.
     */
    var enterBackgroundStartTime: Long = 0L

    /**
     * 隐藏或者关闭通知相关页面详情页
     */
    fun needCloseNotificationDetail(): Boolean {
        // With the lock disabled the answer is false. If the top activity is a ScreenPwdActivity
        // but not a ScreenPwdChangeActivity, the answer is true. Otherwise it depends on a check
        // that leaves the pending flags as they are.
        return if (isScreenPwdEnable()) if (AppManager.getInstance()
                .topActivity() is ScreenPwdActivity && AppManager.getInstance()
                .topActivity() !is ScreenPwdChangeActivity
        ) true else needShowScreenPwdFirst(false) else false
    }

    /**
     * 是否需要展示密码
     */
    fun needShowScreenPwdFirst(consume: Boolean = true): Boolean {
        var isShow = false
        if (!isScreenPwdEnable()) {
            return isShow
        }

        //锁屏 后台静默 后台解锁
        LogUtil.d("${hasScreenOff}, $hasBackground, ${(TimeUtils.getServerMillis() - enterBackgroundStartTime) / 1000}")
        // For example, with a 60 s timeout and 90 000 ms away, 90 000 > 60 000 gives true. At
        // exactly 60 000 ms the strict comparison gives false.
        val withBackground = hasBackground && (TimeUtils.getServerMillis() - enterBackgroundStartTime) > getScreenLockTime() * 1000
        val isLockScreen = hasScreenOff
        if (isLockScreen || withBackground) {
            isShow = true
        }
        // With consume, both flags are cleared even when isShow is false, so nothing stays pending
        // until the next background or screen-off event.
        if (consume) {
            hasScreenOff = false
            hasBackground = false
        }
        // A logged-out user never gets the lock page, even when a lock is due.
        return isShow && isScreenPwdEnable() && UserInfoUtils.getInstance().isLogin()
    }

    var albumPwdState: Int = 0
    fun inEncryptAlbum(): Boolean {
        return AppManager.getInstance().exitsPackage("com.jallalia.encryptalbum")
    }

    //屏幕锁跳转拦截标记量 如果满足拦截页面的条件, 那么理想可以先忽略当前的跳转行为, 待屏幕解锁成功后, 再根据这里保存的Intent, 重新构造页面跳转
    var intent: Intent? = null

    /**
     * Unlike needShowScreenPwdFirst(), this getter never clears the flags. It is also true while
     * the lock page reports itself shown.
     */
    val isShowScreenPwd: Boolean
        get(){
            Mloger.d("--------------${needShowScreenPwdFirst(false)}    ${isLockStatus}")
            return needShowScreenPwdFirst(false) || isLockStatus
        }


    /**
     * This filter is for a screen-state receiver and covers screen off, screen on, user present,
     * and system dialogs closing.
     */
    fun screenBroadcastFilter(): IntentFilter {
        val intentFilter = IntentFilter().apply {
            addAction(Intent.ACTION_SCREEN_OFF)
            addAction(Intent.ACTION_SCREEN_ON)
            addAction(Intent.ACTION_USER_PRESENT)
            addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)
        }
        return intentFilter
    }

    /**
     * It reports true when the top activity is the change page, or is not a lock page at all,
     * meaning no entry lock is in front.
     */
    fun isCurrentPwdNotShowing() : Boolean{
        return    AppManager.getInstance().topActivity() is ScreenPwdChangeActivity ||
                !(AppManager.getInstance().topActivity() is ScreenPwdActivity)
    }
    /**
     * 开启摇一摇锁屏
     */
     fun openShakeToLock() {
        // The application instance is used so the helper holds no Activity.
        if (mShakeToLockHelper == null) {
            mShakeToLockHelper = ShakeToLockHelper(BaseApp.instance())
        }
        mShakeToLockHelper?.start()
        mShakeToLockHelper?.setOnShakeListener(object : ShakeToLockHelper.OnShakeListener {
            override fun onShake() {
                // This check keeps a shake from stacking a second lock page on top of one already
                // showing.
                if (isCurrentPwdNotShowing()) {
                    AppManager.getInstance().topActivity()?.let {
                        AroUtils.goScreenPwdActivity(it, ScreenPwdActivity.TYPE_SCREEN_PWD_ENTER)
                    }
                }
            }
        })
    }

    /**
     * @MethodName closeShakeToLock
     * @Description 关闭摇一摇
     */
     fun closeShakeToLock() {
        // If no helper exists, one is created just so stop can be called on it.
        if (mShakeToLockHelper == null) {
            mShakeToLockHelper = ShakeToLockHelper(BaseApp.instance())
        }
        mShakeToLockHelper?.stop()
    }
    /**
     * @MethodName releaseShakeToLock
     * @Description 释放摇一摇资源
     */
     fun releaseShakeToLock() {
         mShakeToLockHelper?.release()
        // After release, the next openShakeToLock builds a fresh helper.
        mShakeToLockHelper = null
    }

    fun isNeedShowScreenPwdActivity(context: Activity, intent: Intent): Boolean {
        // needShowScreenPwdFirst() here consumes the pending flags. Because of short-circuiting,
        // getCount()==1 is checked only when no lock is pending. A true result tells the caller to
        // hold back this navigation, which is kept in intent for replay after unlock.
        if (isScreenPwdEnable() && (needShowScreenPwdFirst() || AppManager.getInstance().getCount()==1)) {
            this.intent = intent
            AroUtils.goScreenPwdActivity(context, ScreenPwdActivity.TYPE_SCREEN_PWD_ENTER)
            return true
        } else if (isScreenPwdEnable() && AppManager.getInstance().findActivity(ScreenPwdActivity::class.java) != null) {
            if (context.getIntent() != null && !context.getIntent().getBooleanExtra("isUnlock", false)) {
                LogUtil.e("--------------在后台,要起来----$hasBackground")
                val isBackground: Boolean = Foreground.init(context.getApplication()).isBackground()
                // If Foreground reports the app in the background, a new entry lock page is
                // started with NEW_TASK so it comes to the front.
                if (isBackground) {
                    LogUtil.e("--------------在后台,重新起来")
                    val intent1 = Intent(context, ScreenPwdActivity::class.java)
                    intent1.setExtraType(ScreenPwdActivity.TYPE_SCREEN_PWD_ENTER)
                    intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    context.startActivity(intent1)
                }
                this.intent = intent
                return true
            }
        }
        return false
    }

    /**
     * Set only through onScreenPwdActivity and read by isShowScreenPwd.
     */
    private var isLockStatus = false //是否正在显示屏幕锁页面

    fun onScreenPwdActivity(change: Boolean) {
        isLockStatus = change
        Mloger.d("---------锁屏字段  $hasScreenOff")
        // When the lock page closes, a pending screen-off is cleared so the page does not come
        // back right away.
        if (!change) {
            hasScreenOff = false
        }
        Mloger.d("---------解锁了  $change    $hasScreenOff")
        // 用来控制当前页面显示或者退出
        AppLifeCycleManager.onScreenPwdChange(change)
    }

    fun isFingerprintEnable(): Boolean {
        // The fingerprint and auto-logout values share the lock namespace, so cancelScreenPwd
        // clears them as well.
        return MMKVUtils.getBool(SP_SCREEN_PWD, "fingerprint_enabled", false)
    }

    fun setFingerprintEnable(enable : Boolean) : Boolean{
        return MMKVUtils.put(SP_SCREEN_PWD, "fingerprint_enabled", enable)
    }

    fun setAutoLogoutCount(count : Int) : Boolean{
        return MMKVUtils.put(SP_SCREEN_PWD, "auto_logout_count", count)
    }


    fun autoLogoutCount() : Int{
        return MMKVUtils.getInt(SP_SCREEN_PWD, "auto_logout_count", 0)
    }

    fun clearFingerprintAndAutoLogout(){
        // Resets the auto-logout count to 0 and turns fingerprint unlock off. The password and its
        // enabled flag are left untouched.
        setAutoLogoutCount(0)
        setFingerprintEnable(false)
    }

}
