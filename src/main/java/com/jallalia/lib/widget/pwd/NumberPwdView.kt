/*
 * Numeric keypad that builds a code of up to six characters from digit taps and shows it in
 * dotNumPwd. Each tap appends the tapped TextView's trimmed text, or drops the last character for
 * tvClear; the string is then read back from dotNumPwd, and tvClear is shown only while something
 * is entered. dotNumPwd's start and completion callbacks are passed on to the single listener set
 * through setOnPwdCompleteListener. setPwdError(true) shakes dotNumPwd sideways, vibrates for
 * animDuration and clears the input when the shake returns to zero.
 */
package com.jallalia.lib.widget.pwd

import android.animation.ObjectAnimator
import android.content.Context
import android.content.res.TypedArray
import android.graphics.Path
import android.os.Vibrator
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.jallalia.lib.widget.R
import com.jallalia.utlis.DensityUtil
import kotlinx.android.synthetic.main.item_number_pwd.view.*
import org.jetbrains.anko.dip

class NumberPwdView : ConstraintLayout, View.OnClickListener, DotNumPwdView.InputListener {


    private var mInputListener: InputListener? = null
    private var mAnimator: ObjectAnimator? = null
    private var mXOffset: Float = 0f
    private var mNumberPwd: String = ""
    var animDuration: Long = 300
    private var mAnimPath: Path? = null
    var typedArray: TypedArray

    constructor(context: Context, attrs: AttributeSet) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        // Largest shake offset, 10dp converted to pixels for this display.
        mXOffset = context.dip(10).toFloat()
        LayoutInflater.from(context).inflate(R.layout.item_number_pwd, this)
        this.tvNum0.setOnClickListener(this)
        tvNum1.setOnClickListener(this)
        tvNum2.setOnClickListener(this)
        tvNum3.setOnClickListener(this)
        tvNum4.setOnClickListener(this)
        tvNum5.setOnClickListener(this)
        tvNum6.setOnClickListener(this)
        tvNum7.setOnClickListener(this)
        tvNum8.setOnClickListener(this)
        tvNum9.setOnClickListener(this)
        tvClear.setOnClickListener(this)
        dotNumPwd.setInputListener(this)
        // Stays hidden until the first character is entered.
        tvClear.visibility = View.GONE
        typedArray = context.obtainStyledAttributes(attrs, R.styleable.pwd_view)
        this.tvHint.text = typedArray.getString(R.styleable.pwd_view_hint)
        tvHint.visibility = if (typedArray.getBoolean(R.styleable.pwd_view_hint_visible, false)) View.VISIBLE else View.GONE
        // The array is recycled here, so the typedArray field must not be read after construction.
        typedArray.recycle()
    }

    override fun onInputStart() {
        mInputListener?.onInputStart()
    }

    fun setHintVisible(visible: Boolean) {
        tvHint.visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun onClick(v: View) {
        // At six characters every tap is ignored until clearInput resets the string.
        if (mNumberPwd.length >= 6) return
        when (v.id) {
            R.id.tvNum0, R.id.tvNum1, R.id.tvNum2, R.id.tvNum3, R.id.tvNum4, R.id.tvNum5,
            R.id.tvNum6, R.id.tvNum7, R.id.tvNum8, R.id.tvNum9
            -> {
                (v as? TextView)?.let {
                    mNumberPwd += it.text.toString().trim()
                }
            }
            R.id.tvClear -> {
                if (mNumberPwd.isNotEmpty()) {
                    mNumberPwd = mNumberPwd.substring(0, mNumberPwd.length - 1)
                    mNumberPwd = mNumberPwd.trim()
                }
            }
            else
            -> {
            }
        }
        dotNumPwd.setText(mNumberPwd)
        // Reads back what dotNumPwd holds, so mNumberPwd follows the displayed text rather than
        // only what was appended.
        mNumberPwd = dotNumPwd.text.toString().trim()
        checkClearVisibility()
    }

    private fun checkClearVisibility() {
        tvClear.visibility = if (mNumberPwd.isNotEmpty()) View.VISIBLE else View.GONE
    }

    /**
     * Set password input complete listener
     * @param listener listener to set.
     */
    fun setOnPwdCompleteListener(listener: InputListener) {
        // Only one listener is kept, and a later call replaces it.
        this.mInputListener = listener
    }

    /**
     * Set password error. We will animate automatically when password error is true
     * @param error error flag
     */
    fun setPwdError(error: Boolean) {
        // Passing false does nothing and does not stop a running shake.
        if (error) {
            startErrorAnim()
        }
    }

    /**
     * Start error animation
     * 动画时长 animDuration
     */
    private fun startErrorAnim() {
        // The animator is built on the first error and reused afterwards, so a later change to
        // mXOffset has no effect.
        if (mAnimator == null) {
            mAnimPath = Path()
            val step = context.dip(2)
            // Shake offsets alternate in sign and shrink towards zero
            val offsets = ArrayList<Float>()
            var isNegative = true
            // At density 1 (10px, step 2px) this yields -10, 8, -6, 4, -2, 0, then the appended 0,
            // so the shake ends at rest.
            for (curOffset in mXOffset.toInt() downTo 0 step step) {
                if (isNegative) {
                    offsets.add(-curOffset.toFloat())
                } else {
                    offsets.add(curOffset.toFloat())
                }
                isNegative = !isNegative
            }
            offsets.add(0F)
            mAnimator = ObjectAnimator.ofFloat(dotNumPwd, "translationX", *offsets.toFloatArray())
        }

        mAnimator?.addUpdateListener { animation ->
            val value = animation.animatedValue as Float
            // The trailing zero offsets make sure an exact 0 is reached, and that clears the input
            // once the shake settles.
            if (value == 0F) {
                clearInput()
                checkClearVisibility()
            }
        }
        mAnimator?.repeatMode = ObjectAnimator.RESTART
        mAnimator?.repeatCount = 0
        // Set on every start, so a new animDuration takes effect on the next error.
        mAnimator?.duration = animDuration
        mAnimator?.start()
        vibrate()
    }

    /**
     * Clear input
     */
    fun clearInput() {
        mNumberPwd = ""
        // Resets both the held string and dotNumPwd's display.
        dotNumPwd.setText(mNumberPwd)
        checkClearVisibility()
    }



    /**
     * Input listener
     */
    interface InputListener {
        fun onInputStart()
        fun onInputCompleted(text: String)
    }

    /**
     * Forwards dotNumPwd's completion with the text it reports.
     */
    override fun onInputCompleted(text: String) {
        mInputListener?.onInputCompleted(text)
    }

    /**
     * 振动
     */
    private fun vibrate() {
        val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        // Vibrates for as long as the shake lasts; this needs the VIBRATE permission.
        vibrator.vibrate(animDuration)
    }

    fun setKeyboardMarginTop(marginInDp: Int) {
        // Only the top margin changes; this cast assumes tvNum1 sits directly in a
        // ConstraintLayout.
        val params = tvNum1.layoutParams as ConstraintLayout.LayoutParams
        params.setMargins(params.leftMargin, DensityUtil.dp2px(context, marginInDp), params.rightMargin, params.bottomMargin)
        tvNum1.layoutParams = params
    }
}
