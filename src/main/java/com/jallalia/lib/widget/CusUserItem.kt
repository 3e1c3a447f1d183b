/*
 * A ConstraintLayout list row that inflates view_user_item and sets up its parts from styled XML
 * attributes: an optional icon, a field label, a value text, a trailing arrow, a divider line and
 * a red dot. The constructor inflates the layout, reads the typed array, then configures the icon,
 * value, arrow, divider and background, then the label, and finally recycles the array. Public
 * setters change the same child views at runtime. The label shows either plain text or, through
 * setFieldMin, a main text with a smaller second line below it.
 */
package com.jallalia.lib.widget

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Typeface
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.jallalia.utlis.DensityUtil

import kotlinx.android.synthetic.main.view_user_item.view.*

import org.jetbrains.anko.singleLine

import q.rorbin.badgeview.Badge
import q.rorbin.badgeview.QBadgeView

class CusUserItem(context: Context, attrs: AttributeSet? = null) : ConstraintLayout(context, attrs) {

    /**
     * Created by setBadgeView the first time it is asked to show; until then a hide request is
     * skipped through the safe call.
     */
    private var qBadgeView: Badge? = null

    /**
     * Read by initView, initValue and initField during construction only; it is recycled at the
     * end of init.
     */
    val typedArray: TypedArray
    val attrs:AttributeSet? = attrs

    /**
     * Kept from XML so that later setFieldMin calls still draw the main text bold.
     */
    private var fieldBlod: Boolean = false
    /**
     * Pixel values, because getDimension converts sp to px; setFieldMin divides by scaledDensity
     * to get sp back, e.g. 16sp at scaledDensity 2 gives 32px, then 32/2 = 16.
     */
    private var fieldSize = 16f
    private var fieldMinSize = 14f

    init {
        // Inflation must come first because every synthetic view reference below reads the
        // inflated children.
        LayoutInflater.from(context).inflate(R.layout.view_user_item, this, true)

        typedArray = context.obtainStyledAttributes(attrs,R.styleable.user_item)

        initView()

        initField()

        // Recycled only after both init passes, since each of them reads from typedArray.
        typedArray.recycle()
    }

    private fun initField() {
        // The gravity and goneStartMargin are set before any text; goneStartMargin only takes
        // effect when the view the label's start is constrained to is GONE.
        val params = tv_item_name.layoutParams as LayoutParams
        tv_item_name.gravity = Gravity.START
        params.goneStartMargin =
            typedArray.getDimension(
                R.styleable.user_item_item_field_gone_marginLeft,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16f, resources.displayMetrics)
            ).toInt()

        fieldBlod = typedArray.getBoolean(R.styleable.user_item_item_field_blod, false)

        val valueHint = typedArray.getBoolean(R.styleable.user_item_item_value_single_line, true)
        // A value of 0 means the attribute is absent, so the layout's own color stays.
        val color = typedArray.getResourceId(R.styleable.user_item_item_field_color, 0)

        if (color != 0) {
            tv_item_name.setTextColor(ContextCompat.getColor(context, color))
        }

