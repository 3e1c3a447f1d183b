/*
 * Popup-style screen that only supplies its layout and does no event or data setup; go opens it
 * from any Context through Anko's startActivity.
 */
package com.jallalia.module.im.ui.normal

import android.content.Context
import com.jallalia.lib.base.BasePopupActivity
import com.jallalia.module.im.R
import org.jetbrains.anko.startActivity

class GroupManagerAuthorActivity : BasePopupActivity() {

    companion object {
        fun go(context: Context) {
            context.startActivity<GroupManagerAuthorActivity>()
        }
    }

    override fun getContentViewId(): Int {
        return R.layout.activity_group_manager_author
    }

    override fun initEventAndData() {
    }

}
