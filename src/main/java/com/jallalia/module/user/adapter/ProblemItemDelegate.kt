/*
 * Renders help problems whose contentType is 0 as tappable rows. A row with content opens
 * ProblemDetailActivity with its title and text. A row without content opens ProblemActivity with
 * its id and title.
 */
package com.jallalia.module.user.adapter

import android.content.Context
import android.text.TextUtils
import com.jallalia.lib.bean.HelpProblem
import com.jallalia.lib.framework.widget.adapter.base.ItemViewDelegate
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.module.user.R
import com.jallalia.module.user.ui.help.ProblemActivity
import com.jallalia.module.user.ui.help.ProblemDetailActivity
import org.jetbrains.anko.startActivity

class ProblemItemDelegate(
    val mContext: Context,
    val mData: List<HelpProblem>
) :
    ItemViewDelegate<HelpProblem> {
    override fun getItemViewLayoutId(): Int = R.layout.item_help_problem

    override fun isForViewType(item: HelpProblem, position: Int): Boolean = item.contentType == 0

    override fun convert(holder: ViewHolder, t: HelpProblem, position: Int) {
        holder.setText(R.id.tvProblem, t.help_title)
        if (position == -1) holder.setVisible(R.id.divider, false)
        // Null or empty content sends the tap to ProblemActivity instead of the detail screen.
        if (!TextUtils.isEmpty(t.content)) holder.itemView.setOnClickListener {
            mContext.startActivity<ProblemDetailActivity>(
                "extraValue" to mData[position].help_title,
                "extraData" to t.content
            )
        } else holder.itemView.setOnClickListener {
            mContext.startActivity<ProblemActivity>(
                "extraId" to mData[position].id,
                "extraValue" to mData[position].help_title
            )
        }
    }
}
