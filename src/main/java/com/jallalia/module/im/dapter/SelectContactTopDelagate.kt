/*
 * Renders the top row of a contact selection list. The delegate claims only entries whose type is
 * 3. It shows the entry's remark, hides tv_res, and opens group selection when the row is tapped.
 */
package com.jallalia.module.im.dapter

import android.app.Activity
import android.content.Context
import com.jallalia.lib.bean.ContactEntity
import com.jallalia.lib.framework.widget.adapter.base.ItemViewDelegate
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.widget.CusUserItem
import com.jallalia.module.im.R
import com.jallalia.module.im.utils.ForwardingUtils
import com.jallalia.module.im.utils.ForwardingUtils2

// type 2 opens group selection through ForwardingUtils2, any other value through ForwardingUtils
class SelectContactTopDelagate(var context: Context, var type: Int? = null) : ItemViewDelegate<ContactEntity> {

    override fun getItemViewLayoutId(): Int {
        return R.layout.view_select_send_top
    }

    override fun isForViewType(item: ContactEntity, position: Int): Boolean {
        return item.type == 3
    }

    override fun convert(holder: ViewHolder, t: ContactEntity, position: Int) {
        holder.getView<CusUserItem>(R.id.tv_new)!!.setField(t.remark)
        holder.setVisible(R.id.tv_res, false)
        holder.setOnClickListener(R.id.tv_new) {
            // A null type is not equal to 2, so it takes the ForwardingUtils branch. In both
            // branches the context must be an Activity, or the cast throws ClassCastException.
            if (type != 2) {
                ForwardingUtils.instance.goSelectGroupActivity(context as Activity)
            } else {
                ForwardingUtils2.instance.goSelectGroupActivity(context as Activity)
            }
        }
    }

}
