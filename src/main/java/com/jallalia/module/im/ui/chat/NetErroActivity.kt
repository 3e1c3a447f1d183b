/*
 * Static screen that tells the user the network connection failed, with a titled bar and
 * HTML-formatted help text from string resources.
 */
package com.jallalia.module.im.ui.chat

import android.text.Html

import com.jallalia.lib.base.BaseActivity
import com.jallalia.module.im.R

import kotlinx.android.synthetic.main.activity_net_unconnected.*

class NetErroActivity : BaseActivity() {
    override fun getContentViewId(): Int {
        return R.layout.activity_net_unconnected
    }
    override fun initEventAndData() {
        cusActionBar.setTitleText(getString(R.string.im_failed_to_connet_network))
        // The resource string is parsed as HTML, so its markup shows as styled text.
        tv_content.text = Html.fromHtml(getString(R.string.net_unconneted_content), Html.FROM_HTML_MODE_LEGACY)
    }
}
