/*
 * Inflates a search-field layout and styles it from XML attributes: an optional hint, a background
 * drawable for flBg, and top and bottom margins. The margins default to 8dp each. The hint and
 * background are applied once in init. The margins are only stored there and are written to flBg's
 * layout params on each measure pass.
 */
package com.jallalia.lib.widget

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.jallalia.utlis.DensityUtil

class SearchTextView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
    ConstraintLayout(context, attrs, defStyleAttr) {
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * These initializers run before the init block below because they come first in the class
     * body, so the values read from attributes are kept.
     */
    private var mMarginBottom = 0f
    private var mMarginTop = 0f

    init {
        LayoutInflater.from(context).inflate(R.layout.item_search_text_view, this)
        val obtain = context.obtainStyledAttributes(attrs, R.styleable.SearchTextView)
        val hint = obtain.getString(R.styleable.SearchTextView_searchHint)
        // Falls back to rect_gray_f7_8dp when the attribute is absent.
        val bg = obtain.getResourceId(R.styleable.SearchTextView_bg, R.drawable.rect_gray_f7_8dp)
        mMarginBottom = obtain.getDimension(
            R.styleable.SearchTextView_bgMarginBottom,
            DensityUtil.dp2px(context, 8).toFloat()
        )
        mMarginTop = obtain.getDimension(
            R.styleable.SearchTextView_bgMarginTop,
            DensityUtil.dp2px(context, 8).toFloat()
        )
        // All attribute values are read before recycle, and the array must not be touched after
        // it.
        obtain.recycle()
        // An empty or missing hint leaves the layout's own hint in place.
        if (!TextUtils.isEmpty(hint)) {
            setHint(hint)
        }
        findViewById<FrameLayout>(R.id.flBg).setBackgroundResource(bg)

    }

    /**
     * Reapplies the stored top and bottom margins on every measure pass and keeps the existing left
     * and right margins.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val layoutParams =
            findViewById<FrameLayout>(R.id.flBg).layoutParams as FrameLayout.LayoutParams
        layoutParams.setMargins(
            layoutParams.leftMargin,
            mMarginTop.toInt(),
            layoutParams.rightMargin,
            mMarginBottom.toInt()
        )
        // The margins are set before super measures the children so they take effect in this pass.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    /**
     * Only delegates to the base layout.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
    }

    /**
     * Can also be called after construction to replace or clear the hint.
     */
    fun setHint(value: String?) {
        findViewById<TextView>(R.id.tvSearchHint).hint = value
    }
}
