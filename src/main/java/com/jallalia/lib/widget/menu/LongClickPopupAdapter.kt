/*
 * Binds each MenuItem into one cell of the long-press popup grid. Each cell shows a label, either
 * a Lottie animation or a static image, dimming for disabled items, and a click listener from the
 * owning FloatMenu built for the cell's position.
 */
package com.jallalia.lib.widget.menu

import android.content.Context
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.jallalia.lib.framework.widget.adapter.CommonAdapter
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.widget.R

class LongClickPopupAdapter(
        private val context: Context,
        datas: MutableList<MenuItem>,
        private val floatMenu: FloatMenu
) : CommonAdapter<MenuItem>(context, R.layout.item_long_click_popup, datas) {

    override fun convert(holder: ViewHolder, item: MenuItem, position: Int) {
        val tvName = holder.getView<TextView>(R.id.tv_item_name)
        val ivIcon = holder.getView<LottieAnimationView>(R.id.iv_item_icon)
        tvName.text = item.item
        // An anim value of -1 means the item has no animation, so the static itemResId is shown
        // instead.
        if (item.anim != -1) {
            ivIcon.setAnimation(item.anim)
            ivIcon.playAnimation()
        } else {
            ivIcon.setImageResource(item.itemResId)
        }

        // Alpha is set in both branches because recycled holders keep the previous item's alpha.
        if (!item.isEnable) {
            tvName.alpha = 0.3f
            ivIcon.alpha = 0.3f
        } else {
            tvName.alpha = 1.0f
            ivIcon.alpha = 1.0f
        }
        // The listener is attached even to disabled items; this adapter does not block their
        // clicks.
        holder.itemView.setOnClickListener(floatMenu.ItemOnClickListener(position))
    }
}
