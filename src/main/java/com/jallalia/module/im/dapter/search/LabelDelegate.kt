/*
 * Renders SEARCH_LABEL section headers whose data is a SearchLabel, taking the header text from
 * the label's text. The secret-conversation label gets the icon_secret_gray drawable on its left
 * and centred vertical gravity. Every other label is aligned to the bottom with no drawable. Both
 * branches set gravity and drawables explicitly, so a recycled TextView keeps nothing from the
 * label it showed before.
 */
package com.jallalia.module.im.dapter.search

import android.content.Context
import android.view.Gravity
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.jallalia.lib.framework.widget.adapter.base.ItemViewDelegate
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.module.im.R
import com.jallalia.module.im.dapter.entity.IMultiItem
import com.jallalia.module.im.dapter.entity.Item
import com.jallalia.module.im.dapter.entity.SEARCH_LABEL

class LabelDelegate(var context: Context) : ItemViewDelegate<IMultiItem> {

    override fun getItemViewLayoutId(): Int {
        return R.layout.item_label
    }

    override fun isForViewType(item: IMultiItem?, position: Int): Boolean {
        return item != null && item.itemType == SEARCH_LABEL
    }

    override fun convert(holder: ViewHolder?, t: IMultiItem?, position: Int) {
        // The safe cast checks only that the item is an Item; the SearchLabel type argument is not
        // verified. A null holder or an item that is not an Item makes the whole bind do nothing.
        t?.let { it as? Item<SearchLabel> }?.let {
            holder?.getView<TextView>(R.id.tv_label)?.let { tv ->
                if (it.data == SearchLabel.LABEL_SECRET_CONVERSATION) {
                    tv.gravity = Gravity.CENTER_VERTICAL
                    val drawable = ContextCompat.getDrawable(tv.context, R.drawable.icon_secret_gray)?.apply {
                        // setCompoundDrawables draws with the bounds already on the drawable, and
                        // those start empty, so without this step the icon would take no space.
                        setBounds(0, 0, intrinsicWidth, intrinsicHeight)
                    }
                    tv.setCompoundDrawables(drawable, null, null, null)
                } else {
                    tv.gravity = Gravity.BOTTOM
                    tv.setCompoundDrawables(null, null, null, null)
                }
            }
            holder?.setText(R.id.tv_label, it.data.text)
        }
    }
}
