package com.jallalia.module.im.widget

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView

/**
 * 聊天消息列表：滑到顶部时回调加载更早的消息（onRefreshListener），加载完调用 onNextRefresh 才会再次触发。
 */
class CusRecyclerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : RecyclerView(context, attrs, defStyle) {

    private var mRefreshListener: (() -> Unit)? = null

    /** True while an older page is being loaded. */
    private var isRefreshing = false

    init {
        addOnScrollListener(object : OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Only a scroll towards older messages that reaches the top asks for more.
                if (dy < 0 && !canScrollVertically(-1)) {
                    startRefresh()
                }
            }
        })
    }

    private fun startRefresh() {
        val listener = mRefreshListener ?: return
        if (isRefreshing) return
        isRefreshing = true
        listener.invoke()
    }

    fun onRefreshListener(listener: () -> Unit) {
        mRefreshListener = listener
    }

    /** 本页加载结束，允许下一次加载 */
    fun onNextRefresh() {
        isRefreshing = false
    }

    /** 列表是否已滑到底部（最新消息可见） */
    fun isSlideToBottom(): Boolean = !canScrollVertically(1)
}
