/*
 * Shows a vertical popup body made of a grid of menu items and, when enabled, a quick-reply row of
 * emoji with a divider. setData stores the items, the menu and the listener, and it creates the
 * grid and adapter only on its first call. refreshUI then shows and fills the quick-reply row, or
 * hides it. Tapping an emoji reports its index and text to the listener and dismisses the
 * FloatMenu.
 */
package com.jallalia.lib.widget.menu

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.nekocode.emojix.Emojix
import com.jallalia.lib.widget.R
import com.jallalia.utlis.extend.dpx

class LongClickPopupView : LinearLayout {

    private var mShowQuickReply = false
    private var mQuickReplyListener: FloatMenu.QuickReplyListener? = null
    /**
     * The adapter is given this same list, so items appended in setData are what it displays.
     */
    private val mItems: MutableList<MenuItem> = mutableListOf()
    private var mAdapter: LongClickPopupAdapter? = null
    private var mFloatMenu: FloatMenu? = null
    /**
     * This stops the emoji views from being added again when setData is called more than once.
     */
    private var mEmojisAdded = false
    private val mLayoutManger: GridLayoutManager by lazy {
        GridLayoutManager(context, 5)
    }
    /**
     * These are Unicode code points; Character.toChars turns each one into a string, which may be
     * a surrogate pair.
     */
    private val mEmojis = listOf(
            0x1f44d,//:+1:
            0x1f44f,//:clap:
            0x1f339,//:rose:
            0x1f44c,//:ok_hand:
            0x1f4aa//:muscle:
    )

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        orientation = VERTICAL
        // attachToRoot is true, so the inflated children belong to this view and the later
        // findViewById calls can find them.
        LayoutInflater.from(context).inflate(R.layout.im_long_click_popup_view, this, true)
        setPadding(0, dpx(8), 0, dpx(8))

    }

    fun setData(items: List<MenuItem>, floatMenu: FloatMenu, showQuickReply: Boolean, quickReplyListener: FloatMenu.QuickReplyListener?) {
        // The new items are appended to those already held rather than replacing them.
        mItems.addAll(items)
        mShowQuickReply = showQuickReply
        mQuickReplyListener = quickReplyListener
        mFloatMenu = floatMenu
        if (mAdapter == null) {
            // With 1 to 4 items and no quick reply, each item gets its own column (3 items give 3
            // spans in one row); otherwise there are 5 columns. The span count is chosen only when
            // the adapter is first created.
            findViewById<RecyclerView>(R.id.rv_items).layoutManager = if (mItems.size in 1..4 && !mShowQuickReply) GridLayoutManager(context, mItems.size) else GridLayoutManager(context, 5)
            mAdapter = LongClickPopupAdapter(context, mItems, floatMenu)
            findViewById<RecyclerView>(R.id.rv_items).adapter = mAdapter
        }
        mAdapter?.notifyDataSetChanged()
        refreshUI()
    }

    fun notifyItemChange(position: Int) {
        // A position at or past the adapter's data size is ignored, and with no adapter the size
        // falls back to -1, so nothing is notified.
        if ((mAdapter?.getDatas()?.size ?: -1) > position) {
            mAdapter?.notifyItemChanged(position)
        }
    }

    private fun refreshUI() {
        if (mShowQuickReply) {
            try {
                findViewById<LinearLayout>(R.id.ll_quick_reply).visibility = View.VISIBLE
                if (!mEmojisAdded) mEmojis.forEachIndexed { i, emojiCode ->
                    val cs = Character.toChars(emojiCode)
                    val tv = TextView(context)

                    // Zero width with weight 1 splits the row into equal cells, one per emoji.
                    val layoutParams = LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT)
                    layoutParams.weight = 1f
                    tv.textSize = 19f
                    tv.layoutParams = layoutParams
                    tv.isClickable = true
                    tv.gravity = Gravity.CENTER
                    val s = String(cs)
                    tv.text = s
                    Emojix.wrapView(tv)
                    findViewById<LinearLayout>(R.id.ll_quick_reply).addView(tv)
                    tv.setOnClickListener {
                        // i is the emoji's index in mEmojis and s is its text.
                        mQuickReplyListener?.replyContent(i, s)
                        mFloatMenu?.dismiss()
                        // Clearing mFloatMenu means later taps cannot dismiss it again until
                        // setData supplies a menu.
                        mFloatMenu = null
                    }
                }
                mEmojisAdded = true
                findViewById<View>(R.id.v_line).visibility = View.VISIBLE
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            findViewById<LinearLayout>(R.id.ll_quick_reply).visibility = View.GONE
            findViewById<View>(R.id.v_line).visibility = View.GONE
        }
    }
}
