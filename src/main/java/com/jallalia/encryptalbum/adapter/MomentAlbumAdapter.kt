/*
 * Binds a grouped RecyclerView of moment media. Each MomentGroupEntity becomes a date header and a
 * three-column grid of image or video thumbnails, and the last group also gets a footer while
 * hasMore is true. When that footer attaches to the window, callBack.loadMore fires once per
 * footer adapter position, and setHasMore(true) resets that guard for the next page. Thumbnail
 * clicks go to the lambda set through setItemClickListener. The selection lives in pickerList and
 * pickerHeader, and changes to it report the selected count through callBack.isSelect.
 */
package com.jallalia.encryptalbum.adapter

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.GsonUtils
import com.bumptech.glide.request.RequestOptions
import com.donkingliang.groupedadapter.adapter.GroupedRecyclerViewAdapter
import com.donkingliang.groupedadapter.holder.BaseViewHolder
import com.jallalia.encryptalbum.R
import com.jallalia.encryptalbum.bean.MomentGroupEntity
import com.jallalia.lib.api.arouter.AroProviderApi
import com.jallalia.lib.api.circle.BeanMomentMedia
import com.jallalia.lib.api.circle.MomentType
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.setOnDebouncedClickListener
import com.jallalia.lib.extend.visible
import com.jallalia.lib.imageload.GlideApp
import com.jallalia.lib.utlis.IntlUtils
import com.jallalia.utlis.DensityUtil
import com.jallalia.utlis.TimeUtils
import com.qmuiteam.qmui.widget.QMUIProgressBar
import com.tencent.mars.xlog.Mloger

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * mGroups is held by reference and every count is read from it on each call, so a caller that
 * changes the list must also notify the adapter.
 */
class MomentAlbumAdapter(context: Context, private val mGroups: List<MomentGroupEntity>) : GroupedRecyclerViewAdapter(context) {
    private var hasMore = true
    private var callBack: AlbumCallBack? = null
    private var itemClicker: ((BeanMomentMedia, View) -> Unit)? = null
    /**
     * These are lazy values computed once per adapter, so today and yesterday keep the dates from
     * their first use.
     */
    private val languge by lazy { IntlUtils.getLanguage() }
    private val today by lazy { TimeUtils.dataNow() }
    private val yesterday by lazy { TimeUtils.yesterday() }
    private val pickerList = mutableListOf<BeanMomentMedia>()
    private val pickerHeader = mutableListOf<String>()
    private var SELECTMODEL = pickerList.size
    /**
     * Pixel sizes are converted once and used for the grid cell margins.
     */
    val dp140 = DensityUtil.dp2px(mContext, 140)
    val dp10 = DensityUtil.dp2px(mContext, 10)
    val dp1 = DensityUtil.dp2px(mContext, 1)

    //避免无限循环调用
    var oldFooterPosition=-1

    override fun getHeaderLayout(viewType: Int): Int = R.layout.item_album_detail_header

    override fun getGroupCount(): Int = mGroups.size

    override fun getChildLayout(viewType: Int): Int = R.layout.item_album_detail_childer

    override fun getChildrenCount(groupPosition: Int): Int = mGroups[groupPosition].childs.size

    override fun getFooterLayout(viewType: Int): Int = R.layout.item_album_detail_footer

    override fun hasFooter(groupPosition: Int): Boolean {
        // With an empty mGroups the last index is -1, so no group gets a footer.
        return hasMore && groupPosition == mGroups.size - 1
    }

    /**
     * Every group gets a header unless the list is empty.
     */
    override fun hasHeader(groupPosition: Int): Boolean {
        if (mGroups.isEmpty()) {
            return false
        }
        return true
    }

