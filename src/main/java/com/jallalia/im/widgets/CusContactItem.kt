/*
 * Builds a contact row view by inflating view_contact and configuring it from the user_item XML
 * attributes. The row holds an icon, a rich-text name/value label, a tag, an official badge, a
 * checkbox, an unread count and a divider line. The init block inflates the layout before reading
 * the attributes, because initView writes to the inflated child views. The public setters let
 * callers change the same parts later, mostly by editing the children's existing ConstraintLayout
 * params or their content. The row intercepts every touch, so its children never receive touch
 * events directly.
 */
package com.jallalia.im.widgets

import android.content.Context
import android.content.res.TypedArray
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.CheckBox
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.blankj.utilcode.util.StringUtils
import com.jallalia.im.R
import com.jallalia.lib.extend.gone
import com.jallalia.lib.utlis.AppTextUtils
import com.jallalia.lib.utlis.CusAvatarView
import com.jallalia.lib.widget.BabushkaText
import com.jallalia.lib.widget.contact.SideBar3
import com.jallalia.utlis.DensityUtil

import kotlinx.android.synthetic.main.view_contact.view.*

import org.jetbrains.anko.singleLine

class CusContactItem(context: Context, attrs: AttributeSet) : ConstraintLayout(context, attrs) {

    /**
     * Holds the styled attributes only during construction; it is recycled right after initView
     * reads it.
     */
    val typedArray: TypedArray

    private fun initView() {
        // The default size is 16sp converted to pixels, so the value is applied with
        // COMPLEX_UNIT_PX below.
        val size = typedArray.getDimension(
            com.jallalia.lib.widget.R.styleable.user_item_item_field_size,
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP,
                16f,
                resources.displayMetrics
            )
        )
        btv_item_name!!.setTextSize(TypedValue.COMPLEX_UNIT_PX, size)
        // 头像
        val iconRes = typedArray.getResourceId(R.styleable.user_item_icon, 0)
        // A resource id of 0 means no icon attribute, so the layout's own image is kept.
        if (iconRes != 0) {
            setIcon(iconRes)
        }
        val iconWidth = typedArray.getDimension(R.styleable.user_item_icon_width, 0f)
        setIconWidth(iconWidth)
        // 文字
        val field = typedArray.getString(R.styleable.user_item_item_field)
        val value = typedArray.getString(R.styleable.user_item_item_value)
        // The label is rebuilt as rich text: reset clears earlier pieces, each setAutoBabushaText
        // appends one piece, and display renders them.
        btv_item_name!!.reset()
        if (!TextUtils.isEmpty(field)) {
            btv_item_name!!.setAutoBabushaText(
                field,
                17,
                R.color.theme_text_color,
                0
            )
        }
        if (!TextUtils.isEmpty(value)) {
            // The value goes on a second line in smaller gray text, so single-line mode is turned
            // off.
            btv_item_name!!.setAutoBabushaText("\n$value", 12, R.color.gray_66)
            btv_item_name!!.singleLine = false
        }
        btv_item_name!!.display()
        // 头像左边距
        val marginLeft = typedArray.getDimension(R.styleable.user_item_item_marginLeft, 0f)
        // 文字右边距
        val marginTop = typedArray.getDimension(
            R.styleable.user_item_item_field_marginRight,
            DensityUtil.dp2px(context, 10).toFloat()
        )
        setItemMarginLeft(marginLeft)
        setFieldMarginRight(marginTop)
        // 线是否显示
        val lineVisibility = typedArray.getBoolean(R.styleable.user_item_line_visibility, true)
        setLineVisibility(lineVisibility)
        // 线是否有margin
        val lineMargin = typedArray.getBoolean(R.styleable.user_item_line_margin, false)
        setLineMargin(lineMargin)

