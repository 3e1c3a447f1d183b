/*
 * Binds album items grouped by date to a grouped RecyclerView: each group gets a date header, its
 * children are laid out as a three-column grid of thumbnails, and the last group gets a footer
 * while more pages are expected. In selection mode, taps on children and headers edit two shared
 * lists: pickerList holds the picked beans and pickerheader holds the date_str of groups whose
 * header is marked. Every change is reported through AlbumCallBack with the new picked count.
 * Upload progress for items with a nonzero dbId is read from ProgressTask. When the footer
 * attaches at a new adapter position, loadMore is requested.
 */
package com.jallalia.encryptalbum.adapter

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.donkingliang.groupedadapter.adapter.GroupedRecyclerViewAdapter
import com.donkingliang.groupedadapter.holder.BaseViewHolder
import com.jallalia.encryptalbum.R
import com.jallalia.encryptalbum.bean.AlbumDetailBean
import com.jallalia.encryptalbum.bean.GroupEntity
import com.jallalia.encryptalbum.enum_.UploadStatus.upFail
import com.jallalia.encryptalbum.enum_.UploadStatus.upFailData
import com.jallalia.encryptalbum.enum_.UploadStatus.upSussData
import com.jallalia.encryptalbum.enum_.UploadStatus.upWait
import com.jallalia.encryptalbum.task.ProgressTask
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.setOnDebouncedClickListener
import com.jallalia.lib.extend.visible
import com.jallalia.lib.imageload.ImageLoader
import com.jallalia.lib.utlis.IntlUtils
import com.jallalia.utlis.DensityUtil
import com.jallalia.utlis.TimeUtils
import com.qmuiteam.qmui.widget.QMUIProgressBar
import com.tencent.mars.xlog.Mloger
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * mGroups is kept by reference and read on every count and bind, so changes the caller makes to
 * that list show only after a notify call.
 */