    override fun onBindHeaderViewHolder(holder: BaseViewHolder, groupPosition: Int) {
        Mloger.e("------------------mGroups.size==>${mGroups.size}")
        // A position past the end of the list is skipped instead of throwing.
        if (mGroups.size <= groupPosition) return
        val moment = mGroups[groupPosition]
        val header = moment.header
        holder.get<TextView>(R.id.tv_time).run {
            holder.get<ImageView>(R.id.iv_select).gone()
            // Labels are Today and Yesterday; dates in the current year use a month-day format
            // picked by language; older dates use LOCALE_FORMAT_DAY for US English and the raw
            // dateStr otherwise.
            text = if (header.dateStr == today) {
                mContext.getString(R.string.album_today)
            } else if (header.dateStr == yesterday) {
                mContext.getString(R.string.album_yestoday)
            } else {
                if (TimeUtils.isThisYear(header.createTime)) {
                    "${TimeUtils.millis2String(header.createTime, if (languge == Locale.US.language) TimeUtils.DEFAULT_FORMAT_US_MD else TimeUtils.DEFAULT_FORMAT_MD)}"
                } else {
                    if (languge == Locale.US.language) "${TimeUtils.millis2String(header.createTime, TimeUtils.LOCALE_FORMAT_DAY)}" else header.dateStr
                }
            }
            Mloger.e("---------------header.createTime==>${header.createTime}")
            // Appends the short weekday name, using Locale.US for US English and the default
            // locale otherwise.
            text = "$text ${if (languge == Locale.US.language) SimpleDateFormat("EEE", Locale.US).format(Date(header.createTime)) else SimpleDateFormat("E").format(Date(header.createTime))}"
        }
    }

    override fun onBindChildViewHolder(holder: BaseViewHolder, groupPosition: Int, childPosition: Int) {
        val childs = mGroups[groupPosition].childs
        val media = childs[childPosition]
        holder.get<ConstraintLayout>(R.id.cl_parent).let {
            val iv = holder.get<ImageView>(R.id.iv_img)
            val cbPick = holder.get<ImageView>(R.id.cb_pick)
            val tvDuration = holder.get<TextView>(R.id.tv_duration)
            val qmuiPb = holder.get<QMUIProgressBar>(R.id.qmui_pb)
            val ivMask = holder.get<ImageView>(R.id.iv_mask)
            // Holders are recycled, so the mask and the checkbox are hidden again on every bind.
            ivMask.gone()
            cbPick.gone()
            // Example: childPosition 7 gives row 2, column 1, and with 8 children maxPx = 7/3 = 2,
            // so this cell is in the last row.
            val px = childPosition / 3
            val py = childPosition % 3
            val maxPx = (childs.size - 1) / 3 //最大行
            val top: Int = if (px == 0) dp10 else dp1 //第一行
            val bottom: Int
            // The last row of the last group gets dp140 only once no more pages remain; the last
            // rows of other groups get dp10 and inner rows get dp1.
            bottom = if (maxPx == px) { //最后一行
                if (!hasMore && groupPosition == mGroups.size - 1) {
                    dp140
                } else {
                    dp10
                }
            } else {
                dp1
            }
            var left = 0
            var right = 0 //x轴方向
            // Each column loses dp1*4/3 of width in total, so cells keep equal widths. With dp1 =
            // 3 the margins are 0+4, 2+2 and 4+0, which leaves gaps of 6 px between columns.
            when (py) {
                0 -> {
                    left = 0
                    right = dp1 * 4 / 3
                }
                1 -> {
                    left = dp1 * 2 / 3
                    right = left
                }
                2 -> {
                    left = dp1 * 4 / 3
                    right = 0
                }
            }
            // This cast needs the cl_parent view to sit inside a FrameLayout, or it throws
            // ClassCastException.
            val layoutParams = it.layoutParams as FrameLayout.LayoutParams
            layoutParams.setMargins(left, top, right, bottom)
            Mloger.d("Moment ${media.url} ---- ${media.getMeta(GsonUtils.getGson()).snapshotUrl}")
            // Images load media.url and videos load the snapshotUrl from their meta, each with its
            // own error drawable.
            GlideApp.with(mContext).load(if (isImage(media)) media.url else media.getMeta(GsonUtils.getGson()).snapshotUrl).apply(RequestOptions().error(if (isImage(media)) R.drawable.icon_illegal_picture else R.drawable.icon_illegal_video)).into(iv)
            qmuiPb.gone()
            if (!isImage(media)) {
                tvDuration.visible()
                // Only videos show a duration, formatted from the meta duration in milliseconds.
                tvDuration.text = TimeUtils.millis2String(media.getMeta(GsonUtils.getGson()).duration, TimeUtils.LOCALE_FORMAT_HM)
            } else {
                tvDuration.gone()
            }
            iv.setOnDebouncedClickListener {
                // Nothing happens if no click listener is set, and video clicks are dropped while
                // the call API reports a call in progress.
                itemClicker?.let { cl ->
                    if (MomentType.convert(media.type) == MomentType.VIDEO && AroProviderApi.getCallApi()?.isRtcCallIng() == true) return@setOnDebouncedClickListener
                    cl.invoke(media, iv)
                }
            }
        }
    }

