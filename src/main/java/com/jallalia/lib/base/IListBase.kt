/*
 * Manages paged loading for an XRecyclerView list. The implementer supplies the page counter, the
 * backing list and the adapter, and these defaults merge each page into the list and set the
 * view's refresh, load-more and no-more states. Callers reset to page 1 with setPageNo before a
 * refresh, then report each result through setListData or showDataFail.
 */
package com.jallalia.lib.base

import com.jcodecraeer.xrecyclerview.XRecyclerView
import com.jallalia.lib.framework.widget.adapter.MultiItemTypeAdapter

interface IListBase<T> {
    var iPage: Int

    /**
     * The getter always returns 10 and the setter discards its value, so the page size stays 10
     * unless an implementer overrides it.
     */
    var iPageSize: Int
        get() = 10
        set(value) {}

    val list: MutableList<T>?

    val adapter: MultiItemTypeAdapter<T>

    val xRecyclerView: XRecyclerView?

    //初始化第一页
    fun setPageNo() {
        iPage = 1
    }

    /**
     * @param list 分页列表
     */
    fun setListData(list: List<T>) {
        if (iPage == 1) {
            this.list?.clear()
        }
        this.list?.addAll(list)
        adapter.notifyDataSetChanged()
        // A full first page returns early with load-more still enabled. For example, with a page
        // size of 10, a first page of 10 items only stops the spinners.
        if (iPage == 1 && list.size >= iPageSize) {
            stopComplete()
            return
        }
        if (iPage == 1 && list.size == 0) {
            stopComplete()
            setNoMoreVisibility(true)
        } else if (list.size >= iPageSize) {
            stopComplete()
        } else if (list.size < iPageSize) {
            showLoadNoMore()
        }
    }

    fun hideNoData() {

    }

    fun stopComplete() {
        xRecyclerView?.loadMoreComplete()
        xRecyclerView?.refreshComplete()
    }

    fun showLoadNormal() {
        stopComplete()
        setLoadMoreViewState(true)
    }


    fun showLoadNoMore() {
        stopComplete()
        showNoData()
    }

    fun showRefreshSuccess() {
        hideNoData()
        setRefreshViewState(true)
        setLoadMoreViewState(true)
    }

    fun showDataFail() {
        hideNoData()
        //刷新失败，无数据时
        if (iPage == 1) {
            list?.clear()
            showNoData()
            setRefreshViewState(false)
            setLoadMoreViewState(false)
        } else if (iPage > 1 && list!!.size > 0) {
            stopComplete()
        }
        // Rolls the counter back so the next request asks for the same page again. On page 1 this
        // leaves iPage at 0.
        iPage--
    }

    fun showDataNetWorkError() {

    }

    fun showNoData() {
        xRecyclerView?.setNoMore(true)
    }

    fun setRefreshViewState(state: Boolean) {
        xRecyclerView?.setPullRefreshEnabled(state)
    }

    fun setLoadMoreViewState(state: Boolean) {
        xRecyclerView?.setLoadingMoreEnabled(state)
    }

    /**
     * 是否显示“没有更多记录”的提示
     * @param visib
     */
    fun setNoMoreVisibility(visib: Boolean) {
        xRecyclerView?.setNoMore(visib)
    }
}
