/*
 * Builds a contact row by inflating view_contact_no_tag into this ConstraintLayout and applying
 * the user_item XML attributes once, during construction. After that, callers reconfigure the same
 * child views through the setters. The icon, field text, value text, divider line and checkbox are
 * looked up by id on each call and are not cached. The value text is shown only when it is
 * non-empty and is hidden otherwise, both when set from XML and through setFieldAndValue.
 */
package com.jallalia.im.widgets

import android.content.Context
import android.content.res.TypedArray
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.jallalia.im.R
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.visible
import com.jallalia.lib.imageload.ImageLoader
import com.jallalia.lib.utlis.AppTextUtils
import com.jallalia.utlis.DensityUtil

class CusNoTagContactItem constructor(context: Context, attrs: AttributeSet) :
    ConstraintLayout(context, attrs) {
    /**
     * Holds the styled attributes only during init. It is recycled right after initView reads it,
     * so it must not be read afterwards.
     */
    val typedArray: TypedArray

    init {
        LayoutInflater.from(context).inflate(R.layout.view_contact_no_tag, this)
        typedArray = context.obtainStyledAttributes(attrs, R.styleable.user_item)
        initView()
        typedArray.recycle()
    }

    private fun initView() {
        // A resource id of 0 means the icon attribute was not set, so the layout's own image is
        // kept.
        val icon = typedArray.getResourceId(R.styleable.user_item_icon, 0)
        if (icon != 0) {
            setIcon(icon)
        }
        val field = typedArray.getString(R.styleable.user_item_item_field)
        val value = typedArray.getString(R.styleable.user_item_item_value)
        if (!TextUtils.isEmpty(field)) {
            findViewById<TextView>(R.id.tv_field).text = field
        }
        if (!TextUtils.isEmpty(value)) {
            findViewById<TextView>(R.id.tv_value).visible()
            findViewById<TextView>(R.id.tv_value).text = value
        } else {
            findViewById<TextView>(R.id.tv_value).gone()
        }
        // getDimension returns pixels, and the default of 0 leaves the icon margin untouched.
        setItemMarginLeft(typedArray.getDimension(R.styleable.user_item_item_marginLeft, 0f))
        // The divider is shown by default, and the line margin is off unless the attributes say
        // otherwise.
        setLineVisibility(typedArray.getBoolean(R.styleable.user_item_line_visibility, true))
        setLineMargin(typedArray.getBoolean(R.styleable.user_item_line_margin, false))
        setBackgroundResource(R.drawable.ripple_white)
        // Enforces a minimum row height of 70dp converted to pixels, whatever the inflated layout
        // specifies.
        minHeight = DensityUtil.dp2px(context, 70)
    }

    fun setLineMargin(isMargin: Boolean) {
    }

    /**
     * Sets goneLeftMargin, which ConstraintLayout applies only while the view the icon is
     * constrained to is gone. The float is truncated, so 12.7px becomes 12.
     */
    fun setItemMarginLeft(marginLeft: Float) {
        if (marginLeft != 0f) {
            val layoutParams = findViewById<ImageView>(R.id.iv_item_icon)
                .layoutParams as LayoutParams
            layoutParams.goneLeftMargin = marginLeft.toInt()
        }
    }

    fun setLineVisibility(visibility: Boolean) {
        findViewById<View>(R.id.line).visibility = if (visibility) VISIBLE else GONE
    }

    fun setIcon(iconRes: Int) {
        findViewById<ImageView>(R.id.iv_item_icon).setImageResource(iconRes)
    }

    /**
     * Unlike setFieldAndValue, this always hides the value text and accepts null, which clears the
     * field.
     */
    fun setField(field: String?) {
        findViewById<TextView>(R.id.tv_field).text = field
        findViewById<TextView>(R.id.tv_value).gone()
    }

    /**
     * An empty field leaves the previous field text in place, while an empty value hides the value
     * view.
     */
    fun setFieldAndValue(field: String, value: String) {
        if (!TextUtils.isEmpty(field)) {
            findViewById<TextView>(R.id.tv_field).text = field
        }
        if (!TextUtils.isEmpty(value)) {
            findViewById<TextView>(R.id.tv_value).visible()
            findViewById<TextView>(R.id.tv_value).text = value
        } else {
            findViewById<TextView>(R.id.tv_value).gone()
        }
    }

    fun setCheckVisibility(visibility: Int) {
        findViewById<CheckBox>(R.id.checkbox).visibility = visibility
    }

    /**
     * Exposes the checkbox so callers can read or change its checked state directly.
     */
    val check: CheckBox
        get() = findViewById(R.id.checkbox)

    fun setUnRead(unread: Int) {
        AppTextUtils.setTextUnReadNum(findViewById(R.id.tv_unread), unread)
    }

    fun setFileSingleLine() {
        findViewById<TextView>(R.id.tv_field).maxLines = 1 //设置单行
    }

    /**
     * Targets the same ImageView as setIcon, so a resource icon and an avatar URL replace each
     * other.
     */
    fun setIconUrl(iconRes: String?) {
        ImageLoader.loadAvatar(iconRes, findViewById(R.id.iv_item_icon))
    }

    fun setIconVisibility(visibility: Boolean) {
        findViewById<ImageView>(R.id.iv_item_icon).visibility = if (visibility) VISIBLE else GONE
    }
}
