/*
 * Splash screen that reads the screen-lock settings, optionally shows a privacy-policy dialog,
 * then creates the notification channels and refreshes the server IP list before routing the user.
 * The privacy flag, read once and cached, decides both whether checkLogin runs at once or after
 * 500 ms and whether the dialog appears. All routing waits for the IP-list callback, whether or
 * not the refresh succeeded. Each exit path starts the next screen and finishes this activity one
 * second later.
 */
package com.jallalia.entry.ui

import android.animation.ValueAnimator
import android.app.NotificationManager
import android.content.Context
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.LanguageUtils
import com.blankj.utilcode.util.ThreadUtils
import com.jallalia.entry.R
import com.jallalia.lib.app.AppLifeCycleManager
import com.jallalia.lib.app.BaseApp
import com.jallalia.lib.arouter.AroUtils
import com.jallalia.lib.cons.HttpCons
import com.jallalia.lib.extend.show
import com.jallalia.lib.framework.extend.mDelay
import com.jallalia.lib.framework.extend.mLaunchJob
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.widget.BabushkaText
import com.jallalia.lib.widget.dialog.BaseNiceDialog
import com.jallalia.lib.widget.dialog.NiceDialog
import com.jallalia.lib.widget.dialog.ViewConvertListener
import com.jallalia.lib.widget.dialog.ViewHolder
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.module.setting.ui.safe.screenpwd.ScreenPwdActivity
import com.jallalia.module.setting.utils.NotificationUtils
import com.jallalia.module.setting.utils.screenpwd.ScreenPwdUtils
import com.jallalia.utlis.SPUtils
import com.tencent.mars.xlog.Mloger

class SplashActivity : AppCompatActivity() {

    companion object {

        private const val TAG = "SplashActivity"
    }

    /**
     * Read in startAnimator and passed to the screen-password activity by goMain, so goMain
     * depends on startAnimator having run first.
     */
    private var mAutoLogoutCount = 0
    private var mEnableFingerPrint = false

    /**
     * Evaluated on first access, which is in startAnimator after onCreate's writes, and then
     * cached, so startAnimator and showPrivacyDialog see the same value.
     */
    private val mShowPrivacyDialog: Boolean by lazy {
        SPUtils.get("jxim_privacy_agree_210816", false)
    }


    private var anim: ValueAnimator? = null

