/*
 * Shows a list of complaint or report reasons and forwards the picked reason to
 * SubComplaintActivity. initUI reads the target id, conversation type and optional moment id from
 * the intent extras. initEventAndData uses those fields to choose the header text and the reason
 * list, so it needs initUI to have run first. A moment id selects the moment-report set; otherwise
 * a Single conversation gets the one-to-one set and any other type, including null, gets the group
 * set.
 */
package com.jallalia.module.im.ui.complaint

import com.alibaba.android.arouter.facade.annotation.Route
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.lib.arouter.AroUtils
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.getExtraData
import com.jallalia.lib.extend.getExtraId
import com.jallalia.lib.extend.getExtraType
import com.jallalia.lib.extend.setOnItemClickListener
import com.jallalia.lib.framework.widget.adapter.CommonAdapter
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.widget.CusActionBar
import com.jallalia.lib.widget.CusUserItem
import com.jallalia.module.im.R
import org.jetbrains.anko.startActivity

/**
 * 投诉列表
 */

@Route(path = "/im/complaint")
class ComplaintListActivity : BaseActivity() {
    override fun getContentViewId(): Int = R.layout.activity_complaint_list

    private var mId: Long? = 0
    private var mType: IMConversationType? = null
    private var mMomentId: String? = null

    override fun initUI() {
        mId = intent.getExtraId() as Long
        mType = intent.getExtraType() as? IMConversationType
        mMomentId = intent.getExtraData() as? String
        // A non-empty moment id switches the screen to report mode: the bar title changes and the
        // complaint-notice link is hidden.
        if (!mMomentId.isNullOrEmpty()) {
            findViewById<CusActionBar>(R.id.cusActionBar).setTitleText(getString(R.string.base_report))
            findViewById<TextView>(R.id.tv_notice).gone()
        }
    }

    override fun initEventAndData() {
        // Only null is tested here, so an empty moment id still picks the moment texts even though
        // initUI kept the notice visible for it.
        findViewById<TextView>(R.id.tv_tag).text = if (mMomentId != null) {
            getString(R.string.im_reason_of_complaint_for_circle)
        } else {
            if (mType == IMConversationType.Single) {
                getString(R.string.im_reason_of_complaint)
            } else getString(R.string.im_group_choose_complaint_reason)
        }
        // Each branch builds its list in a fixed order, and that order sets the reason codes sent
        // on click.
        val list = if (mMomentId != null) {
            arrayListOf<String>(
                getString(R.string.im_content_so_bad),
                getString(R.string.im_content_so_fake),
                getString(R.string.im_content_so_sex)
            )
        } else if (mType == IMConversationType.Single) {
            arrayListOf<String>(
                getString(R.string.im_send_inappropriate_content),
                getString(R.string.im_exist_fraudulent_money),
                getString(R.string.im_account_may_be_stolen),
                getString(R.string.im_exist_porn_or_gambling)
            )
        } else {
            arrayListOf<String>(
                getString(R.string.im_group_member_exist_gambling),
                getString(R.string.im_group_member_exist_fraudulent_money),
                getString(R.string.im_group_member_post_bad_msg),
                getString(R.string.im_group_member_spread_rumors)
            )
        }

        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(mActivity)
        adapter =
            object : CommonAdapter<String>(mActivity, R.layout.item_cus_item, list) {
                override fun convert(holder: ViewHolder, t: String, position: Int) {
                    val item = holder.getView<CusUserItem>(R.id.cusItem)
                    item.setField(t)
                }
            }

        // The reason is passed as its 1-based position as a string: tapping the third row
        // (position 2) sends "3", along with the same id, type and moment id this screen received.
        adapter.setOnItemClickListener { view, viewHolder, position ->
            startActivity<SubComplaintActivity>(
                "extraId" to mId,
                "extraValue" to (position + 1).toString(),
                "extraType" to mType,
                "extraData" to mMomentId
            )
        }

        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter

    }

    /**
     * Assigned in initEventAndData, so it must not be read before that method runs.
     */
    private lateinit var adapter: CommonAdapter<String>
    override fun initViewClick() {
        // Opens a detail page with the fixed complaint-notice title and body; in moment report
        // mode this view is hidden.
        findViewById<TextView>(R.id.tv_notice).setOnClickListener {
            val title = getString(R.string.im_complaint_need_konw)
            val content = getString(R.string.im_complaint_need_konw_content)
            AroUtils.goProblemDetailActivity(title, content)
        }
    }
}
