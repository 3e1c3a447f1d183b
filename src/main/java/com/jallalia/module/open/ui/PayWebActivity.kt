/*
 * Runs a payment flow in two full-size web views stacked in the contentPanel frame: an order
 * result page at the bottom and the payment page above it. The payment URL and order id come from
 * the intent, and the id is also stored on the shared MUnionUtil instance. When the payment page's
 * URL handler reports a URL as handled, that view is removed, which uncovers the result page. The
 * result page's JS bridge can stack a new payment view through its re-pay listener and is
 * refreshed on every resume after the first. Back needs confirmation, and onDestroy destroys every
 * web view still in the panel.
 */
package com.jallalia.module.open.ui

import android.os.Build
import android.transition.TransitionInflater
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout
import com.blankj.utilcode.util.StringUtils
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.cons.HttpCons
import com.jallalia.lib.extend.extraId
import com.jallalia.lib.extend.extraUrl
import com.jallalia.lib.extend.show
import com.jallalia.lib.framework.widget.X5WebView
import com.jallalia.lib.utlis.LogUtil
import com.jallalia.lib.widget.dialog.ConfirmCancelDialog
import com.jallalia.module.open.R
import com.jallalia.module.open.utils.MUnionUtil
import com.jallalia.module.open.utils.WebOpenApiForJs
import com.jallalia.module.open.utils.WebUtils
import com.tencent.mars.xlog.Mloger
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import java.util.HashMap

class PayWebActivity : BaseActivity() {

    /**
     * Holds only the most recent payment view; each addPayWeb replaces it and removePayWeb clears
     * it.
     */
    private var mPayWebView: X5WebView? = null
    private var mUrl: String? = null
    private var orderId: String? = ""
    private var mWebOpenApiForJs: WebOpenApiForJs? = null


    /**
     * Set to false at the end of the first onResume, so only later resumes refresh the bridge.
     */
    var isFirst: Boolean = true
    override fun getContentViewId(): Int {
        return R.layout.activity_pay_web
    }

    override fun initEventAndData() {
        mUrl = intent.extraUrl as? String
        orderId = intent.extraId as? String
        // The flag and order id go to the shared MUnionUtil instance; a missing id is stored as an
        // empty string.
        MUnionUtil.instance.isPayResult = true
        MUnionUtil.instance.mOrderId = orderId ?: ""
        setupWindowAnimations()
        initHardwareAccelerate()
        log(mUrl)
        // The order of these two calls matters: the result page is added first, so the payment
        // view added next lies above it in the FrameLayout and removing it shows the result page.
        addWeb("http://center.paycenter.example/success?orderid=$orderId")
        addPayWeb(mUrl ?: "")
    }

    /**
     * 订单结果页web
     */
    private fun addWeb(url: String) {
        val webview = X5WebView(mActivity)
        webview.layoutParams = FrameLayout.LayoutParams(-1, -1)
        webview.webChromeClient = object : WebChromeClient() {

        }

        webview.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                log("  " + url)
                // Returning true means WebUtils handled the URL and this view does not load it.
                return WebUtils.disWebUrlLoading(mActivity, url, "")
            }
        }


        mWebOpenApiForJs = WebOpenApiForJs(mActivity, webview)
        // The bridge observes the activity lifecycle; mWebOpenApiForJs keeps the bridge of the
        // result page for the later onResume refreshes.
        lifecycle.addObserver(mWebOpenApiForJs!!)
        // A re-pay request stacks a new payment view on top, loading the same URL from the intent
        // again.
        mWebOpenApiForJs?.setRePayListener {
            log("重新支付  ")
            addPayWeb(mUrl ?: "")
        }
        webview.loadUrl(url)
        findViewById<FrameLayout>(R.id.contentPanel)?.addView(webview)
    }


    /**
     * 支付web
     */
    private fun addPayWeb(mUrl: String) {
        mPayWebView = X5WebView(mActivity)
        val lp = FrameLayout.LayoutParams(-1, -1)
        mPayWebView?.layoutParams = lp
        mPayWebView?.webChromeClient = object : WebChromeClient() {}

        mPayWebView?.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                log("  " + url)
                val ret = WebUtils.disWebUrlLoading(mActivity, url, "")
                // A handled URL ends the payment step: the payment view is taken down, uncovering
                // the result page beneath.
                if (ret) {
                    removePayWeb()
                }
                return ret
            }
        }

        val headers = HashMap<String, String>()
        // The payment page's load carries a Referer header taken from HttpCons.getHttpUnion().
        headers["Referer"] = HttpCons.getHttpUnion()
        mPayWebView?.loadUrl(mUrl, headers)
        findViewById<FrameLayout>(R.id.contentPanel)?.addView(mPayWebView)
    }

    /**
     * 删除pay web
     */
    private fun removePayWeb() {
        // The view is kept in a local so it can still be destroyed after the field is cleared;
        // destroy is posted to the decor view, so it runs on a later main-thread pass and not
        // inside this view's own URL callback.
        val web = mPayWebView
        findViewById<FrameLayout>(R.id.contentPanel)?.removeView(web)
        mPayWebView = null
        window.decorView.post { web?.destroy() }
    }


    /**
     * 设置窗口动画
     */
    private fun setupWindowAnimations() {
        try {
            val slide = TransitionInflater.from(this)
                .inflateTransition(R.transition.float_to_detail)
            // The shared-element enter transition lasts 3000 ms; any failure while inflating it is
            // only logged.
            slide.duration = 3000
            slide.interpolator = AccelerateDecelerateInterpolator()
            window.sharedElementEnterTransition = slide
        } catch (e: Exception) {
            Mloger.d("转场动画异常 = $e")
        }
    }

    override fun onResume() {
        super.onResume()
        if (!isFirst) {
            // Skipped on the first resume, when the page is first shown, so the bridge refreshes
            // only when the user comes back to this screen.
            mWebOpenApiForJs?.onUnionPayIngRefresh()
        }
        isFirst = false
    }

    /**
     * 硬件加速渲染
     */
    private fun initHardwareAccelerate() {
        try {
            // The SDK string is parsed to an int; if this throws, the exception is swallowed and
            // the window flags stay unchanged.
            if (Integer.parseInt(Build.VERSION.SDK) >= 11) {
                window.setFlags(
                    android.view.WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    android.view.WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
                )
            }
        } catch (e: Exception) {

        }
    }


    override fun onBackPressed() {
        // Back opens a confirm dialog; only Confirm calls super.onBackPressed, so Cancel leaves
        // the user on the page.
        ConfirmCancelDialog().setTitle(StringUtils.getString(R.string.dev_plat_end_transaction_hint))
            .setCancel(StringUtils.getString(R.string.txt_cancel))
            .setConfirm(StringUtils.getString(R.string.quit)).setConfirmListener {
                super.onBackPressed()
            }.show(mActivity)
    }

    override fun onDestroy() {
        val panel = findViewById<FrameLayout>(R.id.contentPanel)
        // The WebView children are collected before removeAllViews empties the panel, and each is
        // then destroyed; this covers the result page and any payment view still attached.
        val webs = (0 until (panel?.childCount ?: 0)).mapNotNull { panel?.getChildAt(it) as? WebView }
        panel?.removeAllViews()
        webs.forEach { it.destroy() }
        super.onDestroy()
    }


    fun log(v: String?) {
        // Every message gets the same fixed prefix, so the payment log lines can be grouped.
        LogUtil.d("联运支付记录   $v")
    }
}
