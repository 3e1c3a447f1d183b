/*
 * Draws a password field as a horizontal row of maxLength circles. Every slot gets an outlined
 * circle, and each slot that holds a character also gets a filled circle, while the typed text
 * itself is never painted. Attributes are read once in init. onMeasure works out the x where the
 * row starts, and onDraw walks the slots, loading the shared rectF that drawBorder and
 * drawPassword read. onTextChanged keeps the filled count in step with the text and notifies an
 * optional InputListener.
 */
package com.jallalia.lib.widget.pwd

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.text.InputFilter
import android.util.AttributeSet
import android.util.Log
import android.widget.EditText
import com.jallalia.lib.widget.R
import org.jetbrains.anko.dip

/**
 * Extends EditText so keyboard input, the length filter and selection come from the platform,
 * while the drawing is replaced.
 */
class DotNumPwdView @JvmOverloads constructor(context: Context,
                                              attrs: AttributeSet? = null,
                                              defStyleAttr: Int = 0) : EditText(context, attrs, defStyleAttr) {
    private val TAG = "DotNumPwdView"
    /**
     * 最大长度
     */
    private var maxLength = 0
    /**
     * 边框颜色
     */
    private var borderColor = 0
    /**
     * 密码颜色
     */
    private var pwdColor = 0
    /**
     * 有输入的边框颜色
     */
    private var inputBorderColor = 0
    /**
     * 文字长度
     */
    private var textLength = 0
    /**
     * 小圆点半径
     */
    private var radius = 0
    /**
     * 小圆点间距
     */
    private var spacing = 0
    /**
     * 边框的宽带
     */
    private var strokeWidth = 0.0f
    /**
     * 所有小圆点区域的起始位置
     */
    private var start = 0
    /**
     * 边框的大小(就是正方形的宽度)
     */
    private var boxWidth = 0.0f
    /**
     * Shared by both draw helpers, each of which sets its own colour and style before drawing, so
     * the order of the calls leaves no stale style behind.
     */
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Reused for every slot: onDraw sets it before calling the helpers, which take the circle
     * centre from it.
     */
    private val rectF = RectF()
    private var inputListener: InputListener? = null

    init {
        initAttribute(context, attrs)
        // Starts the filled count from any text already present.
        textLength = getText()?.length?:0
        paint.strokeWidth = strokeWidth
        paint.isAntiAlias = true
        paint.textAlign = Paint.Align.CENTER
        paint.textSize = getTextSize()
        background = null
        isCursorVisible = false
        // Caps new input at maxLength characters, matching the number of slots drawn.
        filters = arrayOf(InputFilter.LengthFilter(maxLength))
    }

    private fun initAttribute(context: Context, attrs: AttributeSet?) {
        val array = context.obtainStyledAttributes(attrs, R.styleable.DotNumPwdView)
        // Defaults are six slots, gray outlines and dots, a 4 dp radius, a 0.5 dp stroke and no
        // spacing.
        maxLength = array.getInt(R.styleable.DotNumPwdView_dot_maxLength, 6)
        borderColor = array.getColor(R.styleable.DotNumPwdView_dot_borderColor, Color.GRAY)
        pwdColor = array.getColor(R.styleable.DotNumPwdView_dot_pwdColor, Color.GRAY)
        inputBorderColor = array.getColor(R.styleable.DotNumPwdView_dot_haveInputBorderColor, borderColor)
        radius = array.getDimensionPixelSize(R.styleable.DotNumPwdView_dot_radius, context.dip(4f))
        strokeWidth = array.getDimensionPixelSize(R.styleable.DotNumPwdView_dot_strokeWidth, context.dip(0.5f)).toFloat()
        spacing = array.getDimensionPixelSize(R.styleable.DotNumPwdView_dot_spacing,0)
        array.recycle()

        // Slot width is a fixed 8 dp, whatever the attributes say.
        boxWidth = context.dip(8f).toFloat()

        // Radius ends as half the slot width, for example boxWidth 16 at density 2 gives radius 8.
        radius = (boxWidth / 2).toInt()
        Log.d(TAG,"${boxWidth}, $radius")
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // The row width adds the slots, the gaps and both paddings: maxLength 6, boxWidth 16,
        // spacing 4 and no padding give 96 + 20 = 116.
        val width = boxWidth * maxLength + (maxLength - 1) * spacing + paddingLeft + paddingRight
        //计算起点X坐标
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        // Centres the row in the size offered by the parent spec: with width 116 and widthSize
        // 300, start is 92.
        start = ((widthSize - width) / 2.0f).toInt()
    }

    /**
     * super.onDraw is not called, so the EditText never paints its text or hint, and only the
     * circles appear.
     */
    override fun onDraw(canvas: Canvas) {
        // Each slot spans the vertical content area, so the circles sit midway between top and
        // bottom padding.
        val top = paddingTop
        val bottom = height - paddingBottom
        for (i in 0 until maxLength) {
            // With start 92, boxWidth 16 and spacing 4, slot 2 begins at 92 + 2 * 20 = 132.
            val left = start + i * (boxWidth + spacing)
            val right = left + boxWidth
            rectF.set(left, top.toFloat(), right, bottom.toFloat())
            drawBorder(canvas, i)
            // Slots below textLength get a filled dot over the outline, so 3 characters fill slots
            // 0 to 2.
            if (i < textLength) {
                drawPassword(canvas, i)
            }
        }
    }

    private fun drawBorder(canvas: Canvas, index: Int) {
        paint.color = borderColor
        paint.style = Paint.Style.STROKE
        canvas.drawCircle((rectF.left + rectF.right) / 2.toFloat(), (rectF.top + rectF.bottom) / 2.toFloat(),radius.toFloat() , paint)
    }

    private fun drawPassword(canvas: Canvas, index: Int) {
        // 画圆形密码
        paint.color = pwdColor
        paint.style = Paint.Style.FILL

        canvas.drawCircle((rectF.left + rectF.right) / 2.toFloat(), (rectF.top + rectF.bottom) / 2.toFloat(),radius.toFloat() , paint)
    }

    override fun onTextChanged(text: CharSequence, start: Int, lengthBefore: Int, lengthAfter: Int) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter)
        // Set before invalidate so the next onDraw fills the right number of slots.
        textLength = text.toString().length
        invalidate()
        //处理输入开始回调方法
        if (textLength == 1 && lengthBefore == 0) {
            inputListener?.onInputStart()
        }
        //输入完成
        if (textLength == maxLength && inputListener != null) {
            // Runs 200 ms later, and both the listener and the string are read when the runnable
            // runs, not when the text changed.
            postDelayed(Runnable { inputListener?.onInputCompleted(text.toString()) }, 200)
        }
    }

    override fun onSelectionChanged(selStart: Int, selEnd: Int) {
        super.onSelectionChanged(selStart, selEnd)
        // A collapsed caret is pushed to the end so typing and deleting always act on the last
        // character, while range selections are left alone.
        if (selStart == selEnd) {
            setSelection(getText()?.length ?: 0)
        }
    }

    /**
     * 设置最大长度
     * @param maxLength
     */
    fun setMaxLength(maxLength: Int) {
        this.maxLength = maxLength
        // As in init: the filter caps input at the new ring count, and onMeasure re-centres the row.
        filters = arrayOf(InputFilter.LengthFilter(maxLength))
        requestLayout()
        invalidate()

    }

    /**
     * 设置边框颜色
     * @param borderColor
     */
    fun setBorderColor(borderColor: Int) {
        // Takes effect on the next draw, since drawBorder reads borderColor every time.
        this.borderColor = borderColor
        invalidate()

    }

    /**
     * 设置密码颜色
     * @param pwdColor
     */
    fun setPwdColor(pwdColor: Int) {
        this.pwdColor = pwdColor
        invalidate()

    }

    /**
     * 设置边框的宽度
     * @param strokeWidth
     */
    fun setStrokeWidth(strokeWidth: Float) {
        this.strokeWidth = strokeWidth
        invalidate()
    }

    /**
     * 密码输入监听器
     */
    interface InputListener {
        fun onInputCompleted(text: String)
        fun onInputStart()
    }

    /**
     * 设置密码输入监听器
     * @param inputListener
     */
    fun setInputListener(inputListener: InputListener) {
        // Only one listener is kept, and a pending completion callback reports to whichever
        // listener is set when it fires.
        this.inputListener = inputListener
    }

}
