/*
 * Shows a system notice's body as an HTML page in an X5WebView. go() packs title, content and time
 * into intent extras, and initEventAndData reads them back with the matching extension getters.
 * The content is wrapped into a fixed HTML template and loaded from memory. Link taps are routed
 * to WebUtils, and onDestroy destroys the web view.
 */
package com.jallalia.module.im.ui.system

import android.content.Context

import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.extend.getExtraData
import com.jallalia.lib.extend.getExtraType
import com.jallalia.lib.extend.getExtraValue
import com.jallalia.lib.framework.widget.X5WebView
import com.jallalia.module.im.R
import com.jallalia.module.open.utils.WebUtils
import com.tencent.mars.xlog.Mloger
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient

import org.jetbrains.anko.startActivity

class SystemNoticeActivity : BaseActivity() {

    companion object {
        /**
         * Title pairs with getExtraValue, content with getExtraData and time with getExtraType, so
         * these keys and those getters must change together.
         */
        fun go(context: Context, title: String?, content: String?, time: Long?){
            context.startActivity<SystemNoticeActivity>(
                "extraValue" to title,
                "extraData" to content,
                "extraType" to time
            )
        }
    }

    override fun getContentViewId(): Int {
        return R.layout.activity_system_notice
    }

    override fun initEventAndData() {
        // The as? casts give null instead of throwing when an extra is missing or has another
        // type.
        val title = intent.getExtraValue() as? String
        val date = intent.getExtraType() as? Long
        val content = intent.getExtraData() as? String

        // Content is inserted unescaped, so it renders as markup, and null content gives an empty
        // div. The img rule and overflow-x keep wide images from causing horizontal scrolling, and
        // the viewport blocks zoom.
        val data = "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">\n" +
                "<html xmlns=\"http://www.w3.org/1999/xhtml\">\n" +
                "<head>\n" +
                "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=gb2312\" />\n" +
                "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=no\">\n" +
                "<title>无标题文档</title>\n" +
                "<style type=\"text/css\"> \n" +
                "img{max-width:100% }\n" +
                "</style>" +

                " <body style=\"overflow-x:hidden;\">\n" +
                "<div style=\"width:100%; height:auto;left:0px; top:0px;\">" +
                (content ?: "") +
                "\n" +
                "</div>\n" +
                "</body>\n" +
                "</html>"
        // The page comes from this in-memory string with no base URL.
        findViewById<X5WebView>(R.id.webView).loadDataWithBaseURL(null, data, "text/html", "utf-8", null)
        // The client catches link navigation inside the loaded page.
        findViewById<X5WebView>(R.id.webView).setWebViewClient(object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                Mloger.d("----------url==" + url)
                // Returning true stops the web view from loading the URL itself. WebUtils decides
                // the outcome and receives the same URL for both arguments.
                return WebUtils.disWebUrlLoading(mActivity, url, url)
            }
        })
    }


    override fun initUI() {
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the web view's resources when the activity ends.
        findViewById<X5WebView>(R.id.webView).destroy()
    }
}
