/*
 * Shows the app version name and lets the user flush the log appender by tapping the upload item,
 * logging how long the flush took.
 */
package com.jallalia.module.login.ui.log

import android.widget.TextView
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.utlis.LogUtil
import com.jallalia.lib.widget.CusUserItem
import com.jallalia.module.login.R
import com.jallalia.utlis.AppUtils

class RepairToolActivity : BaseActivity() {

    override fun getContentViewId() = R.layout.activity_repair_tool

    override fun initEventAndData() {
        findViewById<TextView>(R.id.tv_version).text = "Version " + AppUtils.getAppVersionName()
    }

    override fun initViewClick() {
        findViewById<CusUserItem>(R.id.item_up).setOnClickListener {
            // Taken just before the flush so only that call is timed; a flush of 12 ms logs dashes
            // followed by 12.
            val start = System.currentTimeMillis()
            LogUtil.appenderFlush(false)
            // log how long the flush took
            LogUtil.e("---------------------${System.currentTimeMillis() - start}")

        }
    }
}