class AlbumDetailAdapter(context: Context, private val mGroups: List<GroupEntity>) :
    GroupedRecyclerViewAdapter(context) {
    private var callBack: AlbumCallBack? = null
    private var selectMode: Boolean = false

    /**
     * Renaming the setter for the JVM avoids a clash with the setSelect(Boolean) function, which
     * has the same JVM signature; assigning isSelect from Kotlin still goes through setSelect.
     */
    @set:JvmName("changeSelect")
    var isSelect: Boolean
        get() = selectMode
        set(b) = setSelect(b)
    /**
     * Turning selection off drops every picked item and header mark. In both directions the
     * callback gets the new mode and the whole list rebinds, so checkboxes and header icons appear
     * or hide.
     */
    fun setSelect(b: Boolean) {
        this.selectMode = b
        if (!b) {
            clear()
        }
        callBack?.select(selectMode)
        notifyDataSetChanged()
    }

    private var hasMore = true
    /**
     * Resetting oldFooterPosition to -1 lets the footer request loadMore again even if it
     * reattaches at the same adapter position; with false, hasFooter stops showing the footer at
     * all.
     */
    fun setHasMore(morePage: Boolean) {
        this.hasMore = morePage
        if (morePage) {
            oldFooterPosition = -1
        }
    }

    private var itemClicker: ((album_items: AlbumDetailBean, view: View) -> Unit)? = null
    private val pickerList = mutableListOf<AlbumDetailBean>()
    /**
     * Only header marks matching the given items' date_str are dropped; pickerList is left as is,
     * so the reported count does not change and nothing rebinds.
     */
    fun removePickerheader(list: List<AlbumDetailBean>) {
        list.forEach {
            if (pickerheader.contains(it.date_str)) {
                pickerheader.remove(it.date_str)
            }
        }
        callBack?.isSelect(getPickerCount())
    }

    /**
     * Header marks are matched by date_str, so groups sharing a date_str share one mark.
     */
    private val pickerheader = mutableListOf<String>()
    /**
     * Adds without a duplicate check, does not update header marks and does not rebind.
     */
    fun addPicker(albumBean: AlbumDetailBean) {
        pickerList.add(albumBean)
        callBack?.isSelect(getPickerCount())
    }

    fun getPicker() = pickerList
    fun getPickerHeader() = pickerheader
    /**
     * These getters give Java callers the same mutable lists as getPicker and getPickerHeader,
     * under the names picker() and pickerHeader().
     */
    val picker @JvmName("picker") get() = pickerList
    val pickerHeader @JvmName("pickerHeader") get() = pickerheader
    /**
     * Neither notifies the adapter nor calls the callback; setSelect(false) relies on this and
     * does both itself.
     */
    fun clear() {
        pickerList.clear()
        pickerheader.clear()
    }


    /**
     * Being lazy, the language and the today/yesterday values below are read once at first header
     * bind, so later changes while this adapter lives are not seen.
     */
    private val languge by lazy {
        IntlUtils.getLanguage()
    }

    private val today by lazy {
        // 如果相册今天有数据，需要展示今天字样，而不显示时间
        TimeUtils.dataNow()
    }
    private val yesterday by lazy {
        TimeUtils.yesterday()
    }

    private fun getPickerCount(): Int {
        return pickerList.size
    }

    /**
     * Every group gets a header as long as the list is non-empty.
     */
    override fun hasHeader(groupPosition: Int): Boolean {
        return mGroups.isNotEmpty()
    }

    override fun getHeaderLayout(viewType: Int): Int {
        return R.layout.item_album_detail_header
    }

    override fun getGroupCount(): Int {
        return mGroups.size
    }

    override fun getChildLayout(viewType: Int): Int {
        return R.layout.item_album_detail_childer
    }

    override fun getChildrenCount(groupPosition: Int): Int {
        return mGroups[groupPosition].childs.size
    }

    /**
     * The footer sits only after the last group and only while hasMore is true.
     */
    override fun hasFooter(groupPosition: Int): Boolean {
        return hasMore && groupPosition == mGroups.size - 1
    }

    override fun getFooterLayout(viewType: Int): Int {
        return R.layout.item_album_detail_footer
    }

    /**
     * Label choice: date_str equal to today or yesterday gives a fixed string. Otherwise, a date
     * in the current year is formatted month-day, with a US pattern when the language is "en".
     * Older dates use LOCALE_FORMAT_DAY for "en" and the raw date_str for other languages. The
     * weekday is then appended, e.g. "<month-day> Mon".
     */
    override fun onBindHeaderViewHolder(holder: BaseViewHolder, groupPosition: Int) {
        Mloger.e("------------------mGroups.size==>${mGroups.size}")
        // Skips a bind for a group position no longer in mGroups.
        if (mGroups.size <= groupPosition) {
            return
        }
        val header = mGroups[groupPosition].header
        val title_view = holder.get<TextView>(R.id.tv_time)
        val image_view = holder.get<ImageView>(R.id.iv_select)
        val cl_date = holder.get<ConstraintLayout>(R.id.cl_date)
        title_view.text = when (header.date_str) {
            today -> {
                mContext.getString(R.string.album_today)
            }

            yesterday -> {
                mContext.getString(R.string.album_yestoday)
            }

            else -> {
                if (TimeUtils.isThisYear(header.upload_at)) {
                    var format = TimeUtils.DEFAULT_FORMAT_MD
                    if (languge == Locale.US.language) {
                        format = TimeUtils.DEFAULT_FORMAT_US_MD
                    }
                    TimeUtils.millis2String(header.upload_at, format)
                } else {
                    if (languge == Locale.US.language) {
                        TimeUtils.millis2String(header.upload_at, TimeUtils.LOCALE_FORMAT_DAY)
                    } else {
                        header.date_str
                    }
                }
            }
        }
        Mloger.e("---------------header.upload_at==>${header.upload_at}")
        // 显示周
        title_view.text = buildString {
            append("${title_view.text} ")
            append(
                if (languge == Locale.US.language) {
                    SimpleDateFormat("EEE", Locale.US).format(Date(header.upload_at))
                } else {
                    // Without a locale argument, the weekday name follows the device's default
                    // locale.
                    SimpleDateFormat("E").format(Date(header.upload_at))
                }
            )
        }
        if (isSelect) {
            image_view.visible()
        } else {
            image_view.gone()
        }
        // The icon is set from pickerheader even while hidden, so it is correct as soon as
        // selection mode shows it.
        if (pickerheader.contains(header.date_str)) {
            image_view.setImageResource(R.drawable.album_icon_selected)
        } else {
            image_view.setImageResource(R.drawable.album_icon_unselect)
        }


        // In selection mode, a header tap toggles the whole group: a marked group is unmarked and
        // all its children are removed from pickerList. An unmarked group is marked and gets every
        // child not yet picked and not waiting to upload. If no child qualifies, nothing changes
        // and the header stays unmarked. groupPosition is captured at bind time.
        cl_date.setOnClickListener {
            if (isSelect) {
                if (pickerheader.contains(header.date_str)) {
                    pickerheader.remove(header.date_str)
                    pickerList.removeAll(mGroups[groupPosition].childs)
                    callBack?.isSelect(getPickerCount())
                    notifyDataSetChanged()
                } else {
                    //add select all
                    val items = mGroups[groupPosition].childs.filter {
                        !pickerList.contains(it) && it.uploadStatus != upWait
                    }
                    if (items.isEmpty()) {
                        return@setOnClickListener
                    }
                    pickerheader.add(header.date_str)
                    pickerList.addAll(items)
                    callBack?.isSelect(getPickerCount())
                    notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * Pixel sizes are computed once from mContext when the adapter is built.
     */
    val dp140 = DensityUtil.dp2px(mContext, 140)
    val dp10 = DensityUtil.dp2px(mContext, 10)
    val dp1 = DensityUtil.dp2px(mContext, 1)

    override fun onBindChildViewHolder(holder: BaseViewHolder, groupPosition: Int, childPosition: Int) {
        val chlids = mGroups[groupPosition].childs
        val bean = chlids[childPosition]
        val clParent = holder.get<ConstraintLayout>(R.id.cl_parent)
        val iv_img = holder.get<ImageView>(R.id.iv_img)
        val cb_pick = holder.get<ImageView>(R.id.cb_pick)
        val tv_mask = holder.get<TextView>(R.id.tv_duration)
        val qmui_pb = holder.get<QMUIProgressBar>(R.id.qmui_pb)
        val iv_mask = holder.get<ImageView>(R.id.iv_mask)
        iv_mask.gone()


        // Example with 7 children: z = 2 and child 4 gives x = 1, y = 1, so top and bottom are
        // dp1. Child 6 is in the last row, so its bottom margin is dp10. The exception is the
        // final group when no pages remain and selection is off, where dp140 leaves room below the
        // grid.
        val x = childPosition / 3 //当前在第几行
        val y = childPosition % 3 //当前在第几列

        val z = (chlids.size - 1) / 3 //最后一行是第几行

        var top = if (x == 0) dp10 else dp1
        var bottom =
            if (z == x) {
                if (hasMore.not() && groupPosition == mGroups.size - 1 && !isSelect) {
                    dp140
                } else {
                    dp10
                }
            } else {
                dp1
            }
        val left: Int
        val right: Int
        // Each column gives up 4/3 of dp1 in total (4/3 on one side for the outer columns, 2/3 on
        // both sides for the middle one), so the three cells stay the same width.
        when (y) {
            0 -> {
                right = dp1 * 4 / 3
                left = 0
            }

            1 -> {
                right = dp1 * 2 / 3
                left = dp1 * 2 / 3
            }

            else -> {
                right = 0
                left = dp1 * 4 / 3
            }
        }

        val layoutParams = clParent.layoutParams
        // This cast requires the cl_parent view's parent in the child layout to be a FrameLayout;
        // otherwise it throws ClassCastException.
        val params = layoutParams as FrameLayout.LayoutParams
        params.setMargins(left, top, right, bottom)


        // Type 100 loads src and other types load cover_src. When status is 50, a placeholder
        // drawable is shown instead: a video one for type 200 and a picture one otherwise.
        val url = if (bean.type == 100) bean.src else bean.cover_src
        if (bean.status == 50) {
            if (bean.type == 200) {
                iv_img.setImageResource(R.drawable.icon_illegal_video)
            } else {
                iv_img.setImageResource(R.drawable.icon_illegal_picture)
            }
        } else {
            ImageLoader.with(mContext).url(url).into(iv_img)
        }


        // Items with a nonzero dbId show upload state: progress while waiting or upSussData, a
        // fail overlay on failure, and otherwise the type 200 duration. Items with dbId 0 show
        // only the duration, and only for type 200 items whose status is not 50.
        if (bean.dbId != 0L) {

            tv_mask.gone()
            // The percent is a fraction scaled to the bar, e.g. 0.42 becomes 42. The tag stores
            // dbId so the listener only moves the bar while this recycled view still shows that
            // same id.
            if (bean.uploadStatus == upWait || bean.uploadStatus == upSussData) {
                qmui_pb.visible()
                //更新当前每一项的进度
                qmui_pb.setProgress(
                    (ProgressTask.getInstance().getPercent(bean.dbId) * 100).toInt(), false
                )
                qmui_pb.tag = bean.dbId
                ProgressTask.getInstance().getBack(bean.dbId)?.setOnProgressListener { path_id, p ->
                    Mloger.e(" 进度  当前正在上传的id:($path_id)- 控件id:(${qmui_pb.tag})")
                    if (qmui_pb.tag == path_id) {
                        val progress = (p * 100).toInt()
                        qmui_pb.setProgress(progress, false)
                    }
                }

                qmui_pb.setQMUIProgressBarTextGenerator { progressBar, value, maxValue ->
                    "$value%"
                }
            } else if (bean.uploadStatus == upFail || bean.uploadStatus == upFailData) {
                qmui_pb.gone()
                iv_mask.visible()
                iv_mask.setImageResource(R.drawable.icon_album_upload_fail)
            } else {
                qmui_pb.gone()
                if (bean.type == 200) {
                    tv_mask.visible()
                    tv_mask.text = TimeUtils.millis2String(bean.video_len.toLong(), TimeUtils.LOCALE_FORMAT_HM)
                } else {
                    tv_mask.gone()
                }
            }
        } else {
            qmui_pb.gone()
            if (bean.type == 200) {
                if (bean.status == 50) {
                    tv_mask.gone()
                } else {
                    tv_mask.visible()
                    tv_mask.text = TimeUtils.millis2String(bean.video_len.toLong(), TimeUtils.LOCALE_FORMAT_HM)
                }
            } else {
                tv_mask.gone()
            }
        }




        // In selection mode, items waiting to upload ignore taps. Deselecting removes the item,
        // clears its group's mark and rebinds all, and also rebinds all when nothing is left
        // picked. Selecting adds the item and marks the header once every non-waiting child is
        // picked.
        iv_img.setOnDebouncedClickListener {
            if (isSelect) {
                if (bean.uploadStatus == upWait) {
                    //正在上传的数据不可以点击
                    return@setOnDebouncedClickListener
                }
                if (pickerList.contains(bean)) {
                    pickerList.remove(bean)
                    callBack?.isSelect(getPickerCount())
                    cb_pick.setImageResource(R.drawable.album_icon_unselect)

                    if (pickerheader.contains(bean.date_str)) {
                        pickerheader.remove(bean.date_str)
                        notifyDataSetChanged()
                    }

                    if (pickerList.size == 0) {
                        notifyDataSetChanged()
                    }
                } else {
                    pickerList.add(bean)
                    callBack?.isSelect(getPickerCount())
                    cb_pick.setImageResource(R.drawable.album_icon_selected)

                    //选中的内容够了
                    val strings = mGroups[groupPosition].childs.filter { it.uploadStatus != upWait }
                    // The header is marked only when every child of the group is picked, leaving
                    // out any child still waiting to upload.
                    if (pickerList.containsAll(strings)) {
                        pickerheader.add(bean.date_str)
                        notifyDataSetChanged()
                    }
                }
            } else {
                // A null uploadStatus counts as upFail here, so such items still open; only
                // waiting items are blocked before itemClicker gets the bean and the image view.
                if (bean.uploadStatus ?: upFail == upWait) {
                    //正在上传的数据不可以点击
                    return@setOnDebouncedClickListener
                }
                itemClicker?.invoke(bean, iv_img)
            }
        }
        // Outside selection mode, a long press enters it, which clears and rebinds everything,
        // then picks this item unless it is waiting; the press is consumed either way. In
        // selection mode it returns false, leaving the press unconsumed.
        iv_img.setOnLongClickListener {
            if (isSelect) {
                return@setOnLongClickListener false
            } else {
                setSelect(true)
                if (bean.uploadStatus ?: upFail == upWait) {
                    //正在上传的数据不可以点击
                    return@setOnLongClickListener true
                }
                pickerList.add(bean)
                callBack?.isSelect(getPickerCount())
                cb_pick.setImageResource(R.drawable.album_icon_selected)

                //选中的内容够了
                val strings = mGroups[groupPosition].childs.filter { it.uploadStatus != upWait }
                if (pickerList.containsAll(strings)) {
                    pickerheader.add(bean.date_str)
                    // Only this group is rebound here, since setSelect has already rebound the
                    // whole list.
                    notifyGroupChanged(groupPosition)
                }
            }
            true
        }

        // The checkbox shows only in selection mode and never on waiting items; its icon always
        // follows pickerList membership.
        if (isSelect) {
            if (bean.uploadStatus ?: upFail == upWait) {
                cb_pick.gone()
            } else {
                cb_pick.visible()
            }
        } else {
            cb_pick.gone()
        }

        if (pickerList.contains(bean)) {
            cb_pick.setImageResource(R.drawable.album_icon_selected)
        } else {
            cb_pick.setImageResource(R.drawable.album_icon_unselect)
        }

    }

    /**
     * Holds the adapter position of the last footer that triggered loadMore, so scrolling the same
     * footer back into view does not request the page twice.
     */
    var oldFooterPosition = -1
    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        // TYPE_FOOTER comes from the grouped adapter base class.
        if (holder.itemViewType == TYPE_FOOTER) {
            val position = holder.adapterPosition
            Mloger.e("---------------------------adapterPosition==$position----------oldFooterPosition==$oldFooterPosition")
            if (oldFooterPosition != position) {
                oldFooterPosition = position
                callBack?.loadMore()
            }
        }
    }

    /**
     * The footer has no data to bind; its only job is to trigger loadMore on attach.
     */
    override fun onBindFooterViewHolder(holder: BaseViewHolder?, groupPosition: Int) {
    }

    fun setItemClickListener(click: (album_items: AlbumDetailBean, view: View) -> Unit) {
        this.itemClicker = click
    }

    fun setCallBack(callBack: AlbumCallBack) {
        this.callBack = callBack
    }


    /**
     * loadMore fires when the footer attaches at a new position, select gets the new selection
     * mode, and isSelect gets the current number of picked items.
     */
    interface AlbumCallBack {
        fun loadMore()
        fun select(isSelect: Boolean)
        fun isSelect(count: Int)
    }
}
