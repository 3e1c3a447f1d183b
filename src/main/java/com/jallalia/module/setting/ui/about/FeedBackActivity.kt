/*
 * Feedback form screen whose only setup is in initUI. There it passes the submit button and the
 * content field to setEmptyWithEnabled and then calls setVisible(false) on the content field.
 */
package com.jallalia.module.setting.ui.about

import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.extend.setEmptyWithEnabled
import com.jallalia.module.setting.R

import kotlinx.android.synthetic.main.activity_feed_back.*

class FeedBackActivity : BaseActivity() {
    override fun getContentViewId(): Int {
        return R.layout.activity_feed_back
    }

    override fun initEventAndData() {

    }

    override fun initUI() {
        setEmptyWithEnabled(tv_submit, et_content)
        et_content.setVisible(false)
    }


}
