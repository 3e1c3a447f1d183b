/*
 * Shows the activity_group_dismiss layout; its only behaviour is that tapping the tv_know view
 * finishes the activity.
 */
package com.jallalia.module.im.ui.group

import android.widget.TextView
import com.jallalia.lib.base.BaseActivity
import com.jallalia.module.im.R

class GroupDismissActivity : BaseActivity() {

    override fun getContentViewId(): Int = R.layout.activity_group_dismiss

    override fun initEventAndData() {
        findViewById<TextView>(R.id.tv_know).setOnClickListener {
            finish()
        }
    }
}