        setBackgroundResource(R.drawable.ripple_white)
    }

    fun setFieldMarginRight(fieldMarginRight: Float) {
        val layoutParams: ConstraintLayout.LayoutParams = btv_item_name!!.layoutParams as ConstraintLayout.LayoutParams
        layoutParams.marginEnd = fieldMarginRight.toInt()
    }
    fun setFieldMarginRight(fieldMarginRight: Int) = setFieldMarginRight(fieldMarginRight.toFloat())
    /**
     * The getter reads the label's end margin in pixels; the setter goes through the Int overload
     * to the Float setter.
     */
    var fieldMarginRight: Int @JvmName("fieldMarginRight") get() = (btv_item_name!!.layoutParams as ConstraintLayout.LayoutParams).marginEnd
        @JvmName("fieldMarginRight") set(value) = setFieldMarginRight(value)

    fun setLineMargin(margin: Boolean) {
    }

    /**
     * 设置左边距离
     *
     * @param left
     */
    fun setItemMarginLeft(left: Float) {
        // A value of 0 leaves the layout's own margin in place. goneLeftMargin only takes effect
        // when the icon's left constraint target is GONE.
        if (left != 0f) {
            val layoutParams: ConstraintLayout.LayoutParams = iv_item_icon.layoutParams as ConstraintLayout.LayoutParams
            layoutParams.goneLeftMargin = left.toInt()
        }
    }

    /**
     * 设置上边距离
     *
     * @param left
     */
    fun setItemMarginTop(left: Float) {
        if (left != 0f) {
            val layoutParams: ConstraintLayout.LayoutParams = iv_item_icon.layoutParams as ConstraintLayout.LayoutParams
            layoutParams.topMargin = left.toInt()
        }
    }

    /**
     * 设置下边距离
     *
     * @param left
     */
    fun setItemMarginBottom(left: Float) {
        if (left != 0f) {
            val layoutParams: ConstraintLayout.LayoutParams = iv_item_icon.layoutParams as ConstraintLayout.LayoutParams
            layoutParams.bottomMargin = left.toInt()
        }
    }

    /**
     * 设置官方标识是否显示
     *
     * @param visib
     */
    fun setOfficialVisible(visib: Boolean) {
        tv_official!!.visibility = if (visib) View.VISIBLE else View.GONE
    }

    fun getOfficialView():TextView{
        return tv_official;
    }
    val officialView: TextView @JvmName("officialView") get() = tv_official

    /**
     * 分割线距离左边的距离
     *
     * @param left
     */
    fun setLineMarginLeft(left: Float) {
        val layoutParams = line!!.layoutParams as LayoutParams
        // left is given in dp and converted to pixels here.
        layoutParams.leftMargin = DensityUtil.dp2px(context, left).toInt()
    }

    /**
     * 设置分割线是否显示
     *
     * @param visibility
     */
    fun setLineVisibility(visibility: Boolean) {
        line!!.visibility = if (visibility) View.VISIBLE else View.GONE
    }

    /**
     * @param icon 设置 头像
     */
    fun setIcon(icon: Int) {
        iv_item_icon!!.setImageResource(icon)
    }

    /**
     * 头像大小
     *
     * @param width
     */
    fun setIconWidth(width: Float) {
        // A width of 0 is ignored; otherwise the icon is made square at that pixel size.
        if (width != 0f) {
            val layoutParams = iv_item_icon!!.layoutParams as LayoutParams
            layoutParams.width = width.toInt()
            layoutParams.height = layoutParams.width
        }
    }

    /**
     * 设置 文字
     *
     * @param str
     */
    fun setField(str: String?) {
        btv_item_name!!.text = str
    }

    fun getFieldView(): BabushkaText {
        return btv_item_name
    }

    /**
     * 文字与左侧 距离
     *
     * @param left
     */
    fun setFieldLeftMargin(left: Int) {
        val layoutParams = btv_item_name!!.layoutParams as LayoutParams
        // left is given in dp and converted to pixels.
        layoutParams.leftMargin = DensityUtil.dp2px(context, left)
    }

    /**
     * 文字 四周图标及间距
     *
     * @param left
     */
    fun setFieldCompoundDrawables(
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        padding: Float
    ) {
        btv_item_name!!.setCompoundDrawablesWithIntrinsicBounds(
            left,
            top,
            right,
            bottom
        )
        // padding is given in dp and converted to pixels.
        btv_item_name!!.compoundDrawablePadding = DensityUtil.dp2px(context, padding).toInt()
    }

    /**
     * 文字 色值
     *
     * @param col
     */
    fun setFieldColor(col: Int) {
        btv_item_name!!.setTextColor(col)
    }

    /**
     * The star and VIP letters show a localized label with an icon. Any other string is shown as
     * given, with its icons cleared.
     */
    fun setItemTag(str: String) {
        when (str) {
            SideBar3.LETTER_STAR -> {
                tv_tag!!.text = StringUtils.getString(R.string.im_widgets_star_friend)
                // Bounds are set to the drawable's intrinsic size because setCompoundDrawables
                // draws nothing for a drawable without bounds.
                val drawable = ContextCompat.getDrawable(context, R.drawable.icon_side_bar_star_normal)
                drawable?.setBounds(
                    0,
                    0,
                    drawable.intrinsicWidth,
                    drawable.intrinsicHeight
                )
                tv_tag!!.setCompoundDrawables(drawable, null, null, null)
            }
            SideBar3.LETTER_VIP -> {
                tv_tag!!.text = StringUtils.getString(R.string.im_widgets_vip_friend)
                val drawable = ContextCompat.getDrawable(context, R.drawable.icon_side_bar_vip_normal)
                drawable?.setBounds(
                    0,
                    0,
                    drawable.intrinsicWidth,
                    drawable.intrinsicHeight
                )
                tv_tag!!.setCompoundDrawables(drawable, null, null, null)
            }
            else -> {
                tv_tag!!.setCompoundDrawables(null, null, null, null)
                tv_tag!!.text = str
            }
        }
    }

    fun setItemTagVisibility(visib: Boolean) {
        tv_tag!!.visibility = if (visib) View.VISIBLE else View.GONE
    }

    /**
     * 根据文本设置大小
     *
     * @param field
     */
    fun setFieldAndValue(field: String, value: String) {
        // Same layout as the attribute-driven label, but the field uses 15 and gray_33 instead of
        // 17 and the theme text color.
        btv_item_name!!.reset()
        if (!TextUtils.isEmpty(field)) {
            btv_item_name!!.setAutoBabushaText(field, 15, R.color.gray_33)
        }
        if (!TextUtils.isEmpty(value)) {
            btv_item_name!!.setAutoBabushaText("\n$value", 12, R.color.gray_66)
            btv_item_name!!.singleLine = false
        }
        btv_item_name!!.display()
    }

    /**
     * Like setFieldAndValue, but the caller may choose the size and color resource of each line.
     */
    fun setFieldAndValueForType(field: String, fileSize: Int = 15, fileColor: Int = R.color.gray_33,
                                value: String, valueSize: Int = 12, valueColor: Int = R.color.gray_66) {
        btv_item_name!!.reset()
        if (!TextUtils.isEmpty(field)) {
            btv_item_name!!.setAutoBabushaText(field, fileSize, fileColor)
        }
        if (!TextUtils.isEmpty(value)) {
            btv_item_name!!.setAutoBabushaText("\n$value", valueSize, valueColor)
            btv_item_name!!.singleLine = false
        }
        btv_item_name!!.display()
    }

    fun setCheckVisibility(visibility: Int) {
        checkbox!!.visibility = visibility
    }

    val check: CheckBox get() = checkbox

    fun setUnRead(read: Int) {
        AppTextUtils.setTextUnReadNum(tv_unread, read)
    }

    /**
     * Loads the avatar first, then the pendant overlay; pendantId defaults to 0.
     */
    fun setIconUrl(icon : String?, pendantId: Int? = 0) {
        iv_item_icon?.loadAvatarUrl(icon)
        iv_item_icon?.loadPendant(pendantId)
    }
    fun setIconVisibility(visibility: Boolean){
        iv_item_icon.visibility = if(visibility) View.VISIBLE else View.GONE
    }

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        // Always intercepting sends every touch to this row's own handlers, so the checkbox and
        // other children cannot be tapped on their own.
        return true
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.view_contact, this)
        // The tag starts hidden until setItemTagVisibility shows it.
        tv_tag.gone()
        typedArray =
            context.obtainStyledAttributes(attrs, R.styleable.user_item)
        // initView must run between obtaining and recycling the attributes, because it reads them
        // through typedArray.
        initView()
        typedArray.recycle()
    }
}
