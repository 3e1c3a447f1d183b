/*
 * Shows a legal or protocol text fetched from the server inside an X5WebView. initUI reads the
 * protocol key and the action bar title from the launching intent. getData sends the key to
 * ConfigSocketApi.getAgreement. A successful reply is wrapped in a small HTML page and loaded into
 * the web view. A failed request or empty data shows a network error view whose retry calls
 * getData again.
 */
package com.jallalia.module.login.ui


import com.alibaba.android.arouter.facade.annotation.Route
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.extend.getExtraType
import com.jallalia.lib.extend.getExtraValue
import com.jallalia.lib.framework.widget.X5WebView
import com.jallalia.lib.utlis.LoadViewHelper
import com.jallalia.lib.widget.CusActionBar
import com.jallalia.module.login.R
import com.jallalia.module.login.bean.BeanProtocol
import com.jallalia.module.login.http.ConfigSocketApi

@Route(path = "/login/protocol")
class ProtocolWebActivity : BaseActivity() {
    /**
     * Protocol key sent to getAgreement, taken from the intent's extra type in initUI.
     */
    private var mValue = ""
    private var mLoadViewHelper: LoadViewHelper? = null

    override fun initEventAndData() {
        getData()
        mLoadViewHelper =
            LoadViewHelper(findViewById<X5WebView>(R.id.tv_content))
    }

    private fun getData() {
        mLoadViewHelper?.showLoading()
        // Both a failure callback and a success with null data end in setError, so the user always
        // gets the retry view.
        ConfigSocketApi.getAgreement(mValue)
            .setOnSuss { data, msg ->
                data?.let {
                    setData(it)
                } ?: setError()
            }.setOnFail { code, errMsg, element ->
                setError()
            }
    }

    private fun setError() {
        mLoadViewHelper?.showNetWorkError {
            getData()
        }
    }

    override fun initUI() {
        // The extra type must be a non-null String, or this cast throws.
        mValue = getExtraType(intent) as String
        // The safe cast leaves the title null when the extra value is not a String.
        findViewById<CusActionBar>(R.id.cusActionBar).setTitleText(getExtraValue(intent) as? String?)

    }

    override fun getContentViewId(): Int {
        return R.layout.activity_protocol_web
    }

    override fun onResume() {
        super.onResume()

    }

    override fun onPause() {
        super.onPause()

    }

    override fun isUmengStatistics(): Boolean {
        return true
    }

    private fun setData(data: BeanProtocol) {
        // Swaps the loading or error view back to the web view before its content is replaced.
        mLoadViewHelper?.restore()
        // The max-width rule on img and the hidden horizontal overflow keep wide server images
        // within the screen width.
        val html = """<!DOCTYPE html PUBLIC "-//W3C//DTD XHTML 1.0 Transitional//EN" "http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd">
<html xmlns="http://www.w3.org/1999/xhtml">
<head>
<meta http-equiv="Content-Type" content="text/html; charset=gb2312" />
<meta name="viewport" content="width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=no">
<title></title>
<style type="text/css"> 
img{max-width:100% }
</style>
<head>
<body style="overflow-x:hidden;">
<div style="width:100%; height:auto;left:0px; top:0px;">${data.content}
</div>
</body>
</html>"""
        // The page goes in as a string with a null base URL, and no web address is loaded.
        findViewById<X5WebView>(R.id.tv_content).loadDataWithBaseURL(
            null,
            html,
            "text/html",
            "UTF-8",
            null
        )
    }
}