        val field = typedArray.getString(R.styleable.user_item_item_field)
        fieldSize =typedArray.getDimension(
            R.styleable.user_item_item_field_size,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16f, resources.displayMetrics))

        val fieldMin = typedArray.getString(R.styleable.user_item_item_field_min)
        fieldMinSize = typedArray.getDimension(
                R.styleable.user_item_item_field_min_size,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14f, resources.displayMetrics))

        // 1f acts as the "unset" default; only other values are passed as the extra spacing, with
        // the multiplier kept at 1.
        val lineSpacing =
            typedArray.getDimension(R.styleable.user_item_item_field_line_spacing_extra, 1f)

        setFieldTextSize(fieldSize)


        // A missing or empty field leaves the layout's text. With a second line present, bold is
        // applied inside setFieldMin instead of through setFieldTextStyle.
        if (field?.isNotEmpty() == true) {
            if (fieldMin.isNullOrEmpty()) {
                if (fieldBlod) {
                    setFieldTextStyle(Typeface.BOLD)
                }

                setField(field)
            } else {

                setFieldMin(field, fieldMin)

            }
        }

        if (lineSpacing != 1f){
            tv_item_name.setLineSpacing(lineSpacing, 1f)
        }

        setValueSingleLine(valueHint)
    }

    fun setValueSingleLine(valueHint:Boolean){
        tv_value.singleLine = valueHint
    }


    private fun initView() {

        val icon = typedArray.getResourceId(R
            .styleable.user_item_icon, 0)

        // Width is only read when an icon is set; one value sets both sides, so the icon is
        // square.
        if (icon != 0) {
            setIcon(icon)
            val iconWidth = typedArray.getDimension(R
                .styleable.user_item_icon_width, 0f)
            if (iconWidth != 0f) {
                val params = iv_item_icon.layoutParams
                params.height = iconWidth.toInt()
                params.width = iconWidth.toInt()
                iv_item_icon.layoutParams = params
            }

        }

        initValue()

        // Icon 0 hides the icon view, which can trigger the label's goneStartMargin.
        iv_item_icon.visibility = if (icon == 0) View.GONE else View.VISIBLE
        val arrow = typedArray.getBoolean(R.styleable.user_item_arrow_visibility, true)
        setArrowVisibility(arrow)

        // Defaults to 16sp converted to pixels, applied as the arrow's end margin.
        val marginRight =
            typedArray.getDimension(R.styleable.user_item_arrow_marginEnd,
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16f, resources.displayMetrics)).toInt()


        setArrowMarginEnd(marginRight)

        // The arrow drawable is set as a background, and only when the arrow is visible.
        if (arrow) {
            val arrowIcon =
                typedArray.getResourceId(R.styleable.user_item_arrow_icon, R.drawable.icon_next_gray)
            v_arrow.setBackgroundResource(arrowIcon)
        }


        setLineVisibility(typedArray.getBoolean(R.styleable.user_item_line_visibility, true))

        // true gives the divider fixed 16dp insets; false lets setDividerMargin pin it to the
        // parent with the custom margins.
        val margin = typedArray.getBoolean(R.styleable.user_item_line_margin, true)
        setLineMargin(margin)

        val marginLeft = typedArray.getDimension(R.styleable.user_item_item_marginLeft, 0f).toInt()
        val marginRight2 = typedArray.getDimension(R.styleable.user_item_item_marginRight, 0f).toInt()

        setDividerMargin(margin, marginLeft, marginRight2)


        //获取布局文件中的android:background属性值
        val array = context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.background))
        // getResourceId returns the default when android:background is absent or is not a resource
        // reference, so ripple_white is used then.
        setBackgroundResource(array.getResourceId(0, R.drawable.ripple_white))
        array.recycle()

    }

    private fun setArrowMarginEnd(marginRight:Int) {
        // Only called during init, before the first layout, so editing the params object in place
        // is applied when the view is laid out.
        val layoutParams = (v_arrow.layoutParams as ConstraintLayout.LayoutParams)
        layoutParams.marginEnd = marginRight
    }

    private fun initValue() {
        val value = typedArray.getString(R.styleable.user_item_item_value)
        // An empty or missing value hides tv_value; otherwise setValue decides visibility.
        if (!TextUtils.isEmpty(value)) {
            setValue(value)
        } else {
            tv_value.visibility = View.GONE
        }

        val valueBold = typedArray.getBoolean(R.styleable.user_item_item_value_blod, false)
        if (valueBold){
            tv_value.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        }

        // Defaults to right and vertically centered.
        val valueGravity = typedArray.getInt(R.styleable.user_item_item_value_gravity, Gravity.RIGHT or Gravity.CENTER_VERTICAL)
        tv_value.gravity = valueGravity

        // Both value_blod and value_bold are read, and either one set to true makes the value
        // bold.
        val bold = typedArray.getBoolean(R.styleable.user_item_item_value_bold, false)
        if (bold) {
            setValueTextStyle(Typeface.BOLD)
        }

        // Taken as a color resource id, not an ARGB value, which is why ContextCompat resolves it.
        val valueColor = typedArray.getResourceId(R.styleable.user_item_item_value_color, R.color.theme_sub_text_color)
        tv_value.setTextColor(ContextCompat.getColor(context, valueColor))


        val valueSize = typedArray.getDimension(R.styleable.user_item_item_value_size,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16f, resources.displayMetrics))

        // The size is already in pixels, so it is applied with COMPLEX_UNIT_PX to avoid scaling it
        // twice.
        tv_value.setTextSize(TypedValue.COMPLEX_UNIT_PX, valueSize)
    }

    fun setArrowVisibility(visibility: Boolean) {
        v_arrow.visibility = if (visibility) View.VISIBLE else View.GONE
    }


    /**
     * Expects a color resource id.
     */
    fun setValueColor(color:Int) {
        tv_value.setTextColor(ContextCompat.getColor(context,color))
    }

    fun setValue(value: String?) {
        tv_value.text = value

        // Visibility follows the resulting text, so null or "" makes the value GONE and frees its
        // space.
        if (tv_value.text.toString().isNullOrEmpty()) {
            tv_value.visibility = View.GONE
        } else {
            tv_value.visibility = View.VISIBLE
        }
    }

    fun getValue():String {
        return tv_value.text.toString()
    }

    fun getValueView():TextView {
        return tv_value
    }

    fun getIconView(): ImageView {
        return iv_item_icon
    }

    /**
     * true gives 16dp on both sides and 20dp when the start target is gone; false resets all three
     * to 0.
     */
    fun setLineMargin(margin: Boolean) {
        if (margin) {
            val lp = line.layoutParams as LayoutParams
            lp.marginStart = DensityUtil.dp2px(context, 16)
            lp.marginEnd = DensityUtil.dp2px(context, 16)
            lp.goneStartMargin = DensityUtil.dp2px(context, 20)
            line.layoutParams = lp
        } else {
            val lp = line.layoutParams as LayoutParams
            lp.marginStart = DensityUtil.dp2px(context, 0)
            lp.marginEnd = DensityUtil.dp2px(context, 0)
            lp.goneStartMargin = 0
            line.layoutParams = lp
        }
    }

    fun setLineVisibility(visibility: Boolean) {
        line.visibility = if (visibility) View.VISIBLE else View.GONE
    }

    fun setIcon(icon: Int) {
        iv_item_icon.setImageResource(icon)
    }


    fun setFieldColor(color:Int) {
        tv_item_name.setTextColor(ContextCompat.getColor(context,color))
    }

    /**
     * null is shown as an empty string.
     */
    fun setField(text: CharSequence?) {
        tv_item_name.text = text ?: ""
    }

    /**
     * The argument is applied as pixels, matching the pixel value stored in fieldSize.
     */
    fun setFieldTextSize(sp:Float){
        tv_item_name.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp)
    }

    fun setFieldTextStyle(style:Int){
        tv_item_name.typeface= Typeface.defaultFromStyle(style)
    }

    fun setValueTextStyle(style: Int){
        tv_value.typeface= Typeface.defaultFromStyle(style)
    }


    fun getField(): String {
        return tv_item_name.text.toString()
    }

    fun getFieldView(): BabushkaText {
        return tv_item_name
    }

    // Property forms of the accessors above, for callers that assign or read them as properties.
    @get:JvmName("valueText") @set:JvmName("valueText") var value: String? get() = getValue(); set(v) = setValue(v)
    /**
     * The JvmName renames keep these accessors from taking the same JVM names as the explicit
     * getField/setField and getValue/setValue functions.
     */
    @get:JvmName("fieldText") @set:JvmName("fieldText") var field: CharSequence? get() = getField(); set(v) = setField(v)
    @get:JvmName("fieldViewOf") val fieldView get() = getFieldView()

    /**
     * The label is rebuilt between reset() and display(): the main text uses theme_text_color at
     * fieldSize, and fieldMin follows on a new line in theme_sub_text_color at fieldMinSize. Both
     * sizes are turned from px to whole sp, e.g. 42px at scaledDensity 3 gives 14.
     */
    fun setFieldMin(field:String?,fieldMin:String?){
        tv_item_name.reset()
        if (fieldBlod) {
            tv_item_name.setAutoBabushaText(field, (fieldSize/resources.displayMetrics.scaledDensity).toInt(), R.color.theme_text_color, Typeface.BOLD)
        }else{
            tv_item_name.setAutoBabushaText(field, (fieldSize/resources.displayMetrics.scaledDensity).toInt(), R.color.theme_text_color)
        }
        if (!fieldMin.isNullOrEmpty()) {

            tv_item_name.setAutoBabushaText("\n" + fieldMin, (fieldMinSize/resources.displayMetrics.scaledDensity).toInt(), R.color.theme_sub_text_color)

        }
        tv_item_name.display()
    }

    fun setDividerMargin(margin: Boolean, marginLeft: Int, marginRight: Int) {
        // Only acts when margin is false; the true case is fully handled by setLineMargin.
        if (!margin) {
            val lp = line.layoutParams as LayoutParams
            lp.startToStart = LayoutParams.PARENT_ID
            lp.endToEnd = LayoutParams.PARENT_ID
            lp.marginStart = marginLeft
            lp.marginEnd = marginRight
            line.layoutParams = lp
        }
    }

    @Deprecated("废弃", replaceWith = ReplaceWith("setRedBadge"))
    fun setBadgeView(isShow: Boolean) {
        if (qBadgeView == null && isShow) {
            // The badge is bound to the whole row, at its end and vertically centered, with the
            // offset and padding given in dp.
            qBadgeView = QBadgeView(context).bindTarget(this).setBadgeGravity(Gravity.END or Gravity.CENTER_VERTICAL)
                .setBadgeBackground(ContextCompat.getDrawable(context, R.drawable.rect_redf1_20dp))
                .setBadgePadding(5f, true)
                .setGravityOffset(35f, true)
                .setShowShadow(false)
        }

        if (isShow) {
            qBadgeView?.setBadgeNumber(-1)
        } else {
            qBadgeView?.hide(false)
        }
    }

    /**
     * Showing the dot moves the value's end constraint to v_red with a 12dp gap; hiding it moves
     * the constraint back to v_arrow with no gap. Value visibility is then recomputed from the
     * text, by the same rule as setValue.
     */
    fun setRedBadge(isShow: Boolean){
        val params = tv_value.layoutParams as LayoutParams
        if (isShow) {
            v_red.visibility = View.VISIBLE
            params.endToStart = R.id.v_red
            params.marginEnd = DensityUtil.dp2px(context, 12)
        } else {
            v_red.visibility = View.GONE
            params.endToStart = R.id.v_arrow
            params.marginEnd = 0
        }
        tv_value.layoutParams = params
        if (tv_value.text.toString().isNullOrEmpty()) {
            tv_value.visibility = View.GONE
        } else {
            tv_value.visibility = View.VISIBLE
        }
    }


    /**
     * @param alpha
     * 设置当前控件下所有子控件透明度
     */

    fun setSubviewAlpha(alpha:Float){
        // Only direct children are changed, so the row's own background keeps its alpha.
        for (i in 0 until childCount){
            getChildAt(i).alpha = alpha
        }

    }


}
