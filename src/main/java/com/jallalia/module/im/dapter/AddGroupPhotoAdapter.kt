/*
 * Shows picked images in a grid, each with a delete button. The adapter only reports delete taps
 * through a listener and leaves changing the list to the caller.
 */
package com.jallalia.module.im.dapter

import com.luck.picture.lib.finalPath
import android.content.Context
import android.widget.ImageView
import com.jallalia.lib.framework.widget.adapter.CommonAdapter
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.imageload.GlideApp
import com.jallalia.module.im.R
import com.luck.picture.lib.entity.LocalMedia

class AddGroupPhotoAdapter(
    private val context: Context,
    datas: MutableList<LocalMedia>
) : CommonAdapter<LocalMedia>(context, R.layout.item_add_group_img, datas) {
    /**
     * Set by setDelListener. While it is null, delete taps do nothing.
     */
    private var mDelListener: ((position: Int) -> Unit)? = null

    override fun convert(holder: ViewHolder, t: LocalMedia?, position: Int) {
        val view = holder.getView<ImageView>(R.id.iv_img)
        // When the item or its finalPath is null, no image load is started for this row.
        t?.finalPath?.let {
            GlideApp.with(mContext).load(it)
                .placeholder(com.jallalia.lib.imageload.R.drawable.app_default_img_c)
                .error(com.jallalia.lib.imageload.R.drawable.app_default_img_c).into(view)
        }

        val ivDelete = holder.getView<ImageView>(R.id.iv_delete)
        ivDelete.setOnClickListener {
            // The position is read when the tap happens, not the position from binding, so it
            // matches the row's place after earlier rows were inserted or removed. RecyclerView
            // returns -1 here if the row is no longer in the adapter.
            mDelListener?.invoke(holder.adapterPosition)
        }
    }

    fun setDelListener(listener: (position: Int) -> Unit) {
        mDelListener = listener
    }

}
