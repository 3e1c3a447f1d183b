/*
 * Lays out a horizontal name/value row from view_text_item and applies the user_item attributes
 * during init, then recycles the TypedArray. initField sets the name text and its optional color,
 * and initValue sets the value and its optional single-line truncation. The public setters change
 * these afterwards.
 */
package com.jallalia.lib.widget

import android.content.Context
import android.content.res.TypedArray
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import org.jetbrains.anko.singleLine

class CusTextItem(context: Context, attributeSet: AttributeSet? = null) : LinearLayout(context, attributeSet) {
    /**
     * Recycled at the end of init; reading it afterwards throws.
     */
    val typedArray: TypedArray

    init {
        LayoutInflater.from(context).inflate(R.layout.view_text_item, this)
        typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.user_item)
        orientation = HORIZONTAL
        initView()
        typedArray.recycle()
    }

    private fun initField() {
        val field = typedArray.getString(R.styleable.user_item_item_field)
        // A color resource id, resolved through ContextCompat in setFieldColor; 0 keeps the
        // layout's color.
        val fieldColor = typedArray.getResourceId(R.styleable.user_item_item_field_color, 0)
        if (fieldColor != 0) {
            setFieldColor(fieldColor)
        }
        // Applied even when null, so a missing attribute leaves the name empty.
        setField(field)
    }

    private fun initView() {
        initField()
        initValue()
    }

    private fun initValue() {
        val value = typedArray.getString(R.styleable.user_item_item_value)
        if (TextUtils.isEmpty(value).not()) setValue(value)
        // One line, ending in an ellipsis when the value is too long.
        if (typedArray.getBoolean(R.styleable.user_item_item_value_single, false)) {
            findViewById<TextView>(R.id.tv_value).singleLine = true
            findViewById<TextView>(R.id.tv_value).ellipsize = TextUtils.TruncateAt.END
        }
    }

    fun setValue(value: String?) {
        findViewById<TextView>(R.id.tv_value).text = value
    }

    fun setField(field: String?) {
        findViewById<TextView>(R.id.tv_name).text = field
    }

    fun setFieldColor(color: Int) {
        findViewById<TextView>(R.id.tv_name).setTextColor(ContextCompat.getColor(context, color))
    }

    /**
     * TextView.textSize takes sp units.
     */
    fun setFieldSize(size: Float) {
        findViewById<TextView>(R.id.tv_name).textSize = size
    }

    fun setValueSize(size: Float) {
        findViewById<TextView>(R.id.tv_value).textSize = size
    }
}
