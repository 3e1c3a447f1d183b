/*
 * Builds a collapsing title header: it inflates view_app_action_layout, sizes the app bar and
 * toolbar from attributes plus the status bar height, and animates the title area as the app bar
 * scrolls. The init block reads the action_bar attributes into typedArray, fills the title and the
 * CusActionBar from them, then recycles the array. On the first offset callback after layout, the
 * listener records where the title area sits and derives per-pixel ratios from that. Each later
 * callback then moves and scales the title, and slides it sideways unless it is centered. It also
 * shows the bar line at full collapse and reports a fading alpha to an optional listener, which is
 * dropped on detach.
 */
package com.jallalia.lib.widget

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout

import com.google.android.material.appbar.AppBarLayout
import com.gyf.barlibrary.ImmersionBar
import com.jallalia.utlis.DensityUtil
import com.jallalia.utlis.extend.dpx
import com.tencent.mars.xlog.Mloger

import kotlin.math.abs

class CusAppActionLayout(context: Context, attributeSet: AttributeSet?) :
    CoordinatorLayout(context, attributeSet) {
    /**
     * Read by the offset listener: when it equals Gravity.CENTER the title is never moved
     * horizontally.
     */
    var titleGravity = 0
    private var mImmersionBar: ImmersionBar? = null
    /**
     * Usable only inside init; it is recycled as soon as initView returns, and reading a recycled
     * TypedArray throws.
     */
    lateinit var typedArray: TypedArray
    var mStatusBarHeight = 0
    /**
     * Stays zero until the first offset callback finds ll_area laid out, so it also marks whether
     * the ratios below have been computed.
     */
    private var mSelfHeight = 0 // 标题区域的真实高度
    private var mSubScribeScale = 0f //小标题纵向位移比
    private var mSubScribeScaleX = 0f //小标题横向位移比
    private var mTitleScale = 0f //大标题缩放比

    override fun onFinishInflate() {
        super.onFinishInflate()
    }

    /**
     * Resets the toolbar height to 44 dp plus the status bar on every measure pass, before the
     * children are measured; the cast requires the toolbar's layout params to be
     * FrameLayout.LayoutParams.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        (findViewById<Toolbar>(R.id.toolbar).layoutParams as FrameLayout.LayoutParams).height =
            DensityUtil.dp2px(context, 44) + mStatusBarHeight
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    init {
        // Inflating first lets initView find the child views.
        LayoutInflater.from(context).inflate(R.layout.view_app_action_layout, this)
        typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.action_bar)
        // Must be set before initView, because initBarView sizes the app bar and the scroll range
        // from it; hasStatus defaults to true.
        mStatusBarHeight = if (typedArray.getBoolean(R.styleable.action_bar_hasStatus, true)) {
            DensityUtil.getStatusBarHeight(context)
        } else {
            0
        }
        initView()
        typedArray.recycle()
    }

    private fun initView() {
        initTitle()
        initBarView()
    }

    private fun initBarView() {
        val appBarLayout = findViewById<AppBarLayout>(R.id.app_bar)
        val layoutParams = appBarLayout.layoutParams
        layoutParams.height =
            (resources.getDimension(R.dimen.common_custom_app_action_layout_height) + mStatusBarHeight).toInt()
        findViewById<AppBarLayout>(R.id.app_bar).layoutParams = layoutParams

        val defHeight =
            resources.getDimension(R.dimen.common_custom_app_action_layout_height) + mStatusBarHeight
        // How far the bar can collapse: the dimen minus 44 dp, since the status bar term cancels
        // out; e.g. a 300 px dimen and 132 px for 44 dp give 168 px.
        val scrollRange = defHeight - DensityUtil.dp2px(context, 44) - mStatusBarHeight
        // Captured by the listener lambda, so mSelfXValue and oldY keep the values from the first
        // callback.
        var mSelfXValue = 0
        appBarLayout.layoutParams
        var oldY = 0f
        appBarLayout.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { _, verticalOffset ->
            if (mSelfHeight == 0) {
                mSelfHeight = findViewById<LinearLayout>(R.id.ll_area).height
                Mloger.e("-------------mSelfHeight==$mSelfHeight")
                mSelfXValue = findViewById<LinearLayout>(R.id.ll_area).x.toInt()
                Mloger.d(
                    "-------------------------(" + mSelfXValue + ")    (" + findViewById<LinearLayout>(
                        R.id.ll_area
                    ).x + ")"
                )
                //收起时小标题的目标纵坐标
                val subScribeExpandedY =
                    (DensityUtil.dp2px(
                        context,
                        44
                    ) / 2).toFloat() - DensityUtil.dp2px(
                        context,
                        32f
                    ) / 2 + mStatusBarHeight
                oldY =
                    findViewById<View>(R.id.ll_area).y
                // The target y centers a 32 dp block inside the 44 dp bar below the status bar;
                // e.g. at 3x density with a 72 px status bar it is 66 − 48 + 72 = 90 px. The ratio
                // spreads the climb from oldY to that target over scrollRange.
                mSubScribeScale = (oldY - subScribeExpandedY) / scrollRange
                // Spreads the sideways move from the captured x to the x that centers ll_area
                // across the screen width over scrollRange.
                mSubScribeScaleX =
                    (DensityUtil.getScreenWidth(context) / 2f - findViewById<View>(R.id.ll_area).width / 2f - mSelfXValue) / scrollRange
                //大标题缩放比
                mTitleScale = 0.3f / scrollRange
            }
            // verticalOffset runs from 0 down to −scrollRange while collapsing, so the scale goes
            // from 1 to 1 − 0.3 = 0.7.
            val currentScale = 1 + verticalOffset * mTitleScale
            // At full collapse y = oldY − (oldY − target) + scrollRange = target + scrollRange;
            // the −verticalOffset term adds back the distance scrolled.
            findViewById<View>(R.id.ll_area).y =
                oldY + verticalOffset * mSubScribeScale - verticalOffset
            if (titleGravity != Gravity.CENTER) {
                // At full collapse x = screenWidth/2 − width/2; a centered title is already there,
                // so it is skipped.
                findViewById<View>(R.id.ll_area).x = mSelfXValue - verticalOffset * mSubScribeScaleX
            }
            findViewById<LinearLayout>(R.id.ll_area).scaleX = currentScale
            findViewById<LinearLayout>(R.id.ll_area).scaleY = currentScale
            // The line shows only when the offset matches the truncated scroll range exactly.
            findViewById<CusActionBar>(R.id.cusBar).setBarLineVisible(abs(verticalOffset) == scrollRange.toInt())
            alphaListener?.let {
                val offset = abs(verticalOffset)
                // Alpha falls linearly from 1 to 0 over the first alphaHeight pixels; e.g. with
                // alphaHeight 40 px, an offset of 10 gives 30/40 = 0.75.
                val result: Float = when {
                    offset == 0 -> {
                        1F
                    }
                    offset >= alphaHeight -> {
                        0F
                    }
                    else -> {
                        (alphaHeight - offset).toFloat() / alphaHeight.toFloat()
                    }
                }
                it.invoke(result)
            }
        })
    }

    private fun initTitle() {
        val layoutParams = findViewById<View>(R.id.ll_area).layoutParams
        layoutParams as FrameLayout.LayoutParams
        setTitleText(typedArray.getString(R.styleable.action_bar_title_text))
        layoutParams.bottomMargin = typedArray.getDimensionPixelSize(
            R.styleable.action_bar_title_margin_bottom,
            resources.getDimension(R.dimen.common_custom_app_bar_title_margin_bottom).toInt()
        )
        // Defaults to Gravity.LEFT and is combined with BOTTOM; only LEFT adds the 32 dp left
        // margin.
        titleGravity = typedArray.getInt(R.styleable.action_bar_title_gravity, Gravity.LEFT)
        layoutParams.gravity = Gravity.BOTTOM or titleGravity
        if (titleGravity == Gravity.LEFT) {
            layoutParams.leftMargin = dpx(32)
        }
        // The more button stays hidden unless the attribute says otherwise, and its image is set
        // only when a resource id is given.
        findViewById<CusActionBar>(R.id.cusBar).setMoreVisibility(
            typedArray.getBoolean(
                R.styleable.action_bar_more_visibility,
                false
            )
        )
        findViewById<CusActionBar>(R.id.cusBar).setMoreText(typedArray.getString(R.styleable.action_bar_more_text))
        val moreImg = typedArray.getResourceId(R.styleable.action_bar_more_img, 0)
        if (moreImg != 0) {
            findViewById<CusActionBar>(R.id.cusBar).setMoreImg(moreImg)
        }
    }

    fun setTitleText(titleText: String?) {
        findViewById<TextView>(R.id.tv_tool_title).text = titleText
    }

    fun getEndTitle(): TextView = findViewById(R.id.tv_title_end)

    fun getTitle(): TextView {
        return findViewById(R.id.tv_tool_title)
    }

    fun getSubtitle(): TextView {
        return findViewById(R.id.tv_sub_title)
    }

    /**
     * GONE rather than INVISIBLE, so the hidden icon takes no space.
     */
    fun setIconVisibility(visible: Boolean) {
        if (visible) {
            findViewById<ImageView>(R.id.iv_icon).visibility = View.VISIBLE
        } else {
            findViewById<ImageView>(R.id.iv_icon).visibility = View.GONE
        }
    }

    fun getIcon(): ImageView {
        return findViewById(R.id.iv_icon)
    }

    fun getMore(): TextView {
        return findViewById<CusActionBar>(R.id.cusBar).more
    }

    fun getMore2(): TextView {
        return findViewById<CusActionBar>(R.id.cusBar).more2
    }

    fun getBack(): TextView {
        return findViewById<CusActionBar>(R.id.cusBar).back
    }

    /**
     * Property forms of the getters; JvmName renames each generated getter so it does not clash on
     * the JVM with the explicit getX function of the same signature.
     */
    @get:JvmName("endTitleView") val endTitle get() = getEndTitle()
    @get:JvmName("subtitleView") val subtitle get() = getSubtitle()
    @get:JvmName("iconView") val icon get() = getIcon()
    @get:JvmName("moreView") val more get() = getMore()
    @get:JvmName("more2View") val more2 get() = getMore2()
    @get:JvmName("backView") val back get() = getBack()

    fun setBackDrawable(img: Int) {
        findViewById<CusActionBar>(R.id.cusBar).setBackDrawable(img)
    }

    //透明度渐变高度
    val alphaHeight = DensityUtil.dp2px(context, 20)

    //透明度渐变监听
    private var alphaListener: ((alpha: Float) -> Unit)? = null

    /**
     * The listener gets 1 when fully expanded, down to 0 once the bar has moved alphaHeight; null
     * stops the callbacks, and it is cleared on detach, so it must be set again after reattaching.
     */
    fun setAlphaListener(listener: ((alpha: Float) -> Unit)?) {
        alphaListener = listener
    }

    //失能取消监听，防泄露
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        alphaListener = null
    }

}
