/*
 * Shows the same mention picker in popup style: it launches itself with request code 3001, sets
 * isPopStyle to true and hides the action bar after the parent's setup.
 */
package com.jallalia.module.im.ui.group.member

import android.app.Activity
import android.content.Intent
import com.jallalia.lib.extend.extraId
import com.jallalia.lib.extend.extraStatus
import com.jallalia.lib.widget.CusActionBar
import com.jallalia.module.im.R

/**
 * @Description: 群聊@群成员选择（弹窗样式）
 */
class GroupAtMemberPopupStyleActivity : GroupAtMemberActivity() {

    companion object {
        const val REQUEST_AT_SPECIFIED = 3001

        fun goForResult(
            activity: Activity,
            groupId: Long,
            isManager: Boolean
        ) {
            val intent = Intent(activity, GroupAtMemberPopupStyleActivity::class.java)
            intent.extraId = groupId
            intent.extraStatus = isManager
            activity.startActivityForResult(intent, REQUEST_AT_SPECIFIED)
        }
    }

    override var isPopStyle: Boolean = true

    override fun initUI() {
        super.initUI()
        // This runs after super.initUI, so the parent's setViewBarVisible(true) is undone; it runs
        // even when the parent returned early.
        findViewById<CusActionBar>(R.id.cusActionBar).setViewBarVisible(false)
    }
}
