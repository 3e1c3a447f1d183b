// Stand-in for XRecyclerView (com.jcodecraeer.xrecyclerview.XRecyclerView, not served): a RecyclerView whose
// adapter is wrapped, as the library lays its rows out: the refresh header row (row 0, empty here), the header
// views, the caller's rows, the load-more footer. A row's adapter position counts these rows, and the caller's
// notify calls give positions the same way (the library hands them on unchanged). Scrolling to the last item
// calls LoadingListener.onLoadMore; pulling down past the top calls onRefresh. The footer is a TextView with the
// texts set through setFootViewText, or the caller's own view told through CustomFooterViewCallBack.
package com.jcodecraeer.xrecyclerview

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

open class XRecyclerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : RecyclerView(context, attrs, defStyle) {

    interface LoadingListener {
        fun onRefresh()
        fun onLoadMore()
    }

    private var loadingListener: LoadingListener? = null
    private var pullRefreshEnabled = true
    private var loadingMoreEnabled = true
    private var isLoadingData = false
    private var isNoMore = false
    private var isRefreshing = false
    private var loadingMoreProgressStyle = 0
    private val headerViews = ArrayList<View>()
    private var loadingText = "Loading..."
    private var noMoreText = "No more"
    private var footView: View = TextView(context).apply {
        gravity = Gravity.CENTER
        val pad = (12 * resources.displayMetrics.density).toInt()
        setPadding(pad, pad, pad, pad)
        layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        visibility = View.GONE
    }
    private var footerCallBack: CustomFooterViewCallBack? = null
    /**
     * This row stays at zero height and nothing resizes it, so a pull shows no header, unlike the
     * library, whose arrow header grows as the finger moves and shows the refresh state.
     */
    private val refreshHeader = View(context).apply { layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0) }
    private var wrapAdapter: WrapAdapter? = null
    private var lastY = -1f
    private var pullDistance = 0f

    fun setLoadingListener(listener: LoadingListener?) {
        loadingListener = listener
    }

    fun setPullRefreshEnabled(enabled: Boolean) {
        pullRefreshEnabled = enabled
    }

    fun setLoadingMoreEnabled(enabled: Boolean) {
        loadingMoreEnabled = enabled
        if (!enabled) footView.visibility = View.GONE
    }

    /** The style number of the load-more progress indicator (the footer here shows text only). */
    fun setLoadingMoreProgressStyle(style: Int) {
        // The style is only stored here, while the library passes it on to the progress indicator
        // of its own load-more footer.
        loadingMoreProgressStyle = style
    }

    fun setFootViewText(loading: String, noMore: String) {
        loadingText = loading
        noMoreText = noMore
        (footView as? TextView)?.takeIf { footerCallBack == null }?.text = if (isNoMore) noMore else loading
    }

    fun setFootView(view: View, callBack: CustomFooterViewCallBack) {
        footView = view
        footerCallBack = callBack
        wrapAdapter?.notifyDataSetChanged()
    }

    // View? as from Java; a null view adds no header
    fun addHeaderView(view: View?) {
        headerViews.add(view ?: return)
        wrapAdapter?.notifyDataSetChanged()
    }

    fun loadMoreComplete() {
        isLoadingData = false
        val cb = footerCallBack
        if (cb != null) cb.onLoadMoreComplete(footView) else footView.visibility = if (isNoMore) View.VISIBLE else View.GONE
    }

    fun refreshComplete() {
        isRefreshing = false
        setNoMore(false)
    }

    fun setNoMore(noMore: Boolean) {
        isLoadingData = false
        isNoMore = noMore
        val cb = footerCallBack
        if (cb != null) {
            cb.onSetNoMore(footView, noMore)
        } else {
            (footView as? TextView)?.text = if (noMore) noMoreText else loadingText
            footView.visibility = if (noMore) View.VISIBLE else View.GONE
        }
    }

    fun reset() {
        setNoMore(false)
        loadMoreComplete()
        refreshComplete()
    }

    override fun setAdapter(adapter: Adapter<*>?) {
        @Suppress("UNCHECKED_CAST")
        val wrap = adapter?.let { WrapAdapter(it as Adapter<ViewHolder>) }
        wrapAdapter = wrap
        super.setAdapter(wrap)
    }

    /** The caller's own adapter (not the wrapper); its rows are bound through it, so their positions count the library's rows. */
    override fun getAdapter(): Adapter<*>? = wrapAdapter?.adapter

    override fun setLayoutManager(layout: LayoutManager?) {
        super.setLayoutManager(layout)
        if (layout is GridLayoutManager) {
            val old = layout.spanSizeLookup
            layout.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    val w = wrapAdapter ?: return 1
                    return if (w.isHeader(position) || w.isFooter(position)) layout.spanCount
                    else old.getSpanSize(position - headerViews.size - 1)
                }
            }
        }
    }

    override fun onScrollStateChanged(state: Int) {
        super.onScrollStateChanged(state)
        val listener = loadingListener ?: return
        if (state != SCROLL_STATE_IDLE || !loadingMoreEnabled || isLoadingData || isNoMore || isRefreshing) return
        val lm = layoutManager ?: return
        val last = when (lm) {
            is LinearLayoutManager -> lm.findLastVisibleItemPosition()
            is StaggeredGridLayoutManager -> lm.findLastVisibleItemPositions(null).maxOrNull() ?: -1
            else -> -1
        }
        if (lm.childCount > 0 && last >= lm.itemCount - 1) {
            isLoadingData = true
            val cb = footerCallBack
            if (cb != null) cb.onLoadingMore(footView) else {
                (footView as? TextView)?.text = loadingText
                footView.visibility = View.VISIBLE
            }
            listener.onLoadMore()
        }
    }

    override fun onTouchEvent(e: MotionEvent): Boolean {
        when (e.actionMasked) {
            MotionEvent.ACTION_DOWN -> { lastY = e.rawY; pullDistance = 0f }
            MotionEvent.ACTION_MOVE -> {
                if (lastY < 0) lastY = e.rawY
                val dy = e.rawY - lastY
                lastY = e.rawY
                if (pullRefreshEnabled && !canScrollVertically(-1)) pullDistance += dy else pullDistance = 0f
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                lastY = -1f
                // Refresh starts once the finger has moved more than 60dp down while the list is
                // at its top; the library instead waits for its header's pulled-out height to pass
                // the header's own height.
                val threshold = 60 * resources.displayMetrics.density
                if (pullRefreshEnabled && pullDistance > threshold && !isRefreshing && loadingListener != null) {
                    isRefreshing = true
                    loadingListener?.onRefresh()
                }
                pullDistance = 0f
            }
        }
        return super.onTouchEvent(e)
    }

    private inner class WrapAdapter(val adapter: Adapter<ViewHolder>) : Adapter<ViewHolder>() {

        init {
            adapter.registerAdapterDataObserver(object : AdapterDataObserver() {
                override fun onChanged() = notifyDataSetChanged()
                override fun onItemRangeChanged(positionStart: Int, itemCount: Int) =
                    notifyItemRangeChanged(positionStart, itemCount)
                override fun onItemRangeChanged(positionStart: Int, itemCount: Int, payload: Any?) =
                    notifyItemRangeChanged(positionStart, itemCount, payload)
                override fun onItemRangeInserted(positionStart: Int, itemCount: Int) =
                    notifyItemRangeInserted(positionStart, itemCount)
                override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) =
                    notifyItemRangeRemoved(positionStart, itemCount)
                override fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int) =
                    notifyDataSetChanged()
            })
        }

        /** The refresh header row and the header views. */
        fun isHeader(position: Int) = position <= headerViews.size
        fun isFooter(position: Int) = loadingMoreEnabled && position == itemCount - 1

        override fun getItemCount(): Int = headerViews.size + 1 + adapter.itemCount + if (loadingMoreEnabled) 1 else 0

        override fun getItemViewType(position: Int): Int = when {
            position == 0 -> TYPE_REFRESH_HEADER
            isHeader(position) -> TYPE_HEADER_BASE + position - 1
            isFooter(position) -> TYPE_FOOTER
            else -> adapter.getItemViewType(position - headerViews.size - 1)
        }

        override fun getItemId(position: Int): Long =
            if (isHeader(position) || isFooter(position)) NO_ID else adapter.getItemId(position - headerViews.size - 1)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder = when {
            viewType == TYPE_REFRESH_HEADER -> SimpleHolder(detach(refreshHeader))
            viewType == TYPE_FOOTER -> SimpleHolder(detach(footView))
            viewType >= TYPE_HEADER_BASE && viewType < TYPE_HEADER_BASE + headerViews.size ->
                SimpleHolder(detach(headerViews[viewType - TYPE_HEADER_BASE]))
            else -> adapter.onCreateViewHolder(parent, viewType)
        }

        // bindViewHolder (as ConcatAdapter binds its parts) makes the caller's adapter the row's binding adapter,
        // the one getAdapter() names, so the row's adapter position is its place in this list, not -1.
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            if (!isHeader(position) && !isFooter(position)) adapter.bindViewHolder(holder, position - headerViews.size - 1)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int, payloads: MutableList<Any>) =
            onBindViewHolder(holder, position)

        override fun onViewAttachedToWindow(holder: ViewHolder) {
            if (holder !is SimpleHolder) adapter.onViewAttachedToWindow(holder)
            else (holder.itemView.layoutParams as? StaggeredGridLayoutManager.LayoutParams)?.isFullSpan = true
        }

        override fun onViewDetachedFromWindow(holder: ViewHolder) {
            if (holder !is SimpleHolder) adapter.onViewDetachedFromWindow(holder)
        }

        override fun onViewRecycled(holder: ViewHolder) {
            if (holder !is SimpleHolder) adapter.onViewRecycled(holder)
        }

        private fun detach(v: View): View {
            (v.parent as? ViewGroup)?.removeView(v)
            return v
        }
    }

    private class SimpleHolder(view: View) : ViewHolder(view)

    companion object {
        private const val TYPE_REFRESH_HEADER = 10000
        private const val TYPE_FOOTER = 10001
        private const val TYPE_HEADER_BASE = 10002
    }
}
