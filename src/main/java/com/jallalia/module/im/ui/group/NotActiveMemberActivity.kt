/*
 * Lets a user pick a day, week or month inactivity list for the group passed as an intent extra,
 * and opens NoActiveListActivity for that choice. initUI finishes the screen when the extra is
 * missing or of the wrong type. Each row passes the group id, the owner and its own fixed number.
 */
package com.jallalia.module.im.ui.group

import androidx.constraintlayout.widget.ConstraintLayout

import com.jallalia.im.basic.bean.IMBeanGroup
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.extend.getExtraData
import com.jallalia.module.im.R
import com.jallalia.module.im.ui.group.member.NoActiveListActivity

/**
 * 活跃度数据
 */
class NotActiveMemberActivity : BaseActivity() {

    override fun getContentViewId(): Int {
        return R.layout.activity_group_not_active_member
    }

    /**
     * Null when the extra is missing or not an IMBeanGroup; the click handlers check it again on
     * each click.
     */
    private var mData: IMBeanGroup? = null

    override fun initUI() {
        val result = getExtraData(intent)
        mData = result as? IMBeanGroup
        if (mData == null) {
            finish()
        }
    }

    override fun initEventAndData() {

    }

    override fun initViewClick() {
        // The day, week and month rows pass 4, 5 and 6 as the last argument. A click is ignored
        // when the id or owner is null.
        findViewById<ConstraintLayout>(R.id.item_day).setOnClickListener {
            NoActiveListActivity.go(
                getMActivity(),
                mData?.id ?: return@setOnClickListener,
                mData?.owner ?: return@setOnClickListener,
                4
            )
        }
        findViewById<ConstraintLayout>(R.id.item_week).setOnClickListener {
            NoActiveListActivity.go(
                getMActivity(),
                mData?.id ?: return@setOnClickListener,
                mData?.owner ?: return@setOnClickListener,
                5
            )
        }
        findViewById<ConstraintLayout>(R.id.item_month).setOnClickListener {
            NoActiveListActivity.go(
                getMActivity(),
                mData?.id ?: return@setOnClickListener,
                mData?.owner ?: return@setOnClickListener,
                6
            )
        }
    }
}
