/*
 * Handles a tap on a notification deep link. It reads id, type and data from the launching URI,
 * then routes to a news page, a web page, the main screen or a scan result page. Each route ends
 * by calling finish. The splash screen stays up the whole time, and a progress view appears if the
 * activity is still open after two seconds. Routes that need the main screen first open it and
 * wait 300 ms before pushing the target page. finish is overridden to close the activity 500 ms
 * after it is called.
 */
package com.jallalia.module.share.ui

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen

import com.blankj.utilcode.util.ActivityUtils
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.lib.app.AppLifeCycleManager
import com.jallalia.lib.app.AppManager
import com.jallalia.lib.arouter.AroUtils
import com.jallalia.lib.extend.withType
import com.jallalia.lib.extend.withUrl
import com.jallalia.lib.framework.extend.mDelay
import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.im.IMManager
import com.jallalia.lib.im.loginBy
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.lib.widget.CusProDiaView
import com.jallalia.lib.widget.dialog.ProgressDialog
import com.jallalia.module.setting.utils.screenpwd.ScreenPwdUtils
import com.jallalia.module.share.R
import com.tencent.mars.xlog.Mloger
import com.jallalia.entry.ui.MainActivity

class NotifiEventActivity : AppCompatActivity() {

    /**
     * Filled from the URI query parameters. type is null when the parameter is missing or is not
     * an integer.
     */
    private var type: Int? = null
    private var data: String? = null
    private var id: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The condition always returns true, so the splash screen covers the activity until it
        // closes.
        installSplashScreen().setKeepOnScreenCondition { true }
        setContentView(R.layout.activity_share)

        initUI()
    }

    fun initUI() {
        Mloger.e("--------------------" + intent.data + "----" + intent.getBooleanExtra("isUnlock", false))

        // Show the progress view if the activity is still open after two seconds
        mLaunch(mMain) {
            mDelay(2000)
            // isFinishing only becomes true once the deferred super.finish has run, not when the
            // overridden finish is first called.
            if (!isFinishing) {
                findViewById<CusProDiaView>(com.jallalia.module.share.R.id.cusProDiaView).visibility = View.VISIBLE
            }
        }

        // Without this login flag, nothing is parsed or routed.
        if (!UserInfoUtils.instance.isLoginWith) {
            finish()
            return
        }
        val uri = intent.data
        Mloger.d("[notify] isLoginWith true uri:$uri")
        if (uri != null) {
            id = uri.getQueryParameter("id")
            // For example, "type=abc" gives null, which makeType sends to its else branch and so
            // to the main screen.
            type = uri.getQueryParameter("type")?.toIntOrNull()
            data = uri.getQueryParameter("data")

            // In this branch the account and IM login are restored and the activity closes without
            // routing. userId!! throws if no user id is stored.
            if (ScreenPwdUtils.isNeedShowScreenPwdActivity(this, intent)) {
                Mloger.d("[notify] isNeedShowScreenPwdActivity")
                val userId = UserInfoUtils.instance.userId
                AppLifeCycleManager.onAccountLogin(userId!!)
                IMManager.instance.loginBy(UserInfoUtils.instance.tokenId.toString(), {})
                finish()
            } else {
                makeType(type)
            }
        } else {
            finish()
        }
    }

    private fun makeType(type: Int?) {
        Mloger.d("[notify] makeType:$type")

        // 401 opens a news page and 403 opens a web page. The conversation types and 402 depend on
        // the isLogin flag, and any other value, including null, opens the main screen.
        when (type) {
            401 -> goNewsDetail(data)
            403 -> goShareWebDetail(data)
            IMConversationType.Group.type, IMConversationType.Single.type,
            IMConversationType.Friend.type, 402 -> {
                if (UserInfoUtils.instance.isLogin) {
                    // If the main screen is already in the back stack, this activity just closes
                    // without navigating.
                    if (ActivityUtils.isActivityExistsInStack(MainActivity::class.java)) {
                        finish()
                    } else {
                        goNext()
                    }
                } else {
                    AroUtils.goMainActivity(activity = this)
                    finish()
                }
            }

            else -> {
                AroUtils.goMainActivity(activity = this)
                finish()
            }
        }
    }

    override fun onStart() {
        super.onStart()
        Mloger.d("[notify] onStart$intent")

    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        Mloger.e("[notify] onNewIntent$intent")
    }

    // 分享
    private fun goShareData(url: String?) {
        if (!TextUtils.isEmpty(url)) {
            // The main screen is looked up by class name and opened first if it is not found.
            if (AppManager.getInstance().findActivity(Class.forName("com.jallalia.entry.ui.MainActivity")) == null) {
                AroUtils.goMainActivity(activity = this)
            }

            // The 300 ms wait gives the main screen time to start before the scan result page is
            // pushed above it. url is non-empty here, so url!! holds.
            mLaunch(mMain) {
                mDelay(300)
                Mloger.d("------------------3333333333333333333333333333")
                ProgressDialog.getInstance().dismiss()
                AroUtils.goScanResultActivity(url!!, this@NotifiEventActivity)
                finish()
            }
        } else {
            finish()
        }
    }

    /**
     * back runs at once if the main screen exists; otherwise it runs 300 ms after the main screen
     * is opened. The IM reconnect below runs immediately in both cases, before any delayed back
     * call.
     */
    private fun goWithMain(back: () -> Unit) {
        if (AppManager.getInstance().findActivity(Class.forName("com.jallalia.entry.ui.MainActivity")) == null) {
            AroUtils.goMainActivity(activity = this)
            mLaunch(mMain) {
                mDelay(300)
                back.invoke()
                finish()
            }
        } else {
            back.invoke()
            finish()
        }
        if (UserInfoUtils.instance.isLogin && !IMManager.instance.isConnect()) {
            val userId = UserInfoUtils.instance.userId
            AppLifeCycleManager.onAccountLogin(userId!!)
            IMManager.instance.login(
                UserInfoUtils.instance.tokenId.toString(),
                null,
                "NotifiEventActivity--goNewsDetail"
            )
        }
    }

    private fun goNewsDetail(url: String?) {
        if (!TextUtils.isEmpty(url)) {
            goWithMain {
                // The news page and the web page are both started with FLAG_ACTIVITY_NEW_TASK.
                AroUtils.get("/news/web").withUrl(url)
                    .withFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .navigation()
            }
        } else {
            finish()
        }
    }

    private fun goShareWebDetail(url: String?) {
        if (!TextUtils.isEmpty(url)) {
            goWithMain {
                AroUtils.get("/im/web").withUrl(url)
                    .withType(true)
                    .withFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .navigation()
            }
        } else {
            finish()
        }
    }

    private fun goNext() {
        Mloger.d("[notify] goNext type:$type")

        when (type) {
            IMConversationType.Group.type, IMConversationType.Single.type -> {
                // The main screen is opened at index 0 only when id is non-empty and not "0".
                // Otherwise the activity just closes.
                if (!id.isNullOrEmpty() && id != "0") {
                    AroUtils.goMainActivity(0, this)
                }
                finish()
            }

            IMConversationType.Friend.type -> {
                AroUtils.goMainActivity(activity = this, type = type)
                finish()
            }

            402 -> {
                // goShareData calls finish itself, on each of its paths.
                goShareData(data)
            }

            else -> {
                AroUtils.goMainActivity(activity = this)
                finish()
            }
        }
    }

    /**
     * Each call schedules its own super.finish after 500 ms, so code that runs after a finish call
     * still executes on this activity.
     */
    override fun finish() {
        mLaunch(mMain) {
            mDelay(500)
            super@NotifiEventActivity.finish()
        }
    }
}
