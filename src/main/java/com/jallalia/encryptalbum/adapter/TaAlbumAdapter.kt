/*
 * Shows album items in a grouped RecyclerView, where each group's children are laid out as blocks
 * of five cells: one leading cell followed by up to four thumbnails. The leading cell of a group's
 * first block shows the header's date, and the other leading cells stay empty. A year header
 * appears only when a group's formatted year differs from the previous group's. When the footer at
 * the very end is attached, the adapter asks the caller for the next page, passing the upload_at
 * of the last child of the last group. oldFooterPosition and hasMore stop the same footer from
 * asking twice.
 */
package com.jallalia.encryptalbum.adapter

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.StringUtils
import com.donkingliang.groupedadapter.adapter.GroupedRecyclerViewAdapter
import com.donkingliang.groupedadapter.holder.BaseViewHolder
import com.jallalia.encryptalbum.R
import com.jallalia.encryptalbum.bean.AlbumDetailBean
import com.jallalia.encryptalbum.bean.GroupEntity
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.visible
import com.jallalia.lib.imageload.ImageLoader
import com.jallalia.lib.utlis.IntlUtils
import com.jallalia.lib.widget.QMUIRadiusImageView2
import com.jallalia.utlis.TimeUtils

import java.util.Locale

class TaAlbumAdapter(context: Context, private val mGroups: List<GroupEntity>) : GroupedRecyclerViewAdapter(context) {

    /**
     * Receives the upload_at of the last loaded item as the cursor for the next page.
     */
    private var callBack: ((Long) -> Unit)? = null//分页加载
    private var itemClicker: ((AlbumDetailBean, View) -> Unit)? = null
    private val today by lazy { TimeUtils.dataNow() }
    private val yesterday by lazy { TimeUtils.yesterday() }
    private var hasMore = true //是否有下一页
    /**
     * Holds the highest footer adapter position that has already requested a page, so a footer
     * that re-attaches at or below it does nothing.
     */
    var oldFooterPosition = -1//防止重复加载

    fun setHasMore(hasMore: Boolean) {
        this.hasMore = hasMore
        // Only a new page that reports more data clears the guard, so a later footer position can
        // request again.
        if (hasMore)
            oldFooterPosition = -1
    }

    fun setCallBack(callBack: ((Long) -> Unit)?) {
        this.callBack = callBack
    }

    fun setItemClickListener(itemClicker: (AlbumDetailBean, View) -> Unit) {
        this.itemClicker = itemClicker
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        if (holder.itemViewType == GroupedRecyclerViewAdapter.TYPE_FOOTER) {
            // The check and the update of oldFooterPosition happen together, so one footer
            // position triggers at most one request.
            synchronized(this){
                val position = holder.adapterPosition
                if (position > oldFooterPosition)
                    // Only the footer in the adapter's last position counts, so footers of earlier
                    // groups never start a load.
                    if (position >= (itemCount - 1) && hasMore) {
                        oldFooterPosition = position
                        callBack?.invoke(mGroups[mGroups.lastIndex].childs[mGroups[mGroups.lastIndex].childs.lastIndex].upload_at)
                    }
            }
        }
    }

    override fun getHeaderLayout(viewType: Int): Int {
        return R.layout.item_ta_album_header
    }

    override fun getChildLayout(viewType: Int): Int {
        return R.layout.item_ta_album_childer
    }

    override fun getFooterLayout(viewType: Int): Int {
        return R.layout.item_ta_album_footer
    }


    override fun getGroupCount(): Int {
        return mGroups.size
    }

    override fun getChildrenCount(groupPosition: Int): Int {
        val pList = mGroups[groupPosition].childs
        // Adds one leading cell for every started group of four. For example, 9 children give
        // remainder 1, so brandCount is 9/4+1 = 3 and the count is 12.
        val remainder = pList.size % 4
        val brandCount: Int =
            if (remainder > 0) {
                pList.size / 4 + 1
            } else {
                pList.size / 4
            }
        return pList.size + brandCount
    }

    override fun onBindHeaderViewHolder(holder: BaseViewHolder?, groupPosition: Int) {
        val tvTime = holder?.get(R.id.tv_time) as TextView?
        if (groupPosition == 0) {
            tvTime?.gone()
        } else {
            tvTime?.visible()
            val stringYyyyYear = StringUtils.getString(R.string.album_yyyy_year)
            val time = TimeUtils.getYearTime(mGroups[groupPosition].header.upload_at, stringYyyyYear)
            tvTime?.text = time
        }
    }

