/*
 * Shows each help problem as a row with its title, hides the divider on the last row, and opens
 * ProblemDetailActivity with the row's title and content when the row is tapped.
 */
package com.jallalia.module.user.adapter

import android.content.Context
import com.jallalia.lib.bean.HelpProblem
import com.jallalia.lib.framework.widget.adapter.CommonAdapter
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.module.user.R
import com.jallalia.module.user.ui.help.ProblemDetailActivity
import org.jetbrains.anko.startActivity

class HelpProblemAdapter(context: Context, layoutId: Int = R.layout.item_help_problem, datas: List<HelpProblem>) :
    CommonAdapter<HelpProblem>(context, layoutId, datas) {
    override fun convert(holder: ViewHolder, t: HelpProblem, position: Int) {
        holder.setText(R.id.tvProblem, t.help_title)
        // The last index is itemCount - 1, so with three items only position 2 hides its divider.
        holder.setVisible(R.id.divider, position != itemCount - 1)
        holder.itemView.setOnClickListener {
            mContext.startActivity<ProblemDetailActivity>(
                "extraValue" to mDatas[position].help_title,
                "extraData" to t.content
            )
        }
    }
}
