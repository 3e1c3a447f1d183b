/*
 * A dialog with one text field and confirm and close controls, using layout
 * dialog_bottom_input_panel. Chained setters store the title, hint, initial text, limits and
 * flags. convertView reads each of them once, applies them to the field and wires the close,
 * confirm and outside-touch handling, so settings only take effect if they are made before it
 * runs. The entered text leaves only through the callback.
 */
package com.jallalia.lib.widget.dialog

import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import android.view.WindowManager
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.jallalia.lib.widget.ClearEditText
import com.jallalia.lib.widget.R
import com.jallalia.lib.widget.input_filter.NoSpaceInputFilter
import com.jallalia.utlis.KeyBoardUtils

class BottomInputDialog : BaseNiceDialog() {

    private var title: String? = null
    private var hint: String? = null

    private var content: String? = null

    /**
     * -1 means no length limit; any other value becomes a LengthFilter in convertView.
     */
    private var maxInputLength: Int = -1

    private var callback: ((String) -> Unit)? = null
    private var inputCanEmpty: Boolean = false
    /**
     * -1 keeps the layout's height for the field; any other value is set as its height.
     */
    private var inputPanelHeight: Int = -1
    private var inputEnable: Boolean = true
    private var inputCloseVisible: Boolean = true
    /**
     * When false, a NoSpaceInputFilter is added to the field.
     */
    private var needEmpty: Boolean = true
    /**
     * 隐藏键盘
     */
    private var mHideSoftInput = true

    init {
        setShowBottom(true)
    }

    fun setTitle(content: String): BottomInputDialog {
        title = content
        return this
    }

    fun setHint(hint: String): BottomInputDialog {
        this.hint = hint
        return this
    }

    fun setContent(content: String): BottomInputDialog {
        this.content = content
        return this
    }

    fun setMaxInputLength(l: Int): BottomInputDialog {
        maxInputLength = l
        return this

    }

    fun setInputCallback(callback: (String) -> Unit): BottomInputDialog {
        this.callback = callback
        return this
    }

    fun setInputPanelHeight(height: Int): BottomInputDialog {
        inputPanelHeight = height
        return this
    }

    fun setInputCloseVisible(inputCloseVisible: Boolean): BottomInputDialog {
        this.inputCloseVisible = inputCloseVisible
        return this
    }

    fun setInputEnable(enable: Boolean): BottomInputDialog {
        inputEnable = enable
        return this
    }

    fun setNeedEmpty(needEmpty: Boolean): BottomInputDialog {
        this.needEmpty = needEmpty
        return this
    }

    fun setInputCanEmpty(inputCanEmpty: Boolean): BottomInputDialog {
        this.inputCanEmpty = inputCanEmpty
        return this
    }

    fun setHideSoftInput(hideSoftInput: Boolean): BottomInputDialog {
        mHideSoftInput = hideSoftInput
        return this
    }

    override fun intLayoutId(): Int {
        return R.layout.dialog_bottom_input_panel
    }

    override fun convertView(holder: ViewHolder?, dialog: BaseNiceDialog?) {
        title?.let {
            if (it.isNotEmpty()) {
                holder?.setText(R.id.tv_title, title)
            }
        }

        // The holder is nullable, so every lookup and update below is skipped when it is null.
        val et_input = holder?.getView<ClearEditText>(R.id.et_input)
        val tv_confirm = holder?.getView<TextView>(R.id.tv_confirm)
        val cl_bottom = holder?.getView<ConstraintLayout>(R.id.cl_bottom_input)
        if (content?.isNotEmpty() == true)
            et_input?.setText(content)

        if (hint?.isNotEmpty() == true) {
            et_input?.hint = hint
        }

        val inputFilters = ArrayList<InputFilter>()
        if (inputPanelHeight != -1) {
            et_input?.height = inputPanelHeight
        }


        if (maxInputLength != -1)
            inputFilters.add(InputFilter.LengthFilter(maxInputLength))

        if (!needEmpty)
            inputFilters.add(NoSpaceInputFilter())

        // Filters are replaced only when at least one was added, so with neither option set the
        // field keeps the filters it already has.
        if (inputFilters.size > 0) {
            et_input?.filters = inputFilters.toTypedArray()
        }
        et_input?.setVisible(inputCloseVisible)
        et_input?.isEnabled = inputEnable
        // With input disabled, confirm is removed from the layout, and only close or an outside
        // touch ends the dialog.
        holder?.setVisibility(R.id.tv_confirm, if (inputEnable) View.VISIBLE else View.GONE)

        holder?.setOnClickListener(R.id.iv_close) {
            KeyBoardUtils.hideSoftInput(et_input)
            dialog?.dismiss()
        }


        holder?.setOnClickListener(R.id.tv_confirm) {
            if (mHideSoftInput) {
                KeyBoardUtils.hideSoftInput(et_input)
            }
            // A null text returns without calling back. The dialog is not dismissed here; only the
            // keyboard is hidden, and only when mHideSoftInput is set.
            callback?.invoke(et_input?.text?.toString() ?: return@setOnClickListener)
        }

        // Having a listener makes the panel clickable, so taps on it are consumed and never reach
        // the decor view's dismissing touch listener.
        cl_bottom?.setOnClickListener {
            // 截获事件 不消费
        }




        // Confirm is enabled only for non-empty text that differs from the initial content: with
        // content "abc", the texts "abc" and "" disable it, and "abcd" enables it.
        if (!inputCanEmpty) {
            et_input?.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    tv_confirm?.let {
                        it.isEnabled = s?.isNotEmpty() == true && s.toString() != content
                    }
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }
            })
            // The watcher fires only on later edits, and setText ran before it was added, so the
            // initial enabled state is set here.
            tv_confirm?.let {
                it.isEnabled = (et_input?.text?.isNotEmpty() == true) && et_input?.text?.toString() != content
            }

        }
        // The listener is set on the decor view, so v is that view and the id check always passes.
        // Any touch that no child consumes hides the keyboard and dismisses the dialog, and
        // returning true consumes that touch.
        this.dialog?.window?.decorView?.setOnTouchListener { v, event ->
            this.dialog?.window?.decorView?.let {
                if (v.id == it.id) {
                    KeyBoardUtils.hideSoftInput(et_input)
                    dismiss()
                }

            }

            true
        }
        // Focusing the field and forcing the soft input visible opens the keyboard as the dialog
        // appears.
        et_input?.requestFocus()
        this.dialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
    }
}
