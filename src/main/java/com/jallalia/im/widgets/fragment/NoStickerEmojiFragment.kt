/*
 * Shows unicode emoji in an eight-column grid and reports taps and the delete icon to an
 * EmojiClickListener. initUI loads the emoji list, registers the grid and the delete icon with the
 * ScrollUtil singleton, and builds each cell as a plain TextView, hiding "0" placeholder entries.
 * While attached, cells at positions ScrollUtil flags are made transparent and tracked by it.
 * onDestroyView releases the emoji source, clears the adapter and destroys ScrollUtil.
 */
package com.jallalia.im.widgets.fragment

import android.content.Context
import android.text.SpannableString
import android.text.style.ImageSpan
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.jallalia.im.R
import com.jallalia.lib.base.BaseFragment
import com.jallalia.lib.framework.widget.adapter.CommonAdapter
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.sticket.utils.EmojixUnicodeUtils
import com.jallalia.lib.sticket.utils.EmojixUtils
import com.jallalia.lib.sticket.utils.ScrollUtil
import com.jallalia.lib.sticket.widght.SpaceItemDecoratopn
import com.jallalia.utlis.DensityUtil

class NoStickerEmojiFragment : BaseFragment() {

    /**
     * This is set in onAttach when the host implements the interface, or it can be assigned
     * directly. While it is null, taps and deletes are dropped by the safe calls.
     */
    var mEmojiClickListener : EmojiClickListener? = null
    /**
     * The lazy instance is created on the first initUI and reused afterwards. The 8 matches the
     * grid's span count.
     */
    private val spaceItemDecoratopn : SpaceItemDecoratopn by lazy {  SpaceItemDecoratopn(8, DensityUtil.dp2px(mActivity, 15), DensityUtil.dp2px(mActivity, 20))
    }


    interface EmojiClickListener {
        fun onClicked(sticker: String)
        fun onDelete()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A context that does not implement the interface leaves the listener unchanged.
        if (context is EmojiClickListener){
            mEmojiClickListener = context
        }
    }
    companion object {
        @JvmStatic
        fun newInstance() = NoStickerEmojiFragment()


    }

    override fun getContentViewId(): Int {
        return R.layout.fragment_moment_emoji
    }

    override fun initUI() {
        super.initUI()
        val mList = EmojixUnicodeUtils.get().getEmojixString()
        // Both views must be registered before the adapter is set, because onViewAttachedToWindow
        // queries ScrollUtil for each position.
        ScrollUtil.getInstance().initRecyclerView(view!!.findViewById(R.id.rv_sticker))
        ScrollUtil.getInstance().initLocationY(view!!.findViewById(R.id.iv_emoji_del))
        view!!.findViewById<RecyclerView>(R.id.rv_sticker).layoutManager = GridLayoutManager(mActivity, 8)
        // Decorations accumulate, so this check keeps a repeated initUI on the same view from
        // adding a second spacing decoration.
        if (view!!.findViewById<RecyclerView>(R.id.rv_sticker).itemDecorationCount <= 0) {
            view!!.findViewById<RecyclerView>(R.id.rv_sticker).addItemDecoration(spaceItemDecoratopn)
        }
        val marginSize = SizeUtils.dp2px(10f)
        // One params object is shared by all cells: one eighth of the screen width by 28dp, with
        // 10dp above and below. On a 1080px-wide screen, each cell is 135px wide.
        val params = ViewGroup.MarginLayoutParams(
                ScreenUtils.getScreenWidth() / 8, SizeUtils.dp2px(28f)
        )
        params.setMargins(0, marginSize, 0, marginSize)
        view!!.findViewById<RecyclerView>(R.id.rv_sticker).adapter =
                object : CommonAdapter<String>(mActivity, R.layout.item_emoji, mList) {
                    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
                        val view = TextView(parent.context)
                        view.textSize = 18f
                        view.gravity = Gravity.CENTER
                        view.layoutParams = params
                        return ViewHolder.createViewHolder(parent.context, view)
                    }

                    override fun convert(holder: ViewHolder, emoji: String, position: Int) {
                        val tv = holder.convertView as TextView
                        // "0" marks an empty placeholder cell
                        if (emoji == "0") {
                            tv.visibility = View.GONE
                        } else {
                            // textSize is in pixels, and the emoji image is drawn at 1.4 times
                            // that size, truncated. For example, a textSize of 54px gives 54 + 21
                            // = 75px.
                            val emojixSize = (tv.textSize.toInt())
                            val size = emojixSize + (emojixSize * 0.4).toInt()
                            val spannable = SpannableString(emoji)
                            // This replaces emoji across the whole string with square image spans
                            // aligned to the text baseline.
                            EmojixUtils.addEmojis(
                                    tv.context,
                                    spannable,
                                    size,
                                    ImageSpan.ALIGN_BASELINE,
                                    size,
                                    0,
                                    emoji.length
                            )
                            tv.text = (spannable)
                            // Visibility is reset because a recycled holder may have been hidden
                            // as a placeholder.
                            tv.visibility = View.VISIBLE
                        }
                        // The listener is set again on every bind, so the click reports the emoji
                        // currently bound to the cell.
                        tv.setOnClickListener {
                            if (emoji != "0") {
                                mEmojiClickListener?.onClicked(emoji)
                            }
                        }
                    }

                    override fun onViewAttachedToWindow(holder: ViewHolder) {
                        super.onViewAttachedToWindow(holder)
                        val tv = holder.convertView as TextView
                        // The check is repeated on each attach because a recycled view can move
                        // between flagged and unflagged positions. The else branch stops
                        // ScrollUtil from tracking a view that no longer belongs to a flagged
                        // position.
                        if (ScrollUtil.getInstance().isAccordPosition(holder.adapterPosition)) {

                            tv.alpha = 0F
                            ScrollUtil.getInstance().addView(tv)

                        } else {
                            tv.alpha = 1F
                            ScrollUtil.getInstance().removeView(tv)
                        }
                    }

                    override fun onViewDetachedFromWindow(holder: ViewHolder) {
                        val tv = holder.convertView as TextView
                        // Only views at flagged positions were added to ScrollUtil, so only those
                        // are removed.
                        if (ScrollUtil.getInstance().isAccordPosition(holder.adapterPosition)) {
                            ScrollUtil.getInstance().removeView(tv)
                        }
                        super.onViewDetachedFromWindow(holder)
                    }

                }
        view!!.findViewById<ImageView>(R.id.iv_emoji_del)?.setOnClickListener { mEmojiClickListener?.onDelete() }

    }

    override fun onDestroyView() {
        // The emoji source is released first. The adapter is cleared before ScrollUtil.destroy(),
        // so the singleton is torn down last.
        EmojixUnicodeUtils.get().release()
        super.onDestroyView()
        view!!.findViewById<RecyclerView>(R.id.rv_sticker).adapter = null
        ScrollUtil.getInstance().destroy()
    }

    override fun onDetach() {
        super.onDetach()
        // Dropping the listener keeps the fragment from holding the host after it detaches.
        mEmojiClickListener = null
    }
    override fun initEventAndData() {
    }


}
