package com.jallalia.lib.extend

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.jallalia.lib.framework.widget.adapter.MultiItemTypeAdapter
import com.jallalia.lib.widget.CusActionBar
import com.jallalia.lib.widget.dialog.BaseNiceDialog
import com.jallalia.lib.widget.dialog.NiceDialog
import com.jallalia.lib.widget.dialog.ViewConvertListener
import com.jallalia.lib.widget.dialog.ViewHolder
import com.jcodecraeer.xrecyclerview.XRecyclerView

/** Item clicks as a lambda; long clicks are left to the views. */
fun MultiItemTypeAdapter<*>.setOnItemClickListener(onItemClick: (View, RecyclerView.ViewHolder, Int) -> Unit) {
    setOnItemClickListener(object : MultiItemTypeAdapter.OnItemClickListener {
        override fun onItemClick(view: View, holder: RecyclerView.ViewHolder, position: Int) = onItemClick(view, holder, position)
        override fun onItemLongClick(view: View, holder: RecyclerView.ViewHolder, position: Int): Boolean = false
    })
}

/** The same, with the adapter passed first. */
@JvmName("setOnItemClickListenerOn")
fun setOnItemClickListener(adapter: MultiItemTypeAdapter<*>, onClick: (View, RecyclerView.ViewHolder, Int) -> Unit) =
    adapter.setOnItemClickListener(onClick)

/** The dialog's views bound by a lambda. */
fun NiceDialog.setExtConvertListener(convert: (ViewHolder, BaseNiceDialog) -> Unit): NiceDialog =
    setConvertListener(object : ViewConvertListener() {
        override fun convertView(holder: ViewHolder, dialog: BaseNiceDialog) = convert(holder, dialog)
    })

/** Load-more and pull-to-refresh as lambdas, in that order. */
fun XRecyclerView.setLoadingListener(onLoadMore: () -> Unit, onRefresh: () -> Unit) {
    setLoadingListener(object : XRecyclerView.LoadingListener {
        override fun onRefresh() = onRefresh()
        override fun onLoadMore() = onLoadMore()
    })
}

@JvmName("setLoadingListenerOf")
fun setLoadingListener(recyclerView: XRecyclerView, onLoadMore: () -> Unit, onRefresh: () -> Unit) =
    recyclerView.setLoadingListener(onLoadMore, onRefresh)

/** The right-hand button of the bar in the theme's button style. */
fun CusActionBar.setRightTheme() = setMoreThemeBtn()
