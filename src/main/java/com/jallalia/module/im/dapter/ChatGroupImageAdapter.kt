/*
 * Shows photo albums as a grouped grid: each album gets a header with its author, time, photo
 * count and optional caption, followed by its images laid out three per row. Selection mode is
 * turned on through isSelect or by long-pressing an image. While it is on, pickerList holds the
 * picked images and pickerheader holds the ids of albums whose images are all picked. Header taps,
 * image taps, addAll and clear each update both lists and report the picked count through
 * AlbumCallBack.isSelect. Switching the mode reports through select, and outside selection mode a
 * tap goes to the item click listener.
 */
package com.jallalia.module.im.dapter

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.donkingliang.groupedadapter.adapter.GroupedRecyclerViewAdapter
import com.donkingliang.groupedadapter.holder.BaseViewHolder
import com.jallalia.im.basic.bean.BeanGroupAlbum
import com.jallalia.im.basic.bean.BeanImg
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.setOnDebouncedClickListener
import com.jallalia.lib.extend.visible
import com.jallalia.lib.imageload.GlideApp
import com.jallalia.lib.imageload.ImageLoader
import com.jallalia.module.im.R
import com.jallalia.utlis.DensityUtil

class ChatGroupImageAdapter(
    val context: Context,
    val mGroups: List<BeanGroupAlbum>
) : GroupedRecyclerViewAdapter(context) {

    /**
     * Every assignment, even to the same value, calls select and redraws all rows; assigning false
     * first empties both selection lists.
     */
    var isSelect = false
        /**
         * Renaming the setter avoids a JVM signature clash with the setSelect(Boolean) function
         * below.
         */
        @JvmName("isSelectValue") set(value) {
            field = value
            if (field.not()) {
                clear()
            }
            callBack?.select(field)
            notifyDataSetChanged()
        }

    fun setSelect(select: Boolean) {
        isSelect = select
    }
    private var itemClicker: ((BeanImg, View) -> Unit)? = null

    private val pickerList = mutableListOf<BeanImg>()
    private val pickerheader = mutableListOf<Long>()
    /**
     * Each read returns the current picked-image count, which is the number passed to
     * callBack.isSelect.
     */
    private var selectModel = 0
        get() =  pickerList.size

    /**
     * Pixel sizes used for the gaps between grid cells.
     */
    val dp10 = DensityUtil.dp2px(mContext, 10)
    val dp1 = DensityUtil.dp2px(mContext, 1)


    override fun getHeaderLayout(viewType: Int): Int {
        return R.layout.item_group_image_header
    }

    override fun getChildLayout(viewType: Int): Int {
        return R.layout.item_group_image
    }

    override fun getChildrenCount(groupPosition: Int): Int {
        return mGroups[groupPosition].images.size
    }

    override fun getFooterLayout(viewType: Int): Int {
        // Never inflated, since hasFooter always returns false.
        return 0
    }

    override fun getGroupCount(): Int {
        return mGroups.size
    }

    override fun hasFooter(groupPosition: Int): Boolean = false

    override fun hasHeader(groupPosition: Int): Boolean = true

    override fun onBindHeaderViewHolder(holder: BaseViewHolder, groupPosition: Int) {
        val ivs: ImageView = holder.get(R.id.iv_select)
        val data = mGroups[groupPosition]
        with(data) {
            holder.setText(R.id.tv_time, createTime)
            holder.setText(R.id.tv_count, context.getString(R.string.im_upload_x_photo, this.images.size))
            holder.setText(R.id.tv_content, content)
            holder.setText(R.id.tv_name, userName)
            holder.setVisible(R.id.tv_content, content.isNotEmpty())
            ImageLoader.loadAvatar(userIcon, holder.get(R.id.iv_avatar))
        }
        if (isSelect)
            ivs.visible()
        else
            ivs.gone()
        // The header check icon shows whether this album's id is in pickerheader.
        if (pickerheader.contains(data.albumId)) {
            ivs.setImageResource(com.jallalia.encryptalbum.R.drawable.btn_select)
        } else {
            ivs.setImageResource(com.jallalia.encryptalbum.R.drawable.btn_unchecked)
        }

        ivs.setOnClickListener {
            if (!isSelect) return@setOnClickListener

            if (pickerheader.contains(data.albumId)) {
                //移除
                pickerheader.remove(data.albumId)
                // Unpicking an album also drops images that were picked one by one within it.
                pickerList.removeAll(data.images)
                callBack?.isSelect(selectModel)

                notifyDataSetChanged()
            } else {
                //添加（防止重复）
                val list = data.images.filter {
                    !pickerList.contains(it)
                }
                if (list.isEmpty())
                    return@setOnClickListener

                pickerheader.add(data.albumId)
                pickerList.addAll(list)
                callBack?.isSelect(selectModel)
                notifyDataSetChanged()
            }
        }

    }

    /**
     * Does not redraw rows itself; the isSelect setter calls notifyDataSetChanged after calling
     * this.
     */
    fun clear() {
        pickerList.clear()
        pickerheader.clear()
        callBack?.isSelect(selectModel)
    }

    fun setCallBack(callBack: AlbumCallBack) {
        this.callBack = callBack
    }

    private var callBack: AlbumCallBack? = null

    interface AlbumCallBack {
        fun isSelect(size: Int)
        fun select(isSelect: Boolean)
    }

    override fun onBindChildViewHolder(
        holder: BaseViewHolder,
        groupPosition: Int,
        childPosition: Int
    ) {
        val dataList = mGroups[groupPosition].images


        val ivs: ImageView = holder.get(R.id.iv_img)
        val cl: ConstraintLayout = holder.get(R.id.cl_parent)
        val cb: ImageView = holder.get(R.id.cb_pick)

        val data = mGroups[groupPosition].images[childPosition]

        // Example with 7 images: childPosition 4 gives raw 1 and col 1, and mraw is 6 / 3 = 2.
        // Only rows 0 and 2 get the wider dp10 top or bottom margin.
        val raw = childPosition / 3
        val col = childPosition % 3
        val mraw = (dataList.size - 1) / 3


        //定义头与尾
        val rawT = if (raw == 0) dp10 else dp1
        val rawB = if (mraw == raw) dp10 else dp1

        //定义左右
        val colR: Int
        val colL: Int

        // Column 0 takes 4/3 of dp1 on the right, column 1 takes 2/3 on each side and column 2
        // takes 4/3 on the left. Each gap is then two dp1 wide and each cell loses the same width;
        // with dp1 = 3 the margins are 4, 2 and 2, and 4.
        when (col) {
            0 -> {
                colL = 0
                colR = dp1 * 4 / 3
            }
            1 -> {
                colL = dp1.times(2) / 3
                colR = dp1.times(2) / 3
            }
            2 -> {
                colL = dp1 * 4 / 3
                colR = 0
            }
            else -> {
                colR = 0
                colL = 0
            }
        }
        //设置间隔
        val lp = cl.layoutParams as FrameLayout.LayoutParams
        // Margins are set again on every bind because recycled holders keep old layout params.
        lp.setMargins(colL, rawT, colR, rawB)

        setImageView(data.image, ivs)

        // In selection mode a tap toggles this image and updates this holder's check icon
        // directly, without a redraw.
        ivs.setOnDebouncedClickListener(action = {
            if (isSelect) {
                //编辑模式
                if (pickerList.contains(data)) {
                    //移除
                    pickerList.remove(data)
                    callBack?.isSelect(selectModel)
                    cb.setImageResource(R.drawable.btn_unchecked)
                    //移除标题图片选择
                    if (pickerheader.contains(mGroups[groupPosition].albumId)) {
                        pickerheader.remove(mGroups[groupPosition].albumId)
                        notifyDataSetChanged()
                    }
                    if (pickerList.size == 0)
                        notifyDataSetChanged()

                } else {
                    //添加
                    pickerList.add(data)
                    callBack?.isSelect(selectModel)
                    cb.setImageResource(R.drawable.btn_select)
                    //标题全选图片选择
                    if (pickerList.containsAll(mGroups[groupPosition].images)) {
                        pickerheader.add(mGroups[groupPosition].albumId)
                        notifyDataSetChanged()
                    }
                }
            } else {
                itemClicker?.invoke(data, ivs)
            }

        })

        // Outside selection mode a long press turns the mode on through the setter, which redraws
        // and reports select(true), and then picks the pressed image. In selection mode it returns
        // false, so the press is not consumed.
        ivs.setOnLongClickListener {
            if (isSelect) false else {
                this.isSelect = true
                //添加
                pickerList.add(data)
                callBack?.isSelect(selectModel)
                cb.setImageResource(R.drawable.btn_select)
                //标题全选图片选择
                if (pickerList.containsAll(mGroups[groupPosition].images)) {
                    pickerheader.add(mGroups[groupPosition].albumId)
                    // Only this group is refreshed so that its header shows the album as picked.
                    notifyGroupChanged(groupPosition)
                }
                true
            }
        }

        //选择按钮
        if (isSelect)
            cb.visible()
        else
            cb.gone()
        // The check state is read again from pickerList on every bind, because holders are reused
        // across images.
        if (pickerList.contains(data))
            cb.setImageResource(R.drawable.btn_select)
        else
            cb.setImageResource(R.drawable.btn_unchecked)


    }

    private fun setImageView(url: String, iv: ImageView) {
        GlideApp.with(mContext)
            .load(url)
            .placeholder(com.jallalia.lib.imageload.R.drawable.app_default_img_c)
            .error(com.jallalia.lib.imageload.R.drawable.app_default_img_c)
            .into(iv)
    }

    fun setItemClickListener(itemClicker: (BeanImg, View) -> Unit) {
        this.itemClicker = itemClicker
    }

    override fun onBindFooterViewHolder(holder: BaseViewHolder, groupPosition: Int) {}


    /**
     * Replaces any earlier selection with every image of every album, and marks every album as
     * picked.
     */
    fun addAll() {
        pickerheader.clear()
        pickerList.clear()

        mGroups.forEach {
            pickerheader.add(it.albumId)
            pickerList.addAll(it.images)
        }
        callBack?.isSelect(selectModel)
        notifyDataSetChanged()
    }


    /**
     * Returns the adapter's own list, so changes the caller makes also change the selection state.
     */
    fun getPicker(): MutableList<BeanImg> {
        return pickerList
    }

    fun getPickerHeader(): List<Long> {
        return pickerheader
    }


}
