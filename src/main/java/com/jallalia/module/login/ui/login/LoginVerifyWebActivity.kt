/*
 * Shows a bundled HTML page in a WebView and waits for the page to hand back slide-verification
 * data through a JavaScript bridge named "verify". When that data parses, it is tagged with the
 * type from the launching intent and posted as a sticky EventBus event, and then the activity
 * closes. initUI sets up the WebView client and the bridge, and initEventAndData then loads the
 * page.
 */
package com.jallalia.module.login.ui.login

import android.text.TextUtils
import android.webkit.JavascriptInterface
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.google.gson.Gson
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.extend.extraType
import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.lib.utlis.IntlUtils
import com.jallalia.lib.utlis.LogUtil
import com.jallalia.module.login.R
import com.jallalia.module.setting.bean.VerifyBean
import com.tencent.mars.xlog.Mloger
import kotlinx.android.synthetic.main.activity_login_verify_web.*

class LoginVerifyWebActivity : BaseActivity() {

    override fun getContentViewId(): Int {
        return R.layout.activity_login_verify_web
    }

    override fun initUI() {
        val webSetting = web_view.settings;
        // 设置此属性，可任意比例缩放。
        webSetting.useWideViewPort = true
        webSetting.loadWithOverviewMode = true
        //设置不用缓存
        webSetting.cacheMode = WebSettings.LOAD_NO_CACHE
        webSetting.javaScriptEnabled = true
        // 拒绝默认行为新开webActivity
        web_view.webViewClient = object : WebViewClient() {
            // Loading every requested URL into this same view and returning true keeps navigation
            // inside this WebView instead of handing it to another app.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                url?.let { view?.loadUrl(it) }
                return true
            }
        }
        val testJsInterface = testJsInterface()
        // The page reaches the @JavascriptInterface methods below as window.verify, so this must
        // run before the page is loaded.
        web_view.addJavascriptInterface(testJsInterface, "verify")
    }

    override fun initEventAndData() {
        web_view.loadUrl("file:///android_asset/www/life_code.html")
    }

    inner class testJsInterface {
        @JavascriptInterface
        fun error(msg: String) {
            // The page reports its own errors here, and they are only logged.
            LogUtil.e("------------------msg==$msg")

        }

        //js访问此方法
        @JavascriptInterface
        fun getLanguge(): String {
            // Lets the page render in the app's current language.
            var language = IntlUtils.language
            Mloger.e("---------language==>$language")
            return language
        }

        //web 访问app的方法
        @JavascriptInterface
        fun getSlideData(callData: String) {
            // Empty or malformed JSON leaves bean null, so nothing is posted and the activity
            // stays open.
            var bean: VerifyBean? = null
            if (!TextUtils.isEmpty(callData)) {
                try {
                    bean = Gson().fromJson(callData, VerifyBean::class.java)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            bean?.let {
                // Bridge calls arrive on a WebView thread, not the UI thread, so the work is
                // posted through the view and run via mMain after a 1000 ms delay, before anything
                // touches the intent or finishes the activity.
                web_view.postDelayed({
                    mLaunch(mMain) {
                        it.type = intent.extraType as Int
                        // Because the event is sticky, a subscriber that registers after this
                        // activity has finished still receives the bean.
                        EventBusUtils.postSticky(bean)
                        finish()
                    }
                }, 1000)
            }
        }
    }
}
