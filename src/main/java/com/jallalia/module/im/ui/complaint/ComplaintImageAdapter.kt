/*
 * Binds each BeanUpload of the complaint's image list to a cell. An entry with an empty local path
 * shows the add icon and no close button. Any other entry loads its local image with rounded
 * corners and shows a close button. Tapping close removes that entry from the same list the
 * adapter displays, then asks the activity to rebuild the adapter and refresh its button state.
 */
package com.jallalia.module.im.ui.complaint

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import com.jallalia.lib.framework.widget.adapter.CommonAdapter
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.imageload.ImageLoader
import com.jallalia.module.im.R
import com.jallalia.module.setting.bean.BeanUpload

/**
 * 反诈投诉的图片格：已选图片可删除，末尾没有本地路径的一格是“添加”按钮。
 */
class ComplaintImageAdapter(
    private val activity: AntiFraudComplaintsActivity,
    context: Context,
    layoutId: Int,
    private val images: MutableList<BeanUpload>
) : CommonAdapter<BeanUpload>(context, layoutId, images) {

    override fun convert(holder: ViewHolder, t: BeanUpload, position: Int) {
        val ivImg = holder.getView<ImageView>(R.id.iv_img)
        val ivClose = holder.getView<ImageView>(R.id.iv_close)
        if (TextUtils.isEmpty(t.local)) {
            ivImg.setImageResource(R.drawable.icon_rect_add)
            ivImg.scaleType = ImageView.ScaleType.CENTER_INSIDE
            ivClose.visibility = View.GONE
        } else {
            ImageLoader.with().url(t.local).asRounded(5).into(ivImg)
            ivImg.scaleType = ImageView.ScaleType.CENTER_CROP
            ivClose.visibility = View.VISIBLE
        }
        // The listener is set in both branches, but it can only fire where the close view is
        // visible, which is a cell with a local path.
        ivClose.setOnClickListener {
            // The add slot comes back when needed, and the submit button follows the image count.
            images.remove(t)
            activity.makeAdapterChanged()
            activity.refreshButtonStatus()
        }
    }
}
