/*
 * A settings-style row that inflates its own layout with an icon, a title, a value text, an arrow
 * and a divider line, then sets them up from user_item attributes during construction. The
 * constructor inflates first so the synthetic view properties resolve, then reads the typed array
 * through the init helpers and recycles it. Those helpers may only run inside that window. After
 * construction, the public setters and getters change the same child views directly. The badge and
 * animation methods add state that is created lazily or set only once.
 */
package com.jallalia.lib.widget

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import kotlinx.android.synthetic.main.view_user_item2.view.*
import q.rorbin.badgeview.Badge
import q.rorbin.badgeview.QBadgeView

class CusUserItem2(context: Context, attrs: AttributeSet? = null) :
    ConstraintLayout(context, attrs) {
    /**
     * Valid only inside the init block: it is recycled right after initField returns, so no method
     * called later may read it.
     */
    val typedArray: TypedArray
    /**
     * Holds the title size in pixels. initField always overwrites this start value from the
     * attribute or a 16sp default, and setFieldMin reads it.
     */
    private var fieldSize = 16f;     //文字大小 px
    private var fieldMinSize = 12F;           //文字大小 px
    private var qBadgeView: Badge? = null

    /**
     * Raw resource id from the first setAnimation(Int) call. -1 means none has been set yet, and
     * any other value makes later calls with an id do nothing.
     */
    var animationIds = -1;

    init {
        // Inflation must come first, since every init helper reaches the child views through the
        // synthetic properties of this layout.
        LayoutInflater.from(context).inflate(R.layout.view_user_item2, this)
        typedArray = context.obtainStyledAttributes(attrs, R.styleable.user_item)
        initView()
        initField()
        typedArray.recycle()
    }


    private fun initField() {
        //初始化 field
        val fieldMarginStart = typedArray.getDimension(R.styleable.user_item_field_marginStart, 0f)
        val params =
            tv_item_name.layoutParams as LayoutParams
        // The params object is changed in place during construction, before the first layout pass
        // reads it.
        params.marginStart = fieldMarginStart.toInt()

        // 0 means the attribute is absent, and the title keeps the color from the layout.
        val fieldColor = typedArray.getResourceId(R.styleable.user_item_item_field_color, 0)
        if (fieldColor != 0) {
            tv_item_name.setTextColor(ContextCompat.getColor(context, fieldColor))
        }

        if (typedArray.getBoolean(R.styleable.user_item_item_field_blod, false)) {
            setFieldTextStyle(Typeface.BOLD)
        }

        val fieldText = typedArray.getString(R.styleable.user_item_item_field)
        // getDimension returns pixels, so the 16sp default is converted to pixels too, keeping
        // fieldSize in one unit.
        fieldSize = typedArray.getDimension(R.styleable.user_item_item_field_size,
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                16f,
                resources.displayMetrics))

        val min = typedArray.getString(R.styleable.user_item_item_field_min)
        fieldMinSize = typedArray.getDimension(R.styleable.user_item_item_field_min_size,
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                14f,
                resources.displayMetrics))


        val lineSpacingExtra =
            typedArray.getDimension(R.styleable.user_item_item_field_line_spacing_extra, 1f)
        // The size is applied before any text, so the plain path and the two-line path both start
        // from the same pixel size.
        setFieldTextSize(fieldSize)

        if (!fieldText.isNullOrEmpty()) {
            // A title with no sub-title goes in as plain text; with a sub-title the two-line
            // styled form is built instead.
            if (min.isNullOrEmpty()) {
                setField(fieldText)
            } else {
                setFieldMin(fieldText, min)
            }
        }
        // 1f is the default, so spacing changes only when the attribute gives another value, and
        // then only as extra spacing with the multiplier left at 1.
        if (lineSpacingExtra != 1f) {
            tv_item_name.setLineSpacing(lineSpacingExtra, 1f)
        }
    }

    private fun initView() {
        initIcon()
        initLine()
        initArrow()
        setBackgroundResource(R.drawable.ripple_white)  //设置水波纹
    }

    private fun initArrow() {
        //初始化 arrow
        val arrowVisibility = typedArray.getBoolean(R.styleable.user_item_arrow_visibility, true)
        // The arrow shows unless arrow_visibility is set to false.
        iv_arrow.visibility = if (arrowVisibility) View.VISIBLE else View.GONE
        val arrowIconId = typedArray.getResourceId(R.styleable.user_item_arrow_icon, 0)
        iv_arrow.setImageResource(arrowIconId)
        val marginEnd = typedArray.getDimension(R.styleable.user_item_arrow_marginEnd, 0f)
        val params = iv_arrow.layoutParams as LayoutParams
        params.marginEnd = marginEnd.toInt()
    }

    private fun initLine() {
        val lineVisibility = typedArray.getBoolean(R.styleable.user_item_line_visibility, true)
        setLineVisibility(lineVisibility)
        // Margins are read only for a visible line; a hidden line keeps the margins from the
        // layout.
        if (lineVisibility) {
            val marginStart = typedArray.getDimension(R.styleable.user_item_line_marginStart, 0f)
            val marginEnd = typedArray.getDimension(R.styleable.user_item_line_marginEnd, 0f)
            val paramsLine = line.layoutParams as LayoutParams
            paramsLine.marginStart = marginStart.toInt()
            paramsLine.marginEnd = marginEnd.toInt()
        }
    }

    private fun initIcon() {
        val iconDrawable = typedArray.getResourceId(R.styleable.user_item_icon, 0)
        // A missing icon attribute hides the icon view, and its size and margin attributes are
        // then not read.
        iv_item_icon.visibility = if (iconDrawable == 0) View.GONE else View.VISIBLE
        if (iconDrawable != 0) {
            setIcon(iconDrawable)
            val iconSize =
                typedArray.getDimension(R.styleable.user_item_icon_size, 0f)
            val iconStart =
                typedArray.getDimension(R.styleable.user_item_icon_marginStart, 0f)
            setIconSize(iconSize, iconStart)
        }

    }

    fun setValue(valueString: String?) {
        tv_value.text = valueString
    }

    /**
     * 获取值
     */
    fun getValue(): String {
        return tv_value.text.toString()
    }

    /**
     *  设置图标size
     */
    fun setIconSize(iconSize: Float, iconStart: Float) {
        val iconParams = iv_item_icon.layoutParams as LayoutParams
        // A size of 0 lets the view wrap its drawable. Any other size makes a square of that many
        // whole pixels, e.g. 72.9f gives 72 by 72.
        when (iconSize) {
            0f -> {
                iconParams.width = LayoutParams.WRAP_CONTENT
                iconParams.height = LayoutParams.WRAP_CONTENT
            }
            else -> {
                iconParams.width = iconSize.toInt()
                iconParams.height = iconParams.width
            }
        }

        iconParams.marginStart = iconStart.toInt()
        // Assigning the params back, rather than only changing them, makes a call after
        // construction take effect in the next layout.
        iv_item_icon.layoutParams = iconParams
    }

    /**
     *  设置line 是否显示
     */
    fun setLineVisibility(isLineVisibility: Boolean) {
        line.visibility = if (isLineVisibility) View.VISIBLE else View.GONE
    }

    /**
     * 设置图标
     */
    fun setIcon(iconId: Int) {
        iv_item_icon.setImageResource(iconId)
    }

    fun getIconView(): ImageView {
        return iv_item_icon
    }

    /**
     * 设置字段
     */
    fun setField(field: String?) {
        tv_item_name.text = field
    }

    fun getFieldView(): BabushkaText {
        return tv_item_name
    }

    /**
     * 设置字段字体大小
     */
    fun setFieldTextSize(sp: Float) {
        // The value is read as pixels, not sp, whatever the parameter name; initField passes
        // fieldSize, which is in pixels.
        tv_item_name.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp)
    }

    /**
     * 设置字体样式
     */
    fun setFieldTextStyle(style: Int) {
        tv_item_name.typeface = Typeface.defaultFromStyle(style)  //设置字体
    }

    /**
     *  设置二级标题
     */
    fun setFieldMin(field: String?, min: String?) {
        tv_item_name.reset()
        // Sizes go in as whole sp: the pixel size divided by scaledDensity and truncated. So 48px
        // at scaledDensity 3 gives 16, and 40px gives 13.
        tv_item_name.setAutoBabushaText(field,
            (fieldSize / resources.displayMetrics.scaledDensity).toInt(),
            R.color.theme_text_color)
        if (!min.isNullOrEmpty()) {
            val sb = StringBuilder()
            // The leading newline puts the sub-title on its own line under the title, in the sub
            // text color at fieldMinSize.
            sb.append("\n").append(min)
            tv_item_name.setAutoBabushaText(sb.toString(),
                (fieldMinSize / resources.displayMetrics.scaledDensity).toInt(),
                R.color.theme_sub_text_color)
        }
        tv_item_name.display()
    }

    fun setAnimation(rawRes: Int) {
        // Only the first id is kept, and a later call with another id leaves the icon's animation
        // unchanged. The asset-name overload has no such guard.
        if (animationIds == -1) {
            animationIds = rawRes
            iv_item_icon.setAnimation(animationIds)

        }
    }

    fun playAnimation() {
        iv_item_icon.playAnimation()
    }

    fun setAnimation(assetName: String) {
        iv_item_icon.setAnimation(assetName)
    }

    fun setBadgeView(isShow: Boolean) {
        // The badge is built and styled on the first request to show it, then reused. It is bound
        // to the whole row and placed at its end, vertically centered.
        if (qBadgeView == null && isShow) {
            qBadgeView = QBadgeView(context).bindTarget(this)
            qBadgeView?.setBadgeGravity(Gravity.END or Gravity.CENTER_VERTICAL)
            qBadgeView?.setBadgeBackground(
                ContextCompat.getDrawable(context, R.drawable.rect_redf1_20dp))
            qBadgeView?.setBadgePadding(5f, true)
            qBadgeView?.setGravityOffset(50f, true)
            qBadgeView?.setShowShadow(false)
        }
        // Hiding before any badge was shown does nothing, since qBadgeView is still null.
        if (isShow) {
            qBadgeView?.setBadgeNumber(-1)
        } else {
            qBadgeView?.hide(false)
        }
    }


}
