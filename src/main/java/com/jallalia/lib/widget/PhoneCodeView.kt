/*
 * Shows a four-slot numeric code entry over one hidden EditText that is kept empty. Each typed or
 * pasted character is moved into the codes list, and the field is cleared again. The delete key
 * removes the last entry from the same list. After every change, showCode redraws the slots and
 * cursor views, resets the underline colours and then reports to the listener. The listener's
 * onSucess receives the joined code once four characters are held, and onInput is called for every
 * other change.
 */
package com.jallalia.lib.widget

import android.content.Context
import android.content.res.TypedArray
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.jallalia.lib.framework.extend.mDelay
import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.utlis.KeyBoardUtils

class PhoneCodeView : RelativeLayout {

    /**
     * Holds the entered characters in order, one string each, and never grows past four; it is the
     * only state that showCode reads.
     */
    private val codes = arrayListOf<String>()

    lateinit var typedArray: TypedArray

    /**
     * Both callbacks fire from callBack after each redraw, so onInput also fires after a deletion
     * or clear().
     */
    interface OnInputListener {
        fun onSucess(code: String?)

        fun onInput()
    }

    private var onInputListener: OnInputListener? = null

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        // The layout must be inflated first, because initEdit looks up et_code and fails on a null
        // view otherwise.
        LayoutInflater.from(context).inflate(R.layout.view_phone_code, this)
        typedArray = context.obtainStyledAttributes(attrs, R.styleable.action_bar)
        initEdit()
        typedArray.recycle()
    }

    fun initEdit() {
        findViewById<EditText>(R.id.et_code).addTextChangedListener(object : TextWatcher {
            // setText("") below runs this watcher again with empty text, and the length check
            // makes that second pass do nothing.
            override fun afterTextChanged(s: Editable) {
                if (s.length > 0) {
                    findViewById<EditText>(R.id.et_code).setText("")
                    if (codes.size < 4) {
                        // Characters are copied until four are held, and the rest are dropped;
                        // with two already held, pasting "5678" adds 5 and 6 and drops 7 and 8.
                        // The slots are redrawn, and the listener is called, once per added
                        // character.
                        s.toString().toCharArray().forEach { codeChar ->
                            if (codes.size < 4) {
                                codes.add(codeChar.toString())
                                showCode()
                            }
                        }

                    }
                }
            }

            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            override fun onTextChanged(
                s: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {

            }
        })

        // Since the field is always empty, deletion has to come from the DEL key press itself,
        // taken only on ACTION_DOWN so one press removes one entry.
        findViewById<EditText>(R.id.et_code).setOnKeyListener() { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_DEL
                && event.action == KeyEvent.ACTION_DOWN
            ) {
                //这里写删除按键执行的方法
                if (codes.size > 0) {
                    codes.removeAt(codes.size - 1)
                    showCode()
                    // The press is consumed only when an entry was removed; with nothing entered,
                    // false passes it on to default handling.
                    return@setOnKeyListener true
                }
            }
            return@setOnKeyListener false
        }

    }

    /**
     * Shows only the cursor view at the index of the next empty slot, c1 for none through c4 for
     * three, and hides all of them at four. It then fills the slots, or empties the unused ones,
     * recolours the underlines and notifies the listener.
     */
    private fun showCode() {
        when (codes.size) {
            0 -> {
                findViewById<View>(R.id.c1).visibility = View.VISIBLE
                findViewById<View>(R.id.c2).visibility = View.GONE
                findViewById<View>(R.id.c3).visibility = View.GONE
                findViewById<View>(R.id.c4).visibility = View.GONE
            }
            1 -> {
                findViewById<View>(R.id.c1).visibility = View.GONE
                findViewById<View>(R.id.c2).visibility = View.VISIBLE
                findViewById<View>(R.id.c3).visibility = View.GONE
                findViewById<View>(R.id.c4).visibility = View.GONE
            }
            2 -> {
                findViewById<View>(R.id.c1).visibility = View.GONE
                findViewById<View>(R.id.c2).visibility = View.GONE
                findViewById<View>(R.id.c3).visibility = View.VISIBLE
                findViewById<View>(R.id.c4).visibility = View.GONE
            }
            3 -> {
                findViewById<View>(R.id.c1).visibility = View.GONE
                findViewById<View>(R.id.c2).visibility = View.GONE
                findViewById<View>(R.id.c3).visibility = View.GONE
                findViewById<View>(R.id.c4).visibility = View.VISIBLE
            }
            else -> {
                findViewById<View>(R.id.c1).visibility = View.GONE
                findViewById<View>(R.id.c2).visibility = View.GONE
                findViewById<View>(R.id.c3).visibility = View.GONE
                findViewById<View>(R.id.c4).visibility = View.GONE
            }
        }

        val code1 = if (codes.size >= 1) codes[0] else ""
        val code2 = if (codes.size >= 2) codes[1] else ""
        val code3 = if (codes.size >= 3) codes[2] else ""
        val code4 = if (codes.size >= 4) codes[3] else ""

        findViewById<TextView>(R.id.tv_code1).text = code1
        findViewById<TextView>(R.id.tv_code2).text = code2
        findViewById<TextView>(R.id.tv_code3).text = code3
        findViewById<TextView>(R.id.tv_code4).text = code4

        setColor()
        callBack()
    }

    /**
     * Sets all four underline views to one colour first, then recolours the view at the current
     * position, where three or more entries both select v4.
     */
    private fun setColor() {
        val colorPurple = ContextCompat.getColor(context, R.color.gray_dbdbdd)
        val colorGray = ContextCompat.getColor(context, R.color.gray_dbdbdd)
        findViewById<View>(R.id.v1).setBackgroundColor(colorPurple)
        findViewById<View>(R.id.v2).setBackgroundColor(colorPurple)
        findViewById<View>(R.id.v3).setBackgroundColor(colorPurple)
        findViewById<View>(R.id.v4).setBackgroundColor(colorPurple)
        if (codes.size == 0) {
            findViewById<View>(R.id.v1).setBackgroundColor(colorGray)
        }
        if (codes.size == 1) {
            findViewById<View>(R.id.v2).setBackgroundColor(colorGray)
        }
        if (codes.size == 2) {
            findViewById<View>(R.id.v3).setBackgroundColor(colorGray)
        }
        if (codes.size >= 3) {
            findViewById<View>(R.id.v4).setBackgroundColor(colorGray)
        }
    }

    private fun callBack() {
        // With no listener set, nothing is reported.
        onInputListener ?: return
        if (codes.size == 4) onInputListener?.onSucess(getPhoneCode())
        else onInputListener?.onInput()
    }

    fun setOnInputListener(onInputListener: OnInputListener?) {
        this.onInputListener = onInputListener
    }

    fun showSoftInput() {
        // Leaves at once if the layout has no et_code view.
        findViewById<EditText>(R.id.et_code) ?: return
        mLaunch(mMain) {
            mDelay(300)
            KeyBoardUtils.showSoftInput(findViewById<EditText>(R.id.et_code))
        }
    }

    fun hideSoftInput() {
        KeyBoardUtils.hideSoftInput(findViewById<EditText>(R.id.et_code))
    }

    /**
     * Also notifies the listener, so clearing calls onInput.
     */
    fun clear() {
        codes.clear()
        showCode()
    }

    /**
     * Joins the entries in the order they were entered, and returns an empty string when none are
     * held.
     */
    fun getPhoneCode(): String {
        var s = ""
        codes.forEach { s += it }
        return s
    }

}
