/*
 * Hosts a routed TBS WebView page and its extras: URL rewriting, a sensitive-URL block screen,
 * JavaScript bridges, downloads, a file chooser, full-screen handling and floating-window
 * integration. initUI reads the intent extras and builds the helpers. initEventAndData then
 * normalizes mUrl and registers lifecycle observers, and either shows the block screen through
 * checkUrl or loads the page and installs the web and chrome clients. mOriUrl keeps the URL as
 * first loaded and drives union-domain checks, while mUrl follows each finished page through
 * checkFloating. EventBus events are received only between onStart and onStop.
 */
package com.jallalia.module.im.ui.web

import com.alibaba.android.arouter.facade.annotation.Route
import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.transition.TransitionInflater
import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.LinearLayout
import android.widget.TextView
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.bean.EventScreenConfig
import com.jallalia.lib.common.utils.ShandwUtils
import com.jallalia.lib.extend.checkOverlayPermission
import com.jallalia.lib.extend.extraStatus
import com.jallalia.lib.extend.extraType
import com.jallalia.lib.extend.extraUrl
import com.jallalia.lib.extend.extraValue
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.setExtConvertListener
import com.jallalia.lib.extend.show
import com.jallalia.lib.extend.toBoolean
import com.jallalia.lib.extend.visible
import com.jallalia.lib.floatingwindow.FloatBeanFactory
import com.jallalia.lib.floatingwindow.FloatWindowManager
import com.jallalia.lib.framework.extend.mDelay
import com.jallalia.lib.framework.extend.mLaunchJob
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.lib.utlis.LoadViewHelper
import com.jallalia.lib.utlis.SensitiveWordManager
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.lib.widget.dialog.BaseNiceDialog
import com.jallalia.lib.widget.dialog.NiceDialog
import com.jallalia.lib.widget.dialog.ProgressDialog
import com.jallalia.lib.widget.dialog.ViewHolder
import com.jallalia.module.im.R
import com.jallalia.module.im.ui.web.utlis.SaveMoneyInterface
import com.jallalia.module.im.utils.WebLongClickUtils
import com.jallalia.module.login.bean.EventWeb
import com.jallalia.module.open.bean.BeanMenu
import com.jallalia.module.open.utils.MUnionUtil
import com.jallalia.module.open.utils.ScreenChangeUtils
import com.jallalia.module.open.utils.WebDownUtils
import com.jallalia.module.open.utils.WebOpenApiForJs
import com.jallalia.module.open.utils.WebOpenFileUtils
import com.jallalia.module.open.utils.WebUtils
import com.jallalia.module.setting.utils.screenpwd.ScreenPwdUtils
import com.jallalia.utlis.ClipboardUtils
import com.jallalia.utlis.IntentUtils
import com.jallalia.utlis.ToastUtil
import com.jallalia.utlis.Utils
import com.jallalia.utlis.extend.dpx
import com.tencent.mars.xlog.Mloger
import com.tencent.smtt.export.external.interfaces.SslError
import com.tencent.smtt.export.external.interfaces.SslErrorHandler
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tencent.smtt.export.external.interfaces.WebResourceResponse
import com.tencent.smtt.sdk.ValueCallback
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import kotlinx.android.synthetic.main.activity_web.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@Route(path = "/im/web")
class WebActivity : BaseActivity(), ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * URL of the current page. initEventAndData normalizes it, and checkFloating replaces it with
     * each newly finished page URL.
     */
    private var mUrl: String = ""
    /**
     * Snapshot of mUrl after all rewriting in initEventAndData, not reassigned afterwards in this
     * class. Union-domain checks and the union menu's floating-window entry use it.
     */
    var mOriUrl: String = ""
    /**
     * Latest full title from onReceivedTitle, used as the default floating-window title.
     */
    private var mWholeTitle: String = ""
    /**
     * Only a value of true enables title updates. A missing or non-Boolean extra gives null, which
     * behaves like false.
     */
    private var isChangeTitle: Boolean? = true
    /**
     * Set by checkUrl once a URL is blocked and never cleared, so later titles are blanked.
     */
    private var isInterceptUrl = false
    /**
     * When true, the floating-window menu entries refuse with a toast instead of acting.
     */
    var isDestroy: Boolean = false

    var mWebOpenApiForJs: WebOpenApiForJs? = null
    private var screenChangeUtils: ScreenChangeUtils? = null
    private var webDownUtils: WebDownUtils? = null
    private var webOpenFileUtils: WebOpenFileUtils? = null
    /**
     * Assigned first thing in initUI. checkUrl uses it, so initUI must run before
     * initEventAndData.
     */
    private lateinit var mLoadViewHelper: LoadViewHelper
    /**
     * Root content view whose layout changes trigger screen resets in onGlobalLayout.
     */
    private var androidContent: View? = null

    /** 当前的url是否已经存在于悬浮窗中  */
    private var mIsCurUrlInFloatingWindow = false

    override fun getContentViewId(): Int = R.layout.activity_web

    override fun initUI() {
        mLoadViewHelper = LoadViewHelper(webView)
        // A missing or wrong-typed extra falls back to false.
        isDestroy = intent.extraStatus as? Boolean ?: false
        isChangeTitle = intent.extraType as? Boolean
        val extras = intent.extraValue as? String
        // Hard cast: an absent or non-String extra throws here.
        mUrl = intent.extraUrl as String

        cusActionBar.setBackText("")
        // A non-empty extra title replaces the action bar title with tv_temp_title.
        if (!TextUtils.isEmpty(extras)) {
            cusActionBar.setTitleText("")
            tv_temp_title.text = extras
        }

        webOpenFileUtils = WebOpenFileUtils(this)
        screenChangeUtils = ScreenChangeUtils(this).apply {
            needCloseNotificationDetail = { ScreenPwdUtils.needCloseNotificationDetail() }
            // The listener receives true when entering full screen. It then hides the action bar,
            // shows the overlay menu except on game pages, and leaves floating-window mode unless
            // finishing. On false it restores the bar, hides the overlay and re-initializes
            // floating windows.
            onFullScreenChangeListener = {
                if (it) {
                    cusActionBar.visibility = View.GONE
                    cusActionBar.back.gone()
                    cusActionBar.title.gone()
                    cusActionBar.more.gone()
                    val url = webView.url
                    if (url != null && url.contains("shandw.com/mi/game")){
                        llt_full_more.gone()
                    }else{
                        llt_full_more.visible()
                    }
                    if (!isFinishing) FloatWindowManager.exitFloatingWindow()
                } else {
                    cusActionBar.refreshImmersionBar()
                    cusActionBar.visibility = View.VISIBLE
                    llt_full_more.visibility = View.GONE
                    FloatWindowManager.initFloat()
                }
            }
        }

        WebLongClickUtils(this, webView)
        webDownUtils = WebDownUtils(mActivity)

        androidContent = findViewById(android.R.id.content)
        // Registers this activity so onGlobalLayout can reset the screen when the layout changes.
        androidContent?.viewTreeObserver?.addOnGlobalLayoutListener(this)
    }

    override fun initEventAndData() {
        if (!mUrl.toLowerCase()
                .startsWith("http://") && !mUrl.toLowerCase().startsWith("https://") && !mUrl.toLowerCase().startsWith("file://")
        ) {
            mUrl = "http://$mUrl"
        }
        // For this one prefix the share icon is shown and "?user_id=" plus the current user id is
        // appended.
        mUrl = if (mUrl.startsWith("http://portal.example/mobile.php")) {
            cusActionBar.setMoreImg(R.drawable.icon_share_black)
            cusActionBar.setMoreVisibility(true)
            mUrl + "?user_id=" + UserInfoUtils.getInstance().userId
        } else mUrl
        // Each rewriting helper may return null, in which case the previous mUrl is kept.
        mUrl = webOpenFileUtils?.checkFace8geekUrl(mUrl) ?: mUrl
        mUrl = ShandwUtils.getShandwUrl(mUrl) ?: mUrl
        mWebOpenApiForJs = WebOpenApiForJs(mActivity, webView).apply {
            lifecycle.addObserver(this)
        }
        lifecycle.addObserver(MUnionUtil.getInstance())


        initHardwareAccelerate()
        // The block check runs before anything is loaded. A blocked URL returns here, so no JS
        // interface, client or download listener is installed.
        if(checkUrl(mUrl)) return

        // This auth prefix gets extra WebView configuration before loading.
        if (mUrl.startsWith("http://www.shandw.com/auth/?")) {
            Mloger.d("闪电玩webview setting设置")
            ShandwUtils.configWebview(webView)
        }
        webView.addJavascriptInterface(
            SaveMoneyInterface(this, webView),
            "saveMoneyInterface"
        )
        // A non-null bean means this URL was held in a floating window. The flag is set and the
        // shared-element entry transition is prepared.
        val bean = FloatWindowManager.removeWindow(mUrl, false)
        Mloger.d("$bean ========= $mUrl")
        if (bean != null) {
            mIsCurUrlInFloatingWindow = true
            setupWindowAnimations()
        }
        webView.loadUrl(mUrl)

        // Captured only after every rewrite, so mOriUrl equals the URL actually passed to loadUrl.
        mOriUrl = mUrl
        Mloger.e("$mUrl---------------${webView.url}")

        // Only the URL argument is used; the user agent, disposition, MIME type and length are
        // ignored.
        webView.setDownloadListener { url, _, _, _, _ ->
            webDownUtils?.startDownFile(url)
        }
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(
                view: WebView,
                url: String
            ): Boolean {
                // The game-path check comes first because game URLs also contain the bare host.
                // The game path posts true, other host pages post false, and any other URL posts
                // nothing.
                when {
                    url.contains("shandw.com/mi/game") -> {
                        EventBusUtils.post(EventScreenConfig(1, true))
                    }
                    url.contains("shandw.com/")  -> {
                        EventBusUtils.post(EventScreenConfig(1, false))
                    }
                }
                // URLs matched by checkWebIsEle get their user agent rewritten by WebUtils before
                // loading.
                if (WebUtils.checkWebIsEle(url)) {
                    view.settings.userAgentString = WebUtils.changeUAToTBS(
                        view.settings.userAgentString
                    )
                }
                // Returning true stops the WebView from loading the URL. The union handler takes
                // the URL when the original page is in the union domain. Otherwise unblocked URLs
                // go to WebUtils, and blocked URLs return true after checkUrl has shown the block
                // screen.
                return if (MUnionUtil.getInstance().checkDomain(mOriUrl) && MUnionUtil.getInstance()
                        .disWebUrlLoading(
                            url
                        )
                ) {
                    Mloger.d("shouldOverrideUrlLoading------------------true")
                    true
                } else if (!checkUrl(url)) {
                    WebUtils.disWebUrlLoading(mActivity, url, mUrl)
                } else {
                    true
                }
            }

            override fun onPageFinished(
                view: WebView,
                url: String
            ) {
                super.onPageFinished(view, url)
                // Tracks navigation: updates mUrl and the floating-window flag for the newly
                // finished page.
                checkFloating(url)
            }

            override fun shouldInterceptRequest(
                view: WebView?,
                request: WebResourceRequest?
            ): WebResourceResponse? {
                // Forwards to the String overload. A null request becomes the text "null".
                return shouldInterceptRequest(view, request?.url.toString())
            }

            override fun onReceivedSslError(
                view: WebView?,
                handler: SslErrorHandler?,
                error: SslError?
            ) {
                // Every SSL error cancels the load rather than proceeding.
                handler?.cancel()
            }
        }
        webView.webChromeClient = object : WebChromeClient() {
            override fun onReceivedTitle(
                view: WebView?,
                title: String
            ) {
                super.onReceivedTitle(view, title)
                mWholeTitle = title
                if (isChangeTitle == true) {
                    var shortTitle = title;
                    // Titles longer than 12 characters are cut. For example, a 15-character title
                    // becomes its first 12 characters plus "...", while a 12-character title is
                    // shown whole.
                    if (shortTitle.length > 12) {
                        shortTitle = "${shortTitle.take(12)}..."
                    }
                    tv_temp_title.text = shortTitle
                    cusActionBar.setTitleText("")
                }
                // The blocked state wins over any received title.
                if (isInterceptUrl) {
                    tv_temp_title.text = ""
                    cusActionBar.setTitleText("")
                }
            }

            override fun onProgressChanged(
                view: WebView?,
                progress: Int
            ) {
                // At 100 the bar is hidden. Any lower value shows the bar again if hidden and sets
                // its progress.
                if (progress == 100) {
                    numProgress.setVisibility(View.GONE)
                } else {
                    if (numProgress.visibility == View.GONE) numProgress.visibility =
                        View.VISIBLE
                    numProgress.progress = progress
                }
            }

            override fun onShowFileChooser(
                webView: WebView?,
                filePathCallback: ValueCallback<Array<Uri>>?,
                fileChooserParams: FileChooserParams?
            ): Boolean {
                Mloger.e("onShowFileChooser--------$webView----$filePathCallback----$fileChooserParams")
                // Returning true claims the request; the chosen file reaches the callback through
                // onActivityResult.
                webOpenFileUtils?.onShowFileChooser(filePathCallback)
                return true
            }
        }
    }

    override fun initViewClick() {
        cusActionBar.more.setOnClickListener {
            // Pages opened on the union domain get the MUnionUtil dialog, which offers refresh,
            // share and a floating window keyed by mOriUrl and the game title. Other pages get
            // showMore.
            if (MUnionUtil.getInstance().checkDomain(mOriUrl)) {
                MUnionUtil.getInstance().showDialog(mActivity, ::refreshFloatTitle) {
                    when (it) {
                        getString(R.string.dev_plat_refresh) -> webView.loadUrl(webView.url)
                        getString(R.string.dev_plat_send_to_friends) -> mWebOpenApiForJs?.getUnionShareContent()
                        getString(R.string.dev_plat_floating_window) -> {
                            if (isDestroy) {
                                ToastUtil.showShort(getString(R.string.im_not_support_on_timed_clean_mode))
                                // Leaves only the dialog callback; the activity keeps running.
                                return@showDialog
                            }
                            checkOverlayPermission {
                                showOrRemoveFW(mOriUrl, MUnionUtil.getInstance().getGameTitle(mOriUrl))
                            }

                        }
                    }
                }
            } else {
                showMore()
            }
        }
        cusActionBar.back.setOnClickListener {
            // Walks back through WebView history before closing the activity.
            if (webView.canGoBack()) webView.goBack() else finish()
        }
        // Goes through onCloseActivity so screenChangeUtils can intercept the close.
        iv_more_close.setOnClickListener { onCloseActivity() }
        iv_more_refresh.setOnClickListener { webView.loadUrl(webView.url) }
        btnClose.setOnClickListener { finish() }
    }

    //跳转之前设置共享元素
    private fun setupWindowAnimations() {
        try {
            // Builds a 3000 ms accelerate-decelerate shared-element enter transition. Any failure
            // is only logged.
            TransitionInflater.from(this).inflateTransition(R.transition.float_to_detail).run {
                duration = 3000
                interpolator = AccelerateDecelerateInterpolator()
                window.sharedElementEnterTransition = this
            }
        } catch (e: Exception) {
            Mloger.d("转场动画异常 = $e")
        }
    }

    /**
     * Returns the SensitiveWordManager verdict. On true it switches the page to the disallow view,
     * hides close, progress and more, makes back close directly, and blanks both titles.
     */
    private fun checkUrl(url: String) =
        SensitiveWordManager.getInstance().checkUrl(url).also {
            if (it) {
                isInterceptUrl = it
                mLoadViewHelper.showDisallowAccess()
                btnClose.gone()
                numProgress.gone()
                cusActionBar.setMoreVisibility(false)
                cusActionBar.back.setOnClickListener { finish() }
                tv_temp_title.text = ""
                cusActionBar.setTitleText("")
            }
        }

    /**
     * The listener removes itself after each reset and re-adds itself 3000 ms later on the main
     * dispatcher. Layout changes during that gap do not call resetScreen.
     */
    override fun onGlobalLayout() {
        Mloger.e("导航栏变化------onLayoutChange: ")
        screenChangeUtils?.resetScreen()
        androidContent?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
        mLaunchJob(mMain) {
            mDelay(3000)
            androidContent?.viewTreeObserver?.addOnGlobalLayoutListener(this@WebActivity)
        }
    }


    /**
     * Bottom-sheet menu for non-union pages with floating window, copy link, open in browser,
     * refresh and cancel entries.
     */
    private fun showMore() {
        NiceDialog.init()
            .setLayoutId(R.layout.dialog_web_more)
            .setExtConvertListener { holder: ViewHolder, dialog: BaseNiceDialog ->
                //悬浮窗
                val tvFloat = holder.getView<TextView>(R.id.tv_float)
                // Shows the add or cancel label depending on the current floating state.
                refreshFloatTitle(tvFloat)
                holder.setOnClickListener(R.id.tv_float) {
                    if (isDestroy) {
                        ToastUtil.showShort(getString(R.string.im_not_support_on_timed_clean_mode))
                        dialog.dismiss()
                        return@setOnClickListener
                    } else {
                        checkOverlayPermission {
                            // Uses the defaults mUrl and mWholeTitle, so the current page and its
                            // full title go to the floating window.
                            showOrRemoveFW()
                        }
                    }
                    // Dismisses right after requesting the permission check rather than waiting
                    // for its result.
                    dialog.dismiss()
                }
                //复制链接
                holder.setOnClickListener(R.id.tv_copy) {
                    ClipboardUtils.copyText(webView.url)
                    ToastUtil.showShort(getString(R.string.im_already_copy_to_clipboard))
                    dialog.dismiss()
                }
                //打开浏览器
                holder.setOnClickListener(R.id.tv_open) {
                    try {
                        // Failure to start the browser intent only shows a toast.
                        startActivity(IntentUtils.getBrowserIntent(webView.url))
                    } catch (e: Exception) {
                        ToastUtil.showShort(getString(R.string.im_open_by_out_brower_failed))
                    }
                    dialog.dismiss()
                }
                //刷新
                holder.setOnClickListener(R.id.tv_refresh) {
                    Mloger.e("------------------------------------${webView.url}")
                    webView.loadUrl(webView.url)
                    dialog.dismiss()
                }
                //取消
                holder.setOnClickListener(R.id.tv_cancel) {
                    dialog.dismiss()
                }
            }
            .setShowBottom(true)
            .show(mActivity)
    }

    /**
     * Public so MUnionUtil's dialog can label its own floating entry the same way this menu does.
     */
    fun refreshFloatTitle(tvFloat: TextView?) {
        if (mIsCurUrlInFloatingWindow) {
            tvFloat?.setCompoundDrawablesWithIntrinsicBounds(
                0,
                R.drawable.web_more_dialog_float_cancel,
                0,
                0
            )
            tvFloat?.text = getString(R.string.im_cancel_float)
        } else {
            tvFloat?.setCompoundDrawablesWithIntrinsicBounds(
                0,
                R.drawable.web_more_dialog_float,
                0,
                0
            )
            tvFloat?.text = Utils.getContext().getString(R.string.im_float_window)
        }
    }

    /**
     * 显示或移除悬浮窗
     */
    @SuppressLint("CheckResult")
    fun showOrRemoveFW(url: String = mUrl, title: String = mWholeTitle) {
        // Removal always flips the flag. Adding flips it only when addFW reports success, so a
        // failed add leaves the state unchanged.
        if (mIsCurUrlInFloatingWindow) removeFloatingWindow(url).also { mIsCurUrlInFloatingWindow = !mIsCurUrlInFloatingWindow }
        else addFW(url, title).takeIf { it }?.also { mIsCurUrlInFloatingWindow = !mIsCurUrlInFloatingWindow }
    }


    /**
     * 移除浮窗
     */
    private fun removeFloatingWindow(url: String) {
        FloatWindowManager.removeWindow(url)
        ToastUtil.showShort(getString(R.string.im_floating_window_canceled))
    }
    /**
     * On a successful add the activity finishes, leaving the page in the floating window.
     */
    private fun addFW(url: String, title: String): Boolean {
        Mloger.d("${webView?.url} $mUrl")
        return if (FloatWindowManager.addWindow(FloatBeanFactory.createUrlFloat(url, title)) != null){
            finish()
            true
        }else false
    }

    /**
     * Runs on every finished page. An unchanged URL is ignored.
     */
    private fun checkFloating(url: String) {
        Mloger.d("checkFloating===== $url")
        Mloger.d("checkFloating===== $mUrl")
        if (mUrl == url) return
        // The page being left is registered again by id path before mUrl moves to the new URL.
        FloatWindowManager.addWindowByIdPath(mUrl)
        mUrl = url
        val unionUrl = isUnionUrl()
        // Union-domain pages are looked up by mOriUrl, other pages by their own URL. A non-null
        // removal result marks the page as held in a floating window.
        mIsCurUrlInFloatingWindow = FloatWindowManager.removeWindow(unionUrl, false) != null

    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // Lets the file chooser deliver its picked file to the pending WebView callback.
        webOpenFileUtils?.onActivityResult(requestCode, resultCode, data)
    }

    override fun finish() {
        // In landscape the activity first requests portrait and tears down screenChangeUtils, then
        // waits 500 ms before finishing. In portrait it finishes with no delay.
        val isPortrait = resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        if (!isPortrait) {
            mActivity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            screenChangeUtils?.destroy()
            screenChangeUtils = null
        }
        mLaunchJob(mMain) {
            mDelay(if (isPortrait) 0 else 500)
            super.finish()
        }
    }

    override fun onDestroy() {
        webView?.destroy()
        screenChangeUtils?.destroy()
        webDownUtils?.onDestroy()
        androidContent?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
        // As in checkFloating, the page being left is registered by id path: mOriUrl for
        // union-domain pages, otherwise mUrl.
        FloatWindowManager.addWindowByIdPath(isUnionUrl())
        MUnionUtil.getInstance().destroy()
        super.onDestroy()
    }

    /**
     * Returns mOriUrl when the current page is in the union domain, otherwise mUrl.
     */
    private fun isUnionUrl(): String = MUnionUtil.getInstance().checkDomain(mUrl).let {
        Mloger.d("----isUnionUrl------------$it--------$mUrl")
        if (it) mOriUrl else mUrl
    }

    private fun initHardwareAccelerate() {
        try {
            // Build.VERSION.SDK is parsed as an integer, and any exception from the check or the
            // flag call is swallowed.
            if (Build.VERSION.SDK.toInt() >= 11) {
                this.window.setFlags(
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
                )
            }
        } catch (e: Exception) {
        }
    }

    override fun onStart() {
        super.onStart()
        // Registration is paired with onStop, so events only arrive while the activity is visible.
        EventBusUtils.register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBusUtils.unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventWeb) {
        // Type 0 shows the shared progress dialog, type 1 dismisses it, and other types are
        // ignored.
        if (event.type == 0) {
            ProgressDialog.getInstance().showPro(mActivity)
        } else if (event.type == 1) {
            ProgressDialog.getInstance().dismiss()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: BeanMenu) {
        // The overlay shows when either button is enabled, and the divider only when both are.
        // Each button is then 46 dp wide when both show and 36 dp otherwise.
        iv_more_refresh.visibility = if (event.refreshBtn.toBoolean()) View.VISIBLE else View.GONE
        iv_more_close.visibility = if (event.closeBtn.toBoolean()) View.VISIBLE else View.GONE
        llt_full_more.visibility =
            if (event.closeBtn.toBoolean() || event.refreshBtn.toBoolean()) View.VISIBLE else View.GONE
        line_more.visibility =
            if (event.closeBtn.toBoolean() && event.refreshBtn.toBoolean()) View.VISIBLE else View.GONE
        val size = if (line_more.visibility == View.VISIBLE) 46 else 36
        val refreshParams = iv_more_refresh.layoutParams as LinearLayout.LayoutParams
        refreshParams.width = size.dpx()
        val closeParams = iv_more_close.layoutParams as LinearLayout.LayoutParams
        closeParams.width = size.dpx()
    }

    override fun onResume() {
        super.onResume()
        Mloger.d("--------onResume")
        // A pending pay result is passed to the JS bridge once, then the flag is cleared so it is
        // not delivered again.
        if (MUnionUtil.getInstance().isPayResult) {
            mWebOpenApiForJs?.onUnionPayCallBack(MUnionUtil.getInstance().mOrderId)
            MUnionUtil.getInstance().isPayResult = false
        }
    }

    override fun onBackPressed() {

        // In full screen, history is used only when screenChangeUtils allows it. Otherwise its
        // onCloseActivity may consume the press, and only if it does not does the default back
        // run.
        if (screenChangeUtils?.isFullScreen() == true) {
            if (screenChangeUtils?.isCanGoBack() == true && webView.canGoBack()) webView.goBack()
            else if (screenChangeUtils?.onCloseActivity() == true) return
            else super.onBackPressed()
        } else {
            if (webView.canGoBack()) webView.goBack()
            else super.onBackPressed()
        }
    }

    private fun onCloseActivity() {
        // A true result from screenChangeUtils means it handled the close itself.
        if (screenChangeUtils?.onCloseActivity() == true) return
        super.onBackPressed()
    }

}
