/*
 * Shows the HTML content of one BeanSafeClassChild in a web view, under its title. initUI reads
 * the entry from the launching intent, and initEventAndData wraps its content in a full page and
 * loads it.
 */
package com.jallalia.module.setting.ui.safe

import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.extend.getExtraData
import com.jallalia.module.setting.R
import com.jallalia.module.setting.bean.BeanSafeClassChild
import kotlinx.android.synthetic.main.activity_safe_class_detail.*

class SafeClassDetailActivity : BaseActivity(){

    // This is null when the intent carries no BeanSafeClassChild.
    private var mData: BeanSafeClassChild? = null

    override fun getContentViewId(): Int {
        return R.layout.activity_safe_class_detail
    }

    override fun initUI() {
        mData = intent.getExtraData() as? BeanSafeClassChild
    }

    override fun initEventAndData() {
        cusActionBar.setTitleText(mData?.title)
        // The viewport meta sets the page to the device width and turns off zoom. The img rule
        // caps images at the screen width, and overflow-x hidden clips anything wider, so the
        // content does not scroll sideways.
        val html = "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">\n" +
                "<html xmlns=\"http://www.w3.org/1999/xhtml\">\n" +
                "<head>\n" +
                "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=gb2312\" />\n" +
                "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=no\">\n" +
                "<title></title>\n" +
                "<style type=\"text/css\"> \n" +
                "img{max-width:100% }\n" +
                "</style>\n" +
                "<head>\n" +
                "<body style=\"overflow-x:hidden;\">\n" +
                "<div style=\"width:100%; height:auto;left:0px; top:0px;\">" + mData?.content + "\n" +
                "</div>\n" +
                "</body>\n" +
                "</html>"
        // With a null base URL, relative links and image paths in the content have no base to
        // resolve against.
        tv_content.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
    }

}
