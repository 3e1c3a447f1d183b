/*
 * Shows one version's release notes: the version bean from the intent extra supplies the title,
 * and its detail HTML is wrapped in a page and loaded into the web view.
 */
package com.jallalia.module.setting.ui.version

import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.bean.BeanVersion
import com.jallalia.lib.extend.getExtraData
import com.jallalia.lib.framework.widget.X5WebView
import com.jallalia.lib.widget.CusAppActionLayout
import com.jallalia.module.setting.R

class VersionDetailActivity : BaseActivity() {
    private var mData: BeanVersion? = null

    override fun getContentViewId(): Int {
        return R.layout.activity_version_detail
    }

    override fun initEventAndData() {
        // Needs initUI to have read mData first; with a null bean the version code argument is
        // null.
        findViewById<CusAppActionLayout>(R.id.caal).setTitleText(getString(R.string.setting_main_update, getString(R.string.app_name), mData?.versionMeta?.outerVersionCode))
        // The detail text is inserted as raw markup; the style limits images to the page width and
        // the viewport meta turns off zoom, so the notes fit the screen. A null bean puts the
        // literal text null in the body.
        val html = """<!DOCTYPE html PUBLIC "-//W3C//DTD XHTML 1.0 Transitional//EN" "http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd">
<html xmlns="http://www.w3.org/1999/xhtml">
<head>
<meta http-equiv="Content-Type" content="text/html; charset=gb2312" />
<meta name="viewport" content="width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=no">
<title>${getString(R.string.setting_no_title_txt)}</title>
<style type="text/css"> 
img{max-width:100% }
</style>
<head>
<body style="overflow-x:hidden;">
<div style="width:100%; height:auto;left:0px; top:0px;">${mData?.versionMeta?.versionDetail}
</div>
</body>
</html>"""
        findViewById<X5WebView>(R.id.tv_content).loadDataWithBaseURL(null, html, "text/html", "UTF-8",null)
    }

    override fun initUI() {
        mData = getExtraData(intent) as? BeanVersion
    }
}
