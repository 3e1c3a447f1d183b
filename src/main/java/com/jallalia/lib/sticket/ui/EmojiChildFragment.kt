/*
 * Shows a seven-column grid of emoji built from integer code points passed in the arguments,
 * followed by a trailing marker cell with value 1. onAttach must fill the list before initUI wraps
 * it in the adapter. A tap on an emoji sends its string to the emoji callback, and a tap on the
 * marker fires the delete callback. Both callbacks are set from outside and may be null, in which
 * case taps do nothing.
 */
package com.jallalia.lib.sticket.ui

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import cn.nekocode.emojix.Emojix
import com.jallalia.lib.base.BaseFragment
import com.jallalia.lib.extend.setOnItemClickListener
import com.jallalia.lib.framework.widget.adapter.CommonAdapter
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.sticket.R
import kotlinx.android.synthetic.main.fragment_emoji_child.*

class EmojiChildFragment : BaseFragment() {
    val datas = mutableListOf<Int>()

    override fun getContentViewId() = R.layout.fragment_emoji_child

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Casting a missing bundle or a non-list extraData to this non-null type throws.
        datas.addAll(arguments?.getSerializable("extraData") as MutableList<Int>)
        // Adds 1 as the delete marker, so it ends up as the last cell after the passed code
        // points.
        datas.add(1)
    }

    private var mEmojiDelCallBack: (() -> Unit)? = null
    private var mEmojiCallBack: ((String) -> Unit)? = null

    override fun initEventAndData() {

    }


    override fun initUI() {
        xRecyclerView.layoutManager = GridLayoutManager(mActivity, 7)
        val adapter = object : CommonAdapter<Int>(mActivity, R.layout.item_emoji, datas) {


            override fun convert(holder: ViewHolder, t: Int, position: Int) {
                val textView = holder.getView<TextView>(R.id.tv_emoji)
                Emojix.wrapView(textView)

                // The marker cell keeps its view but shows no text.
                if (t == 1) {
                    textView.visibility = View.GONE
                } else {
                    textView.text = getEmojiStringByUnicode(t)
                    textView.visibility = View.VISIBLE
                }
            }
        }
        // Position indexes datas directly, so the adapter must be backed by this same list.
        adapter.setOnItemClickListener { _, _, position ->

            if (datas[position] == 1) {
                mEmojiDelCallBack?.invoke()
            } else {
                mEmojiCallBack?.invoke(getEmojiStringByUnicode(datas[position]))
            }

        }
        xRecyclerView.adapter = adapter
    }

    fun setEmojiDelCallBack(oftenCallBack: () -> Unit) {
        mEmojiDelCallBack = oftenCallBack
    }


    fun setEmojiCallBack(oftenCallBack: (String) -> Unit) {
        mEmojiCallBack = oftenCallBack
    }


    /**
     * 转化成为emoji
     */
    fun getEmojiStringByUnicode(unicode: Int): String {
        // Character.toChars yields two chars for code points above 0xFFFF, so 0x1F600 becomes a
        // surrogate pair. It throws for values that are not valid code points.
        return String(Character.toChars(unicode))
    }
}
