/*
 * Horizontal tag strip of the emoji panel. Each label from mTags gets an icon, and the selected
 * one gets a white background. A tap stores the index, resets paging and the loading view, swaps
 * the fragment's grid adapter and starts the first fetch. The fragment's load-more then continues
 * from the same mOffset.
 */
package com.jallalia.lib.sticket.ui

import android.app.Activity
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.jallalia.lib.framework.widget.adapter.CommonAdapter
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.sticket.R
import kotlinx.android.synthetic.main.fragment_emoji.*
import org.jetbrains.anko.backgroundDrawable
import org.jetbrains.anko.startActivity

class EmojiTagAdapter(private val emojiFragment: EmojiFragment, context: Activity, layoutId: Int, data: List<String>) : CommonAdapter<String>(context, layoutId, data) {

    override fun convert(holder: ViewHolder, t: String, position: Int) {
        val iv_emoji = holder.getView<ImageView>(R.id.iv_emoji)
        val layout_item = holder.getView<FrameLayout>(R.id.layout_item)
        // Labels are matched against localized strings read through the fragment, except Emoji,
        // which is compared as a literal, the same way mTags builds it.
        when {
            t == "Emoji" -> {
                iv_emoji.setImageResource(R.drawable.expression_icon_emoji_pre)
            }
            t.equals(emojiFragment.getString(R.string.sticker_customize)) -> {
                iv_emoji.setImageResource(R.drawable.expression_icon_customize_pre)
            }
            t.equals(emojiFragment.getString(R.string.sticker_populart)) -> {
                iv_emoji.setImageResource(R.drawable.expression_icon_hot)
            }
            t.equals(emojiFragment.getString(R.string.sticker_emoji_battle)) -> {
                iv_emoji.setImageResource(R.drawable.expression_icon_pk)
            }
            t.equals(emojiFragment.getString(R.string.sticker_star)) -> {
                iv_emoji.setImageResource(R.drawable.expression_icon_star)
            }
            t.equals(emojiFragment.getString(R.string.sticker_red)) -> {
                iv_emoji.setImageResource(R.drawable.expression_icon_red)
            }
        }

        // The highlight follows mSelectIndex, so notifyDataSetChanged after a tap moves it to the
        // new tag.
        if (position == emojiFragment.mSelectIndex) {
            layout_item.backgroundDrawable = ContextCompat.getDrawable(emojiFragment.mActivity, R.drawable.rect_white_5dp)
        } else {
            layout_item.backgroundDrawable = null
        }
        holder.itemView.setOnClickListener {
            // Uses the bound position. Every rebind triggered by notifyDataSetChanged sets up
            // these listeners again.
            emojiFragment.mSelectIndex = position
            notifyDataSetChanged()
            // Paging restarts at 0 for every tag, and any empty or error view is cleared before
            // the new content loads.
            emojiFragment.mOffset = 0
            emojiFragment.mLoadViewHelper.restore()
            when {
                t == "Emoji" -> {
                    emojiFragment.swapEmoji()
                    // The Unicode grid has no paging, so load-more is switched off.
                    emojiFragment.smartRefreshLayout.setEnableLoadMore(false)
                }
                t.equals(emojiFragment.getString(R.string.sticker_customize)) -> {
                    // resetNoMoreData is needed because an earlier list may have closed load-more
                    // for good.
                    emojiFragment.smartRefreshLayout.resetNoMoreData()
                    emojiFragment.smartRefreshLayout.setEnableLoadMore(true)
                    emojiFragment.swapCustomer()
                    // The empty view's add button is wired here to open EmojiEditerActivity with
                    // extraId 0L, the same as the add tile.
                    emojiFragment.mLoadViewHelper.setEmptyVewRes(R.layout.layout_empty_emoji)
                    emojiFragment.mLoadViewHelper.emptyView.findViewById<ImageView>(R.id.iv_add).setOnClickListener { mContext.startActivity<EmojiEditerActivity>("extraId" to 0L) }
                    emojiFragment.getCustomer()
                }
                t.equals(emojiFragment.getString(R.string.sticker_populart)) -> {
                    // Stickers are cleared before the swap so rows from the previous tag do not
                    // show. swapSticker runs before the fetch so that the results refresh the new
                    // adapter.
                    emojiFragment.mStickers?.clear()
                    emojiFragment.smartRefreshLayout.resetNoMoreData()
                    emojiFragment.smartRefreshLayout.setEnableLoadMore(true)
                    emojiFragment.mLoadViewHelper.showLoading()
                    emojiFragment.swapSticker()
                    emojiFragment.getHotSticker()
                }
                else -> {
                    emojiFragment.mStickers?.clear()
                    emojiFragment.mLoadViewHelper.showLoading()
                    emojiFragment.smartRefreshLayout.resetNoMoreData()
                    emojiFragment.smartRefreshLayout.setEnableLoadMore(true)
                    emojiFragment.swapSticker()
                    // The label is mapped to a search term: star and red use their own strings,
                    // and any other label searches with the emoji battle string.
                    emojiFragment.getTagSticker(
                    when {
                        t.equals(emojiFragment.getString(R.string.sticker_star)) -> {
                            emojiFragment.getString(R.string.sticker_star_emoji)
                        }
                        t.equals(emojiFragment.getString(R.string.sticker_red)) -> {
                            emojiFragment.getString(R.string.sticker_send_red)
                        }
                        else -> emojiFragment.getString(R.string.sticker_emoji_battle)
                    })
                }
            }
        }
    }

}
