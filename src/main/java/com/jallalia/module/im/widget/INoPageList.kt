/*
 * List contract on IListBase that appends each delivered batch, clearing first when iRefresh is
 * set, and then redraws the whole adapter. It then compares the batch size with iPageSize to
 * choose between ending the loading state and showing a no-more footer.
 */
package com.jallalia.module.im.widget

import com.jallalia.lib.base.IListBase
import com.jallalia.lib.utlis.ToastUtil
import com.jallalia.module.im.R
import com.jallalia.utlis.Utils

interface INoPageList<T> : IListBase<T> {
    var iRefresh : Boolean

    override fun setListData(list: List<T>) {
        if (iRefresh) {
            this.list?.clear()
        }
        this.list?.addAll(list)
        //adapter的刷新
        adapter.notifyDataSetChanged()
        // With iPageSize 20: a refresh of 20 only stops loading, and a refresh of 0 also shows
        // no-more. An append of 5, or a refresh of 5, reaches the last branch and shows
        // load-no-more.
        if (iRefresh && list.size >= iPageSize) {
            //改变状态
            stopComplete()
        } else if (iRefresh && list.size == 0) {
            //改变状态
            stopComplete()
            setNoMoreVisibility(true)
        } else if (list.size >= iPageSize) {
            //改变状态
            stopComplete()
        } else if (list.size < iPageSize) {
            //没有更多数据了
            showLoadNoMore()
        }

    }

    fun setRefresh() {
        // Once iRefresh is false, later batches are appended without clearing.
        this.iRefresh = false
    }


    override fun showDataFail() {
        hideNoData()
        // The list is left unchanged on failure; only the no-data view is hidden, a toast is shown
        // and loading is ended.
        val netDeadText = Utils.getContext().getString(R.string.im_net_dead)
        ToastUtil.showShort(netDeadText)
        stopComplete()
    }

}
