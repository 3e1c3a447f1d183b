/*
 * Binds each HelpProblem of a tutorial system message to a row showing its title, for
 * SystemMessage's Tutorial card.
 */
package com.jallalia.module.im.model

import android.content.Context
import android.text.TextUtils

import com.jallalia.lib.arouter.AroUtils
import com.jallalia.lib.bean.HelpProblem
import com.jallalia.lib.framework.widget.adapter.CommonAdapter
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.module.im.R

class TutorialChildAdapter(context: Context, data: List<HelpProblem>?, layoutId: Int) :
    CommonAdapter<HelpProblem>(context, layoutId, data) {

    /**
     * A row with content opens the problem detail with its title and content; one without content
     * opens the problem list for its class_id and title. The listener is set on every bind,
     * replacing the one from the row's previous item.
     */
    override fun convert(holder: ViewHolder, t: HelpProblem, position: Int) {

        holder.setText(R.id.tv_tag, t.help_title.toString())

        if (!TextUtils.isEmpty(t.content)) {
            holder.itemView.setOnClickListener {
                AroUtils.goProblemDetailActivity(
                    t.help_title,
                    t.content
                )
            }
        } else {
            holder.itemView.setOnClickListener {
                AroUtils.goProblemActivity(
                    t.class_id,
                    t.help_title
                )
            }
        }
    }

}
