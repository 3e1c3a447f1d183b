/*
 * Inflates view_edit as a labelled input row and applies the user_item attributes once, at
 * construction: icon, field label, value, hint, divider line and background. The TypedArray is
 * recycled after that. Empty strings are skipped, so the layout's own text stays, and the edit
 * text is exposed through getValue.
 */
package com.jallalia.lib.widget

import android.content.Context
import android.content.res.TypedArray
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.jallalia.utlis.DensityUtil

class CusItemInput(context: Context, attributeSet: AttributeSet) : ConstraintLayout(context, attributeSet) {
    /**
     * Readable only during init; it is recycled right after initView, and reading it later throws.
     */
    val typedArray: TypedArray

    init {
        LayoutInflater.from(context).inflate(R.layout.view_edit, this)
        typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.user_item)
        initView()
        typedArray.recycle()
    }

    private fun initView() {
        val iconSrc = typedArray.getResourceId(R.styleable.user_item_icon, 0)
        if (iconSrc != 0) setIcon(iconSrc)

        val field = typedArray.getString(R.styleable.user_item_item_field)
        if (TextUtils.isEmpty(field).not()) setField(field)
        val value = typedArray.getString(R.styleable.user_item_item_value)
        if (TextUtils.isEmpty(value).not()) setValue(value)
        val hint = typedArray.getString(R.styleable.user_item_item_value_hint)
        if (TextUtils.isEmpty(hint).not()) setHint(hint)
        // Hidden when no icon resource is given, shown otherwise.
        findViewById<ImageView>(R.id.iv_item_icon).visibility = if (iconSrc == 0) View.GONE else View.VISIBLE
        setLineVisibility(typedArray.getBoolean(R.styleable.user_item_line_visibility, true))
        setLineMargin(typedArray.getBoolean(R.styleable.user_item_line_margin, false))
        // Falls back to R.color.white when the attribute is absent.
        val background = typedArray.getResourceId(R.styleable.user_item_item_background, R.color.white)
        background.let { setBackgroundResource(it) }
    }

    private fun setHint(hint: String?) {
        findViewById<ClearEditText>(R.id.et_value).hint = hint
    }

    fun setValue(value: String?) {
        findViewById<ClearEditText>(R.id.et_value).setText(value)
    }

    /**
     * true adds 15 dp on both sides; false leaves the current margins as they are.
     */
    fun setLineMargin(tag: Boolean) {
        if (tag) {
            val layoutParams = findViewById<View>(R.id.line).layoutParams as ConstraintLayout.LayoutParams
            layoutParams.leftMargin = DensityUtil.dp2px(context, 15)
            layoutParams.rightMargin = DensityUtil.dp2px(context, 15)
        }
    }

    fun setLineVisibility(tag: Boolean) {
        findViewById<View>(R.id.line).visibility = if (tag) View.VISIBLE else View.GONE
    }

    fun setIcon(icon: Int) {
        findViewById<ImageView>(R.id.iv_item_icon).setImageResource(icon)
    }

    fun setField(field: String?) {
        findViewById<TextView>(R.id.tv_item_name).text = field
    }

    /**
     * Returns the ClearEditText view itself, not its text.
     */
    fun getValue(): ClearEditText = findViewById(R.id.et_value)
}