    override fun attachBaseContext(newBase: Context) {
        // Wraps the context with the app's chosen language, so every getString call here returns
        // strings in that language.
        super.attachBaseContext(LanguageUtils.attachBaseContext(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SPUtils.put("jxim_privacy_agree_210816", false)
        SPUtils.put("jxim_privacy_version", 30000)

        setContentView(R.layout.activity_splash)
        startAnimator()
    }

    /**
     * 初始化通知
     */
    private fun initNotification() {
        // Each channel id is the key by which notifications are posted to it; both channels use
        // high importance.
        NotificationUtils.createNotificationChannel(
            this,
            "chat",
            getString(R.string.chat_msg),
            NotificationManager.IMPORTANCE_HIGH
        )
        NotificationUtils.createNotificationChannel(
            this,
            "subscribe",
            getString(R.string.subscribe_msg),
            NotificationManager.IMPORTANCE_HIGH
        )
    }

    private fun startAnimator() {
        mEnableFingerPrint = ScreenPwdUtils.isFingerprintEnable()
        mAutoLogoutCount = ScreenPwdUtils.autoLogoutCount()

        // A true flag runs checkLogin at once; a false one defers it by 500 ms on the main
        // dispatcher.
        if (mShowPrivacyDialog) {
            checkLogin()
        } else {
            mLaunchJob(mMain) {
                mDelay(500)
                checkLogin()
            }
        }
    }


    private fun checkLogin() {
        showPrivacyDialog {
            initNotification()
            // Everything after this call, including the routing below, runs only in this callback.
            HttpCons.updateIpListFromCloud(this) { result, list ->
                if (result && list != null) {
                    // Null entries are skipped, a failed parse logs an error and moves on, and the
                    // first entry that parses runs the update test and ends the loop; if none
                    // parse, no test runs.
                    for (ips in list) {
                        if (ips != null) {
                            val success = HttpCons.parseIpListContent(ips)
                            if (success) {
                                Mloger.d("IP 列表更新和解析成功")
                                HttpCons.testIpListUpdate()
                                break
                            }
                            Mloger.e("IP 列表解析失敗")
                        }
                    }

                } else {
                    Mloger.e("IP 列表更新失敗")
                }

                HttpCons.getProServerInfo {success->

                }

                // Main opens only for a logged-in user with complete info; an incomplete profile
                // is logged out and sent to login. isLoginWith itself opens login for anyone not
                // logged in, so that branch only finishes the splash.
                if (UserInfoUtils.getInstance().isLoginWith()) {
                    if (UserInfoUtils.getInstance().isInfoPerfect()) {
                        goMain()
                    } else {
                        UserInfoUtils.getInstance().outLogin()
                        AroUtils.goLoginActivity()
                        val mainHandler = ThreadUtils.getMainHandler()
                        mainHandler.postDelayed({
                            finish()
                        }, 1000)
                    }
                } else {
                    ThreadUtils.getMainHandler().postDelayed({
                        finish()
                    }, 1000)
                }

            }
        }
    }

     internal fun goMain() {
        if (ScreenPwdUtils.isScreenPwdEnable()) {
            // MainActivity starts first so the screen-password activity opens on top of it with
            // the fingerprint flag and auto-logout count read in startAnimator.
            ActivityUtils.startActivity(MainActivity::class.java)
            AroUtils.goScreenPwdActivity(
                this,
                ScreenPwdActivity.TYPE_SCREEN_PWD_ENTER,
                mEnableFingerPrint,
                mAutoLogoutCount
            )
        } else {
            ActivityUtils.startActivity(MainActivity::class.java)
        }
        val mainHandler = ThreadUtils.getMainHandler()
        // The one-second delay keeps the splash visible while the next activity opens.
        mainHandler.postDelayed({
            finish()
        }, 1000)
    }

    /**
     * 显示隐私协议
     */
    private fun showPrivacyDialog(back: () -> Unit) {
        // When the flag is false, back runs immediately with no dialog.
        if (mShowPrivacyDialog) {
            val dialog = NiceDialog().setLayoutId(R.layout.dialog_privacy)
                .setConvertListener(object : ViewConvertListener() {
                    override fun convertView(holder: ViewHolder, dialog: BaseNiceDialog) {

                        val tvView = holder.getView<BabushkaText>(R.id.tv_click)
                        holder.getView<TextView>(R.id.tv_content).movementMethod = ScrollingMovementMethod.getInstance()

                        // Clears earlier segments so that rebinding the view does not append the
                        // text twice; only the middle segment is clickable and opens the privacy
                        // page.
                        tvView.reset()
                        tvView.setAutoBabushaText(getString(R.string.login_if_u_agree), 14, R.color.theme_text_color2)
                        tvView.setAutoBabushaText(getString(R.string.login_tacit_privacy_policy), 14, R.color.green_00d394) {
                            AroUtils.goWebDefActivity(HttpCons.privacyUrl, getString(R.string.login_tacit_title))
                        }
                        tvView.setAutoBabushaText(getString(R.string.login_tacit_privacy_tip), 14, R.color.theme_text_color2)
                        tvView.display()

                        holder.setOnClickListener(R.id.tv_close) {
                            // Declining the policy exits the whole app rather than continuing.
                            AppUtils.exitApp()
                        }

                        holder.setOnClickListener(R.id.tv_agree) {
                            // back runs before the flags are saved and the dialog is dismissed.
                            back()
                            SPUtils.put("jxim_privacy_agree_210816", false)
                            SPUtils.put("jxim_privacy_version", 30000)
                            AppLifeCycleManager.onAgreePolicy(BaseApp.instance())
                            dialog.dismissAllowingStateLoss()
                        }
                    }
                })
                .setShowBottom(true)
                .setOutCancel(false)
            dialog.show(this)
        } else back()
    }
}
