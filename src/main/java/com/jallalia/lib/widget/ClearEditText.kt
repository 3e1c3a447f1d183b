/*
 * An EditText that shows a clear icon as its right compound drawable while it has focus, holds
 * text, is enabled and is allowed to show it. A tap inside the icon's horizontal band empties the
 * text. The view listens to its own focus and text changes to keep the icon in step.
 */
package com.jallalia.lib.widget

import android.content.Context
import android.content.res.TypedArray
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat
import com.jallalia.lib.R

open class ClearEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.editTextStyle
) : AppCompatEditText(context, attrs, defStyleAttr), View.OnFocusChangeListener, TextWatcher {
    private var mClearDrawable //删除按钮的引用
            : Drawable? = null
    private var isVisible = true //清除图标是否允许显示
    private var hasFocus = false //控件是否有焦点
    var typedArray: TypedArray? = null

    /**
     * The styled attributes must be read by init() before recycle, since init takes the icon
     * resource from them.
     */
    init {
        typedArray = context.obtainStyledAttributes(attrs, R.styleable.clear_edit)
        init()
        typedArray?.recycle()
    }

    private fun init() { //获取清除图标,假如没有设置我们就使用默认的图片
        val resId = typedArray?.getResourceId(
            R.styleable.clear_edit_clear_img,
            R.drawable.input_icon_delete
        )
        // getResourceId falls back to input_icon_delete, so resId is non-null whenever the styled
        // attributes were obtained.
        mClearDrawable = ContextCompat.getDrawable(context, resId!!)
        mClearDrawable!!.setBounds(
            0,
            0,
            mClearDrawable!!.intrinsicWidth,
            mClearDrawable!!.intrinsicHeight
        ) //根据内容设置图标的显示与隐藏
        setClearIconVisible(!text.isNullOrEmpty()) //设置焦点改变的监听
        onFocusChangeListener = this //设置输入框里面内容发生改变的监听
        addTextChangedListener(this)
    }

    fun setVisible(visible : Boolean){
        isVisible = visible
    }

    /**
     * 因为我们不能直接给EditText设置点击事件，所以我们用记住我们按下的位置来模拟点击事件
     * 当我们按下的位置 在 EditText的宽度 - 图标到控件右边的间距 - 图标的宽度 和
     * EditText的宽度 - 图标到控件右边的间距之间我们就算点击了图标，竖直方向就没有考虑
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_UP) {
            if (compoundDrawables[2] != null) {
                // Example: width 300, paddingRight 10 and a 40 px icon with no drawable padding
                // give totalPaddingRight 50, so an up event with x between 250 and 290 clears the
                // text; y is not checked.
                val touchable = (event.x > width - totalPaddingRight
                        && event.x < width - paddingRight)
                if (touchable) {
                    // Clearing fires onTextChanged, which hides the icon while focused.
                    this.setText("")
                }
            }
        }
        return super.onTouchEvent(event)
    }

    /**
     * 当ClearEditText焦点发生变化的时候，判断里面字符串长度设置清除图标的显示与隐藏
     */
    override fun onFocusChange(v: View, hasFocus: Boolean) {
        this.hasFocus = hasFocus
        if (hasFocus) {
            //获得焦点
            setClearIconVisible(
                //输入框不为空时才显示右侧按钮
                !(text == null || text!!.isEmpty())
            )
        } else {
            //失去焦点,隐藏清除字符串图标
            setClearIconVisible(false)
        }
    }

    /**
     * 设置清除图标的显示与隐藏
     */
    private fun setClearIconVisible(visible: Boolean) {
        // setVisible(false) only takes effect on the next call here, which comes from a focus,
        // text or enabled change.
        val right = if (visible && isEnabled && isVisible) mClearDrawable else null
        setCompoundDrawables(
            compoundDrawables[0], compoundDrawables[1],
            right, compoundDrawables[3]
        )
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        // Any enabled change hides the icon, even when enabling; it returns on the next focus gain
        // or text change while focused.
        setClearIconVisible(false)
    }

    override fun onTextChanged(
        text: CharSequence,
        start: Int,
        lengthBefore: Int,
        lengthAfter: Int
    ) {
        if (hasFocus) {
            setClearIconVisible(text.isNotEmpty())
        }
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
    override fun afterTextChanged(s: Editable) {}
}
