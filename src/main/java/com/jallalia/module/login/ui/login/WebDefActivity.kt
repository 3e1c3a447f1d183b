/*
 * Shows a web page in a WebView with JavaScript enabled, taking the URL and an optional title from
 * the intent extras. When no title is given, the page's own title fills the action bar. Followed
 * links open in the same WebView, and the back button steps through its history before it closes
 * the screen.
 */
package com.jallalia.module.login.ui.login


import com.alibaba.android.arouter.facade.annotation.Route
import android.text.TextUtils
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.extend.getExtraUrl
import com.jallalia.lib.extend.getExtraValue
import com.jallalia.lib.push.MOSystemUtils
import com.jallalia.module.login.R
import com.tencent.mars.xlog.Mloger
import kotlinx.android.synthetic.main.activity_web_def.*

/**
 *  通用网页页面
 */
@Route(path = "/login/web_def")
class WebDefActivity : BaseActivity() {


    override fun initEventAndData() {
        intent.apply {
            val pageUrl = getExtraUrl() as String
            val title = getExtraValue() as? String
            webView.settings.apply {
                javaScriptEnabled = true
            }
            // On Vivo devices, a URL ending in "/proto" is swapped for the bundled asset
            // life_privacy.html.
            if (pageUrl.endsWith("/proto") && MOSystemUtils.isVivo) {
                webView!!.loadUrl("file:android_asset/life_privacy.html")
            } else {
                webView!!.loadUrl(pageUrl)
            }
            cusActionBar.setTitleText(title)
            Mloger.d("地址  $pageUrl")
            webView?.webChromeClient = object : WebChromeClient() {
                override fun onReceivedTitle(view: WebView?, title1: String?) {
                    super.onReceivedTitle(view, title1)
                    // The page title is used only when the title extra is null or empty.
                    if (TextUtils.isEmpty(title)) {
                        cusActionBar?.setTitleText(title1)
                    }
                }
            }
            webView?.webViewClient = object : WebViewClient() {
                // Loads the link in this same view itself, then returns the superclass result.
                override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                    url?.run {
                        view?.loadUrl(this)
                    }
                    return super.shouldOverrideUrlLoading(view, url)
                }
            }
        }
    }

    override fun getContentViewId() = R.layout.activity_web_def

    // Back moves through the WebView history first and closes the activity only when there is no
    // page to return to.
    override fun onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            super.onBackPressed()
        }
    }
}
