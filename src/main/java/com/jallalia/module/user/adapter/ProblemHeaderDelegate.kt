/*
 * Renders help problems whose contentType is nonzero as header rows that show only the title.
 */
package com.jallalia.module.user.adapter

import com.jallalia.lib.bean.HelpProblem
import com.jallalia.lib.framework.widget.adapter.base.ItemViewDelegate
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.module.user.R

class ProblemHeaderDelegate : ItemViewDelegate<HelpProblem> {
    override fun getItemViewLayoutId(): Int = R.layout.item_problem_header

    /**
     * This is the opposite of ProblemItemDelegate's contentType == 0 test, so each item matches
     * exactly one of the two delegates.
     */
    override fun isForViewType(item: HelpProblem, position: Int): Boolean = item.contentType != 0

    override fun convert(holder: ViewHolder, t: HelpProblem, position: Int) {
        holder.setText(R.id.tvProblem, t.help_title)
    }
}
