/*
 * Renders contact items whose type is 2 into the CusContactItem of item_contact, for an adapter
 * that asks each delegate through isForViewType which layout an item uses. Official accounts get a
 * different label colour and a badge. The constructor's visible flag shows or hides every row's
 * check box, and each item's enabled and check fields set the box's state and drawable.
 */
package com.jallalia.module.im.dapter

import android.content.Context
import android.view.View

import androidx.core.content.ContextCompat

import com.jallalia.im.widgets.CusContactItem
import com.jallalia.lib.bean.ContactEntity
import com.jallalia.lib.framework.widget.adapter.base.ItemViewDelegate
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.im.utils.offical.OfficialManager
import com.jallalia.module.im.R

class GroupItemDelagate(context: Context,visible:Boolean = true) : ItemViewDelegate<ContactEntity>{

    var context:Context

    /**
     * The default is always replaced in init by the constructor argument, which itself defaults to
     * true.
     */
    var visible = true

    init {
        this.context = context
        this.visible= visible
    }

    override fun getItemViewLayoutId(): Int {
        return R.layout.item_contact
    }

    override fun isForViewType(item: ContactEntity, position: Int): Boolean {
        return item.type == 2

    }

    override fun convert(holder: ViewHolder, t: ContactEntity, position: Int) {
        val anchor = holder.getView<CusContactItem>(R.id.cusItem)
        // The friend ID decides official status once, and that result drives both the label colour
        // and the badge visibility.
        val iOfficialAccount = OfficialManager.isIOfficialAccount(t.friendId)
            anchor.setFieldColor(
                if (iOfficialAccount)
                    ContextCompat.getColor(anchor.context,R.color.blue_0447bc) else
                        ContextCompat.getColor(anchor.context,R.color.gray_23242B))
            anchor.setOfficialVisible(iOfficialAccount)
            anchor.setCheckVisibility(if (visible) View.VISIBLE else View.GONE)
            anchor.setIconUrl(t.icon)
            anchor.setField(t.remark)
            anchor.setItemTag(t.sortLetters)
            anchor.setItemTagVisibility(t.isTag)
            anchor.isEnabled = t.enabled
            anchor.check.apply {
                // Disabled rows use icon_selected and enabled rows use select_check. The drawable
                // is chosen after isEnabled is set from t.enabled, so it reflects the current
                // item.
                this.setButtonDrawable(
                    if (anchor.isEnabled) R.drawable.select_check else R.drawable.icon_selected)
                this.isChecked = t.check
                this.setOnClickListener {
                }
            }


    }


}
