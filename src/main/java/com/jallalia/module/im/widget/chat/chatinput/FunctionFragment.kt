/*
 * Shows a list of MoreData entries as a four-column grid inside a RecyclerView and passes taps on
 * a cell to a callback set by the caller. Callers replace the list through mDatas, which refills
 * the one backing list the adapter was built on and refreshes the view if it exists. Items with id
 * 10 appear as blank placeholder cells.
 */
package com.jallalia.module.im.widget.chat.chatinput

import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import com.airbnb.lottie.LottieAnimationView
import com.jallalia.lib.base.BaseFragment
import com.jallalia.lib.extend.invisible
import com.jallalia.lib.extend.visible
import com.jallalia.lib.framework.widget.adapter.CommonAdapter
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.module.im.R
import kotlinx.android.synthetic.main.fragment_recyclerview.*
import org.jetbrains.anko.backgroundResource

class FunctionFragment : BaseFragment() {
    private var itemOnClickListener: ((MoreData, Int) -> Unit)? = null
    private val datas = ArrayList<MoreData>()
    override fun getContentViewId() = R.layout.fragment_recyclerview

    /**
     * Replaces the contents in place instead of swapping in a new list, because the adapter keeps
     * the list reference it got in initEventAndData; the null-safe notify lets data be set before
     * the view exists.
     */
    var mDatas: MutableList<MoreData>
        @JvmName("mDatas") get() = datas
        @JvmName("mDatas") set(value) {
            datas.clear()
            datas.addAll(value)
            recyclerView?.adapter?.notifyDataSetChanged()
        }

    fun setMDatas(value: MutableList<MoreData>) {
        mDatas = value
    }


    override fun initEventAndData() {
        // Four columns: with seven items, the rows hold 4 and then 3 cells.
        recyclerView.layoutManager = GridLayoutManager(context, 4)
        recyclerView.adapter = object : CommonAdapter<MoreData>(context, R.layout.item_input_more, mDatas) {
            override fun convert(holder: ViewHolder, t: MoreData, position: Int) {
                val iv_icon: LottieAnimationView = holder.getView(R.id.iv_icon)
                val tv_name: TextView = holder.getView(R.id.tv_name)
                tv_name.visible()
                iv_icon.visible()
                if (t.id != 10) {
                    iv_icon.backgroundResource = R.drawable.rect_common_dialog_bg
                    iv_icon.setImageResource(t.icon)
                    tv_name.text = t.name
                    holder.setVisible(R.id.tv_new, t.id == 10)
                } else {
                    // id 10 is shown as an empty placeholder cell
                    iv_icon.backgroundResource = 0
                    tv_name.invisible()
                    iv_icon.invisible()
                    holder.setVisible(R.id.tv_new, false)
                }
            }

            // Each bind sets a row listener that looks up the callback when the tap happens, so a
            // callback set after binding still gets the item and its position.
            override fun onItemClick(holder: ViewHolder?, t: MoreData, position: Int) {
                holder?.convertView?.setOnClickListener {
                    getItemOnClickListener()?.invoke(t, position)
                }
            }
        }
    }

    fun getItemOnClickListener(): ((MoreData, Int) -> Unit)? {
        return itemOnClickListener
    }

    fun setItemOnClickListener(itemOnClickListener: ((MoreData, Int) -> Unit)?) {
        this.itemOnClickListener = itemOnClickListener
    }
}