    override fun onBindFooterViewHolder(holder: BaseViewHolder, groupPosition: Int) {
    }

    private fun isImage(media: BeanMomentMedia): Boolean {
        return MomentType.convert(media.type) == MomentType.IMAGE
    }

    /**
     * The selected count is simply the size of pickerList.
     */
    private fun getSELECTMODEL(): Int {
        return pickerList.size
    }

    /**
     * There is no duplicate check, so adding the same media twice counts it twice.
     */
    fun addPicker(albumBean: BeanMomentMedia) {
        pickerList.add(albumBean)
        callBack?.isSelect((getSELECTMODEL()))
    }

    /**
     * Removes the dateStr of each given media from pickerHeader but leaves pickerList alone, so
     * the count passed to isSelect does not drop here.
     */
    fun removePickerHeader(list: MutableList<BeanMomentMedia>) {
        list.forEach {
            val dateStr = it.dateStr
            if (pickerHeader.contains(dateStr)) {
                pickerHeader.remove(dateStr)
            }
        }
        callBack?.isSelect(getSELECTMODEL())
    }

    fun getPicker(): List<BeanMomentMedia> {
        return pickerList
    }

    fun getPickerHeader(): List<String> {
        return pickerHeader
    }

    /**
     * Neither the callback nor the views are notified, so the caller must refresh them.
     */
    fun clear() {
        pickerList.clear()
        pickerHeader.clear()
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        // Example: the footer attaches at 40 and triggers loadMore; if it scrolls away and
        // reattaches at 40, nothing happens; after a new page moves it to 70, it triggers again.
        if (holder.itemViewType == TYPE_FOOTER) {
            holder.adapterPosition.let {
                Mloger.e("---------------------------adapterPosition==$it----------oldFooterPosition==$oldFooterPosition")
                if (oldFooterPosition!=it) {
                    oldFooterPosition=it
                    callBack?.loadMore()
                }
            }
        }
    }

    fun setItemClickListener(itemClicker: (BeanMomentMedia, View) -> Unit) {
        this.itemClicker = itemClicker
    }

    /**
     * Passing true resets the guard so even the same footer position can load again; passing false
     * hides the footer through hasFooter.
     */
    fun setHasMore(hasMore: Boolean) {
        this.hasMore = hasMore
        if (hasMore) {
            oldFooterPosition = -1
        }
    }

    fun setCallBack(callBack: AlbumCallBack) {
        this.callBack = callBack
    }

    /**
     * Callback to the host: loadMore asks for the next page and isSelect receives the selected
     * count.
     */
    interface AlbumCallBack {
        fun loadMore()

        fun select(boolean: Boolean)

        fun isSelect(size: Int)
    }
}
