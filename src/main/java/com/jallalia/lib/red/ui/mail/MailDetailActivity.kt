/*
 * Shows a single mail that arrives as an intent extra. The send time becomes a subtitle that fades
 * with the collapsing title bar, and the mail title becomes the bar title. The mail content is
 * wrapped in a small HTML page and loaded into a Tencent X5 WebView. Once the page finishes
 * loading, injected script routes taps on each image to the imagelistener bridge, which opens the
 * image source in a media screen; link taps go through WebUtils. The WebView is destroyed together
 * with the activity.
 */
package com.jallalia.lib.red.ui.mail

import android.annotation.SuppressLint
import android.text.TextUtils
import android.view.Gravity
import android.webkit.JavascriptInterface
import android.widget.FrameLayout
import com.jallalia.lib.api.bean.BeanDBMail
import com.jallalia.lib.arouter.AroUtils
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.extend.getExtraData
import com.jallalia.lib.extend.visible
import com.jallalia.lib.red.R
import com.jallalia.module.open.utils.WebUtils
import com.jallalia.utlis.DensityUtil
import com.jallalia.utlis.TimeUtils
import com.tencent.mars.xlog.Mloger
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import kotlinx.android.synthetic.main.activity_mail_detail.*
import java.text.SimpleDateFormat
import java.util.Locale

class MailDetailActivity : BaseActivity() {

    override fun getContentViewId(): Int {
        return R.layout.activity_mail_detail
    }

    @SuppressLint("JavascriptInterface")
    override fun initEventAndData() {

        // When no mail bean is found, finish() is requested; the later ?. fallbacks then give a
        // send time of 0 and an empty title and content.
        val data = intent.getExtraData<BeanDBMail>()
        if (data == null) {
            finish()
        }

        // The millisecond send time is formatted as year-month-day hour:minute in the device's
        // default locale.
        val time = TimeUtils.millis2String(
            data?.send_time ?: 0L,
            SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
        )
        caal.subtitle.text = time
        caal.subtitle.visible()
        // The bar reports an alpha value as it scrolls, and the subtitle takes the same alpha so
        // it fades with the bar.
        caal.setAlphaListener {
            caal.subtitle.alpha = it
        }
        // The subtitle's params are cast to FrameLayout's and edited in place, pinning it to the
        // bottom-start corner with a 32dp start margin.
        val lp: FrameLayout.LayoutParams = caal.subtitle.layoutParams as FrameLayout.LayoutParams
        lp.gravity = Gravity.BOTTOM or Gravity.START
        val padding = DensityUtil.dp2px(mActivity, 32)
        lp.marginStart = padding

        caal.setTitleText(data?.title)

        // Only the title is HTML-escaped; content is inserted unchanged so its markup renders,
        // while img max-width and overflow-x hidden keep wide images from causing sideways
        // scrolling.
        val text =
            "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">\n" +
                    "<html xmlns=\"http://www.w3.org/1999/xhtml\">\n" +
                    "<head>\n" +
                    "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=gb2312\" />\n" +
                    "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=no\">\n" +
                    "<title>" + TextUtils.htmlEncode(data?.title ?: "") + "</title>\n" +
                    "<style type=\"text/css\"> \n" +
                    "img{max-width:100% }\n" +
                    "</style>\n" +
                    "<head>\n" +
                    "<body style=\"overflow-x:hidden;\">\n" +
                    "<div style=\"width:100%; height:auto;left:0px; top:0px;\">" + (data?.content
                ?: "") + "\n" +
                    "</div>\n" +
                    "</body>\n" +
                    "</html>"

        Mloger.e("------content==" + (data?.content ?: null))
        // The null base URL means the page is loaded with no origin of its own.
        tv_content.loadDataWithBaseURL(null, text, "text/html", "UTF-8", null)
        // The bridge name must match window.imagelistener in the script injected by
        // addImageClickListener.
        tv_content.addJavascriptInterface(MJavascriptInterface(), "imagelistener")
        tv_content.webViewClient = object : WebViewClient() {
            // The boolean from WebUtils.disWebUrlLoading is returned as is, so true stops the
            // WebView from loading the link itself.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                Mloger.d("----------url==" + url)
                return WebUtils.disWebUrlLoading(mActivity, url, url)
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // Handlers are attached only after loading so that every img element already
                // exists in the page.
                addImageClickListener(view)
            }

            private fun addImageClickListener(view: WebView?) {
                if (view == null) {
                    return
                }
                //这段js函数的功能就是，遍历所有的img几点，并添加onclick函数，函数的功能是在图片点击的时候调用本地java接口并传递url过去
                view.loadUrl(
                    "javascript:(function(){" +
                            "var objs = document.getElementsByTagName(\"img\"); " +
                            "for(var i=0;i<objs.length;i++) " +
                            "{ " +
                            "objs[i].onclick=function() " +
                            " { " +
                            "  window.imagelistener.openImage(this.src); " +
                            " } " +
                            "}" +
                            "})()"
                )
            }
        }
    }

    /**
     * Bridge object through which page script hands a tapped image's source URL back to native
     * code.
     */
    class MJavascriptInterface {

        /**
         * The annotation is what exposes this method to script in the page.
         */
        @JavascriptInterface
        fun openImage(img: String) {
            Mloger.e("----openImage-----img==" + img)
            AroUtils.goMediaActivity(img, null, 0, false)
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // The WebView is destroyed here so it is released along with the screen.
        tv_content.destroy()
    }
}