    /**
     * Later groups get a year header only when their year string differs from the previous
     * group's.
     */
    override fun hasHeader(groupPosition: Int): Boolean {
        return if (groupPosition == 0) {
            true
        } else {
            val stringYyyyYear = StringUtils.getString(R.string.album_yyyy_year)
            val time = TimeUtils.getYearTime(mGroups[groupPosition].header.upload_at, stringYyyyYear)
            val time2 = TimeUtils.getYearTime(mGroups[groupPosition - 1].header.upload_at, stringYyyyYear)
            time != time2
        }
    }

    override fun hasFooter(groupPosition: Int): Boolean {
        return true
    }

    override fun onBindFooterViewHolder(holder: BaseViewHolder?, groupPosition: Int) {

    }

    override fun onBindChildViewHolder(holder: BaseViewHolder?, groupPosition: Int, childPosition: Int) {
        val clParent = holder?.get(R.id.cl_parent) as ConstraintLayout?
        val ivImg = holder?.get(R.id.iv_img) as QMUIRadiusImageView2?
        val tvDuration = holder?.get(R.id.tv_duration) as TextView?
        val tvTime = holder?.get(R.id.tv_time) as TextView?
        val group = mGroups[groupPosition]
        // Children come in blocks of five, and i == 0 marks a block's leading cell. For
        // thumbnails, pIndex maps back into childs. For example, childPosition 7 gives i = 2 and
        // pIndex = 1*4+2-1 = 5, and childPosition 11 gives pIndex 8.
        val i = childPosition % 5
        val pIndex = childPosition / 5 * 4 + i - 1
        if (childPosition == 0) {
            //时间条目
            ivImg?.gone()
            tvDuration?.gone()
            tvTime.visible()
            with(group.header) {
                tvTime?.apply {
                    // today and yesterday are computed lazily once per adapter, so the comparison
                    // uses the dates from the first bind.
                    text = if (this@with.date_str == today) {//今天
                        mContext.getString(R.string.album_today)
                    } else if (date_str == yesterday) {//昨天
                        mContext.getString(R.string.album_yestoday)
                    } else {//其他
                        val MM_dd = if (IntlUtils.language == Locale.US.language)
                            TimeUtils.millis2String(upload_at, TimeUtils.DEFAULT_FORMAT_US_MOUTH)
                        else
                            TimeUtils.millis2String(upload_at, TimeUtils.DEFAULT_FORMAT_MOUTH2)
                        val yyyy = TimeUtils.millis2String(upload_at, TimeUtils.DEFAULT_FORMAT_DAY2)
                        val info = "$yyyy $MM_dd"
                        SpannableString(info).apply {
                            // The text from the end of the year to the end of the string,
                            // including the space, is drawn at 12dp.
                            setSpan(AbsoluteSizeSpan(12, true), yyyy.length, info.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        }
                    }
                }
            }
        } else if (i == 0) {
            //缩略图第一项
            ivImg?.gone()
            tvDuration?.gone()
            tvTime?.gone()
        } else {
            //缩略图子项
            ivImg?.visible()
            tvTime?.gone()
            tvDuration?.gone()

            val bean = group.childs[pIndex]
            ivImg?.apply {
                ImageLoader.with(mContext)
                    .url(if (bean.type == 100) bean.src else bean.cover_src)
                    .zoom()
                    .into(this)
            }
            // Only type 200 shows a duration label, formatted from video_len.
            if (bean.type == 200) {
                tvDuration?.visible()
                tvDuration?.text = TimeUtils.millis2String(bean.video_len.toLong(), TimeUtils.LOCALE_FORMAT_HM)
            } else {
                tvDuration?.gone()
            }
        }

        clParent?.setOnClickListener {
            // Leading cells, including the date cell, ignore clicks. Thumbnail clicks reuse the
            // same pIndex mapping to pass the bean and its image view to itemClicker.
            if (i == 0) return@setOnClickListener
            if (ivImg == null) return@setOnClickListener
            val bean = group.childs[pIndex]
            itemClicker?.invoke(bean, ivImg)
        }
    }

}
